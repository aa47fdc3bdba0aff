package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvidor.dispatch.InventoryMessageDispatcher;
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
 * Trade with the stand-in's other player through the app against the stand-in, on a new
 * character. Taps land where examples/trade.txt taps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private StandIn standIn;
    private AppHost host;

    @After
    public void close() {
        standIn.close();
    }

    /**
     * 交易 in 路人甲's menu opens the trade screen with his offer and money; a tapped bag item opens
     * 放上去 / 查看 (not the trade's confirm), an offered one 拿下来; money typed shows; 确认 asks
     * and confirms, then the items and money change hands.
     */
    @Test
    public void tradeWithTheOtherPlayer() {
        enter();
        openPlayerMenu(host, log);
        host.tap(400, 357);
        assertTrue(log.toString(), host.waitUntil(() -> MallTest.current() == 1, 8000));
        Screen trade = waitForScreen(host, 1);
        GridView mine = (GridView) trade.findChild(12);
        GridView theirs = (GridView) trade.findChild(13);
        GridView equipment = ((ItemGrid) trade.findChild(10)).getSlot(0);
        assertTrue(host.waitUntil(() -> "铁矿".equals(theirs.names[0]) && "100".equals(((InputDialog) trade.findChild(158)).getText()), 5000));

        tapTwice(host, 321, 171);
        assertFalse(MessageBox.isShowing());
        assertEquals(655379, ((ItemGrid) trade.findChild(10)).menu.getSelectedId());
        host.tap(400, 217);
        assertTrue(host.waitUntil(() -> "铁剑".equals(mine.names[0]) && equipment.itemIds[0] == -1, 5000));
        tapTwice(host, 41, 149);
        assertEquals(655380, mine.menu.getSelectedId());
        host.tap(400, 217);
        assertTrue(host.waitUntil(() -> mine.itemIds[0] == -1 && "铁剑".equals(equipment.names[0]), 5000));
        host.tap(321, 171); // the focus back to the bag
        tapTwice(host, 321, 171);
        host.tap(400, 217);
        assertTrue(host.waitUntil(() -> "铁剑".equals(mine.names[0]), 5000));

        host.tap(100, 238);
        host.waitFor(1000);
        host.type("0");
        host.type("120");
        host.press("确定");
        assertTrue(host.waitUntil(() -> "120".equals(((InputDialog) trade.findChild(154)).getText()), 5000));

        host.tap(90, 455);
        host.waitFor(500);
        assertTrue(MessageBox.isShowing());
        host.tap(127, 297);
        assertTrue(host.waitUntil(() -> BagTest.logged(log, "IN  0x000A000D"), 5000));
        assertTrue(host.waitUntil(() -> GuideManager.getInstance().getCurrent() == null
                && InventoryMessageDispatcher.instance().bagList.getSlot(2).itemIds[1] == 300001, 8000));
        assertEquals(-1, InventoryMessageDispatcher.instance().bagList.getSlot(0).itemIds[0]);
        assertTrue(BagTest.logged(log, "money 480"));
    }

    private void enter() {
        standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true));
        host = BagTest.enterWorld(standIn, log);
    }

    /**
     * 路人甲 walks on the stand-in's clock: tapped at his feet once it dressed him at his spot (his name
     * colour still 0: a red name, 3, has no menu); his mount comes on the clock's next step and loads
     * its sprites, and a tap on the menu while they load is lost, so the menu is used after it.
     */
    static void openPlayerMenu(AppHost host, ByteArrayOutputStream log) {
        assertTrue(host.waitUntil(() -> BagTest.logged(log, "路人甲 dressed in blue"), 15000));
        host.tap(507, 165);
        assertTrue(host.waitUntil(() -> GameHud.tradeMenu.isVisible(), 5000));
        assertTrue(host.waitUntil(() -> BagTest.logged(log, "路人甲 mounts horse_1"), 5000));
        host.waitFor(1000);
    }

    static Screen waitForScreen(AppHost host, int state) {
        assertTrue(host.waitUntil(() -> GuideManager.getInstance().getCurrent() != null
                && GuideManager.getInstance().getCurrent().state == state, 8000));
        return GuideManager.getInstance().getCurrent();
    }

    /** A first tap puts a grid's cursor on the cell (or the list's on the row), a second acts. */
    static void tapTwice(AppHost host, int x, int y) {
        host.tap(x, y);
        host.tap(x, y);
        host.waitFor(300);
    }
}
