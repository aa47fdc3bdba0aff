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
     * on each arrow bring the app's screen 87, whose 继续 (in the back corner) asks for 村长's talk on
     * the novice screens: 88 (the row 任务), 89 (接受并寻路, the walk back to him), 90, 92 (交任务), then
     * the completion screen; its confirm brings the server's 93, whose back opens the menu on its bag
     * cell under the app's 94, whose 确定 asks for the novice bag (95): the sword put on and its back
     * bring 96, whose back opens the app's 97 over the menu, whose 确定 gets the bag on its mounts (98):
     * the horse put on and its back end the guide.
     */
    @Test
    public void newCharacterStepsThroughTheNoviceScreens() throws Exception {
        enterAsNovice();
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
        int[][] rows = { { 88, 330 }, { 89, 318 }, { 90, 330 }, { 92, 318 } };
        for (int[] row : rows) {
            assertTrue(host.waitUntil(() -> current(row[0]) != null, 10000));
            host.waitFor(500);
            host.tap(400, row[1]);
        }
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

    private void enterAsNovice() throws Exception {
        standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true, "UTF-8"));
        host = enterAsNovice(standIn, log);
    }

    /** Registers novice1, makes a character with the creation screen and enters: the novice screen, then the lesson. */
    static AppHost enterAsNovice(StandIn standIn, ByteArrayOutputStream log) throws Exception {
        standIn.addAccount("novice1", "pass01");
        AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:" + standIn.accountPort());
        MainMenu.tap(host, 1);
        host.waitFor(1000);
        host.tap(400, 128);
        host.type("novice1");
        host.type("pass01");
        host.press("\u786e\u8ba4");
        host.tap(270, 320);
        assertTrue(host.waitUntil(() -> current(42) != null && LoginScreenTest.rows() > 0, 10000));
        host.tap(300, 88);
        assertTrue(host.waitUntil(() -> current(21) != null, 10000));
        host.tap(400, 150);
        assertTrue(host.waitUntil(() -> current(22) != null, 10000));
        host.tap(90, 455);
        host.waitFor(1000);
        host.type("Xin");
        host.press("\u786e\u8ba4");
        assertTrue(says(host, log, "IN  0x00030004 scene ready", 20000));
        assertTrue(host.waitUntil(() -> current(65) != null, 5000));
        host.tap(60, 450);
        assertTrue(host.waitUntil(() -> current(102) != null, 5000));
        assertFalse(TutorialManager.getInstance().isActive());
        return host;
    }

    static Screen current(int state) {
        Screen s = GuideManager.getInstance().getCurrent();
        return s != null && s.state == state ? s : null;
    }

    private boolean logSays(String text, long ms) throws IOException {
        return says(host, log, text, ms);
    }

    static boolean says(AppHost host, ByteArrayOutputStream log, String text, long ms) throws IOException {
        return host.waitUntil(() -> new String(log.toByteArray(), StandardCharsets.UTF_8).contains(text), ms);
    }
}
