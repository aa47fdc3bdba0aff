package com.ixvidor.view.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvidor.util.ByteStream;
import com.ixvidor.util.Point;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * A map blob (0x01030001 body: H rows, W columns, tile size, names, floor, two object layers,
     * collision) loads so that a pixel point finds its collision cell as the walking code asks
     * (row, column), the map ends at H x W, and centring clamps the camera to the map's edges.
     */
    @Test
    public void mapBlobGivesCellsAndCameraLimits() {
        int rows = 30, cols = 40;
        ByteStream map = new ByteStream((byte) 0);
        map.writeShort(rows);
        map.writeShort(cols);
        map.writeShort(24);
        map.writeShort(24);
        map.writeShort(1);
        map.writeShort(0);
        map.writeShort(0);
        map.writeShort(4);
        map.writeByte(0);
        map.writeShort(rows);
        map.writeShort(cols);
        for (int i = 0; i < rows * cols; i++) {
            map.writeShort(0);
            map.writeByte(0);
        }
        for (int layer = 0; layer < 2; layer++) {
            map.writeByte(1);
            map.writeShort(0);
        }
        map.writeByte(2);
        map.writeShort(rows);
        map.writeShort(cols);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                map.writeByte(r == 1 && c == 2 ? 1 : r == 2 && c == 0 ? 0 : -1);
            }
        }
        Camera.loadMap(map.toByteArray());
        Camera.initTileGrid();

        Point cell = Camera.tileAt(2 * 24 + 23, 24);
        assertEquals(2, cell.x);
        assertEquals(1, cell.y);
        assertTrue(Camera.isSolid(1, 2));
        assertTrue(Camera.isEmpty(2, 0));
        assertTrue(Camera.isOpen(2, 1));
        assertTrue(Camera.isInMap(rows - 1, cols - 1));
        assertFalse(Camera.isInMap(rows, 0));
        assertFalse(Camera.isInMap(0, cols));

        Camera.centerOn(cols * 24 - 10, rows * 24 - 10);
        assertEquals(cols * 24 - 533, Camera.getCameraX());
        assertEquals(rows * 24 - 270, Camera.getCameraY());
        Camera.centerOn(100, 100);
        assertEquals(0, Camera.getCameraX());
        assertEquals(0, Camera.getCameraY());
    }
}
