package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvidor.dispatch.CountdownHandler;
import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.standin.StandIn;
import com.ixvidor.util.ByteStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NpcDialogsTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private StandIn standIn;
    private AppHost host;

    /** Quick start into the stand-in's world, then a tap on 村长: the player walks to him and talks. */
    @Before
    public void enterAndTalk() throws Exception {
        standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true, "UTF-8"));
        host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:" + standIn.accountPort());
        MainMenu.tap(host, 0);
        host.waitFor(3000);
        host.tap(400, 425);
        assertTrue(logSays("IN  0x00030004 scene ready", 20000));
        host.waitFor(1500);
        MallTest.talk(host, log);
    }

    @After
    public void close() {
        standIn.close();
    }

    /**
     * 村长's dialog shows his text and the stand-in's rows as wide as the list (captions on screen).
     * Its first row brings his second dialog, whose first row brings a box of the next flag at each tap; each button sends its action with the
     * box's data, and flag 4 closes by itself. The form's fields reach the stand-in, which tells them
     * back; the keypad screen's digit cells type "13" and its confirm corner sends the two amounts;
     * 村长's text then tells what he keeps; the countdown row closes the dialog and the client keeps
     * phase, stage and time. Last, a tap on a screen acts once: it opens a list's menu and does not
     * also pick the menu row that lies under it.
     */
    @Test
    public void dialogRowsBoxesFormKeypadCountdown() throws Exception {
        Screen dialog = current(4);
        assertTrue(((ListPanel) dialog.findChild(5)).getText().startsWith("\u6751\u957f"));
        ItemListPanel rows = (ItemListPanel) dialog.findChild(7);
        assertTrue(host.waitUntil(() -> rows.rows.size() == 7, 5000)); // the rows are read after the screen shows
        for (int i = 0; i < 7; i++) {
            assertEquals(rows.getScreenWidth(), ((Widget) rows.rows.get(i)).width);
        }
        int row0 = openScreensDialog();
        String[] data = { "data none", "data i 101", "data U \"\u6570\u636e2\"", "data i 302" };
        for (int flag = 0; flag < 4; flag++) {
            host.tap(400, row0);
            assertTrue(host.waitUntil(MessageBox::isShowing, 5000));
            host.tap(flag == 3 ? 673 : 127, 297);
            assertTrue(logSays("box button " + (flag == 3 ? "\u53d6\u6d88" : "\u786e\u5b9a") + " of flag " + flag + ", "
                    + data[flag], 5000));
            assertFalse(MessageBox.isShowing());
        }
        host.tap(400, row0);
        assertTrue(host.waitUntil(MessageBox::isShowing, 5000));
        assertTrue(host.waitUntil(() -> !MessageBox.isShowing(), 10000));

        host.tap(400, row0 + 40);
        host.tap(400, row0 + 40);
        assertTrue(logSays("OUT 0x010B002A form", 5000));
        host.waitFor(500);
        host.type("Lin");
        host.type("hello");
        host.press("\u53d1\u9001");
        assertTrue(logSays("form sent: \u59d3\u540d Lin\uff0c\u53e3\u53f7 hello", 5000));
        assertTrue(host.waitUntil(MessageBox::isShowing, 5000));
        host.tap(400, 297);

        host.tap(400, row0 + 80);
        host.tap(400, row0 + 80);
        assertTrue(host.waitUntil(() -> current(58) != null, 5000));
        host.tap(107, 218);
        host.tap(197, 218);
        assertEquals("13", ((InputDialog) current(58).findChild(155)).getText());
        host.tap(60, 450);
        assertTrue(logSays("keypad amount \"13\" / \"0\"", 5000));
        assertTrue(host.waitUntil(MessageBox::isShowing, 5000));
        host.tap(400, 297);

        host.tap(740, 450);
        host.tap(755, 140);
        assertTrue(host.waitUntil(() -> ((ListPanel) current(4).findChild(5)).getText().contains("13 \u94f6\u4e24 0 \u94dc\u94b1"), 10000));
        openScreensDialog();
        host.tap(400, row0 + 120);
        host.tap(400, row0 + 120);
        CountdownHandler countdown = CountdownHandler.getInstance();
        assertTrue(host.waitUntil(() -> countdown.active, 5000));
        assertEquals(1, countdown.phase);
        assertEquals(1, countdown.stage);
        assertEquals(75, countdown.minutes * 60 + countdown.seconds);
        assertFalse(GuideManager.getInstance().isActive());

        // a quest text screen (state 13, 800x480) whose text list (100,50 600x300) opens the accept menu on a tap
        ByteArrayOutputStream ui = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ui);
        d.writeShort(800);
        d.writeShort(480);
        d.write(new byte[] { 1, 11, 0, 0, 0, 100, 0, 50, 2, 88, 1, 44, 0, 0 });
        d.writeUTF("\u4efb\u52a1");
        d.write(new byte[] { -1, -1, -1, -1, 1, 1, 0 });
        UiDataLoader.getInstance().readView(new ByteStream(ui.toByteArray()), false, 13);
        host.tap(400, 215);
        host.waitFor(1500);
        assertTrue(current(13).focused.isMenuOpen());
        assertFalse(logSays("0x000F000A", 0));
    }

    /** 村长's first row (the current one): his second dialog, five rows; the first row's y. */
    private int openScreensDialog() {
        Screen first = current(4);
        host.tap(400, ((ItemListPanel) first.findChild(7)).getScreenY() + 20);
        assertTrue(host.waitUntil(() -> current(4) != null && current(4) != first, 5000));
        ItemListPanel rows = (ItemListPanel) current(4).findChild(7);
        assertTrue(host.waitUntil(() -> rows.rows.size() == 5, 5000));
        return rows.getScreenY() + 20;
    }

    private static Screen current(int state) {
        Screen s = GuideManager.getInstance().getCurrent();
        return s != null && s.state == state ? s : null;
    }

    private boolean logSays(String text, long ms) throws IOException {
        return host.waitUntil(() -> new String(log.toByteArray(), StandardCharsets.UTF_8).contains(text), ms);
    }
}
