/*
 * Wraps an Android Bitmap built from a blank size, an asset file, encoded bytes or a pixel array.
 * Only a blank image, or one made through the public three-argument constructor, gets a
 * CanvasPainter bound to a Canvas over the bitmap; images from load, decode and fromPixels return
 * null from getRenderer. Size, pixel reads, drawing through a Matrix, clearing and recycling all
 * pass straight to the bitmap.
 */
package com.ixvidor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.ixvidor.view.canvas.GameView;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapImage {
	Bitmap bitmap;
	CanvasPainter renderer;

	public BitmapImage() {

	}

	private BitmapImage(Bitmap b) {
		this.bitmap = b;
	}

	public BitmapImage(Bitmap bitmap, Canvas canvas, Paint paint) {
		super();
		this.bitmap = bitmap;
		renderer = new CanvasPainter();
		renderer.bind(canvas, paint);
	}

	public static BitmapImage createBlank(int width, int height) {

		// Blank and pixel-array images use ARGB_4444, four bits per channel.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();

		paint.setAntiAlias(true);
		return new BitmapImage(bitmap, canvas, paint);
	}

	public static BitmapImage load(String filename) throws IOException {

		// The filename is resolved inside the app's assets.
		InputStream stream = GameView.context.getAssets().open(filename);
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		stream.close();

		return new BitmapImage(bitmap);
	}

	/**
	 * Only the first length bytes of data are decoded.
	 */
	public static BitmapImage decode(byte[] data, int length) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length);
		return new BitmapImage(bitmap);
	}

	public static BitmapImage fromPixels(int[] pixels, int width, int height) {
		Bitmap bitmap;
		bitmap = Bitmap.createBitmap(pixels, width, height,
				Bitmap.Config.ARGB_4444);
		return new BitmapImage(bitmap);
	}

	public final int getWidth() {
		return bitmap.getWidth();
	}

	public final void draw(Canvas canvas, Paint paint, Matrix matrix) {
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	/**
	 * Copies the width by height area at x, y into pixels starting at index 0, with each row
	 * starting stride entries after the previous one.
	 */
	public final void getPixels(int[] pixels, int stride, int x, int y,
			int width, int height) {
		bitmap.getPixels(pixels, 0, stride, x, y, width, height);
	}

	public final int getHeight() {
		return bitmap.getHeight();
	}

	public final CanvasPainter getRenderer() {
		return renderer;
	}

	public final void clear() {
		try {
			bitmap.eraseColor(Color.TRANSPARENT);
		} catch (Exception e) {

		}
	}

	public final void recycle() {
		bitmap.recycle();
	}
}
