/*
 * Copies two silver-and-copper price pairs, a start price and a buyout price, from four edit
 * fields into two InputDialog children of the screen found by type 46. On confirm, each empty
 * field becomes "0". Each dialog then gets a formatted display text, and its bare silver and
 * copper go into labelText and valueText. The activity finishes after both dialogs are updated.
 * Cancel only finishes the activity.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.UIActivity;

final class DualEntryListener extends ButtonAction {

	private final ButtonItem confirmButton;
	private final EditItem startSilverField;
	private final EditItem startCopperField;
	private final EditItem buyoutSilverField;
	private final EditItem buyoutCopperField;
	private final ButtonItem cancelButton;

	DualEntryListener(ButtonItem confirm, EditItem startSilver, EditItem startCopper, EditItem buyoutSilver,
			EditItem buyoutCopper, ButtonItem cancel) {
		confirmButton = confirm;
		startSilverField = startSilver;
		startCopperField = startCopper;
		buyoutSilverField = buyoutSilver;
		buyoutCopperField = buyoutCopper;
		cancelButton = cancel;
	}

	@Override
	public final void onPress(ButtonItem item) {
		if (item == confirmButton) {
			// Only a truly empty field is replaced; text made of spaces is passed through
			// unchanged.
			String startSilver = startSilverField.getText();
			if ("".equals(startSilver))
				startSilver = "0";
			String startCopper = startCopperField.getText();
			if ("".equals(startCopper))
				startCopper = "0";

			String buyoutSilver = buyoutSilverField.getText();
			if ("".equals(buyoutSilver))
				buyoutSilver = "0";
			String buyoutCopper = buyoutCopperField.getText();
			if ("".equals(buyoutCopper))
				buyoutCopper = "0";

			// GuideManager looks the screen up by type 46; children 131 and 132 are cast to
			// InputDialog, so those ids must hold InputDialogs on that screen.
			Screen parentScreen = GuideManager.getInstance().findByType((byte) 46);
			InputDialog startPriceDialog = (InputDialog) parentScreen.findChild(131);
			// Display text is silver, marker, copper, marker. For example, silver "A" and copper "5"
			// give "A" + marker + "5" + marker. labelText and valueText keep the bare parts.
			StringBuilder sb1 = new StringBuilder(String.valueOf(startSilver));
			sb1.append("</&<16><16>103></#ffff00>");
			sb1.append(startCopper);
			sb1.append("</&<16><16>102></#ffff00>");
			startPriceDialog.setText(sb1.toString());
			startPriceDialog.labelText = startSilver;
			startPriceDialog.valueText = startCopper;

			// The buyout pair is formatted the same way into child 132.
			InputDialog buyoutDialog = (InputDialog) parentScreen.findChild(132);
			StringBuilder sb2 = new StringBuilder(String.valueOf(buyoutSilver));
			sb2.append("</&<16><16>103></#ffff00>");
			sb2.append(buyoutCopper);
			sb2.append("</&<16><16>102></#ffff00>");
			buyoutDialog.setText(sb2.toString());
			buyoutDialog.labelText = buyoutSilver;
			buyoutDialog.valueText = buyoutCopper;

			UIActivity.instance.finish();
		} else if (item == cancelButton) {
			UIActivity.instance.finish();
		}
	}
}
