package com.ixvidor.view.dialog;

import android.content.DialogInterface;

final class DismissDialogListener implements android.content.DialogInterface.OnClickListener {

	private ExitDialogThread thread;

	/**
	 * Does nothing on click. The stored thread is not used.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

	DismissDialogListener(ExitDialogThread thread) {
		super();
		this.thread = thread;
	}

}
