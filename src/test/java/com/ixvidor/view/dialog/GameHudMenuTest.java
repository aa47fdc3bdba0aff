package com.ixvidor.view.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.standin.StandIn;
import com.ixvidor.view.canvas.GameStateManager;
import com.ixvidor.view.canvas.GameView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHudMenuTest {

    /**
     * HUD main-menu window on the play screen: the menu corner opens it, and a touch on its bag cell
     * (背包) runs shortcut 8, which asks the game server for the bag (393217, bare) and closes the window.
     * The play state is set directly; entering the world is the world jobs' test.
     */
    @Test
    public void bagCellOfMenuWindowAsksForTheBag() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true));
        AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:" + standIn.accountPort());
        SocketClient.getInstance().setAddress("127.0.0.1", String.valueOf(standIn.gamePort()));
        GameView.setScreen(14);
        GameStateManager.setState(3);
        host.waitFor(300);

        host.tap(770, 460);
        assertTrue(GameHud.menuOpen);
        int left = (GameView.layoutWidth - GameHud.windowWidth) / 2 + GameHud.offsetX;
        int top = (GameView.layoutHeight - GameHud.windowHeight) / 2 + GameHud.offsetY;
        host.tap(left + GameHud.cellWidth + GameHud.cellGap + 30, top + 30);
        assertTrue(host.waitUntil(() -> log.toString().contains("IN  0x00060001 bag request outside the world"), 5000));
        assertFalse(GameHud.menuOpen);
        standIn.close();
    }
}
