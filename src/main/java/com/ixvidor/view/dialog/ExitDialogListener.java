package com.ixvidor.view.dialog;

import android.content.DialogInterface;
import com.ixvidor.view.canvas.GameView;

final class ExitDialogListener implements android.content.DialogInterface.OnClickListener {

	private ExitDialogThread dialog;

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		// Finishes the activity and then ends the whole process. The clicked button index is
		// ignored.
		GameView.context.finish();
		System.exit(0);
	}

	ExitDialogListener(ExitDialogThread exitdialogthread) {
		super();
		dialog = exitdialogthread;
	}

}
