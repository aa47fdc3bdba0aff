/*
 * On confirm, writes the text of each edit field into the matching child of a screen, then
 * finishes the activity; cancel only finishes it. ids and inputs are parallel arrays, so inputs
 * must be at least as long as ids.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.UIActivity;

final class FieldArrayListener extends ButtonAction {

	private final ButtonItem confirmButton;
	private final byte[] ids;
	private final Screen screen;
	private final EditItem[] inputs;
	private final ButtonItem cancelButton;

	FieldArrayListener(ButtonItem confirm, byte[] idList, Screen screenRef, EditItem[] inputList, ButtonItem cancel) {
		confirmButton = confirm;
		ids = idList;
		screen = screenRef;
		inputs = inputList;
		cancelButton = cancel;
	}

	@Override
	public final void onPress(ButtonItem item) {
		if (item == confirmButton) {
			for (int i = 0; i < ids.length; i++) {
				// A child that is neither an InputDialog nor a ListPanel, or no child at all, is
				// skipped and its input is ignored.
				PopupItem child = screen.findChild(ids[i]);
				if (child instanceof InputDialog) {
					InputDialog inputDialog = (InputDialog) child;
					inputDialog.setText(inputs[i].getText());
				} else if (child instanceof ListPanel) {
					ListPanel listPanel = (ListPanel) child;
					String text = inputs[i].getText();
					listPanel.setText(text);
				}
			}
			UIActivity.instance.finish();
		} else if (item == cancelButton) {
			UIActivity.instance.finish();
		}
	}
}
