/*
 * Drives the app through the StandIn into the world, talks to 村长 and opens his second row to reach
 * the meridian screen (231), then chooses a meridian, upgrades it through the message box and
 * checks the answer in the screen's text list and point button.
 */
package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.host.InWorld;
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
public class MeridianTest {

    /**
     * 村长's row 经脉 opens the stand-in's meridian screen (231, twelve meridians); the second one
     * chosen, 升级 asks and 确定 sends it: the answer shows it one level up and a point spent.
     */
    @Test
    public void meridianChosenAndUpgraded() throws Exception {
        // The StandIn writes its log here as UTF-8, so it keeps the whole conversation for the
        // test.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true, "UTF-8"));
        AppHost host = InWorld.enter(standIn, log);
        MallTest.talk(host, log);
        // Centre of the second row of list 7: its top, plus half of a 40-pixel row, plus one row;
        // a list whose top is at y 100 gives 160.
        int row = GuideManager.getInstance().getCurrent().findChild(7).getScreenY() + 20 + 40;
        // The first tap moves the cursor onto the row and the second acts on it, so one tap alone
        // would not open the screen.
        host.tap(400, row);
        host.tap(400, row);
        // The null check is needed because no screen may be current while one screen replaces
        // another.
        assertTrue(host.waitUntil(() -> GuideManager.getInstance().getCurrent() != null
                && GuideManager.getInstance().getCurrent().state == 231, 5000));
        Screen screen = GuideManager.getInstance().getCurrent();
        GridView grid = (GridView) screen.findChild(229);
        // The second grid cell's id shows that the answer filled the grid in order.
        assertEquals(302, grid.itemIds[1]);

        host.tap(372, 96);
        // This opens the upgrade question in a MessageBox; 127,299 below is its confirm button.
        host.tap(90, 455);
        assertTrue(MessageBox.isShowing());
        host.tap(127, 299);
        // The widget is fetched once, so the wait below polls the same list while the answer
        // arrives.
        ListPanel text = (ListPanel) screen.findChild(230);
        assertTrue(host.waitUntil(() -> text.getText().equals("\u624b\u9633\u660e 1\u91cd"), 5000));
        // Button 5 carries the meridian point count, which should be one lower after the upgrade.
        assertEquals("\u7ecf\u8109\u70b9\uff1a2", ((Button) screen.findChild(5)).getLabel());
        standIn.close();
    }
}
