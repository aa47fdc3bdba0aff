/*
 * Taps the own portrait and two profile tabs, and waits each time for the matching page state with
 * its expected text in list 5.
 */
package com.ixvidor.view.dialog;

import static org.junit.Assert.assertNull;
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
public class ProfileTest {

    /**
     * The own portrait opens the profile (state 6, the 人物 tab with the character's name); the
     * 经脉 and 称号 tabs each replace it with their page (states 8 and 7), one profile screen open.
     */
    @Test
    public void portraitOpensProfileAndTabsSwitch() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true, "UTF-8"));
        AppHost host = InWorld.enter(standIn, log);
        // The portrait sits in the top-left corner of the HUD.
        host.tap(40, 28);
        assertPage(host, 6, "\u540d\u5b57\uff1a\u4fa0\u5ba21");
        // The 经脉 tab; the 称号 tab follows at x 610.
        host.tap(370, 100);
        assertPage(host, 8, "\u7ecf\u8109\u70b9\uff1a3");
        host.tap(610, 100);
        assertPage(host, 7, "\u79f0\u53f7");
        standIn.close();
    }

    /**
     * Waits up to five seconds for a current screen with the given state whose child 5 contains
     * the text, then checks that no previous screen is kept; a tab that pushed its page over the
     * profile would leave one and fail.
     */
    private static void assertPage(AppHost host, int state, String text) {
        assertTrue(host.waitUntil(() -> {
            Screen s = GuideManager.getInstance().getCurrent();
            return s != null && s.state == state && ((ListPanel) s.findChild(5)).getText().contains(text);
        }, 5000));
        assertNull(GuideManager.getInstance().getPrevious());
    }
}
