/*
 * Reaches the login screen (20), opens the network settings list (103), picks its second
 * connection mode with two taps and checks the mode in GameView, in the saved "netInfo" ints and
 * in the row captions.
 */
package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.view.canvas.GameView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkSettingsTest {

    /** Network settings (56): net.ui (103) lists the connection modes; the one chosen is saved and marked current. */
    @Test
    public void chosenConnectionModeIsSavedAndMarked() {
        // No StandIn runs here; the address only lets the main menu be reached.
        AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:1");
        MainMenu.tap(host, 1);
        assertTrue(host.waitUntil(() -> LoginScreenTest.state() == 20, 5000));
        host.tap(270, 380);
        assertTrue(host.waitUntil(() -> LoginScreenTest.state() == 103, 5000));
        // Two taps on the same row: the first moves the cursor and the second chooses it; y 140
        // falls on row 1, as the caption checks show.
        host.tap(400, 140);
        host.tap(400, 140);
        // The choice is applied by the app itself, so the test waits for it rather than checking
        // at once.
        assertTrue(host.waitUntil(() -> GameView.getNetInfo() == 1, 5000));
        assertEquals(1, ResourceUtil.readInts("netInfo", 1)[0]);
        // The current screen is still net.ui, so list 209 holds the rows that were just marked.
        ItemListPanel list = (ItemListPanel) GuideManager.getInstance().getCurrent().findChild(209);
        assertTrue(((Widget) list.rows.get(1)).getChild(1).getCaption().contains("当前"));
        assertEquals("", ((Widget) list.rows.get(0)).getChild(1).getCaption());
    }
}
