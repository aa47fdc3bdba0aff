package com.ixvidor.view.dialog;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.UIActivity;
import com.ixvidor.util.ByteStream;
import com.ixvidor.view.canvas.GameView;

final class FaceDialogListener extends ButtonAction {

	private final ButtonItem confirmButton;

	private final int faceIndex;

	private final EditItem nameInput;

	private final ButtonItem secondButton;

	private final ButtonItem faceButton;
	private final ButtonItem closeButton;

	FaceDialogListener(ButtonItem confirm, int index, EditItem edit,
			ButtonItem second, ButtonItem face, ButtonItem close) {
		super();
		confirmButton = confirm;
		faceIndex = index;
		nameInput = edit;
		secondButton = second;
		faceButton = face;
		closeButton = close;
	}

	@Override
	public final void onPress(ButtonItem button) {
		if (button == confirmButton) {
			// Payload order is: byte 1, int face index, empty string, typed name, empty string. It
			// is sent as message 524289.
			ByteStream stream = new ByteStream((byte) 0);
			stream.writeByte((byte) 1);
			stream.writeInt(faceIndex);
			stream.writeUTF("");
			stream.writeUTF(nameInput.getDefaultValue());
			stream.writeUTF("");
			SocketClient.getInstance().sendMessage(524289, stream);
			UIActivity.instance.finish();
			// Cleared after a send so the next dialog starts empty.
			ChatPanel.defaultText = "";
			return;
		}
		if (button == secondButton) {
			// The second and face buttons save the typed text in ChatPanel.defaultText before
			// closing and setting chatReady.
			ChatPanel.defaultText = nameInput.getDefaultValue();
			UIActivity.instance.finish();
			SocketClient.getInstance().send(524296);
			GameView.showOverlay();
			GameHud.chatReady = true;
			return;
		}
		if (button == faceButton) {
			ChatPanel.defaultText = nameInput.getDefaultValue();
			UIActivity.instance.finish();
			UiDataLoader.getInstance().loadResource("ui/dat/face.ui", 73,
					false, null);
			GameHud.chatReady = true;
			return;
		}
		if (button == closeButton) {
			UIActivity.instance.finish();
			// Closing discards the typed text.
			ChatPanel.defaultText = "";
			return;
		}
	}
}
