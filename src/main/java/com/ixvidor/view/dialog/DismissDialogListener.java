package com.ixvidor.view.dialog;

import android.content.DialogInterface;

final class DismissDialogListener implements android.content.DialogInterface.OnClickListener {

	private ExitDialogThread dialog;

	/**
	 * Does nothing on click. The stored dialog reference is not used.
	 */
	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
	}

	DismissDialogListener(ExitDialogThread exitdialogthread) {
		super();
		dialog = exitdialogthread;
	}

}
