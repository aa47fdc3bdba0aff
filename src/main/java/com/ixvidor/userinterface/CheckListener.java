/*
 * Copies a checkbox's checked state into its SelectItem, so form code can read the choice without
 * touching views.
 */
package com.ixvidor.userinterface;

import android.widget.CheckBox;
import android.widget.CompoundButton;

final class CheckListener implements CompoundButton.OnCheckedChangeListener {

	private UIActivity activity;
	private final SelectItem item;
	private final CheckBox checkBox;

	CheckListener(UIActivity activity, final SelectItem item,
			final CheckBox checkBox) {
		this.activity = activity;
		this.item = item;
		this.checkBox = checkBox;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// Reads the box itself rather than the callback flag; both hold the new state at this
		// point.
		item.setChecked(checkBox.isChecked());

	}

}
