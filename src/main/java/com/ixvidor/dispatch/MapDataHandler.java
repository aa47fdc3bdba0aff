/*
 * Dispatches map packets. They load raw map bytes into Camera, place the player, render banners
 * and timed tips from rich text, and read the node graph and tile table into MapManager. Some
 * cases add an id to PendingIdQueue once they finish. Between packets the handler keeps three
 * sprite id lists and one decoded image, which getUnitData returns.
 */
package com.ixvidor.dispatch;

import com.ixvidor.cache.SpriteCache;
import com.ixvidor.util.BitmapImage;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.RichTextParser;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.actor.PendingIdQueue;
import com.ixvidor.view.actor.Player;
import com.ixvidor.view.canvas.GameStateManager;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.GameHud;
import com.ixvidor.view.map.Camera;
import com.ixvidor.view.map.MapManager;

import java.lang.reflect.Array;

public final class MapDataHandler {

    private static MapDataHandler instance = null;

    private byte[] mapBuffer = null;
    private byte[] mapBufferB = null;
    private String tipText = "";
    /**
     * The three sprite id arrays are replaced as a whole each time readSpriteIds runs.
     */
    private int[] sceneBehindSpriteID = null;
    private int[] sceneFrontSpriteID = null;
    private int[] bigFlashSpriteID = null;
    /**
     * Only replaced when a positive length arrives, so a zero or negative length keeps the
     * previous image.
     */
    private BitmapImage copyImg = null;

    public static MapDataHandler getInstance() {
        if (instance == null)
            instance = new MapDataHandler();
        return instance;
    }

    /**
     * Reads, in order, the node table, the home and fallback indices, the view size and the tile
     * rows. Each part goes to MapManager as soon as it is read, so an early return leaves the
     * earlier parts applied.
     */
    private static void readMapLayout(ByteStream input) {
        int[] neighborDims = new int[2];
        int[] positionDims = new int[2];
        int nodeCount = input.readInt();
        // every node entry takes at least seven ints and one byte of the packet
        if (nodeCount < 0 || nodeCount > input.getCapacity() / 29) {
            // With a capacity of 290 bytes, at most 10 nodes pass the check. On rejection nothing
            // reaches MapManager, yet the caller still runs init.
            return;
        }
        byte[] markerTypes = new byte[nodeCount];
        positionDims[0] = nodeCount;
        positionDims[1] = 3;
        neighborDims[0] = nodeCount;
        neighborDims[1] = 4;
        // With the dims array, Array.newInstance builds a rectangular nodeCount by 3 int array;
        // the neighbor array below is nodeCount by 4.
        int[][] nodePositions = (int[][]) Array.newInstance(int.class, positionDims);
        int[][] neighbors = (int[][]) Array.newInstance(int.class, neighborDims);
        String[] names = new String[nodeCount];
        String[] descriptions = new String[nodeCount];
        // Each node is three position ints, one marker byte, four neighbor ints, then a name and a
        // description.
        for (int i = 0; i < nodeCount; i++) {
            nodePositions[i][0] = input.readInt();
            nodePositions[i][1] = input.readInt();
            nodePositions[i][2] = input.readInt();
            markerTypes[i] = input.readByte();
            neighbors[i][0] = input.readInt();
            neighbors[i][1] = input.readInt();
            neighbors[i][2] = input.readInt();
            neighbors[i][3] = input.readInt();
            names[i] = input.readUTF();
            descriptions[i] = input.readUTF();
        }
        MapManager.getInstance().setMarkerTypes(markerTypes);
        MapManager.getInstance().setNames(names);
        MapManager.getInstance().setDescriptions(descriptions);
        int homeIndex = input.readInt();
        int fallbackIndex = input.readInt();
        // The same names array was already given to setNames and is passed here again.
        MapManager.getInstance().setLayout(nodePositions, neighbors, names, homeIndex, fallbackIndex);
        int viewWidth = input.readInt();
        int viewHeight = input.readInt();
        MapManager.getInstance().setViewSize(viewWidth, viewHeight);
        int[] rowDims = new int[2];
        // The short count is stored in rowDims[0] as the first dimension. A negative count returns
        // after the node layout and view size are set, which skips setTileData and loadMapImages.
        short rowCount = (short) (rowDims[0] = input.readShort());
        if (rowCount < 0) {
            return;
        }
        rowDims[1] = 4;
        short[][] tileData = (short[][]) Array.newInstance(short.class, rowDims);
        for (int i = 0; i < rowCount; i++) {
            tileData[i][0] = input.readShort();
            // Column 1 is read as a single byte and widened into the short slot.
            tileData[i][1] = input.readByte();
            tileData[i][2] = input.readShort();
            tileData[i][3] = input.readShort();
        }
        MapManager.getInstance().setTileData(tileData);
        MapManager.getInstance().loadMapImages();
    }

    /**
     * Reads three lists, each a short count followed by that many ints. When done it queues
     * 16973833, the same id whose case calls this method.
     */
    private void readSpriteIds(ByteStream input) {
        int groupCount = input.readShort();
        sceneBehindSpriteID = new int[groupCount];
        for (int i = 0; i < groupCount; i++) {
            sceneBehindSpriteID[i] = input.readInt();
        }
        groupCount = input.readShort();
        sceneFrontSpriteID = new int[groupCount];
        for (int i = 0; i < groupCount; i++) {
            sceneFrontSpriteID[i] = input.readInt();
        }
        short flashCount = input.readShort();
        bigFlashSpriteID = new int[flashCount];
        short index = 0;
        while (index < flashCount) {
            bigFlashSpriteID[index] = input.readInt();
            ++index;
        }
        PendingIdQueue.getInstance().add(16973833);
    }

    public final void handlePacket(int opcode, ByteStream input) {
        switch (opcode) {

            case 16973825: {
                // The byte count passed is the stream capacity minus four.
                Camera.loadMap(input.readBytes(input.getCapacity() - 4));
                PendingIdQueue.getInstance().add(16973825);
                break;
            }

            case 16973828: {
                int xmap = input.readInt();
                int ymap = input.readInt();
                Player player = ObjectManager.getPlayer();
                // Without a player the coordinates are consumed and dropped, and the camera does
                // not move.
                if (player != null) {
                    player.placeAt(xmap, ymap);
                    Camera.centerOn(xmap, ymap);
                }
                break;
            }

            case 16973829: {
                RichTextParser.getInstance().parseMarkup("</#FFFF00>" + input.readUTF());
                BitmapImage headImage = RichTextParser.getInstance().renderToImage();
                // The text is rendered before the size changes, so size 14 is in effect only
                // during setMapBanner; it is then set back to 20.
                GameView.textMeter.setTextSize(14);
                GameHud.getInstance().setMapBanner(headImage);
                GameView.textMeter.setTextSize(20);
                break;
            }

            case 16973830:
                PendingIdQueue.getInstance().add(16973830);
                GameView.hideOverlay();
                break;

            case 16973831:
                readMapLayout(input);
                // init runs even when readMapLayout returned early.
                MapManager.getInstance().init();
                break;

            case 16973832: {
                GameStateManager.setState(2);
                SpriteCache.clearEnemyCache();
                SpriteCache.clearNpcCache();
                ObjectManager.reset();
                // The player is reached through the field after ObjectManager.reset, then set to
                // action 0 and stopped.
                ObjectManager.player.setAction((byte) 0);
                ObjectManager.player.clearMoving();
                GameView.hideOverlay();
                break;
            }

            case 16973833:
                readSpriteIds(input);
                break;

            case 16973834: {
                int len = input.readInt();
                if (len > 0)
                    copyImg = BitmapImage.decode(input.readBytes(len), len);
                break;
            }

            case 16973835: {
                int sceneId = input.readInt();
                // The home index is set before jumping to the same scene id.
                MapManager.getInstance().setHomeIndex(sceneId);
                MapManager.getInstance().jumpTo(sceneId);
                break;
            }

            case 16973836: {
                byte zoomLevel = input.readByte();
                Camera.setMode(zoomLevel);
                break;
            }

            case 16973837: {
                byte ticks = input.readByte();
                // -1 keeps the tip shown without a time limit
                int duration = ticks == -1 ? Integer.MAX_VALUE : ticks * 1000 / 120;
                String text = input.readUTF();
                RichTextParser.getInstance().parseMarkup(text);
                GameHud.showTimedTip(RichTextParser.getInstance().renderToImage(), duration);
                break;
            }

            default:
                break;
        }

    }


    /**
     * Null until a packet with a positive image length has been decoded.
     */
    public final BitmapImage getUnitData() {
        return copyImg;
    }

}
