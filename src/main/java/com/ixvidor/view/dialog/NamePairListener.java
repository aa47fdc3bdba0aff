/*
 * Follows the same validate-then-copy flow as NamePairConfirmListener. Confirm checks the name and
 * then the password for blank text. Only when both pass does it write them, untrimmed, into
 * InputDialog children 51 and 52 of the current screen and finish.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.MessageDialog;
import com.ixvidor.userinterface.UIActivity;

final class NamePairListener extends ButtonAction {

	private final ButtonItem confirmButton;
	private final EditItem nameInput;
	private final MessageDialog nameAlert;
	private final EditItem passwordInput;
	private final MessageDialog passwordAlert;
	private final ButtonItem cancelButton;

	NamePairListener(ButtonItem confirm, EditItem name, MessageDialog nameAlertDialog, EditItem password,
			MessageDialog passwordAlertDialog, ButtonItem cancel) {
		confirmButton = confirm;
		nameInput = name;
		nameAlert = nameAlertDialog;
		passwordInput = password;
		passwordAlert = passwordAlertDialog;
		cancelButton = cancel;
	}

	@Override
	public final void onPress(ButtonItem item) {
		if (item != confirmButton) {
			if (item == cancelButton) {
				UIActivity.instance.finish();
			}
			return;
		}
		// A blank name shows nameAlert and stops there, so the password is not checked and the
		// activity stays open for another try.
		if (nameInput.getText().length() == 0 || "".equals(nameInput.getText().trim())) {
			nameAlert.showMessage();
		} else if (passwordInput.getText().length() == 0 || "".equals(passwordInput.getText().trim())) {
			passwordAlert.showMessage();
		} else {
			// getCurrent is called once per lookup, so both children come from whichever screen is
			// current at each call; both are cast to InputDialog.
			InputDialog nameDialog = (InputDialog) GuideManager.getInstance().getCurrent().findChild(51);
			InputDialog passwordDialog = (InputDialog) GuideManager.getInstance().getCurrent().findChild(52);
			nameDialog.setText(nameInput.getText());
			passwordDialog.setText(passwordInput.getText());
			UIActivity.instance.finish();
		}
	}
}
