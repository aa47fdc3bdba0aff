/*
 * A focusable popup cell whose reactions to keys, pointer events and its SelectMenu depend on the
 * stage's numeric state. Most reactions write count, or a row and slot pair, into a ByteStream,
 * send it through the SocketClient singleton, and then call GameView.showOverlay. Key presses go
 * from handleKeys either to handleInteract or straight to a send. Menu keys and pointer release go
 * through handleAction, which switches on the menu's selected id. The static fields carry a choice
 * from one cell or step to a later one, so sendShortcutSkill writes whatever count handleInteract
 * last stored in state 34.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.cache.GameSettings;
import com.ixvidor.core.event.SocketClient;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.canvas.GameView;

public final class ActionSprite extends PopupItem {
	private int index = 0;
	private int pageIndex = 0;
	private int scrollOffset = 0;
	/**
	 * -1 means there is no frame number; any other value makes draw paint only
	 * FrameDrawer.drawCount with this index, instead of the item and its state-30 decorations.
	 */
	private int frameIndex = -1;
	private static short selectedKey;
	/**
	 * Count stored by the most recent state-34 interaction; sendShortcutSkill writes it after the
	 * row and slot bytes.
	 */
	public static int savedCount;
	/**
	 * Row and slot pair from toSlotBytes for the cell picked in state 37; selecting records
	 * whether that cell's count was non-zero.
	 */
	public static byte[] selectedCode;
	public static boolean selecting;
	private short keyCode;
	private String hintText;
	private String label;
	/**
	 * Sent as a four-byte int in most outgoing messages; several paths send only when it is
	 * positive, and the state-36 and state-37 interactions branch on whether it is zero.
	 */
	private int count;
	private int mode;
	private int foreground;
	private int background;
	private short frameStyle;

	/**
	 * In stage state 25 the design position is scaled by GameView's layout size over ScreenInfo's
	 * size, the size is fixed at 42 by 42, and layoutScreen is skipped; designX 120 with
	 * layoutWidth 480 and ScreenInfo.width 240 gives screenX 240. Other states use layoutScreen.
	 * The menu is created in every case.
	 */
	public ActionSprite(byte type, short x, short y, short width, short height, byte layer, Screen screen) {
		super(type, x, y, width, height, screen);
		this.layer = layer;
		focusable = true;
		boolean skipLayout = false;
		switch (stage.state) {
		case 25:
			screenX = (short) (designX * GameView.layoutWidth / ScreenInfo.width);
			screenY = (short) (designY * GameView.layoutHeight / ScreenInfo.height);
			screenWidth = 42;
			screenHeight = 42;
			skipLayout = true;
		}
		if (!skipLayout) {
			layoutScreen();
		}
		menu = new SelectMenu();
	}

	/**
	 * Message 1376257 carries a marker byte 1, the row and slot from toSlotBytes, then savedCount;
	 * key 114 gives the bytes 1, 1, 1 before the int.
	 */
	public static void sendShortcutSkill(short mappedKey) {
		byte[] data = toSlotBytes(mappedKey);
		ByteStream stream = new ByteStream((byte) 0);
		stream.writeByte(1);
		stream.writeByte(data[0]);
		stream.writeByte(data[1]);
		stream.writeInt(savedCount);
		SocketClient.getInstance().sendMessage(1376257, stream);
		GameView.showOverlay();
	}

	// Maps a key code to its shortcut bar row and slot.
	private static byte[] toSlotBytes(short mappedKey) {
		byte[] data = new byte[2];
		// Keys 105 to 112 give row 0 with slots 0 to 7, and keys 113 to 120 give row 1 with slots
		// 0 to 7; any other key leaves both bytes 0, the same pair as key 105.
		switch (mappedKey) {
		case 105:
			data[0] = 0;
			data[1] = 0;
			break;
		case 106:
			data[0] = 0;
			data[1] = 1;
			break;
		case 107:
			data[0] = 0;
			data[1] = 2;
			break;
		case 108:
			data[0] = 0;
			data[1] = 3;
			break;
		case 109:
			data[0] = 0;
			data[1] = 4;
			break;
		case 110:
			data[0] = 0;
			data[1] = 5;
			break;
		case 111:
			data[0] = 0;
			data[1] = 6;
			break;
		case 112:
			data[0] = 0;
			data[1] = 7;
			break;
		case 113:
			data[0] = 1;
			data[1] = 0;
			break;
		case 114:
			data[0] = 1;
			data[1] = 1;
			break;
		case 115:
			data[0] = 1;
			data[1] = 2;
			break;
		case 116:
			data[0] = 1;
			data[1] = 3;
			break;
		case 117:
			data[0] = 1;
			data[1] = 4;
			break;
		case 118:
			data[0] = 1;
			data[1] = 5;
			break;
		case 119:
			data[0] = 1;
			data[1] = 6;
			break;
		case 120:
			data[0] = 1;
			data[1] = 7;
			break;
		}
		return data;
	}

	/**
	 * Acts on the entry picked in the menu. The entry id is also used as the outgoing
	 * message id for 393251 and 393252.
	 */
	private void handleAction() {
		ByteStream stream = new ByteStream((byte) 0);
		switch (menu.getSelectedId()) {
		case 393251:
			// 393251 is only sent when the widget id is 92 and count is positive; otherwise nothing
			// happens.
			switch (this.getWidgetId()) {
			case 92:
				if (this.count > 0) {
					stream.writeInt(this.count);
					SocketClient.getInstance().sendMessage(393251, stream);
					GameView.showOverlay();
				}
				return;
			default:
				return;
			}
		// The payload is the four GameSettings values in byte, byte, short, int order, followed by
		// count.
		case 393252:
			stream.writeByte(GameSettings.settingByteF);
			stream.writeByte(GameSettings.settingByteG);
			stream.writeShort(GameSettings.settingShort);
			stream.writeInt(GameSettings.settingInt);
			stream.writeInt(this.count);
			SocketClient.getInstance().sendMessage(393252, stream);
			GameView.showOverlay();
			break;
		// 1179650 and 1179651 attach count to the menu's item data, send the selected entry and
		// close the menu.
		case 1179650:
			stream.writeInt(this.count);
			menu.setItemData(stream);
			menu.sendSelected();
			menu.dismiss();
			break;
		case 1179651:
			stream.writeInt(this.count);
			menu.setItemData(stream);
			menu.sendSelected();
			menu.dismiss();
			break;
		// This id only dismisses the menu; ids not listed here do nothing.
		case 167837753:
			closeMenu();
			break;
		}

	}

	private void closeMenu() {
		menu.dismiss();
	}

	/**
	 * Runs on keys 17 and 14 or on a bottom-left pointer press; what it does depends entirely on
	 * stage.state, and states not listed do nothing.
	 */
	private void handleInteract() {
		switch (stage.state) {
		case 25:
			switch (this.getWidgetId()) {
			case 92:
				if (this.count > 0) {
					ByteStream stream = new ByteStream((byte) 0);
					stream.writeInt(this.count);
					SocketClient.getInstance().sendMessage(393247, stream);
					GameView.showOverlay();
				}
				return;
			default:
				return;
			}
		case 30:
			// A later pick from these entries is handled by handleAction.
			menu.setItems(MenuActions.skillLabels, MenuActions.skillCodes);
			menu.show();
			break;
		case 34:
			SocketClient.getInstance().send(1376258);
			// Keeps this cell's count so a later sendShortcutSkill() carries it.
			savedCount = count;
			break;
		case 36:
			// A cell whose count is non-zero asks for confirmation first, and confirming carries
			// this widget id under action 167837714; a cell with count zero sends the shortcut at
			// once.
			if (count != 0) {
				ByteStream stream = new ByteStream((byte) 0);
				stream.writeShort(this.getWidgetId());
				MessageBox messageBox = new MessageBox("已有东西,还换吗?");
				messageBox.setConfirm("确定", 167837714, stream);
				messageBox.setCancel("返回", -1, null);
				MessageBox.enqueue(messageBox);
			} else {
				sendShortcutSkill(this.getWidgetId());
			}
			break;
		case 37:
			if (count != 0) {
				selecting = true;
			} else {
				selecting = false;
			}
			// The chained assignment stores the widget id in selectedKey and its row and slot pair
			// in selectedCode. Focus then moves from this cell to ItemGrid child 121 in mode 0,
			// and the popup subtitle is replaced.
			selectedCode = toSlotBytes(selectedKey = this.getWidgetId());
			setEngaged(false, stage);
			ItemGrid grid = (ItemGrid) stage.findChild(121);
			grid.setEngaged(true, stage);
			grid.setMode(0);
			stage.popup.setSubtitle("取消");
			break;
		case 230:
			// Comparing the selected object's id with the player's id chooses between the reset
			// entries and the view-only entries.
			if (ObjectManager.selected.id == ObjectManager.player.id) {
				menu.setItems(MenuActions.skillResetLabels, MenuActions.skillResetCodes);
				menu.show();
			} else {
				menu.setItems(MenuActions.skillViewLabels, MenuActions.skillViewCodes);
				menu.show();
			}
			break;
		}
	}

	public final int getIndex() {
		return index;
	}

	@Override
	public final void draw(CanvasPainter painter) {
		// Nothing is drawn until ready is set, or while index is -1.
		if (!ready || index == -1) {
			return;
		}
		if (frameIndex != -1) {
			FrameDrawer.drawCount(painter, 0, frameIndex, screenX, screenY);
		} else {
			FrameDrawer.drawItem(painter, this);
			// In state 30, mode 0 overlays the upgrade image and mode 2 a tiled fill; other modes
			// and states add nothing.
			switch (stage.state) {
			case 30:
				switch (mode) {
				case 0:
					ResourceUtil.drawImageMode(painter, UiImages.upgrade, screenX, screenY, 20, 0);
					break;
				case 2:
					FrameDrawer.drawTiledFill(painter, screenX, screenY, screenWidth, screenHeight);
					break;
				}
				break;
			}
		}
		// The highlight box is drawn last, so it sits over the cell contents.
		if (getEngaged()) {
			FrameDrawer.drawHighlightBox(painter, screenX, screenY, screenWidth, screenHeight);
		}
	}

	@Override
	public final void onNeighborChanged(PopupItem neighbor) {
	}

	public final void setHint(String hint) {
		hintText = hint;
	}

	@Override
	public final void handleKeys() {
		if (!ready) {
			return;
		}
		// Only the first matching key group acts per call: keys 10 to 13 go to dispatchKey, 17 and
		// 14 run handleInteract, and 16 and 0 send state-specific requests.
		if (acceptKey(10) || acceptKey(12) || acceptKey(11) || acceptKey(13)) {
			dispatchKey(stage);
		} else if (acceptKey(17) || acceptKey(14)) {
			handleInteract();
		} else if (acceptKey(16)) {
			switch (stage.state) {
			case 37:
				// In state 37, an index of 74 shows a message box instead of sending; otherwise
				// the widget id's row and slot are sent as message 1376263.
				if (index == 74) {
					MessageBox.show("请选择一个快捷键", "确定", "", 0, 0);
				} else {
					byte[] bytes = toSlotBytes(this.getWidgetId());
					ByteStream stream = new ByteStream((byte) 0);
					stream.writeByte(bytes[0]);
					stream.writeByte(bytes[1]);
					SocketClient.getInstance().sendMessage(1376263, stream);
					GameView.showOverlay();
				}
				break;
			}
		} else if (acceptKey(0)) {
			switch (stage.state) {
			case 3: {
				ListPanel listPanel = (ListPanel) stage.findChild(5);
				// The page index wraps to 0 after the last page, so with pageCount 3 it steps 0,
				// 1, 2, 0.
				listPanel.pageIndex++;
				if (listPanel.pageIndex > (listPanel.pageCount - 1)) {
					listPanel.pageIndex = 0;
				}
				listPanel.marker.startFlash();
				break;
			}
			case 25:
				if (this.count > 0) {
					ByteStream stream = new ByteStream((byte) 0);
					stream.writeInt(this.count);
					SocketClient.getInstance().sendMessage(393247, stream);
					GameView.showOverlay();
				}
				break;
			// State 30 sends count even when it is zero or negative, unlike states 25, 36 and 37.
			case 30: {
				ByteStream stream = new ByteStream((byte) 0);
				stream.writeInt(this.count);
				SocketClient.getInstance().sendMessage(1179651, stream);
				GameView.showOverlay();
				break;
			}
			case 34:
			case 205: {
				ListPanel listPanel = (ListPanel) stage.findChild(102);
				listPanel.pageIndex++;
				if (listPanel.pageIndex > (listPanel.pageCount - 1)) {
					listPanel.pageIndex = 0;
				}
				listPanel.marker.startFlash();
				break;
			}
			case 36:
				if (this.count > 0) {
					ByteStream stream = new ByteStream((byte) 0);
					stream.writeInt(this.count);
					SocketClient.getInstance().sendMessage(1179651, stream);
					GameView.showOverlay();
				}
				break;
			case 37:
				if (this.count > 0) {
					ByteStream stream = new ByteStream((byte) 0);
					stream.writeInt(this.count);
					SocketClient.getInstance().sendMessage(1179651, stream);
					GameView.showOverlay();
				}
				break;
			// This is the same request as the 393251 menu entry in handleAction, limited to widget
			// id 92 and a positive count.
			case 230:
				switch (this.getWidgetId()) {
				case 92:
					if (this.count > 0) {
						ByteStream stream = new ByteStream((byte) 0);
						stream.writeInt(this.count);
						SocketClient.getInstance().sendMessage(393251, stream);
						GameView.showOverlay();
					}
					break;
				default:
					break;
				}
				break;
			}
		}
	}

	@Override
	public final void drawFocus(CanvasPainter painter) {
		menu.paint(painter);
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	@Override
	public final void handleMenuKeys() {
		menu.handleKeys();
		if (acceptKey(14) || acceptKey(17)) {
			handleAction();
		} else if (acceptKey(18)) {
			closeMenu();
		}
	}

	public final void setScrollOffset(int scrollOffset) {
		this.scrollOffset = scrollOffset;
	}

	public final void setKeyCode(short keyCode) {
		this.keyCode = keyCode;
	}

	@Override
	public final void onShow() {
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	@Override
	protected final void onPointerDown() {
		// Only a press in the bottom-left area triggers the interaction.
		if (GameView.isBottomLeftHit()) {
			handleInteract();
		}
	}

	public final void setCount(int count) {
		this.count = count;
	}

	@Override
	protected final void onPointerUp() {
		// Releasing over the menu acts on its entry, releasing in the bottom-right area closes it,
		// and any other release is passed to the menu.
		if (menu.isPointerOver()) {
			handleAction();
		} else if (GameView.isBottomRightHit()) {
			closeMenu();
		} else {
			menu.handlePointer();
		}
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public final void onSelect() {
		// In states 34 and 205, selecting the cell shows its hint text in list panel 102.
		switch (stage.state) {
		case 34:
		case 205:
			ListPanel listPanel = (ListPanel) stage.findChild(102);
			listPanel.setText(hintText);
			break;
		}
	}

	public final void setFrameIndex(int frameIndex) {
		this.frameIndex = frameIndex;
	}

	@Override
	protected final void onDeselect() {
	}

	@Override
	protected final void onLayout() {
	}

	public final short getKeyCode() {
		return keyCode;
	}

	@Override
	protected final boolean isMenuOpen() {
		return menu.isVisible();
	}

	@Override
	public final void drawOverlay(CanvasPainter painter) {
		// The tooltip is drawn only for the engaged cell.
		if (!getEngaged()) {
			return;
		}
		switch (stage.state) {
		case 30: {
			String text = label;
			int width = 120;
			int horizontalPadding = 16;
			int verticalOffset = 10;
			// The tooltip is sized to the label. The line count is the ceiling of length /
			// charsPerLine. With a glyph width of 12, 7 characters fit per line, so a 15-character
			// label takes 3 lines and gets height 8 + 3 * lineHeight. An empty label leaves the
			// height at 8.
			int anchorX = screenX + (screenWidth >> 1);
			int anchorY = screenY + (screenHeight >> 1);
			int textWidth = 90;
			int textHeight = 8;
			int totalLength = text.length();
			int charsPerLine = textWidth / GameView.charWidth;
			if ((totalLength % charsPerLine) == 0) {
				textHeight += (totalLength / charsPerLine) * GameView.lineHeight;
			} else {
				textHeight += ((totalLength / charsPerLine) + 1) * GameView.lineHeight;
			}
			int frameX;
			// The frame opens toward the screen centre. A left-half anchor puts its left edge 16
			// px left of the anchor, and a right-half anchor puts its right edge 16 px right of
			// it. It sits 10 px below an upper-half anchor, or ends 10 px above a lower-half one.
			if (anchorX < (GameView.layoutWidth >> 1)) {
				frameX = anchorX - horizontalPadding;
			} else {
				frameX = anchorX - width + horizontalPadding;
			}
			int frameY;
			if (anchorY < (GameView.layoutHeight >> 1)) {
				frameY = anchorY + verticalOffset;
			} else {
				frameY = anchorY - textHeight - verticalOffset;
			}
			FrameDrawer.drawFrameStyle(painter, 4, frameX, frameY, width, textHeight);
			painter.setColor(0xFFFFFF);
			// White text starts at the frame's horizontal middle, 4 px below its top, within a 90
			// px column.
			ResourceUtil.drawTextColumns(painter, text, frameX + (width >> 1), frameY + 4, textWidth);
			break;
		}
		}
	}

	public final void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public final void setForeground(int foreground) {
		this.foreground = foreground;
	}

	public final void setBackground(int background) {
		this.background = background;
	}

	public final void setFrameStyle(short frameStyle) {
		this.frameStyle = frameStyle;
	}
}
