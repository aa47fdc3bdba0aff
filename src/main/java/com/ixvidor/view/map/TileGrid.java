/*
 * Pairs a public int grid with a width and height set only by the two-argument constructor.
 */
package com.ixvidor.view.map;

public final class TileGrid {
	public int[][] grid;
	private int width;
	private int height;

	public TileGrid() {
	}

	public TileGrid(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
