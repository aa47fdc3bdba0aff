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
 * 村长's shop and the warehouse through the app against the stand-in, on a new character. Taps
 * land where examples/shop.txt taps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopWarehouseTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private StandIn standIn;
    private AppHost host;

    @After
    public void close() {
        standIn.close();
    }

    /**
     * 村长's 商店 row: the stock; 买入 asks for the count (screen 81) and buys; 卖出 sells after its
     * question and 卖白装 sells the white equipment, the money shown each time. His 仓库 row: 放进去
     * moves a stack into the account's store and 取出来 brings it back.
     */
    @Test
    public void shopAndWarehouse() {
        enter();
        MallTest.talk(host, log);
        int shopRow = ((ItemListPanel) GuideManager.getInstance().getCurrent().findChild(7)).getScreenY() + 20 + 3 * 40;
        TradeTest.tapTwice(host, 400, shopRow);
        Screen shop = TradeTest.waitForScreen(host, 9);
        GridView stock = (GridView) shop.findChild(17);
        ItemGrid bag = (ItemGrid) shop.findChild(10);
        Button money = (Button) shop.findChild(160);
        assertEquals("金创药", stock.names[0]);

        TradeTest.tapTwice(host, 41, 149);
        assertEquals(786434, stock.menu.getSelectedId());
        host.tap(400, 217);
        TradeTest.waitForScreen(host, 81);
        host.tap(592, 234);
        host.tap(592, 234);
        host.tap(90, 455);
        assertTrue(host.waitUntil(() -> bag.getSlot(1).counts[2] == 3 && money.getLabel().endsWith("440"), 5000));

        host.tap(321, 171); // the focus back to the bag from the stock
        TradeTest.tapTwice(host, 321, 171);
        host.tap(400, 177);
        host.waitFor(500);
        assertTrue(MessageBox.isShowing());
        host.tap(127, 297);
        assertTrue(host.waitUntil(() -> bag.getSlot(0).itemIds[0] == -1 && money.getLabel().endsWith("470"), 5000));
        TradeTest.tapTwice(host, 367, 171);
        host.tap(400, 257);
        assertTrue(host.waitUntil(() -> bag.getSlot(0).itemIds[1] == -1 && money.getLabel().endsWith("480"), 5000));

        host.tap(730, 455);
        host.waitFor(500);
        host.tap(755, 140);
        assertTrue(host.waitUntil(() -> MallTest.dialogRows() == 7, 8000));
        TradeTest.tapTwice(host, 400, shopRow + 40);
        Screen warehouse = TradeTest.waitForScreen(host, 5);
        GridView store = (GridView) warehouse.findChild(16);
        GridView items = ((ItemGrid) warehouse.findChild(10)).getSlot(1);
        host.tap(465, 123);
        TradeTest.tapTwice(host, 321, 171);
        host.tap(400, 197);
        assertTrue(host.waitUntil(() -> "金创药".equals(store.names[0]) && store.counts[0] == 5 && items.itemIds[0] == -1, 5000));
        TradeTest.tapTwice(host, 41, 149);
        assertEquals(851970, store.menu.getSelectedId());
        host.tap(400, 197);
        assertTrue(host.waitUntil(() -> store.itemIds[0] == -1 && items.counts[0] == 5, 5000));
    }

    private void enter() {
        standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true));
        host = BagTest.enterWorld(standIn, log);
    }
}
