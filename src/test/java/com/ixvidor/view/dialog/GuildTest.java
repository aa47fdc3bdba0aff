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
 * 掌柜's row (screen 10), its screen from the 帮派 cell (11), the leader's 修改公告; then from the
 * social tabs' 6.帮派: 路人甲's application approved, the lead handed to him, left, applied again.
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
        // Guild id 1 and the message box together show that the create request was answered; role
        // 9 is the role the creator is given here.
        assertTrue(host.waitUntil(() -> ObjectManager.getPlayer().getGuildId() == 1 && MessageBox.isShowing(), 5000));
        assertEquals(9, ObjectManager.getPlayer().getGuildRole());
        host.tap(400, 298);
        host.tap(760, 455);
        host.tap(400, 275);
        assertTrue(host.waitUntil(() -> state() == 11, 5000));
        // Taken before the edit so that the same panel object can be checked for the new text
        // afterwards.
        ListPanel announcement = (ListPanel) GuideManager.getInstance().getCurrent().findChild(139);
        host.tap(400, 300);
        host.tap(400, 233);
        host.waitFor(500);
        host.type("今晚子时集合");
        host.press("确认");
        assertTrue(host.waitUntil(() -> BagTest.logged(log, "announcement \"今晚子时集合\""), 5000));
        assertTrue(announcement.getText().contains("今晚子时集合"));
        // the Chat button's 6.帮派 (the leader's menu): 入帮审核, 路人甲's row, 批准入帮
        host.tap(760, 455);
        host.tap(755, 344);
        host.tap(400, 273);
        host.tap(400, 313);
        assertTrue(host.waitUntil(() -> state() == 11 && BagTest.logged(log, "the applicants"), 5000));
        host.tap(300, 70);
        host.tap(400, 253);
        assertTrue(host.waitUntil(() -> BagTest.logged(log, "approve 900003 路人甲") && MessageBox.isShowing(), 5000));
        // 帮派成员: his row's 帮主禅让 makes one a member (role 0), whose menu's 退出帮会 leaves
        host.tap(400, 298);
        host.tap(755, 344);
        host.tap(400, 273);
        host.tap(400, 193);
        assertTrue(host.waitUntil(() -> state() == 11 && BagTest.logged(log, "the members"), 5000));
        host.tap(300, 110);
        host.tap(300, 110);
        host.tap(400, 353);
        // Role 0 shows the lead has passed to 路人甲, and only then is leaving tried.
        assertTrue(host.waitUntil(() -> ObjectManager.getPlayer().getGuildRole() == 0, 5000));
        host.tap(760, 455);
        host.tap(755, 344);
        host.tap(400, 273);
        host.tap(400, 313);
        // Guild id 0 shows the leave went through; the box is tapped away at the start of the next
        // step.
        assertTrue(host.waitUntil(() -> ObjectManager.getPlayer().getGuildId() == 0 && MessageBox.isShowing(), 5000));
        // without a guild 6.帮派 lists the guilds: 申请加入帮派 to his takes one in
        host.tap(400, 298);
        host.tap(755, 344);
        host.tap(400, 273);
        assertTrue(host.waitUntil(() -> state() == 11 && BagTest.logged(log, "the guilds"), 5000));
        host.tap(300, 70);
        host.tap(400, 253);
        // Guild id 1 again right after applying, with no approval step in between.
        assertTrue(host.waitUntil(() -> ObjectManager.getPlayer().getGuildId() == 1, 5000));
    }

    /**
     * Returns -1 when no screen is open, so the waits on a state keep polling instead of failing
     * on null.
     */
    private static int state() {
        Screen s = GuideManager.getInstance().getCurrent();
        return s == null ? -1 : s.state;
    }
}
