/*
 * On confirm, either shows an alert when the text is blank or sends the field's text as one UTF
 * string in a ByteStream under request 131244 and finishes; cancel only finishes the activity.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.MessageDialog;
import com.ixvidor.userinterface.UIActivity;
import com.ixvidor.util.ByteStream;

final class SingleFieldListener extends ButtonAction {

	private final ButtonItem confirmButton;
	private final EditItem inputField;
	private final MessageDialog emptyAlert;
	private final ButtonItem cancelButton;

	SingleFieldListener(ButtonItem confirm, EditItem input, MessageDialog alert, ButtonItem cancel) {
		confirmButton = confirm;
		inputField = input;
		emptyAlert = alert;
		cancelButton = cancel;
	}

	@Override
	public final void onPress(ButtonItem item) {
		if (item == confirmButton) {
			// Blank input, whether empty or only spaces, shows emptyAlert and leaves the activity
			// open; otherwise the untrimmed text is sent.
			if (inputField.getText().length() == 0 || "".equals(inputField.getText().trim())) {
				emptyAlert.showMessage();
			} else {
				ByteStream stream = new ByteStream((byte) 0);
				stream.writeUTF(inputField.getText());
				SocketClient.getInstance().sendMessage(131244, stream);
				UIActivity.instance.finish();
			}
		} else if (item == cancelButton) {
			UIActivity.instance.finish();
		}
	}

}
