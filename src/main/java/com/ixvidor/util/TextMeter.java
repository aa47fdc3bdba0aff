package com.ixvidor.util;

import android.graphics.Paint;
import android.graphics.Rect;

/** Measures text drawn with a shared paint. */
public final class TextMeter {
	private Paint paint;
	private Rect bounds;

	/**
	 * Text size is 20 until setTextSize is called.
	 */
	public TextMeter() {
		paint = new Paint();
		bounds = new Rect();
		paint.setTextSize(20);
	}

	/** Measures the height of text of the font based on the current configuration. */
	public final int getLineHeight() {
		Paint.FontMetrics f = paint.getFontMetrics();
		float top = Math.abs(f.top);
		float bottom = f.bottom;
		return (int) (top + bottom);
	}

	/** Returns the width of the given character. */
	public final int measureChar(char c) {
		return (int) (paint.measureText(c + ""));
	}

	/** Returns the width of the given string. */
	public final int measure(String str) {
		return (int) (paint.measureText(str));
	}

	/** Sets to the text size. */
	public final void setTextSize(int size) {
		this.paint.setTextSize(size);
	}

	/** Returns the current text size. */
	public final int getTextSize() {
		return (int) this.paint.getTextSize();
	}
}
