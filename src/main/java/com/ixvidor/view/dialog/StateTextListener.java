/*
 * On OK, copies the typed text into the owning ListPanel when that panel's widget id is 37, then
 * closes the activity; cancel closes without changes. The owner's widget id is printed to standard
 * output on each OK press.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.UIActivity;

final class StateTextListener extends ButtonAction {
	private final ButtonItem okButton;
	private final EditItem inputField;
	private final ButtonItem cancelButton;
	private ListPanel owner;

	StateTextListener(ListPanel owner, ButtonItem okButton, EditItem inputField, ButtonItem cancelButton) {
		this.owner = owner;
		this.okButton = okButton;
		this.inputField = inputField;
		this.cancelButton = cancelButton;
	}

	@Override
	public final void onPress(ButtonItem button) {
		if (button == okButton) {
			System.out.println(this.owner.getWidgetId());
			// Only an owner widget id of 37 uses the text. Any other value just closes the activity.
			switch (this.owner.getWidgetId()) {
			case 37:
				this.owner.setText(inputField.getText());
				break;
			}
			UIActivity.instance.finish();
		} else if (button == cancelButton) {
			UIActivity.instance.finish();
		}
	}
}
