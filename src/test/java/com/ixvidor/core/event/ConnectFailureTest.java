package com.ixvidor.core.event;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.view.dialog.MessageBox;
import java.net.ServerSocket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectFailureTest {

    /**
     * No server: quick register (account connection) and a game message (game connection) each say
     * the connection failed, and the notice's OK closes it for good (nothing is left queued to retry).
     */
    @Test
    public void failedConnectNoticeClosesOnOk() throws Exception {
        int closed;
        try (ServerSocket probe = new ServerSocket(0)) {
            closed = probe.getLocalPort();
        }
        AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:" + closed);
        MainMenu.tap(host, 0);
        assertTrue(host.waitUntil(() -> MessageBox.isShowing(), 5000));
        host.tap(400, 297);
        host.waitFor(1000);
        assertFalse(MessageBox.isShowing());

        SocketClient.getInstance().setAddress("127.0.0.1", String.valueOf(closed));
        SocketClient.getInstance().send(0x00060001);
        assertTrue(host.waitUntil(() -> MessageBox.isShowing(), 5000));
        host.tap(400, 297);
        host.waitFor(1000);
        assertFalse(MessageBox.isShowing());
    }
}
