/*
 * Stores a pick from the selector into GameSettings as soon as it is made, for widget ids 125 and
 * 126, then closes the current UI activity; unlike SettingChoiceListener, it does not update the
 * owner's text.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.cache.GameSettings;
import com.ixvidor.userinterface.FormElement;
import com.ixvidor.userinterface.SelectAction;
import com.ixvidor.userinterface.SelectItem;
import com.ixvidor.userinterface.UIActivity;

final class SettingPickListener extends SelectAction {
   private InputDialog owner;
   private final SelectItem selector;

   SettingPickListener(InputDialog owner, SelectItem selector) {
      this.owner = owner;
      this.selector = selector;
   }

   @Override
   public final void onSelect(FormElement control) {
      // Events from other controls are ignored, while other widget ids still close.
      if(control == this.selector) {
         switch(this.owner.getWidgetId()) {
         case 125:
            GameSettings.auctionSearchQuality = (byte)this.selector.getSelection();
            break;
         case 126:
            GameSettings.auctionSearchType = (byte)this.selector.getSelection();
         }

         UIActivity.instance.finish();
      }

   }
}
