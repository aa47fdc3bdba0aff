package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.standin.StandIn;
import com.ixvidor.view.canvas.GameView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

    /**
     * Log in (53): empty fields open the account form, whose check warns; a wrong password gets
     * the server's answer as a message and stays on the login screen; the right one with "save
     * password" (67) ticked reaches the server list and saves the flag. Partner login (220, 53)
     * sends the account with its dl_ prefix and reaches its server list (221).
     */
    @Test
    public void loginChecksSavePasswordAndPartnerLogin() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true));
        try {
            AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:" + standIn.accountPort());
            MainMenu.tap(host, 1);
            assertTrue(host.waitUntil(() -> LoginScreenTest.state() == 20, 5000));
            host.tap(270, 320);
            host.press("确认");
            // Read with no wait, because the check's warning is expected to show at once.
            AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("用户名不能为空", shadowOf(warning).getMessage().toString());
            host.press("确定");
            // 确定 closes the warning and 返回 closes the form, which leaves the login screen ready
            // for the registration.
            host.press("返回");

            // an account to log in with
            host.tap(400, 320);
            host.type("tester2");
            host.type("pass123");
            host.type("pass123");
            host.press("确认");
            assertTrue(log.toString(), host.waitUntil(() -> LoginScreenTest.state() == 42 && LoginScreenTest.rows() > 0, 10000));
            // Back to the login screen (20) so that its login form can be opened.
            host.tap(710, 455);
            assertTrue(host.waitUntil(() -> LoginScreenTest.state() == 20, 5000));

            host.tap(400, 130);
            host.type("tester2");
            host.type("wrong99");
            host.press("确认");
            // This is the same button as in the blank attempt; with the fields filled it sends the
            // login.
            host.tap(270, 320);
            assertTrue(log.toString(), host.waitUntil(MessageBox::isShowing, 10000));
            assertTrue(log.toString().contains("user_id=tester2 password=wrong99"));
            assertTrue(log.toString().contains("success:10005"));
            assertEquals(20, LoginScreenTest.state());
            host.tap(400, 300);

            host.tap(400, 130);
            host.type("tester2");
            host.type("pass123");
            host.press("确认");
            host.waitFor(800);
            // Checkbox 67 may already be ticked, so it is tapped only when it is off; a blind tap
            // could untick it.
            if (!((Button) GuideManager.getInstance().getCurrent().findChild(67)).checked) {
                host.tap(250, 241);
            }
            host.tap(270, 320);
            assertTrue(log.toString(), host.waitUntil(() -> LoginScreenTest.state() == 42 && LoginScreenTest.rows() > 0, 10000));
            // Save flag 1 must be stored once the login with the box ticked reaches the server
            // list.
            assertEquals(1, GameView.getSaveLogin());

            host.tap(710, 455);
            assertTrue(host.waitUntil(() -> LoginScreenTest.state() == 20, 5000));
            host.tap(710, 455);
            assertTrue(host.waitUntil(() -> !GuideManager.getInstance().isActive(), 5000));
            // Two backs are needed first, because the menu is tapped only after no guide screen is
            // active.
            MainMenu.tap(host, 3);
            assertTrue(host.waitUntil(() -> LoginScreenTest.state() == 220, 5000));
            host.tap(400, 120);
            host.type("tester2");
            host.type("pass123");
            host.press("确认");
            host.tap(270, 305);
            // Exactly one row on screen 221, and the log shows the account sent with its dl_
            // prefix.
            assertTrue(log.toString(), host.waitUntil(() -> LoginScreenTest.state() == 221 && LoginScreenTest.rows() == 1, 10000));
            assertTrue(log.toString().contains("do=checkDLAccount user_id=dl_tester2 password=pass123"));
        } finally {
            standIn.close();
        }
    }
}
