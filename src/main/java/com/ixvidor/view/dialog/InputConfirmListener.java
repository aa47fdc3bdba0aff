/*
 * Handles the two buttons of a text input dialog: OK copies the edit field's text into the owning
 * InputDialog for certain widget ids, Cancel blanks that text, and both close the current UI
 * activity.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.UIActivity;

final class InputConfirmListener extends ButtonAction {
   private InputDialog owner;
   private final ButtonItem okButton;
   private final EditItem inputField;
   private final ButtonItem cancelButton;

   /**
    * The buttons and field are kept so that onPress can tell by identity which button fired;
    * presses from any other button do nothing.
    */
   InputConfirmListener(InputDialog owner, ButtonItem okButton, EditItem inputField, ButtonItem cancelButton) {
      this.owner = owner;
      this.okButton = okButton;
      this.inputField = inputField;
      this.cancelButton = cancelButton;
   }

   @Override
   public final void onPress(ButtonItem button) {
      // Only widget ids 36, 38, 122, 131 and 132 copy the field into the owner. Any other id closes
      // without copying.
      if(button == this.okButton) {
         switch(this.owner.getWidgetId()) {
         case 36:
            this.owner.setText(this.inputField.getText());
            break;
         case 38:
            this.owner.setText(this.inputField.getText());
            break;
         case 122:
         case 131:
         case 132:
            this.owner.setText(this.inputField.getText());
         }

         UIActivity.instance.finish();
      } else if(button == this.cancelButton) {
         // Cancel always blanks the owner's text, whatever the widget id.
         this.owner.setText("");
         UIActivity.instance.finish();
      }

   }
}
