package com.ixvidor.view.dialog;

import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.MessageDialog;
import com.ixvidor.userinterface.UIActivity;
import com.ixvidor.usercenter.UserCenterApi;
import com.ixvidor.view.canvas.GameView;

/**
 * Validates a name field and two further fields that must match before registering.
 */
final class SubmitClickListener extends ButtonAction {

	private final ButtonItem submitButton;
	private final EditItem nameInput;
	private final MessageDialog nameEmptyAction;
	private final EditItem secondInput;
	private final MessageDialog secondEmptyAction;
	private final EditItem thirdInput;
	private final MessageDialog thirdEmptyAction;
	private final MessageDialog mismatchAction;
	private final ButtonItem cancelButton;

	SubmitClickListener(ButtonItem registerAction, EditItem editName,
			MessageDialog nameEmptyAction, EditItem editPassword,
			MessageDialog passwordEmptyAction, EditItem editRepeatPassword,
			MessageDialog repeatPasswordEmptyAction,
			MessageDialog mismatchAction, ButtonItem closeAction) {
		this.submitButton = registerAction;
		this.nameInput = editName;
		this.nameEmptyAction = nameEmptyAction;
		this.secondInput = editPassword;
		this.secondEmptyAction = passwordEmptyAction;
		this.thirdInput = editRepeatPassword;
		this.thirdEmptyAction = repeatPasswordEmptyAction;
		this.mismatchAction = mismatchAction;
		this.cancelButton = closeAction;
	}

	@Override
	public final void onPress(ButtonItem button) {
		if (button == submitButton) {
			// Each field fails when it is empty or only whitespace. Checks stop at the first
			// failing field, so one press shows at most one message.
			if (nameInput.getDefaultValue().length() == 0
					|| "".equals(nameInput.getDefaultValue().trim())) {
				nameEmptyAction.showMessage();
			} else if (secondInput.getDefaultValue().length() == 0
					|| "".equals(secondInput.getDefaultValue().trim())) {
				secondEmptyAction.showMessage();
			} else if (thirdInput.getDefaultValue().length() == 0
					|| "".equals(thirdInput.getDefaultValue().trim())) {
				thirdEmptyAction.showMessage();
			} else if (!secondInput.getDefaultValue().equals(
					thirdInput.getDefaultValue())) {
				// The two fields are compared untrimmed, so values that differ only in surrounding
				// spaces count as a mismatch.
				mismatchAction.showMessage();
			} else {
				// Only the name and second field are sent, untrimmed. The third field serves only
				// for the match check.
				String userName = nameInput.getDefaultValue();
				String password = secondInput.getDefaultValue();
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
