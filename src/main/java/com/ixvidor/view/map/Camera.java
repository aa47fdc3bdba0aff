/*
 * Keeps the shared, all-static state for scrolling a tile map: camera position, view and map
 * sizes, the parsed map data, and the floor, item and collision layers built from it. loadMap must
 * run first, because it reads the grid and tile sizes from a byte stream and resets the camera.
 * buildFloors, initItemLayers and initTileGrid then build their layers from that data, and the
 * draw and grid-query methods depend on them. centerOn and panTo move the camera, and drawTiles
 * hands the camera position to the scroller on each frame. drawEffect paints an optional particle
 * or line overlay chosen by setMode.
 */
package com.ixvidor.view.map;

import com.ixvidor.cache.SpriteCache;
import com.ixvidor.util.BitmapImage;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.MapData;
import com.ixvidor.util.Point;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.GameHud;

public final class Camera {
    public static int mapCols;
    public static int mapRows;
    public static TileGrid tileGrid;
    /**
     * Top-left corner of the view in map pixels; centerOn keeps it between 0 and the map size
     * minus the view size.
     */
    private static int cameraX;
    private static int cameraY;
    /**
     * Set by loadMap: the height is the design height minus 50 pixels, while halfViewWidth and
     * halfViewHeight are halves of the full design size.
     */
    private static int viewWidth;
    private static int viewHeight;
    private static int halfViewWidth;
    private static int halfViewHeight;
    /**
     * Lower camera bounds, set to 0 by loadMap; tileAt also measures tile positions from them.
     */
    private static int minX;
    private static int minY;
    private static int mapPixelWidth;
    private static int mapPixelHeight;
    private static int panStepX;
    private static int panStepY;
    private static MapData mapData;
    private static TileScroller tileScroller;
    private static ItemLayer backItemLayer;
    private static ItemLayer frontItemLayer;
    /**
     * Indices into mapData.layers for the floor tiles, back items, front items and collision grid.
     */
    private static int floorLayerIndex = 0;
    private static int backItemLayerIndex = 1;
    private static int frontItemLayerIndex = 2;
    private static int gridLayerIndex = 3;
    /**
     * Default tile size; loadMap replaces it with the values read from the map data.
     */
    public static int tileWidth = 24;
    public static int tileHeight = 24;
    /**
     * Largest distance in pixels that panTo moves the camera on either axis per call.
     */
    private static int maxPanStep = 20;
    /**
     * Selects what drawEffect paints: 1 and 3 draw random short lines, 2 and 4 run the particle
     * arrays, and any other value draws nothing.
     */
    private static int effectMode = 0;
    private static int[] effectColors = {15670567, 15670567, 15670567, 12061728, 12061728, 9635607};
    /**
     * Paired by i % 3 with effectOffsetX into the line vectors (-5, 10), (-10, 20) and (-15, 30),
     * so every line slants at the same angle in one of three lengths.
     */
    private static int[] effectOffsetY = {10, 20, 30};
    private static int[] effectOffsetX = {-5, -10, -15};
    // Per particle: [0] active, [1] x, [2] y, [3] fall speed, [4] delay, [5] sway phase, [6] sway amplitude, [7] frame
    private static int[][] petals = new int[20][8];
    // Per particle: [0] active, [1] x, [2] y, [3] fall speed, [4] delay, [5] end y, [7] size style
    private static int[][] streaks = new int[50][8];

    /**
     * Delegates to the front item layer, so initItemLayers must have run.
     */
    public static int getFrontItemY(int index) {
        return frontItemLayer.getY(index);
    }

    /**
     * Looks up then down for directions 0 and 1, and left then right for 2 and 3. It returns the
     * first neighbouring cell whose grid value is -1 as 0, 1, 2 or 3, or -1 when neither side
     * qualifies. isInMap is checked before each getGrid so edge cells do not index outside the
     * grid.
     */
    public static int findOpenNeighbor(int direction, int col, int row) {
        switch (direction) {
            case 0:
            case 1:
                // For example, with direction 1 and the cell above open, the result is 0, because
                // the upward check always comes first.
                return isInMap(col, row - 1) && getGrid(col, row - 1) == -1 ? 0 : (!isInMap(col, row + 1) || getGrid(col, row + 1) != -1) ? -1 : 1;
            case 2:
            case 3:
                return isInMap(col - 1, row) && getGrid(col - 1, row) == -1 ? 2 : (!isInMap(col + 1, row) || getGrid(col + 1, row) != -1) ? -1 : 3;
            default:
                return -1;
        }
    }

    /**
     * Needs loadMap first for mapData, the grid size and the view size; the scroller covers the
     * whole map and is sized to the view before it receives the floor images and transforms.
     */
    public static void buildFloors() {
        mapData.loadFloors();
        tileScroller = new TileScroller(mapCols, mapRows, tileWidth, tileHeight);
        BitmapImage[] floorImages = mapData.floorImages;
        int[][] groundTiles = mapData.layers[floorLayerIndex].groundTiles;
        int[][] groundTransforms = mapData.layers[floorLayerIndex].groundTransforms;
        tileScroller.resize(viewWidth, viewHeight);
        tileScroller.setLayers(floorImages, groundTiles, groundTransforms);
    }

    public static void setMode(byte mode) {
        effectMode = mode;
    }

    public static void drawTiles(CanvasPainter graphics) {
        // The camera is pushed to the scroller on every frame, so a centerOn or panTo before this
        // call shows up immediately.
        tileScroller.setCamera(cameraX, cameraY);
        tileScroller.render(graphics);
    }

    public static void drawFrontItem(CanvasPainter graphics, int index) {
        frontItemLayer.draw(graphics, index);
    }

    public static void drawEffect(CanvasPainter graphics) {
        switch (effectMode) {
            case 1:
                // Lines in modes 1 and 3 are randomised again on every frame and keep no state
                // between frames.
                graphics.clipRect(0, 0, GameView.layoutWidth, GameView.layoutHeight);
                for (int i = 0; i < 20; i++) {
                    graphics.setColor(effectColors[i % 6]);
                    int x = ResourceUtil.randomRange(0, GameView.layoutWidth);
                    int y = ResourceUtil.randomRange(0, GameView.layoutHeight);
                    graphics.drawLine(x, y, effectOffsetX[i % 3] + x, effectOffsetY[i % 3] + y);
                }
                return;
            case 2:
                for (int i = 0; i < petals.length; i++) {
                    // Slot 4 is a countdown: while it is 0 or more the particle only waits, and
                    // the spawn or draw branches run only once it goes negative.
                    if (petals[i][4] >= 0) {
                        petals[i][4]--;
                    } else if (petals[i][0] == 0) {
                        petals[i][0] = 1;
                        petals[i][1] = ResourceUtil.randomRange(cameraX, cameraX + GameView.designWidth);
                        petals[i][2] = ResourceUtil.randomRange(cameraY, cameraY + GameView.designHeight);
                        petals[i][3] = ResourceUtil.randomBelow(3) + 2;
                        petals[i][4] = ResourceUtil.randomBelow(30);
                        petals[i][5] = 0;
                        petals[i][6] = ResourceUtil.randomBelow(2) + 1;
                        petals[i][7] = ResourceUtil.randomBelow(4);
                    } else {
                        // Horizontal sway comes from the sine of the phase in slot 5, shifted
                        // right by 8 and scaled by the amplitude of 1 or 2; the phase grows by 30
                        // each frame.
                        int worldX = petals[i][1] + (ResourceUtil.sin(petals[i][5]) >> 8) * petals[i][6] - cameraX;
                        // Wraps the x position into the screen width once, e.g. worldX -10 with a
                        // design width of 480 gives 470.
                        int screenX = worldX < 0 ? worldX + GameView.designWidth : worldX % GameView.designWidth;
                        int screenY = petals[i][2] - cameraY;
                        graphics.drawBitmapAligned(SpriteCache.flowerFrames[petals[i][7]], screenX, screenY, 3);
                        // The fall is applied after drawing, so the frame shows the position from
                        // before this step.
                        petals[i][2] = petals[i][2] + petals[i][3];
                        petals[i][5] = petals[i][5] + 30;
                        // The delay is already negative, so on the next frame an inactive slot
                        // respawns at once with a new delay.
                        if (screenY <= 0 || screenY >= GameView.layoutHeight) {
                            petals[i][0] = 0;
                        }
                    }
                }
                return;
            case 3:
                graphics.clipRect(0, 0, GameView.layoutWidth, GameView.layoutHeight);
                for (int i = 0; i < 20; i++) {
                    graphics.setColor(13421772);
                    int x = ResourceUtil.randomRange(0, GameView.layoutWidth);
                    int y = ResourceUtil.randomRange(0, GameView.layoutHeight);
                    graphics.drawLine(x, y, effectOffsetX[i % 3] + x, effectOffsetY[i % 3] + y);
                }
                return;
            case 4:
                for (int i = 0; i < streaks.length; i++) {
                    if (streaks[i][4] >= 0) {
                        streaks[i][4]--;
                    } else if (streaks[i][0] == 0) {
                        streaks[i][0] = 1;
                        streaks[i][1] = ResourceUtil.randomRange(cameraX, cameraX + GameView.designWidth);
                        streaks[i][2] = ResourceUtil.randomRange(cameraY, cameraY + GameView.designHeight);
                        streaks[i][3] = ResourceUtil.randomBelow(3) + 2;
                        streaks[i][4] = ResourceUtil.randomBelow(30);
                        // Each streak stops after falling half the layout height from where it
                        // spawned.
                        streaks[i][5] = streaks[i][2] + (GameView.layoutHeight >> 1);
                        streaks[i][7] = ResourceUtil.randomBelow(4);
                    } else {
                        int worldX = streaks[i][1] - cameraX;
                        int screenX = worldX < 0 ? worldX + GameView.designWidth : worldX % GameView.designWidth;
                        int screenY = streaks[i][2] - cameraY;
                        // The size style picks a 2, 3 or 4 pixel square with a second-colour inner
                        // square, or a single pixel.
                        switch (streaks[i][7]) {
                            case 0:
                                graphics.setColor(15663103);
                                graphics.fillRect(screenX, screenY, 2, 2);
                                graphics.setColor(12316398);
                                graphics.fillRect(screenX + 1, screenY + 1, 1, 1);
                                break;
                            case 1:
                                graphics.setColor(15663103);
                                graphics.fillRect(screenX, screenY, 3, 3);
                                graphics.setColor(12316398);
                                graphics.fillRect(screenX + 2, screenY + 2, 1, 1);
                                break;
                            case 2:
                                graphics.setColor(15663103);
                                graphics.fillRect(screenX, screenY, 4, 4);
                                graphics.setColor(12316398);
                                graphics.fillRect(screenX + 2, screenY + 2, 2, 2);
                                break;
                            case 3:
                                graphics.setColor(15663103);
                                graphics.fillRect(screenX, screenY, 1, 1);
                                break;
                        }
                        streaks[i][2] = streaks[i][2] + streaks[i][3];
                        if (screenY <= 0 || screenY >= GameView.layoutHeight) {
                            streaks[i][0] = 0;
                        }
                        // Either leaving the screen or reaching the end y stops the streak,
                        // whichever happens first.
                        if (streaks[i][2] >= streaks[i][5]) {
                            streaks[i][0] = 0;
                        }
                    }
                }
                return;
            default:
                return;
        }
    }

    public static boolean isEmpty(int col, int row) {
        return getGrid(col, row) == 0;
    }

    /**
     * The collision layer array is assigned by reference, so changes made through tileGrid.grid
     * also change mapData's layer.
     */
    public static void initTileGrid() {
        tileGrid = new TileGrid(mapCols, mapRows);
        int[][] collisionGrid = mapData.layers[gridLayerIndex].collisionGrid;
        tileGrid.grid = collisionGrid;
    }

    public static void drawBackItems(CanvasPainter graphics) {
        // Draws every back item each frame, while front items are drawn one index at a time
        // through drawFrontItem.
        int itemCount = backItemLayer.getCount();
        for (int i = 0; i < itemCount; i++) {
            backItemLayer.draw(graphics, i);
        }
    }

    public static boolean isOpen(int col, int row) {
        return getGrid(col, row) == -1;
    }

    public static int getCameraX() {
        return cameraX;
    }

    public static boolean isSolid(int col, int row) {
        return getGrid(col, row) == 1;
    }

    public static int getCameraY() {
        return cameraY;
    }

    /**
     * Puts (x, y) at the center of the view and clamps each axis to the map. For example, with a
     * half view width of 240, x = 100 gives -140, which becomes 0.
     */
    public static void centerOn(int x, int y) {
        int targetX = x - halfViewWidth;
        int targetY = y - halfViewHeight;
        if (targetX <= minX) {
            targetX = 0;
        } else if (targetX >= mapPixelWidth - viewWidth) {
            targetX = mapPixelWidth - viewWidth;
        }
        if (targetY <= minY) {
            targetY = 0;
        } else if (targetY >= mapPixelHeight - viewHeight) {
            targetY = mapPixelHeight - viewHeight;
        }
        cameraX = targetX;
        cameraY = targetY;
    }

    public static int getFrontItemCount() {
        return frontItemLayer.getCount();
    }

    /**
     * Moves the camera toward centering (x, y) by at most maxPanStep per axis per call. For
     * example, a camera at 100 with a target of 150 gives a step of 50, which is cut to 20, so the
     * camera lands at 120.
     */
    public static void panTo(int x, int y) {
        int targetX = x - halfViewWidth;
        int targetY = y - halfViewHeight;
        int stepX = targetX - cameraX;
        int stepY = targetY - cameraY;
        if (stepX > 0) {
            if (stepX > maxPanStep) {
                stepX = maxPanStep;
            }
        } else if (stepX < 0 && stepX < 0 - maxPanStep) {
            stepX = 0 - maxPanStep;
        }
        if (stepY > 0) {
            if (stepY > maxPanStep) {
                stepY = maxPanStep;
            }
        } else if (stepY < 0 && stepY < 0 - maxPanStep) {
            stepY = 0 - maxPanStep;
        }
        // If a step would reach or pass an edge, the whole step on that axis is dropped instead of
        // being shortened: a camera at 10 with a step of -20 stays at 10.
        if (stepY + cameraY <= minY) {
            stepY = 0;
        } else if (stepY + cameraY >= mapPixelHeight - viewHeight) {
            stepY = 0;
        }
        if (stepX + cameraX <= minX) {
            stepX = 0;
        } else if (stepX + cameraX >= mapPixelWidth - viewWidth) {
            stepX = 0;
        }
        cameraX += stepX;
        cameraY += stepY;
    }

    /**
     * Converts a map pixel position into tile column and row, e.g. x = 50 with 24-pixel tiles
     * gives column 2. A negative offset gives -1, and there is no upper bound check.
     */
    public static Point tileAt(int x, int y) {
        int offsetX = x - minX;
        int offsetY = y - minY;
        int tileX = offsetX < 0 ? -1 : offsetX / tileWidth;
        int tileY = offsetY < 0 ? -1 : offsetY / tileHeight;
        // The shared Point.ZERO object is overwritten and returned, so a caller must read or copy
        // it before the next call.
        Point.ZERO.y = tileY;
        Point.ZERO.x = tileX;
        return Point.ZERO;
    }

    public static void releaseResources() {
        tileScroller.releaseResources();
        backItemLayer.releaseResources();
        frontItemLayer.releaseResources();
    }

    /**
     * Indexes the grid as [col][row] without a bounds check, so out-of-range cells throw; callers
     * use isInMap first.
     */
    private static int getGrid(int col, int row) {
        return tileGrid.grid[col][row];
    }

    public static boolean isInMap(int col, int row) {
        return col < mapCols && row < mapRows && col >= 0 && row >= 0;
    }

    public static boolean isInView(int x, int y, int vx, int vy) {
        // True when the point lies inside the view rectangle widened by vx on each side
        // horizontally and vy vertically.
        return !(cameraX - vx > x || cameraX + viewWidth + vx < x || cameraY - vy > y || cameraY + viewHeight + vy < y);
    }

    /**
     * Loads the large images once and shares them between the back and front layers, which take
     * their object tiles from layers 1 and 2.
     */
    public static void initItemLayers() {
        mapData.loadBigs();
        backItemLayer = new ItemLayer(viewWidth, viewHeight);
        frontItemLayer = new ItemLayer(viewWidth, viewHeight);
        BitmapImage[] bigImages = mapData.bigImages;
        int[][] backObjectTiles = mapData.layers[backItemLayerIndex].objectTiles;
        backItemLayer.setData(bigImages, backObjectTiles);
        int[][] frontObjectTiles = mapData.layers[frontItemLayerIndex].objectTiles;
        frontItemLayer.setData(bigImages, frontObjectTiles);
    }

    /**
     * Reads four shorts (columns, rows, tile width, tile height) before handing the rest of the
     * stream to MapData.
     */
    public static void loadMap(byte[] data) {
        mapData = new MapData();
        ByteStream byteStream = new ByteStream(data);
        try {
            mapCols = byteStream.readShort();
            mapRows = byteStream.readShort();
            tileWidth = byteStream.readShort();
            tileHeight = byteStream.readShort();
            mapData.load(byteStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every load restarts the camera at the top-left corner and resets the HUD scroll
        // position.
        cameraX = 0;
        cameraY = 0;
        viewWidth = GameView.designWidth;
        viewHeight = GameView.designHeight - 50;
        halfViewWidth = GameView.designWidth >> 1;
        halfViewHeight = GameView.designHeight >> 1;
        minX = 0;
        minY = 0;
        mapPixelWidth = mapRows * tileWidth;
        mapPixelHeight = mapCols * tileHeight;
        panStepX = mapPixelWidth / 60;
        panStepY = mapPixelHeight / 60;
        GameHud.scrollX = 0;
        GameHud.scrollY = 0;
    }
}
