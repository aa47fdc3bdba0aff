package com.ixvidor.util;

import com.ixvidor.view.dialog.UiImages;

/**
 * One token of RichTextParser's markup. kind 0 draws ch in color; kind 1 draws the item icon at
 * imageIndex and takes its size from that icon; other kinds (2, a line break) use the stored width
 * and height.
 */
final class TextToken {
	int kind;
	int imageIndex;
	int width;
	int height;
	char ch;
	int color;
	private RichTextParser owner;
	int x;
	int y;

	public TextToken(RichTextParser owner, int kind) {
		super();
		this.owner = owner;
		this.kind = kind;
	}

	public final void draw(CanvasPainter g) {
		switch (kind) {
			case 0:
				g.setColor(color);
				g.drawChar(ch, x, y, 20);
				break;

			case 1:
				BitmapImage img = UiImages.itemIcons[imageIndex];
				int ix = x;
				int iy = y + img.bitmap.getHeight();
				if (img != null) {
					g.drawBitmapAligned(img, ix, iy, 36);
				}
				break;

			default:
				break;
		}

	}

	public final int getHeight() {
		switch (kind) {
			case 0:
				return height;
			case 1:
				return UiImages.itemIcons[imageIndex].bitmap.getHeight();
			case 2:
				return height;

		}
		return height;
	}

	public final int getWidth() {
		switch (kind) {
			case 0:
				return width;

			case 1:
				return UiImages.itemIcons[imageIndex].bitmap.getWidth();

			case 2:
				return width;

		}

		return width;
	}
}
