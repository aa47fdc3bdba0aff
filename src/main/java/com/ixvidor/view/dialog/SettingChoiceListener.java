/*
 * Handles OK and Cancel for a choice dialog: for widget id 125 or 126, OK stores the selector's
 * index in the matching GameSettings field and shows that option's text in the owner; both buttons
 * close the current UI activity.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.cache.GameSettings;
import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.SelectItem;
import com.ixvidor.userinterface.UIActivity;

/**
 * 系统设置菜单事件监听器
 */

final class SettingChoiceListener extends ButtonAction {
   private InputDialog owner;
   private final ButtonItem okButton;
   private final SelectItem selector;
   private final String[] options;
   private final ButtonItem cancelButton;

   SettingChoiceListener(InputDialog owner, ButtonItem okButton, SelectItem selector, String[] options, ButtonItem cancelButton) {
      this.owner = owner;
      this.okButton = okButton;
      this.selector = selector;
      this.options = options;
      this.cancelButton = cancelButton;
   }

   @Override
   public final void onPress(ButtonItem button) {
      // The byte cast and the index into options mean the selection must be 0 to 127 and below
      // options.length. Other widget ids store nothing but still close.
      if(button == this.okButton) {
         switch(this.owner.getWidgetId()) {
         case 125:
            GameSettings.auctionSearchQuality = (byte)this.selector.getSelection();
            // The stored byte itself indexes options, so the text shown matches the saved setting.
            this.owner.setText(this.options[GameSettings.auctionSearchQuality]);
            break;
         case 126:
            GameSettings.auctionSearchType = (byte)this.selector.getSelection();
            this.owner.setText(this.options[GameSettings.auctionSearchType]);
         }

         UIActivity.instance.finish();
      } else if(button == this.cancelButton) {
         // Cancel leaves both the setting and the owner's text unchanged.
         UIActivity.instance.finish();
      }

   }
}
