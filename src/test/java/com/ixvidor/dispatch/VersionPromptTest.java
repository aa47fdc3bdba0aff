package com.ixvidor.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.standin.StandIn;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.GuideManager;
import com.ixvidor.view.dialog.MessageBox;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.security.Permission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VersionPromptTest {

    /**
     * A login answered 10017 (the stand-in started at another version) asks to download the new
     * client: 取消 stays on the login screen, 确定 opens the download address the answer gave.
     */
    @Test
    public void loginWithAnotherVersionOffersTheDownload() throws Exception {
        System.setProperty("standin.version", "1.0.1.3");
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), System.out);
        System.clearProperty("standin.version");
        String address = "http://127.0.0.1:" + standIn.accountPort() + "/client-1.0.1.3.apk";
        standIn.addAccount("tester3", "pass123");
        ByteArrayOutputStream hostLog = new ByteArrayOutputStream();
        // The host log is captured so the opened intent can be read from it at the end.
        AppHost host = MainMenu.reach(new AppHost(new PrintStream(hostLog, true, "UTF-8")), "127.0.0.1:" + standIn.accountPort());
        // the app's process would end after opening the address: here the exit is refused
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            MainMenu.tap(host, 1);
            host.waitFor(1000);
            host.tap(400, 130);
            host.type("tester3");
            host.type("pass123");
            host.press("确认");
            // Round 0 taps x = 673, after which the prompt must show again on the next login;
            // round 1 taps x = 127.
            for (int tries = 0; tries < 2; tries++) {
                host.tap(270, 320);
                assertTrue(host.waitUntil(MessageBox::isShowing, 10000));
                assertTrue(LoginResponseHandlerTest.shownText().hasName("客户端版本不符，是否下载最新客户端？"));
                assertEquals(address, GameView.packUrls[0]);
                host.tap(tries == 0 ? 673 : 127, 300);
            }
            assertEquals(20, GuideManager.getInstance().getCurrent().state);
            host.waitFor(500);
            assertTrue(hostLog.toString("UTF-8"), hostLog.toString("UTF-8").contains("act=android.intent.action.VIEW"));
            assertTrue(hostLog.toString("UTF-8").contains(address));
        } finally {
            System.setSecurityManager(null);
            standIn.close();
        }
    }
}
