/*
 * On submit, passes a silver and a copper amount, together with the mode fixed at construction, to
 * InputDialog.onMoneyEntered and then finishes the activity; cancel only finishes it.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.UIActivity;

final class PairSubmitListener extends ButtonAction {

	private final ButtonItem submitButton;
	private final EditItem silverInput;
	private final EditItem copperInput;
	private final int mode;
	private final ButtonItem cancelButton;

	PairSubmitListener(ButtonItem submit, EditItem silverField, EditItem copperField, int modeKey, ButtonItem cancel) {
		submitButton = submit;
		silverInput = silverField;
		copperInput = copperField;
		mode = modeKey;
		cancelButton = cancel;
	}

	@Override
	public final void onPress(ButtonItem item) {
		String silver;
		String copper;
		if (item == submitButton) {
			// An empty field is sent as "0", so a blank silver with copper "12" reaches
			// onMoneyEntered as "0" and "12"; text of spaces is not replaced.
			silver = silverInput.getText();
			if ("".equals(silver))
				silver = "0";
			copper = copperInput.getText();
			if ("".equals(copper))
				copper = "0";
			InputDialog.onMoneyEntered(mode, silver, copper);
			UIActivity.instance.finish();
		} else if (item == cancelButton) {
			UIActivity.instance.finish();
		}
	}

}
