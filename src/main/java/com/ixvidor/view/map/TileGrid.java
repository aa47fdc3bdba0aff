package com.ixvidor.view.map;

/**
 * Holder for a tile grid and its size.
 */
public final class TileGrid {
	public int[][] grid;
	private int width;
	private int height;

	public TileGrid() {
	}

	public TileGrid(int i, int j) {
		width = i;
		height = j;
	}
}
