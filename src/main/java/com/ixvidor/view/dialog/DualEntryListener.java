package com.ixvidor.view.dialog;

import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.UIActivity;

final class DualEntryListener extends ButtonAction {

	private final ButtonItem confirmButton;
	private final EditItem nameField;
	private final EditItem valueField;
	private final EditItem secondNameField;
	private final EditItem secondValueField;
	private final ButtonItem cancelButton;

	DualEntryListener(ButtonItem confirm, EditItem name, EditItem value, EditItem secondName, EditItem secondValue,
			ButtonItem cancel) {
		confirmButton = confirm;
		nameField = name;
		valueField = value;
		secondNameField = secondName;
		secondValueField = secondValue;
		cancelButton = cancel;
	}

	@Override
	public final void onPress(ButtonItem item) {
		// Empty fields become "0", the same substitution used for a single pair.
		if (item == confirmButton) {
			String nameValue = nameField.getText();
			if ("".equals(nameValue))
				nameValue = "0";
			String valueEntry = valueField.getText();
			if ("".equals(valueEntry))
				valueEntry = "0";

			String secondName = secondNameField.getText();
			if ("".equals(secondName))
				secondName = "0";
			String secondValue = secondValueField.getText();
			if ("".equals(secondValue))
				secondValue = "0";

			// Results go to children 131 and 132 of the screen found by type 46. Both lookups
			// assume those children exist and are InputDialogs.
			Screen parentScreen = GuideManager.getInstance().findByType((byte) 46);
			InputDialog primaryDialog = (InputDialog) parentScreen.findChild(131);
			// Display text is name, marker, value, marker. For example, name "A" and value "5"
			// give "A" + marker + "5" + marker. labelText and valueText keep the bare parts.
			StringBuilder sb1 = new StringBuilder(String.valueOf(nameValue));
			sb1.append("</&<16><16>103></#ffff00>");
			sb1.append(valueEntry);
			sb1.append("</&<16><16>102></#ffff00>");
			primaryDialog.setText(sb1.toString());
			primaryDialog.labelText = nameValue;
			primaryDialog.valueText = valueEntry;

			InputDialog secondaryDialog = (InputDialog) parentScreen.findChild(132);
			StringBuilder sb2 = new StringBuilder(String.valueOf(secondName));
			sb2.append("</&<16><16>103></#ffff00>");
			sb2.append(secondValue);
			sb2.append("</&<16><16>102></#ffff00>");
			secondaryDialog.setText(sb2.toString());
			secondaryDialog.labelText = secondName;
			secondaryDialog.valueText = secondValue;

			UIActivity.instance.finish();
		} else if (item == cancelButton) {
			UIActivity.instance.finish();
		}
	}
}
