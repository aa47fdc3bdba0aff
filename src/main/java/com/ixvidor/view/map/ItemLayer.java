/*
 * Holds map items as rows of frame index, render mode, x and y. setData sorts the rows by y, so
 * drawing index 0 upward paints items from top to bottom and lower items cover higher ones. draw
 * culls each item against the camera and paints its tile at screen coordinates.
 */
package com.ixvidor.view.map;

import com.ixvidor.util.BitmapImage;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.MapLayer;
import com.ixvidor.util.ResourceUtil;

public final class ItemLayer {
	private BitmapImage[] tiles;
	private int[][] items;
	private int marginX;
	private int marginY;
	private int viewWidth;
	private int viewHeight;
	private int originX;
	private int originY;
	/**
	 * A 96-pixel margin is added on each side, so a width of 240 gives a viewWidth of 432, and the
	 * origin starts at the negative margin.
	 */
	public ItemLayer(int width, int height) {
		marginX = 96;
		marginY = 96;
		viewWidth = width + marginX + marginX;
		viewHeight = height + marginY + marginY;
		originX = -marginX;
		originY = -marginY;
	}

	/**
	 * Valid only after setData, since items is null until then.
	 */
	public final int getCount() {
		return items.length;
	}

	public final int getY(int index) {
		return items[index][MapLayer.Y];
	}

	/**
	 * Items outside the camera view, padded by 100 and 200, are skipped, as are rows whose frame
	 * has a null tile.
	 */
	public final void draw(CanvasPainter graphics, int index) {
		int frameIndex = items[index][MapLayer.INDEX];
		int renderMode = items[index][MapLayer.MODE];
		int x = items[index][MapLayer.X];
		int y = items[index][MapLayer.Y];
		if (Camera.isInView(x, y, 100, 200)) {
			int dx = x - Camera.getCameraX();
			int dy = y - Camera.getCameraY();
			if (tiles[frameIndex] != null) ResourceUtil.drawImageMode(graphics, tiles[frameIndex], dx, dy, 36, renderMode);
		}
	}

	/**
	 * An exchange sort into ascending y that rewrites the caller's rows in place. For y values 30,
	 * 10, 20, pass 0 swaps to 10, 30, 20 and pass 1 swaps to 10, 20, 30.
	 */
	public final void setData(BitmapImage[] tiles, int[][] items) {
		this.tiles = tiles;
		int[] temp = new int[MapLayer.FIELDS];
		for (int i = 0; i < items.length; i++) {
			for (int j = i; j < items.length; j++) {
				if (items[i][MapLayer.Y] > items[j][MapLayer.Y]) {
					temp[MapLayer.INDEX] = items[i][MapLayer.INDEX];
					temp[MapLayer.MODE] = items[i][MapLayer.MODE];
					temp[MapLayer.X] = items[i][MapLayer.X];
					temp[MapLayer.Y] = items[i][MapLayer.Y];
					
					items[i][MapLayer.INDEX] = items[j][MapLayer.INDEX];
					items[i][MapLayer.MODE] = items[j][MapLayer.MODE];
					items[i][MapLayer.X] = items[j][MapLayer.X];
					items[i][MapLayer.Y] = items[j][MapLayer.Y];
					
					items[j][MapLayer.INDEX] = temp[MapLayer.INDEX];
					items[j][MapLayer.MODE] = temp[MapLayer.MODE];
					items[j][MapLayer.X] = temp[MapLayer.X];
					items[j][MapLayer.Y] = temp[MapLayer.Y];
				}
			}
		}
		this.items = items;
	}

	/**
	 * Needs setData to have run first, since tiles is null until then.
	 */
	public final void releaseResources() {
		for (int i = 0; i < tiles.length; i++)
			if (tiles[i] != null) tiles[i].recycle();
	}
}
