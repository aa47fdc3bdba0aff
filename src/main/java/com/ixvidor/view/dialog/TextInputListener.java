/*
 * On confirm, copies the text of one edit field into a given InputDialog and finishes the
 * activity; the dialog's widget id decides how the text is treated. Cancel clears the dialog's
 * text before finishing.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.UIActivity;

final class TextInputListener extends ButtonAction {

	private InputDialog inputDialog;
	private final ButtonItem confirmButton;
	private final EditItem inputField;
	private final ButtonItem cancelButton;

	TextInputListener(InputDialog dialog, ButtonItem confirm, EditItem input, ButtonItem cancel) {
		inputDialog = dialog;
		confirmButton = confirm;
		inputField = input;
		cancelButton = cancel;
	}

	@Override
	public final void onPress(ButtonItem item) {
		if (item == confirmButton) {
			// Ids 51 and 52 store trimmed text and skip blank input, leaving the dialog's text as
			// it was; 65, 38, 36, 58 and 66 store the text untrimmed; any other id stores nothing.
			switch (inputDialog.getWidgetId()) {
			case 51:
				String name = inputField.getText().trim();
				if (!"".equals(name))
					inputDialog.setText(name);
				break;
			case 52:
				String password = inputField.getText().trim();
				if (!"".equals(password))
					inputDialog.setText(password);
				break;
			case 65:
				inputDialog.setText(inputField.getText());
				break;
			case 38:
				inputDialog.setText(inputField.getText());
				break;
			case 36:
				inputDialog.setText(inputField.getText());
				break;
			case 58:
				inputDialog.setText(inputField.getText());
				break;
			case 66:
				inputDialog.setText(inputField.getText());
				break;
			}
			UIActivity.instance.finish();
		} else if (item == cancelButton) {
			inputDialog.setText("");
			UIActivity.instance.finish();
		}
	}

}
