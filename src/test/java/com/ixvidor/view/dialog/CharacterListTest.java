package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.standin.StandIn;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CharacterListTest {

    /**
     * Character list (state 21, the stand-in's screen filled with the account's characters): after
     * logging in and choosing the server, the slots show Lin and Mei; deleting Mei (menu, question,
     * OK) empties its slot; entering with Lin runs the loading ladder to its end (0x00030004).
     */
    @Test
    public void listShowsTheCharactersDeleteEmptiesASlotEnterReachesTheWorld() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true, "UTF-8"));
        // Lin and Mei fill buttons 70 and 71 in that order, which leaves button 72 as the create
        // entry.
        standIn.addAccount("hero01", "pass01", "Lin", "Mei");
        AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:" + standIn.accountPort());
        MainMenu.tap(host, 1);
        assertTrue(host.waitUntil(() -> state() == 20, 5000));
        host.tap(400, 128);
        host.type("hero01");
        host.type("pass01");
        host.press("确认");
        host.tap(270, 320);
        assertTrue(host.waitUntil(() -> state() == 42 && LoginScreenTest.rows() > 0, 10000));
        host.tap(300, 88);
        // The && tests the state first, so label is only read once a screen with state 21 is
        // current.
        assertTrue(host.waitUntil(() -> state() == 21 && label(70).startsWith("Lin"), 10000));
        assertTrue(label(71).startsWith("Mei"));
        assertEquals("创建角色", label(72));

        host.tap(400, 230);
        host.tap(400, 253);
        assertTrue(host.waitUntil(MessageBox::isShowing, 5000));
        host.tap(673, 299);
        assertTrue(host.waitUntil(() -> "创建角色".equals(label(71)), 10000));
        // The request must name slot 1, the slot Mei filled.
        assertTrue(log.toString("UTF-8").contains("IN  0x00020006 delete slot=1 id=1002"));

        host.tap(400, 150);
        host.tap(400, 198);
        assertTrue(host.waitUntil(() -> new String(log.toByteArray(), StandardCharsets.UTF_8)
                .contains("IN  0x00030004 scene ready (Lin in the world)"), 20000));
        standIn.close();
    }

    private static int state() {
        Screen s = GuideManager.getInstance().getCurrent();
        return s == null ? -1 : s.state;
    }

    /**
     * The cast and the getLabel call make the test fail if the child is absent or is not a Button.
     */
    private static String label(int id) {
        return ((Button) GuideManager.getInstance().getCurrent().findChild(id)).getLabel();
    }
}
