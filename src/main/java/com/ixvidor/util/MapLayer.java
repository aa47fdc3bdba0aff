package com.ixvidor.util;

/**
 * One layer of a map as MapData.readLayer fills it. Only the arrays of the layer's kind are set:
 * kind 0 (floor) groundTiles and groundTransforms, kind 1 (objects) objectTiles, kind 2 (collision)
 * collisionGrid. Any other kind leaves all of them null.
 */
public final class MapLayer {
	/**
	 * Columns of an objectTiles row: image index, draw transform, x and y in pixels.
	 */
	public static final int INDEX = 0;
	public static final int MODE = 1;
	public static final int X = 2;
	public static final int Y = 3;
	public static final int FIELDS = 4;

	/**
	 * Floor tile index per cell, negative for none.
	 */
	public int[][] groundTiles;
	/**
	 * Floor tile transform 0 to 3 per cell.
	 */
	public int[][] groundTransforms;
	/**
	 * One row of FIELDS values per object.
	 */
	public int[][] objectTiles;
	/**
	 * -1 walkable, 0 slide edge, 1 solid.
	 */
	public int[][] collisionGrid;
}
