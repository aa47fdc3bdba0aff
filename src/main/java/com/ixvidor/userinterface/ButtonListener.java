/*
 * Passes an Android button click to the form's ButtonAction, together with the pressed item.
 */
package com.ixvidor.userinterface;

import android.view.View;

final class ButtonListener implements View.OnClickListener {

	private UIActivity activity;
	private final FormData data;
	private final ButtonItem item;

	ButtonListener(UIActivity activity, final FormData data,
			final ButtonItem item) {
		this.activity = activity;
		this.data = data;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		// The form must have a button action set, otherwise this call fails on null.
		data.getButtonAction().onPress(item);
	}
}
