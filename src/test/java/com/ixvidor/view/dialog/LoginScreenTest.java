package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginScreenTest {

    /**
     * Register (54) logs in and fills the server list (42); choosing the server connects the game
     * socket to the row's address, which answers with the character list (21); back at the login
     * screen, change password (55) goes over that connection.
     */
    @Test
    public void registerChooseServerThenChangePassword() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true));
        try {
            AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:" + standIn.accountPort());
            MainMenu.tap(host, 1);
            assertTrue(host.waitUntil(() -> state() == 20, 5000));
            host.tap(400, 320);
            host.type("tester1");
            host.type("pass123");
            host.type("pass123");
            host.press("确认");
            assertTrue(log.toString(), host.waitUntil(() -> state() == 42 && rows() > 0, 10000));
            ItemListPanel list = (ItemListPanel) GuideManager.getInstance().getCurrent().findChild(164);
            Widget row = (Widget) list.rows.get(0);
            // A row keeps its host in the tooltip and its port in the name, and the tap below
            // connects to that pair.
            assertEquals("127.0.0.1", row.getTooltip());
            assertEquals(String.valueOf(standIn.gamePort()), row.getName());

            host.tap(400, 90);
            assertTrue(log.toString(), host.waitUntil(() -> state() == 21, 10000));
            assertTrue(GameView.connected);
            assertTrue(log.toString().contains("tester1] IN  0x0002000C character list"));

            host.tap(710, 455);
            // The main menu is tapped again only once no guide screen is active.
            assertTrue(host.waitUntil(() -> !GuideManager.getInstance().isActive(), 5000));
            MainMenu.tap(host, 1);
            assertTrue(host.waitUntil(() -> state() == 20, 5000));
            host.tap(530, 320);
            host.type("tester1");
            host.type("pass123");
            host.type("newpass9");
            host.press("确认");
            // Polled until field 1 of the saved login holds the new password; after that, the log
            // must show both passwords in the request and the success reply.
            assertTrue(log.toString(), host.waitUntil(() -> "newpass9".equals(GameView.getLoginInfo(1)), 10000));
            assertTrue(MessageBox.isShowing());
            assertTrue(log.toString().contains("oldpasswd=pass123 newpassword=newpass9"));
            assertTrue(log.toString().contains("OUT 0x010100F4 0 (password changed)"));
        } finally {
            standIn.close();
        }
    }

    /**
     * Counts the rows of list 164 that have a port set. Returns 0 when the current screen has no
     * such child, and LoginTest uses it as well.
     */
    static int rows() {
        ItemListPanel list = (ItemListPanel) GuideManager.getInstance().getCurrent().findChild(164);
        int filled = 0;
        // the login handler adds the rows first and sets each one's address, then its port (the name): count those with a port
        for (int i = 0; list != null && i < list.rows.size(); i++) {
            if (((Widget) list.rows.get(i)).getName() != null) {
                filled++;
            }
        }
        return filled;
    }

    /**
     * Shared with LoginTest; gives -1 when no screen is open.
     */
    static int state() {
        Screen s = GuideManager.getInstance().getCurrent();
        return s == null ? -1 : s.state;
    }
}
