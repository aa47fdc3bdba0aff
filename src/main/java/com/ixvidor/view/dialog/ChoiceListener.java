/*
 * Handles the four buttons of a chat input activity: send, insert item, insert face and cancel.
 * onPress compares the pressed button by identity with the stored buttons, and only the matching
 * branch runs; any other button does nothing. Each branch finishes UIActivity.instance. The send
 * branch reads ChatPanel.selectedItem and writes the shared static fields ChatPanel.currentItem
 * and ChatPanel.defaultText.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.SelectItem;
import com.ixvidor.userinterface.UIActivity;
import com.ixvidor.view.actor.BroadcastBanner;
import com.ixvidor.view.actor.TextLayout;
import com.ixvidor.view.canvas.GameView;

final class ChoiceListener extends ButtonAction {

	private final ButtonItem sendButton;
	private final TextLayout textLayout;
	private final SelectItem selectItem;
	private final EditItem inputField;
	private final ButtonItem itemButton;
	private final ButtonItem faceButton;
	private final ButtonItem cancelButton;

	ChoiceListener(ButtonItem send, TextLayout layout, SelectItem select, EditItem input, ButtonItem insertItem,
			ButtonItem face, ButtonItem cancel) {
		sendButton = send;
		textLayout = layout;
		selectItem = select;
		inputField = input;
		itemButton = insertItem;
		faceButton = face;
		cancelButton = cancel;
	}

	@Override
	public final void onPress(ButtonItem item) {
		// filter stays -1 and prefix stays empty unless a chat item is selected and a layout was
		// supplied; sendChatMessage receives them as they stand.
		int filter = -1;
		String prefix = "";
		if (item == sendButton) {
			int channel;
			if (ChatPanel.selectedItem == -1 || textLayout == null) {
				channel = BroadcastBanner.chatTab;
				prefix = "";
			} else {
				// The supplied layout becomes ChatPanel.currentItem, and its senderId and title
				// are sent as filter and prefix.
				ChatPanel.currentItem = textLayout;
				channel = BroadcastBanner.chatTab;
				filter = ChatPanel.currentItem.senderId;
				prefix = ChatPanel.currentItem.title;
			}
			// A checked selectItem replaces the tab channel with 6, whichever branch above set it.
			if (selectItem.isChecked())
				channel = 6;
			String message = inputField.getText();
			ChatPanel.sendChatMessage(channel, filter, prefix, message, "");
			// Clearing defaultText drops the draft once it has been sent.
			ChatPanel.defaultText = "";
			UIActivity.instance.finish();
		} else if (item == itemButton) {
			// Item and face keep the typed draft in defaultText and clear chatReady. Send and
			// cancel discard the draft.
			ChatPanel.defaultText = inputField.getText();
			// ContactFormListener's item button sends the same request code, but this branch sets
			// chatReady to false where that listener sets it to true.
			SocketClient.getInstance().send(524296);
			GameView.showOverlay();
			GameHud.chatReady = false;
			UIActivity.instance.finish();
		} else if (item == faceButton) {
			ChatPanel.defaultText = inputField.getText();
			UiDataLoader.getInstance().loadResource("ui/dat/face.ui", (short) 73, false, null);
			GameHud.chatReady = false;
			UIActivity.instance.finish();
		} else if (item == cancelButton) {
			ChatPanel.defaultText = "";
			UIActivity.instance.finish();
		}
	}

}
