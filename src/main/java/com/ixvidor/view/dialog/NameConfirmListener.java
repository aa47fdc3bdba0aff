/*
 * Validates a name, a password and a confirmation from three edit fields when confirm is pressed,
 * and shows one of three alert dialogs on failure. Otherwise it updates the password through
 * UserCenterApi and sends the player id with the new name as message 131089, then shows the
 * overlay and closes the activity. Cancel closes without any checks.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.usercenter.UserCenterApi;
import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.MessageDialog;
import com.ixvidor.userinterface.UIActivity;
import com.ixvidor.util.ByteStream;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.canvas.GameView;

final class NameConfirmListener extends ButtonAction {
	private final ButtonItem confirmButton;
	private final EditItem nameField;
	private final EditItem passwordField;
	private final EditItem confirmField;
	private final MessageDialog mismatchAlert;
	private final MessageDialog nameEmptyAlert;
	private final MessageDialog passwordEmptyAlert;
	private final ButtonItem cancelButton;
	private ListPanel owner;

	NameConfirmListener(ListPanel owner, ButtonItem confirmButton, EditItem nameField, EditItem passwordField,
			EditItem confirmField, MessageDialog mismatchAlert, MessageDialog nameEmptyAlert, MessageDialog passwordEmptyAlert,
			ButtonItem cancelButton) {
		this.owner = owner;
		this.confirmButton = confirmButton;
		this.nameField = nameField;
		this.passwordField = passwordField;
		this.confirmField = confirmField;
		this.mismatchAlert = mismatchAlert;
		this.nameEmptyAlert = nameEmptyAlert;
		this.passwordEmptyAlert = passwordEmptyAlert;
		this.cancelButton = cancelButton;
	}

	@Override
	public final void onPress(ButtonItem button) {
		if (button == confirmButton) {
			String nickName = nameField.getText();
			String password = passwordField.getText();
			String confirmation = confirmField.getText();
			// The checks run in order and only the first failure is shown: mismatch, then a blank
			// name, then blank passwords. Because both passwords are equal by the last test, it is
			// true exactly when the password trims to empty.
			if (!password.equals(confirmation)) {
				mismatchAlert.showMessage();
			} else if ("".equals(nickName.trim())) {
				nameEmptyAlert.showMessage();
			} else if ("".equals(password.trim()) && "".equals(confirmation.trim())) {
				passwordEmptyAlert.showMessage();
			} else {
				// The password change is requested before the name message is sent, using GameView
				// login info entries 0 and 1.
				UserCenterApi.modifyPassword(GameView.getLoginInfo(0), "1", GameView.getLoginInfo(1), password);
				ByteStream stream = new ByteStream((byte) 0);
				stream.writeInt(ObjectManager.player.id);
				stream.writeUTF(nickName);
				SocketClient.getInstance().sendMessage(131089, stream);
				GameView.showOverlay();
				UIActivity.instance.finish();
			}
		} else if (button == cancelButton) {
			UIActivity.instance.finish();
		}
	}
}
