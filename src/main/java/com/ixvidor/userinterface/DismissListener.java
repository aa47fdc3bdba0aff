/*
 * Handler for the message dialog's neutral button; it only dismisses the dialog, so the dialog can
 * be shown again.
 */
package com.ixvidor.userinterface;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

	private UIActivity activity;

	DismissListener(UIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
