package com.ixvidor.view.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.standin.StandIn;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.actor.Player;
import com.ixvidor.view.dialog.GuideManager;
import com.ixvidor.view.dialog.ItemListPanel;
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
public class WalkAndMapsTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    /**
     * The four jobs in the order a user meets them (one app start). Walk and map change: a tap on
     * the ground walks an A* path, each cell reported (262146) and kept by the stand-in; the path
     * into the gate's cells makes the stand-in switch the map, and the app loads the second map
     * with its objects and puts the player on the arrival cell, its walk ended. The joystick walks
     * it into that map's gate, back to the first map. The NPC list (state 62) lists the map's NPC
     * and gate; a tap on the NPC's row walks to it and sends the talk request (0x00070001). The
     * world map: 地图 → 世界地图 opens the stand-in's state-48 screen at the current node; the
     * right arrow selects the second node and 前往目标 travels there (0x00030005 → map switch),
     * where the selection is one of that map's objects, not the NPC talked to on the first.
     */
    @Test
    public void walkGateWorldMapAndNpcList() throws Exception {
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true, "UTF-8"));
        AppHost host = enter(standIn);

        host.tap(615, 110);
        assertTrue(host.waitUntil(() -> count("scene ready") == 2, 30000));
        host.waitFor(1500);
        assertTrue(log().contains("walk x=492 y=212 facing=0 cell=20,8"));
        assertTrue(log().contains("walk x=604 y=212 facing=3 cell=25,8"));
        Player player = ObjectManager.getPlayer();
        assertEquals(18 * 24 + 12, player.posX);
        assertEquals(9 * 24 + 12, player.posY);
        assertEquals(9, player.offsetX);
        assertEquals(18, player.offsetY);
        assertNotNull(ObjectManager.findById(900011));
        assertNull(ObjectManager.findById(900001));

        host.tap(20, 300);
        host.waitFor(300);
        host.tap(20, 300);
        assertTrue(host.waitUntil(() -> count("scene ready") == 3, 30000));
        host.waitFor(1500);
        assertTrue(log().contains("cell=17,9"));
        assertEquals(23 * 24 + 12, ObjectManager.getPlayer().posX);
        assertNotNull(ObjectManager.findById(900001));
        assertNotNull(ObjectManager.findById(900101));

        host.tap(765, 50);
        host.waitFor(1500);
        ItemListPanel list = (ItemListPanel) GuideManager.getInstance().findByType(62).findChild(159);
        assertTrue(list.rows.size() >= 2); // 村长 and the gate, and what else is near (the herb, the monster on its clock)
        host.tap(300, 88);
        assertTrue(host.waitUntil(() -> log().contains("IN  0x00070001 talk npc=900001"), 20000));
        assertNull(GuideManager.getInstance().findByType(62));
        host.waitFor(1000);
        host.tap(740, 455);
        host.waitFor(1000);

        host.tap(38, 452);
        host.waitFor(800);
        host.tap(400, 213);
        assertTrue(host.waitUntil(() -> GuideManager.getInstance().findByType(48) != null, 10000));
        assertEquals(1, MapManager.getInstance().getSelectedIndex());
        host.tap(750, 310);
        host.waitFor(800);
        assertEquals(2, MapManager.getInstance().getSelectedIndex());
        host.tap(690, 310);
        host.waitFor(800);
        host.tap(400, 173);
        assertTrue(host.waitUntil(() -> count("scene ready") == 4, 30000));
        host.waitFor(1500);
        assertTrue(log().contains("travel to world map node 2"));
        assertNull(GuideManager.getInstance().findByType(48));
        assertNotNull(ObjectManager.findById(900011));
        assertSame(ObjectManager.getSelected(), ObjectManager.findById(ObjectManager.getSelected().id));

        standIn.close();
    }

    /** Quick start: a new account and character, entered at the first map's spawn point. */
    private AppHost enter(StandIn standIn) {
        AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:" + standIn.accountPort());
        MainMenu.tap(host, 0);
        host.waitFor(3000);
        host.tap(400, 425);
        assertTrue(log(), host.waitUntil(() -> count("scene ready") == 1, 40000));
        host.waitFor(1500);
        return host;
    }

    private String log() {
        return new String(log.toByteArray(), StandardCharsets.UTF_8);
    }

    private int count(String text) {
        return log().split(text, -1).length - 1;
    }
}
