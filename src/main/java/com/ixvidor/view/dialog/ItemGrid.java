/*
 * Shows several GridView pages behind a row of tabs and turns key presses and touches into cursor
 * moves, context menus and item messages sent through SocketClient. Input runs in two modes held
 * in mode: 0 steps between tabs, and 1 moves a cursor inside activeGrid. Confirm keys and
 * bottom-left touches go to handleMenuAction, which reads stage.state and either fills and shows
 * the SelectMenu or acts at once. The entry then chosen in the menu reaches handleAction, which
 * builds the payload from the cursor cell and sends it under the chosen id. A few states copy the
 * item into another screen's grid or into GameSettings fields instead of sending.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.cache.GameSettings;
import com.ixvidor.core.event.SocketClient;
import com.ixvidor.dispatch.InventoryMessageDispatcher;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.view.actor.BroadcastBanner;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.canvas.GameView;

/**
 * Every page is placed at the same spot under the tab row, and only activeGrid is drawn or handles
 * input. setWidgetId copies this control's id into each page, so page and control report the same
 * id.
 */
public final class ItemGrid extends PopupItem {
    /**
     * Index of the focused tab. handleKeys clamps it to 0..slots.length-1, and the touch handlers
     * set it only from a tab index they have looped over.
     */
    private int selectedIndex;
    /**
     * 0 is tab mode, where keys 10 and 12 switch pages. 1 is grid mode, where keys move the
     * activeGrid cursor. Key 13 or a touch on a filled cell enters 1. Key 11 on the top row, a tab
     * touch or onNeighborChanged returns to 0.
     */
    private int mode;
    private int tabWidth;
    private int tabHeight;
    /**
     * The page shown. Every cursor, menu and message path reads it. It is set only by selectSlot,
     * so changing selectedIndex alone does not move it.
     */
    GridView activeGrid;
    int slotCount = 0;
    private int tabGap;
    /**
     * One GridView per tab, in tab order. Its length equals slotCount after construction.
     */
    GridView[] slots;

    /**
     * count must be at least 1, because selectSlot(0) reads slots[0]. labels may be null, which
     * gives every tab an empty label. Otherwise it needs at least count entries.
     */
    public ItemGrid(int type, int x, int y, int count, String[] labels, int slotW, int slotH, Screen screen) {
        super((byte) type, (short) x, (short) y, (short) 0, (short) 0, screen);
        focusable = true;
        // Runs before slotCount and slots are set. The screenX and screenY it leaves are copied
        // into each page below.
        layoutScreen();
        slotCount = count;
        slots = new GridView[slotCount];
        for (int i = 0; i < slotCount; i++) {
            String label = labels == null ? "" : labels[i];
            slots[i] = new GridView((short) slotW, (short) slotH, screen);
            slots[i].setLabel(label);
        }
        mode = 0;
        // Selects the first page, so activeGrid is non-null before its size is read further down.
        selectSlot(0);
        this.menu = new SelectMenu();
        tabWidth = 100;
        tabHeight = 26;
        tabGap = 15;
        for (int i = 0; i < slotCount; i++) {
            slots[i].screenX = screenX;
            // Each page starts tabHeight + tabGap = 26 + 15 = 41 pixels below the tab row, which
            // lines up with the height computed next.
            slots[i].screenY = (short) (screenY + tabHeight + tabGap);
        }
        // The control's size comes from slots[0], so pages are expected to share one size.
        // Example: a page height of 200 gives 26 + 15 + 200 = 241.
        screenWidth = activeGrid.screenWidth;
        screenHeight = (short) (tabHeight + tabGap + activeGrid.getScreenHeight());
    }

    public final int getSlotCount() {
        return slotCount;
    }

    /**
     * Draws the tab frame, adds the focus frame on top when focused, then draws the label text
     * over both.
     */
    private static void drawTab(CanvasPainter painter, String label, int x, int y, int width, boolean focused) {
        // Shift binds looser than minus, so this is ((width - length) >> 1) + x + 1, an offset
        // from the character count. Example: width 100 and a 4-character label give x + 49.
        int textX = (width - label.length() >> 1) + x + 1;
        painter.drawBitmapAligned(UiImages.gridLabel, x, y, 0);
        if (focused) {
            painter.drawBitmapAligned(UiImages.gridLabelFocus, x, y, 0);
        }
        ResourceUtil.drawGradientText(painter, label, textX, y, 16775581, 15967097, 17);
    }

    @Override
    public final void draw(CanvasPainter painter) {
        // The page is drawn first, so the tabs drawn after it end up on top where they overlap.
        activeGrid.draw(painter);
        for (int i = 0; i < slotCount; i++) {
            // Tabs are spaced tabWidth + tabGap = 115 pixels apart, so tab 2 starts at screenX +
            // 230. The touch handlers use the same formula and must stay in step with it.
            int tabX = screenX + (tabWidth + tabGap) * i;
            String label = slots[i].getLabel();
            if (selectedIndex == i) {
                drawTab(painter, label, tabX, screenY, tabWidth, true);
            } else {
                drawTab(painter, label, tabX, screenY, tabWidth, false);
            }
        }
    }

    @Override
    public final void onNeighborChanged(PopupItem source) {
        // A neighbour whose widget id is 8 gets its cursor placed in the bottom-left cell. Whatever
        // the source, this control always drops back to tab mode with the active page writable.
        switch (source.getWidgetId()) {
            case 8: {
                // The cast assumes any source reporting widget id 8 is a GridView.
                GridView view = (GridView) source;
                view.setCursorCol(0);
                view.setCursorRow(view.totalRows - 1);
                break;
            }
            default:
                break;
        }
        activeGrid.setCursorShown(false);
        mode = 0;
    }

    /**
     * Does nothing on an empty cell (id -1). Payload: byte widget id, byte owner, short item key, int
     * item id.
     */
    private void sendItemAction(int opcode) {
        // The result indexes itemIds directly, so the cursor must be on a cell where findCellIndex
        // does not return -1.
        int slotIdx = activeGrid.findCellIndex(activeGrid.cursorRow, activeGrid.cursorCol);
        if (activeGrid.itemIds[slotIdx] == -1) {
            return;
        }
        // Fields go out in a fixed order: this control's widget id, the page owner, the item key
        // from positions, then the item id.
        byte owner = activeGrid.getOwner();
        /* 字节流缓冲区创建与构建 */
        ByteStream message = new ByteStream((byte) 0);
        message.writeByte(getWidgetId());
        message.writeByte(owner);
        message.writeShort(activeGrid.positions[slotIdx]);
        message.writeInt(activeGrid.itemIds[slotIdx]);
        /* 派发消息 */
        SocketClient.getInstance().sendMessage(opcode, message);
        // Called after each send on this path, as on most direct-send paths in this class.
        GameView.showOverlay();
    }

    @Override
    public final void handleKeys() {
        switch (mode) {
            case 0: {
                // In tab mode key 11 is passed to stage through dispatchKey, leaving this control.
                if (acceptKey(11)) {
                    dispatchKey(stage);
                    break;
                }
                // Key 13 enters grid mode. resetCursor runs before updateSelection, so the
                // selection is refreshed for the reset position.
                if (acceptKey(13)) {
                    mode = 1;
                    activeGrid.resetCursor();
                    activeGrid.updateSelection();
                    break;
                }
                // Moves one tab left and stops at the first. Example: at index 0 it stays 0, and
                // selectSlot(0) still runs.
                if (acceptKey(10)) {
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    selectSlot(selectedIndex);
                    break;
                }
                // Moves one tab right and stops at the last. With 3 tabs, index 2 stays 2.
                if (acceptKey(12)) {
                    selectedIndex++;
                    if (selectedIndex > slots.length - 1) {
                        selectedIndex = slots.length - 1;
                    }
                    selectSlot(selectedIndex);
                }
                break;
            }
            case 1: {
                // While a selection started from menu id 393220 is active, moveCursor receives all
                // input and none of the checks below run.
                if (activeGrid.selecting) {
                    activeGrid.moveCursor();
                    break;
                }
                // Moving up from row 0 leaves grid mode and hides the cursor instead of moving.
                if (acceptKey(11)) {
                    int row = activeGrid.cursorRow - 1;
                    if (row < 0) {
                        mode = 0;
                        activeGrid.setCursorShown(false);
                        break;
                    }
                    activeGrid.cursorRow = row;
                    // Keeps the cursor inside the visible window. Moving above scrollRow scrolls
                    // one row up.
                    if (activeGrid.cursorRow < activeGrid.scrollRow) {
                        activeGrid.scrollRow--;
                    }
                    activeGrid.updateSelection();
                } else if (acceptKey(13)) {
                    // Moving down past the last row, or onto a row with no cell in this column,
                    // hands the key to stage.
                    int row = activeGrid.cursorRow + 1;
                    if (row >= activeGrid.totalRows) {
                        dispatchKey(stage);
                        break;
                    }
                    if (activeGrid.findCellIndex(row, activeGrid.cursorCol) == -1) {
                        dispatchKey(stage);
                        break;
                    }
                    activeGrid.cursorRow = row;
                    // rows is the number of visible rows. Example: rows 4, scrollRow 0 and the
                    // cursor reaching row 4 make scrollRow 1.
                    if (activeGrid.cursorRow >= activeGrid.scrollRow + activeGrid.rows) {
                        activeGrid.scrollRow++;
                    }
                    activeGrid.updateSelection();
                } else if (acceptKey(10)) {
                    // Moving left from column 0 first offers the key to stage. Only when
                    // dispatchKey returns false does the cursor wrap to the last column.
                    int col = activeGrid.cursorCol - 1;
                    if (col < 0) {
                        if (dispatchKey(stage)) {
                            break;
                        }
                        col = activeGrid.cols - 1;
                    }
                    activeGrid.cursorCol = col;
                    activeGrid.updateSelection();
                } else if (acceptKey(12)) {
                    // Moving right past the last column, or onto a missing cell in a partly filled
                    // row, offers the key to stage. If stage declines, the cursor wraps to column
                    // 0.
                    int col = activeGrid.cursorCol + 1;
                    if (col >= activeGrid.cols) {
                        if (dispatchKey(stage)) {
                            break;
                        }
                        col = 0;
                    }
                    if (activeGrid.findCellIndex(activeGrid.cursorRow, col) == -1) {
                        if (dispatchKey(stage)) {
                            break;
                        }
                        col = 0;
                    }
                    activeGrid.cursorCol = col;
                    activeGrid.updateSelection();
                }
                // Keys 14 and 17 are checked after the movement keys, not as part of that else-if
                // chain.
                if (acceptKey(14) || acceptKey(17)) {
                    handleMenuAction();
                    break;
                } else if (acceptKey(0)) {
                    switch (stage.state) {
                        case 0:
                        case 17:
                        case 27:
                        case 46:
                        case 55:
                        case 56:
                        case 57: {
                            int slotIndex = activeGrid.findCellIndex(activeGrid.cursorRow, activeGrid.cursorCol);
                            // When isEmptyCell is true for the slot, nothing is sent.
                            if (activeGrid.isEmptyCell(slotIndex)) {
                                break;
                            }
                            /* 字节流缓冲区创建与构建 */
                            ByteStream msg = new ByteStream((byte) 0);
                            // activeGrid.getWidgetId() equals this control's id because
                            // setWidgetId copies it to every page.
                            msg.writeByte(activeGrid.getWidgetId());
                            msg.writeByte(activeGrid.getOwner());
                            msg.writeShort(activeGrid.positions[slotIndex]);
                            /* 派发消息 */
                            SocketClient.getInstance().sendMessage(393229, msg);
                            GameView.showOverlay();
                            // The GameSettings fields are written only for item ids whose decimal
                            // text is 4 characters. Example: 1234 qualifies, 12345 and 999 do not,
                            // and -123 does because of the minus sign.
                            String idText = activeGrid.itemIds[slotIndex] + "";
                            if (idText.length() == 4) {
                                GameSettings.settingByteF = (byte) getWidgetId();
                                GameSettings.settingShort = activeGrid.positions[slotIndex];
                                GameSettings.settingInt = activeGrid.itemIds[slotIndex];
                                GameSettings.settingByteG = 3;
                            }
                            break;
                        }
                        // Unlike the states above, this state checks for no empty cell before
                        // reading positions.
                        case 9: {
                            int sellSlot = activeGrid.findCellIndex(activeGrid.cursorRow, activeGrid.cursorCol);
                            /* 字节流缓冲区创建与构建 */
                            ByteStream sellMsg = new ByteStream((byte) 0);
                            // ObjectManager.selected must be non-null here. The item key goes out
                            // as on the menu path.
                            sellMsg.writeInt(ObjectManager.selected.id);
                            sellMsg.writeByte(getWidgetId());
                            sellMsg.writeByte(activeGrid.owner);
                            sellMsg.writeShort(activeGrid.positions[sellSlot]);
                            /* 派发消息 */
                            SocketClient.getInstance().sendMessage(786437, sellMsg);
                            GameView.showOverlay();
                            break;
                        }
                        // The layout here is only owner then item id, with no widget id or key.
                        // There is no empty-cell check either.
                        case 37: {
                            /* 字节流缓冲区创建与构建 */
                            ByteStream wearMsg = new ByteStream((byte) 0);
                            int wearSlot = activeGrid.findCellIndex(activeGrid.cursorRow, activeGrid.cursorCol);
                            wearMsg.writeByte(activeGrid.owner);
                            wearMsg.writeInt(activeGrid.itemIds[wearSlot]);
                            /* 派发消息 */
                            SocketClient.getInstance().sendMessage(1376265, wearMsg);
                            GameView.showOverlay();
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * slotIndex is read once from the cursor and is used by state 37. The other cases look the
     * cell up again.
     */
    private void handleMenuAction() {
        int slotIndex = activeGrid.findCellIndex(activeGrid.cursorRow, activeGrid.cursorCol);
        switch (stage.state) {
            // Nothing opens on an empty cell (id -1). Otherwise the menu list depends on the page
            // owner, and owners other than 0 to 3 get no menu.
            case 0: {
                int curSlot = activeGrid.findCellIndex(activeGrid.cursorRow, activeGrid.cursorCol);
                if (activeGrid.itemIds[curSlot] == -1) {
                    break;
                }
                switch (activeGrid.owner) {
                    case 0: {
                        String[] labels = MenuActions.equipFullLabels;
                        int[] codes = MenuActions.equipFullCodes;
                        menu.setItems(labels, codes);
                        menu.show();
                        break;
                    }
                    case 1:
                    case 2: {
                        String[] labels = MenuActions.useLabels;
                        int[] codes = MenuActions.useCodes;
                        menu.setItems(labels, codes);
                        menu.show();
                        break;
                    }
                    case 3: {
                        String[] equipLabels = MenuActions.equipMenuLabels;
                        int[] equipCodes = MenuActions.equipMenuCodes;
                        String idText = activeGrid.itemIds[curSlot] + "";
                        // Same 4-character id test as the key-0 path, here choosing the
                        // alternative equip list.
                        if (idText.length() == 4) {
                            equipLabels = MenuActions.equipNoRevertLabels;
                            equipCodes = MenuActions.equipNoRevertCodes;
                        }
                        menu.setItems(equipLabels, equipCodes);
                        menu.show();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // States 1, 5 and 9 share one pattern: skip empty cells, otherwise show that state's
            // list.
            case 1: {
                int putSlot = activeGrid.findCellIndex(activeGrid.cursorRow, activeGrid.cursorCol);
                if (activeGrid.isEmptyCell(putSlot)) {
                    break;
                }
                menu.setItems(MenuActions.putOnLabels, MenuActions.putOnCodes);
                menu.show();
                break;
            }
            case 5: {
                int putInSlot = activeGrid.findCellIndex(activeGrid.cursorRow, activeGrid.cursorCol);
                if (activeGrid.isEmptyCell(putInSlot)) {
                    break;
                }
                menu.setItems(MenuActions.putInLabels, MenuActions.putInCodes);
                menu.show();
                break;
            }
            case 9: {
                int sellSlot = activeGrid.findCellIndex(activeGrid.cursorRow, activeGrid.cursorCol);
                if (activeGrid.isEmptyCell(sellSlot)) {
                    break;
                }
                menu.setItems(MenuActions.sellLabels, MenuActions.sellCodes);
                menu.show();
                break;
            }
            // States 17, 55 and 226 send without a menu, each under its own message id, through
            // sendItemAction.
            case 17:
                sendItemAction(1048579);
                break;
            case 27: {
                int petSlot = activeGrid.findCellIndex(activeGrid.cursorRow, activeGrid.cursorCol);
                // The locked check comes before the empty check, so a locked flag on an empty cell
                // still shows the bound-item notice.
                if (activeGrid.locked[petSlot]) {
                    MessageBox.show("此物品已绑定,不能发送!", "确定", "", 0, 0);
                    break;
                }
                if (!activeGrid.isEmptyCell(petSlot)) {
                    byte owner = activeGrid.getOwner();
                    short itemKey = activeGrid.positions[petSlot];
                    int itemId = activeGrid.itemIds[petSlot];
                    int subId = activeGrid.icons[petSlot];
                    // The item is cleared from the shared bag data at the same index it has in
                    // this page before it is copied across.
                    InventoryMessageDispatcher.instance().bagList.getSlot(owner).itemIds[petSlot] = -1;
                    /* 将物品放入目标界面的格子 */
                    Screen mailScreen = GuideManager.getInstance().findByType(26);
                    GridView board = (GridView) mailScreen.findChild(90);
                    int barSlot = board.findCellIndex(board.cursorRow, board.cursorCol);
                    // coins grows by 10 only when the target cell was empty, so replacing an item
                    // in a filled cell does not add again.
                    if (board.itemIds[barSlot] == -1) {
                        GridView.coins += 10;
                    }
                    board.icons[barSlot] = subId;
                    board.itemIds[barSlot] = itemId;
                    board.positions[barSlot] = (short) barSlot;
                    board.counts[barSlot] = activeGrid.counts[petSlot];
                    board.nameColors[barSlot] = activeGrid.nameColors[petSlot];
                    board.kinds[barSlot] = activeGrid.kinds[petSlot];
                    // The static slotOwners and slotKeys arrays record where the item came from,
                    // indexed by the target cell.
                    GridView.slotOwners[barSlot] = owner;
                    GridView.slotKeys[barSlot] = itemKey;
                    ((Button) mailScreen.findChild(5)).setLabel("0</&<16><16>103></#ffff00>" + GridView.coins + "</&<16><16>102></#ffff00>");
                    // The button label is refreshed from coins before this screen is popped.
                    GuideManager.getInstance().pop();
                }
                break;
            }
            // Appends an item tag to the chat text. The key is padded to two digits: owner 1 with
            // key 7 gives "[1:07]", and key 123 gives "[1:123]".
            case 33: {
                int hornSlot = activeGrid.findCellIndex(activeGrid.cursorRow, activeGrid.cursorCol);
                if (activeGrid.isEmptyCell(hornSlot)) {
                    break;
                }
                short key = activeGrid.positions[hornSlot];
                String item = "[" + activeGrid.getOwner() + ":" + (key < 10 ? "0" + key : "" + key) + "]";
                String msgStr = ChatPanel.defaultText + item;
                // The length limit counts the whole combined text. When it is over 30 characters,
                // the notice is shown and defaultText keeps its old value.
                if (msgStr.length() > 30) {
                    MessageBox.show("聊天字数不能超过30个字!", "确定", "", 0, 0);
                    break;
                }
                ChatPanel.defaultText = msgStr;
                // With chat ready the tag goes to the open chat target. Otherwise the horn dialog
                // opens with the new text.
                if (GameHud.chatReady) {
                    GameHud.openChat(GameHud.chatTarget, GameHud.chatTargetId);
                } else {
                    ChatPanel.showHornDialog(BroadcastBanner.chatTab, null, ChatPanel.defaultText);
                }
                GuideManager.getInstance().pop();
                break;
            }
            case 37:
                // savedCount is set before the check, so it also holds when the confirmation
                // dialog opens instead of sendShortcutItem.
                if (activeGrid.itemIds[slotIndex] != -1) {
                    ActionSprite.savedCount = activeGrid.itemIds[slotIndex];
                    if (ActionSprite.selecting) {
                        MessageBox.show("已有东西,还换吗?", "确定", "返回", 167837715, 0);
                        break;
                    }
                    GridView.sendShortcutItem();
                }
                break;
            // This state shows its list without an empty-cell check.
            case 46:
                menu.setItems(MenuActions.putOnAltLabels, MenuActions.putOnAltCodes);
                menu.show();
                break;
            case 55:
                sendItemAction(1638404);
                break;
            // Guide step: the menu opens only while NPC child 197 is ready. Handling menu id
            // 1966086 later clears that flag, so this path closes after use.
            case 95: {
                Screen screen = GuideManager.getInstance().getCurrent();
                PopupItem buyNpc = (Npc) screen.findChild(197);
                Npc guideNpc = (Npc) screen.findChild(199);
                // The tip on NPC 199 changes even when the cell turns out to be empty and no menu
                // opens.
                if (buyNpc.ready) {
                    guideNpc.tip = "选择“装备”穿上刚获得的装备";
                    int slot = activeGrid.findCellIndex(activeGrid.cursorRow, activeGrid.cursorCol);
                    if (!activeGrid.isEmptyCell(slot)) {
                        menu.setItems(MenuActions.equipSimpleLabels, MenuActions.equipSimpleCodes, MenuActions.enabledFlags);
                        menu.show();
                    }
                }
                break;
            }
            case 98: {
                Screen screen = GuideManager.getInstance().getCurrent();
                PopupItem buyNpc = (Npc) screen.findChild(197);
                Npc guideNpc = (Npc) screen.findChild(199);
                if (buyNpc.ready) {
                    guideNpc.tip = "选择“装备”穿上刚获得的坐骑";
                    int slot = activeGrid.findCellIndex(activeGrid.cursorRow, activeGrid.cursorCol);
                    if (!activeGrid.isEmptyCell(slot)) {
                        menu.setItems(MenuActions.equipSimpleLabels, MenuActions.equipSimpleCodes, MenuActions.enabledFlags);
                        menu.show();
                    }
                }
                break;
            }
            case 226:
                sendItemAction(1638421);
                break;
            default:
                break;
        }
    }

    /**
     * Closes the context menu without sending anything.
     */
    private void cancel() {
        menu.dismiss();
    }

    /**
     * Sets the input mode directly with no range check. Values other than 0 and 1 make handleKeys
     * ignore keys.
     */
    public final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Only the context menu is painted in the focus pass. Pages and tabs are drawn in draw.
     */
    @Override
    public final void drawFocus(CanvasPainter painter) {
        menu.paint(painter);
    }

    @Override
    public final void setWidgetId(short n) {
        this.widgetId = n;
        // Every page gets the id, not just the active one, so switching tabs keeps payloads
        // consistent.
        for (int i = 0; i < slots.length; i++) {
            slots[i].setWidgetId(n);
        }
    }

    @Override
    protected final boolean isMenuOpen() {
        return menu.isVisible();
    }

    /**
     * Runs the entry chosen in the context menu. All values are read from the cursor cell before
     * the switch, so the cursor must point at a valid slot. Each case writes its own byte layout,
     * and menu.sendSelected() sends it under the chosen id.
     */
    private void handleAction() {
        int slotIndex = activeGrid.findCellIndex(activeGrid.cursorRow, activeGrid.cursorCol);
        byte owner = activeGrid.owner;
        int itemId = activeGrid.itemIds[slotIndex];
        short itemKey = activeGrid.positions[slotIndex];
        // counts holds bytes, so the count written in several layouts is one byte wide.
        byte itemCount = activeGrid.counts[slotIndex];
        ByteStream message = new ByteStream((byte) 0);
        // Field order differs from case to case, for example key, id, count, owner versus owner,
        // id, key, count. Keep each layout as written.
        switch (menu.getSelectedId()) {
            case 393219: {
                int sp = activeGrid.findCellIndex(activeGrid.cursorRow, activeGrid.cursorCol);
                // A stack of one or fewer cannot be split. The notice is shown and the menu closes
                // without loading the split UI.
                if (activeGrid.counts[sp] <= 1) {
                    MessageBox.show("物品无法拆分", "确定", null, -1, -1);
                    menu.dismiss();
                    break;
                }
                UiDataLoader.getInstance().loadResource("ui/dat/packSplit.ui", 54, true, "ui/dat/packSplit.dat");
                menu.dismiss();
                break;
            }
            case 393220:
                // Starts a selection on the page. From here on handleKeys passes every key to
                // moveCursor until the page clears selecting.
                activeGrid.startSelection();
                menu.dismiss();
                break;
            case 393221:
                message.writeByte(owner);
                message.writeShort(itemKey);
                menu.setItemData(message);
                menu.sendSelected();
                menu.dismiss();
                GameView.showOverlay();
                break;
            case 393222:
                message.writeByte(owner);
                message.writeShort(itemKey);
                // For items that pass needsConfirm, the ready message goes to a confirmation
                // dialog and is sent only on confirm. Other items are sent at once.
                if (GridView.needsConfirm(activeGrid.nameColors[slotIndex])) {
                    MessageBox dialog = new MessageBox("是否丢弃物品？");
                    dialog.setConfirm("确定", 393222, message);
                    dialog.setCancel("取消", -1, null);
                    MessageBox.enqueue(dialog);
                    menu.dismiss();
                    break;
                }
                menu.setItemData(message);
                menu.sendSelected();
                menu.dismiss();
                GameView.showOverlay();
                break;
            case 393224:
                message.writeShort(itemKey);
                message.writeInt(itemId);
                message.writeByte(itemCount);
                message.writeByte(owner);
                menu.setItemData(message);
                menu.sendSelected();
                menu.dismiss();
                GameView.showOverlay();
                break;
            case 393229: {
                message.writeByte(getWidgetId());
                message.writeByte(owner);
                message.writeShort(itemKey);
                menu.setItemData(message);
                menu.sendSelected();
                menu.dismiss();
                GameView.showOverlay();
                // Repeats the 4-character id test used on the key-0 path, after the message is
                // sent.
                String idText = activeGrid.itemIds[slotIndex] + "";
                if (idText.length() == 4) {
                    GameSettings.settingByteF = (byte) getWidgetId();
                    GameSettings.settingShort = activeGrid.positions[slotIndex];
                    GameSettings.settingInt = activeGrid.itemIds[slotIndex];
                    GameSettings.settingByteG = 3;
                }
                break;
            }
            // Menu ids 393239, 786439, 786442 and 851976 send with no item data set here.
            case 393239:
                menu.sendSelected();
                menu.dismiss();
                break;
            case 393244:
            case 1048593:
            case 1048595:
                message.writeByte(getWidgetId());
                message.writeByte(activeGrid.getOwner());
                message.writeShort(activeGrid.positions[slotIndex]);
                message.writeInt(activeGrid.itemIds[slotIndex]);
                menu.setItemData(message);
                menu.sendSelected();
                menu.dismiss();
                break;
            case 655379:
                message.writeByte(owner);
                message.writeInt(itemId);
                message.writeShort(itemKey);
                message.writeByte(itemCount);
                menu.setItemData(message);
                menu.sendSelected();
                menu.dismiss();
                break;
            case 655400:
                message.writeByte(getWidgetId());
                message.writeByte(owner);
                message.writeShort(itemKey);
                menu.setItemData(message);
                menu.sendSelected();
                menu.dismiss();
                break;
            case 786435:
                message.writeByte(owner);
                message.writeShort(itemKey);
                message.writeInt(itemId);
                message.writeByte(itemCount);
                // Same confirmation pattern as discarding: items that pass needsConfirm go to a
                // dialog carrying the ready message.
                if (GridView.needsConfirm(activeGrid.nameColors[slotIndex])) {
                    MessageBox dialog = new MessageBox("是否卖出物品？");
                    dialog.setConfirm("确定", 786435, message);
                    dialog.setCancel("取消", -1, null);
                    MessageBox.enqueue(dialog);
                    menu.dismiss();
                    break;
                }
                menu.setItemData(message);
                menu.sendSelected();
                menu.dismiss();
                break;
            case 786437:
                // Reads the currently selected object, so one must exist when this entry is
                // chosen.
                message.writeInt(ObjectManager.getSelected().id);
                message.writeByte(getWidgetId());
                message.writeByte(owner);
                message.writeShort(itemKey);
                menu.setItemData(message);
                menu.sendSelected();
                menu.dismiss();
                break;
            case 786439:
            case 786442:
                menu.sendSelected();
                menu.dismiss();
                break;
            case 851971:
                message.writeByte(owner);
                message.writeInt(itemId);
                message.writeShort(itemKey);
                message.writeByte(itemCount);
                menu.setItemData(message);
                menu.sendSelected();
                menu.dismiss();
                break;
            case 851973:
                message.writeByte(getWidgetId());
                message.writeByte(owner);
                message.writeShort(itemKey);
                menu.setItemData(message);
                menu.sendSelected();
                menu.dismiss();
                break;
            case 851976:
                menu.sendSelected();
                menu.dismiss();
                break;
            // Guide step: sends the item, then moves the guide on by updating the tip and swapping
            // which NPC is ready.
            case 1966086: {
                message.writeShort(itemKey);
                message.writeInt(itemId);
                message.writeByte(itemCount);
                message.writeByte(owner);
                menu.setItemData(message);
                menu.sendSelected();
                menu.dismiss();
                GameView.showOverlay();
                /* 引导流程：切换提示 */
                Screen curScreen = GuideManager.getInstance().getCurrent();
                PopupItem buyNpc = (Npc) curScreen.findChild(197);
                PopupItem equipNpc = (Npc) curScreen.findChild(198);
                ((Npc) curScreen.findChild(199)).tip = "点击“右软键”关闭背包菜单";
                // With buyNpc no longer ready, the guide states 95 and 98 in handleMenuAction stop
                // opening menus. equipNpc takes over.
                buyNpc.ready = false;
                equipNpc.ready = true;
                break;
            }
            case 167837748: {
                int cur = activeGrid.findCellIndex(activeGrid.cursorRow, activeGrid.cursorCol);
                // The menu stays open when the cell is empty or locked, and closes only after the
                // copy succeeds.
                if (!activeGrid.isEmptyCell(cur)) {
                    if (activeGrid.locked[cur]) {
                        MessageBox.show("此物品已绑定,不能售出!", "确定", "", 0, 0);
                        break;
                    }
                    ((Button) GuideManager.getInstance().findByType(46).findChild(129)).setLabel("</#" + Integer.toHexString(activeGrid.nameColors[cur]) + ">" + activeGrid.names[cur]);
                    GridView basket = (GridView) GuideManager.getInstance().findByType(46).findChild(128);
                    // The item is copied into cell 0 of grid child 128 on the type-46 screen. Its
                    // bag and slot are kept in GameSettings.
                    basket.itemIds[0] = activeGrid.itemIds[cur];
                    basket.icons[0] = activeGrid.icons[cur];
                    basket.counts[0] = activeGrid.counts[cur];
                    basket.nameColors[0] = activeGrid.nameColors[cur];
                    basket.kinds[0] = activeGrid.kinds[cur];
                    // The slot index is narrowed to a byte, so it holds its value only for indexes
                    // up to 127.
                    GameSettings.auctionSellBag = activeGrid.owner;
                    GameSettings.auctionSellSlot = (byte) cur;
                    menu.dismiss();
                }
                break;
            }
            case 167837753:
                cancel();
                break;
            default:
                break;
        }
    }

    @Override
    public final void drawOverlay(CanvasPainter painter) {
        // Only the active page's overlay is drawn.
        activeGrid.drawOverlay(painter);
    }

    @Override
    public final void handleMenuKeys() {
        // The menu handles its own navigation first. Then key 14 or 17 runs the chosen entry and
        // key 18 closes it.
        menu.handleKeys();
        if (acceptKey(14) || acceptKey(17)) {
            handleAction();
        } else if (acceptKey(18)) {
            cancel();
        }
    }

    /**
     * Needs 0 <= index < slots.length. It does not change selectedIndex, so callers set both.
     */
    public final void selectSlot(int index) {
        activeGrid = slots[index];
    }

    public final GridView getSlot(int index) {
        return slots[index];
    }

    @Override
    public final void onShow() {
        // Every page gets onShow, including hidden ones, so switching tabs later shows prepared
        // pages.
        for (int i = 0, len = slots.length; i < len; i++) {
            slots[i].onShow();
        }
    }

    @Override
    protected final void onLayout() {
    }

    @Override
    protected final void onPointerDown() {
        // A bottom-left touch acts like key 14 or 17 in grid mode and runs handleMenuAction for
        // the current cursor cell.
        if (GameView.isBottomLeftHit()) {
            handleMenuAction();
            return;
        }
        switch (mode) {
            case 0: {
                for (int i = 0; i < slotCount; i++) {
                    // Same tab spacing as draw: 115 pixels per tab from screenX.
                    int tabX = screenX + (tabWidth + tabGap) * i;
                    if (GameView.consumeTouchIn(tabX, screenY, tabWidth, tabHeight)) {
                        selectedIndex = i;
                        selectSlot(selectedIndex);
                        return;
                    }
                }
                // The touch grid covers the visible rows, and scrollRow is added to get the real
                // row. Example: scrollRow 2 and a touch on visible row 1 select grid row 3.
                for (int row = 0; row < activeGrid.rows; row++) {
                    for (int col = 0; col < activeGrid.cols; col++) {
                        int cellX = activeGrid.screenX + (GridView.cellWidth + GridView.gapX) * col;
                        int cellY = activeGrid.screenY + (GridView.cellHeight + GridView.gapY) * row;
                        // The hit box includes the gap, so touches between cells select the cell
                        // to the left or above.
                        if (GameView.consumeTouchIn(cellX, cellY, GridView.cellWidth + GridView.gapX, GridView.cellHeight + GridView.gapY)) {
                            // A touch on a missing cell is still consumed and returns without
                            // entering grid mode.
                            if (activeGrid.findCellIndex(activeGrid.scrollRow + row, col) != -1) {
                                activeGrid.cursorRow = activeGrid.scrollRow + row;
                                activeGrid.cursorCol = col;
                                mode = 1;
                                activeGrid.setCursorShown(true);
                                activeGrid.updateSelection();
                            }
                            return;
                        }
                    }
                }
                break;
            }
            case 1: {
                // In grid mode a tab touch switches pages and drops back to tab mode with the
                // cursor hidden. Any other touch goes to the page.
                for (int i = 0; i < slotCount; i++) {
                    int tabX = screenX + (tabWidth + tabGap) * i;
                    if (GameView.consumeTouchIn(tabX, screenY, tabWidth, tabHeight)) {
                        selectedIndex = i;
                        mode = 0;
                        activeGrid.setCursorShown(false);
                        selectSlot(selectedIndex);
                        return;
                    }
                }
                activeGrid.onPointerDown();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets the index only. activeGrid follows on the next selectSlot call, and the value must stay
     * within 0..slotCount-1 for the code that indexes slots with it.
     */
    public final void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    protected final void onPointerUp() {
        // A release over the menu runs the highlighted entry. A bottom-right release is turned
        // into key 18, which handleMenuKeys treats as cancel.
        if (menu.isPointerOver()) {
            handleAction();
        } else if (GameView.isBottomRightHit()) {
            GameView.pressKey(18);
        } else {
            menu.handlePointer();
        }
    }

    @Override
    public final void onSelect() {
        // A touch inside the active page resets to tab mode and reselects selectedIndex, which
        // also brings activeGrid back in line after setSelectedIndex.
        if (GameView.consumeTouchIn(activeGrid.screenX, activeGrid.screenY, activeGrid.screenWidth,
                activeGrid.screenHeight)) {
            selectSlot(selectedIndex);
            mode = 0;
            return;
        }
        // A touch on a tab selects that page in tab mode. Touches elsewhere change nothing.
        for (int i = 0; i < slotCount; i++) {
            int tabX = screenX + (tabWidth + tabGap) * i;
            if (GameView.consumeTouchIn(tabX, screenY, tabWidth, tabHeight)) {
                selectedIndex = i;
                selectSlot(selectedIndex);
                mode = 0;
                return;
            }
        }
    }

    @Override
    protected final void onDeselect() {
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Refreshes the selection of the active page only.
     */
    public final void refresh() {
        activeGrid.updateSelection();
    }
}
