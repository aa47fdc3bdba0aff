package com.ixvidor.view.dialog;

import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.UIActivity;

final class PairSubmitListener extends ButtonAction {

	private final ButtonItem submitButton;
	private final EditItem nameInput;
	private final EditItem valueInput;
	private final int mode;
	private final ButtonItem cancelButton;

	PairSubmitListener(ButtonItem submit, EditItem name, EditItem value, int modeKey, ButtonItem cancel) {
		submitButton = submit;
		nameInput = name;
		valueInput = value;
		mode = modeKey;
		cancelButton = cancel;
	}

	@Override
	public final void onPress(ButtonItem item) {
		String nameText;
		String valueText;
		// An empty field is passed on as "0". Text made only of spaces is passed unchanged. Both
		// buttons close, but only submit hands the values on, with the mode given at construction.
		if (item == submitButton) {
			nameText = nameInput.getText();
			if ("".equals(nameText))
				nameText = "0";
			valueText = valueInput.getText();
			if ("".equals(valueText))
				valueText = "0";
			InputDialog.onMoneyEntered(mode, nameText, valueText);
			UIActivity.instance.finish();
		} else if (item == cancelButton) {
			UIActivity.instance.finish();
		}
	}

}
