package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
public class ShortcutKeysTest {

    /**
     * 按键设置 from the bar's settings shortcut: the skill page (34), a skill chosen, the keys (36),
     * the eighth key confirmed: the stand-in puts 回春术 on it (confirmed again, the filled key asks
     * first) and the HUD shows its icon there. On
     * the item page (37) under the skill page, 清空该键 on that key takes it off the HUD again.
     */
    @Test
    public void skillPutOnAKeyAndCleared() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true, "UTF-8"));
        AppHost host = InWorld.enter(standIn, log);
        openKeySettings(host, 515);
        host.tap(350, 150);
        host.tap(90, 455);
        assertTrue(host.waitUntil(() -> state() == 36, 5000));
        host.tap(663, 168);
        host.tap(90, 455);
        assertTrue(host.waitUntil(() -> InWorld.logged(log, "put skill 104 on key 0,7"), 5000));
        // the key is filled now: 确定 asks first (已有东西,还换吗?), and its 确定 sends the same put again
        host.tap(90, 455);
        assertTrue(host.waitUntil(MessageBox::isShowing, 5000));
        host.tap(127, 297);
        assertTrue(host.waitUntil(() -> log.toString().split("put skill 104 on key 0,7", -1).length == 3, 5000));
        for (int back = 0; back < 3; back++) {
            host.tap(740, 455);
            host.waitFor(500);
        }
        assertEquals(null, GuideManager.getInstance().getCurrent());
        assertEquals(0x80D957, host.screen().getPixel(550, 442) & 0xFFFFFF);

        // the bar now has eight slots, so the settings shortcut sits further left
        openKeySettings(host, 467);
        host.tap(740, 455);
        assertTrue(host.waitUntil(() -> state() == 37, 5000));
        host.tap(663, 88);
        host.tap(590, 312);
        assertTrue(host.waitUntil(() -> InWorld.logged(log, "clear key 0,7"), 5000));
        host.tap(740, 455);
        host.waitFor(800);
        assertNotEquals(0x80D957, host.screen().getPixel(550, 442) & 0xFFFFFF);
        standIn.close();
    }

    private static void openKeySettings(AppHost host, int x) {
        host.tap(x, 453);
        host.tap(400, 134);
        assertTrue(host.waitUntil(() -> state() == 34, 5000));
    }

    private static int state() {
        Screen current = GuideManager.getInstance().getCurrent();
        return current == null ? -1 : current.state;
    }
}
