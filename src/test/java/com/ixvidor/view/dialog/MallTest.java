package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvidor.dispatch.InventoryMessageDispatcher;
import com.ixvidor.host.AppHost;
import com.ixvidor.host.InWorld;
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
public class MallTest {

    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private AppHost host;

    /**
     * 村长's row 元宝商城 opens the mall (screen 85): its categories step, an item's menu opens; a new
     * character's purchase is refused for want of ingots; after the test's own giveIngots a purchase
     * and a gift (the gift form, 2 of them) are paid in ingots and the bought item is in the bag; a
     * recharge through its form is answered unpaid and leaves the ingots.
     */
    @Test
    public void mallBuyGiftRecharge() {
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true));
        host = talkRow(standIn, log, 5);
        assertTrue(log.toString(), host.waitUntil(() -> current() == 85, 10000));
        Screen mall = GuideManager.getInstance().getCurrent();
        GridView items = (GridView) mall.findChild(174);
        Button ingots = (Button) mall.findChild(177);
        assertEquals("\u7384\u94c1\u5251", items.names[1]);
        host.tap(600, 58);
        assertTrue(host.waitUntil(() -> "\u91d1\u521b\u836f".equals(items.names[1]), 5000));
        host.tap(200, 58);
        assertTrue(host.waitUntil(() -> "\u7384\u94c1\u5251".equals(items.names[1]), 5000));

        menuEntry(items, 155);
        assertTrue(host.waitUntil(() -> logged("box: \u5143\u5b9d\u4e0d\u8db3"), 5000));
        assertTrue(ingots.getLabel().endsWith("\u5143\u5b9d 0"));
        host.tap(400, 297);

        standIn.giveIngots(100);
        menuEntry(items, 155);
        assertTrue(host.waitUntil(() -> ingots.getLabel().endsWith("\u5143\u5b9d 90"), 5000));
        assertTrue(host.waitUntil(() -> Arrays.asList(InventoryMessageDispatcher.instance().bagList.getSlot(1).names)
                .contains("\u5927\u8fd8\u4e39"), 5000));
        host.tap(400, 297);

        menuEntry(items, 195);
        assertTrue(host.waitUntil(() -> logged("gift form: \u5927\u8fd8\u4e39"), 5000));
        host.type("2");
        host.press("\u786e\u8ba4");
        assertTrue(host.waitUntil(() -> ingots.getLabel().endsWith("\u5143\u5b9d 70"), 5000));
        host.tap(400, 297);

        menuEntry(items, 275);
        assertTrue(host.waitUntil(() -> logged("recharge form"), 5000));
        host.type("1234567890");
        host.type("888888");
        host.press("\u786e\u8ba4");
        assertTrue(host.waitUntil(() -> logged("unpaid"), 5000));
        assertTrue(ingots.getLabel().endsWith("\u5143\u5b9d 70"));
        standIn.close();
    }

    /** The first item's menu (the grid's cursor is on it), then the entry at y. */
    private void menuEntry(GridView items, int y) {
        host.tap(61, 131);
        assertTrue(host.waitUntil(() -> items.menu.isVisible(), 5000));
        host.tap(400, y);
    }

    /** Quick start into the stand-in's world, talk to 村长 and send his row n (from 0). */
    static AppHost talkRow(StandIn standIn, ByteArrayOutputStream log, int n) {
        AppHost host = InWorld.enter(standIn, log);
        talk(host, log);
        int row = ((ItemListPanel) GuideManager.getInstance().getCurrent().findChild(7)).getScreenY() + 20 + n * 40;
        host.tap(400, row);
        host.tap(400, row);
        return host;
    }

    /** A tap on 村长: the player walks to him and talks (the others walk about and may pass in front of him: tap again as a user would). */
    static void talk(AppHost host, ByteArrayOutputStream log) {
        for (int i = 0; i < 3 && dialogRows() != 7; i++) {
            host.tap(290, 160);
            host.waitUntil(() -> dialogRows() == 7, 8000);
        }
        if (dialogRows() != 7) {
            throw new AssertionError("no dialog of 村长:\n" + log);
        }
    }

    /** 村长's rows on his dialog (4); they are read, and placed, after the screen shows. */
    static int dialogRows() {
        Screen s = GuideManager.getInstance().getCurrent();
        return s == null || s.state != 4 ? 0 : ((ItemListPanel) s.findChild(7)).rows.size();
    }

    static int current() {
        Screen s = GuideManager.getInstance().getCurrent();
        return s == null ? -1 : s.state;
    }

    private boolean logged(String text) {
        return BagTest.logged(log, text);
    }
}
