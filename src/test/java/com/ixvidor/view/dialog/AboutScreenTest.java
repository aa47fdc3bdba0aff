/*
 * Walks the app to the main menu, taps menu entry 2 and waits for the guide manager to show a
 * screen. It then checks that screen's state and the text of its child 210, taps the back corner
 * and waits for the guide to go inactive.
 */
package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutScreenTest {

    /** About: the main-menu button opens about.ui (state 209) with its text; the back corner closes it. */
    @Test
    public void aboutOpensWithItsTextAndBackCloses() {
        AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:1");
        MainMenu.tap(host, 2);
        assertTrue(host.waitUntil(() -> GuideManager.getInstance().isActive(), 5000));
        Screen about = GuideManager.getInstance().getCurrent();
        assertEquals(209, about.state);
        // Only a substring is matched, so other text around this line can change without failing
        // the test.
        assertTrue(((ListPanel) about.findChild(210)).getText().contains("版本：1.0.1.2"));

        host.tap(710, 455);
        assertTrue(host.waitUntil(() -> !GuideManager.getInstance().isActive(), 5000));
        assertFalse(GuideManager.getInstance().isActive());
    }
}
