/*
 * Turns binary screen descriptions into widget trees. loadResource reads one or two asset files
 * into a ByteStream, and readView reads the design size, the screen size and a list of widgets
 * with their positions, focus links and flags. When the stream carries data, readLayout then reads
 * per-widget content chosen by each widget's class and id. The private readers for grids, lists,
 * text menus, packs and NPC views all consume that one stream in strict field order, so every
 * branch must read exactly the fields the producer wrote. Pack contents are shared with
 * InventoryMessageDispatcher's bag list through the copy helpers, and option lists are rebuilt
 * from this object's tables and switch arrays.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.util.ActionPlayer;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.util.SpriteEntry;
import com.ixvidor.dispatch.InventoryMessageDispatcher;
import com.ixvidor.cache.SpriteCache;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.actor.Player;
import com.ixvidor.view.actor.SpriteBase;
import com.ixvidor.view.actor.SpriteTable;
import com.ixvidor.view.actor.Unit;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Holds the option tables and switch states that the option-list builders read, plus the per-cell
 * extras filled by one grid format; the parsing helpers are mostly static, while readView,
 * readLayout and the option builders need the instance from getInstance.
 */
public final class UiDataLoader {

    public static ByteStream reader;

    /**
     * Stays null until the first getInstance call creates the shared loader.
     */
    private static UiDataLoader instance = null;

    /**
     * Lets only the first button with a positive count take focus during one readLayout pass;
     * readLayout sets it back to true on entry and the button branch clears it.
     */
    private boolean firstPass = true;

    /**
     * Each row is a traffic-mode label plus a status cell; readPanelState blanks every status cell
     * and writes the current marker into the row matching GameHud.getTrafficMode(). Being static,
     * the marker written here is shared by every loader instance.
     */
    private static String trafficModes[][] = {
        {
            "</#00FF00>高级模式", ""
        }, {
            "</#FFFF00>中级模式", ""
        }, {
            "</#FF0000>低级模式", ""
        }
    };

    /**
     * Tooltips for the traffic rows, matched to trafficModes by index.
     */
    private String trafficDescriptions[] = {
        "获得最佳游戏体验，</#00FF00>流量正常", "关闭其他玩家动作，</#FFFF00>节省流量消耗", "不显示其他玩家，</#FF0000>流量消耗极低"
    };

    /**
     * Target-selection rows, label plus status cell, remarked the same way from
     * GameHud.getTargetMode() before each display.
     */
    private String modeOptions[][] = {
        {
            "自由模式", ""
        }, {
            "任务模式", ""
        }, {
            "PK模式", ""
        }
    };

    /**
     * Tooltips paired by index with modeOptions.
     */
    private String modeDescriptions[] = {
        "自动选择离你最近的目标。", "自动选择离你最近的怪物或NPC。", "自动选择离你最近的敌对玩家。"
    };

    /**
     * Connection-type rows whose status cell marks the entry whose index equals
     * GameView.getNetInfo().
     */
    private String connectionModes[][] = {
        {
            "移动梦网", ""
        }, {
            "GPRS", ""
        }
    };

    /**
     * Tooltips paired by index with connectionModes; they carry inline colour markup.
     */
    private String connectionDescriptions[] = {
        "使用移动梦网连接方式进入游戏，适用于</#0x00ff00>移动梦网</#0xffffff>模式。",
        "使用GPRS连接方式进入游戏。适用于</#0x00ff00>GPRS</#0xffffff>模式。"
    };

    /**
     * Refusal switch rows; fillRefuseOptions rewrites the second column from switchStates before
     * building the list.
     */
    private String refuseOptions[][] = {
        {
            "拒绝组队", "</#ff0000>关闭"
        }, {
            "拒绝交易", "</#ff0000>关闭"
        }, {
            "拒绝申请入帮", "</#ff0000>关闭"
        }
    };

    /**
     * One entry per refuseOptions row: 1 shows the on text, 0 the off text, and any other value
     * leaves the previous text in place. The value is also stored as that row's dataId.
     */
    public byte switchStates[] = new byte[3];

    /**
     * Chat channel rows, rewritten from chatStates by fillChatOptions.
     */
    private String chatOptions[][] = {
        {
            "队伍聊天", "</#00ff00>开启"
        }, {
            "帮会聊天", "</#00ff00>开启"
        }, {
            "联盟聊天", "</#00ff00>开启"
        }, {
            "区域聊天", "</#00ff00>开启"
        }, {
            "世界聊天", "</#00ff00>开启"
        }
    };

    /**
     * Five channel switches, all starting at 1 so every channel first shows as on; index i drives
     * chatOptions row i.
     */
    public int chatStates[] = {
        1, 1, 1, 1, 1
    };

    /**
     * Per-cell byte read by grid format 228, indexed by the cell position from the stream;
     * replaced with a new array of that format's cell count each time it runs.
     */
    public byte byteValues[];

    /**
     * Per-cell short read alongside byteValues by grid format 228.
     */
    public short shortValues[];

    /**
     * Builds a two-layer animation: a new player over the pet's texture set, set to targetMode,
     * non-mirrored and looping, is attached as sprite 100 of a second player built over the pet's
     * body animation. The outer player is returned with no action of its own; showPlayerView sets
     * it.
     */
    private static ActionPlayer createTargetView(Player pet, int targetMode)
    {
        ActionPlayer animPlayer = new ActionPlayer();
        ActionPlayer src = pet.getTextureSet();
        ActionPlayer texSet = new ActionPlayer();
        texSet.init(src.getSprites(), src.getLayout());
        texSet.setAction(targetMode);
        texSet.setMirrored(false);
        texSet.setLoop(true);
        ActionPlayer src2 = pet.getBodyAnim();
        animPlayer.init(src2.getSprites(), src2.getLayout());
        // The same sprite index 100 is used by readNpcView and by Npc id 98 in readLayout when one
        // animation is nested inside another.
        animPlayer.setSprite(100, texSet);
        return animPlayer;
    }

    /**
     * Creates the shared loader on the first call; later calls return that same object.
     */
    public static UiDataLoader getInstance() {
        if (instance == null) instance = new UiDataLoader();
        return instance;
    }

    /**
     * Reads a chat panel record: one byte, a position, width and height, a tab count with that
     * many tab titles, and four closing shorts. The first byte and the closing shorts are consumed
     * without use so the next widget starts at the right place in the stream.
     */
    private static ChatPanel readChatPanel(ByteStream reader, Screen screen, byte id) {
        reader.readByte();
        short[] pos = readPosition(reader, screen);
        short x = pos[0];
        short y = pos[1];
        short width = reader.readShort();
        short height = reader.readShort();
        ChatPanel panel = new ChatPanel(id, x, y, width, height, screen);
        int count = reader.readInt();
        panel.tabs = new String[count];
        for (int i = 0; i < count; i++) {
            panel.tabs[i] = reader.readUTF();
        }
        reader.readShort();
        reader.readShort();
        reader.readShort();
        reader.readShort();
        // Called only after every tab holds its title.
        panel.layoutChat();
        return panel;
    }

    /**
     * Reads an item list panel's position, width, height and one unused short. Only type 3 carries
     * more: a byte count followed by that many shorts, stored as the page offsets that
     * readListRows, addItemRow and the option builders later use as column widths.
     */
    private static ItemListPanel readItemListPanel(ByteStream reader, byte type, Screen screen, byte id) {
        short[] pos = readPosition(reader, screen);
        short x = pos[0];
        short y = pos[1];
        short width = reader.readShort();
        short height = reader.readShort();
        reader.readShort();
        ItemListPanel panel = new ItemListPanel(id, x, y, width, height, screen, type);
        if (type == 3) {
            byte count = reader.readByte();
            short[] arr = new short[count];
            for (int i = 0; i < count; i++) {
                arr[i] = reader.readShort();
            }
            panel.setPageOffsets(arr);
            return panel;
        } else {
            return panel;
        }
    }

    /**
     * Reads one full item record into the cell it names and returns that cell index. Field order
     * is fixed: id, icon, name, kind, count, max count, name colour, extra, enabled, level,
     * locked, type, code, cost, tooltip and description. The slot must fall inside the arrays
     * sized earlier by initCells or setUsableCount.
     */
    public static short readItemSlot(ByteStream stream, GridView grid)
    {
        short slot = stream.readShort();
        grid.itemIds[slot] = stream.readInt();
        grid.icons[slot] = stream.readInt();
        grid.names[slot] = stream.readUTF();
        grid.kinds[slot] = stream.readByte();
        grid.counts[slot] = stream.readByte();
        grid.maxCounts[slot] = stream.readByte();
        grid.nameColors[slot] = stream.readInt();
        grid.extras[slot] = stream.readByte();
        grid.enabled[slot] = stream.readBoolean();
        grid.levels[slot] = stream.readInt();
        grid.locked[slot] = stream.readBoolean();
        grid.types[slot] = stream.readByte();
        grid.slotCodes[slot] = stream.readShort();
        grid.costs[slot] = stream.readInt();
        grid.tooltips[slot] = stream.readUTF();
        grid.descriptions[slot] = stream.readUTF();
        grid.positions[slot] = slot;
        // A count of zero or less marks an empty slot; the whole record is still read first so the
        // stream stays aligned, and only then is the cell cleared.
        if (grid.counts[slot] <= 0) {
            grid.clearCell(slot);
        }
        return slot;
    }

    /**
     * Reads pack contents straight into the dispatcher's bag list: for as many packs as that list
     * holds, an index byte picks the pack, which gets that index as owner and is then filled by
     * readSlots.
     */
    private static void readPacks(ByteStream stream)
    {
        InventoryMessageDispatcher dispatcher = InventoryMessageDispatcher.instance();
        ItemGrid bag = dispatcher.bagList;
        int packs = bag.slotCount;
        for (int i = 0; i < packs; i++) {
            // The pack index comes from the stream, not the loop counter, so packs may arrive in
            // any order.
            byte packIndex = stream.readByte();
            GridView pack = bag.slots[packIndex];
            pack.setOwner(packIndex);
            readSlots(pack, stream);
        }
    }

    /**
     * Builds an NPC preview from the local player's texture set plus equipment layers read from
     * the stream, then optionally wraps it in a mount animation. Each layer is a group index and a
     * list of equipment ids; the ids are turned into image names, registered with SpriteCache and
     * bound over that group's frames.
     */
    private static void readNpcView(ByteStream stream, Npc npc)
    {
        ActionPlayer bodyAnim = new ActionPlayer();
        ActionPlayer petAnim = new ActionPlayer();
        bodyAnim.init(ObjectManager.getPlayer().getTextureSet().getSprites(), ObjectManager.getPlayer().getTextureSet().getLayout());
        byte layers = stream.readByte();
        for (int i = 0; i < layers; i++) {
            byte slotIdx = stream.readByte();
            byte imgCount = stream.readByte();
            int[] equipIds = new int[imgCount];
            for (int j = 0; j < imgCount; j++) {
                equipIds[j] = stream.readInt();
            }
            int[] frames = SpriteTable.getGroupIds(slotIdx);
            String[] equipImgs = SpriteTable.toImageNames(equipIds);
            // Images are registered before bindSprites reads them from SpriteCache.equipCache.
            SpriteCache.registerEquips(equipImgs);
            bodyAnim.bindSprites(frames, SpriteCache.equipCache, equipImgs);
            bodyAnim.setAction(0);
            bodyAnim.setLoop(true);
        }
        // Without a mount the body animation is used directly and nothing more is read for this
        // NPC.
        boolean hasRide = stream.readBoolean();
        if (!hasRide) {
            npc.action = bodyAnim;
            npc.ready = true;
            return;
        }
        byte mountType = stream.readByte();
        // Mount type 0 puts the body in action 14 and type 1 in action 0; other values leave the
        // body's action as it was.
        switch (mountType) {
            case 0:
                bodyAnim.setAction(14);
                break;

            case 1:
                bodyAnim.setAction(0);
                break;
        }
        byte mountCat = stream.readByte();
        byte mountSlot = stream.readByte();
        SpriteEntry mountTex = SpriteCache.getHorse(mountCat);
        petAnim.init(mountTex.effects, mountTex.data);
        petAnim.setSprite(100, bodyAnim);
        // Each mount slot spans four actions and this picks offset 1 in that block: slot 2 gives
        // action 2 * 4 + 1 = 9.
        petAnim.setAction(mountSlot * 4 + 1);
        petAnim.setLoop(true);
        npc.action = petAnim;
        npc.ready = true;
    }

    /**
     * Fills a shop grid: the cell count sizes and clears the grid, then each record names its cell
     * and carries id, name, colour, max count, icon, description, kind, locked flag, type and
     * code. A trailing int, when positive, moves focus from the text panel with id 0xad to this
     * grid and places the cursor on that cell.
     */
    public static void readShopItems(ByteStream invStream, GridView grid, Screen screen)
    {
        short cellCount = invStream.readShort();
        grid.initCells(cellCount);
        grid.clearAllCells();
        short dataSize = invStream.readShort();
        for (int i = 0; i < dataSize; i++) {
            short shopSlot = invStream.readShort();
            grid.itemIds[shopSlot] = invStream.readInt();
            grid.names[shopSlot] = invStream.readUTF();
            grid.nameColors[shopSlot] = invStream.readInt();
            grid.maxCounts[shopSlot] = invStream.readByte();
            // The icon is a short in this record, while readItemSlot reads it as an int.
            grid.icons[shopSlot] = invStream.readShort();
            grid.descriptions[shopSlot] = invStream.readUTF();
            grid.kinds[shopSlot] = invStream.readByte();
            grid.locked[shopSlot] = invStream.readBoolean();
            grid.types[shopSlot] = invStream.readByte();
            grid.slotCodes[shopSlot] = invStream.readShort();
            grid.positions[shopSlot] = shopSlot;
        }
        // Scroll state is refreshed once, after every record is in place.
        grid.updateScroll();
        int selectedSlot = invStream.readInt();
        // Zero or a negative value means no preselected cell, so focus stays where it was.
        if (selectedSlot > 0) {
            CharacterCreatePanel textPanel = (CharacterCreatePanel)screen.findChild(0xad);
            // Focus moves only when the screen has that text panel; otherwise the index is read
            // and ignored.
            if (textPanel != null) {
                textPanel.setEngaged(false, screen);
                grid.setEngaged(true, screen);
                // The cell index splits by the grid's column count: with 5 columns, cell 12 gives
                // row 12 / 5 = 2 and column 12 % 5 = 2.
                grid.setCursorRow(selectedSlot / grid.getCols());
                grid.setCursorCol(selectedSlot % grid.getCols());
            }
        }
    }

    /**
     * Rebuilds an item list from stream rows: a count byte, then per row a type byte, category
     * int, data id, tooltip, visibility flag and one caption per column. A count of zero or less
     * empties the panel and marks it not ready without reading anything further.
     */
    public static void readListRows(ByteStream reader, ItemListPanel panel)
    {
        panel.clearItems();
        byte count = reader.readByte();
        if (count <= 0) {
            panel.ready = false;
            return;
        }
        short width = panel.getScreenWidth();
        short labelWidths[] = panel.getPageOffsets();
        for (int i = 0; i < count; i++) {
            byte typeId = reader.readByte();
            // Each field is echoed to standard output as it is read.
            System.out.println("index : " + typeId);
            int category = reader.readInt();
            System.out.println("command : " + category);
            int dataId = reader.readInt();
            System.out.println("dataID : " + dataId);
            String tips = reader.readUTF();
            System.out.println("tips : " + tips);
            boolean selected = reader.readBoolean();
            System.out.println("isFocus : " + selected);
            // The column count comes from the panel's page offsets, not from the stream, so the
            // producer must send exactly that many strings per row.
            String columns[] = new String[labelWidths.length];
            for (int j = 0; j < columns.length; j++) {
                columns[j] = reader.readUTF();
                System.out.println("subText[" + j + "] : " + columns[j]);
            }

            Widget item = new Widget(typeId, category);
            item.dataId = dataId;
            item.setTooltip(tips);
            item.width = width;
            item.height = 40;
            item.visible = selected;
            item.addItems(labelWidths, columns);
            panel.addItem(item);
        }

        // Selection, scroll bar and layout are refreshed once after all rows are added.
        panel.selectRow(ItemListPanel.START_ROW);
        panel.updateScrollBar();
        panel.updateLayout();
    }

    /**
     * Fills a text menu according to the widget id. Ids 59 to 62 copy fixed name and value tables
     * from CharacterCreatePanel; 150, 5 and 173 read their entries from the stream; 161 and 144
     * build count choices from the cursor cell of a grid on another screen. Any other id leaves
     * both the menu and the stream untouched.
     */
    private static void readTextMenu(ByteStream stream, short uiType, CharacterCreatePanel textMenu)
    {
        switch (uiType) {
            // The loop runs over the name table and reads the id table at the same index, so the
            // id table needs at least as many entries.
            case 59: {
                textMenu.clearLists();
                String names[] = CharacterCreatePanel.genderTexts;
                int ids[] = CharacterCreatePanel.genderIds;
                for (int i = 0; i < names.length; i++) {
                    textMenu.addEntry(names[i]);
                    textMenu.addValue(ids[i]);
                }

                break;
            }

            case 60: {
                textMenu.clearLists();
                String names[] = CharacterCreatePanel.sectNames;
                int ids[] = CharacterCreatePanel.sectIds;
                for (int i = 0; i < names.length; i++) {
                    textMenu.addEntry(names[i]);
                    textMenu.addValue(ids[i]);
                }

                break;
            }

            case 61: {
                textMenu.clearLists();
                String names[] = CharacterCreatePanel.hairStyleNames;
                int ids[] = CharacterCreatePanel.hairStyleIds;
                for (int i = 0; i < names.length; i++) {
                    textMenu.addEntry(names[i]);
                    textMenu.addValue(ids[i]);
                }

                break;
            }

            case 62: {
                textMenu.clearLists();
                String names[] = CharacterCreatePanel.faceStyleNames;
                int ids[] = CharacterCreatePanel.faceStyleIds;
                for (int i = 0; i < names.length; i++) {
                    textMenu.addEntry(names[i]);
                    textMenu.addValue(ids[i]);
                }

                break;
            }

            // Reads a count, that many entries, then the index to select.
            case 150: {
                byte count = stream.readByte();
                textMenu.clearLists();
                for (int i = 0; i < count; i++) textMenu.addEntry(stream.readUTF());

                byte index = stream.readByte();
                textMenu.setIndex(index);
                break;
            }

            // Only entries follow in the stream; no index is read for this id.
            case 5: {
                byte size = stream.readByte();
                textMenu.clearLists();
                for (int j = 0; j < size; j++) textMenu.addEntry(stream.readUTF());

                break;
            }

            // Reads name and byte pairs, then builds one entry per name showing it between its two
            // neighbours with wraparound: names A, B, C give C A B, A B C and B C A, with the
            // centre name in its own colour. At least two names are needed because names[number -
            // 2] is read.
            case 173: {
                textMenu.clearLists();
                byte number = stream.readByte();
                String names[] = new String[number];
                for (int i = 0; i < number; i++) {
                    names[i] = stream.readUTF();
                    textMenu.addByte(stream.readByte());
                }

                // The first entry takes the last name as its left neighbour, and the entry added
                // after the loop takes the first name as its right neighbour.
                textMenu.addEntry("</#FACE8A>" + names[number - 1] + "   </#FFF99D>" + names[0] + "   </#FACE8A>" + names[1]);
                for (int i = 1; i < number - 1; i++) textMenu.addEntry("</#FACE8A>" + names[i - 1] + "   </#FFF99D>" + names[i] + "   </#FACE8A>" + names[i + 1]);

                textMenu.addEntry("</#FACE8A>" + names[number - 2] + "   </#FFF99D>" + names[number - 1] + "   </#FACE8A>" + names[0]);
                break;
            }

            // Takes the cursor cell of grid 17 on the screen of type 9 and lists 1/max through
            // max/max, so a max count of 3 gives 1/3, 2/3 and 3/3.
            case 161: {
                textMenu.clearLists();
                GridView gridview = (GridView)GuideManager.getInstance().findByType(9).findChild(17);
                int cell = gridview.findCellIndex(gridview.cursorRow, gridview.cursorCol);
                byte max = gridview.maxCounts[cell];
                for (int i = 1; i <= max; i++) {
                    textMenu.addEntry(i + "/" + max);
                }

                break;
            }

            // Uses the active pack of item grid 10 on the screen of type 0; entries run from 1/n
            // to (n-1)/n of the cell's count, so a count of 3 gives 1/3 and 2/3 and a count of 1
            // gives no entries.
            case 144: {
                textMenu.clearLists();
                GridView gridview = ((ItemGrid)GuideManager.getInstance().findByType(0).findChild(10)).activeGrid;
                int cell = gridview.findCellIndex(gridview.cursorRow, gridview.cursorCol);
                byte max = gridview.counts[cell];
                for (int i = 1; i < max; i++) {
                    textMenu.addEntry(i + "/" + max);
                }

                break;
            }
        }
    }

    /**
     * Reads grid content whose record format is chosen by the widget id. Most formats start with a
     * cell count that sizes the grid, and several mark the grid not ready and read nothing more
     * when that count is zero or less. Ids not listed consume nothing from the stream.
     */
    private void readGridState(ByteStream stream, short wType, GridView gridview, Screen screen)
    {
        switch (wType) {
            // Ids 8, 9 and 16 share one format: cell count, record count, then full item records
            // through readItemSlot.
            case 8:
            case 9: {
                short cellCount = stream.readShort();
                gridview.initCells(cellCount);
                gridview.clearAllCells();
                short dataSize = stream.readShort();
                for (int i = 0; i < dataSize; i++) readItemSlot(stream, gridview);

                break;
            }

            case 16: {
                short cellCount = stream.readShort();
                gridview.initCells(cellCount);
                gridview.clearAllCells();
                short dataSize = stream.readShort();
                for (int j = 0; j < dataSize; j++) readItemSlot(stream, gridview);

                break;
            }

            case 17:
                readShopStock(stream, gridview);
                break;

            case 174:
                readShopItems(stream, gridview, screen);
                break;

            case 175:
                readMallItems(stream, gridview);
                break;

            // Every cell starts with an item id; -1 marks an empty cell with no further fields,
            // otherwise a position short names the cell that receives the rest. byteValues and
            // shortValues are replaced with new arrays of the cell count.
            case 228: {
                short cellCount = stream.readShort();
                if (cellCount <= 0) {
                    gridview.ready = false;
                } else {
                    gridview.ready = true;
                    gridview.initCells(cellCount);
                    byteValues = new byte[cellCount];
                    shortValues = new short[cellCount];
                    for (int k = 0; k < cellCount; k++) {
                        gridview.itemIds[k] = stream.readInt();
                        if (gridview.itemIds[k] != -1) {
                            short posIndex = stream.readShort();
                            // Fields after the id land at posIndex, which may differ from k, while
                            // the id itself stays at index k.
                            gridview.nameColors[posIndex] = stream.readInt();
                            gridview.icons[posIndex] = stream.readInt();
                            gridview.positions[posIndex] = posIndex;
                            gridview.kinds[posIndex] = stream.readByte();
                            gridview.names[posIndex] = stream.readUTF();
                            gridview.counts[posIndex] = stream.readByte();
                            byteValues[posIndex] = stream.readByte();
                            shortValues[posIndex] = stream.readShort();
                        }
                    }

                }
                break;
            }

            // One fixed record that fills cell 0; no count is read.
            case 128:
                gridview.itemIds[0] = stream.readInt();
                gridview.icons[0] = stream.readInt();
                gridview.counts[0] = stream.readByte();
                gridview.nameColors[0] = stream.readInt();
                gridview.kinds[0] = stream.readByte();
                break;

            // Cells are read in order; an id of -1 skips the remaining fields of that cell.
            case 143: {
                short cellCount = stream.readShort();
                if (cellCount <= 0) {
                    gridview.ready = false;
                } else {
                    gridview.ready = true;
                    gridview.initCells(cellCount);
                    for (int l = 0; l < cellCount; l++) {
                        gridview.itemIds[l] = stream.readInt();
                        if (gridview.itemIds[l] != -1) {
                            gridview.icons[l] = stream.readInt();
                            gridview.tooltips[l] = stream.readUTF();
                            gridview.nameColors[l] = stream.readInt();
                            gridview.kinds[l] = stream.readByte();
                        }
                    }

                }
                break;
            }

            // Same shape as 228 without the count and the two extra values.
            case 205: {
                short cellCount = stream.readShort();
                if (cellCount <= 0) {
                    gridview.ready = false;
                } else {
                    gridview.ready = true;
                    gridview.initCells(cellCount);
                    for (int i = 0; i < cellCount; i++) {
                        gridview.itemIds[i] = stream.readInt();
                        if (gridview.itemIds[i] != -1) {
                            short posIndex = stream.readShort();
                            gridview.nameColors[posIndex] = stream.readInt();
                            gridview.icons[posIndex] = stream.readInt();
                            gridview.positions[posIndex] = posIndex;
                            gridview.kinds[posIndex] = stream.readByte();
                            gridview.names[posIndex] = stream.readUTF();
                        }
                    }

                }
                break;
            }

            case 152:
                readRewardItems(stream, gridview);
                break;

            // The grid size comes straight from the stream; each record names its cell and carries
            // icon, count, id and name.
            case 216:
            case 217:
            case 218:
            case 219: {
                gridview.initCells(stream.readShort());
                short dataSize = stream.readShort();
                for (int k = 0; k < dataSize; k++) {
                    short shopSlot = stream.readShort();
                    gridview.icons[shopSlot] = stream.readInt();
                    gridview.counts[shopSlot] = stream.readByte();
                    gridview.itemIds[shopSlot] = stream.readInt();
                    gridview.names[shopSlot] = stream.readUTF();
                }

                break;
            }

            // Like 143, but only an icon and a tooltip follow a non-empty id.
            case 223: {
                short cellCount = stream.readShort();
                if (cellCount <= 0) {
                    gridview.ready = false;
                    break;
                }
                gridview.ready = true;
                gridview.initCells(cellCount);
                for (int l = 0; l < cellCount; l++) {
                    gridview.itemIds[l] = stream.readInt();
                    if (gridview.itemIds[l] != -1) {
                        gridview.icons[l] = stream.readInt();
                        gridview.tooltips[l] = stream.readUTF();
                    }
                }

                break;
            }

            // Clears the first six cells; any exception from clearing is swallowed, and the
            // finally block still reads the records so the stream stays in step.
            case 40:
                try {
                    for (int i = 0; i < 6; i++) gridview.clearCell((short)i);

                }
                catch(Exception exception) { }
                finally {
                    short dataSize = stream.readShort();
                    for (int i = 0; i < dataSize; i++) {
                        short opSlot = stream.readShort();
                        gridview.itemIds[opSlot] = stream.readInt();
                        gridview.nameColors[opSlot] = stream.readInt();
                        gridview.icons[opSlot] = stream.readInt();
                        gridview.positions[opSlot] = opSlot;
                        gridview.kinds[opSlot] = stream.readByte();
                        gridview.names[opSlot] = stream.readUTF();
                        gridview.counts[opSlot] = stream.readByte();
                    }

                }
                break;

            // Exactly twelve cells of icon, id and tooltip are read, with no count in the stream.
            case 229:
                for (int i = 0; i < 12; i++) {
                    gridview.icons[i] = stream.readInt();
                    gridview.itemIds[i] = stream.readInt();
                    gridview.tooltips[i] = stream.readUTF();
                }

                break;

            // Three cells, each with one int used as both item id and icon, followed by a name.
            case 231:
                for (int i = 0; i < 3; i++) {
                    gridview.itemIds[i] = gridview.icons[i] = stream.readInt();
                    gridview.names[i] = stream.readUTF();
                }

                break;

            // No cell count here: the grid keeps its current size, and each record names the cell
            // it fills.
            case 39:
            case 147:
            case 151:
            case 93: {
                short dataSize = stream.readShort();
                for (int j = 0; j < dataSize; j++) {
                    short slot = stream.readShort();
                    gridview.itemIds[slot] = stream.readInt();
                    gridview.nameColors[slot] = stream.readInt();
                    gridview.icons[slot] = stream.readInt();
                    gridview.positions[slot] = slot;
                    gridview.kinds[slot] = stream.readByte();
                }

                break;
            }

            // Records fill cells from 0 upward in stream order instead of naming a cell.
            case 90: {
                short dataSize = stream.readShort();
                for (int k = 0; k < dataSize; k++) {
                    gridview.icons[k] = stream.readInt();
                    gridview.itemIds[k] = stream.readInt();
                    gridview.counts[k] = stream.readByte();
                    gridview.nameColors[k] = stream.readInt();
                    gridview.kinds[k] = stream.readByte();
                }

                break;
            }
        }
    }

    /**
     * Fills a list panel according to its widget id: some ids read rows from the stream followed
     * by titles or page numbers, others build rows from the option tables held here. Ids not
     * listed read nothing.
     */
    private void readPanelState(ByteStream reader, short panelType, ItemListPanel panel) {
        switch (panelType) {
            // The rows are followed by exactly three label strings.
            case 162:
                readListRows(reader, panel);
                panel.labels = new String[3];
                panel.labels[0] = reader.readUTF();
                panel.labels[1] = reader.readUTF();
                panel.labels[2] = reader.readUTF();
                return;

            // Marks only the row whose index equals the current target mode; a mode outside 0 to 2
            // leaves every row unmarked.
            case 172: {
                int selected = GameHud.getTargetMode();
                for (int i = 0; i < modeOptions.length; i++) {
                    modeOptions[i][1] = "";
                    if (i == selected) {
                        modeOptions[i][1] = "</#00FF00>当前";
                    }
                }

                addOptionRows(panel, modeOptions, modeDescriptions);
                return;
            }

            // The row count comes from the stream, each row a label and a status string, with no
            // tooltips.
            case 221: {
                String content[][] = new String[reader.readByte()][2];
                for (int i = 0; i < content.length; i++) {
                    content[i][0] = reader.readUTF();
                    content[i][1] = reader.readUTF();
                }

                addOptionRows(panel, content, null);
                return;
            }

            // After the rows come a byte count with three title strings per entry, then the
            // current and maximum page; buttons 200 to 202 in readLayout show the first title of
            // each list.
            case 203: {
                readListRows(reader, panel);
                byte size = reader.readByte();
                panel.titles1 = new String[size];
                panel.titles2 = new String[size];
                panel.titles3 = new String[size];
                for (int j = 0; j < size; j++) {
                    panel.titles1[j] = reader.readUTF();
                    panel.titles2[j] = reader.readUTF();
                    panel.titles3[j] = reader.readUTF();
                }

                panel.curPage = reader.readShort();
                panel.maxPage = reader.readShort();
                break;
            }

            // Page numbers follow the rows only on screens in the listed states; in any other
            // state nothing more is read for this panel.
            case 142:
            case 7:
                readListRows(reader, panel);
                switch (panel.stage.state) {
                    case 35:
                    case 40:
                    case 44:
                    case 47:
                    case 50:
                    case 60:
                    case 78:
                    case 211:
                    case 12:
                        panel.curPage = reader.readShort();
                        panel.maxPage = reader.readShort();
                        return;
                }
                return;

            // After the rows come a count of name and level pairs, a tag string, then the current
            // and maximum page; buttons 139 to 141 in readLayout show the first name, the first
            // level and the tag.
            case 194: {
                readListRows(reader, panel);
                byte size = reader.readByte();
                panel.names = new String[size];
                panel.levels = new String[size];
                for (int k = 0; k < size; k++) {
                    panel.names[k] = reader.readUTF();
                    panel.levels[k] = reader.readUTF();
                }

                panel.tagText = reader.readUTF();
                panel.curPage = reader.readShort();
                panel.maxPage = reader.readShort();
                break;
            }

            // Same marking as id 172, but against the traffic mode.
            case 168: {
                int selected = GameHud.getTrafficMode();
                for (int i = 0; i < trafficModes.length; i++) {
                    trafficModes[i][1] = "";
                    if (i == selected) {
                        trafficModes[i][1] = "</#00FF00>当前";
                    }
                }

                addOptionRows(panel, trafficModes, trafficDescriptions);
                return;
            }

            // Counts type 3 and type 7 objects in two passes and sets the page count at nine rows
            // per page, rounding up: 20 objects give 20 / 9 + 1 = 3 pages and 18 give exactly 2.
            // Rows come from the local object list, not from the stream.
            case 159: {
                ObjectManager.objects.resetCursor();
                SpriteBase sce = ObjectManager.objects.getFirst();
                int total = 0;
                // Each pass starts with resetCursor, since the object list is walked through its
                // own cursor with getFirst and next.
                for (; sce != null; sce = (Unit)ObjectManager.objects.next()) {
                    total = sce.type != 3 ? total : total + 1;
                }

                ObjectManager.objects.resetCursor();
                for (sce = ObjectManager.objects.getFirst(); sce != null; sce = (Unit)ObjectManager.objects.next()) {
                    total = sce.type != 7 ? total : total + 1;
                }

                panel.maxPage = (short) ((total % 9) != 0 ? total / 9 + 1 : total / 9);
                layoutItems(panel);
                return;
            }

            // Refusal switches are built from switchStates with row 0 selected.
            case 225:
                fillRefuseOptions(panel, 0);
                return;

            // Marks the connection row whose index equals GameView.getNetInfo().
            case 209: {
                int index = GameView.getNetInfo();
                for (int i = 0; i < connectionModes.length; i++) {
                    connectionModes[i][1] = "";
                    if (i == index) {
                        connectionModes[i][1] = "</#00FF00>当前";
                    }
                }

                addOptionRows(panel, connectionModes, connectionDescriptions);
                return;
            }

            // Chat switches are built from chatStates with row 0 selected.
            case 169:
                fillChatOptions(panel, 0);
                break;

            default:
                return;
        }
    }

    /**
     * Gives an NPC widget the local player's current look. Mount mode 0 uses the plain texture set
     * in action 0; modes 1 and 2 nest a copy of the texture set inside the body animation through
     * createTargetView, with inner actions 14 and 0, and set the outer action to the player's base
     * offset. Any other mode leaves a new player with no sprites. The result is non-mirrored,
     * looping and marked ready.
     */
    public static void showPlayerView(Npc npc) {
        Player player = ObjectManager.getPlayer();
        ActionPlayer animPlayer = new ActionPlayer();
        switch (player.getMountMode()) {
            case 0:
                ActionPlayer src = player.getTextureSet();
                animPlayer.init(src.getSprites(), src.getLayout());
                animPlayer.setAction(0);
                break;

            case 1:
                animPlayer = createTargetView(player, 0xe);
                animPlayer.setAction(player.getBaseOffset() + 0);
                break;

            case 2:
                animPlayer = createTargetView(player, 0);
                animPlayer.setAction(player.getBaseOffset() + 0);
                break;
        }
        animPlayer.setMirrored(false);
        animPlayer.setLoop(true);
        npc.action = animPlayer;
        npc.ready = true;
    }

    /**
     * Reads a count, uses it as the grid's usable count, then reads that many full item records.
     */
    public static void readSlots(GridView grid, ByteStream reader)
    {
        short count = reader.readShort();
        grid.setUsableCount(count);
        for (int i = 0; i < count; i++) readItemSlot(reader, grid);

    }

    /**
     * Sizes target to the source's cell count and copies every per-cell array, after taking over
     * the source's owner index, so both grids hold the same cells.
     */
    private static void copySlotState(GridView target, GridView source)
    {
        target.setOwner(source.getOwner());
        short count = source.getCellCount();
        target.initCells(count);
        for (int i = 0; i < count; i++) {
            target.itemIds[i] = source.itemIds[i];
            target.locked[i] = source.locked[i];
            target.kinds[i] = source.kinds[i];
            target.names[i] = source.names[i];
            target.nameColors[i] = source.nameColors[i];
            target.maxCounts[i] = source.maxCounts[i];
            target.counts[i] = source.counts[i];
            target.costs[i] = source.costs[i];
            target.icons[i] = source.icons[i];
            target.types[i] = source.types[i];
            target.slotCodes[i] = source.slotCodes[i];
            target.tooltips[i] = source.tooltips[i];
            target.descriptions[i] = source.descriptions[i];
            target.levels[i] = source.levels[i];
            target.extras[i] = source.extras[i];
            target.positions[i] = source.positions[i];
        }
    }

    /**
     * Copies each pack from the dispatcher's bag list into the pack at the same index in itemgrid;
     * the pack count comes from the bag list, so itemgrid must hold at least as many packs.
     */
    public static void copyPackStates(ItemGrid itemgrid)
    {
        InventoryMessageDispatcher dispatcher = InventoryMessageDispatcher.instance();
        ItemGrid bag = dispatcher.bagList;
        int packs = bag.slotCount;
        for (int i = 0; i < packs; i++) {
            GridView pack = bag.slots[i];
            GridView targetPack = itemgrid.slots[i];
            copySlotState(targetPack, pack);
        }

    }

    /**
     * Reads a short pack format straight into itemgrid: per pack an index byte, a usable count,
     * then that many records of slot, icon, id, name and count. The loop runs once per pack in
     * itemgrid while the stream picks which pack each block fills.
     */
    private static void readPackStates(ItemGrid itemgrid, ByteStream stream)
    {
        int packs = itemgrid.slotCount;
        for (int j = 0; j < packs; j++) {
            byte index = stream.readByte();
            GridView gridview = itemgrid.slots[index];
            gridview.setOwner(index);
            short count = stream.readShort();
            gridview.setUsableCount(count);
            for (int k = 0; k < count; k++) {
                short slot = stream.readShort();
                gridview.icons[slot] = stream.readInt();
                gridview.itemIds[slot] = stream.readInt();
                gridview.names[slot] = stream.readUTF();
                gridview.counts[slot] = stream.readByte();
            }

        }

    }

    /**
     * Lists nearby objects nine to a page in three passes: type 3 objects with a head tip first,
     * then type 3 without one, then type 7. The running index carries across passes, and each pass
     * resets the object cursor. On page 2 start is 9, so entries 9 through 17 are shown; the first
     * entry past 17 ends its pass, and any later pass ends on its first match.
     */
    public static void layoutItems(ItemListPanel panel)
    {
        panel.clearItems();
        int start = (panel.curPage - 1) * 9;
        int idx = 0;
        boolean hasPage = false;
        ObjectManager.objects.resetCursor();
        SpriteBase sce = ObjectManager.objects.getFirst();
        for (; sce != null; sce = (Unit)ObjectManager.objects.next()) {
            if (sce.type == 3 && sce.getHeadTip() > 0) {
                if (idx >= start) {
                    if (idx - start > 8) break;
                    addItemRow(panel, sce, idx + start);
                    hasPage = true;
                }
                idx++;
            }
        }

        ObjectManager.objects.resetCursor();
        for (sce = ObjectManager.objects.getFirst(); sce != null; sce = (Unit)ObjectManager.objects.next()) {
            if (sce.type == 3 && sce.getHeadTip() == 0) {
                if (idx >= start) {
                    if (idx - start > 8) break;
                    addItemRow(panel, sce, idx + start);
                    hasPage = true;
                }
                idx++;
            }
        }

        ObjectManager.objects.resetCursor();
        for (sce = ObjectManager.objects.getFirst(); sce != null; sce = (Unit)ObjectManager.objects.next()) {
            if (sce.type == 7) {
                if (idx >= start) {
                    if (idx - start > 8) break;
                    addItemRow(panel, sce, idx + start);
                    hasPage = true;
                }
                idx++;
            }
        }

        // With no row on this page the panel is marked not ready; a filled page leaves the flag as
        // it was.
        if (!hasPage) {
            panel.ready = hasPage;
        }
        panel.selectRow(ItemListPanel.START_ROW);
        panel.updateScrollBar();
        panel.updateLayout();
    }

    /**
     * Builds one two-column row: the object's label, prefixed with inline image markup chosen by
     * head tip 1 to 6, and its subtitle. Head tip 0 shows the bare label and any other value
     * leaves it empty. The panel may have at most two column widths, since one cell is made per
     * width from a two-entry array.
     */
    private static void addItemRow(ItemListPanel panel, SpriteBase sprite, int idx)
    {
        short width = panel.getScreenWidth();
        short labelWidths[] = panel.getPageOffsets();
        int id = sprite.id;
        String label = "";
        switch (sprite.getHeadTip()) {
            case 0:
                label = sprite.label;
                break;

            case 1:
                label = "</&<10><19>107></#ffffff>" + sprite.label;
                break;

            case 2:
                label = "</&<10><19>111></#ffffff>" + sprite.label;
                break;

            case 3:
                label = "</&<10><19>109></#ffffff>" + sprite.label;
                break;

            case 4:
                label = "</&<14><19>108></#ffffff>" + sprite.label;
                break;

            case 5:
                label = "</&<14><19>112></#ffffff>" + sprite.label;
                break;

            case 6:
                label = "</&<14><19>110></#ffffff>" + sprite.label;
                break;
        }
        String labels[] = new String[2];
        labels[0] = label;
        labels[1] = sprite.subtitle;
        Widget item = new Widget(idx, 0);
        item.dataId = id;
        item.setWidth(width);
        item.height = 40;
        item.visible = true;
        for (int i = 0; i < labelWidths.length; i++) {
            Widget cell = new Widget(0, 0);
            String s = labels[i];
            cell.setWidth(labelWidths[i]);
            cell.height = 40;
            cell.setCaption(s);
            item.addChild(cell);
        }

        panel.addItem(item);
    }

    /**
     * Replaces the panel's rows with one 40-pixel row per content entry, filling columns through
     * addItems with the panel's page offsets; when tips is given it needs an entry for every row.
     * The panel is marked ready and the start row selected.
     */
    public static void addOptionRows(ItemListPanel panel, String content[][], String tips[])
    {
        panel.clearItems();
        panel.ready = true;
        short width = panel.getScreenWidth();
        short labelWidths[] = panel.getPageOffsets();
        for (int i = 0; i < content.length; i++) {
            Widget item = new Widget(0, 0);
            if (tips != null) {
                item.setTooltip(tips[i]);
            }
            item.visible = true;
            item.setWidth(width);
            item.height = 40;
            item.addItems(labelWidths, content[i]);
            panel.addItem(item);
        }

        panel.selectRow(ItemListPanel.START_ROW);
        panel.updateScrollBar();
        panel.updateLayout();
    }

    /**
     * Reports whether a screen state uses the 800 by 480 design size; readView checks it before
     * reading the layout, and every state not listed gets 240 by 320.
     */
    public static boolean isLargeLayoutState(int state) {
        switch (state) {
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 20:
            case 21:
            case 22:
            case 27:
            case 29:
            case 30:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 44:
            case 47:
            case 48:
            case 50:
            case 55:
            case 56:
            case 57:
            case 62:
            case 65:
            case 68:
            case 73:
            case 74:
            case 76:
            case 78:
            case 79:
            case 83:
            case 84:
            case 85:
            case 89:
            case 91:
            case 92:
            case 95:
            case 98:
            case 104:
            case 105:
            case 107:
            case 203:
            case 204:
            case 205:
            case 207:
            case 211:
            case 221:
            case 225:
            case 226:
            case 227:
            case 228:
                return true;
        }
        return false;
    }

    /**
     * Reads an item grid's position and size, then a count and that many strings, all handed to
     * the ItemGrid constructor.
     */
    private static ItemGrid readItemGrid(ByteStream reader, Screen screen, byte id)
    {
        short pos[] = readPosition(reader, screen);
        short x = pos[0];
        short y = pos[1];
        short width = reader.readShort();
        short height = reader.readShort();
        short size = reader.readShort();
        String arr[] = new String[size];
        for (int i = 0; i < size; i++) arr[i] = reader.readUTF();

        return new ItemGrid(id, x, y, size, arr, width, height, screen);
    }

    /**
     * Reads a team member preview. A ready flag comes first; when it is false nothing else is read
     * and the NPC keeps its previous animation. Otherwise a body index picks the player sprite set
     * and equipment layers are bound over it as in readNpcView.
     */
    private static void readTeamState(ByteStream stream, Npc npc)
    {
        if (!(npc.ready = stream.readBoolean())) return;
        byte bodyIdx = stream.readByte();
        ActionPlayer bodyAnim = new ActionPlayer();
        SpriteEntry bodyTex = SpriteCache.getPlayer(bodyIdx);
        bodyAnim.init(bodyTex.effects, bodyTex.data);
        byte equipLayers = stream.readByte();
        for (int i = 0; i < equipLayers; i++) {
            byte slotIdx = stream.readByte();
            byte imgCount = stream.readByte();
            int[] equipIds = new int[imgCount];
            for (int j = 0; j < imgCount; j++) {
                equipIds[j] = stream.readInt();
            }
            int[] frames = SpriteTable.getGroupIds(slotIdx);
            String[] equipImgs = SpriteTable.toImageNames(equipIds);
            SpriteCache.registerEquips(equipImgs);
            bodyAnim.bindSprites(frames, SpriteCache.equipCache, equipImgs);
        }

        bodyAnim.setAction(0);
        bodyAnim.setMirrored(false);
        bodyAnim.setLoop(true);
        npc.action = bodyAnim;
    }

    /**
     * Same record format as readShopItems, without the trailing preselection int.
     */
    private static void readMallItems(ByteStream mallStream, GridView grid)
    {
        short cellCount = mallStream.readShort();
        grid.initCells(cellCount);
        grid.clearAllCells();
        short dataSize = mallStream.readShort();
        for (int i = 0; i < dataSize; i++) {
            short shopSlot = mallStream.readShort();
            grid.itemIds[shopSlot] = mallStream.readInt();
            grid.names[shopSlot] = mallStream.readUTF();
            grid.nameColors[shopSlot] = mallStream.readInt();
            grid.maxCounts[shopSlot] = mallStream.readByte();
            grid.icons[shopSlot] = mallStream.readShort();
            grid.descriptions[shopSlot] = mallStream.readUTF();
            grid.kinds[shopSlot] = mallStream.readByte();
            grid.locked[shopSlot] = mallStream.readBoolean();
            grid.types[shopSlot] = mallStream.readByte();
            grid.slotCodes[shopSlot] = mallStream.readShort();
            grid.positions[shopSlot] = shopSlot;
        }

        grid.updateScroll();
    }

    /**
     * Builds caption-only rows: a count byte, then per row a type byte, caption, category, data id
     * and visibility flag. Zero or less marks the panel not ready. Unlike readListRows, the
     * content is resized here instead of refreshing the scroll bar and layout.
     */
    private static void readTextItems(ByteStream reader, ItemListPanel panel)
    {
        panel.clearItems();
        byte count = reader.readByte();
        if (count <= 0) {
            panel.ready = false;
            return;
        }
        short width = panel.getScreenWidth();
        for (int i = 0; i < count; i++) {
            byte typeId = reader.readByte();
            String caption = reader.readUTF();
            int category = reader.readInt();
            int dataId = reader.readInt();
            boolean selected = reader.readBoolean();
            Widget item = new Widget(typeId, category);
            item.dataId = dataId;
            item.width = width;
            item.height = 40;
            item.setCaption(caption);
            item.visible = selected;
            panel.addItem(item);
        }

        panel.resizeContent();
        panel.selectRow(ItemListPanel.START_ROW);
    }

    /**
     * Copies the given grid's packs back into the dispatcher's bag list, the reverse direction of
     * copyPackStates; the pack count again comes from the bag list.
     */
    public static void writePackStates(ItemGrid bagList) {
        InventoryMessageDispatcher instance = InventoryMessageDispatcher.instance();
        ItemGrid ownList = instance.bagList;
        int packNum = ownList.slotCount;
        for (int index = 0; index < packNum; index++) {
            GridView ownGrid = ownList.slots[index];
            GridView sourceGrid = bagList.slots[index];
            copySlotState(ownGrid, sourceGrid);
        }
    }

    /**
     * Returns true only for the listed state codes and false for every other value.
     */
    public static boolean isSpecialCommand(int state) {
        switch (state) {
            case 92:
            case 93:
            case 94:
            case 96:
            case 97:
            case 102:
            case 4:
            case 14:
            case 13:
            case 65:
            case 80:
            case 82:
            case 84:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
                return true;
        }
        return false;
    }

    // Position is either absolute or relative to an already-read sibling widget
    private static short[] readPosition(ByteStream reader, Screen screen) {
        short x = 0;
        short y = 0;
        // The first byte picks the mode: 0 is absolute, 1 is an offset from a corner of a sibling,
        // and 2 is just below a sibling; any other value reads nothing more and yields (0, 0).
        switch (reader.readByte()) {
            case 0:
                x = reader.readShort();
                y = reader.readShort();
                break;

            case 1: {
                byte parentIndex = reader.readByte();
                byte direction = reader.readByte();
                short offsetX = reader.readShort();
                short offsetY = reader.readShort();
                // The index looks up children already added to the screen, so only widgets read
                // earlier can serve as anchors.
                PopupItem parent = (PopupItem)screen.getChildren().elementAt(parentIndex);
                // Direction picks the corner: 0 top-left, 1 top-right, 2 bottom-left, 3
                // bottom-right. With a sibling at (10, 20) of size 50 by 30 and offset (5, 0),
                // direction 3 gives (65, 50); an unknown direction gives (0, 0).
                switch (direction) {
                    case 0:
                        x = (short)(parent.screenX + offsetX);
                        y = (short)(parent.screenY + offsetY);
                        break;

                    case 1:
                        x = (short)(parent.screenX + offsetX + parent.designWidth);
                        y = (short)(parent.screenY + offsetY);
                        break;

                    case 2:
                        x = (short)(parent.screenX + offsetX);
                        y = (short)(parent.screenY + offsetY + parent.designHeight);
                        break;

                    case 3:
                        x = (short)(parent.screenX + offsetX + parent.designWidth);
                        y = (short)(parent.screenY + offsetY + parent.designHeight);
                        break;
                }
                break;
            }

            case 2: {
                byte parentIndex = reader.readByte();
                PopupItem parent = (PopupItem)screen.getChildren().elementAt(parentIndex);
                x = parent.screenX;
                // Places the widget at the sibling's left edge, three pixels below its bottom: a
                // sibling at (10, 20) of height 30 gives (10, 53).
                y = (short)(parent.screenY + parent.designHeight + 3);
                break;
            }
        }
        return new short[] { x, y };
    }

    /**
     * Reads a text panel: one unused byte, a position, a width and an unused string, then entries,
     * the index to select and a sort order. The height is one text line from GameView.lineHeight,
     * not a stream value.
     */
    private static CharacterCreatePanel readTextPanel(ByteStream stream, Screen screen, byte id)
    {
        stream.readByte();
        short pos[] = readPosition(stream, screen);
        short x = pos[0];
        short y = pos[1];
        short width = stream.readShort();
        short height = (short)GameView.lineHeight;
        CharacterCreatePanel panel = new CharacterCreatePanel(id, x, y, width, height, screen);
        stream.readUTF();
        byte count = stream.readByte();
        for (int i = 0; i < count; i++) panel.addEntry(stream.readUTF());

        byte index = stream.readByte();
        panel.setIndex(index);
        panel.setSortOrder(stream.readShort());
        return panel;
    }

    /**
     * Reads shop stock; when the boolean after the cell count is true, no records follow and the
     * grid stays cleared. Records keep a shop name where the other shop formats keep a
     * description, and the selection is refreshed only if the grid has focus.
     */
    private static void readShopStock(ByteStream stream, GridView grid)
    {
        short cellCount = stream.readShort();
        grid.initCells(cellCount);
        grid.clearAllCells();
        boolean empty = stream.readBoolean();
        if (!empty) {
            short dataSize = stream.readShort();
            for (int i = 0; i < dataSize; i++) {
                short shopSlot = stream.readShort();
                grid.itemIds[shopSlot] = stream.readInt();
                grid.names[shopSlot] = stream.readUTF();
                grid.nameColors[shopSlot] = stream.readInt();
                grid.maxCounts[shopSlot] = stream.readByte();
                grid.icons[shopSlot] = stream.readShort();
                grid.shopNames[shopSlot] = stream.readUTF();
                grid.kinds[shopSlot] = stream.readByte();
                grid.positions[shopSlot] = shopSlot;
            }

            if (grid.getEngaged()) {
                grid.updateSelection();
            }
        }
    }

    /**
     * A count of zero or less hides the reward grid and reads nothing more; otherwise the grid is
     * sized, cleared and filled with full item records.
     */
    private static void readRewardItems(ByteStream reader, GridView grid) {
        short count = reader.readShort();
        if (count <= 0) {
            grid.ready = false;
            return;
        }
        grid.ready = true;
        grid.initCells(count);
        grid.clearAllCells();
        short dataSize = reader.readShort();
        for (int i = 0; i < dataSize; i++) readItemSlot(reader, grid);

    }

    /**
     * Second stage of screen building: reads the focus index and a list of child index and widget
     * id pairs, then walks that list and reads, for each widget, the data its class and id call
     * for. An exception is printed and ends the pass, leaving later widgets unfilled; the stream
     * is released only when every widget was read.
     */
    public final void readLayout(ByteStream byr, Screen screen) {
        firstPass = true;
        try {
            screen.focusIndex = byr.readInt();
            byte count = byr.readByte();
            short widgetIds[] = new short[count];
            PopupItem widgets[] = new PopupItem[count];
            // All pairs are read before any widget data, because the data section follows the
            // whole list in the stream.
            for (int index = 0; index < count; index++) {
                byte parentIndex = byr.readByte();
                widgetIds[index] = byr.readShort();
                widgets[index] = (PopupItem)screen.getChildren().elementAt(parentIndex);
            }

            for (int i = 0; i < count; i++) {
                short wType = widgetIds[i];
                PopupItem widget = widgets[i];
                // Branches are tried in order and the first matching class wins; within a branch
                // the id decides what follows in the stream.
                widget.setWidgetId(wType);
                // Only ids 5, 15 and 86 carry new title text.
                if (widget instanceof TextHint) {
                    TextHint title = (TextHint)widget;
                    switch (wType) {
                        case 5:
                        case 15:
                        case 86: {
                            String content = byr.readUTF();
                            title.setText(content);
                            break;
                        }
                    }
                } else if (widget instanceof PageTurnHintView) {
                    // Every page-turn bar reads two strings, whatever its id.
                    PageTurnHintView keyBar = (PageTurnHintView)widget;
                    String leftText = byr.readUTF();
                    String rightText = byr.readUTF();
                    keyBar.setTitle(leftText);
                    keyBar.setSubtitle(rightText);
                } else if (widget instanceof ItemListPanel) {
                    ItemListPanel listPanel = (ItemListPanel)widget;
                    // Layer 2 lists read caption rows, layer 3 lists go through readPanelState by
                    // id, and other layers read nothing.
                    switch (listPanel.layer) {
                        case 2:
                            readTextItems(byr, listPanel);
                            break;

                        case 3:
                            readPanelState(byr, wType, listPanel);
                            break;
                    }
                } else if (widget instanceof ListPanel) {
                    ListPanel textPanel = (ListPanel)widget;
                    switch (wType) {
                        case 64:
                            // Id 64 shows the first sect description from a static table instead
                            // of reading the stream.
                            textPanel.setText(CharacterCreatePanel.sectDescriptions[0]);
                            break;

                        case 5:
                        case 14:
                        case 22:
                        case 89:
                        case 102:
                        case 139:
                        case 230:
                            textPanel.setText(byr.readUTF());
                            break;

                        // A type byte precedes the text and sets the panel's sub action.
                        case 163: {
                            byte type = byr.readByte();
                            String text = byr.readUTF();
                            textPanel.setSubAction(type);
                            textPanel.setText(text);
                            break;
                        }

                        case 224:
                            textPanel.setText(byr.readUTF());
                            break;

                        case 170: {
                            String text = byr.readUTF();
                            byte mode = byr.readByte();
                            textPanel.setText(text);
                            textPanel.setMode(mode);
                            break;
                        }

                        case 210: {
                            // Fixed text built into the code; nothing is read from the stream.
                            String string = "示例网络公司出品\n示例游戏客服电话：000-00000000\n\n示例游戏客服邮箱：service@game.example\n\n网址 : www.game.example\n版本：1.0.1.2";
                            textPanel.setText(string);
                            break;
                        }
                    }
                } else if (widget instanceof ActionSprite) {
                    ActionSprite sprite = (ActionSprite)widget;
                    // Every action sprite reads a visibility flag first, whatever its layer.
                    boolean visible = byr.readBoolean();
                    sprite.ready = visible;
                    int type = sprite.getLayer();
                    // Only layer 6 sprites read further data, selected by id.
                    switch (type) {
                        case 6:
                            switch (wType) {
                                case 3: {
                                    int totalFrames = byr.readInt();
                                    sprite.setFrameIndex(totalFrames);
                                    break;
                                }

                                case 68:
                                case 69: {
                                    int index = byr.readInt();
                                    sprite.setIndex(index);
                                    break;
                                }

                                case 92: {
                                    sprite.setIndex(byr.readInt());
                                    sprite.setCount(byr.readInt());
                                    sprite.setKeyCode(byr.readByte());
                                    int effectId = byr.readInt();
                                    sprite.setMode(effectId);
                                    sprite.setLabel(byr.readUTF());
                                    break;
                                }

                                case 103:
                                    sprite.setHint(byr.readUTF());
                                    sprite.setIndex(byr.readInt());
                                    sprite.setCount(byr.readInt());
                                    sprite.setKeyCode(byr.readByte());
                                    sprite.setMode(byr.readInt());
                                    break;

                                case 105:
                                case 106:
                                case 107:
                                case 108:
                                case 109:
                                case 116:
                                case 117:
                                case 118:
                                case 119:
                                case 110:
                                case 111:
                                case 112:
                                case 113:
                                case 114:
                                case 115:
                                case 120:
                                    // This group reads the key code as a short, while ids 92 and
                                    // 103 read it as a byte.
                                    sprite.setIndex(byr.readInt());
                                    sprite.setCount(byr.readInt());
                                    sprite.setKeyCode(byr.readShort());
                                    break;
                            }
                            break;
                    }
                } else if (widget instanceof Button) {
                    Button button = (Button)widget;
                    // Buttons of layers 0 and 5 share one id table, layer 6 has another, and layer
                    // 7 reads nothing from the stream.
                    switch (button.getLayer()) {
                        case 0:
                        case 5:
                            switch (wType) {
                                case 5:
                                    button.setLabel(byr.readUTF());
                                    break;

                                case 3:
                                    // The number read is shown as the button's text.
                                    button.setLabel(String.valueOf(byr.readInt()));
                                    break;

                                case 73:
                                case 86:
                                case 42:
                                case 43:
                                case 45:
                                case 46:
                                case 47:
                                case 48:
                                case 49:
                                case 50:
                                case 148:
                                    button.setLabel(byr.readUTF());
                                    break;

                                // Each of these buttons is unfocused first; the first one in this
                                // pass with a positive count takes focus, and later ones stay
                                // unfocused. The index byte is read last.
                                case 70:
                                case 71:
                                case 72:
                                    button.setEngaged(false, screen);
                                    button.setLabel(byr.readUTF());
                                    button.count = byr.readInt();
                                    if (firstPass && button.count > 0) {
                                        button.setEngaged(true, screen);
                                        firstPass = false;
                                    }
                                    button.index = byr.readByte();
                                    break;

                                // The label comes from list 203, filled earlier by readPanelState;
                                // an empty title list gives an empty label. That list must come
                                // before this button in the pair list so its titles are set.
                                case 200: {
                                    ItemListPanel listPanel = (ItemListPanel)button.stage.findChild(203);
                                    if (listPanel.titles1.length == 0) {
                                        button.setLabel("");
                                    } else {
                                        button.setLabel(listPanel.titles1[0]);
                                    }
                                    break;
                                }

                                case 201: {
                                    ItemListPanel listPanel = (ItemListPanel)button.stage.findChild(203);
                                    if (listPanel.titles2.length == 0) {
                                        button.setLabel("");
                                    } else {
                                        button.setLabel(listPanel.titles2[0]);
                                    }
                                    break;
                                }

                                case 202: {
                                    ItemListPanel listPanel = (ItemListPanel)button.stage.findChild(203);
                                    if (listPanel.titles3.length == 0) {
                                        button.setLabel("");
                                    } else {
                                        button.setLabel(listPanel.titles3[0]);
                                    }
                                    break;
                                }

                                case 208:
                                    button.setLabel("清空该键");
                                    break;
                            }
                            break;

                        case 6:
                            switch (wType) {
                                case 5:
                                case 44:
                                case 129:
                                case 134:
                                case 145:
                                case 157:
                                case 160:
                                case 165:
                                case 177:
                                    button.setLabel(byr.readUTF());
                                    break;

                                // Shows the tag text read for list 194.
                                case 141:
                                    button.setLabel(((ItemListPanel)button.stage.findChild(194)).tagText);
                                    break;

                                // The first name of list 194, or an empty label when it has none.
                                case 139: {
                                    ItemListPanel listPanel = (ItemListPanel)button.stage.findChild(194);
                                    if (listPanel.names.length == 0) {
                                        button.setLabel("");
                                    } else {
                                        button.setLabel(listPanel.names[0]);
                                    }
                                    break;
                                }

                                case 140: {
                                    ItemListPanel listPanel = (ItemListPanel)button.stage.findChild(194);
                                    if (listPanel.levels.length == 0) {
                                        button.setLabel("");
                                    } else {
                                        button.setLabel(listPanel.levels[0]);
                                    }
                                    break;
                                }
                            }
                            break;

                        case 7:
                            switch (wType) {
                                // The box is checked only when GameView.getSaveLogin() returns 1.
                                case 67:
                                    button.checked = false;
                                    if (GameView.getSaveLogin() == 1) {
                                        button.checked = true;
                                    }
                                    break;
                            }
                            break;
                    }
                } else if (widget instanceof GridView) {
                    GridView gridView = (GridView)widget;
                    // Grid content is read by readGridState according to the id.
                    readGridState(byr, wType, gridView, screen);
                } else if (widget instanceof ItemGrid) {
                    ItemGrid itemGrid = (ItemGrid)widget;
                    switch (wType) {
                        // Id 121 reads the short pack format; id 233 only copies from the bag list
                        // without reading.
                        case 121:
                            readPackStates(itemGrid, byr);
                            break;

                        case 233:
                            copyPackStates(itemGrid);
                            // When the grid has focus it switches to mode 1 and its active pack
                            // gets a fresh cursor and selection.
                            if (itemGrid.getEngaged()) {
                                itemGrid.setMode(1);
                                itemGrid.activeGrid.resetCursor();
                                itemGrid.activeGrid.updateSelection();
                            }
                            break;

                        // Preselects pack 2 before the pack reading shared with id 10.
                        case 146:
                            itemGrid.setSelectedIndex(2);
                            itemGrid.selectSlot(2);
                            // fall through

                        case 10:
                            // Packs are read into the dispatcher's bag list first and then copied
                            // into this grid, so both end up with the same contents.
                            readPacks(byr);
                            copyPackStates(itemGrid);
                            if (itemGrid.getEngaged()) {
                                itemGrid.setMode(1);
                                itemGrid.activeGrid.resetCursor();
                                // On state 98 the selection moves to pack 3 and the cursor is
                                // reset again.
                                if (screen.getState() == 98) {
                                    itemGrid.setSelectedIndex(3);
                                    itemGrid.selectSlot(3);
                                    itemGrid.activeGrid.resetCursor();
                                }
                                itemGrid.activeGrid.updateSelection();
                            }
                            break;
                    }
                } else if (widget instanceof InputDialog) {
                    InputDialog input = (InputDialog)widget;
                    // Only layer 0 inputs read data.
                    switch (input.getLayer()) {
                        case 0:
                            switch (wType) {
                                case 51: {
                                    // The login text comes from local storage, not the stream;
                                    // when it contains the marker, its first three characters are
                                    // dropped before display.
                                    String login = GameView.getLoginInfo(0);
                                    if (login.indexOf("dl_") != -1) {
                                        login = login.substring(3);
                                    }
                                    input.setText(login);
                                    break;
                                }

                                case 52:
                                    input.setText(GameView.getLoginInfo(1));
                                    break;

                                case 5:
                                case 87:
                                case 88:
                                case 91:
                                case 131:
                                case 132:
                                case 154:
                                case 158: {
                                    String text = byr.readUTF();
                                    // An empty string hides the field and keeps its previous text.
                                    if ("".equals(text)) {
                                        input.ready = false;
                                        break;
                                    }
                                    input.ready = true;
                                    input.setText(text);
                                    break;
                                }

                                case 76: {
                                    String text = byr.readUTF();
                                    if ("".equals(text)) {
                                        input.ready = false;
                                    } else {
                                        input.ready = true;
                                        input.setText(text);
                                    }
                                    // The hint and tip strings follow the text whether or not it
                                    // was empty.
                                    input.hintText = byr.readUTF();
                                    input.tipText = byr.readUTF();
                                    break;
                                }
                            }
                            break;
                    }
                } else if (widget instanceof CharacterCreatePanel) {
                    CharacterCreatePanel textMenu = (CharacterCreatePanel)widget;
                    readTextMenu(byr, wType, textMenu);
                } else if (widget instanceof SliderWidget) {
                    SliderWidget slider = (SliderWidget)widget;
                    // Only layer 1 sliders read a value.
                    switch (slider.layer) {
                        case 1:
                            slider.setValue(byr.readInt());
                            break;
                    }
                } else if (widget instanceof Npc) {
                    Npc npc = (Npc)widget;
                    switch (wType) {
                        // Builds a default mounted character preview without reading the stream:
                        // the mount from the horse entry given by SpriteTable.getSlotCount(0), the
                        // body from player sprite set 0, then five layers bound from frame grids
                        // using the first gender, hair and face ids. The body plays action 14, the
                        // mount action 4, and the body is nested as sprite 100.
                        case 98: {
                            ActionPlayer mountAnim = new ActionPlayer();
                            ActionPlayer bodyAnim = new ActionPlayer();
                            SpriteEntry texSet = SpriteCache.getHorse(SpriteTable.getSlotCount(0));
                            mountAnim.init(texSet.effects, texSet.data);
                            texSet = SpriteCache.getPlayer(0);
                            bodyAnim.init(texSet.effects, texSet.data);
                            int genderId = CharacterCreatePanel.genderIds[0];
                            int frames[] = SpriteTable.getGroupIds(3);
                            int imgs[] = SpriteTable.getFrameGrid(2, genderId, 0, 0);
                            String temps[] = SpriteTable.toImageNames(imgs);
                            bodyAnim.bindSprites(frames, SpriteCache.equipCache, temps);
                            int id = CharacterCreatePanel.hairStyleIds[0];
                            frames = SpriteTable.getGroupIds(2);
                            imgs = SpriteTable.getFrameGrid(1, id, 0, genderId);
                            temps = SpriteTable.toImageNames(imgs);
                            bodyAnim.bindSprites(frames, SpriteCache.equipCache, temps);
                            id = CharacterCreatePanel.faceStyleIds[0];
                            frames = SpriteTable.getGroupIds(1);
                            imgs = SpriteTable.getFrameGrid(0, id, 0, genderId);
                            temps = SpriteTable.toImageNames(imgs);
                            bodyAnim.bindSprites(frames, SpriteCache.equipCache, temps);
                            frames = SpriteTable.getGroupIds(0);
                            imgs = SpriteTable.getFrameGrid(3, 0, 0, genderId);
                            temps = SpriteTable.toImageNames(imgs);
                            bodyAnim.bindSprites(frames, SpriteCache.equipCache, temps);
                            frames = SpriteTable.getGroupIds(6);
                            imgs = SpriteTable.getFrameGrid(4, 0, 0, genderId);
                            temps = SpriteTable.toImageNames(imgs);
                            bodyAnim.bindSprites(frames, SpriteCache.equipCache, temps);
                            bodyAnim.setAction(14);
                            bodyAnim.setMirrored(false);
                            bodyAnim.setLoop(true);
                            mountAnim.setAction(4);
                            mountAnim.setMirrored(false);
                            mountAnim.setLoop(true);
                            mountAnim.setSprite(100, bodyAnim);
                            npc.player = bodyAnim;
                            npc.playerTrap = mountAnim;
                            npc.action = mountAnim;
                            break;
                        }

                        case 99:
                            // Shows the local player's own look.
                            showPlayerView(npc);
                            break;

                        case 136:
                        case 137:
                        case 138:
                            readTeamState(byr, npc);
                            break;

                        case 100: {
                            // When no object has that id, the NPC is still marked ready but
                            // flagged as away, with no animation set.
                            SpriteBase target = ObjectManager.findById(byr.readInt());
                            if (target == null) {
                                npc.playerAway = true;
                                npc.ready = true;
                                break;
                            }
                            ActionPlayer animPlayer = new ActionPlayer();
                            ActionPlayer texSet = target.getTextureSet();
                            animPlayer.init(texSet.getSprites(), texSet.getLayout());
                            animPlayer.setAction(0);
                            animPlayer.setMirrored(false);
                            animPlayer.setLoop(true);
                            npc.action = animPlayer;
                            npc.ready = true;
                            break;
                        }

                        case 101: {
                            // All three values are read before the flag is checked, so the stream
                            // stays aligned either way.
                            boolean flag = byr.readBoolean();
                            int horseId = byr.readInt();
                            int horseSlot = byr.readInt();
                            if (!flag) {
                                npc.ready = flag;
                                break;
                            }
                            ActionPlayer animPlayer = new ActionPlayer();
                            SpriteEntry texSet = SpriteCache.getHorse(horseId);
                            animPlayer.init(texSet.effects, texSet.data);
                            // Each horse slot spans four actions; slot 2 starts at action 8.
                            animPlayer.setAction(horseSlot * 4);
                            animPlayer.setMirrored(false);
                            animPlayer.setLoop(true);
                            npc.action = animPlayer;
                            npc.ready = true;
                            break;
                        }

                        case 198: {
                            // Shown only on screens in states 96 and 93 and hidden elsewhere;
                            // nothing is read.
                            int state = screen.getState();
                            switch (state) {
                                case 96:
                                case 93:
                                    npc.ready = true;
                                    break;

                                default:
                                    npc.ready = false;
                                    break;
                            }
                            break;
                        }

                        case 199: {
                            // Picks a guide tip by screen state; any other state keeps the NPC's
                            // previous tip.
                            int state = screen.getState();
                            switch (state) {
                                case 102:
                                    npc.tip = "您好，银瓶儿来为您讲解操作。";
                                    break;

                                case 86:
                                    npc.tip = "请点击上下左右键移动";
                                    break;

                                case 87:
                                    npc.tip = "点击确认键来与身边的NPC对话";
                                    break;

                                case 88:
                                    npc.tip = "黄叹号表示有任务，点击确认键查看详细";
                                    break;

                                case 89:
                                    npc.tip = "点击确认键接任务";
                                    break;

                                case 90:
                                    npc.tip = "黄问号表示完成任务，点击确认键查看详细";
                                    break;

                                case 92:
                                    npc.tip = "点击确认键交任务";
                                    break;

                                case 93:
                                    npc.tip = "获得任务奖励，点击右软键打开菜单";
                                    break;

                                case 94:
                                    npc.tip = "点击确认键进入背包";
                                    break;

                                case 95:
                                    npc.tip = "点击确认键操作选中的物品";
                                    break;

                                case 96:
                                    npc.tip = "获得任务奖励，点击右软键打开菜单";
                                    break;

                                case 97:
                                    npc.tip = "点击确认键进入背包";
                                    break;

                                case 98:
                                    npc.tip = "点击确认键操作选中的坐骑";
                                    break;
                            }
                            break;
                        }

                        case 227: {
                            // A value of -1 leaves the NPC untouched; any other value becomes the
                            // action of the pet sprite set.
                            byte textureId = byr.readByte();
                            if (textureId != -1) {
                                ActionPlayer petAnim = new ActionPlayer();
                                SpriteEntry petSprite = SpriteCache.loadSprite("pet/pet_", 0);
                                petAnim.init(petSprite.effects, petSprite.data);
                                petAnim.setMirrored(false);
                                petAnim.setLoop(true);
                                petAnim.setAction(textureId);
                                npc.action = petAnim;
                                npc.ready = true;
                            }
                            break;
                        }

                        case 206:
                            readNpcView(byr, npc);
                            break;

                        case 213: {
                            // Fixed prompt with inline image markup; nothing is read.
                            String msg = "</&<16><19>107>正在进行手机键键值设定，请按下：</#0xffff00>左软键。";
                            npc.setText(msg);
                            break;
                        }
                    }
                }
            }

            // Reached only when every widget was read without an exception.
            byr.release();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First stage of screen building: when withData is true the screen state is read from the
     * stream instead of taken from the parameter. After the design size is chosen, the screen size
     * and a widget count are read; each widget is a kind byte and a kind-specific header, followed
     * for non-null widgets by focus links, an enabled flag and a byte expected to be zero. With
     * data, readLayout continues on the same stream.
     */
    public final void readView(ByteStream stream, boolean withData, int screenState) {
        Screen screen = null;
        try {
            if (withData) {
                screenState = stream.readInt();
            }
            // Screens of these states are laid out for the large design size
            if (isLargeLayoutState(screenState)) {
                // The design size is set globally before any widget is built.
                ScreenInfo.width = 800;
                ScreenInfo.height = 480;
            } else {
                ScreenInfo.width = 240;
                ScreenInfo.height = 320;
            }
            short screenWidth = stream.readShort();
            short screenHeight = stream.readShort();
            screen = new Screen(screenWidth, screenHeight);
            screen.state = screenState;
            byte count = stream.readByte();
            // Widgets are added in stream order, and readPosition and readLayout look siblings up
            // by that child index.
            screen.getChildren().ensureCapacity(count);
            for (byte index = 0; index < count; index++) {
                PopupItem widget = null;
                byte kind = stream.readByte();
                // An unknown kind builds nothing, and with a null widget the closing bytes are not
                // read either.
                switch (kind) {
                    case 0:
                        switch (stream.readByte()) {
                            case 0: {
                                String titleText = stream.readUTF();
                                short posX = stream.readShort();
                                short posY = stream.readShort();
                                short width = stream.readShort();
                                short height = stream.readShort();
                                short style = stream.readShort();
                                TextHint title = new TextHint(index, posX, posY, width, height, screen);
                                widget = title;
                                title.setSortOrder(style);
                                title.setText(titleText);
                                screen.addChild(widget);
                                break;
                            }

                            case 1: {
                                String leftText = stream.readUTF();
                                String rightText = stream.readUTF();
                                short posX = stream.readShort();
                                short posY = stream.readShort();
                                short width = stream.readShort();
                                // The height short is read but not passed to the bar.
                                stream.readShort();
                                short style = stream.readShort();
                                PageTurnHintView keyBar = new PageTurnHintView(index, leftText, rightText, posX, posY, width, screen);
                                // On states 222 and 223 the left text is replaced by a fixed word,
                                // applied through setTitle after construction.
                                switch (screen.getState()) {
                                    case 222:
                                        leftText = "操作";
                                        break;

                                    case 223:
                                        leftText = "开除";
                                        break;
                                }
                                keyBar.setSortOrder(style);
                                keyBar.setTitle(leftText);
                                keyBar.setSubtitle(rightText);
                                screen.addChild(keyBar);
                                // The page-turn bar is also kept as the screen's popup.
                                screen.popup = keyBar;
                                widget = keyBar;
                                break;
                            }
                        }
                        break;

                    case 1: {
                        byte buttonType = stream.readByte();
                        short pos[] = readPosition(stream, screen);
                        short posX = pos[0];
                        short posY = pos[1];
                        widget = null;
                        Button button;
                        // Button types 0 and 6 get zero size, type 5 reads its size, and type 7
                        // derives it from the label.
                        switch (buttonType) {
                            case 0: {
                                int textColor = stream.readInt();
                                int shadowColor = stream.readInt();
                                byte align = stream.readByte();
                                String label = stream.readUTF();
                                button = new Button(index, posX, posY, (short) 0, (short) 0, screen, buttonType);
                                widget = button;
                                button.setTextColor(textColor);
                                button.setShadowColor(shadowColor);
                                button.setLabel(label);
                                button.setAnchor(align);
                                break;
                            }

                            case 5: {
                                int textColor = stream.readInt();
                                int shadowColor = stream.readInt();
                                String label = stream.readUTF();
                                short width = stream.readShort();
                                short height = stream.readShort();
                                short style = stream.readShort();
                                button = new Button(index, posX, posY, width, height, screen, buttonType);
                                widget = button;
                                button.setTextColor(textColor);
                                button.setShadowColor(shadowColor);
                                button.setLabel(label);
                                button.setSortOrder(style);
                                break;
                            }

                            case 6: {
                                byte align = stream.readByte();
                                String label = stream.readUTF();
                                button = new Button(index, posX, posY, (short) 0, (short) 0, screen, buttonType);
                                widget = button;
                                button.setLabel(label);
                                button.setAnchor(align);
                                break;
                            }

                            case 7: {
                                int textColor = stream.readInt();
                                byte align = stream.readByte();
                                String label = stream.readUTF();
                                // Width is the label's character count times GameView.charWidth
                                // and height one line plus three: a 4-character label with a char
                                // width of 12 is 48 wide.
                                button = new Button(index, posX, posY,
                                        (short) (label.length() * GameView.charWidth),
                                        (short) (GameView.lineHeight + 3), screen, buttonType);
                                widget = button;
                                button.setLabel(label);
                                button.setAnchor(align);
                                button.setTextColor(textColor);
                                break;
                            }
                        }
                        screen.addChild(widget);
                        break;
                    }

                    case 2: {
                        byte inputType = stream.readByte();
                        short pos[] = readPosition(stream, screen);
                        short posX = pos[0];
                        short posY = pos[1];
                        short labelWidth = stream.readShort();
                        short fieldWidth = stream.readShort();
                        // The label and field widths add up, so 60 and 100 give a total of 160.
                        short totalWidth = (short) (labelWidth + fieldWidth);
                        // Inputs on state 20 are 38 pixels high; on any other state they are 20.
                        int inputHeight = screen.state == 20 ? 38 : 20;
                        InputDialog input = new InputDialog(index, posX, posY, totalWidth, (short) inputHeight, screen, inputType);
                        widget = input;
                        input.setWidths(labelWidth, fieldWidth);
                        input.setLabelText(stream.readUTF());
                        // Only input type 0 reads a type byte, an offset and initial text.
                        switch (inputType) {
                            case 0:
                                input.setType(stream.readByte());
                                input.setOffset(stream.readShort());
                                input.setText(stream.readUTF());
                                break;
                        }
                        screen.addChild(widget);
                        break;
                    }

                    case 3:
                        widget = readTextPanel(stream, screen, index);
                        screen.addChild(widget);
                        break;

                    case 4: {
                        byte spriteType = stream.readByte();
                        short pos[] = readPosition(stream, screen);
                        short posX = pos[0];
                        short posY = pos[1];
                        short width = stream.readShort();
                        short height = stream.readShort();
                        short foreground = stream.readShort();
                        short background = stream.readShort();
                        short frameStyle = stream.readShort();
                        short style = stream.readShort();
                        ActionSprite sprite = new ActionSprite(index, posX, posY, width, height, spriteType, screen);
                        sprite.setForeground(foreground);
                        sprite.setBackground(background);
                        sprite.setFrameStyle(frameStyle);
                        sprite.setSortOrder(style);
                        screen.addChild(sprite);
                        widget = sprite;
                        break;
                    }

                    case 5: {
                        byte boxType = stream.readByte();
                        short pos[] = readPosition(stream, screen);
                        short posX = pos[0];
                        short posY = pos[1];
                        short width = stream.readShort();
                        short height = stream.readShort();
                        // Box type 0 covers the whole layout area from the origin, the other types
                        // use the stream size, and type 3 reads a border width.
                        int color = 0;
                        short border;
                        switch (boxType) {
                            case 0:
                                width = (short) GameView.layoutWidth;
                                height = (short) GameView.layoutHeight;
                                border = 0;
                                posY = 0;
                                posX = 0;
                                color = 0;
                                break;

                            case 2:
                                color = stream.readInt();
                                // Specific colour values are remapped before use; every case
                                // except 3 ends with a border of 0.
                                if (color == 9403735 || color == 9137226) {
                                    color = 48078;
                                }
                                if (color == 14538429) {
                                    border = 0;
                                    color = 8580351;
                                    break;
                                }
                                // fall through

                            default:
                                border = 0;
                                break;

                            case 3:
                                border = stream.readShort();
                                color = 0;
                                break;
                        }
                        EmojiPanel box = new EmojiPanel(index, posX, posY, width, height, border, screen, boxType);
                        box.setColor(color);
                        screen.addChild(box);
                        widget = box;
                        break;
                    }

                    case 6: {
                        byte sliderType = stream.readByte();
                        short pos[] = readPosition(stream, screen);
                        short posX = pos[0];
                        short posY = pos[1];
                        widget = null;
                        // Slider type 0 reads its size, fill width, an unused int and two colours;
                        // type 1 reads a maximum, a value and an unused long.
                        switch (sliderType) {
                            case 0: {
                                short width = stream.readShort();
                                short height = stream.readShort();
                                short step = stream.readShort();
                                stream.readInt();
                                int barColor = stream.readInt();
                                int trackColor = stream.readInt();
                                SliderWidget slider = new SliderWidget(index, posX, posY, width, height, sliderType, screen);
                                slider.setFillWidth(step);
                                slider.clearBackground();
                                slider.setFillColor(barColor);
                                slider.setTrackColor(trackColor);
                                widget = slider;
                                break;
                            }

                            case 1: {
                                int maximum = stream.readInt();
                                // The long is cast to int, so only its low 32 bits remain.
                                int value = (int) stream.readLong();
                                stream.readLong();
                                SliderWidget slider = new SliderWidget(index, posX, posY, (short) 0, (short) 0, sliderType, screen);
                                slider.setMaximum(maximum);
                                slider.setValue(value);
                                widget = slider;
                                break;
                            }
                        }
                        screen.addChild(widget);
                        break;
                    }

                    case 8: {
                        byte gridType = stream.readByte();
                        // Grid types 0 and 1 build a plain grid; type 2 builds an item grid
                        // through readItemGrid.
                        switch (gridType) {
                            case 0:
                            case 1: {
                                short pos[] = readPosition(stream, screen);
                                short posX = pos[0];
                                short posY = pos[1];
                                short width = stream.readShort();
                                short height = stream.readShort();
                                widget = new GridView(index, posX, posY, width, height, gridType, screen);
                                screen.addChild(widget);
                                break;
                            }

                            case 2:
                                widget = readItemGrid(stream, screen, index);
                                screen.addChild(widget);
                                break;
                        }
                        break;
                    }

                    case 10: {
                        byte panelType = stream.readByte();
                        // Panel types 0 to 3 go through readItemListPanel; other types leave the
                        // widget null.
                        switch (panelType) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                widget = readItemListPanel(stream, panelType, screen, index);
                                screen.addChild(widget);
                                break;
                        }
                        break;
                    }

                    case 11: {
                        byte panelType = stream.readByte();
                        short pos[] = readPosition(stream, screen);
                        short posX = pos[0];
                        short posY = pos[1];
                        short width = stream.readShort();
                        short height = stream.readShort();
                        // One short is read and not used.
                        stream.readShort();
                        String text = stream.readUTF();
                        ListPanel textPanel = new ListPanel(index, posX, posY, width, height, panelType, screen);
                        textPanel.setText(text);
                        screen.addChild(textPanel);
                        widget = textPanel;
                        break;
                    }

                    case 13:
                        widget = readChatPanel(stream, screen, index);
                        screen.addChild(widget);
                        break;

                    case 14: {
                        short pos[] = readPosition(stream, screen);
                        short posX = pos[0];
                        short posY = pos[1];
                        short width = stream.readShort();
                        short height = stream.readShort();
                        Npc npc = new Npc(index, posX, posY, width, height, screen);
                        widget = npc;
                        // The two shorts become the NPC's x and y offsets.
                        short backColor = stream.readShort();
                        short borderColor = stream.readShort();
                        short style = stream.readShort();
                        npc.setOffsetX(backColor);
                        npc.setOffsetY(borderColor);
                        npc.setSortOrder(style);
                        screen.addChild(widget);
                        break;
                    }
                }
                // Focusable widgets read four neighbour links (up, down, left, right) and a focus
                // flag; every built widget then reads its enabled flag and a byte that is expected
                // to be zero.
                if (widget != null) {
                    if (widget.isFocusable()) {
                        byte up = stream.readByte();
                        byte down = stream.readByte();
                        byte left = stream.readByte();
                        byte right = stream.readByte();
                        boolean focused = stream.readBoolean();
                        widget.setEngaged(focused, screen);
                        widget.setLink((byte) 0, up);
                        widget.setLink((byte) 1, down);
                        widget.setLink((byte) 2, left);
                        widget.setLink((byte) 3, right);
                        // A focused widget becomes the screen's focus target; if several are
                        // flagged, the last one wins.
                        if (focused) {
                            screen.focused = widget;
                        }
                    }
                    widget.setEnabled(stream.readBoolean());
                    // A non-zero byte only prints a message; reading continues with the next
                    // widget.
                    if (stream.readByte() > 0) {
                        System.out.println("<<<<<<<<<<<<<读取控件数据错误>>>>>>>>>");
                    }
                }
            }
            // Widget data follows the layout section in the same stream, with the focus index that
            // loadResource inserts for this case.
            if (withData) {
                readLayout(stream, screen);
            }
            stream.release();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Runs even after an exception, so a partly built screen is pushed, or null when the
        // failure came before the screen was made.
        GuideManager.getInstance().push(screen);
    }

    /**
     * Rebuilds the three refusal rows from switchStates: each row gets a label cell and a status
     * cell sized by the panel's page offsets and stores its switch value as data id, and
     * lastSelected picks the highlighted row. The panel may have at most two column widths.
     */
    public final void fillRefuseOptions(ItemListPanel panel, int lastSelected) {
        for (int i = 0; i < switchStates.length; i++) {
            if (switchStates[i] == 1) {
                refuseOptions[i][1] = "</#00ff00>开启";
            } else if (switchStates[i] == 0) {
                refuseOptions[i][1] = "</#ff0000>关闭";
            }
        }
        panel.clearItems();
        for (int i = 0; i < refuseOptions.length; i++) {
            short width = panel.getScreenWidth();
            short labelWidths[] = panel.getPageOffsets();
            Widget item = new Widget(i, 0);
            item.dataId = switchStates[i];
            item.setWidth(width);
            item.height = 40;
            item.visible = true;
            for (int j = 0; j < labelWidths.length; j++) {
                Widget cell = new Widget(0, 0);
                String s = refuseOptions[i][j];
                cell.setWidth(labelWidths[j]);
                cell.height = 40;
                cell.setCaption(s);
                item.addChild(cell);
            }

            panel.addItem(item);
        }

        panel.selectRow(lastSelected);
        panel.updateScrollBar();
        panel.updateLayout();
    }

    /**
     * Loads a screen from assets: copies the layout asset into a new stream and, when hasExtra is
     * set, writes the screen state before it and a -1 int plus the data asset after it. readView
     * then takes that state, and readLayout reads the -1 as the screen's focus index before the
     * widget data. A null or empty path does nothing.
     */
    public final void loadResource(String assetPath, int screenState, boolean hasExtra, String extraAsset)
    {
        if (assetPath == null || assetPath.equals("")) return;
        try {
            ByteStream byr = new ByteStream((byte) 0);
            InputStream is = ResourceUtil.openAsset(assetPath);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int b = 0;
            do {
                // Assets are copied one byte at a time until read returns -1.
                if ((b = is.read()) == -1) break;
                bos.write(b);
            } while (true);
            is.close();
            byte dat[] = bos.toByteArray();
            bos.close();
            // The state goes first because readView reads it before the layout when withData is
            // true.
            if (hasExtra) byr.writeInt(screenState);
            byr.writeBytes(dat);
            if (hasExtra) {
                is = ResourceUtil.openAsset(extraAsset);
                bos = new ByteArrayOutputStream();
                do {
                    if ((b = is.read()) == -1) break;
                    bos.write(b);
                } while (true);
                is.close();
                dat = bos.toByteArray();
                bos.close();
                // readLayout reads this int as screen.focusIndex.
                byr.writeInt(-1);
                byr.writeBytes(dat);
            }
            byr.reset();
            readView(byr, hasExtra, screenState);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like fillRefuseOptions for the five chat channels, using chatStates and chatOptions;
     * the panel may likewise have at most two column widths.
     */
    public final void fillChatOptions(ItemListPanel panel, int lastSelected)
    {
        for (int i = 0; i < chatStates.length; i++) {
            if (chatStates[i] == 1) {
                chatOptions[i][1] = "</#00ff00>开启";
            } else if (chatStates[i] == 0) {
                chatOptions[i][1] = "</#ff0000>关闭";
            }
        }

        panel.clearItems();
        for (int i = 0; i < chatOptions.length; i++) {
            short width = panel.getScreenWidth();
            short labelWidths[] = panel.getPageOffsets();
            Widget item = new Widget(i, 0);
            item.dataId = chatStates[i];
            item.setWidth(width);
            item.height = 40;
            item.visible = true;
            for (int j = 0; j < labelWidths.length; j++) {
                Widget cell = new Widget(0, 0);
                String s = chatOptions[i][j];
                cell.setWidth(labelWidths[j]);
                cell.height = 40;
                cell.setCaption(s);
                item.addChild(cell);
            }

            panel.addItem(item);
        }

        panel.selectRow(lastSelected);
        panel.updateScrollBar();
        panel.updateLayout();
    }
}
