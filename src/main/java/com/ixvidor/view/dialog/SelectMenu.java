/*
 * Draws and drives a centred pop-up menu whose rows come from parallel label and id arrays, with
 * an optional per-row flag. Callers push a level with setItems, make the menu visible with show,
 * and route keys and touches through handleKeys and handlePointer. They then read the chosen row
 * through the getters or sendSelected, which sends its id through SocketClient. dismiss pops one
 * level and hides the menu once none is left, and close drops every level. The getters need at
 * least one pushed level with a valid selectedIndex.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.CyclicList;
import com.ixvidor.view.canvas.GameView;

/**
 * A stack of menu levels. Each setItems call pushes a new SelectMenu onto levels. Painting, keys,
 * pointer and the getters all act on the last one pushed. Only the outer instance's visible flag
 * is checked.
 */
public final class SelectMenu {

	/**
	 * Rows of a pushed level, stored as MenuEntry objects.
	 */
	private CyclicList items = new CyclicList();
	/**
	 * Pushed levels; setItems adds to this list on the instance it is called on.
	 */
	private CyclicList levels = new CyclicList();
	private int x = 0;
	private int y = 0;
	private int width = 0;
	private int height = 0;
	/**
	 * Row size, set by setItems; layout uses it to size the frame.
	 */
	private int itemWidth = 0;
	private int itemHeight = 0;
	private boolean visible;
	/**
	 * Highlighted row on a level, starting at 0; handleKeys wraps it round both ends.
	 */
	private int selectedIndex;

	// Sizes the menu from its rows and centres it on screen.
	private static void layout(SelectMenu menu) {
		// With 3 rows of height 35: width 250, height 5*3 + 35*3 + 24 = 144. The shift applies
		// after the subtraction, so on a 480 by 800 layout x = 115 and y = 328.
		menu.width = menu.itemWidth + 20;
		menu.height = 5 * menu.items.size() + menu.itemHeight * menu.items.size() + 24;
		menu.x = GameView.layoutWidth - menu.width >> 1;
		menu.y = GameView.layoutHeight - menu.height >> 1;
	}

	private static int getRowHeight() {
		Screen currentScreen = GuideManager.getInstance().getCurrent();
		// Rows are 50 high when the current screen's state is 21, otherwise 35, which includes the
		// case where no screen is current.
		return (currentScreen == null || currentScreen.state != 21) ? 35 : 50;
	}

	/**
	 * Looks the row up by position in the top level, not by the current selection.
	 */
	public final int getItemId(int index) {
		SelectMenu topMenu = (SelectMenu) this.levels.getLast();
		MenuEntry item = (MenuEntry) topMenu.items.get(index);
		return item.id;
	}

	public final void paint(CanvasPainter cp) {
		int elementY;
		// Nothing is drawn while hidden. With no current screen the confirm dialog is drawn;
		// otherwise it is drawn only when the screen's popup can turn pages.
		if (this.visible) {
			cp.clipRect(0, 0, GameView.layoutWidth, GameView.layoutHeight);
			Screen currentScreen = GuideManager.getInstance().getCurrent();
			if (currentScreen == null) {
				FrameDrawer.drawConfirmDialog(cp, "\u786e\u5b9a",
						"\u8fd4\u56de");
			} else {
				PageTurnHintView popup = currentScreen.getPopup();
				if (popup != null && popup.isPageTurnable()) {
					FrameDrawer.drawConfirmDialog(cp, "\u786e\u5b9a",
							"\u8fd4\u56de");
				}
			}
			// Only the top level is drawn; lower levels stay in levels until dismissed.
			SelectMenu topMenu = (SelectMenu) this.levels.getLast();
			if (topMenu != null) {
				FrameDrawer.drawFrameStyle(cp, 13, topMenu.x, topMenu.y, topMenu.width,
						topMenu.height);
				for (int i = 0; i < topMenu.items.size(); i++) {
					MenuEntry mi = (MenuEntry) topMenu.items.get(i);
					int elementX = topMenu.x + 10;
					// Row i starts at y + 12 + (5 + itemHeight) * i, so with height 35 row 2
					// starts 92 below the frame top.
					elementY = topMenu.y + 12 + (5 + topMenu.itemHeight) * i;
					// Row positions are written back into each MenuEntry here, so handlePointer
					// and isPointerOver test against the positions from the last paint.
					mi.x = elementX;
					mi.y = elementY;
					if (i == topMenu.selectedIndex) {
						mi.selected = true;
					} else {
						mi.selected = false;
					}
					// Rows whose enabled flag is false are drawn in grey (0xAAAAAA selected,
					// 0x555555 otherwise). Only a visible selected row gets the highlight box.
					if (mi.enabled) {
						if (mi.selected) {
							// Text is drawn from the row's horizontal midpoint with the same
							// anchor value in every branch.
							elementX = mi.x + (mi.width >> 1);
							elementY = mi.y;
							cp.setColor(255, 249, 157);
							cp.drawText(mi.label, elementX, elementY, 17);
							FrameDrawer.drawHighlightBox(cp, mi.x, mi.y, mi.width, mi.height);
						} else {
							elementX = mi.x + (mi.width >> 1);
							elementY = mi.y;
							cp.setColor(243, 157, 119);
							cp.drawText(mi.label, elementX, elementY, 17);
						}
					} else if (mi.selected) {
						elementX = mi.x + (mi.width >> 1);
						elementY = mi.y;
						cp.setColor(11184810);
						cp.drawText(mi.label, elementX, elementY, 17);
					} else {
						elementX = mi.x + (mi.width >> 1);
						elementY = mi.y;
						cp.setColor(5592405);
						cp.drawText(mi.label, elementX, elementY, 17);
					}
				}
			}
		}
	}

	public final void setItemData(ByteStream data) {
		SelectMenu top = (SelectMenu) this.levels.getLast();
		// Attaches a payload to the selected row of the top level; sendSelected then sends it
		// together with the row's id.
		MenuEntry item = (MenuEntry) top.items.get(top.selectedIndex);
		item.payload = data;
	}

	/**
	 * ids must be at least as long as labels. The level is built as a separate SelectMenu, sized
	 * by layout and pushed, and each MenuEntry gets this outer menu as its owner. An empty labels
	 * array gives a level with no rows and a frame 24 high.
	 */
	public final void setItems(String[] labels, int[] ids) {
		int count = labels.length;
		SelectMenu target = new SelectMenu();
		for (int i = 0; i < count; i++) {
			MenuEntry item = new MenuEntry(this, labels[i], ids[i]);
			target.items.addLast(item);
			target.itemWidth = 230;
			target.itemHeight = getRowHeight();
			item.width = target.itemWidth;
			item.height = target.itemHeight;
		}
		layout(target);
		this.levels.addLast(target);
	}

	/**
	 * Same as the two-array form, except flags[i] is passed as each row's third MenuEntry
	 * argument, so flags must cover every label.
	 */
	public final void setItems(String[] labels, int[] ids, boolean[] flags) {
		int count = labels.length;
		SelectMenu target = new SelectMenu();
		for (int i = 0; i < count; i++) {
			MenuEntry item = new MenuEntry(this, labels[i], ids[i], flags[i]);
			target.items.addLast(item);
			target.itemWidth = 230;
			target.itemHeight = getRowHeight();
			item.width = target.itemWidth;
			item.height = target.itemHeight;
		}
		layout(target);
		this.levels.addLast(target);
	}

	public final boolean handleKeys() {
		if (!this.visible)
			return false;

		SelectMenu top = (SelectMenu) this.levels.getLast();
		// Action 11 decrements the index and 13 increments it, each wrapping: decrementing from
		// row 0 of 4 lands on row 3. The method returns true whenever the menu is visible, even if
		// neither action was taken.
		if (GameView.consumeKeyAction(11)) {
			top.selectedIndex--;
			if (top.selectedIndex < 0)
				top.selectedIndex = top.items.size() - 1;
		} else if (GameView.consumeKeyAction(13)) {
			top.selectedIndex++;
			if (top.selectedIndex > top.items.size() - 1)
				top.selectedIndex = 0;
		}
		return true;
	}

	public final void handlePointer() {
		if (!this.visible)
			return;

		SelectMenu top = (SelectMenu) this.levels.getLast();
		// The first row under the touch becomes selected and key 17 is pressed for it; if no row
		// is hit, a bottom-left hit presses the same key.
		for (int i = 0; i < top.items.size(); i++) {
			MenuEntry item = (MenuEntry) top.items.get(i);
			if (GameView.isTouchInRect(item.x, item.y, item.width, item.height)) {
				top.selectedIndex = i;
				GameView.pressKey(17);
				return;
			}
		}
		if (GameView.isBottomLeftHit())
			GameView.pressKey(17);
	}

	public final boolean isPointerOver() {
		if (!this.visible)
			return false;

		SelectMenu top = (SelectMenu) this.levels.getLast();
		// Tests only the selected row's rectangle, using the positions set during paint.
		MenuEntry item = (MenuEntry) top.items.get(top.selectedIndex);
		return GameView.isTouchInRect(item.x, item.y, item.width, item.height);
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final int getSelectedIndex() {
		SelectMenu top = (SelectMenu) this.levels.getLast();
		return top.selectedIndex;
	}

	public final int getSelectedId() {
		SelectMenu top = (SelectMenu) this.levels.getLast();
		MenuEntry item = (MenuEntry) top.items.get(top.selectedIndex);
		return item.id;
	}

	public final boolean isSelectedEnabled() {
		SelectMenu top = (SelectMenu) this.levels.getLast();
		MenuEntry item = (MenuEntry) top.items.get(top.selectedIndex);
		return item.enabled;
	}

	public final void show() {
		this.visible = true;
	}

	public final boolean dismiss() {
		// Returns true when this pop leaves no levels, which also hides the menu.
		boolean empty = false;
		this.levels.removeLast();
		if (this.levels.size() <= 0) {
			empty = true;
			this.visible = false;
		}
		return empty;
	}

	public final void close() {
		this.levels.clear();
		this.visible = false;
	}

	/**
	 * A row without a payload sends its id alone; with one, the id and payload go together.
	 * showOverlay follows in both cases.
	 */
	public final void sendSelected() {
		SelectMenu top = (SelectMenu) this.levels.getLast();
		MenuEntry item = (MenuEntry) top.items.get(top.selectedIndex);
		int itemId = item.id;
		ByteStream payload = item.payload;
		if (payload == null) {
			SocketClient.getInstance().send(itemId);
		} else {
			SocketClient.getInstance().sendMessage(itemId, payload);
		}
		GameView.showOverlay();
	}

	public final int[] getBounds() {
		// Returns x, y, width and height of the top level's frame, in that order.
		SelectMenu top = (SelectMenu) this.levels.getLast();
		return new int[] { top.x, top.y, top.width, top.height };
	}
}
