/*
 * A bar widget that paints a background rectangle and, inside a one-pixel border, a coloured fill
 * whose width comes from setFillWidth. Colours are given through setters, and clearBackground sets
 * the background colour to 0. Most PopupItem callbacks are empty overrides, so the widget reacts
 * to no keys or pointer events and draws no focus or overlay.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.util.CanvasPainter;

public final class SliderWidget extends PopupItem {

	private int backgroundColor;
	private int trackColor;
	private int fillColor;
	private short fillWidth;
	private int maximum;
	private int value;
	private int halfHeight;
	private int restHeight;

	public SliderWidget(byte id, short x, short y, short width, short height, byte layer, Screen screen) {
		super(id, x, y, width, height, screen);
		// halfHeight and restHeight are derived from screenHeight after layoutScreen has run.
		layoutScreen();
		this.layer = layer;
		// The inner height, screenHeight - 2, is split in two: a height of 11 gives halfHeight 4
		// and restHeight 5, which add back to 9.
		this.halfHeight = this.screenHeight - 2 >> 1;
		this.restHeight = this.screenHeight - 2 - this.halfHeight;
	}

	public final void clearBackground() {
		this.backgroundColor = 0;
	}

	@Override
	public final void draw(CanvasPainter cp) {
		// Only layer 0 draws.
		switch (this.layer) {
		case 0:
			cp.setColor(this.backgroundColor);
			cp.fillRect(this.screenX, this.screenY, this.screenWidth, this.screenHeight);
			// Fill width is clamped to the inner width of the frame.
			int fillW = this.fillWidth;
			if (fillW > this.screenWidth - 2)
				fillW = this.screenWidth - 2;
			cp.setColor(this.fillColor);
			// The fill starts one pixel in from the top-left corner and spans halfHeight +
			// restHeight, the full inner height.
			cp.fillRect(this.screenX + 1, this.screenY + 1, fillW, this.halfHeight + this.restHeight);
			break;
		}
	}

	@Override
	public final void onNeighborChanged(PopupItem previous) {
	}

	public final void setFillWidth(short width) {
		// A width of 200 on a 100-wide widget is stored as 98; draw clamps it again against the
		// current width.
		this.fillWidth = (short) (width > this.screenWidth - 2 ? this.screenWidth - 2 : width);
	}

	@Override
	protected final void handleKeys() {
	}

	@Override
	public final void drawFocus(CanvasPainter cp) {
	}

	public final void setFillColor(int color) {
		this.fillColor = color;
	}

	@Override
	public final void drawOverlay(CanvasPainter cp) {
	}

	@Override
	protected final boolean isMenuOpen() {
		return false;
	}

	@Override
	public final void handleMenuKeys() {
	}

	public final void setTrackColor(int value) {
		this.trackColor = value;
	}

	@Override
	public final void onShow() {
	}

	public final void setMaximum(int maximum) {
		this.maximum = maximum;
	}

	@Override
	protected final void onPointerDown() {
	}

	public final void setValue(int value) {
		this.value = value;
	}

	@Override
	protected final void onPointerUp() {
	}

	@Override
	protected final void onLayout() {
	}

	@Override
	public final void onSelect() {
	}

	@Override
	protected final void onDeselect() {
	}
}
