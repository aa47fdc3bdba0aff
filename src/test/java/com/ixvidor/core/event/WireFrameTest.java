/*
 * Runs the account and game connections against a local server socket that plays the server side
 * by hand, reading the bytes the client writes and writing raw frames back. Each client connection
 * first writes a handshake of two ints and twenty zero ints, then frames as [length][id][payload],
 * where the length counts the id and payload but not itself. The account connection is driven
 * first, then the game connection, and both are accepted from the same listening socket.
 */
package com.ixvidor.core.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import com.ixvidor.dispatch.CountdownHandler;
import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.util.ByteStream;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.MessageBox;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WireFrameTest {

    /**
     * Both connections as the game loop runs them against a plain socket: the first queued message
     * opens the connection with its 88-byte handshake (45,2 or the auth codes) and goes out as
     * [length][id][payload]; frames coming in, even split or unknown, are read whole and routed by
     * their group; a ping is answered; a game server that drops the connection leaves the notice.
     */
    @Test
    public void framesOutAndInOnBothConnections() throws Exception {
        AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:1");
        // The first child of the activity's content view; each send is made while holding its
        // monitor.
        Object loop = ((ViewGroup) host.activity().findViewById(android.R.id.content)).getChildAt(0);
        // Backlog two and bound to loopback, so one listener serves both connections in turn.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"))) {
            String port = String.valueOf(server.getLocalPort());
            ConnectionManager.getInstance().setAddress("127.0.0.1", port);
            ByteStream request = new ByteStream((byte) 0);
            request.writeUTF("do=x");
            synchronized (loop) {
                ConnectionManager.getInstance().sendMessage(0x000100F0, request);
            }
            Socket account = server.accept();
            account.setSoTimeout(5000);
            DataInputStream in = new DataInputStream(account.getInputStream());
            // The handshake is 4 + 4 + 20 × 4 = 88 bytes.
            assertHandshake(in, 45, 2);
            // The id takes 4 bytes and writeUTF("do=x") takes 2 length bytes plus 4 characters, so
            // 4 + 6.
            assertEquals(4 + 6, in.readInt());
            assertEquals(0x000100F0, in.readInt());
            assertEquals("do=x", in.readUTF());

            DataOutputStream out = new DataOutputStream(account.getOutputStream());
            // One payload byte makes a 9-byte frame whose length field is 5.
            byte[] on = frame(0x01090001, 1);
            // Only 6 bytes go first (the length plus half the id), so the flag can only turn on
            // once the reader has waited for the rest.
            out.write(on, 0, 6);
            out.flush();
            host.waitFor(300);
            out.write(on, 6, on.length - 6);
            out.flush();
            assertTrue(host.waitUntil(() -> CountdownHandler.getInstance().hasNewMail, 5000));
            // An unknown id with two payload bytes comes before the mail frame that clears the
            // flag, so the flag only clears if the unknown frame was read whole.
            out.write(frame(0x0C000001, 9, 9));
            out.write(frame(0x01090001, 0));
            out.flush();
            assertTrue(host.waitUntil(() -> !CountdownHandler.getInstance().hasNewMail, 5000));

            SocketClient.setEndpoint("100001", "654321");
            SocketClient.getInstance().setAddress("127.0.0.1", port);
            synchronized (loop) {
                SocketClient.getInstance().send(0x00060001);
            }
            Socket game = server.accept();
            game.setSoTimeout(5000);
            DataInputStream gameIn = new DataInputStream(game.getInputStream());
            // The endpoint values set above replace 45 and 2 in the game handshake.
            assertHandshake(gameIn, 100001, 654321);
            // A message with no payload has length 4, the id alone.
            assertEquals(4, gameIn.readInt());
            assertEquals(0x00060001, gameIn.readInt());

            // Four payload bytes read as the int 7; the answer echoes it under 0x00010004 with a
            // false boolean, so its length is 4 + 4 + 1.
            game.getOutputStream().write(frame(0x01010004, 0, 0, 0, 7));
            assertEquals(4 + 5, gameIn.readInt());
            assertEquals(0x00010004, gameIn.readInt());
            assertEquals(7, gameIn.readInt());
            assertFalse(gameIn.readBoolean());

            game.close();
            assertTrue(host.waitUntil(() -> MessageBox.isShowing(), 5000));
            assertFalse(GameView.connected);
            account.close();
        }
    }

    private static void assertHandshake(DataInputStream in, int a, int b) throws Exception {
        assertEquals(a, in.readInt());
        assertEquals(b, in.readInt());
        for (int i = 0; i < 20; i++) {
            assertEquals(0, in.readInt());
        }
    }

    private static byte[] frame(int id, int... payload) {
        // Each payload int is cast to a single byte, so only values 0 to 255 pass through
        // unchanged.
        ByteBuffer b = ByteBuffer.allocate(8 + payload.length).putInt(4 + payload.length).putInt(id);
        for (int v : payload) {
            b.put((byte) v);
        }
        return b.array();
    }
}
