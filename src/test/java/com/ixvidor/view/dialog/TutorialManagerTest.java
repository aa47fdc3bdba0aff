package com.ixvidor.view.dialog;

import static com.ixvidor.view.dialog.NoviceGuideTest.current;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.standin.StandIn;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialManagerTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private StandIn standIn;
    private AppHost host;

    @After
    public void close() {
        standIn.close();
    }

    /**
     * The lesson's first row: TutorialManager leads instead, each tap on the step's highlight doing the
     * step's request: mode 0 through 村长's quest (his dialog, the quest (his list does not act on its
     * own row first), 接受并寻路 and the walk back to him, the turn-in screen, 交任务), then mode 1 (the
     * menu, its bag cell, the guide's 装备, the way out) and mode 2 (the same on the mounts).
     */
    @Test
    public void lessonsFirstRowLeadsByTheTutorial() throws Exception {
        standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true, "UTF-8"));
        host = NoviceGuideTest.enterAsNovice(standIn, log);
        host.tap(400, 275);
        assertTrue(logSays("IN  0x000200AA novice lesson done {1}", 5000));
        assertTrue(host.waitUntil(() -> TutorialManager.getInstance().isActive(), 5000));
        assertTrue(GuideManager.getInstance().getCurrent() == null);

        host.tap(400, 240);
        assertTrue(logSays("IN  0x001E0003", 5000));
        assertTrue(host.waitUntil(() -> current(4) != null, 5000));
        host.waitFor(1000);
        host.tap(400, 200);
        assertTrue(logSays("IN  0x000F0004 quest 0x000F0004 {1}", 5000));
        assertFalse(logSays("dialog row", 0));
        assertTrue(host.waitUntil(() -> current(13) != null, 5000));
        host.tap(60, 440);
        host.waitFor(500);
        host.tap(400, 240);
        assertTrue(logSays("IN  0x000F000A quest 0x000F000A {1}", 5000));
        assertTrue(logSays("reached", 10000));
        assertTrue(host.waitUntil(() -> current(4) != null, 10000));
        host.waitFor(1000);
        host.tap(400, 200);
        assertTrue(host.waitUntil(() -> current(14) != null, 5000));
        host.tap(60, 440);
        host.waitFor(500);
        host.tap(400, 240);
        assertTrue(host.waitUntil(() -> current(82) != null, 5000));
        assertFalse(TutorialManager.getInstance().isActive());
        host.tap(60, 450);
        assertTrue(logSays("TutorialManager mode 1", 5000));
        host.waitFor(1000);
        host.tap(400, 297);

        for (String put : new String[] { "bag=0 slot=0 \u94c1\u5251", "bag=3 slot=0 \u5c0f\u9a6c" }) {
            assertTrue(host.waitUntil(() -> TutorialManager.getInstance().isActive(), 5000));
            host.tap(740, 450);
            assertTrue(host.waitUntil(() -> GameHud.menuOpen, 5000));
            host.tap(400, 205);
            assertTrue(host.waitUntil(() -> current(0) != null, 5000));
            host.tap(60, 440);
            host.waitFor(800);
            host.tap(400, 240);
            assertTrue(logSays("put on " + put, 5000));
            host.waitFor(800);
            host.tap(740, 450);
            assertTrue(host.waitUntil(() -> current(0) == null, 5000));
        }
        assertTrue(logSays("the guide ends", 5000));
        assertFalse(TutorialManager.getInstance().isActive());

        // the bag guide again (0x010B0046) starts at its first step: the menu corner opens the menu
        TutorialManager.getInstance().setMode(1);
        host.tap(740, 450);
        assertTrue(host.waitUntil(() -> GameHud.menuOpen, 5000));
    }

    private boolean logSays(String text, long ms) throws IOException {
        return NoviceGuideTest.says(host, log, text, ms);
    }
}
