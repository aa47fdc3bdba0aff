/*
 * Records a spinner's chosen position in its SelectItem, then notifies the form's select action if
 * one is set.
 */
package com.ixvidor.userinterface;

import android.view.View;
import android.widget.AdapterView;

final class SelectListener implements AdapterView.OnItemSelectedListener {

	private UIActivity activity;
	private final FormData data;
	private final SelectItem item;

	SelectListener(UIActivity activity, final FormData data,
			final SelectItem item) {
		this.activity = activity;
		this.data = data;
		this.item = item;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view,
			int position, long id) {
		// The position is stored before the callback, so onSelect sees the new value.
		item.setSelection(position);
		if (data.getSelectAction() != null) {
			data.getSelectAction().onSelect(item);
		}

	}

	/**
	 * When the spinner has nothing selected, the last stored selection stays as it was.
	 */
	@Override
	public final void onNothingSelected(AdapterView arg0) {
	}

}
