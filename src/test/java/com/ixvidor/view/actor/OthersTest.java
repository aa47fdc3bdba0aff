package com.ixvidor.view.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.standin.StandIn;
import com.ixvidor.util.Effect;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OthersTest {
    private static final int OTHER = 900003;
    private static final int MONSTER = 900002;

    /**
     * One round of the stand-in's clock as the app shows it: the other player walks four cells
     * down from the cell it entered in, changes clothes (blue, not pink), mounts, gets name colour
     * 3 and a title; the player gets its pet; the other player and the monster leave and come back,
     * the other player with its pet; the horn, world and system lines reach their lists.
     */
    @Test
    public void othersWalkChangeLooksLeaveAndComeBack() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true, "UTF-8"));
        AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:" + standIn.accountPort());
        MainMenu.tap(host, 0);
        host.waitFor(3000);
        host.tap(400, 425);
        awaitLog(host, log, "scene ready");
        // the first step starts from the cell entered in (offsetX holds the row, offsetY the column)
        RoleSprite other = (RoleSprite) ObjectManager.findById(OTHER);
        assertEquals(10, other.offsetX);
        assertEquals(23, other.offsetY);
        Effect[] plain = other.buffer.getSprites().clone();

        awaitLog(host, log, "\u8def\u4eba\u7532 walks to cell 23,14");
        // straight down, stopping in row 14
        assertTrue(host.waitUntil(() -> other.offsetX == 14, 1800));
        assertEquals(564, other.posX);
        assertEquals(340, other.posY);

        awaitLog(host, log, "dressed in blue");
        assertFalse(Arrays.equals(plain, other.buffer.getSprites()));
        awaitLog(host, log, "\u6c5f\u6e56\u4fa0\u5ba2");
        assertEquals(65, other.getHeadHeight());
        assertEquals(3, other.colorIndex);
        assertEquals("\u6c5f\u6e56\u4fa0\u5ba2", other.subtitle);

        awaitLog(host, log, "own pet 1");
        assertEquals(1, ObjectManager.getPlayer().getPetType());
        awaitLog(host, log, "monster leaves");
        assertNull(ObjectManager.findById(OTHER));
        assertNull(ObjectManager.findById(MONSTER));
        awaitLog(host, log, "monster comes back");
        assertTrue(host.waitUntil(() -> ObjectManager.findById(OTHER) != null && ObjectManager.findById(MONSTER) != null, 5000));
        RoleSprite back = (RoleSprite) ObjectManager.findById(OTHER);
        assertEquals(0, back.getPetType());
        assertEquals(65, back.getHeadHeight());
        assertEquals(2, ObjectManager.findById(MONSTER).type);

        BroadcastBanner banner = BroadcastBanner.getInstance();
        assertTrue(banner.shoutItems[0].text.contains("\u6c5f\u6e56\u4fa0\u5ba2"));
        assertEquals(6, banner.worldItems[0].kind);
        assertEquals(1, banner.systemItems[0].flagB);
        standIn.close();
    }

    /** Waits for the stand-in's line, then half a second for the app to take what it sent. */
    private static void awaitLog(AppHost host, ByteArrayOutputStream log, String text) {
        assertTrue(text, host.waitUntil(() -> new String(log.toByteArray(), StandardCharsets.UTF_8).contains(text), 40000));
        host.waitFor(500);
    }
}
