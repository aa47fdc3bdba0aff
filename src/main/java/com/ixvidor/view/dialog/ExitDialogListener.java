/*
 * Handles a dialog click by finishing GameView's activity context and then ending the whole
 * process with exit status 0.
 */
package com.ixvidor.view.dialog;

import android.content.DialogInterface;
import com.ixvidor.view.canvas.GameView;

final class ExitDialogListener implements android.content.DialogInterface.OnClickListener {

	private ExitDialogThread thread;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		GameView.context.finish();
		System.exit(0);
	}

	ExitDialogListener(ExitDialogThread thread) {
		super();
		this.thread = thread;
	}

}
