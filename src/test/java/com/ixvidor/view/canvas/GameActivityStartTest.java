package com.ixvidor.view.canvas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.view.dialog.UiImages;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityStartTest {

    /** Launch: splash, the loading ladder to its end, then the main-menu set of the configured channel. */
    @Test
    public void startsThroughSplashAndLoadingToMainMenu() {
        AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:1");
        assertTrue(GameView.isMainChannel());
        assertArrayEquals(new String[] {"快速注册", "乐号登入", "登入游戏", "关于"}, UiImages.menuLabels);
        assertTrue("frames were posted to the surface", host.screen().getPixel(400, 240) != 0);
    }
}
