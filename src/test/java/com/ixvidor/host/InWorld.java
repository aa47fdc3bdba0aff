package com.ixvidor.host;

import com.ixvidor.standin.StandIn;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Takes the app into the world of a stand-in, as a new user: quick start, then 创建角色. */
public final class InWorld {
    private InWorld() {
    }

    /** Starts the app against the stand-in whose log is log and waits until its world is shown. */
    public static AppHost enter(StandIn standIn, ByteArrayOutputStream log) {
        AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:" + standIn.accountPort());
        MainMenu.tap(host, 0);
        host.waitFor(3000);
        host.tap(400, 425);
        if (!host.waitUntil(() -> logged(log, "IN  0x00030004 scene ready"), 20000)) {
            throw new AssertionError("the world was not reached");
        }
        host.waitFor(1500);
        return host;
    }

    public static boolean logged(ByteArrayOutputStream log, String text) {
        return new String(log.toByteArray(), StandardCharsets.UTF_8).contains(text);
    }
}
