package com.ixvidor.view.dialog;

import static org.junit.Assert.assertArrayEquals;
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
 * The team through the app against the stand-in, where examples/team.txt taps: 路人甲 invited,
 * the HUD's table, the team screen's menus by row (the leader's on him, a member's on oneself),
 * the lead passed and the team left.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private StandIn standIn;

    @After
    public void close() {
        standIn.close();
    }

    @Test
    public void teamFormedShownPassedAndLeft() {
        standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true));
        AppHost host = BagTest.enterWorld(standIn, log);
        // The invite row sits in 路人甲's menu, which only opens once he is dressed and mounted.
        TradeTest.openPlayerMenu(host, log);
        host.tap(400, 237);
        assertTrue(host.waitUntil(() -> GameHud.teamSize == 2 && MessageBox.isShowing(), 5000));
        assertEquals("路人甲", GameHud.teamNames[1]);
        host.tap(400, 298);
        // The menu corner and then its team entry lead to the team screen, state 64.
        host.tap(760, 455);
        host.tap(270, 275);
        assertTrue(host.waitUntil(() -> state() == 64, 5000));
        ItemListPanel team = (ItemListPanel) GuideManager.getInstance().getCurrent().findChild(7);
        // The first tap puts the cursor on his row, and the second opens the leader's menu on him.
        host.tap(300, 110);
        host.tap(300, 110);
        assertTrue(team.menu.isVisible());
        host.tap(400, 293);
        // Waiting for state 64 as well checks that the team screen stays open after the lead has
        // passed.
        assertTrue(host.waitUntil(() -> GameHud.teamLeader != null && GameHud.teamLeader[1] && state() == 64, 5000));
        host.waitFor(500);
        host.tap(300, 62);
        // The list is looked up again from the current screen rather than reusing the panel held
        // in the variable team.
        ItemListPanel again = (ItemListPanel) GuideManager.getInstance().getCurrent().findChild(7);
        assertTrue(again.menu.isVisible());
        // The flags follow teamNames: index 0 is oneself, no longer leader, and index 1 is 路人甲.
        assertArrayEquals(new boolean[] {false, true}, GameHud.teamLeader);
        host.tap(400, 233);
        assertTrue(host.waitUntil(() -> GameHud.teamSize == 0 && BagTest.logged(log, "box flag 0: 队伍已解散"), 5000));
    }

    private static int state() {
        Screen s = GuideManager.getInstance().getCurrent();
        return s == null ? -1 : s.state;
    }
}
