package com.ixvidor.host;

import com.ixvidor.standin.StandIn;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app under Robolectric (Android's part is AppHost) and plays a file of
 * user actions, saving pictures of the screen.
 * Properties: actions (file), shots (folder), server (account server host:port; 127.0.0.1:7777),
 * standin (on: start the stand-in servers in stubs/ at that port and the next; off: use running ones),
 * data (a folder that keeps the app's saved records across starts; empty: every start is a first one).
 */
public final class StartApp {

    public static void main(String[] args) throws Exception {
        String server = System.getProperty("server", "127.0.0.1:7777");
        if (!"off".equals(System.getProperty("standin", "on"))) {
            int port = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
            StandIn.start(port, port + 1, new File("stubs/screens"), System.out);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("host: the app's process ended")));
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The run inside Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void play() throws Exception {
            File shots = new File(System.getProperty("shots", "shots"));
            AppHost host = new AppHost(System.out);
            String data = System.getProperty("data", "");
            if (!data.isEmpty()) {
                host.keepData(new File(data));
            }
            host.start(System.getProperty("server", "127.0.0.1:7777"));
            for (String line : Files.readAllLines(new File(System.getProperty("actions")).toPath(), StandardCharsets.UTF_8)) {
                host.run(line, shots);
            }
            System.out.println("host: actions done");
        }
    }
}
