package com.ixvidor.core.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.standin.StandIn;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.GameHud;
import com.ixvidor.view.dialog.GuideManager;
import com.ixvidor.view.dialog.MessageBox;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectionTest {

    /**
     * In the world the stand-in's pings are answered; while it holds the input lock a tap does not
     * walk; when it drops the connection the main menu shows the notice, and entering again gives
     * one player and the objects once (no id twice); after a request with the waiting overlay and its answer, a
     * tap walks (the input is unlocked and the overlay gone).
     */
    @Test
    public void pingLockDropAndCleanSecondEntry() throws Exception {
        System.setProperty("standin.lock", "60000");
        System.setProperty("standin.drop", "17000");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true, "UTF-8"));
        System.clearProperty("standin.lock");
        System.clearProperty("standin.drop");
        try {
            AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:" + standIn.accountPort());
            MainMenu.tap(host, 0);
            host.waitFor(3000);
            host.tap(400, 425);
            assertTrue(host.waitUntil(() -> text(log).contains("input locked"), 20000));
            host.waitFor(1000);
            host.tap(620, 300);
            host.waitFor(1500);
            assertEquals(492, ObjectManager.getPlayer().posX);

            assertTrue(host.waitUntil(MessageBox::isShowing, 30000));
            assertTrue(text(log).contains("ping answer"));
            assertFalse(GameView.connected);
            host.tap(400, 300);
            MainMenu.tap(host, 0);
            assertTrue(host.waitUntil(() -> text(log).split("scene ready").length == 3, 20000));
            host.waitFor(1500);
            Set<Integer> ids = new HashSet<>();
            for (int i = 0; i < ObjectManager.objects.getSize(); i++) {
                assertTrue(ids.add(ObjectManager.objects.get(i).id));
            }
            assertTrue(ids.contains(ObjectManager.getPlayer().id) && ids.contains(900001));
            // a request out (the HUD menu's bag cell) and its answer: the waiting overlay is gone again
            host.tap(770, 460);
            host.tap((800 - GameHud.windowWidth) / 2 + GameHud.offsetX + GameHud.cellWidth + GameHud.cellGap + 30,
                    (480 - GameHud.windowHeight) / 2 + GameHud.offsetY + 30);
            assertTrue(host.waitUntil(() -> text(log).contains("IN  0x00060001"), 5000));
            assertTrue(host.waitUntil(() -> GuideManager.getInstance().isActive(), 5000)); // the bag the stand-in answers with
            host.tap(750, 455); // its 返回 corner
            host.tap(620, 300);
            assertTrue(host.waitUntil(() -> ObjectManager.getPlayer().posX != 492, 5000));
        } finally {
            standIn.close();
        }
    }

    private static String text(ByteArrayOutputStream log) {
        return new String(log.toByteArray(), StandardCharsets.UTF_8);
    }
}
