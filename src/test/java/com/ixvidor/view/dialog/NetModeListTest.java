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
public class NetModeListTest {

    /**
     * The connection list of net.ui (ItemListPanel 209, rows built by UiDataLoader): a first touch on
     * a row moves the cursor to it, a second acts on it: that row's mode is kept and saved, and only
     * that row is marked current.
     */
    @Test
    public void secondTouchOnRowChoosesAndMarksItsMode() {
        AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:1");
        MainMenu.tap(host, 1);
        assertTrue(host.waitUntil(() -> GuideManager.getInstance().getCurrent() != null, 5000));
        host.tap(270, 380);
        assertTrue(host.waitUntil(() -> GuideManager.getInstance().getCurrent().state == 103, 5000));
        ItemListPanel list = (ItemListPanel) GuideManager.getInstance().getCurrent().findChild(209);
        assertEquals(2, list.rows.size());

        int x = list.getScreenX() + 20;
        int y = list.getScreenY() + 40 + 20;
        host.tap(x, y);
        assertEquals(-1, GameView.getNetInfo());
        host.tap(x, y);
        assertEquals(1, GameView.getNetInfo());
        assertEquals(1, ResourceUtil.readInts("netInfo", 1)[0]);
        assertEquals("", ((Widget) list.rows.get(0)).getChild(1).getCaption());
        assertTrue(((Widget) list.rows.get(1)).getChild(1).getCaption().contains("当前"));
    }
}
