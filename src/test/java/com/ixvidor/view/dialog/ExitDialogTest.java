/*
 * Brings the app up to its main menu, presses BACK, and checks that the quit dialog shows its
 * message and that 取消 closes it while the activity keeps running.
 */
package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitDialogTest {

    /** BACK asks whether to quit; cancelling leaves the game running (confirming ends the process). */
    @Test
    public void backAsksToQuitAndCancelKeepsPlaying() {
        AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:1");
        host.back();
        // The dialog appears after the key is handled, so the wait checks that one exists and is
        // showing before the cast below.
        assertTrue(host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出游戏吗？", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());

        host.press("取消");
        assertTrue(host.waitUntil(() -> !dialog.isShowing(), 5000));
        assertFalse(host.activity().isFinishing());
    }
}
