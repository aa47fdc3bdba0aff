package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.standin.StandIn;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Friends and blacklist through the app against the stand-in, where examples/friends.txt taps:
 * 路人甲 added from the player menu, listed, moved to the blacklist by his row's menu, then added
 * by name from the chat button's social tabs (2.好友, 添加好友).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private StandIn standIn;

    @After
    public void close() {
        standIn.close();
    }

    @Test
    public void friendAddedListedAndBlacklisted() {
        standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true));
        AppHost host = BagTest.enterWorld(standIn, log);
        TradeTest.openPlayerMenu(host, log);
        host.tap(400, 157);
        assertTrue(host.waitUntil(() -> BagTest.logged(log, "box flag 0: 已将路人甲加为好友") && MessageBox.isShowing(), 5000));
        host.tap(400, 298);
        host.tap(760, 455);
        host.tap(530, 275);
        host.tap(400, 217);
        host.waitFor(1500);
        host.tap(300, 62);
        host.tap(400, 193);
        assertTrue(host.waitUntil(() -> state() == 43 && ((ItemListPanel) GuideManager.getInstance().getCurrent().findChild(7)).rows.size() == 1, 5000));
        ItemListPanel list = (ItemListPanel) GuideManager.getInstance().getCurrent().findChild(7);
        host.tap(300, 70);
        assertTrue(list.menu.isVisible());
        host.tap(400, 313);
        assertTrue(host.waitUntil(() -> state() == 49 && BagTest.logged(log, "IN  0x00140008") && BagTest.logged(log, "the list: 路人甲"), 5000));
        // the chat button's social tabs: 2.好友, 添加好友 by name, then 好友列表 holds him again
        host.tap(760, 455);
        host.tap(755, 344);
        host.tap(400, 113);
        host.tap(400, 213);
        host.waitFor(500);
        host.type("路人甲");
        host.press("确认");
        assertTrue(host.waitUntil(() -> BagTest.logged(log, "0x0014000C friends request for 900003 路人甲") && MessageBox.isShowing(), 5000));
        host.tap(400, 298);
        host.tap(755, 344);
        host.tap(400, 113);
        host.tap(400, 253);
        assertTrue(host.waitUntil(() -> state() == 43, 5000));
    }

    private static int state() {
        Screen s = GuideManager.getInstance().getCurrent();
        return s == null ? -1 : s.state;
    }
}
