/*
 * Decodes inventory packets and writes their contents into bag grids on the UI screens, or shows
 * some values as HUD notices. Packet 17170433 builds the bag list that readBagSlots later walks,
 * so it must arrive before 17170450. Each cell's item data is parsed by UiDataLoader.readItemSlot
 * from the same stream, so every reader here depends on the exact field order of its packet. After
 * every packet id, known or not, dispatch hides the overlay.
 */
package com.ixvidor.dispatch;

import com.ixvidor.util.ByteStream;
import com.ixvidor.util.RichTextParser;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.Button;
import com.ixvidor.view.dialog.GameHud;
import com.ixvidor.view.dialog.GridView;
import com.ixvidor.view.dialog.GuideManager;
import com.ixvidor.view.dialog.ItemGrid;
import com.ixvidor.view.dialog.Npc;
import com.ixvidor.view.dialog.Screen;
import com.ixvidor.view.dialog.UiDataLoader;

public final class InventoryMessageDispatcher {
    private static InventoryMessageDispatcher instance = null;

    public static InventoryMessageDispatcher instance() {
        if (instance == null) {
            instance = new InventoryMessageDispatcher();
        }
        return instance;
    }

    /**
     * Applies item changes to grid 16 of the screen of type 5. The layout is a short count
     * followed by that many item slots, and the selection is refreshed afterwards.
     */
    private static void refreshBag(ByteStream data) {
        GridView grid = (GridView) GuideManager.getInstance().findByType(5).findChild(16);
        short itemCount = data.readShort();
        for (int i = 0; i < itemCount; ++i) {
            UiDataLoader.readItemSlot(data, grid);
        }
        grid.updateSelection();
    }

    /**
     * Layout is a short total cell count, which resizes the grid, then a short item count, which
     * is stored as the usable count, then that many item slots.
     */
    private static void readBagItems(GridView gridView, ByteStream data) {
        short cellCount = data.readShort();
        gridView.initCells(cellCount);

        short itemCount = data.readShort();
        gridView.setUsableCount(itemCount);
        for (short i = 0; i < itemCount; ++i) {
            UiDataLoader.readItemSlot(data, gridView);
        }
    }

    // 背包分页整理
    private static void refreshBagPage(int id, ByteStream data) {
        // Packet 17170442 targets grid 8 of the current screen, and the sync packet 17170443
        // targets grid 9.
        byte gridId = (byte)(id == 17170442 ? 8 : 9);
        Screen screen = GuideManager.getInstance().getCurrent();
        GridView grid = (GridView)screen.findChild(gridId);
        // Clearing first means cells missing from the packet end up empty rather than keeping old
        // items.
        grid.clearAllCells();
        // The first short is read only to move past it; the second short gives how many item slots
        // follow.
        data.readShort();
        short cellCount = data.readShort();

        for (int i = 0; i < cellCount; ++i) {
            UiDataLoader.readItemSlot(data, grid);
        }

        grid.updateSelection();
    }

    /**
     * Per slot the server sends an owner byte and the bag items, without the name that 17170433
     * carries. The loop count comes from bagList, so the packet must hold exactly that many
     * entries.
     */
    private void readBagSlots(ByteStream data) {
        int slotCount = this.bagList.getSlotCount();
        for (int i = 0; i < slotCount; ++i) {
            byte owner = data.readByte();
            GridView slot = this.bagList.getSlot(owner);
            slot.setOwner(owner);
            readBagItems(slot, data);
        }
        // After refilling, the pack states are copied to grid 10 of the screen of type 0.
        ItemGrid packGrid = (ItemGrid) GuideManager.getInstance().findByType(0).findChild(10);
        UiDataLoader.getInstance().copyPackStates(packGrid);
    }

    public ItemGrid bagList;

    /**
     * Reads exactly three entries, each an int and a UTF string, into grid 231 of the current
     * screen; the int is stored both as item id and as icon.
     */
    private static void readSlotStats(ByteStream data) {
        GridView grid = (GridView) GuideManager.getInstance().getCurrent().findChild(231);
        for (int i = 0; i < 3; ++i) {
            int stat = data.readInt();
            grid.itemIds[i] = grid.icons[i] = stat;
            grid.names[i] = data.readUTF();
        }

    }




    /**
     * packetId is the full command word, including the group byte that PacketDispatcher already
     * used to route it here.
     */
    public final void dispatch(int packetId, ByteStream data) {
        switch (packetId) {
            case 17170433: {
                // A fresh ItemGrid replaces any previous bag list, so earlier slot contents are
                // dropped.
                this.bagList = new ItemGrid(-1, 1, 1, 4, null, 1, 1, null);

                ItemGrid bag = this.bagList;
                int slotCount = bag.getSlotCount();
                // 背包个数
                for (int i = 0; i < slotCount; ++i) {
                    // The owner byte picks the slot inside the bag list and is also stored on that
                    // slot.
                    byte owner = data.readByte();
                    GridView grid = bag.getSlot(owner);
                    // 背包名
                    String name = data.readUTF();
                    grid.setOwner(owner);
                    grid.setLabel(name);
                    readBagItems(grid, data);
                }
                break;
            }

            // 背包状态改变
            case 17170439: {
                refreshBag(data);
                break;
            }
            // 开始整理
            case 17170442: {
            }
            // 整理数据同步
            case 17170443: {
                // 17170442 has an empty case and falls through to here, so both ids share
                // refreshBagPage, which tells them apart by id.
                refreshBagPage(packetId, data);
                break;
            }

            case 17170450: {
                // 单个背包数据写入
                readBagSlots(data);
                break;
            }

            case 17170453: {
                Npc npc = (Npc) GuideManager.getInstance().getCurrent().findChild(99);
                if (npc != null) {
                    UiDataLoader.getInstance().showPlayerView(npc);
                }
                break;
            }

            case 17170454 :
                Button button = (Button) GuideManager.getInstance().getCurrent().findChild(160);
                if (button != null) {
                    button.setLabel(data.readUTF());
                }
                break;

            case 17170457 : {
                // A space is appended before parsing, and the measured result of the parsed markup
                // is shown as a HUD notice.
                String text = data.readUTF() + " ";
                RichTextParser parser = RichTextParser.getInstance();
                parser.parseMarkup(text);
                GameHud.showNotice(RichTextParser.getInstance().measureText());
                break;
            }
            case 17170458 : {
                int highValue = data.readInt();
                int lowValue = data.readShort();
                StringBuffer text = new StringBuffer();
                // When highValue is 0 or less, only the lowValue segment is built: 5 and 20 give
                // both segments, while 0 and 20 give only the second.
                if(highValue > 0 ) {
                    text.append("</&<16><17>103></#CEE3EF>").append(highValue).append("</&<16><17>102></#E99F48>").append(lowValue).append(" ");
                } else {
                    text.append("</&<16><17>102></#E99F48>").append(lowValue).append(" ");
                }

                RichTextParser parser = RichTextParser.getInstance();
                parser.parseMarkup(text.toString());
                GameHud.showNotice(RichTextParser.getInstance().measureText());
                break;
            }
            case 17170459 : {
                int value = data.readInt();
                StringBuffer text = new StringBuffer();
                // A single int is shown behind its own markup prefix, followed by a space, in the
                // same way as the cases above.
                text.append("</&<17><18>133></#ffff00>").append(value).append(" ");
                RichTextParser parser = RichTextParser.getInstance();
                parser.parseMarkup(text.toString());
                GameHud.showNotice(RichTextParser.getInstance().measureText());
                break;
            }

            // slot信息写入
            case 17170471 : {
                readSlotStats(data);
                break;
            }

            default:
                break;
        }
        GameView.hideOverlay();
    }
}
