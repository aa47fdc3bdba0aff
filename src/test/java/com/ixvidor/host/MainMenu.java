package com.ixvidor.host;

import com.ixvidor.view.dialog.UiImages;

/** Where GameView's hit test puts the main-menu buttons, for tests that tap them. */
public final class MainMenu {
    private MainMenu() {
    }

    /** Starts the app and waits for the main menu (its image is loaded when GameView enters state 4). */
    public static AppHost reach(AppHost host, String server) {
        host.start(server);
        if (!host.waitUntil(() -> UiImages.menu != null, 30000)) {
            throw new AssertionError("the main menu was not reached");
        }
        host.waitFor(300);
        return host;
    }

    /** Taps the main-menu button of this kind (0 quick start, 1 log in, 2 about, 3 partner login). */
    public static void tap(AppHost host, int kind) {
        int n = UiImages.menuKinds.length;
        for (int i = 0; i < n; i++) {
            if (UiImages.menuKinds[i] == kind) {
                host.tap(180 * i + (800 - 180 * (n - 1) - 80) / 2 + 50, 370);
                return;
            }
        }
        throw new AssertionError("no main-menu button of kind " + kind);
    }
}
