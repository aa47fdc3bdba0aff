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
     * auction_2.ui (201), whose 药品 lists that category alone. Then 拍卖物品 opens the listing form
     * (46): the bag's 铁剑 put on (two taps, 放上去), the prices typed (150, fixed 400) and 拍卖
     * confirmed take it from the bag into 我的拍卖, whose 撤销 gives it back; the auction screen's row
     * 搜索拍品 opens the search (51), and 丹 lists 大还丹 alone (203).
     */
    @Test
    public void browseBidBuyCategoryListRevokeSearch() {
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true));
        host = MallTest.talkRow(standIn, log, 6);
        assertTrue(host.waitUntil(() -> MallTest.current() == 200, 20000));
        host.tap(400, 97);
        assertTrue(host.waitUntil(() -> MallTest.current() == 204 && list().rows.size() == 3, 5000));
        ItemListPanel list = list();

        host.tap(300, 68);
        assertTrue(host.waitUntil(() -> MallTest.current() == 205, 5000));
        menuEntry(215);
        assertTrue(host.waitUntil(() -> logged("money notice 400"), 5000));
        host.tap(400, 297);
        menuEntry(255);
        assertTrue(host.waitUntil(() -> logged("money notice 200"), 5000));
        assertTrue(host.waitUntil(() -> list.rows.size() == 2, 5000));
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
        assertTrue(host.waitUntil(() -> MallTest.current() == 204 && list().rows.size() == 1, 5000));
        host.tap(740, 450);
        host.waitFor(500);
        host.tap(740, 450);
        assertTrue(host.waitUntil(() -> MallTest.current() == 200, 5000));

        host.tap(400, 337);
        assertTrue(host.waitUntil(() -> MallTest.current() == 46, 5000));
        host.tap(54, 106);
        host.tap(54, 106);
        host.waitFor(500);
        host.tap(400, 217);
        host.tap(250, 343);
        host.waitFor(1000);
        host.type("0");
        host.type("150");
        host.type("0");
        host.type("400");
        host.press("\u786e\u5b9a");
        host.waitFor(1000);
        host.tap(60, 450);
        host.waitFor(500);
        host.tap(127, 297);
        assertTrue(host.waitUntil(() -> logged("start 150 fixed 400 \u94c1\u5251") && !inBag("\u94c1\u5251"), 5000));

        host.tap(400, 297);
        host.tap(740, 450);
        assertTrue(host.waitUntil(() -> MallTest.current() == 200, 5000));
        host.tap(400, 277);
        assertTrue(host.waitUntil(() -> MallTest.current() == 204 && list().rows.size() == 1, 5000));
        host.tap(300, 68);
        assertTrue(host.waitUntil(() -> MallTest.current() == 205, 5000));
        menuEntry(255);
        assertTrue(host.waitUntil(() -> inBag("\u94c1\u5251") && list().rows.size() == 0, 5000));

        host.tap(400, 297);
        host.tap(740, 450);
        host.waitFor(500);
        host.tap(740, 450);
        assertTrue(host.waitUntil(() -> MallTest.current() == 200, 5000));
        host.tap(400, 387);
        host.tap(400, 387);
        assertTrue(host.waitUntil(() -> MallTest.current() == 51, 5000));
        host.tap(250, 90);
        host.waitFor(1000);
        host.type("\u4e39");
        host.press("\u786e\u8ba4");
        host.waitFor(1000);
        host.tap(400, 292);
        assertTrue(host.waitUntil(() -> MallTest.current() == 203 && list().rows.size() == 1, 5000));
        standIn.close();
    }

    private static ItemListPanel list() {
        return (ItemListPanel) GuideManager.getInstance().findByType(MallTest.current() == 205 ? 204 : MallTest.current()).findChild(194);
    }

    private static boolean inBag(String name) {
        return Arrays.asList(InventoryMessageDispatcher.instance().bagList.getSlot(0).names).contains(name);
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
