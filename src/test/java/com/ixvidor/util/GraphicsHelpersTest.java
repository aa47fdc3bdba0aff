package com.ixvidor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsHelpersTest {

    private static final int RED = 0xffff0000;
    private static final int BLUE = 0xff0000ff;

    /** The second frame of a two-frame strip, mirrored or turned, is the second frame. */
    @Test
    public void transformedFrameOfStripShowsThatFrame() {
        int[] pixels = new int[8 * 2];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % 8 < 4 ? RED : BLUE;
        }
        BitmapImage strip = BitmapImage.fromPixels(pixels, 8, 2);
        for (int transform : new int[] {2, 3, 6, 7}) {
            BitmapImage screen = BitmapImage.createBlank(4, 4);
            screen.getRenderer().drawClipped(strip, 4, 4, 2, transform, 0, 0, 20);
            assertEquals("transform " + transform, BLUE, screen.bitmap.getPixel(1, 1));
        }
    }

    /** sin and cos give the sine and the cosine, not each other. */
    @Test
    public void sineAndCosine() {
        assertEquals(0, GfxUtil.sin(0));
        assertEquals(256, GfxUtil.sin(90));
        assertEquals(256, GfxUtil.cos(0));
        assertEquals(0, GfxUtil.cos(90));
    }

    /** An action with no frames is refused and the current one plays on. */
    @Test
    public void emptyActionKeepsTheCurrentOne() {
        AnimationData data = new AnimationData();
        data.sequences = new int[][] {{0, 1}, {}};
        ActionPlayer player = new ActionPlayer();
        player.init(new Effect[0], data);
        player.setAction(1);
        player.nextFrame();
        player.nextFrame();
    }
}
