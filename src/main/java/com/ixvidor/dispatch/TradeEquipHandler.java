/*
 * Updates children of the screen of type 1 looked up through GuideManager. Two ids refill a
 * GridView with item slots. Four ids switch the highlight of children 12 and 13 on or off. One id
 * sets text on two InputDialogs, and one only queues its own id.
 */
package com.ixvidor.dispatch;

import com.ixvidor.util.ByteStream;
import com.ixvidor.view.actor.PendingIdQueue;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.GridView;
import com.ixvidor.view.dialog.GuideManager;
import com.ixvidor.view.dialog.InputDialog;
import com.ixvidor.view.dialog.UiDataLoader;

public final class TradeEquipHandler {

    private static TradeEquipHandler instance = null;

    public static TradeEquipHandler getInstance() {
        if (instance == null) instance = new TradeEquipHandler();
        return instance;
    }

    /**
     * Static, so callers don't need getInstance; no instance state is involved.
     */
    public static void handlePacket(int packetId, ByteStream input) {
        switch (packetId) {
            case 17432599:
            case 17432600: {
                // The byte chooses which child grid receives the data.
                byte gridId = input.readByte();
                GridView grid = (GridView) GuideManager.getInstance().findByType(1).findChild(gridId);
                // Cells are set up from the first short. The second short is the usable count, and
                // also the number of slots that readItemSlot reads in turn from the same stream.
                grid.initCells(input.readShort());
                short itemCount = input.readShort();
                grid.setUsableCount(itemCount);
                for (int i = 0; i < itemCount; i++) {
                    UiDataLoader.readItemSlot(input, grid);
                }

                break;
            }
            case 17432601:
                ((GridView) GuideManager.getInstance().findByType(1).findChild(13)).setHighlighted(false);
                break;
            case 17432608:
                ((GridView) GuideManager.getInstance().findByType(1).findChild(13)).setHighlighted(true);
                break;
            case 17432609:
                ((GridView) GuideManager.getInstance().findByType(1).findChild(12)).setHighlighted(false);
                break;
            case 17432610:
                ((GridView) GuideManager.getInstance().findByType(1).findChild(12)).setHighlighted(true);
                break;
            case 17432612: {
                // Both strings are read before either dialog changes, matching their order in the
                // packet.
                String ownMoney = input.readUTF();
                String otherMoney = input.readUTF();
                ((InputDialog) GuideManager.getInstance().findByType(1).findChild(0x9a)).setText(ownMoney);
                ((InputDialog) GuideManager.getInstance().findByType(1).findChild(0x9e)).setText(otherMoney);
                GameView.hideOverlay();
                break;
            }
            case 17432624:
                // Reads no payload; it only queues this id.
                PendingIdQueue.getInstance().add(17432624);
                break;
            default:
                break;
        }
    }
}
