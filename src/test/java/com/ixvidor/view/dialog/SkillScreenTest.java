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
public class SkillScreenTest {

    /**
     * 技能 in the menu window opens the stand-in's skill screen (30): its cells (sprite type 6) carry
     * the skills' icons and levels. On the second skill, 操作 shows 技能升级 / 技能详情: 技能升级
     * twice spends both skill points (the refresh shows level 3, and with no point left the cells
     * lose their upgrade mark, so the first skill's icon is seen), and 技能详情 asks for its text.
     */
    @Test
    public void skillScreenUpgradeAndDetail() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true, "UTF-8"));
        AppHost host = InWorld.enter(standIn, log);
        host.tap(760, 455);
        host.tap(530, 205);
        assertTrue(host.waitUntil(() -> GuideManager.getInstance().getCurrent() != null
                && GuideManager.getInstance().getCurrent().state == 30, 5000));
        Screen screen = GuideManager.getInstance().getCurrent();
        ActionSprite cell = (ActionSprite) screen.getChildren().elementAt(3);
        assertEquals(13, cell.getIndex());
        assertEquals(1, cell.getKeyCode());

        host.tap(255, 180);
        for (int n = 2; n <= 3; n++) {
            host.tap(90, 455);
            host.tap(400, 214);
            int level = n;
            assertTrue(host.waitUntil(() -> cell.getKeyCode() == level, 5000));
        }
        host.waitFor(300);
        int pixel = host.screen().getPixel(140, 160);
        assertEquals(0x6157D9, pixel & 0xFFFFFF);

        host.tap(90, 455);
        host.tap(400, 254);
        host.tap(400, 254);
        assertTrue(host.waitUntil(() -> InWorld.logged(log, "IN  0x00120003 skill detail 103"), 5000));
        standIn.close();
    }
}
