/*
 * Handles the confirm and cancel buttons of a one-field input dialog. Confirm shows the stored
 * warning and keeps the dialog open when the text is blank or only whitespace. Otherwise it sends
 * the text as message 1310732, shows the game overlay and closes the UI activity. Cancel only
 * closes the activity, and other buttons are ignored.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.MessageDialog;
import com.ixvidor.userinterface.UIActivity;
import com.ixvidor.util.ByteStream;
import com.ixvidor.view.canvas.GameView;

final class ConfirmInputListener extends ButtonAction {
	private final EditItem inputField;

	private final MessageDialog emptyWarning;

	private final ButtonItem confirmButton;

	private final ButtonItem cancelButton;

	ConfirmInputListener(ButtonItem confirm, EditItem inputField,
			MessageDialog emptyWarning, ButtonItem cancel) {
		super();
		confirmButton = confirm;
		this.inputField = inputField;
		this.emptyWarning = emptyWarning;
		cancelButton = cancel;
	}

	@Override
	public final void onPress(ButtonItem button) {
		if (button == confirmButton) {
			String input = inputField.getText();
			if ("".equals(input.trim())) {
				emptyWarning.showMessage();
				return;
			}
			ByteStream stream = new ByteStream((byte) 0);
			// The text is written as typed; trim is used only for the blank check.
			stream.writeUTF(input);
			SocketClient.getInstance().sendMessage(1310732, stream);
			GameView.showOverlay();
			UIActivity.instance.finish();
		} else if (button == cancelButton) {
			UIActivity.instance.finish();
		}
	}
}
