/*
 * Loads each shipped .ui/.dat pair through UiDataLoader as the given state, checks the widget
 * count against the count byte in the .ui header, requires exactly one engaged widget that is also
 * the focused, focusable one, and checks each id listed in the .dat; each screen is popped before
 * the next is loaded.
 */
package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenFilesTest {

    /**
     * Every shipped screen reads to its end through UiDataLoader: as many widgets as the .ui
     * declares (a widget kind or focus trailer read wrongly would stop the loop early), one
     * focusable widget holds the focus, and every widget the .dat lists gets its id.
     */
    @Test
    public void shippedScreensReadWhole() throws IOException {
        // Reaching the main menu starts the app, which the loader and GuideManager need; port 1 is
        // only an address.
        MainMenu.reach(new AppHost(System.out), "127.0.0.1:1");
        String[] names = {"NPCList", "about", "chatset", "dangLogin", "login", "net", "newPlayer_5800", "quickNewPlayer_5800", "serverList",
                "traffic", "focus", "refuse"};
        // Parallel to names: index s gives the state for names[s]; net, traffic and focus all load
        // as 103.
        int[] states = {62, 209, 76, 220, 20, 103, 22, 79, 42, 103, 103, 228};
        for (int s = 0; s < names.length; s++) {
            String path = "ui/dat/" + names[s];
            UiDataLoader.getInstance().loadResource(path + ".ui", states[s], true, path + ".dat");
            // loadResource makes the new screen current, so getCurrent returns the one just read.
            Screen screen = GuideManager.getInstance().getCurrent();
            assertEquals(path, states[s], screen.state);
            assertEquals(path, declaredCount(path + ".ui"), screen.getChildren().size());
            // Counts the engaged widgets; exactly one is allowed.
            int engaged = 0;
            for (Object child : screen.getChildren()) {
                engaged += ((PopupItem) child).getEngaged() ? 1 : 0;
            }
            assertEquals(path, 1, engaged);
            assertTrue(path, screen.focused.isFocusable() && screen.focused.getEngaged());
            try (DataInputStream dat = new DataInputStream(new FileInputStream(new File("src/main/assets", path + ".dat")))) {
                // The .dat starts with a signed entry count; each entry is a child index byte
                // followed by a short id, so a count of 0 checks nothing.
                for (int n = dat.readByte(); n > 0; n--) {
                    PopupItem child = (PopupItem) screen.getChildren().elementAt(dat.readByte());
                    // The index byte above is read before this short, matching the entry order in
                    // the file.
                    assertEquals(path, dat.readShort(), child.getWidgetId());
                }
            }
            // Pops the screen so that the next one loads onto the same stack and getCurrent refers
            // to it.
            GuideManager.getInstance().pop();
        }
    }

    /**
     * Skips the four-byte header (width and height as two shorts, e.g. 800 then 480) and returns
     * the next byte as the widget count.
     */
    private static int declaredCount(String ui) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File("src/main/assets", ui)))) {
            in.readInt();
            return in.readByte();
        }
    }
}
