package com.ixvidor.view.dialog;

import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.standin.StandIn;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LookTest {

    /**
     * A tap on 路人甲 walks to him and opens the player menu; its 查看 (0x00060011) opens look.ui
     * (screen 3) with the stand-in's text about him (his name first) and his figure.
     */
    @Test
    public void lookAtAnotherPlayer() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true));
        AppHost host = BagTest.enterWorld(standIn, log);
        // 路人甲 walks on the stand-in's clock: tapped at his feet once back at his spot, his name
        // colour still 0 (a red name, 3, has no menu)
        assertTrue(host.waitUntil(() -> BagTest.logged(log, "路人甲 dressed in blue"), 15000));
        host.tap(507, 165);
        assertTrue(host.waitUntil(() -> GameHud.tradeMenu.isVisible(), 5000));
        host.tap(400, 117);
        assertTrue(host.waitUntil(() -> GuideManager.getInstance().getCurrent() != null
                && GuideManager.getInstance().getCurrent().state == 3, 5000));
        Screen look = GuideManager.getInstance().getCurrent();
        assertTrue(((ListPanel) look.findChild(5)).getText().startsWith("路人甲"));
        Npc figure = (Npc) look.findChild(100);
        assertTrue(figure.ready && !figure.playerAway && figure.action != null);
        standIn.close();
    }
}
