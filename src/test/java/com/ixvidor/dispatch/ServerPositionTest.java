package com.ixvidor.dispatch;

import static org.junit.Assert.assertEquals;

import com.ixvidor.util.ByteStream;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.actor.Player;
import com.ixvidor.view.map.Camera;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerPositionTest {

    /**
     * A position the server sets puts the role on that point's cell as walking keeps it (offsetX
     * the row, offsetY the column) and ends a walk in progress: 0x01030004 and 0x01040001 for the
     * player, 0x0105000F for a role by id (it stored the cell swapped).
     */
    @Test
    public void serverPositionSetsTheCellAndEndsTheWalk() {
        Camera.loadMap(new byte[] {0, 25, 0, 40, 0, 24, 0, 24});
        Player player = new Player();
        player.id = 7;
        ObjectManager.player = player;
        ObjectManager.addObject(player);

        ByteStream place = message(0x01030004);
        place.writeInt(300);
        place.writeInt(204);
        assertPlaced(player, place, 12, 8);

        ByteStream update = message(0x01040001);
        update.writeInt(7);
        update.writeInt(420);
        update.writeInt(108);
        assertPlaced(player, update, 17, 4);

        ByteStream role = message(0x0105000F);
        role.writeInt(7);
        role.writeBoolean(true);
        role.writeInt(60);
        role.writeInt(500);
        role.writeByte(2);
        assertPlaced(player, role, 2, 20);
    }

    private static ByteStream message(int id) {
        ByteStream b = new ByteStream((byte) 0);
        b.writeInt(id);
        return b;
    }

    private static void assertPlaced(Player player, ByteStream message, int column, int row) {
        player.setTarget(900, 580);
        assertEquals(10, player.getActionCode());
        PacketDispatcher.instance().dispatch(new ByteStream(message.toByteArray()));
        assertEquals(row, player.offsetX);
        assertEquals(column, player.offsetY);
        assertEquals(0, player.getActionCode());
    }
}
