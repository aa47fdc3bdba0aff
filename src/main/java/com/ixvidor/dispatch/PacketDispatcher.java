/*
 * Routes each incoming message to a group handler by its command word. The first int of the stream
 * is the command, and bits 16 to 23 of it choose the group. The handler receives the whole command
 * together with the rest of the stream and reads the payload itself. Streams that are null,
 * flagged null or shorter than four bytes are dropped without being counted.
 */
package com.ixvidor.dispatch;

import com.ixvidor.util.ByteStream;
import com.ixvidor.view.canvas.GameView;

public final class PacketDispatcher {
    private static PacketDispatcher instance;
    // 处理计数
    private static int packetCount;

    /**
     * Holds the last routed command after dispatch returns.
     */
    private int command = 0;

    public static PacketDispatcher instance() {
        if (instance == null) {
            instance = new PacketDispatcher();
        }
        return instance;
    }

    public final void dispatch(ByteStream stream) {
        // Four bytes are needed for the command int, so shorter streams are ignored.
        if (stream != null && !stream.isNull() && stream.getCapacity() >= 4) {
            this.command = stream.readInt();
            // The byte cast keeps only bits 16 to 23: 17170433 >> 16 is 262, and (byte) 262 is 6,
            // the inventory group. The top byte therefore never affects routing.
            switch ((byte) (this.command >> 16)) {
                case 1:
                    // 登录相关
                    LoginResponseHandler.getInstance().handleMessage(this.command, stream);
                    break;
                case 2 :
                    UiMessageDispatcher.instance().dispatch(this.command, stream);
                    break;
                case 3:
                    // 地图相关
                    MapDataHandler.getInstance().handlePacket(this.command, stream);
                    break;
                case 4:
                    ObjectMessageDispatcher.instance();
                    ObjectMessageDispatcher.dispatch(this.command, stream);
                    // The overlay is hidden after handling any command of group 4, whichever case
                    // ran.
                    GameView.hideOverlay();
                    break;

                case 5:
                    ServerMessageHandler.getInstance().dispatchMessage(this.command, stream);
                    break;
                case 6 :
                    InventoryMessageDispatcher.instance().dispatch(this.command, stream);
                    break;
                case 7 :
                    NpcHandler.getInstance();
                    break;
                case 8:
                    ChatHandler.getInstance().handlePacket(this.command, stream);
                    break;
                case 9:
                    CountdownHandler.getInstance().handlePacket(this.command, stream);
                    break;
                case 10:
                    TradeEquipHandler.getInstance().handlePacket(this.command, stream);
                    break;
                case 11:
                    ScreenMessageHandler.getInstance().handlePacket(this.command, stream);
                    break;
                case 15:
                    QuestMarkHandler.getInstance().handlePacket(this.command, stream);
                    break;
                case 16:
                case 17:
                    ViewTypeHandler.getInstance().handlePacket(this.command, stream);
                    break;
                case 19:
                    TeamTableHandler.getInstance().handlePacket(this.command, stream);
                    break;

                default:
                    break;
            }
            // Counts every stream that passed the size check, including those whose group has no
            // handler here.
            ++packetCount;
        }
    }
}
