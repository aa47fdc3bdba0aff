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
	private final EditItem nameInput;
	private final MessageDialog nameEmptyAction;
	private final EditItem secondInput;
	private final MessageDialog secondEmptyAction;
	private final EditItem thirdInput;
	private final MessageDialog thirdEmptyAction;
	private final ButtonItem cancelButton;

	ConfirmClickListener(ButtonItem registerAction, EditItem editName,
			MessageDialog nameEmptyAction, EditItem editPassword,
			MessageDialog passwordEmptyAction, EditItem editRepeatPassword,
			MessageDialog repeatPasswordEmptyAction, ButtonItem closeAction) {
		this.submitButton = registerAction;
		this.nameInput = editName;
		this.nameEmptyAction = nameEmptyAction;
		this.secondInput = editPassword;
		this.secondEmptyAction = passwordEmptyAction;
		this.thirdInput = editRepeatPassword;
		this.thirdEmptyAction = repeatPasswordEmptyAction;
		this.cancelButton = closeAction;
	}

	@Override
	public final void onPress(ButtonItem button) {
		if (button == submitButton) {
			// These are the same whitespace-only checks as registration. The first failing field
			// shows its message and stops the checks.
			if (nameInput.getDefaultValue().length() == 0
					|| "".equals(nameInput.getDefaultValue().trim())) {
				nameEmptyAction.showMessage();
			} else if (secondInput.getDefaultValue().length() == 0
					|| "".equals(secondInput.getDefaultValue().trim())) {
				secondEmptyAction.showMessage();
			} else if (thirdInput.getDefaultValue().length() == 0
					|| "".equals(thirdInput.getDefaultValue().trim())) {
				thirdEmptyAction.showMessage();
			} else {
				// The overlay is shown before the request, the reverse of the order in
				// SubmitClickListener.
				GameView.showOverlay();
				// All three fields go to the request untrimmed. Unlike the registration form, the
				// second and third fields are never compared here.
				UserCenterApi.modifyPassword(nameInput.getDefaultValue(), "1",
						secondInput.getDefaultValue(), thirdInput.getDefaultValue());
				UIActivity.instance.finish();
			}
		} else if (button == cancelButton) {
			// Cancel closes without validation. Any other button is ignored.
			UIActivity.instance.finish();
		}
	}
}
