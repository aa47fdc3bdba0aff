package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvidor.cache.GameSettings;
import com.ixvidor.host.AppHost;
import com.ixvidor.host.InWorld;
import com.ixvidor.host.MainMenu;
import com.ixvidor.standin.StandIn;
import com.ixvidor.util.ResourceUtil;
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
public class SettingsTest {

    /**
     * Settings saved by an earlier start (the traffic mode read back as the boot reads it, a refuse
     * switch) are sent while loading. In the world the bar's settings shortcut opens the settings
     * menu. 流量设置: the mode chosen is saved and sent; 焦点设置: the focus mode chosen is the HUD's;
     * 功能设置: 拒绝组队 switched on is saved and sent on leaving, a byte a switch, and the stand-in
     * refuses 路人甲's team invite while his trade invite still comes.
     */
    @Test
    public void settingsKeptChosenSentAndApplied() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true, "UTF-8"));
        AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:" + standIn.accountPort());
        GameView.setQuality(2);
        GameView.saveQuality();
        GameView.setQuality(1);
        GameView.loadQuality();
        ResourceUtil.saveBytes(new byte[] {0, 0, 1}, GameSettings.otherSetName);
        MainMenu.tap(host, 0);
        host.waitFor(3000);
        host.tap(400, 425);
        assertTrue(host.waitUntil(() -> InWorld.logged(log, "IN  0x00030004 scene ready"), 20000));
        assertTrue(InWorld.logged(log, "traffic mode 2 (loading"));
        assertTrue(InWorld.logged(log, "refuse switches \u62d2\u7edd\u5165\u5e2e\n"));
        host.waitFor(1500);

        host.tap(515, 453);
        assertTrue(GameHud.npcMenu.isVisible());
        assertEquals(MenuActions.settingsCodes[5], GameHud.npcMenu.getItemId(5));
        host.tap(400, 174);
        assertTrue(host.waitUntil(() -> list(168) != null, 5000));
        host.tap(400, 94);
        assertTrue(host.waitUntil(() -> InWorld.logged(log, "IN  0x00050001 traffic mode 0\n"), 5000));
        assertEquals(0, GameView.getQuality());
        assertEquals(0, GameHud.getTrafficMode());
        host.tap(710, 455);

        host.tap(515, 453);
        host.tap(400, 214);
        assertTrue(host.waitUntil(() -> list(172) != null, 5000));
        host.tap(400, 174);
        host.tap(400, 174);
        assertTrue(host.waitUntil(() -> GameHud.getTargetMode() == 2, 5000));
        host.tap(710, 455);

        host.tap(515, 453);
        host.tap(400, 334);
        assertTrue(host.waitUntil(() -> list(225) != null, 5000));
        host.tap(400, 84);
        host.tap(710, 455);
        assertTrue(host.waitUntil(() -> InWorld.logged(log, "refuse switches \u62d2\u7edd\u7ec4\u961f \u62d2\u7edd\u5165\u5e2e\n"), 5000));
        assertEquals(1, ResourceUtil.readHeaderBytes(GameSettings.otherSetName)[0]);

        MallTest.talk(host, log);
        ItemListPanel first = list(7);
        host.tap(400, first.getScreenY() + 20); // 对话与表单: his second dialog, 路人甲的邀请 its fifth row
        assertTrue(host.waitUntil(() -> list(7) != null && list(7) != first && list(7).rows.size() == 5, 10000));
        int invite = list(7).getScreenY() + 20 + 4 * 40;
        host.tap(400, invite);
        host.tap(400, invite);
        assertTrue(host.waitUntil(() -> InWorld.logged(log, "\u7ec4\u961f invitation refused"), 5000));
        assertFalse(MessageBox.isShowing());
        host.tap(400, invite);
        assertTrue(host.waitUntil(MessageBox::isShowing, 5000));
        standIn.close();
    }

    /** The list of that kind on the current screen, or null. */
    private static ItemListPanel list(int kind) {
        Screen current = GuideManager.getInstance().getCurrent();
        return current == null ? null : (ItemListPanel) current.findChild(kind);
    }
}
