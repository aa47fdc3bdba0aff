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
    private int[] sceneBehindSpriteID = null;
    private int[] sceneFrontSpriteID = null;
    private int[] bigFlashSpriteID = null;
    private BitmapImage copyImg = null;

    public static MapDataHandler getInstance() {
        if (instance == null)
            instance = new MapDataHandler();
        return instance;
    }

    private static void readItemLayout(ByteStream input) {
        int[] areaDims = new int[2];
        int[] pointDims = new int[2];
        int layerCount = input.readInt();
        // every layer entry takes at least seven ints and one byte of the packet
        if (layerCount < 0 || layerCount > input.getCapacity() / 29) {
            return;
        }
        byte[] layer2Ids = new byte[layerCount];
        pointDims[0] = layerCount;
        pointDims[1] = 3;
        areaDims[0] = layerCount;
        areaDims[1] = 4;
        int[][] intPool2 = (int[][]) Array.newInstance(int.class, pointDims);
        int[][] intPool3 = (int[][]) Array.newInstance(int.class, areaDims);
        String[] labels = new String[layerCount];
        String[] details = new String[layerCount];
        for (int i = 0; i < layerCount; i++) {
            intPool2[i][0] = input.readInt();
            intPool2[i][1] = input.readInt();
            intPool2[i][2] = input.readInt();
            layer2Ids[i] = input.readByte();
            intPool3[i][0] = input.readInt();
            intPool3[i][1] = input.readInt();
            intPool3[i][2] = input.readInt();
            intPool3[i][3] = input.readInt();
            String layerName = input.readUTF2();
            labels[i] = layerName;
            String layerDesc = input.readUTF2();
            details[i] = layerDesc;
        }
        MapManager.getInstance().setMarkerTypes(layer2Ids);
        MapManager.getInstance().setNames(labels);
        MapManager.getInstance().setDescriptions(details);
        int layer2w = input.readInt();
        int layer2h = input.readInt();
        MapManager.getInstance().setLayout(intPool2, intPool3, labels, layer2w, layer2h);
        int mapX = input.readInt();
        int mapY = input.readInt();
        MapManager.getInstance().setViewSize(mapX, mapY);
        int[] rowDims = new int[2];
        short rowCount = (short) (rowDims[0] = input.readShort());
        if (rowCount < 0) {
            return;
        }
        rowDims[1] = 4;
        short[][] shortRows = (short[][]) Array.newInstance(short.class, rowDims);
        for (int i = 0; i < rowCount; i++) {
            shortRows[i][0] = input.readShort();
            shortRows[i][1] = input.readByte();
            shortRows[i][2] = input.readShort();
            shortRows[i][3] = input.readShort();
        }
        MapManager.getInstance().setTileData(shortRows);
        MapManager.getInstance().loadMapImages();
    }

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
            String debugText = "bigFlashSpriteID[i]                     " + bigFlashSpriteID[index];
            ++index;
        }
        PendingIdQueue.getInstance().add(16973833);
    }

    public final void handlePacket(int opcode, ByteStream input) {
        switch (opcode) {

            case 16973825: {
                Camera.loadMap(input.readBytes(input.getCapacity() - 4));
                PendingIdQueue.getInstance().add(16973825);
                break;
            }

            case 16973828: {
                int xmap = input.readInt();
                int ymap = input.readInt();
                Player player = ObjectManager.getPlayer();
                if (player != null) {
                    player.placeAt(xmap, ymap);
                    Camera.centerOn(xmap, ymap);
                }
                break;
            }

            case 16973829: {
                RichTextParser.getInstance().parseMarkup("</#FFFF00>" + input.readUTF2());
                BitmapImage headImage = RichTextParser.getInstance().renderToImage();
                GameView.gameData.setTextSize(14);
                GameHud.getInstance().setHeadImage(headImage);
                GameView.gameData.setTextSize(20);
                break;
            }

            case 16973830:
                PendingIdQueue.getInstance().add(16973830);
                GameView.hideOverlay();
                break;

            case 16973831:
                readItemLayout(input);
                MapManager.getInstance().init();
                break;

            case 16973832: {
                GameStateManager.setState(2);
                SpriteCache.clearEnemyCache();
                SpriteCache.clearNpcCache();
                ObjectManager.reset();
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
                String text = input.readUTF2();
                RichTextParser.getInstance().parseMarkup(text);
                GameHud.showTimedTip(RichTextParser.getInstance().renderToImage(), duration);
                break;
            }

            default:
                break;
        }

    }


    public final BitmapImage getUnitData() {
        return copyImg;
    }

}
