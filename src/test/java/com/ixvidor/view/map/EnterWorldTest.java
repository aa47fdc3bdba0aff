package com.ixvidor.view.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.standin.StandIn;
import com.ixvidor.util.ByteStream;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.actor.Player;
import com.ixvidor.view.actor.SpriteBase;
import com.ixvidor.view.dialog.GameHud;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnterWorldTest {

    /**
     * Entering the world (quick start, then create on the quick-create screen): the loading ladder
     * ends in play with the stand-in's 25x40 map, the player at its spawn, the NPC, monster and
     * other player where the stand-in put them, the HUD slots and bars filled, and the road tile,
     * the pond image and the NPC's sprite on the screen.
     */
    @Test
    public void mapPlayerObjectsAndHudAfterEntering() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true, "UTF-8"));
        AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:" + standIn.accountPort());
        MainMenu.tap(host, 0);
        host.waitFor(3000);
        host.tap(400, 425);
        assertTrue(host.waitUntil(() -> new String(log.toByteArray(), StandardCharsets.UTF_8)
                .contains("IN  0x00030004 scene ready"), 20000));
        // the stand-in's clock moves the other player and the monster two seconds after the objects are sent
        assertPlace(900001, 3, 420, 252, 0);
        assertPlace(900002, 2, 660, 372, 14); // monsters wander up to 14 px from their spawn point
        assertPlace(900003, 1, 564, 252, 0);
        host.waitFor(1500);

        assertEquals(25, Camera.mapCols);
        assertEquals(40, Camera.mapRows);
        Player player = ObjectManager.getPlayer();
        assertEquals(492, player.posX);
        assertEquals(300, player.posY);
        assertNotNull(GameHud.findPanel(101));
        assertNotNull(GameHud.findPanel(8));
        assertEquals(200, player.getMaxHp());

        Bitmap screen = host.screen();
        assertColour(0xC8A86A, screen.getPixel(250, 240));
        assertColour(0x3A7AC8, screen.getPixel(363, 294));
        assertColour(0xE0B030, screen.getPixel(291, 138));

        // a full state again: the player keeps the cell it gives, whatever the byte before the step size
        int column = player.offsetY;
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(record);
        out.writeInt(1);
        out.writeUTF("\u4fa0\u5ba21");
        out.write(new byte[] {0, 0, 0, 0, 0});
        for (int v : new int[] {player.posX, player.posY, column, player.offsetX, 0, 0, 0, 8}) {
            out.writeInt(v);
        }
        out.write(new byte[] {1, 0, 0, 0, 0, 0, 8, -1, 0, 0, 0, 0});
        player.readFullState(new ByteStream(record.toByteArray()));
        assertEquals(column, player.offsetY);
        standIn.close();
    }

    /** The surface keeps colours to within a few steps per channel. */
    private static void assertColour(int expected, int pixel) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(String.format("%06X near %06X", pixel & 0xFFFFFF, expected),
                    Math.abs((pixel >> shift & 0xFF) - (expected >> shift & 0xFF)) <= 8);
        }
    }

    private static void assertPlace(int id, int type, int x, int y, int slack) {
        SpriteBase s = ObjectManager.findById(id);
        assertEquals(type, s.type);
        assertTrue(Math.abs(s.posX - x) <= slack && Math.abs(s.posY - y) <= slack);
    }
}
