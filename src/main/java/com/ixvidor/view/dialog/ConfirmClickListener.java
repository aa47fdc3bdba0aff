/*
 * Handles the two buttons of the change-password form. Submit checks the user name, old password
 * and new password in that order, shows the alert for the first empty one and stops there. Once
 * all three are filled, it raises the overlay, sends the change request and closes the activity.
 * Cancel closes the activity without checking any field, and any other button is ignored.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.MessageDialog;
import com.ixvidor.userinterface.UIActivity;
import com.ixvidor.usercenter.UserCenterApi;
import com.ixvidor.view.canvas.GameView;

final class ConfirmClickListener extends ButtonAction {

	private final ButtonItem submitButton;
	private final EditItem userInput;
	private final MessageDialog userEmptyAlert;
	private final EditItem oldPasswordInput;
	private final MessageDialog oldPasswordEmptyAlert;
	private final EditItem newPasswordInput;
	private final MessageDialog newPasswordEmptyAlert;
	private final ButtonItem cancelButton;

	ConfirmClickListener(ButtonItem submitButton, EditItem userInput,
			MessageDialog userEmptyAlert, EditItem oldPasswordInput,
			MessageDialog oldPasswordEmptyAlert, EditItem newPasswordInput,
			MessageDialog newPasswordEmptyAlert, ButtonItem cancelButton) {
		this.submitButton = submitButton;
		this.userInput = userInput;
		this.userEmptyAlert = userEmptyAlert;
		this.oldPasswordInput = oldPasswordInput;
		this.oldPasswordEmptyAlert = oldPasswordEmptyAlert;
		this.newPasswordInput = newPasswordInput;
		this.newPasswordEmptyAlert = newPasswordEmptyAlert;
		this.cancelButton = cancelButton;
	}

	@Override
	public final void onPress(ButtonItem button) {
		if (button == submitButton) {
			// A value made only of spaces trims to the empty string and counts as empty, so "  "
			// shows userEmptyAlert.
			if (userInput.getText().length() == 0
					|| "".equals(userInput.getText().trim())) {
				userEmptyAlert.showMessage();
			} else if (oldPasswordInput.getText().length() == 0
					|| "".equals(oldPasswordInput.getText().trim())) {
				oldPasswordEmptyAlert.showMessage();
			} else if (newPasswordInput.getText().length() == 0
					|| "".equals(newPasswordInput.getText().trim())) {
				newPasswordEmptyAlert.showMessage();
			} else {
				GameView.showOverlay();
				// All three fields go to the request untrimmed. Unlike the registration form, the
				// old and new passwords are never compared here.
				UserCenterApi.modifyPassword(userInput.getText(), "1",
						oldPasswordInput.getText(), newPasswordInput.getText());
				// The activity finishes as soon as the modifyPassword call returns, so the form
				// closes whatever that call did.
				UIActivity.instance.finish();
			}
		} else if (button == cancelButton) {
			// Cancel skips every field check and leaves the form unsent.
			UIActivity.instance.finish();
		}
	}
}
