package com.ixvidor.view.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.standin.StandIn;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoviceGuideTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private StandIn standIn;
    private AppHost host;

    @After
    public void close() {
        standIn.close();
    }

    /**
     * A character made with the creation screen enters for the first time: the novice screen (65) opens
     * the app's lesson (noviceMM, 102), whose second row asks for the walking practice (86): five taps
     * on each arrow bring the app's screen 87, whose 继续 (in the back corner) asks for the guide; then
     * the guide (mode 0) leads
     * through 村长's quest, each tap on the step's highlight doing the step's request: his dialog,
     * the quest (his list does not act on its own row first), 接受并寻路 and the walk back to him,
     * the turn-in screen, 交任务; then the guide ends and the completion screen is up; its
     * confirm brings the server's 93, whose back opens the menu on its bag cell under the app's 94,
     * whose 确定 asks for the novice bag (95): the sword put on and its back bring 96, whose back opens
     * the app's 97 over the menu, whose 确定 gets the bag on its mounts (98): the horse put on and its
     * back end the guide.
     */
    @Test
    public void newCharacterStepsThroughTheQuestGuide() throws Exception {
        standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true, "UTF-8"));
        standIn.addAccount("novice1", "pass01");
        host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:" + standIn.accountPort());
        MainMenu.tap(host, 1);
        host.waitFor(1000);
        host.tap(400, 128);
        host.type("novice1");
        host.type("pass01");
        host.press("\u786e\u8ba4");
        host.tap(270, 320);
        assertTrue(host.waitUntil(() -> current(42) != null, 10000));
        host.tap(300, 88);
        assertTrue(host.waitUntil(() -> current(21) != null, 10000));
        host.tap(400, 150);
        assertTrue(host.waitUntil(() -> current(22) != null, 10000));
        host.tap(90, 455);
        host.waitFor(1000);
        host.type("Xin");
        host.press("\u786e\u8ba4");
        assertTrue(logSays("IN  0x00030004 scene ready", 20000));
        assertTrue(host.waitUntil(() -> current(65) != null, 5000));
        host.tap(60, 450);
        assertTrue(host.waitUntil(() -> current(102) != null, 5000));
        assertFalse(TutorialManager.getInstance().isActive());
        host.tap(400, 315);
        host.waitFor(300);
        host.tap(400, 315);
        assertTrue(logSays("IN  0x000200AA novice lesson done {2}", 5000));
        assertTrue(host.waitUntil(() -> current(86) != null, 5000));
        for (int[] arrow : new int[][] { { 378, 165 }, { 378, 304 }, { 215, 232 }, { 541, 232 } }) {
            for (int i = 0; i < 5; i++) {
                host.tap(arrow[0], arrow[1]);
                host.waitFor(300);
            }
        }
        assertTrue(host.waitUntil(() -> current(87) != null, 5000));
        host.tap(748, 443);
        assertTrue(logSays("IN  0x001E0003 walking practice done", 5000));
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
        assertTrue(logSays("IN  0x000F0002 quest 0x000F0002 {1} state reached", 5000));
        assertTrue(host.waitUntil(() -> current(82) != null, 5000));
        assertFalse(TutorialManager.getInstance().isActive());

        host.tap(60, 450);
        assertTrue(logSays("(noviceMenu.ui)", 5000));
        host.waitFor(1000);
        host.tap(400, 297);
        assertTrue(host.waitUntil(() -> current(93) != null, 5000));
        host.tap(740, 450);
        assertTrue(host.waitUntil(() -> current(94) != null, 5000));
        assertTrue(GameHud.menuOpen && GameHud.selectedRow == 0 && GameHud.selectedCol == 1);
        host.tap(60, 450);
        assertTrue(logSays("IN  0x00060001 open the bag", 5000));
        assertTrue(host.waitUntil(() -> current(95) != null && !GameHud.menuOpen, 5000));

        int[][] taps = { { 41, 101 }, { 41, 101 }, { 400, 155 } };
        for (String put : new String[] { "bag=0 slot=0 \u94c1\u5251", "bag=3 slot=0 \u5c0f\u9a6c" }) {
            for (int[] tap : taps) {
                host.tap(tap[0], tap[1]);
                host.waitFor(600);
            }
            assertTrue(logSays("put on " + put, 5000));
            host.waitFor(500);
            host.tap(740, 455);
            if (put.startsWith("bag=0")) {
                assertTrue(host.waitUntil(() -> current(96) != null, 5000));
                host.tap(740, 450);
                assertTrue(host.waitUntil(() -> current(97) != null, 5000));
                host.tap(60, 450);
                assertTrue(host.waitUntil(() -> current(98) != null, 5000));
            }
        }
        assertTrue(logSays("the guide ends", 5000));
        assertTrue(host.waitUntil(() -> GuideManager.getInstance().getCurrent() == null, 5000));
    }

    private static Screen current(int state) {
        Screen s = GuideManager.getInstance().getCurrent();
        return s != null && s.state == state ? s : null;
    }

    private boolean logSays(String text, long ms) throws IOException {
        return host.waitUntil(() -> new String(log.toByteArray(), StandardCharsets.UTF_8).contains(text), ms);
    }
}
