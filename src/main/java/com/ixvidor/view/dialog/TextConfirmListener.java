/*
 * Sends the player id and the typed text as message 131089 when OK is pressed with non-blank text,
 * then shows the overlay and closes the activity. Blank or whitespace-only input shows emptyAlert
 * and keeps the activity open, and cancel closes without sending.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.MessageDialog;
import com.ixvidor.userinterface.UIActivity;
import com.ixvidor.util.ByteStream;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.canvas.GameView;

final class TextConfirmListener extends ButtonAction {
	private final ButtonItem okButton;
	private final EditItem inputField;
	private final MessageDialog emptyAlert;
	private final ButtonItem cancelButton;

	TextConfirmListener(ButtonItem okButton, EditItem inputField, MessageDialog emptyAlert, ButtonItem cancelButton) {
		this.okButton = okButton;
		this.inputField = inputField;
		this.emptyAlert = emptyAlert;
		this.cancelButton = cancelButton;
	}

	@Override
	public final void onPress(ButtonItem button) {
		if (button == okButton) {
			String input = inputField.getText();
			// trim makes whitespace-only input count as empty, but the untrimmed text is what gets
			// sent.
			if ("".equals(input.trim())) {
				emptyAlert.showMessage();
			} else {
				ByteStream stream = new ByteStream((byte) 0);
				// The message id and layout match NameConfirmListener's send: the int player id
				// followed by the UTF text.
				stream.writeInt(ObjectManager.player.id);
				stream.writeUTF(input);
				SocketClient.getInstance().sendMessage(131089, stream);
				GameView.showOverlay();
				UIActivity.instance.finish();
			}
		} else if (button == cancelButton) {
			UIActivity.instance.finish();
		}
	}
}
