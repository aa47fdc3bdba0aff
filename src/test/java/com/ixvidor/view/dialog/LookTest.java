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
        TradeTest.openPlayerMenu(host, log);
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
