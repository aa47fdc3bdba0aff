package com.ixvidor.view.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.standin.StandIn;
import com.ixvidor.view.dialog.GameHud;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GatheringTest {
    /**
     * A tap on the herb: the player walks to it and gathers (采集中 and its bar); the stand-in takes
     * it away and counts it. The Auto button turns auto-fight on and off through the stand-in.
     */
    @Test
    public void gatheringTakesTheHerbAndAutoTurnsOnAndOff() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true, "UTF-8"));
        AppHost host = FightTest.enterWorld(standIn, log);
        Player player = ObjectManager.getPlayer();
        FightTest.tapOn(host, ObjectManager.findById(900004));
        assertTrue("gathering", host.waitUntil(() -> GameHud.getInstance().isMessageVisible(), 10000));
        assertTrue("herb taken", host.waitUntil(() -> ObjectManager.findById(900004) == null, 10000));
        assertEquals(1, FightTest.count(log, "skill target=900004 skill=0"));
        assertEquals(1, FightTest.count(log, "notice: \u8349\u836f x1, 1 held"));

        host.tap(755, 208);
        assertTrue("auto on", host.waitUntil(() -> player.afkMode, 5000));
        host.tap(755, 208);
        assertTrue("auto off", host.waitUntil(() -> !player.afkMode, 5000));
        standIn.close();
    }
}
