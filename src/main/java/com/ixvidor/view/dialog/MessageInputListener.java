/*
 * Handles the two buttons of a text-entry activity. OK sends a message under messageId, built from
 * the typed text, and closes the activity; cancel only closes it, and any other button is ignored.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.UIActivity;
import com.ixvidor.util.ByteStream;

/**
 * messageId picks the payload on confirm and is the id the message is sent under.
 */
final class MessageInputListener extends ButtonAction {
	private final ButtonItem okButton;
	private final int messageId;
	private final EditItem inputField;
	private final ButtonItem cancelButton;
	private ListPanel owner;

	MessageInputListener(ListPanel owner, ButtonItem okButton, int messageId, EditItem inputField, ButtonItem cancelButton) {
		this.owner = owner;
		this.okButton = okButton;
		this.messageId = messageId;
		this.inputField = inputField;
		this.cancelButton = cancelButton;
	}

	@Override
	public final void onPress(ButtonItem button) {
		if (button == okButton) {
			ByteStream stream = new ByteStream((byte) 0);
			// Ids other than 917519 and 917520 are still sent, with an empty stream.
			switch (messageId) {
			// 917519 also shows the typed text in list panel 139 of the current guide screen.
			case 917519:
				stream.writeUTF(inputField.getText());
				ListPanel listPanel = (ListPanel) GuideManager.getInstance().getCurrent().findChild(139);
				listPanel.setText(inputField.getText());
				break;
			case 917520:
				stream.writeUTF(inputField.getText());
				break;
			default:
				break;
			}
			// The activity is finished only after the send has been issued.
			SocketClient.getInstance().sendMessage(messageId, stream);
			UIActivity.instance.finish();
		} else if (button == cancelButton) {
			UIActivity.instance.finish();
		}
	}
}
