package com.ixvidor.view.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.standin.StandIn;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The bag jobs through the app against the stand-in, on a new character (quick start): the bag
 * screen, an item's menu and tip, the item requests and their refreshes. Taps land where the
 * example examples/bag.txt taps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BagTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private StandIn standIn;
    private AppHost host;

    @After
    public void close() {
        standIn.close();
    }

    /**
     * 菜单 and its 背包 cell: pack.ui with the four bags, the worn equipment and the money; 查看
     * shows the tip; then equip and take off (the worn grid's 拿下 menu), use (the money), split
     * (packSplit.ui's count), move, discard after its question and sort, each seen in the refresh.
     */
    @Test
    public void bagItemsMenusAndRequests() {
        Screen bag = enterAndOpenBag();
        ItemGrid tabs = (ItemGrid) bag.findChild(10);
        String[] labels = new String[4];
        for (int i = 0; i < 4; i++) {
            labels[i] = tabs.getSlot(i).getLabel();
        }
        assertArrayEquals(new String[] {"装备", "道具", "材料", "坐骑"}, labels);
        assertEquals("铁剑", tabs.getSlot(0).names[0]);
        assertEquals("布帽", ((GridView) bag.findChild(8)).names[2]);
        assertTrue(((Button) bag.findChild(160)).getLabel().endsWith("500"));

        tapTwice(41, 101);
        assertTrue(tabs.menu.isVisible());
        host.tap(400, 157);
        assertTrue(host.waitUntil(() -> logged("OUT 0x010B0004 box \"铁剑 x1\n攻击+12\"") && MessageBox.isShowing(), 5000));
        host.tap(400, 300);

        // each item request changes the stand-in's bag, and the next refresh shows it
        GridView worn = (GridView) bag.findChild(8);
        GridView equipment = tabs.getSlot(0);
        tapTwice(41, 101);
        host.tap(400, 117);
        assertTrue(host.waitUntil(() -> "铁剑".equals(worn.names[0]) && equipment.itemIds[0] == -1, 5000));

        tapTwice(581, 102);
        assertTrue(worn.menu.isVisible());
        assertEquals(393225, worn.menu.getSelectedId());
        host.tap(400, 177);
        assertTrue(host.waitUntil(() -> worn.itemIds[0] == -1 && "铁剑".equals(equipment.names[0]), 5000));

        host.tap(185, 53);
        GridView items = tabs.getSlot(1);
        tapTwice(87, 101);
        host.tap(400, 137);
        assertTrue(host.waitUntil(() -> ((Button) bag.findChild(160)).getLabel().endsWith("600") && items.counts[1] == 1, 5000));

        tapTwice(41, 101);
        host.tap(400, 297);
        assertEquals(54, GuideManager.getInstance().getCurrent().state);
        host.tap(592, 234);
        host.tap(90, 455);
        assertTrue(host.waitUntil(() -> items.counts[0] == 3 && items.counts[2] == 2, 5000));

        tapTwice(133, 101);
        host.tap(400, 257);
        tapTwice(317, 101);
        assertTrue(host.waitUntil(() -> items.itemIds[2] == -1 && items.counts[6] == 2, 5000));

        tapTwice(87, 101);
        host.tap(400, 337);
        host.waitFor(500);
        assertTrue(MessageBox.isShowing());
        assertFalse(logged("IN  0x00060006"));
        host.tap(127, 299);
        assertTrue(host.waitUntil(() -> items.itemIds[1] == -1 && logged("discard bag=1 slot=1 钱袋"), 5000));

        tapTwice(41, 101);
        host.tap(400, 217);
        assertTrue(host.waitUntil(() -> items.counts[1] == 2 && items.itemIds[6] == -1, 5000));
    }

    /** Quick start and 创建角色 against a new stand-in logging into log: the world, scene ready. */
    static AppHost enterWorld(StandIn standIn, ByteArrayOutputStream log) {
        AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:" + standIn.accountPort());
        MainMenu.tap(host, 0);
        host.waitFor(3000);
        host.tap(400, 425);
        assertTrue(host.waitUntil(() -> logged(log, "scene ready"), 20000));
        host.waitFor(1500);
        return host;
    }

    private Screen enterAndOpenBag() {
        standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true));
        host = enterWorld(standIn, log);
        host.tap(770, 460);
        host.tap(370, 205);
        assertTrue(host.waitUntil(() -> GuideManager.getInstance().getCurrent() != null
                && GuideManager.getInstance().getCurrent().state == 0, 5000));
        return GuideManager.getInstance().getCurrent();
    }

    /** A first tap puts a grid's cursor on the cell, a second confirms it. */
    private void tapTwice(int x, int y) {
        host.tap(x, y);
        host.tap(x, y);
        host.waitFor(300);
    }

    private boolean logged(String text) {
        return logged(log, text);
    }

    static boolean logged(ByteArrayOutputStream log, String text) {
        return new String(log.toByteArray(), StandardCharsets.UTF_8).contains(text);
    }
}
