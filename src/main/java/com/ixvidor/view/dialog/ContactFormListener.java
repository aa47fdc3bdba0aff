/*
 * Handles send, insert item, insert face and cancel for a chat form bound to one ChatPanel. Send
 * takes the recipient from the panel's items at ChatPanel.selectedItem. Item and face store the
 * typed draft in ChatPanel.defaultText and set GameHud.chatReady to true, where ChoiceListener
 * sets it to false. Each branch finishes UIActivity.instance.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.UIActivity;
import com.ixvidor.view.canvas.GameView;

final class ContactFormListener extends ButtonAction {

	private ChatPanel chatPanel;
	private final ButtonItem sendButton;
	private final EditItem inputField;
	private final ButtonItem itemButton;
	private final ButtonItem faceButton;
	private final ButtonItem cancelButton;

	ContactFormListener(ChatPanel panel, ButtonItem send, EditItem input, ButtonItem insertItem, ButtonItem face,
			ButtonItem cancel) {
		this.chatPanel = panel;
		this.sendButton = send;
		this.inputField = input;
		this.itemButton = insertItem;
		this.faceButton = face;
		this.cancelButton = cancel;
	}

	@Override
	public final void onPress(ButtonItem item) {
		if (item == sendButton) {
			// selectedItem must be a valid index into items here. The message goes on channel 1,
			// with the item's sender id as the filter.
			ChatPanel.currentItem = chatPanel.items[ChatPanel.selectedItem];
			ChatPanel.sendChatMessage(1, ChatPanel.currentItem.senderId, "", inputField.getText(), "");
			UIActivity.instance.finish();
		} else if (item == itemButton) {
			ChatPanel.defaultText = inputField.getText();
			// Here finish runs before the request is sent and the overlay is shown, while the face
			// branch finishes last.
			UIActivity.instance.finish();
			SocketClient.getInstance().send(524296);
			GameView.showOverlay();
			GameHud.chatReady = true;
		} else if (item == faceButton) {
			ChatPanel.defaultText = inputField.getText();
			UiDataLoader.getInstance().loadResource("ui/dat/face.ui", (short) 73, false, null);
			GameHud.chatReady = true;
			UIActivity.instance.finish();
		} else if (item == cancelButton) {
			// Cancel only closes the activity, so a draft left in defaultText by an earlier item
			// or face press is kept.
			UIActivity.instance.finish();
		}
	}
}
