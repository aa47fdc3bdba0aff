/*
 * Drives a world-map selection panel: a scrollable picture made of image tiles, a bouncing
 * four-arrow cursor on the selected marker, that marker's type icon and description, and fixed
 * direction-pad images. Setup runs through the setters, loadMapImages and init, which centers the
 * panel on the selected marker without animation. After that, handleKey, returnHome and
 * moveToFallback choose a new marker. moveTo records the scroll distance, and draw, called each
 * frame, consumes it 20 pixels at a time. Per-marker arrays are read at selectedIndex - 1, while
 * findPosition matches the index against column 2 of nodePositions.
 */
package com.ixvidor.view.map;

import com.ixvidor.util.BitmapImage;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.FrameDrawer;
import com.ixvidor.view.dialog.GuideManager;
import com.ixvidor.view.dialog.ListPanel;
import com.ixvidor.view.dialog.UiImages;

public final class MapManager {
    private int homeIndex;
    private BitmapImage cursorImage;
    private String[] names;
    private int iconWidth;
    private int iconHeight;
    private BitmapImage[] mapImages;
    /**
     * Rows of image index, the last drawImageMode argument, and x and y within the map picture.
     */
    private short[][] tileData;
    private int fallbackIndex;
    private int panelWidth;
    private int panelHeight;
    private int originX;
    private int originY;
    /**
     * Rows of x, y and marker index; neighbors holds, for each marker, one target per direction,
     * with -1 meaning none.
     */
    private int[][] nodePositions;
    private int[][] neighbors;
    private byte[] markerTypes;
    private int markerX;
    private int markerY;
    /**
     * 1-based marker index; when it is -1, draw keeps the previous marker position and skips the
     * type icon.
     */
    private int selectedIndex;
    private int previousIndex;
    private int viewWidth;
    private int viewHeight;
    private static MapManager instance = null;
    private int animStep = 20;
    /**
     * Distance scrolled so far toward deltaX and deltaY in the current animated move.
     */
    private int animX;
    private int animY;
    private boolean animatingX = true;
    private boolean animatingY = true;
    /**
     * Offset at the start of the current animated scroll; the running offset is this minus animX
     * or animY.
     */
    private int scrollBaseX;
    private int scrollBaseY;
    private int deltaX;
    private int deltaY;
    private boolean movingLeft;
    private boolean movingUp;
    /**
     * Indexed by frame count modulo 8, giving a four-step in-and-out pulse for the cursor arrows.
     */
    private int[] bounceCycle = {0, 1, 2, 3, 3, 2, 1, 0};
    private int bounceOffset;
    private String[] descriptions;
    /**
     * Map picture offset from the panel origin; draw keeps it between panel size minus view size
     * and 0.
     */
    private int offsetX;
    private int offsetY;
    /**
     * When true, draw skips animation, and moveSelection accepts input even while the animation
     * flags are still set.
     */
    private boolean instant;

    private MapManager() {
    }

    /**
     * Lazily creates the single shared instance; no locking is done.
     */
    public static MapManager getInstance() {
        if (instance == null) {
            instance = new MapManager();
        }
        return instance;
    }

    private void moveSelection(int direction) {
        // Input is ignored while an animated scroll is still running on either axis.
        if (this.instant || (!this.animatingX && !this.animatingY)) {
            int targetIndex = this.neighbors[this.selectedIndex - 1][direction];
            if (targetIndex != -1) {
                moveTo(targetIndex, false);
                showName();
            }
        }
    }

    /**
     * Returns the x and y of the node whose third column equals markerIndex, or {0, 0} when no
     * node matches.
     */
    private int[] findPosition(int markerIndex) {
        int[] position = new int[2];
        int i = 0;
        while (true) {
            if (i >= this.nodePositions.length) {
                break;
            } else if (markerIndex == this.nodePositions[i][2]) {
                position[0] = this.nodePositions[i][0];
                position[1] = this.nodePositions[i][1];
                break;
            } else {
                i++;
            }
        }
        return position;
    }

    /**
     * Writes the selected marker's name into child 5 of the GUI element of type 48.
     */
    private void showName() {
        ((ListPanel) GuideManager.getInstance().findByType(48).findChild(5)).setText(this.names[this.selectedIndex - 1]);
    }

    /**
     * Key codes 10, 12, 11 and 13 map to neighbour directions 2, 3, 0 and 1; other codes do
     * nothing.
     */
    public final void handleKey(int keyCode) {
        if (keyCode == 10) {
            moveSelection(2);
        } else if (keyCode == 12) {
            moveSelection(3);
        } else if (keyCode == 11) {
            moveSelection(0);
        } else if (keyCode == 13) {
            moveSelection(1);
        }
    }

    public final void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * Resets both animations. An instant move centers the marker at once; otherwise the offset
     * from the previous marker to the new one is stored for draw to scroll through. init should
     * have run first, so that previousIndex names a real marker.
     */
    public final void moveTo(int markerIndex, boolean instant) {
        this.instant = instant;
        this.selectedIndex = markerIndex;
        this.animX = 0;
        this.animY = 0;
        this.animatingX = true;
        this.animatingY = true;
        this.movingLeft = false;
        this.movingUp = false;
        int nodeX = findPosition(this.selectedIndex)[0];
        int nodeY = findPosition(this.selectedIndex)[1];
        if (instant) {
            // For example, a node at x 600 in a 482-pixel panel gives an offset of -600 + 241 =
            // -359.
            this.offsetX = (-nodeX) + (this.panelWidth >> 1);
            this.offsetY = (-nodeY) + (this.panelHeight >> 1);
            this.scrollBaseX = this.offsetX;
            this.scrollBaseY = this.offsetY;
        } else {
            int previousX = findPosition(this.previousIndex)[0];
            int previousY = findPosition(this.previousIndex)[1];
            this.deltaX = nodeX - previousX;
            this.deltaY = nodeY - previousY;
            if (this.deltaX < 0) {
                this.movingLeft = true;
            }
            if (this.deltaY < 0) {
                this.movingUp = true;
            }
        }
        this.previousIndex = this.selectedIndex;
    }

    public final void draw(CanvasPainter g) {
        g.clipRect(this.originX, this.originY, this.panelWidth, this.panelHeight);
        g.setColor(6651497);
        g.fillRect(this.originX, this.originY, this.panelWidth, this.panelHeight);
        // Steps animX by 20 toward deltaX and clamps it on the final step: a delta of 50 passes
        // through 20 and 40, then 60 is clamped to 50 and the animation ends.
        if (!this.instant && this.animatingX) {
            if (this.movingLeft) {
                this.animX -= this.animStep;
                if (this.animX < this.deltaX) {
                    this.animX = this.deltaX;
                    this.animatingX = false;
                }
            } else {
                this.animX += this.animStep;
                if (this.animX >= this.deltaX) {
                    this.animX = this.deltaX;
                    this.animatingX = false;
                }
            }
            this.offsetX = this.scrollBaseX - this.animX;
            if (!this.animatingX) {
                this.scrollBaseX = this.offsetX;
            }
        }
        // Keeps the view-sized picture covering the panel: not scrolled past its right edge and
        // never shifted right of the origin.
        if (this.offsetX + this.viewWidth < this.panelWidth) {
            this.offsetX = this.panelWidth - this.viewWidth;
        }
        if (this.offsetX > 0) {
            this.offsetX = 0;
        }
        if (!this.instant && this.animatingY) {
            if (this.movingUp) {
                this.animY -= this.animStep;
                if (this.animY < this.deltaY) {
                    this.animY = this.deltaY;
                    this.animatingY = false;
                }
            } else {
                this.animY += this.animStep;
                if (this.animY >= this.deltaY) {
                    this.animY = this.deltaY;
                    this.animatingY = false;
                }
            }
            this.offsetY = this.scrollBaseY - this.animY;
            if (!this.animatingY) {
                this.scrollBaseY = this.offsetY;
            }
        }
        if (this.offsetY + this.viewHeight < this.panelHeight) {
            this.offsetY = this.panelHeight - this.viewHeight;
        }
        if (this.offsetY > 0) {
            this.offsetY = 0;
        }
        int baseX = this.originX;
        int baseY = this.originY;
        int i = 0;
        int dataLength = this.tileData.length;
        while (i < dataLength) {
            // Each tile is drawn at the panel origin plus the scroll offset plus its own position.
            ResourceUtil.drawImageMode(g, this.mapImages[this.tileData[i][0]], (this.offsetX + baseX) + this.tileData[i][2], (this.offsetY + baseY) + this.tileData[i][3], 36, this.tileData[i][1]);
            i++;
        }
        if (this.selectedIndex != -1) {
            // Converts the marker's node position into screen coordinates using the current scroll
            // offset.
            this.markerX = this.offsetX + this.originX + this.nodePositions[this.selectedIndex - 1][0];
            this.markerY = this.offsetY + this.originY + this.nodePositions[this.selectedIndex - 1][1];
        }
        int drawX = this.markerX;
        int drawY = this.markerY;
        int cursorWidth = this.iconWidth;
        int cursorHeight = this.iconHeight;
        int bounceIndex = GameView.frameCount % this.bounceCycle.length;
        // Bounce values 0 to 3 map to offsets of 15, 12, 9 and 5 pixels from the marker.
        switch (this.bounceCycle[bounceIndex]) {
            case 0:
                this.bounceOffset = 15;
                break;
            case 1:
                this.bounceOffset = 12;
                break;
            case 2:
                this.bounceOffset = 9;
                break;
            case 3:
                this.bounceOffset = 5;
                break;
        }
        if (this.selectedIndex != -1) {
            // Marker types 0, 1 and 2 each draw their own icon; any other value draws none.
            switch (this.markerTypes[this.selectedIndex - 1]) {
                case 0:
                    ResourceUtil.drawImageMode(g, UiImages.heping, this.markerX, this.markerY, 3, 0);
                    break;
                case 1:
                    ResourceUtil.drawImageMode(g, UiImages.yewai, this.markerX, this.markerY, 3, 0);
                    break;
                case 2:
                    ResourceUtil.drawImageMode(g, UiImages.zhanchang, this.markerX, this.markerY, 3, 0);
                    break;
            }
        }
        // The four arrows sit right of, left of, above and below the marker, each with its own
        // image mode.
        ResourceUtil.drawImageMode(g, this.cursorImage, drawX + this.bounceOffset, drawY - (cursorHeight >> 1), 20, 3);
        ResourceUtil.drawImageMode(g, this.cursorImage, drawX - this.bounceOffset - cursorWidth, drawY - (cursorHeight >> 1), 20, 0);
        ResourceUtil.drawImageMode(g, this.cursorImage, drawX - (cursorHeight >> 1), drawY - this.bounceOffset - cursorWidth, 20, 5);
        ResourceUtil.drawImageMode(g, this.cursorImage, drawX - (cursorHeight >> 1), drawY + this.bounceOffset, 20, 6);
        // The description box is sized to the measured text width and sits at the bottom-left of
        // the panel.
        String name = this.descriptions[this.selectedIndex - 1];
        int width = GameView.textMeter.measure(name);
        int height = GameView.lineHeight;
        int x = this.originX;
        int y = (this.originY + this.panelHeight) - height;
        FrameDrawer.drawFrameStyle(g, 5, x, y, width, height);
        g.setColor(16777215);
        g.drawText(name, x, y, 20);
        // Restores the full-screen clip so the direction-pad images outside the panel are drawn.
        g.clipRect(0, 0, GameView.layoutWidth, GameView.layoutHeight);
        int dirWidth = UiImages.dir.getWidth();
        int dirHeight = UiImages.dir.getHeight();
        ResourceUtil.drawImageMode(g, UiImages.dir, dirWidth + 610 + 20, 290 - dirHeight - 20, 0, 3);
        ResourceUtil.drawImageMode(g, UiImages.dir, dirWidth * 2 + 610 + 40, 290, 0, 6);
        ResourceUtil.drawImageMode(g, UiImages.dir, 610, 290, 0, 5);
        ResourceUtil.drawImageMode(g, UiImages.dir, dirWidth + 610 + 20, dirHeight + 290 + 20, 0, 0);
        ResourceUtil.drawImageMode(g, UiImages.sure, dirWidth + 610 + 20, 290, 0, 0);
    }

    public final void setMarkerTypes(byte[] markerTypes) {
        this.markerTypes = markerTypes;
    }

    public final void setNames(String[] names) {
        this.names = names;
    }

    /**
     * Also makes the home marker the current selection, which init then centers.
     */
    public final void setLayout(int[][] nodePositions, int[][] neighbors, String[] names, int homeIndex, int fallbackIndex) {
        this.nodePositions = nodePositions;
        this.neighbors = neighbors;
        this.names = names;
        this.selectedIndex = homeIndex;
        this.homeIndex = homeIndex;
        this.fallbackIndex = fallbackIndex;
    }

    public final void setTileData(short[][] tileData) {
        this.tileData = tileData;
    }

    /**
     * Fixes the panel geometry and cursor size, and centers on the current selection without
     * animation, so setLayout must come first.
     */
    public final void init() {
        this.panelWidth = 482;
        this.panelHeight = 200;
        this.originX = 159;
        this.originY = 54;
        this.cursorImage = UiImages.arrowFocus;
        this.iconWidth = this.cursorImage.getWidth();
        this.iconHeight = this.cursorImage.getHeight();
        moveTo(this.selectedIndex, true);
    }

    public final void jumpTo(int markerIndex) {
        moveTo(markerIndex, true);
        this.selectedIndex = markerIndex;
    }

    public final void setDescriptions(String[] descriptions) {
        this.descriptions = descriptions;
    }

    /**
     * Image indices are used as slots in the filename array, so each index must be below the
     * number of tile rows; repeated indices fill the same slot.
     */
    public final void loadMapImages() {
        this.mapImages = new BitmapImage[this.tileData.length];
        String[] filenames = new String[this.tileData.length];
        for (int i = 0; i < this.tileData.length; i++) {
            short imageIndex = this.tileData[i][0];
            filenames[imageIndex] = imageIndex + ".png";
        }
        this.mapImages = ResourceUtil.loadImages("worldmap/worldmap.pkg", filenames);
    }

    public final void setHomeIndex(int homeIndex) {
        this.homeIndex = homeIndex;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Scrolls with animation back to the home marker and updates the name label; moveToFallback
     * does the same for the fallback marker.
     */
    public final void returnHome() {
        moveTo(this.homeIndex, false);
        showName();
    }

    public final void moveToFallback() {
        moveTo(this.fallbackIndex, false);
        showName();
    }

    public final int getHomeIndex() {
        return this.homeIndex;
    }
}
