package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvidor.dispatch.CountdownHandler;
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
 * Mail through the app against the stand-in, where examples/mail.txt taps: a mail to 路人甲 with
 * the sword placed from the bag and money, his answer (the new-mail icon), read, collected and
 * deleted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MailTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private StandIn standIn;
    private AppHost host;

    @After
    public void close() {
        standIn.close();
    }

    @Test
    public void mailSentReadCollectedAndDeleted() {
        standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true));
        host = BagTest.enterWorld(standIn, log);
        host.tap(760, 455);
        host.tap(530, 275);
        host.tap(400, 217);
        assertTrue(host.waitUntil(() -> state() == 26, 5000));

        host.tap(300, 62);
        host.tap(400, 233);
        host.waitFor(500);
        host.type("路人甲");
        host.type("问候");
        host.type("送你一把剑");
        host.press("确认");
        host.waitFor(500);
        // Held before the bag opens, because the current screen changes to 27 and then back.
        Screen mail = GuideManager.getInstance().getCurrent();
        // an empty attachment cell offers 放置物品; the bag (27) puts the sword there
        host.tap(54, 246);
        host.tap(54, 246);
        host.tap(400, 233);
        assertTrue(host.waitUntil(() -> state() == 27, 5000));
        host.tap(41, 101);
        host.tap(41, 101);
        GridView attachments = (GridView) mail.findChild(90);
        // Both must hold: back on 26, with the sword's id 100001 in cell 0.
        assertTrue(host.waitUntil(() -> state() == 26 && attachments.itemIds[0] == 100001, 5000));
        assertEquals(10, GridView.coins);

        host.tap(300, 338);
        host.tap(400, 233);
        host.waitFor(500);
        host.type("1");
        host.type("50");
        host.press("确定");
        host.waitFor(500);
        host.tap(300, 62);
        host.tap(400, 273);
        // The send must be logged, the money notice must arrive, and the new-mail flag must be set
        // by his answer.
        assertTrue(host.waitUntil(() -> BagTest.logged(log, "send mail to \"路人甲\" \"问候\" money 150, 1 attachments")
                && BagTest.logged(log, "money notice 340") && CountdownHandler.getInstance().hasNewMail, 5000));

        host.tap(400, 298);
        host.tap(293, 23);
        assertTrue(host.waitUntil(() -> state() == 28, 5000));
        host.tap(300, 70);
        host.tap(400, 193);
        assertTrue(host.waitUntil(() -> state() == 31 && ((GridView) GuideManager.getInstance().getCurrent().findChild(90)).itemIds[0] == 100001, 5000));
        GridView items = (GridView) GuideManager.getInstance().getCurrent().findChild(90);
        host.tap(54, 246);
        host.tap(400, 273);
        // Collecting empties cell 0 to -1, and the money notice rises from 340 to 490, which is
        // the 150 the mail carried.
        assertTrue(host.waitUntil(() -> items.itemIds[0] == -1 && BagTest.logged(log, "money notice 490"), 5000));

        host.tap(400, 298);
        host.tap(710, 455);
        host.tap(300, 70);
        host.tap(400, 233);
        assertTrue(host.waitUntil(() -> BagTest.logged(log, "mailbox: 0 mails"), 5000));
    }

    /**
     * Returns -1 when no screen is open, so the waits keep polling.
     */
    private static int state() {
        Screen s = GuideManager.getInstance().getCurrent();
        return s == null ? -1 : s.state;
    }
}
