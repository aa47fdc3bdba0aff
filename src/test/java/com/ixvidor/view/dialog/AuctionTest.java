package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvidor.dispatch.InventoryMessageDispatcher;
import com.ixvidor.host.AppHost;
import com.ixvidor.standin.StandIn;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuctionTest {

    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private AppHost host;

    /**
     * 村长's row 拍卖行 opens the auction (200); 全部拍品 lists the stand-in's three listings (204); a
     * row opens the listing (205), whose menu bids (the money held) and buys at the fixed price (the
     * bid given back, the sword in the bag, the list one shorter); 分类浏览 opens the app's
     * auction_2.ui (201), whose 药品 lists that category alone.
     */
    @Test
    public void browseBidBuyCategory() {
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true));
        host = MallTest.talkRow(standIn, log, 6);
        assertTrue(host.waitUntil(() -> MallTest.current() == 200, 10000));
        host.tap(400, 97);
        assertTrue(host.waitUntil(() -> MallTest.current() == 204, 5000));
        ItemListPanel list = (ItemListPanel) GuideManager.getInstance().getCurrent().findChild(194);
        assertEquals(3, list.drawState.size());

        host.tap(300, 68);
        assertTrue(host.waitUntil(() -> MallTest.current() == 205, 5000));
        menuEntry(215);
        assertTrue(host.waitUntil(() -> logged("money notice 400"), 5000));
        host.tap(400, 297);
        menuEntry(255);
        assertTrue(host.waitUntil(() -> logged("money notice 200"), 5000));
        assertTrue(host.waitUntil(() -> list.drawState.size() == 2, 5000));
        assertTrue(Arrays.asList(InventoryMessageDispatcher.instance().bagList.getSlot(0).names).contains("\u9752\u94a2\u5251"));
        host.tap(400, 297);

        host.waitFor(500);
        host.tap(740, 450);
        host.waitFor(500);
        host.tap(740, 450);
        assertTrue(host.waitUntil(() -> MallTest.current() == 200, 10000));
        host.tap(400, 157);
        assertTrue(host.waitUntil(() -> MallTest.current() == 201, 5000));
        host.tap(400, 202);
        assertTrue(host.waitUntil(() -> MallTest.current() == 204
                && ((ItemListPanel) GuideManager.getInstance().getCurrent().findChild(194)).drawState.size() == 1, 5000));
        standIn.close();
    }

    /** 操作 (the bottom-left corner) opens the listing's menu, then the entry at y. */
    private void menuEntry(int y) {
        host.tap(60, 450);
        host.waitFor(500);
        host.tap(400, y);
    }

    private boolean logged(String text) {
        return BagTest.logged(log, text);
    }
}
