/*
 * Scrolls a tiled ground map by drawing tiles into an offscreen bitmap one tile larger than the
 * view on each side. The bitmap is used as a wrap-around ring. setCamera redraws only the tile
 * strips that have come into view and records where the wrap seam sits. render then copies the
 * bitmap in four clipped pieces so the wrapped image looks continuous. resize must run before
 * setLayers and setCamera, and render uses the state left by the last setCamera.
 */
package com.ixvidor.view.map;

import com.ixvidor.util.BitmapImage;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.ResourceUtil;

public final class TileScroller {
	
	private BitmapImage background;
	private CanvasPainter canvas;
	
	private BitmapImage[] tileImages;
	private int[][] groundTiles;
	private int[][] tileTransforms;
	
	/**
	 * The first grid index runs vertically (tileX comes from cameraY) and is clamped by cols; the
	 * second runs horizontally and is clamped by rows.
	 */
	private int cols, rows, tileWidth, tileHeight;
	private int pixelWidth, pixelHeight;
	/**
	 * tileCountX is how many tile rows fit in the bitmap's height, and tileCountY how many tile
	 * columns fit in its width.
	 */
	private int tileCountX, tileCountY;
	private int mapPixelWidth, mapPixelHeight;
	
	private int cameraX, cameraY;
	/**
	 * Pixel position of the bitmap's origin, which is the camera snapped down to the tile grid.
	 */
	private int lastX;
	private int lastY;
	
	private int tileX;
	private int tileY;
	private int prevTileX;
	private int prevTileY;
	/**
	 * Where the wrap seam sits, in tiles, as the top-left tile taken modulo the tile counts.
	 */
	private int offsetTileX;
	private int offsetTileY;
	
	/**
	 * Set by setLayers so that the next setCamera redraws the whole bitmap instead of only strips.
	 */
	private boolean dirty;

	public TileScroller(int cols, int rows, int tileWidth, int tileHeight) {
		cameraX = 0;
		cameraY = 0;
		lastX = 0;
		lastY = 0;
		
		this.tileX = 0;
		this.tileY = 0;
		this.prevTileX = 0;
		this.prevTileY = 0;
		
		this.cols = cols;
		this.rows = rows;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		mapPixelWidth = this.cols * this.tileHeight;
		mapPixelHeight = this.rows * this.tileWidth;
	}

	/**
	 * The fill and the draw both happen under the clip, so only the given rectangle changes; the
	 * clip is then reset to the full bitmap size.
	 */
	private void drawTile(CanvasPainter graphics, BitmapImage tile, int x, int y, int width, int height, int dx, int dy) {
		graphics.clipRect(x, y, width, height);
		graphics.setColor(0);
		graphics.fillRect(0, 0, pixelWidth, pixelHeight);
		
		graphics.drawBitmapAligned(tile, dx, dy, 20);
		graphics.clipRect(0, 0, pixelWidth, pixelHeight);
	}

	/**
	 * Ranges are clamped to the map, and a negative groundTiles entry means no tile. tileTransforms
	 * values 0 to 3 pick the transform passed on as 0, 2, 1 and 3, and any other value draws nothing.
	 */
	private void drawLayer(CanvasPainter graphics, BitmapImage[] tileImages, int[][] groundTiles, int[][] tileTransforms, int startX, int endX, int startY, int endY) {
		BitmapImage t;
		int tileXOffset, tileYOffset;
		int pixelX, pixelY;
		
		int tileStartX = startX < 0 ? 0 : startX;
		int tileEndX = endX > cols ? cols : endX;
		int tileStartY = startY < 0 ? 0 : startY;
		int tileEndY = endY > rows ? rows : endY;

		for (int tileX = tileStartX; tileX < tileEndX; tileX++) {
			for (int tileY = tileStartY; tileY < tileEndY; tileY++) {

				// Rows and columns wrap into the ring. With tileCountX 10 and tileHeight 16, row
				// 23 lands at bitmap y 48.
				tileXOffset = tileX % tileCountX;
				tileYOffset = tileY % tileCountY;
				
				pixelX = tileYOffset * tileWidth;
				pixelY = tileXOffset * tileHeight;
				
				int tileFrame = groundTiles[tileX][tileY];
				if (tileFrame >= 0) {
					t = tileImages[tileFrame];
					switch (tileTransforms[tileX][tileY]) {
					case 0:
						ResourceUtil.drawImage(graphics, t, pixelX, pixelY, 0);
						break;
					case 1:
						ResourceUtil.drawImage(graphics, t, pixelX, pixelY, 2);
						break;
					case 2:
						ResourceUtil.drawImage(graphics, t, pixelX, pixelY, 1);
						break;
					case 3:
						ResourceUtil.drawImage(graphics, t, pixelX, pixelY, 3);
						break;
					}
				}
			}
		}
	}

	/**
	 * tileImages is set only by setLayers, so that must have run first.
	 */
	public final void releaseResources() {
		int i;
		if (background != null)
			background.recycle();
		for (i = 0; i < tileImages.length; i++)
			if (tileImages[i] != null)
				tileImages[i].recycle();
	}
	
	/**
	 * dx and dy are the scroll within the current tile. The bitmap is split at the seam, and the
	 * part after the seam is placed first. With tileWidth 16, tileCountY 17, offsetTileY 5 and dx
	 * 3, the first piece is 192 wide at x -3, drawn from -83 so bitmap x 80 shows there, and the
	 * second is 80 wide at x 189, showing bitmap x 0.
	 */
	public final void render(CanvasPainter graphics) {
		int dx = cameraX - lastX;
		int dy = cameraY - lastY;

		int tileX1w = tileWidth * offsetTileY;
		int tileX2w = tileWidth * (tileCountY - offsetTileY);
		int tileY1h = tileHeight * offsetTileX;
		int tileY2h = tileHeight * (tileCountX - offsetTileX);

		int posX1 = 0 - dx;
		int posX2 = tileX2w - dx;
		int posY1 = 0 - dy;
		int posY2 = tileY2h - dy;
		
		int tiles1_x = 0 - tileX1w - dx;
		int tiles1_y = 0 - tileY1h - dy;
		int tiles2_x = posX2;
		int tiles2_y = tiles1_y;
		int tiles3_x = tiles1_x;
		int tiles3_y = posY2;
		int tiles4_x = posX2;
		int tiles4_y = posY2;

		drawTile(graphics, background, posX1, posY1, tileX2w, tileY2h, tiles1_x, tiles1_y);
		drawTile(graphics, background, posX2, posY1, tileX1w, tileY2h, tiles2_x, tiles2_y);
		drawTile(graphics, background, posX1, posY2, tileX2w, tileY1h, tiles3_x, tiles3_y);
		drawTile(graphics, background, posX2, posY2, tileX1w, tileY1h, tiles4_x, tiles4_y);
	}
	
	/**
	 * A 240 by 320 view with 16-pixel tiles gives a 272 by 352 bitmap, with tileCountY 17 and
	 * tileCountX 22. This does not set dirty, so the new blank bitmap stays empty until setLayers
	 * is called again.
	 */
	public final void resize(int newWidth, int newHeight) {
		pixelWidth = tileWidth + newWidth + tileWidth;
		pixelHeight = tileHeight + newHeight + tileHeight;
		tileCountX = pixelHeight / tileHeight;
		tileCountY = pixelWidth / tileWidth;
		background = BitmapImage.createBlank(pixelWidth, pixelHeight);
		canvas = background.getRenderer();
	}

	/**
	 * Keeps the arrays by reference and forces a full redraw on the next setCamera.
	 */
	public final void setLayers(BitmapImage[] tileImages, int[][] groundTiles, int[][] tileTransforms) {
		dirty = true;
		
		this.tileImages = tileImages;
		this.groundTiles = groundTiles;
		this.tileTransforms = tileTransforms;
	}

	public final void setCamera(int x, int y) {
		cameraX = x;
		cameraY = y;
		tileX = cameraY / tileHeight;
		tileY = cameraX / tileWidth;
		
		// Full redraw of tileCountX by tileCountY tiles from the top-left tile. lastX snaps the
		// camera down, for example 37 becomes 32 with 16-pixel tiles.
		if (dirty) {
			
			int l1startTileX = this.tileX;
			int l1startTileY = this.tileY;
			int l1endTileX = l1startTileX + tileCountX;
			int l1endTileY = l1startTileY + tileCountY;
			drawLayer(canvas, tileImages, groundTiles, tileTransforms, l1startTileX, l1endTileX, l1startTileY, l1endTileY);

			lastX = cameraX / tileWidth * tileWidth;
			lastY = cameraY / tileHeight * tileHeight;

			prevTileX = this.tileX;
			prevTileY = this.tileY;
			offsetTileX = this.tileX % tileCountX;
			offsetTileY = this.tileY % tileCountY;
			
			dirty = false;
		} else {
			int deltaTileX = this.tileX - prevTileX;
			int deltaTileY = this.tileY - prevTileY;
			if (deltaTileX != 0 || deltaTileY != 0) {
				// Moving right draws the columns from prevTileY + tileCountY up to tileY +
				// tileCountY. From 4 to 6 with 17 columns, that is columns 21 and 22, which wrap
				// onto slots 4 and 5 that just scrolled off. Moving left draws columns tileY up to
				// prevTileY, which is an empty range when the column is unchanged.
				if (this.tileY - prevTileY > 0) {
					
					int l1startTileX = this.tileX;
					int l1startTileY = this.tileY;
					int l1prevStartTileY = this.prevTileY;
					int l1endTileX = l1startTileX + tileCountX;
					int l1startTileY1 = l1prevStartTileY + tileCountY;
					int l1endTileY1 = l1startTileY + tileCountY;
					drawLayer(canvas, tileImages, groundTiles, tileTransforms, l1startTileX, l1endTileX, l1startTileY1, l1endTileY1);
				} else {
					
					int l2startTileX = this.tileX;
					int l2startTileY = this.tileY;
					int l2endTileY = this.prevTileY;
					int l2endTileX = l2startTileX + tileCountX;
					drawLayer(canvas, tileImages, groundTiles, tileTransforms, l2startTileX, l2endTileX, l2startTileY, l2endTileY);
				}
				// Rows follow the same rule. Each strip spans the full width or height of the
				// view, so a diagonal move also fills the corner.
				if (this.tileX - prevTileX > 0) {
					
					int l3startTileX = prevTileX + tileCountX;
					int l3endTileX = this.tileX + tileCountX;
					int l3startTileY = this.tileY;
					int l3endTileY = l3startTileY + tileCountY;
					drawLayer(canvas, tileImages, groundTiles, tileTransforms, l3startTileX, l3endTileX, l3startTileY, l3endTileY);
				} else {
					
					int l4startTileX = this.tileX;
					int l4startTileY = this.tileY;
					int l4endTileX = this.prevTileX;
					int l4endTileY = l4startTileY + tileCountY;
					drawLayer(canvas, tileImages, groundTiles, tileTransforms, l4startTileX, l4endTileX, l4startTileY, l4endTileY);
				}
				// The seam and origin are moved only after both strips are drawn, so render places
				// the pieces to match the new contents.
				offsetTileX = this.tileX % tileCountX;
				offsetTileY = this.tileY % tileCountY;
				prevTileX = this.tileX;
				prevTileY = this.tileY;
				lastX = this.tileY * tileWidth;
				lastY = this.tileX * tileHeight;
			}
		}
	}
}
