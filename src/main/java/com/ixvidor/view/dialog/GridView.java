package com.ixvidor.view.dialog;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.dispatch.InventoryMessageDispatcher;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.canvas.GameView;

/**
 * Grid of item cells (kind 8, types 0 and 1, and the pages of an ItemGrid). Cell i sits at row
 * i / cols and column i % cols, and every per-cell array is indexed by cell. Only the first
 * usableCount cells hold slots (findCellIndex gives -1 for the others, which are drawn locked).
 * An itemIds entry of -1 marks an empty cell; icons holds the cell's icon index and nameColors the
 * colour of the item's name.
 */
public final class GridView extends PopupItem {
	public static int cellWidth = 42;
	public static int cellHeight = 42;
	public static int gapX = 4;
	public static int gapY = 4;
	/** Postage of the mail being written: ItemGrid adds 10 for each attachment placed. */
	public static int coins;
	/** Bag and item key of each mail attachment. A mail carries up to six (the mail grids clear six cells). */
	public static byte[] slotOwners = new byte[6];
	public static short[] slotKeys = new short[6];
	/** Cell chosen in the refine confirmation (MessageBox 167837731). */
	public static byte pendingCell;
	/** Data id of the last list row acted on: the mail the server opens for it. */
	static int ownerId;

	public int[] itemIds;
	public int[] icons;
	public int[] nameColors;
	public int[] levels;
	public int[] costs;
	public byte[] kinds;
	public byte[] counts;
	public byte[] maxCounts;
	public byte[] extras;
	public byte[] types;
	public short[] slotCodes;
	public short[] positions;
	public boolean[] enabled;
	public boolean[] locked;
	public String[] names;
	public String[] tooltips;
	public String[] descriptions;
	public String[] shopNames;

	public int cursorRow;
	public int cursorCol;
	public int rows;
	public int cols;
	public int totalRows;
	public int scrollRow;
	/** Page turning (shop and mall): the arrow keys turn pages, shown by four arrows around the centre. */
	public boolean paging;
	/** Moving an item: the cursor picks the cell the item in moveFrom goes to. */
	public boolean selecting;
	public byte owner;
	private String label = "";
	private short cellCount;
	private short usableCount;
	private int moveFrom = -1;
	private boolean showCursor;
	private boolean highlighted;
	private ProgressMarker marker = new ProgressMarker();

	/**
	 * A page of an ItemGrid, which places it itself.
	 */
	public GridView(short width, short height, Screen screen) {
		this((byte) 0, (short) 0, (short) 0, width, height, (byte) 0, screen);
	}

	public GridView(byte id, short x, short y, short width, short height, byte gridType, Screen screen) {
		super(id, x, y, width, height, screen);
		layer = gridType;
		focusable = true;
		layoutScreen();
		// At least one column and row, so the 1x1 pages of the bag model still hold cells.
		cols = Math.max(1, screenWidth / (cellWidth + gapX));
		rows = Math.max(1, screenHeight / (cellHeight + gapY));
		initCells((short) (rows * cols));
		marker.setSlot(0, true);
		menu = new SelectMenu();
	}

	/**
	 * New empty cells, all of them usable. The cursor is kept; updateSelection brings it back
	 * onto a cell.
	 */
	public final void initCells(short count) {
		cellCount = count;
		usableCount = count;
		itemIds = new int[count];
		icons = new int[count];
		nameColors = new int[count];
		levels = new int[count];
		costs = new int[count];
		kinds = new byte[count];
		counts = new byte[count];
		maxCounts = new byte[count];
		extras = new byte[count];
		types = new byte[count];
		slotCodes = new short[count];
		positions = new short[count];
		enabled = new boolean[count];
		locked = new boolean[count];
		names = new String[count];
		tooltips = new String[count];
		descriptions = new String[count];
		shopNames = new String[count];
		totalRows = (count + cols - 1) / cols;
		clearAllCells();
	}

	/**
	 * Empties every cell.
	 */
	public final void clearAllCells() {
		for (short i = 0; i < cellCount; i++) {
			clearCell(i);
		}
	}

	public final void clearCell(short cell) {
		itemIds[cell] = -1;
		counts[cell] = 0;
	}

	/**
	 * Number of cells that hold slots (the bag's opened cells); the rest are locked.
	 */
	public final void setUsableCount(short count) {
		usableCount = count;
	}

	public final short getCellCount() {
		return cellCount;
	}

	public final int getCols() {
		return cols;
	}

	/**
	 * -1 when the cell has no slot.
	 */
	public final int findCellIndex(int row, int col) {
		int cell = row * cols + col;
		return cell < usableCount ? cell : -1;
	}

	/**
	 * True when there is no item at the cell (or no cell).
	 */
	public final boolean isEmptyCell(int cell) {
		return cell == -1 || itemIds[cell] == -1;
	}

	public final byte getOwner() {
		return owner;
	}

	public final void setOwner(byte owner) {
		this.owner = owner;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final void setCursorRow(int row) {
		cursorRow = row;
		scrollToCursor();
	}

	public final void setCursorCol(int col) {
		cursorCol = col;
	}

	private void scrollToCursor() {
		if (cursorRow < scrollRow) {
			scrollRow = cursorRow;
		} else if (cursorRow >= scrollRow + rows) {
			scrollRow = cursorRow - rows + 1;
		}
	}

	/**
	 * Keeps the view inside the rows the cells fill.
	 */
	public final void updateScroll() {
		if (scrollRow > totalRows - rows) {
			scrollRow = Math.max(0, totalRows - rows);
		}
	}

	/**
	 * A cursor left off the slots (after a refill with fewer cells) goes back to the first cell,
	 * and the cursor row is scrolled into view.
	 */
	public final void updateSelection() {
		if (findCellIndex(cursorRow, cursorCol) == -1) {
			cursorRow = 0;
			cursorCol = 0;
		}
		scrollToCursor();
	}

	/**
	 * Cursor to the first cell, and shown.
	 */
	public final void resetCursor() {
		cursorRow = 0;
		cursorCol = 0;
		scrollRow = 0;
		showCursor = true;
	}

	/**
	 * Shows or hides the cursor of a grid that does not have focus itself (an ItemGrid page); it
	 * is hidden whenever focus leaves the page.
	 */
	public final void setCursorShown(boolean shown) {
		showCursor = shown;
	}

	/**
	 * Points at the first item (tutorial): the cursor goes to it and is shown.
	 */
	public final void applyMark() {
		for (int i = 0; i < usableCount; i++) {
			if (itemIds[i] != -1) {
				cursorRow = i / cols;
				cursorCol = i % cols;
				break;
			}
		}
		showCursor = true;
		scrollToCursor();
	}

	/**
	 * Trade: the side has confirmed.
	 */
	public final void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	/**
	 * Starts moving the item under the cursor ("move" in the bag menu).
	 */
	public final void startSelection() {
		selecting = true;
		moveFrom = findCellIndex(cursorRow, cursorCol);
	}

	public final void clearPending() {
		selecting = false;
		moveFrom = -1;
	}

	/**
	 * Keys while moving an item: the arrows move the cursor over the slots, and 17 or 14 sends the
	 * move (owner, item key, target cell). Back cancels through clearPending.
	 */
	public final void moveCursor() {
		if (acceptKey(11)) {
			if (cursorRow > 0) {
				cursorRow--;
			}
		} else if (acceptKey(13)) {
			if (findCellIndex(cursorRow + 1, cursorCol) != -1) {
				cursorRow++;
			}
		} else if (acceptKey(10)) {
			if (cursorCol > 0) {
				cursorCol--;
			}
		} else if (acceptKey(12)) {
			if (cursorCol < cols - 1 && findCellIndex(cursorRow, cursorCol + 1) != -1) {
				cursorCol++;
			}
		} else if (acceptKey(17) || acceptKey(14)) {
			int target = findCellIndex(cursorRow, cursorCol);
			if (target != moveFrom) {
				ByteStream stream = new ByteStream((byte) 0);
				stream.writeByte(owner);
				stream.writeShort(positions[moveFrom]);
				stream.writeShort(target);
				SocketClient.getInstance().sendMessage(393220, stream);
				GameView.showOverlay();
			}
			clearPending();
		}
		scrollToCursor();
	}

	/**
	 * Leaves page turning (back key while paging).
	 */
	public final void stopPaging() {
		paging = false;
	}

	private void turnPage(int step) {
		scrollRow = Math.max(0, Math.min(scrollRow + step * rows, totalRows - rows));
		cursorRow = scrollRow;
	}

	public static int getOwnerId() {
		return ownerId;
	}

	/**
	 * Items of any colour but white are confirmed before they are discarded or sold.
	 */
	public static boolean needsConfirm(int nameColor) {
		return nameColor != 0xFFFFFF;
	}

	/**
	 * Puts the item chosen in the shortcut screen (state 37, ActionSprite.savedCount) on the
	 * shortcut slot picked there: the message of ActionSprite.sendShortcutSkill with kind 0, the
	 * item kind of a shortcut slot (SkillSlot mode 0).
	 */
	public static void sendShortcutItem() {
		ByteStream stream = new ByteStream((byte) 0);
		stream.writeByte(0);
		stream.writeByte(ActionSprite.selectedCode[0]);
		stream.writeByte(ActionSprite.selectedCode[1]);
		stream.writeInt(ActionSprite.savedCount);
		SocketClient.getInstance().sendMessage(1376257, stream);
		GameView.showOverlay();
	}

	/**
	 * Sends the mail written on screen (state 26): recipient (87), subject (88), text (89), silver
	 * and copper (91), then the bag and key of each attachment in grid 90. The postage starts
	 * again from 0.
	 */
	public static void sendPackage(Screen screen) {
		InputDialog money = (InputDialog) screen.findChild(91);
		GridView grid = (GridView) screen.findChild(90);
		int count = 0;
		for (int i = 0; i < slotOwners.length && i < grid.cellCount; i++) {
			if (grid.itemIds[i] != -1) {
				count++;
			}
		}
		ByteStream stream = new ByteStream((byte) 0);
		stream.writeUTF(((InputDialog) screen.findChild(87)).getText());
		stream.writeUTF(((InputDialog) screen.findChild(88)).getText());
		stream.writeUTF(((ListPanel) screen.findChild(89)).getText());
		stream.writeUTF(money.labelText);
		stream.writeUTF(money.valueText);
		stream.writeByte(count);
		for (int i = 0; i < slotOwners.length && i < grid.cellCount; i++) {
			if (grid.itemIds[i] != -1) {
				stream.writeByte(slotOwners[i]);
				stream.writeShort(slotKeys[i]);
			}
		}
		SocketClient.getInstance().sendMessage(589830, stream);
		GameView.showOverlay();
		coins = 0;
	}

	@Override
	public final void handleKeys() {
		// Keys of a grid that has focus itself (an ItemGrid handles its pages). The arrows move
		// the cursor over the slots and past the edge move focus to the neighbour. Key 0 (the large
		// button under the grid) turns paging on in the shop and mall, and elsewhere asks for the
		// details of the item ("点快速查看"), as the bag does.
		if (paging) {
			if (acceptKey(10) || acceptKey(11)) {
				turnPage(-1);
			} else if (acceptKey(12) || acceptKey(13)) {
				turnPage(1);
			} else if (acceptKey(17) || acceptKey(14) || acceptKey(0)) {
				stopPaging();
			}
			return;
		}
		if (acceptKey(11)) {
			if (cursorRow > 0) {
				setCursorRow(cursorRow - 1);
			} else {
				dispatchKey(stage);
			}
		} else if (acceptKey(13)) {
			if (findCellIndex(cursorRow + 1, cursorCol) != -1) {
				setCursorRow(cursorRow + 1);
			} else {
				dispatchKey(stage);
			}
		} else if (acceptKey(10)) {
			if (cursorCol > 0) {
				cursorCol--;
			} else {
				dispatchKey(stage);
			}
		} else if (acceptKey(12)) {
			if (cursorCol < cols - 1 && findCellIndex(cursorRow, cursorCol + 1) != -1) {
				cursorCol++;
			} else {
				dispatchKey(stage);
			}
		} else if (acceptKey(0)) {
			switch (stage.state) {
			case 9:
			case 85:
			case 207:
				if (totalRows > rows) {
					paging = true;
				}
				break;
			case 5:
			case 231:
				break;
			default: {
				int cell = findCellIndex(cursorRow, cursorCol);
				if (isEmptyCell(cell)) {
					break;
				}
				ByteStream stream = new ByteStream((byte) 0);
				stream.writeByte(getWidgetId());
				stream.writeByte(owner);
				stream.writeShort(positions[cell]);
				SocketClient.getInstance().sendMessage(393229, stream);
				GameView.showOverlay();
				break;
			}
			}
		} else if (acceptKey(17) || acceptKey(14)) {
			// The grids with an item menu of their own: the worn equipment (its take-off menu,
			// chosen by the bag the item belongs in as the bag's own menus are: 0 equipment, 3
			// mounts), the trade's offers (own 12, the partner's 13), the warehouse (16), the
			// shop's stock (17), the mall's items and favourites (174, 175; 试穿 for equipment) and
			// the mail's attachments (90): in the mail being written (26) an empty cell offers to
			// place an item from the bag and a full one to view or take it back; in a mail read (31)
			// its items are collected.
			int cell = findCellIndex(cursorRow, cursorCol);
			if (widgetId == 90) {
				if (stage.state == 31) {
					menu.setItems(MenuActions.collectLabels, MenuActions.collectCodes);
				} else if (isEmptyCell(cell)) {
					menu.setItems(MenuActions.placeItemLabels, MenuActions.placeItemCodes);
				} else {
					menu.setItems(MenuActions.viewItemLabels, MenuActions.viewItemCodes);
				}
				menu.show();
				return;
			}
			if (isEmptyCell(cell)) {
				return;
			}
			switch (widgetId) {
			case 8:
				if (kinds[cell] == 0) {
					menu.setItems(MenuActions.takeOffInjectLabels, MenuActions.takeOffInjectCodes);
				} else if (kinds[cell] == 3) {
					menu.setItems(MenuActions.takeOffRevertLabels, MenuActions.takeOffRevertCodes);
				} else {
					menu.setItems(MenuActions.takeOffBasicLabels, MenuActions.takeOffBasicCodes);
				}
				break;
			case 12:
				menu.setItems(MenuActions.takeDownLabels, MenuActions.takeDownCodes);
				break;
			case 13:
				menu.setItems(MenuActions.viewLabels, MenuActions.viewCodes);
				break;
			case 16:
				menu.setItems(MenuActions.takeOutLabels, MenuActions.takeOutCodes);
				break;
			case 17:
				menu.setItems(MenuActions.buyLabels, MenuActions.buyCodes);
				break;
			case 174:
			case 175:
				if (kinds[cell] == 0) {
					menu.setItems(MenuActions.shopPurchaseLabels, MenuActions.shopPurchaseCodes);
				} else {
					menu.setItems(MenuActions.shopGiftLabels, MenuActions.shopGiftCodes);
				}
				break;
			default:
				return;
			}
			menu.show();
		}
	}

	/**
	 * Runs the entry chosen in the grid's menu: grid id, owner and item key, and for every entry
	 * but 查看 (which asks as key 0 does) the item id too; the shop's 查看 leads with the shop
	 * NPC's id as the bag's does. 买入 asks for the count first (screen 81, which buys). A
	 * mall item goes as the gift form sends it: type, code and the item id.
	 */
	private void handleAction() {
		int cell = findCellIndex(cursorRow, cursorCol);
		int code = menu.getSelectedId();
		if (code == 786434) {
			UiDataLoader.getInstance().loadResource("ui/dat/shopBuy.ui", 81, true, "ui/dat/shopBuy.dat");
			menu.dismiss();
			return;
		}
		ByteStream message = new ByteStream((byte) 0);
		switch (code) {
		case 167837698:
			// 放置物品: the bag (state 27) puts the item chosen there into this cell.
			menu.dismiss();
			UiDataLoader.getInstance().loadResource("ui/dat/pack.ui", 27, true, "ui/dat/mailPack.dat");
			return;
		case 167837699:
			// 取回物品: the item goes back to its bag slot and the postage down.
			InventoryMessageDispatcher.instance().bagList.getSlot(slotOwners[cell]).itemIds[slotKeys[cell]] = itemIds[cell];
			clearCell((short) cell);
			coins -= 10;
			menu.dismiss();
			return;
		case 589830:
			sendPackage(stage);
			menu.dismiss();
			return;
		case 589837:
		case 589838:
		case 589845:
			// 查看物品 and the collecting entries: the mail, and the cell of the item viewed.
			message.writeInt(ownerId);
			message.writeByte(cell);
			menu.setItemData(message);
			menu.sendSelected();
			menu.dismiss();
			return;
		}
		if (widgetId == 174 || widgetId == 175) {
			message.writeByte(types[cell]);
			message.writeShort(slotCodes[cell]);
			message.writeInt(itemIds[cell]);
		} else {
			if (code == 786437) {
				message.writeInt(ObjectManager.getSelected().id);
			}
			message.writeByte(getWidgetId());
			message.writeByte(owner);
			message.writeShort(positions[cell]);
			if (code != 393229 && code != 655400 && code != 851973 && code != 786437) {
				message.writeInt(itemIds[cell]);
			}
		}
		menu.setItemData(message);
		menu.sendSelected();
		menu.dismiss();
	}

	@Override
	public final void draw(CanvasPainter painter) {
		if (!ready) {
			return;
		}
		int end = Math.min(totalRows, scrollRow + rows);
		for (int row = scrollRow; row < end; row++) {
			for (int col = 0; col < cols; col++) {
				int cell = row * cols + col;
				if (cell >= cellCount) {
					break;
				}
				int x = screenX + (cellWidth + gapX) * col + (cellWidth >> 1);
				int y = screenY + (cellHeight + gapY) * (row - scrollRow) + (cellHeight >> 1);
				painter.drawBitmapAligned(UiImages.grid, x, y, 3);
				if (cell >= usableCount) {
					painter.drawBitmapAligned(UiImages.lockBoard, x, y, 3);
				} else if (itemIds[cell] != -1) {
					int icon = icons[cell];
					if (icon >= 0 && icon < UiImages.itemIcons.length && UiImages.itemIcons[icon] != null) {
						painter.drawBitmapAligned(UiImages.itemIcons[icon], x, y, 3);
					}
					// The count is drawn near the cell's bottom-right corner, as for shortcut items.
					if (counts[cell] > 1) {
						FrameDrawer.drawCount(painter, 1, counts[cell], x + (cellWidth >> 1) - 1, y + (cellHeight >> 1) - 8);
					}
				}
			}
		}
		if (selecting && moveFrom != -1) {
			drawCellBox(painter, moveFrom / cols, moveFrom % cols);
		}
		if (showCursor || getEngaged()) {
			drawCellBox(painter, cursorRow, cursorCol);
		}
		if (highlighted) {
			FrameDrawer.drawHighlightBox(painter, screenX, screenY, screenWidth, screenHeight);
		}
	}

	private void drawCellBox(CanvasPainter painter, int row, int col) {
		if (row >= scrollRow && row < scrollRow + rows) {
			FrameDrawer.drawHighlightBox(painter, screenX + (cellWidth + gapX) * col,
					screenY + (cellHeight + gapY) * (row - scrollRow), cellWidth, cellHeight);
		}
	}

	@Override
	public final void drawOverlay(CanvasPainter painter) {
		// While paging, four arrows around the screen centre (where Screen turns touches into
		// arrow keys) and the page number between them.
		if (paging) {
			int centerX = GameView.layoutWidth >> 1;
			int centerY = GameView.layoutHeight >> 1;
			marker.drawCentered(painter, centerX, centerY, GameView.layoutWidth >> 1);
			painter.setColor(0xFFFFFF);
			painter.drawText((scrollRow / rows + 1) + "/" + ((totalRows + rows - 1) / rows), centerX, centerY, 17);
		}
	}

	@Override
	public final void drawFocus(CanvasPainter painter) {
		menu.paint(painter);
	}

	@Override
	protected final void onPointerDown() {
		// A touch on the cursor cell acts on its item (key 14, as the centre key does; key 17 is the
		// left soft key, which the trade screen takes as its confirm); a touch on another slot moves
		// the cursor there.
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				if (GameView.consumeTouchIn(screenX + (cellWidth + gapX) * col, screenY + (cellHeight + gapY) * row,
						cellWidth + gapX, cellHeight + gapY)) {
					if (findCellIndex(scrollRow + row, col) != -1) {
						if (scrollRow + row == cursorRow && col == cursorCol) {
							GameView.pressKey(14);
						} else {
							cursorRow = scrollRow + row;
							cursorCol = col;
							showCursor = true;
						}
					}
					return;
				}
			}
		}
	}

	@Override
	protected final void onPointerUp() {
		if (menu.isPointerOver()) {
			handleAction();
		} else if (GameView.isBottomRightHit()) {
			GameView.pressKey(18);
		} else {
			menu.handlePointer();
		}
	}

	@Override
	protected final boolean isMenuOpen() {
		// While the take-off menu shows, keys go to handleMenuKeys() and touches to onPointerUp().
		return menu.isVisible();
	}

	@Override
	public final void handleMenuKeys() {
		menu.handleKeys();
		if (acceptKey(14) || acceptKey(17)) {
			handleAction();
		} else if (acceptKey(18)) {
			menu.dismiss();
		}
	}

	@Override
	public final void onSelect() {
	}

	@Override
	public final void onShow() {
	}

	@Override
	protected final void onLayout() {
	}

	@Override
	protected final void onDeselect() {
	}

	@Override
	public final void onNeighborChanged(PopupItem neighbor) {
		// Focus has left the grid: its cursor goes with it.
		showCursor = false;
	}
}
