package com.ixvidor.view.dialog;

import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.MessageDialog;
import com.ixvidor.userinterface.UIActivity;
import com.ixvidor.usercenter.UserCenterApi;
import com.ixvidor.view.canvas.GameView;

/**
 * Validates a user name and a password typed twice, which must match, before registering.
 */
final class SubmitClickListener extends ButtonAction {

	private final ButtonItem submitButton;
	private final EditItem userInput;
	private final MessageDialog userEmptyAlert;
	private final EditItem passwordInput;
	private final MessageDialog passwordEmptyAlert;
	private final EditItem confirmInput;
	private final MessageDialog confirmEmptyAlert;
	private final MessageDialog mismatchAlert;
	private final ButtonItem cancelButton;

	SubmitClickListener(ButtonItem submitButton, EditItem userInput,
			MessageDialog userEmptyAlert, EditItem passwordInput,
			MessageDialog passwordEmptyAlert, EditItem confirmInput,
			MessageDialog confirmEmptyAlert,
			MessageDialog mismatchAlert, ButtonItem cancelButton) {
		this.submitButton = submitButton;
		this.userInput = userInput;
		this.userEmptyAlert = userEmptyAlert;
		this.passwordInput = passwordInput;
		this.passwordEmptyAlert = passwordEmptyAlert;
		this.confirmInput = confirmInput;
		this.confirmEmptyAlert = confirmEmptyAlert;
		this.mismatchAlert = mismatchAlert;
		this.cancelButton = cancelButton;
	}

	@Override
	public final void onPress(ButtonItem button) {
		if (button == submitButton) {
			// Each field fails when it is empty or only whitespace. Checks stop at the first
			// failing field, so one press shows at most one message.
			if (userInput.getText().length() == 0
					|| "".equals(userInput.getText().trim())) {
				userEmptyAlert.showMessage();
			} else if (passwordInput.getText().length() == 0
					|| "".equals(passwordInput.getText().trim())) {
				passwordEmptyAlert.showMessage();
			} else if (confirmInput.getText().length() == 0
					|| "".equals(confirmInput.getText().trim())) {
				confirmEmptyAlert.showMessage();
			} else if (!passwordInput.getText().equals(
					confirmInput.getText())) {
				// The two passwords are compared untrimmed, so values that differ only in surrounding
				// spaces count as a mismatch.
				mismatchAlert.showMessage();
			} else {
				// Only the user name and password are sent, untrimmed. The confirm field serves only
				// for the match check.
				String userName = userInput.getText();
				String password = passwordInput.getText();
				UserCenterApi.register(userName, GameView.channelCode, "2011",
						password, "0", GameView.platform, "1.0.1.2",
						GameView.deviceId);
				// The overlay is shown after the register call is issued, and then the activity
				// closes.
				GameView.showOverlay();
				UIActivity.instance.finish();
			}
		} else if (button == cancelButton) {
			// Cancel closes without any checks. Any other button does nothing.
			UIActivity.instance.finish();
		}
	}
}
