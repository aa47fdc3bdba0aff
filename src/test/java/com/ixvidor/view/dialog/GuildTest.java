package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.standin.StandIn;
import com.ixvidor.view.actor.ObjectManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The guild through the app against the stand-in, where examples/guild.txt taps: created from
 * 掌柜's row (screen 10), its screen from the 帮派 cell (11), the leader's 修改公告.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuildTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private StandIn standIn;

    @After
    public void close() {
        standIn.close();
    }

    @Test
    public void guildCreatedShownAndAnnounced() {
        standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true));
        AppHost host = BagTest.enterWorld(standIn, log);
        host.tap(615, 110);
        assertTrue(host.waitUntil(() -> BagTest.logged(log, "object enters: npc 900011"), 20000));
        host.waitFor(2000);
        host.tap(765, 50);
        host.waitFor(1000);
        host.tap(300, 88);
        assertTrue(host.waitUntil(() -> BagTest.logged(log, "[创建帮会 0x000E0001"), 10000));
        host.waitFor(500);
        host.tap(400, 270);
        assertTrue(host.waitUntil(() -> state() == 10, 5000));
        host.tap(300, 75);
        host.waitFor(500);
        host.type("青龙帮");
        host.press("确认");
        host.waitFor(500);
        host.tap(400, 170);
        host.waitFor(500);
        host.type("行侠仗义");
        host.press("确认");
        host.waitFor(500);
        host.tap(90, 455);
        assertTrue(host.waitUntil(() -> ObjectManager.getPlayer().getMp() == 1 && MessageBox.isShowing(), 5000));
        assertEquals(9, ObjectManager.getPlayer().getPhase());
        host.tap(400, 298);
        host.tap(760, 455);
        host.tap(400, 275);
        assertTrue(host.waitUntil(() -> state() == 11, 5000));
        ListPanel announcement = (ListPanel) GuideManager.getInstance().getCurrent().findChild(139);
        host.tap(400, 300);
        host.tap(400, 233);
        host.waitFor(500);
        host.type("今晚子时集合");
        host.press("确认");
        assertTrue(host.waitUntil(() -> BagTest.logged(log, "announcement \"今晚子时集合\""), 5000));
        assertTrue(announcement.getText().contains("今晚子时集合"));
    }

    private static int state() {
        Screen s = GuideManager.getInstance().getCurrent();
        return s == null ? -1 : s.state;
    }
}
