/*
 * Blends a bitmap additively onto the current screen buffer at an offset. setBitmap must receive a
 * non-null image before draw does anything. draw then reads the overlapping screen rectangle from
 * GameView.bitmapBuffer, adds the layer's colour channels with clamping, and paints the combined
 * pixels back at the same spot through the painter.
 */
package com.ixvidor.util;

import com.ixvidor.view.canvas.GameView;

public final class BlendLayer extends Effect {

	private String label;
	private BitmapImage bitmap;
	private int transform;
	private int offsetX;
	private int offsetY;
	private int width;
	private int height;
	private int shadowDepth;

	public BlendLayer() {
		// Stays false until setBitmap receives an image, which keeps draw a no-op.
		finished = false;
	}

	@Override
	public final int getHeight() {
		return height;
	}

	@Override
	public final void setX(int x) {
		offsetX = x;
	}

	/**
	 * Adds the layer's pixels onto the screen buffer (saturating per channel)
	 * and draws the result at the layer's position.
	 */
	@Override
	public final void draw(CanvasPainter painter) {
		if(!finished) {
			return;
		} else {

			int scrWidth = GameView.bitmapBuffer.bitmap.getWidth();
			int scrHeight = GameView.bitmapBuffer.bitmap.getHeight();

			int xLeft = offsetX;
			int yTop = offsetY;
			int xRight = (offsetX + width);
			int yBottom = (offsetY + height);

			// Clamps the layer rectangle to the screen: offsetX -10 and width 50 on a 320-wide
			// screen give xLeft 0, xRight 40 and calWidth 40, and the layer is then read from its
			// column 10.
			xLeft   = (xLeft >= 0)   ? xLeft   : 0;
			yTop    = (yTop >= 0)    ? yTop    : 0;
			xRight  = (xRight <= scrWidth) ? xRight : scrWidth;
			yBottom = (yBottom < scrHeight) ? yBottom : scrHeight;

			int calWidth = xRight - xLeft;
			int calHeight = yBottom - yTop;
			
			// A layer wholly off screen leaves an empty or negative span, so nothing is read or
			// drawn.
			if( calWidth <= 0 || calHeight <= 0 ) return;		
		
			int[] mainBackPixels = new int[calWidth * calHeight];
			int[] retBitmap      = new int[calWidth * calHeight];
			int[] layerPixels = new int[calWidth * calHeight];
	        
			GameView.bitmapBuffer.getPixels(mainBackPixels, calWidth, xLeft, yTop, calWidth, calHeight);
			bitmap.getPixels(layerPixels, calWidth, xLeft - offsetX, yTop - offsetY, calWidth, calHeight);

			for(int i = mainBackPixels.length - 1 ; i >= 0  ; i--)
			{
				int pixel = layerPixels[i];
				int pixReturn = mainBackPixels[i];
				
				// Opaque black layer pixels leave the screen pixel as it is; any other pixel adds
				// per channel, so screen red 200 plus layer red 100 gives 300, clamped to 255, and
				// the result is fully opaque.
				if(pixel != 0xff000000) {
				    int r, g, b;
				    r = ((pixReturn >> 16) & 0xff) + ((pixel >> 16) & 0xff);
				    g = ((pixReturn >> 8) & 0xff) + ((pixel >> 8) & 0xff);
				    b = (pixel & 0xff) + (pixReturn & 0xff);

				    r = (r > 0xff) ? 0xff : r;
				    g = (g > 0xff) ? 0xff : g;
				    b = (b > 0xff) ? 0xff : b;
				    pixReturn = 0xff << 24 | r << 16 | g << 8 | b;
				}

				retBitmap[i] = pixReturn;
			}

			BitmapImage tmpLayer = BitmapImage.fromPixels(retBitmap, calWidth, calHeight);
			
			painter.drawBitmapAligned(tmpLayer, xLeft, yTop, 0);
			// The temporary bitmap serves only this one draw, so its pixel memory is released
			// right after.
			tmpLayer.bitmap.recycle();
		}
	}

	public final void setBitmap(BitmapImage image) {
		if(image == null) {
			finished = false;
		} else { 
			width = image.bitmap.getWidth();
			height = image.bitmap.getHeight();
			shadowDepth = 20; 
			bitmap = image;
			finished = true;
		}
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	@Override
	public final void setMirrored(boolean mirrored) {
	}

	@Override
	public final int getWidth() {
		return width;
	}

	@Override
	public final void setY(int y) {
		offsetY = y;
	}

	@Override
	public final void setTransform(int transform) {
		this.transform = transform;
	}

	@Override
	public final void setAnchorX(int x) {
	}

	@Override
	public final void setAnchorY(int y) {
	}
}
