/*
 * Walks one quest from offer to completion against the StandIn: the head mark of NPC 900001 is
 * read at each step, the StandIn log is checked for each message, and menus are opened on each
 * quest screen's focused widget. Each step waits on a screen state or a log line before the next
 * tap, because the replies arrive asynchronously.
 */
package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.standin.StandIn;
import com.ixvidor.view.actor.ObjectManager;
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
public class QuestsTest {
    /**
     * Everything the StandIn prints goes into this buffer; logSays searches it.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private StandIn standIn;
    private AppHost host;

    /**
     * Runs after the test even when an assertion fails, so the StandIn is shut down in every case.
     */
    @After
    public void close() {
        standIn.close();
    }

    /**
     * A new character's quest through 村长 and the quest list: offered ("!"), its screen's accept
     * menu (接受: "?"), the list's row menus by what the quest allows (寻路/详情/放弃 while under way;
     * 放弃 asks first and offers it again; 查看/接受并寻路/接受 when offered), the walk back to 村长
     * that reaches the quest, the turn-in screen's 交任务, the completion screen's confirm, and the
     * mark gone with 任务完成.
     */
    @Test
    public void offerAcceptListGiveUpWalkTurnInComplete() throws Exception {
        standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true, "UTF-8"));
        host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:" + standIn.accountPort());
        MainMenu.tap(host, 0);
        // Gives the quick creation screen time to show; the tap at 400,425 then creates the
        // character, as in QuickStartTest.
        host.waitFor(3000);
        host.tap(400, 425);
        assertTrue(logSays("IN  0x00030004 scene ready", 20000));
        host.waitFor(1500);
        // Head tip 1 is the offered mark ("!"); it turns to 4 on accept and back to 1 when the
        // quest is given up.
        assertEquals(1, ObjectManager.findById(900001).getHeadTip());
        MallTest.talk(host, log);
        // Centre of the third row of 村长's list: top plus two 40-pixel rows plus half a row; a top
        // at 150 gives 250.
        int questRow = ((ItemListPanel) current(4).findChild(7)).getScreenY() + 2 * 40 + 20;
        host.tap(400, questRow);
        host.tap(400, questRow);
        assertTrue(host.waitUntil(() -> ((ListPanel) current(13).findChild(14)).getText().contains("\u62dc\u89c1\u6751\u957f"), 5000));
        // Opens the accept menu on the quest text; the double tap at y 254 then picks 接受.
        menu(13, 400, 200);
        host.tap(400, 254);
        host.tap(400, 254);
        assertTrue(logSays("IN  0x000F0001", 5000));
        assertTrue(host.waitUntil(() -> ObjectManager.findById(900001).getHeadTip() == 4, 5000));

        openList();
        // Row 0 of the quest list is under way, so its menu holds 寻路/详情/放弃; y 275 is 放弃.
        menu(15, 400, 100);
        host.tap(400, 275);
        host.tap(400, 275);
        assertTrue(host.waitUntil(MessageBox::isShowing, 5000));
        // Confirms the give-up question; the StandIn answers by reporting the quest as accepted
        // and offered again.
        host.tap(127, 297);
        assertTrue(logSays("IN  0x000F0003 quest 0x000F0003 {1} state accepted", 5000));
        assertTrue(host.waitUntil(() -> ObjectManager.findById(900001).getHeadTip() == 1, 5000));
        assertTrue(host.waitUntil(() -> ((Widget) ((ItemListPanel) current(15).findChild(7)).rows.get(0)).getCaption()
                .contains("\u53ef\u63a5"), 5000));
        // The row is offered now, so the same tap opens 查看/接受并寻路/接受, and y 235 picks 接受并寻路.
        menu(15, 400, 100);
        host.tap(400, 235);
        host.tap(400, 235);
        assertTrue(logSays("IN  0x000F000A quest 0x000F000A {1}", 5000));
        // Accepting with a walk sends the walk request to NPC 900001, and its arrival ("reached")
        // reopens 村长's dialog.
        assertTrue(logSays("OUT 0x01040010 walk to 900001", 5000));
        assertTrue(logSays("reached", 10000));
        assertTrue(host.waitUntil(() -> current(4) != null, 10000));
        // Lets the dialog's rows load before the quest row is tapped again.
        host.waitFor(1000);
        host.tap(400, questRow);
        host.tap(400, questRow);
        assertTrue(host.waitUntil(() -> current(14) != null, 5000));
        menu(14, 400, 200);
        // One tap picks 交任务 from the turn-in screen's menu.
        host.tap(400, 233);
        assertTrue(host.waitUntil(() -> current(82) != null, 5000));
        // The completion screen's confirm button; the quest reaches its end state and a MessageBox
        // reports it.
        host.tap(60, 450);
        assertTrue(logSays("IN  0x000F0009 quest 0x000F0009 {3} state reached", 5000));
        assertTrue(host.waitUntil(MessageBox::isShowing, 5000));
        // Head tip 0 means the mark is gone.
        assertEquals(0, ObjectManager.findById(900001).getHeadTip());
        assertTrue(GuideManager.getInstance().getCurrent() == null);
    }

    /** A tap on the screen's focused list or text opens its menu. */
    private void menu(int state, int x, int y) {
        host.tap(x, y);
        // Waits for the focused widget of the screen with that state to open its menu; the tap
        // opens it only when that screen is current.
        assertTrue(host.waitUntil(() -> current(state).focused.isMenuOpen(), 3000));
    }

    /** The HUD menu (bottom-right) and its 任务 cell: the quest list (state 15). */
    private void openList() {
        // HUD menu button in the bottom-right corner; the half-second pause lets the menu show
        // before its 任务 cell is tapped.
        host.tap(770, 460);
        host.waitFor(500);
        host.tap(270, 205);
        assertTrue(host.waitUntil(() -> current(15) != null, 5000));
    }

    /**
     * Returns the current screen only when it has the given state, so a wait on it is a wait for
     * that screen to show.
     */
    private static Screen current(int state) {
        Screen s = GuideManager.getInstance().getCurrent();
        return s != null && s.state == state ? s : null;
    }

    /**
     * Decodes the whole log on every poll, and the log only grows: a match means the text appeared
     * at some point since the start, not that it was the latest line.
     */
    private boolean logSays(String text, long ms) throws IOException {
        return host.waitUntil(() -> new String(log.toByteArray(), StandardCharsets.UTF_8).contains(text), ms);
    }
}
