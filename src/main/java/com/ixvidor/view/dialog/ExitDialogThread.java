/*
 * Shows an exit confirmation on a new thread: run prepares a Looper, builds and shows an
 * AlertDialog whose confirm and cancel listeners receive this thread, then enters the loop to
 * dispatch its events.
 */
package com.ixvidor.view.dialog;

import android.app.AlertDialog;
import android.os.Looper;
import com.ixvidor.view.canvas.GameView;

public final class ExitDialogThread extends Thread
{
    @Override
    public final void run()
    {
        Looper.prepare();
        AlertDialog.Builder verify = new AlertDialog.Builder(GameView.context);
        verify.setTitle("提示");
        verify.setMessage("确定要退出游戏吗？");
        verify.setPositiveButton("确定", new ExitDialogListener(this));
        verify.setNegativeButton("取消", new DismissDialogListener(this));
        verify.show();
        Looper.loop();
    }
}
