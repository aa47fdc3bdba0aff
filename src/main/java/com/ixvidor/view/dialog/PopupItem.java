/*
 * Base class for focusable widgets laid out on a Screen. Design coordinates are scaled to screen
 * pixels, and four directional links point to sibling indexes. Key input arrives through acceptKey
 * or acceptAltKey, which record the accepted code in the shared lastKey. dispatchKey then maps an
 * arrow code to a direction, follows links past items that are not focusable or not ready, and
 * moves engagement to the item it finds. Subclasses supply drawing, pointer handling, and the
 * select and neighbor-change callbacks that a move invokes.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.util.CanvasPainter;
import com.ixvidor.view.canvas.GameView;

public abstract class PopupItem {
	public abstract void onSelect();

	public abstract void handleMenuKeys();

	/**
	 * Only engaging records this item as stage.focused. Disengaging leaves focused
	 * unchanged, so the caller must engage the new item afterwards.
	 */
	public void setEngaged(boolean engaged, Screen stage) {
		this.engaged = engaged;
		if (engaged && stage != null) {
			stage.focused = this;
		}
	}

	protected byte layer;

	/**
	 * Pixel geometry; it holds 0 until layoutScreen or a subclass sets it.
	 */
	protected short screenWidth;
	protected short screenHeight;
	protected short screenX;

	public final short getScreenX() {
		return this.screenX;
	}

	protected short screenY;

	public final short getScreenY() {
		return this.screenY;
	}

	protected boolean focusable;

	public final boolean isFocusable() {
		return this.focusable;
	}

	protected boolean engaged;

	public final boolean getEngaged() {
		return this.engaged;
	}

	public byte getLayer() {
		return this.layer;
	}

	protected short sortOrder;

	public final int getSortOrder() {
		return this.sortOrder;
	}

	protected SelectMenu menu;

	public short getScreenWidth() {
		return this.screenWidth;
	}

	public short getScreenHeight() {
		return this.screenHeight;
	}

	private static int pendingDirection;

	public abstract void onShow();

	// Follows the links in the given direction, skipping items that are not focusable.
	private PopupItem findNeighbor(final Screen scene, final byte direction) {
		// For example, if this item's downLink is 2, child 2 is not focusable and has downLink 3,
		// and child 3 is focusable, the result is child 3.
		PopupItem walker = this;
		do {
			byte exit;
			switch (direction) {
			case 0:
				exit = walker.upLink;
				break;
			case 1:
				exit = walker.downLink;
				break;
			case 2:
				exit = walker.leftLink;
				break;
			case 3:
				exit = walker.rightLink;
				break;
			default:
				exit = -1;
				break;
			}
			if (exit >= 0 && exit < scene.getChildren().size()) {
				walker = (PopupItem) scene.getChildren().elementAt(exit);
			} else {
				walker = null;
			}
			// Stops when the chain comes back to this item instead of walking it again.
			if (walker == null || walker == this) {
				return null;
			}
		} while (!walker.focusable);
		return walker;
	}

	/**
	 * Compares with the code recorded by acceptKey or acceptAltKey and consumes nothing itself.
	 */
	private static boolean isKeyPressed(final int keyCode) {
		return lastKey == keyCode;
	}

	/**
	 * Keys 0 to 3 set the up, down, left and right links, the same numbering findNeighbor reads.
	 * Other keys are ignored.
	 */
	public final void setLink(final byte key, final byte value) {
		switch (key) {
		case 0:
			upLink = value;
			return;
		case 1:
			downLink = value;
			return;
		case 2:
			leftLink = value;
			return;
		case 3:
			rightLink = value;
			return;
		default:
			return;
		}
	}

	protected abstract void onPointerDown();

	protected abstract void onPointerUp();

	protected abstract void onLayout();

	protected abstract void onDeselect();

	private int index = -1;

	/**
	 * Child indexes in the owning screen. -1, or any index outside the children, means there is no
	 * neighbor in that direction.
	 */
	private byte upLink = -1;
	private byte downLink = -1;
	private byte leftLink = -1;
	private byte rightLink = -1;

	private boolean enabled = false;

	private boolean pressed = false;
	private boolean shown = true;

	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	protected abstract void handleKeys();

	public void setLayer(byte layer) {
		this.layer = layer;
	}

	protected short widgetId = -1;

	protected Screen stage;

	protected short designX;

	protected abstract boolean isMenuOpen();

	protected short designY;

	public void setWidgetId(short widgetId) {
		this.widgetId = widgetId;
	}

	public final short getWidgetId() {
		return this.widgetId;
	}

	protected short designWidth;

	protected short designHeight;

	/**
	 * Multiplying before dividing keeps integer loss to the final fraction. With designX 120,
	 * layoutWidth 480 and ScreenInfo.width 240, screenX is 240.
	 */
	protected final void layoutScreen() {
		this.screenX = (short) (this.designX * GameView.layoutWidth / ScreenInfo.width);
		this.screenY = (short) (this.designY * GameView.layoutHeight / ScreenInfo.height);
		this.screenWidth = (short) (this.designWidth * GameView.layoutWidth / ScreenInfo.width);
		this.screenHeight = (short) (this.designHeight * GameView.layoutHeight / ScreenInfo.height);
	}

	public abstract void drawFocus(final CanvasPainter painter);

	public PopupItem(byte kind, final short x, final short y, final short width, final short height, Screen owner) {
		super();
		this.stage = owner;
		this.designX = x;
		this.designY = y;
		this.designWidth = width;
		this.designHeight = height;
		this.kind = kind;
		// ready starts true, and moveTo passes over any item whose ready flag is false.
		ready = true;
	}

	public abstract void drawOverlay(final CanvasPainter painter);

	/**
	 * True when at least one direction has a focusable neighbor.
	 */
	public final boolean hasNeighbor(final Screen scene) {
		return findNeighbor(scene, (byte) 0) != null
				|| findNeighbor(scene, (byte) 1) != null
				|| findNeighbor(scene, (byte) 2) != null
				|| findNeighbor(scene, (byte) 3) != null;
	}

	public final void setSortOrder(short order) {
		sortOrder = order;
	}

	/**
	 * Shared by all items: the last accepted key, or -1 after dispatchKey has used an arrow key.
	 */
	public static int lastKey;

	public abstract void draw(final CanvasPainter painter);

	public abstract void onNeighborChanged(final PopupItem neighbor);

	/**
	 * The two accept methods differ only in which GameView check they call. One of them must run
	 * before dispatchKey in the same step, or dispatchKey sees no code.
	 */
	public static boolean acceptAltKey(final int keyCode) {
		if (GameView.consumeKeyAction(keyCode)) {
			lastKey = keyCode;
			return true;
		}
		return false;
	}

	public static boolean acceptKey(int keyCode) {
		if (GameView.consumeKeyPressed(keyCode)) {
			lastKey = keyCode;
			return true;
		}
		return false;
	}

	// Key codes 11, 13, 10 and 12 map to link directions 0 to 3.
	public final boolean dispatchKey(final Screen scene) {
		PopupItem nextItem;
		if (isKeyPressed(11)) {
			pendingDirection = 0;
			// lastKey is cleared so a later dispatchKey call does not move again on the same
			// press.
			lastKey = -1;
			nextItem = findNeighbor(scene, (byte) 0);
			return moveTo(nextItem, scene, (byte) 0);
		} else if (isKeyPressed(13)) {
			pendingDirection = 1;
			lastKey = -1;
			nextItem = findNeighbor(scene, (byte) 1);
			return moveTo(nextItem, scene, (byte) 1);
		} else if (isKeyPressed(10)) {
			pendingDirection = 2;
			lastKey = -1;
			nextItem = findNeighbor(scene, (byte) 2);
			return moveTo(nextItem, scene, (byte) 2);
		} else if (isKeyPressed(12)) {
			pendingDirection = 3;
			lastKey = -1;
			nextItem = findNeighbor(scene, (byte) 3);
			return moveTo(nextItem, scene, (byte) 3);
		} else {
			return false;
		}
	}

	/**
	 * Returns true only when focus moved to a different item. A null target, or a skip chain that
	 * finds nothing, returns false. If the chain leads back to this item, the callbacks still run
	 * but false is returned.
	 */
	private boolean moveTo(final PopupItem target, final Screen scene, final byte direction) {
		if (target != null) {
			if (target.ready) {
				// The old item is disengaged before the target is engaged, so stage.focused
				// ends up as the target. Then this item is told about the change, and the target's
				// onSelect runs last.
				setEngaged(false, scene);
				target.setEngaged(true, scene);
				onNeighborChanged(target);
				target.onSelect();
				if (target != this) {
					return true;
				}
			} else {
				// A target that is not ready is skipped by searching again from it in the same
				// direction.
				PopupItem nextItem = target.findNeighbor(scene, direction);
				return moveTo(nextItem, scene, direction);
			}
		}
		return false;
	}

	public byte kind = -1;

	public boolean ready;
}
