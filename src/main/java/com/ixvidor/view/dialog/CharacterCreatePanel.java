/*
 * Shows one choice at a time from a list of rendered text images, and left or right input steps
 * through it with wraparound. imageList, valueList and nameList are read in step at selectedIndex,
 * and byteList is read the same way. After each step, refreshSelection acts on the owning stage's
 * state. It may update a sibling button label, re-bind the sprites of a preview figure from the
 * values of sibling panels, or send a network message. On a confirm key, handleKeys either sends a
 * state-specific request and pops the guide stack, or opens the menu, which handleMenuKeys,
 * drawFocus and the pointer handlers then drive. Pointer taps become the same key presses as the
 * keyboard (10, 12, 18), so touch and keys share one path.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.cache.SpriteCache;
import com.ixvidor.core.event.SocketClient;
import com.ixvidor.util.ActionPlayer;
import com.ixvidor.util.BitmapImage;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.CyclicList;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.util.RichTextParser;
import com.ixvidor.util.SpriteEntry;
import com.ixvidor.util.ValueHolder;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.actor.SpriteTable;
import com.ixvidor.view.canvas.GameView;

/**
 * Popup that cycles through a list of images with left/right input. It draws in one of five
 * display modes, and on confirm acts according to the owning stage's state. imageList, nameList
 * and valueList are read by the same selectedIndex, so they must stay the same length and in the
 * same order.
 */
public final class CharacterCreatePanel extends PopupItem {
	/**
	 * Holds the bitmaps built by addEntry, and its size sets the wraparound bounds in handleKeys,
	 * so an empty list leaves no valid selection.
	 */
	private CyclicList imageList;
	/**
	 * Filled only by addValue, and getValue reads it at selectedIndex, so it needs an entry for
	 * every index the selection can reach.
	 */
	private CyclicList valueList;
	/**
	 * Holds the raw strings given to addEntry, markup included; state 77 shows the selected one as
	 * a button label.
	 */
	private CyclicList nameList;
	private String label;
	/**
	 * Filled only by addByte, and clearLists leaves it as it is; state 85 sends the byte at
	 * selectedIndex.
	 */
	private CyclicList byteList;
	public static final String[] genderTexts;
	public static final int[] genderIds;
	public byte kind;
	public static final String[] sectNames;
	public static final int[] sectIds;
	public static final String[] hairStyleNames;
	public static final int[] hairStyleIds;
	public static final String[] faceStyleNames;
	public static final int[] faceStyleIds;
	public static final String[] sectDescriptions;
	/**
	 * handleKeys keeps this within 0 to imageList.size() - 1, but setIndex stores any value
	 * unchecked.
	 */
	private int selectedIndex;
	/**
	 * Read at selectedIndex in state 53, so a panel used there can hold at most three entries.
	 */
	private static final int[] percentThresholds;
	/**
	 * Static, so every instance shares it; states 19 and 77 store the confirmed index here, cut to
	 * a byte.
	 */
	public static ValueHolder choice;
	private int markerWidth;
	private ProgressMarker marker;

	static {
		genderTexts = new String[] { "</&<16><18>58>\u7537", "</&<16><18>59>\u5973" };
		// Java zero-fills new int arrays, so only the nonzero slots are set; the result is {0, 1},
		// matched to genderTexts by position.
		int[] genderIdValues = new int[2];
		genderIdValues[1] = 1;
		genderIds = genderIdValues;
		sectNames = new String[] { "</&<30><20>64>\u9cb2\u9e4f\u6d3e", "</&<30><20>67>\u4e00\u54c1\u5802",
				"</&<30><20>65>\u5ce8\u7709\u6d3e", "</&<30><20>66>\u5929\u5c71\u6d3e" };
		// Same zero-fill pattern, which gives {0, 1, 2, 3}.
		int[] sectIdValues = new int[4];
		sectIdValues[1] = 1;
		sectIdValues[2] = 2;
		sectIdValues[3] = 3;
		sectIds = sectIdValues;
		hairStyleNames = new String[] { "</&<40><20>136>\u53d1\u578b\u4e00", "</&<40><20>136>\u53d1\u578b\u4e8c",
				"</&<40><20>136>\u53d1\u578b\u4e09", "</&<40><20>136>\u53d1\u578b\u56db" };
		// Gives {0, 1, 2, 8}, so a hair id is not always its position in hairStyleNames.
		int[] hairIdValues = new int[4];
		hairIdValues[1] = 1;
		hairIdValues[2] = 2;
		hairIdValues[3] = 8;
		hairStyleIds = hairIdValues;
		faceStyleNames = new String[] { "</&<40><20>137>\u8138\u578b\u4e00", "</&<40><20>137>\u8138\u578b\u4e8c",
				"</&<40><20>137>\u8138\u578b\u4e09", "</&<40><20>137>\u8138\u578b\u56db" };
		// Face ids are paired with faceStyleNames by position, so the second name maps to id 3.
		faceStyleIds = new int[] { 4, 3, 5, 9 };
		// refreshSelection indexes this directly with the sect value, so every sect id in use must
		// be a valid index here (0 to 3).
		sectDescriptions = new String[] {
				"\u6d3e\u5185\u5f1f\u5b50\u5747\u662f\u4e10\u5e2e\u9ad8\u624b\uff0c\u7528\u957f\u67c4\u6b66\u5668\u8fd1\u8eab\u653b\u51fb\uff0c\u8840\u9ad8\u9632\u539a\uff0c\u51b2\u950b\u9677\u9635\u9996\u9009\u3002",
				"\u897f\u590f\u7279\u52a1\u673a\u6784\uff0c\u7cbe\u7814\u5404\u79cd\u6740\u4eba\u6280\u827a\u3002\u53cc\u5200\u8fd1\u8eab\u653b\u51fb\u5feb\u901f\u72e0\u8fa3\uff0c\u9ad8\u66b4\u51fb\u9ad8\u95ea\u907f\u3002",
				"\u5ce8\u7709\u6b66\u6280\u653b\u5b88\u517c\u5907\uff0c\u552f\u4e00\u53ef\u4ee5\u52a0\u8840\u7684\u804c\u4e1a\uff0c\u8fdc\u7a0b\u7684\u653b\u51fb\u4e5f\u6beb\u4e0d\u900a\u8272\uff0c\u56e2\u961f\u5fc5\u5907\u89d2\u8272\u3002",
				"\u6b66\u529f\u6e90\u81ea\u8fbe\u6469\u5fc3\u6cd5\uff0c\u8fd0\u4e94\u884c\u4e4b\u529b\u8fdc\u7a0b\u75db\u51fb\u5bf9\u624b\uff0c\u6740\u4f24\u8303\u56f4\u5927\u800c\u5e7f\uff0c\u7fa4\u6218\u597d\u624b\u3002" };
		percentThresholds = new int[] { 30, 70, 100 };
		choice = new ValueHolder();
	}

	public CharacterCreatePanel(byte layer, short x, short y, short width, short height, Screen stage) {
		super(layer, x, y, width, height, stage);
		imageList = new CyclicList();
		valueList = new CyclicList();
		nameList = new CyclicList();
		label = "";
		byteList = new CyclicList();
		focusable = true;
		clearLists();
		layoutScreen();
		// The arrows are set up with the panel width less 12; a 100 px panel gives 88.
		markerWidth = screenWidth - 12;
		marker = new ProgressMarker();
		// drawArrows and drawFocusArrows pass the same markerWidth, so the slot and the drawing
		// stay the same size.
		marker.setSlot(markerWidth, true);
		// The menu shown on confirm in states 85 and 207. handleMenuKeys() and drawFocus() always drive it.
		menu = new SelectMenu();
	}

	/**
	 * Used by sortOrder 0, 1 and 3 as a flat fill behind the icon.
	 */
	private void drawBackground(CanvasPainter graphics) {
		graphics.setColor(6714);
		graphics.fillRect(screenX, screenY, screenWidth, screenHeight);
	}

	/**
	 * Needs imageList to have an entry at selectedIndex. The image is centred on the panel (anchor
	 * 3) and clipped 7 px in from each side, so a 100 px wide panel shows 86 px starting at
	 * screenX + 7. The clip is reset afterwards so later drawing is not cut.
	 */
	private void drawSelectedIcon(CanvasPainter graphics) {
		BitmapImage icon = (BitmapImage) imageList.get(selectedIndex);
		int centerX = screenX + (screenWidth >> 1);
		int centerY = screenY + (screenHeight >> 1);
		graphics.clipRect(screenX + 7, screenY, screenWidth - 14, screenHeight);
		graphics.drawBitmapAligned(icon, centerX, centerY, 3);
		ResourceUtil.resetClip(graphics);
	}

	private void drawArrows(CanvasPainter graphics) {
		int centerX = screenX + (screenWidth >> 1);
		int centerY = screenY + (screenHeight >> 1);
		marker.drawPair(graphics, 2, centerX, centerY, markerWidth);
	}

	/**
	 * Draws the arrows in style 3 rather than 2, and adds the flash that handleKeys starts on each
	 * move.
	 */
	private void drawFocusArrows(CanvasPainter graphics) {
		int centerX = screenX + (screenWidth >> 1);
		int centerY = screenY + (screenHeight >> 1);
		marker.drawPair(graphics, 3, centerX, centerY, markerWidth);
		marker.drawFlash(graphics, centerX, centerY, markerWidth);
	}

	/**
	 * Runs after every left or right move, and the stage's current state alone picks the effect.
	 */
	private void refreshSelection() {
		switch (stage.state) {
		case 19: {
			Button celebrityBtn = (Button) stage.findChild(42);
			Button valueBtn = (Button) stage.findChild(43);
			String text = celebrityBtn.getLabel();
			// The label is read as one leading character followed by an integer. For "+5" with
			// selectedIndex 2 the value label becomes "+8". A label whose rest is not an integer
			// makes parseInt throw.
			int num = Integer.parseInt(text.substring(1));
			valueBtn.setLabel("+" + (num + selectedIndex + 1));
			break;
		}

		case 22:
		case 79:
			// In these states, sibling panels 59, 60, 61 and 62 are read as gender, sect, hair and
			// face, and a move re-binds only the sprite groups its value feeds.
			switch (getWidgetId()) {
			case 59: {
				// A gender change re-binds body group 3 and hair group 2, because both frame grids
				// take gender as an argument.
				int gender = getValue();
				Screen screen = GuideManager.getInstance().getCurrent();
				ActionPlayer player = ((Npc) screen.findChild(98)).player;
				int sect = ((CharacterCreatePanel) screen.findChild(60)).getValue();
				int items[] = SpriteTable.getGroupIds(3);
				String values[] = SpriteTable.toImageNames(SpriteTable.getFrameGrid(2, gender, sect, 0));
				player.bindSprites(items, SpriteCache.equipCache, values);
				int hair = ((CharacterCreatePanel) screen.findChild(61)).getValue();
				int items2[] = SpriteTable.getGroupIds(2);
				String values2[] = SpriteTable.toImageNames(SpriteTable.getFrameGrid(1, hair, sect, gender));
				player.bindSprites(items2, SpriteCache.equipCache, values2);
				break;
			}

			// Only this case reloads the preview's player and mount sprites (from the sect). The
			// other cases only re-bind parts of the preview already there.
			case 60: {
				int sect = getValue();
				Screen screen = GuideManager.getInstance().getCurrent();
				Npc npc = (Npc) screen.findChild(98);
				ActionPlayer player = npc.player;
				ActionPlayer horse = npc.playerTrap;
				SpriteEntry sprite = SpriteCache.getPlayer(sect);
				player.init(sprite.effects, sprite.data);
				int gender = ((CharacterCreatePanel) screen.findChild(59)).getValue();
				int items[] = SpriteTable.getGroupIds(3);
				String values[] = SpriteTable.toImageNames(SpriteTable.getFrameGrid(2, gender, sect, 0));
				player.bindSprites(items, SpriteCache.equipCache, values);
				int hair = ((CharacterCreatePanel) screen.findChild(61)).getValue();
				int items2[] = SpriteTable.getGroupIds(2);
				String values2[] = SpriteTable.toImageNames(SpriteTable.getFrameGrid(1, hair, sect, gender));
				player.bindSprites(items2, SpriteCache.equipCache, values2);
				int face = ((CharacterCreatePanel) screen.findChild(62)).getValue();
				int items3[] = SpriteTable.getGroupIds(1);
				String values3[] = SpriteTable.toImageNames(SpriteTable.getFrameGrid(0, face, sect, gender));
				player.bindSprites(items3, SpriteCache.equipCache, values3);
				int items4[] = SpriteTable.getGroupIds(0);
				String values4[] = SpriteTable.toImageNames(SpriteTable.getFrameGrid(3, 0, sect, gender));
				player.bindSprites(items4, SpriteCache.equipCache, values4);
				int items5[] = SpriteTable.getGroupIds(6);
				String values5[] = SpriteTable.toImageNames(SpriteTable.getFrameGrid(4, 0, sect, gender));
				player.bindSprites(items5, SpriteCache.equipCache, values5);
				// The mount sprite is picked by SpriteTable.getSlotCount(sect), not by sect
				// itself.
				sprite = SpriteCache.getHorse(SpriteTable.getSlotCount(sect));
				horse.init(sprite.effects, sprite.data);
				player.setAction(14);
				player.setMirrored(false);
				player.setLoop(true);
				horse.setAction(4);
				horse.setMirrored(false);
				horse.setLoop(true);
				horse.setSprite(100, player);
				((ListPanel) screen.findChild(64)).setText(sectDescriptions[sect]);
				break;
			}

			case 61: {
				// Parses the entry's string form rather than calling getValue; for an Integer
				// entry the result is the same.
				int hair = Integer.parseInt(valueList.get(selectedIndex).toString());
				Screen screen = GuideManager.getInstance().getCurrent();
				ActionPlayer player = ((Npc) screen.findChild(98)).player;
				int sect = ((CharacterCreatePanel) screen.findChild(60)).getValue();
				int gender = ((CharacterCreatePanel) screen.findChild(59)).getValue();
				int items[] = SpriteTable.getGroupIds(2);
				String values[] = SpriteTable.toImageNames(SpriteTable.getFrameGrid(1, hair, sect, gender));
				player.bindSprites(items, SpriteCache.equipCache, values);
				break;
			}

			case 62: {
				int face = getValue();
				Screen screen = GuideManager.getInstance().getCurrent();
				ActionPlayer player = ((Npc) screen.findChild(98)).player;
				int sect = ((CharacterCreatePanel) screen.findChild(60)).getValue();
				int gender = ((CharacterCreatePanel) screen.findChild(59)).getValue();
				int items[] = SpriteTable.getGroupIds(1);
				String values[] = SpriteTable.toImageNames(SpriteTable.getFrameGrid(0, face, sect, gender));
				player.bindSprites(items, SpriteCache.equipCache, values);
				break;
			}

			default:
				break;
			}
			break;

		case 53: {
			Button percentBtn = (Button) stage.findChild(148);
			GridView grid = (GridView) stage.findChild(147);
			// A first grid item id of -1 shows "--%"; otherwise, for example, selectedIndex 1
			// shows "70%".
			if (grid.itemIds[0] != -1) {
				int pct = percentThresholds[selectedIndex];
				percentBtn.setLabel(pct + "%");
			} else {
				percentBtn.setLabel("--%");
			}
			break;
		}

		case 77: {
			Button nameBtn = (Button) stage.findChild(43);
			// Shows the stored string as it was passed to addEntry, markup included.
			String entryName = (String) nameList.get(selectedIndex);
			nameBtn.setLabel(entryName);
			break;
		}

		case 85: {
			ByteStream out = new ByteStream((byte) 0);
			// Sends the selected byte on every move rather than on confirm, so byteList must line
			// up with imageList for the index to pick the matching byte.
			out.writeByte(((Byte) byteList.get(selectedIndex)).byteValue());
			SocketClient.getInstance().sendMessage(1900552, out);
			GameView.showOverlay();
			break;
		}

		default:
			break;
		}
	}

	private void closeMenu() {
		menu.dismiss();
	}

	public final void clearLists() {
		imageList.clear();
		valueList.clear();
		nameList.clear();
	}

	/**
	 * Boxes the byte so it can go in the list; state 85 unboxes it with byteValue().
	 */
	public final void addByte(byte byteValue) {
		byteList.addLast(new Byte(byteValue));
	}

	@Override
	public final void draw(CanvasPainter graphics) {
		ResourceUtil.resetClip(graphics);
		// sortOrder values 0 to 4 each choose a layout, and any other value draws nothing.
		switch (sortOrder) {
		case 0:
		case 1:
			drawBackground(graphics);
			drawSelectedIcon(graphics);
			drawArrows(graphics);
			if (getEngaged()) {
				drawFocusArrows(graphics);
			}
			break;

		case 2:
			graphics.setColor(2302755);
			FrameDrawer.drawTileRow(graphics, screenX, screenY, screenWidth, screenHeight);
			graphics.clipRect(screenX + 1, screenY, screenWidth - 2, screenHeight);
			graphics.strokeRect(screenX, screenY, screenWidth - 1, screenHeight - 1);
			ResourceUtil.resetClip(graphics);
			drawSelectedIcon(graphics);
			drawArrows(graphics);
			if (getEngaged()) {
				drawFocusArrows(graphics);
				// The highlight box is four character widths, centred because subtraction binds
				// tighter than >>. With charWidth 16 and a width of 100 it is 64 px wide at
				// screenX + 18.
				int highlightWidth = GameView.charWidth * 4;
				FrameDrawer.drawHighlightBox(graphics, screenX + (screenWidth - highlightWidth >> 1), screenY,
						highlightWidth, screenHeight);
			}
			break;

		case 3: {
			drawBackground(graphics);
			drawSelectedIcon(graphics);
			BitmapImage button = UiImages.smallButton;
			int buttonW = button.getWidth();
			int buttonH = button.getHeight();
			// The two buttons sit 10 px outside the panel's left and right edges.
			int leftX = screenX - buttonW - 10;
			int rightX = screenX + screenWidth + 10;
			// Offsets the buttons from the panel by half the gap between the button height and
			// lineHeight plus panel height, then moves them 3 px down. With font 16, panel 20 and
			// button 40, topY is screenY-15. onPointerDown repeats this formula, so change both
			// together.
			int topY = screenY - GameView.lineHeight - (buttonH - (GameView.lineHeight + screenHeight)) / 2 + 3;
			// Both labels are centred using the width of this first label alone.
			int labelW = GameView.textMeter.measure("\u4e0a\u4e00\u4e2a");
			ResourceUtil.drawImageMode(graphics, button, leftX, topY, 0, 0);
			ResourceUtil.drawImageMode(graphics, button, rightX, topY, 0, 0);
			graphics.setColor(15381114);
			// The text sits vertically centred in the button: a 40 px button with lineHeight 16
			// puts it at topY + 12.
			graphics.drawText("\u4e0a\u4e00\u4e2a", (buttonW - labelW >> 1) + leftX,
					(buttonH - GameView.lineHeight >> 1) + topY, 0);
			graphics.drawText("\u4e0b\u4e00\u4e2a", (buttonW - labelW >> 1) + rightX,
					(buttonH - GameView.lineHeight >> 1) + topY, 0);
			break;
		}

		case 4:
			graphics.drawBitmapAligned(UiImages.panel1, screenX, screenY, 0);
			drawSelectedIcon(graphics);
			break;

		default:
			break;
		}
	}

	@Override
	public final void drawFocus(CanvasPainter graphics) {
		// Draws only the menu; the panel itself is drawn by draw.
		menu.paint(graphics);
	}

	@Override
	public final void onShow() {
	}

	@Override
	protected final boolean isMenuOpen() {
		return menu.isVisible();
	}

	@Override
	public final void handleKeys() {
		// Keys 11 and 13 move the focus up or down before any other key is checked.
		if (acceptKey(11) || acceptKey(13)) {
			dispatchKey(stage);
			return;
		}
		if (acceptKey(10)) {
			// Wraps backwards; with four entries, stepping left from 0 gives 3.
			selectedIndex--;
			if (selectedIndex < 0)
				selectedIndex = imageList.size() - 1;
			marker.startFlash();
			refreshSelection();
		} else if (acceptKey(12)) {
			// Wraps forwards; with four entries, stepping right from 3 gives 0.
			selectedIndex++;
			if (selectedIndex > imageList.size() - 1)
				selectedIndex = 0;
			marker.startFlash();
			refreshSelection();
		} else if (acceptKey(17) || acceptKey(14)) {
			ByteStream out = new ByteStream((byte) 0);
			switch (stage.state) {
			case 19:
			case 77: {
				Button celebrityBtn = (Button) stage.findChild(42);
				String text = celebrityBtn.getLabel();
				int num = Integer.parseInt(text.substring(1));
				// Uses the same base-plus-index formula as refreshSelection's state 19, so the
				// sent number matches the label shown while browsing.
				int celebrityIndex = num + selectedIndex + 1;
				choice.value = (byte) celebrityIndex;
				out.writeByte(celebrityIndex);
				SocketClient.getInstance().sendMessage(1048581, out);
				GameView.showOverlay();
				GuideManager.getInstance().pop();
				break;
			}

			case 54: {
				ByteStream request = new ByteStream((byte) 0);
				GridView grid = ((ItemGrid) GuideManager.getInstance().findByType(0).findChild(10)).activeGrid;
				int idx = grid.findCellIndex(grid.cursorRow, grid.cursorCol);
				int cellVal = grid.positions[idx];
				// The first entry means a count of 1, so the count sent is selectedIndex + 1.
				int splitNum = selectedIndex + 1;
				byte bag = grid.owner;
				// The message is laid out as the grid owner byte, then the cursor cell's position
				// as a short, then the count byte.
				request.writeByte(bag);
				request.writeShort(cellVal);
				request.writeByte(splitNum);
				SocketClient.getInstance().sendMessage(393219, request);
				GuideManager.getInstance().pop();
				GameView.showOverlay();
				break;
			}

			case 81: {
				ByteStream request = new ByteStream((byte) 0);
				GridView targetGrid = (GridView) GuideManager.getInstance().findByType(9).findChild(17);
				int unitId = ObjectManager.getSelected().id;
				int cellIdx = targetGrid.findCellIndex(targetGrid.cursorRow, targetGrid.cursorCol);
				int cellVal = targetGrid.positions[cellIdx];
				// The message is laid out as the selected unit id as an int, then the cell
				// position as a short, then the count byte.
				request.writeInt(unitId);
				request.writeShort(cellVal);
				request.writeByte(selectedIndex + 1);
				SocketClient.getInstance().sendMessage(786434, request);
				GuideManager.getInstance().pop();
				GameView.showOverlay();
				break;
			}

			case 85:
			case 207:
				// Items are set again before each show, so the menu always opens with this one
				// label and code set.
				menu.setItems(MenuActions.shopFavLabels, MenuActions.shopFavCodes);
				menu.show();
				break;

			default:
				break;
			}
			out.release();
		}
	}

	@Override
	public final void handleMenuKeys() {
		// The menu handles keys first, so a move it makes is already applied when getSelectedId is
		// read below.
		menu.handleKeys();

		if (acceptKey(14) || acceptKey(17)) {
			int sel = menu.getSelectedId();
			switch (sel) {
			case 167837753:
				closeMenu();
				break;
			}

			// Only one of these ids can match, so at most one branch runs. The id 1900550 is sent
			// with no body, while 1900551 carries GameView.channelCode written with writeUTF.
			if (sel == 1900548) {
				menu.dismiss();
			} else if (sel == 1900550) {
				SocketClient.getInstance().send(sel);
				GameView.showOverlay();
				menu.dismiss();
			} else if (sel == 1900551) {
				ByteStream out = new ByteStream((byte) 0);
				out.writeUTF(GameView.channelCode);
				SocketClient.getInstance().sendMessage(1900551, out);
				GameView.showOverlay();
				menu.dismiss();
			}
		} else {
			// Key 18 closes the menu; onPointerUp presses it for a bottom-right tap.
			if (acceptKey(18))
				closeMenu();
		}
	}

	/**
	 * Adds to imageList and nameList together but not to valueList, so callers that use getValue
	 * must call addValue once per entry to keep the lists aligned.
	 */
	public final void addEntry(String s) {
		// The parser keeps its last markup, so parseMarkup and renderToImage must run in this
		// order with nothing in between.
		RichTextParser.getInstance().parseMarkup(s);
		BitmapImage image = RichTextParser.getInstance().renderToImage();
		imageList.addLast(image);
		nameList.addLast(s);
	}

	public final void addValue(int i) {
		valueList.addLast(Integer.valueOf(i));
	}

	/**
	 * The index is not range-checked, so callers must pass one that lies within the lists.
	 */
	public final void setIndex(int i) {
		selectedIndex = i;
	}

	public final int getIndex() {
		return selectedIndex;
	}

	public final int getValue() {
		return ((Integer) valueList.get(selectedIndex)).intValue();
	}

	@Override
	public final void drawOverlay(CanvasPainter graphics) {
	}

	@Override
	public final void onNeighborChanged(PopupItem item) {
		// For grid 174, the cursor goes back to the top-left cell. List 176 on screen 85 then
		// shows that cell's name, or a blank when that cell is empty.
		switch (item.getWidgetId()) {
		case 174:
			GridView grid = (GridView) item;
			grid.setCursorCol(0);
			grid.setCursorRow(0);
			grid.updateSelection();
			ListPanel targetList = (ListPanel) GuideManager.getInstance().findByType(85).findChild(176);
			// The index is recomputed after the reset, so it is the cell at row 0, column 0.
			int idx = grid.findCellIndex(grid.cursorRow, grid.cursorCol);
			if (grid.isEmptyCell(idx))
				targetList.setText(" ");
			else
				targetList.setText(grid.names[idx]);
			break;

		default:
			break;
		}
	}

	@Override
	protected final void onDeselect() {
	}

	@Override
	protected final void onPointerDown() {
		// Two 40x40 hit boxes, one centred on the top-left corner and one at the right edge, press
		// the same keys as the left and right arrows.
		if (GameView.consumeTouchIn(screenX - 20, screenY - 20, 40, 40)) {
			GameView.pressKey(10);
		}

		if (GameView.consumeTouchIn(screenX + screenWidth - 35, screenY, 40, 40)) {
			GameView.pressKey(12);
		}

		BitmapImage img = UiImages.smallButton;
		int imgW = img.getWidth();
		int imgH = img.getHeight();

		int leftX = (screenX - imgW) - 10;
		int rightX = screenX + screenWidth + 10;
		// Repeats the topY formula from draw case 3. The hit boxes are a fixed 100x36 whatever the
		// button image size, and each box is tested separately, so one call can press more than
		// one key.
		int topY = screenY - GameView.lineHeight - (imgH - (GameView.lineHeight + screenHeight)) / 2 + 3;
		if (GameView.consumeTouchIn(leftX, topY, 100, 36)) {
			GameView.pressKey(10);
		}

		if (GameView.consumeTouchIn(rightX, topY, 100, 36)) {
			GameView.pressKey(12);
		}
	}

	@Override
	protected final void onPointerUp() {
		// While the mall's menu shows: a tap on an entry confirms it (handleMenuKeys), the bottom-right
		// corner closes the menu.
		if (GameView.isBottomRightHit()) {
			GameView.pressKey(18);
		} else {
			menu.handlePointer();
		}
	}

	@Override
	public final void onSelect() {
	}

	@Override
	protected final void onLayout() {
	}

}
