package com.ixvidor.util;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

/**
 * Thin drawing helper over one Canvas and Paint that are bound once. Anchor values such as 20
 * (LEFT | TOP) or 33 (HCENTER | BOTTOM) are combined flag values, and the same set is accepted
 * here as in drawClipped.
 */
public final class CanvasPainter {

	private Canvas canvas;

	private Paint paint;

	/**
	 * Supplies the text size that drawChar and drawText set on the shared Paint before each draw.
	 */
	TextMeter textStyle = new TextMeter();

	/**
	 * Moves the point (x, y) so that a box of the given size is placed
	 * according to the anchor flags.
	 */
	private static int[] alignPoint(int x, int y, int imageWidth, int imageHeight,
			int align) {
		// Any anchor not listed below leaves the point unchanged, the same as LEFT | TOP. Halving
		// rounds down: with width 31 and HCENTER, x=100 becomes 100 - 15 = 85.
		int tempX = x;
		int tempY = y;
		switch (align) {
		case 20: // LEFT | TOP
			break;
		case 24: // RIGHT | TOP
			tempX = x - imageWidth;
			tempY = y;
			break;
		case 17: // HCENTER | TOP
			tempX = x - (imageWidth >> 1);
			tempY = y;
			break;
		case 36: // LEFT | BOTTOM
			tempX = x;
			tempY = y - imageHeight;
			break;
		case 40: // RIGHT | BOTTOM
			tempX = x - imageWidth;
			tempY = y - imageHeight;
			break;
		case 33: // HCENTER | BOTTOM
			tempX = x - (imageWidth >> 1);
			tempY = y - imageHeight;
			break;
		case 6: // VCENTER | LEFT
			tempY = y - (imageHeight >> 1);
			break;
		case 10: // VCENTER | RIGHT
			tempX = x - imageWidth;
			tempY = y - (imageHeight >> 1);
			break;
		case 3: // HCENTER | VCENTER
			tempX = x - (imageWidth >> 1);
			tempY = y - (imageHeight >> 1);
			break;
		}
		return new int[] { tempX, tempY };
	}

	public final TextMeter getTextStyle() {
		return textStyle;
	}

	public final void drawChar(char ch, int x, int y, int anchor) {
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(textStyle.getTextSize());
		Rect _r = new Rect();
		paint.getTextBounds(ch + "", 0, 1, _r);

		int _strWidth = _r.width();

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		/**
		 * Note: float ascent; The recommended distance above the baseline for
		 * singled spaced text. float bottom; The maximum distance below the
		 * baseline for the lowest glyph in the font at a given text size. float
		 * descent; The recommended distance below the baseline for singled
		 * spaced text. float leading; The recommended additional space to add
		 * between lines of text. float top; The maximum distance above the
		 * baseline for the tallest glyph in the font at a given text size.
		 */
		int _strHeight = (int) (Math.abs(fontMetrics.top) + fontMetrics.bottom);
		// top is negative, so this moves the baseline below y and y becomes the top edge of the
		// text box. With top=-20 and y=50 the baseline is 70.
		int baseline = y - (int) (fontMetrics.top);

		// The box height is |top| + bottom. With top=-20, bottom=5 and y=50, BOTTOM gives baseline
		// 70 - 25 = 45, so the lowest glyph reaches y. VCENTER gives 70 - 12 = 58.
		int[] temp = alignPoint(x, baseline, _strWidth, _strHeight, anchor);
		canvas.drawText(ch + "", temp[0], temp[1], paint);
	}

	public final void setColor(int rgb) {
		// Alpha is added, not ORed, so rgb must stay within 0..0xFFFFFF or it carries into the
		// alpha byte.
		paint.setColor(0xff000000 + rgb);
	}

	public final Canvas getCanvas() {
		return canvas;
	}

	public final void clipRect(int x, int y, int width, int height) {
		// REPLACE discards any clip already set instead of intersecting with it.
		getCanvas().clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
	}

	public final void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		Canvas canvas = getCanvas();
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public final void drawLine(int startX, int startY, int endX, int endY) {
		canvas.drawLine(startX, startY, endX, endY, paint);
	}

	public final void setColor(int red, int green, int blue) {
		// Each component must be 0..255. For example, 255, 128, 0 gives 0xFFFF8000.
		paint.setColor(0xff000000 + (red << 16) + (green << 8) + blue);
	}

	public final void strokeRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.STROKE);
		getCanvas().drawRect(x, y, x + width, y + height, paint);
	}

	/**
	 * Binds the canvas and paint; only the first call has an effect.
	 */
	public final void bind(Canvas canvas, Paint paint) {
		// Later calls are ignored, even with a different canvas, so the first binding stays for
		// the object's lifetime.
		if (this.canvas == null) {
			this.canvas = canvas;
			this.paint = paint;
		}
	}

	public final void setTextStyle(TextMeter textMeter) {
		textStyle = textMeter;
	}

	/**
	 * Draws a region of the image starting at srcX, transformed and anchored
	 * at (destX, destY), clipped to the region size.
	 */
	public final void drawClipped(BitmapImage image, int srcX, int regionWidth, int regionHeight,
			int transform, int destX, int destY, int anchor) {
		// Paired with restore at the end, so the clip set below does not outlive this call.
		canvas.save();

		Matrix matrix = new Matrix();
		int width = image.bitmap.getWidth();
		int height = image.bitmap.getHeight();

		// offsets and clip size in destination axes; 90/270 degree transforms swap the axes
		int offsetX;
		int offsetY;
		int clipWidth;
		int clipHeight = regionHeight;

		switch (transform) {
		case 0: // TRANS_NONE
			offsetX = srcX;
			offsetY = 0;
			clipWidth = regionWidth;
			break;
		case 5: // TRANS_ROT90
			matrix.postRotate(90);
			// Rotating 90 degrees about the origin maps (x, y) to (-y, x). Shifting by height
			// moves the bitmap back to x >= 0, for example (0, 40) -> (-40, 0) -> (0, 0) when
			// height is 40.
			matrix.postTranslate(height, 0);
			offsetX = 0;
			offsetY = srcX;
			// For 90/270-degree transforms the strip runs along y, so srcX becomes a y offset and
			// the clip sides swap.
			clipWidth = regionHeight;
			clipHeight = regionWidth;
			break;
		case 3: // TRANS_ROT180
			matrix.postRotate(180);
			matrix.postTranslate(width, height);
			// The turn maps source x to width - x, so the region ends width - srcX from the origin.
			offsetX = width - srcX - regionWidth;
			offsetY = 0;
			clipWidth = regionWidth;
			break;
		case 6: // TRANS_ROT270
			matrix.postRotate(270, 0, 0);
			matrix.postTranslate(0, width);
			offsetX = 0;
			// The turn maps source x to y = width - x, so the region ends width - srcX down.
			offsetY = width - srcX - regionWidth;
			clipWidth = regionHeight;
			clipHeight = regionWidth;
			break;
		case 2: // TRANS_MIRROR
			matrix.setScale(-1, 1, 0, 0);
			/**
			 * Set the scale to sx,sy with a pivot point at (px,py). The pivot
			 * point is the coordinate that should remain unchanged by the
			 * specified transformation.
			 */
			matrix.postTranslate(width, 0);
			// The mirror maps source x to width - x, so the region ends width - srcX from the origin.
			offsetX = width - srcX - regionWidth;
			offsetY = 0;
			clipWidth = regionWidth;
			break;
		case 7: // TRANS_MIRROR_ROT90
			matrix.setScale(-1, 1, width >> 1, 0);
			matrix.postRotate(90);
			matrix.postTranslate(height, 0);
			offsetX = 0;
			// The mirror and turn map source x to y = width - x, so the region ends width - srcX down.
			offsetY = width - srcX - regionWidth;
			clipWidth = regionHeight;
			clipHeight = regionWidth;
			break;
		case 1: // TRANS_MIRROR_ROT180
			matrix.setScale(-1, 1, 0, 0);
			matrix.postRotate(180);
			matrix.postTranslate(0, height);
			offsetX = srcX;
			offsetY = 0;
			clipWidth = regionWidth;
			break;
		case 4: // TRANS_MIRROR_ROT270
			matrix.setScale(-1, 1, width >> 1, 0);
			matrix.postRotate(270);
			/**
			 * Because this method performs matrix * M, it means that this
			 * operation will be the first one to "kick in" when actually
			 * drawing, ie, drawing with the resulting matrix is the same as first
			 * mapping the points by M, and then mapping the resulting points
			 * using the original matrix.
			 * 
			 */
			matrix.postTranslate(0, width);
			offsetX = 0;
			offsetY = srcX;
			clipWidth = regionHeight;
			clipHeight = regionWidth;
			break;
		default:
			offsetX = srcX;
			offsetY = 0;
			clipWidth = regionWidth;
			break;
		}

		// The bitmap origin is placed so that the region starting at srcX lands on destX. With
		// srcX=32 and destX=100, the bitmap starts at 68 and is clipped from 100.
		int _destX1 = destX - offsetX;
		int _destY1 = destY - offsetY;
		int _destX2 = destX;
		int _destY2 = destY;

		// Both the bitmap origin and the clip move by the same amount, using the post-transform
		// clip size.
		switch (anchor) {
		case 17: // HCENTER | TOP
			_destX1 -= (clipWidth >> 1);
			_destX2 -= (clipWidth >> 1);
			break;
		case 24: // RIGHT | TOP
			_destX1 -= clipWidth;
			_destX2 -= clipWidth;
			break;
		case 20: // LEFT | TOP
			break;
		case 3: // HCENTER | VCENTER
			_destX1 -= (clipWidth >> 1);
			_destX2 -= (clipWidth >> 1);
			_destY1 -= (clipHeight >> 1);
			_destY2 -= (clipHeight >> 1);
			break;
		case 10: // VCENTER | RIGHT
			_destX1 -= clipWidth;
			_destX2 -= clipWidth;
			_destY1 -= (clipHeight >> 1);
			_destY2 -= (clipHeight >> 1);
			break;
		case 6: // VCENTER | LEFT
			_destY1 -= (clipHeight >> 1);
			_destY2 -= (clipHeight >> 1);
			break;
		case 33: // HCENTER | BOTTOM
			_destX1 -= (clipWidth >> 1);
			_destX2 -= (clipWidth >> 1);
			_destY1 -= clipHeight;
			_destY2 -= clipHeight;
			break;
		case 40: // RIGHT | BOTTOM
			_destX1 -= clipWidth;
			_destX2 -= clipWidth;
			_destY1 -= clipHeight;
			_destY2 -= clipHeight;
			break;
		case 36: // LEFT | BOTTOM
			_destY1 -= clipHeight;
			_destY2 -= clipHeight;
			break;
		}

		// Draw Clip

		canvas.clipRect(_destX2, _destY2, clipWidth + _destX2, clipHeight + _destY2);

		// Appended last, so this translation happens in destination space after the rotation or
		// mirror.
		matrix.postTranslate(_destX1, _destY1);

		image.draw(canvas, paint, matrix);
		canvas.restore();
	}

	public final void drawText(String text, int x, int y, int anchor) {
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(textStyle.getTextSize());
		Rect _r = new Rect();
		paint.getTextBounds(text, 0, text.length(), _r);

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();

		int _strWidth = _r.width();

		/**
		 * Note: float ascent; The recommended distance above the baseline for
		 * singled spaced text. float bottom; The maximum distance below the
		 * baseline for the lowest glyph in the font at a given text size. float
		 * descent; The recommended distance below the baseline for singled
		 * spaced text. float leading; The recommended additional space to add
		 * between lines of text. float top; The maximum distance above the
		 * baseline for the tallest glyph in the font at a given text size.
		 */
		int _strHeight = (int) (Math.abs(fontMetrics.top) + fontMetrics.bottom);

		int baseline = y - (int) (fontMetrics.top);

		int[] temp = alignPoint(x, baseline, _strWidth, _strHeight, anchor);
		canvas.drawText(text, temp[0], temp[1], paint);
	}

	public final void drawBitmapAligned(BitmapImage image, int x, int y, int anchor) {
		// BlendLayer passes 0, which alignPoint leaves unchanged, so the bitmap is drawn top-left
		// at (x, y).
		int[] temp = alignPoint(x, y, image.bitmap.getWidth(), image.bitmap.getHeight(), anchor);
		canvas.drawBitmap(image.bitmap, temp[0], temp[1], paint);
	}

	/**
	 * Draws the image at twice its size, anchored at HCENTER | BOTTOM.
	 */
	public final void drawDoubled(BitmapImage image, int x, int y) {
		// Anchoring uses the doubled size. A 20x10 image at x=100 starts at 100 - 20 = 80, with
		// its top at y - 20.
		int[] temp = alignPoint(x, y, (int) (image.bitmap.getWidth() * 2.0F),
				(int) (image.bitmap.getHeight() * 2.0F), 33);

		Matrix matrix = new Matrix();
		matrix.setScale(2, 2);
		// Translating after scaling keeps the offset itself unscaled.
		matrix.postTranslate(temp[0], temp[1]);
		image.draw(canvas, paint, matrix);
	}

	public final void drawScaled(BitmapImage image, float scaleX, float scaleY) {
		Matrix matrix = new Matrix();
		// No translation is applied, so the scaled image is drawn from the canvas origin.
		matrix.setScale(scaleX, scaleY);
		image.draw(canvas, paint, matrix);
	}

	public final void drawScaled(BitmapImage image, float scale) {
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		image.draw(canvas, paint, matrix);
	}
}
