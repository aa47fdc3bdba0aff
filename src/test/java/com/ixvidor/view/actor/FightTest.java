package com.ixvidor.view.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.standin.StandIn;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.map.Camera;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FightTest {
    /**
     * A tap on the monster: the player walks into range and attacks, auto-fight goes on and
     * attacks each tick; the stand-in's answers lower the monster's HP, a skill's cooldown holds a
     * second press back, the dead monster leaves the selection and comes back later; it hits back
     * until the player dies, who revives at the spawn with full HP and auto-fight off.
     */
    @Test
    public void monsterDiesAndReturnsThenThePlayerDiesAndRevives() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true, "UTF-8"));
        AppHost host = enterWorld(standIn, log);
        Player player = ObjectManager.getPlayer();
        Monster monster = (Monster) ObjectManager.findById(900002);
        // the stand-in's clock walks the monster away and back soon after entering; the tap waits till it stands
        // again where it entered, so that it stays there through the player's walk
        int x = monster.posX;
        int y = monster.posY;
        assertTrue(host.waitUntil(() -> count(log, "monster walks to") == 2 && !monster.moving
                && Math.abs(monster.posX - x) < 40 && Math.abs(monster.posY - y) < 40, 15000));
        tapOn(host, monster);
        assertTrue("attacked", host.waitUntil(() -> monster.getHp() < 80, 15000));
        assertSame(monster, ObjectManager.getSelected());
        assertTrue(player.afkMode);

        host.tap(331, 453); // skill 102
        assertTrue(host.waitUntil(() -> count(log, "uses 102") > 0, 5000));
        assertSame(monster, ObjectManager.getSelected());
        host.tap(331, 453); // within its 12-frame cooldown (auto-fight uses it again once it ends)
        assertEquals(1, count(log, "skill=102"));

        assertTrue("monster removed", host.waitUntil(() -> ObjectManager.findById(900002) == null, 15000));
        assertNotSame(monster, ObjectManager.getSelected());
        assertTrue("monster back", host.waitUntil(() -> ObjectManager.findById(900002) != null, 20000));
        assertNotSame(monster, ObjectManager.findById(900002));
        assertEquals(100, ObjectManager.findById(900002).getHp());

        assertTrue("player dead", host.waitUntil(() -> player.paused, 20000));
        assertEquals(0, player.getHp());
        assertFalse(player.afkMode);
        assertTrue("revived", host.waitUntil(() -> !player.paused, 10000));
        host.waitFor(500);
        assertEquals(492, player.posX);
        assertEquals(300, player.posY);
        assertEquals(200, player.getHp());
        standIn.close();
    }

    /** Quick start, then create on the quick-create screen: the stand-in's world with the herb. */
    static AppHost enterWorld(StandIn standIn, ByteArrayOutputStream log) {
        AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:" + standIn.accountPort());
        MainMenu.tap(host, 0);
        host.waitFor(3000);
        host.tap(400, 425);
        assertTrue(host.waitUntil(() -> count(log, "gather point 900004") > 0, 20000));
        host.waitFor(1500);
        return host;
    }

    /** Taps the object's feet on the 800x480 screen. */
    static void tapOn(AppHost host, SpriteBase s) {
        host.tap((s.posX - Camera.getCameraX()) * GameView.layoutWidth / GameView.designWidth,
                (s.posY - Camera.getCameraY()) * GameView.layoutHeight / GameView.designHeight);
    }

    static int count(ByteArrayOutputStream log, String text) {
        return new String(log.toByteArray(), StandardCharsets.UTF_8).split(text, -1).length - 1;
    }
}
