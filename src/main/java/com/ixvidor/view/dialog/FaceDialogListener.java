/*
 * Routes presses from a chat input dialog aimed at one target id, fixed at construction. Send
 * writes the typed text into a payload and sends it, while close drops it; both clear
 * ChatPanel.defaultText so the next dialog starts empty. The item and face buttons keep the text
 * and open another picker instead. Each of the four branches closes the UI activity, and a button
 * that matches none of them does nothing.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.UIActivity;
import com.ixvidor.util.ByteStream;
import com.ixvidor.view.canvas.GameView;

final class FaceDialogListener extends ButtonAction {

	private final ButtonItem sendButton;

	private final int targetId;

	private final EditItem messageInput;

	private final ButtonItem itemButton;

	private final ButtonItem faceButton;
	private final ButtonItem closeButton;

	FaceDialogListener(ButtonItem send, int target, EditItem edit,
			ButtonItem insertItem, ButtonItem face, ButtonItem close) {
		super();
		sendButton = send;
		targetId = target;
		messageInput = edit;
		itemButton = insertItem;
		faceButton = face;
		closeButton = close;
	}

	@Override
	public final void onPress(ButtonItem button) {
		if (button == sendButton) {
			// Payload order is: byte 1, int target id, empty string, typed text, empty string. It
			// is sent as message 524289.
			ByteStream stream = new ByteStream((byte) 0);
			stream.writeByte((byte) 1);
			stream.writeInt(targetId);
			stream.writeUTF("");
			stream.writeUTF(messageInput.getText());
			stream.writeUTF("");
			SocketClient.getInstance().sendMessage(524289, stream);
			UIActivity.instance.finish();
			// Cleared after sending so a reopened dialog does not show the sent text again.
			ChatPanel.defaultText = "";
			return;
		}
		if (button == itemButton) {
			// The item and face buttons save the typed text in ChatPanel.defaultText before
			// closing and setting chatReady.
			ChatPanel.defaultText = messageInput.getText();
			UIActivity.instance.finish();
			// Sends request 524296 with no payload and shows the overlay, while the face branch
			// loads a local UI file instead.
			SocketClient.getInstance().send(524296);
			GameView.showOverlay();
			GameHud.chatReady = true;
			return;
		}
		if (button == faceButton) {
			ChatPanel.defaultText = messageInput.getText();
			UIActivity.instance.finish();
			UiDataLoader.getInstance().loadResource("ui/dat/face.ui", 73,
					false, null);
			GameHud.chatReady = true;
			return;
		}
		if (button == closeButton) {
			UIActivity.instance.finish();
			ChatPanel.defaultText = "";
			return;
		}
	}
}
