package com.ixvidor.view.canvas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.view.dialog.UiImages;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    /**
     * Re-created from the state it saved (its process killed in the background): GameView is built
     * again, and the framework's onCreate runs once, not again at the first resume.
     */
    @Test
    public void recreatedFromSavedStateBuildsGameViewOnce() {
        Bundle saved = new Bundle();
        Robolectric.buildActivity(GameActivity.class).setup().saveInstanceState(saved);
        int[] created = new int[1];
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
                        (proxy, method, args) -> {
                            created[0] += method.getName().equals("onActivityCreated") ? 1 : 0;
                            return null;
                        }));
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup(saved).get();
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof GameView);
        assertEquals(1, created[0]);
    }
}
