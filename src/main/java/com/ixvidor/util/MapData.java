/*
 * Parses a map from a ByteStream: two lists of tile ids, which become asset file names, followed
 * by a count of layers, each read by readLayer according to its leading kind byte. load must run
 * first; loadFloors and loadBigs then load each named image from its asset folder into the array
 * slot of its id. Ids index arrays of fixed size, so each must be below floorCount or bigCount.
 */
package com.ixvidor.util;

public final class MapData {
	private static String floorTitlePrefix = "floorTitle/";
	private static String bigTitlePrefix = "bigTitle/";
	private static int bigCount = 3233;
	private static int floorCount = 10000;

	public MapLayer[] layers;
	private String[] bigNames;
	private String[] floorNames;
	public BitmapImage[] floorImages;
	public BitmapImage[] bigImages;
	private static int[] typeOrder = { 0, 2, 1, 3 };

	/**
	 * Kind 0 is a row-major ground grid holding a short tile and a byte transform per cell; kind 1
	 * is a list of objects with index, mode, x and y; kind 2 is a grid of one byte per cell. Any
	 * other kind yields an empty layer, and a read error yields null in place of the layer.
	 */
	private static MapLayer readLayer(int kind, ByteStream reader) {
		MapLayer layer = new MapLayer();
		try {
			switch (kind) {
				case 0:
					int height = reader.readShort();
					int width = reader.readShort();
					layer.groundTiles = new int[height][width];
					layer.groundTransforms = new int[height][width];
					for (int i = 0; i < height; i++) {
						for (int j = 0; j < width; j++) {
							layer.groundTiles[i][j] = reader.readShort();
							layer.groundTransforms[i][j] = reader.readByte();
						}
					}
					break;
				case 1:
					int objectCount = reader.readShort();
					layer.objectTiles = new int[objectCount][MapLayer.FIELDS];
					short i = 0;
					while (i < objectCount) {
						layer.objectTiles[i][MapLayer.INDEX] = reader.readShort();
						layer.objectTiles[i][MapLayer.MODE] = reader.readByte();
						layer.objectTiles[i][MapLayer.X] = reader.readShort();
						layer.objectTiles[i][MapLayer.Y] = reader.readShort();
						i = (short) (i + 1);
					}
					break;
				case 2:
					int rows = reader.readShort();
					int cols = reader.readShort();
					layer.collisionGrid = new int[rows][cols];
					int row = 0;
					while (row < rows) {
						for (int col = 0; col < cols; ++col) {
							layer.collisionGrid[row][col] = reader.readByte();
						}
						++row;
					}
			}
		} catch (Exception e) {
			return null;
		}

		return layer;
	}

	public void load(ByteStream reader) {
		try {
			this.floorNames = new String[floorCount];
			this.floorImages = new BitmapImage[floorCount];
			this.bigNames = new String[bigCount];
			this.bigImages = new BitmapImage[bigCount];
			short floorLength = reader.readShort();
			for (short j = 0; j < floorLength; ++j) {
				short floorIndex = reader.readShort();
				// Ids that are not listed keep a null name, which loadImages skips.
				this.floorNames[floorIndex] = "d_" + floorIndex + ".png";
			}
			short bigLength = reader.readShort();
			for (short j = 0; j < bigLength; ++j) {
				short bigIndex = reader.readShort();
				this.bigNames[bigIndex] = bigIndex + ".png";
			}
			byte i = 0;
			short layerCount = reader.readShort();
			this.layers = new MapLayer[layerCount];
			while (i < layerCount) {
				byte kind = reader.readByte();
				this.layers[i] = readLayer(kind, reader);
				i = (byte) (i + 1);
			}
			// release runs only when the whole read succeeds; on an error the message is printed
			// and layers may be only partly filled.
			reader.release();
			System.gc();
		} catch (Exception e) {
			System.out.println("载入地图数据错误！" + e.toString());
		}
	}

	public void loadFloors() {
		this.floorImages = GfxUtil.loadImages(this.floorImages,
				floorTitlePrefix, this.floorNames);
	}

	public void loadBigs() {
		this.bigImages = GfxUtil.loadImages(this.bigImages, bigTitlePrefix,
				this.bigNames);
	}
}
