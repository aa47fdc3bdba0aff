package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixvidor.view.canvas.GameView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridViewTest {

    /**
     * Confirm (key 17) on the worn grid (id 8) opens the take-off menu chosen by the item's bag:
     * 0 equipment with 注入武魂/附魔, 3 mounts with 还童, any other the plain one; an empty cell and a
     * grid that is not the worn one open none.
     */
    @Test
    public void wornGridOpensTakeOffMenuByTheItemsBag() {
        GameView.layoutWidth = 800;
        GameView.layoutHeight = 480;
        GridView worn = new GridView((byte) 0, (short) 0, (short) 0, (short) 184, (short) 92, (byte) 0, null);
        worn.setWidgetId((short) 8);
        confirm(worn);
        assertFalse(worn.menu.isVisible());

        worn.itemIds[0] = 100001;
        int[][] menus = {MenuActions.takeOffInjectCodes, MenuActions.takeOffBasicCodes, MenuActions.takeOffRevertCodes};
        byte[] bags = {0, 1, 3};
        for (int i = 0; i < bags.length; i++) {
            worn.kinds[0] = bags[i];
            confirm(worn);
            int[] bounds = worn.menu.getBounds();
            assertEquals(menus[i].length * 40 + 24, bounds[3]);
            for (int row = 0; row < menus[i].length; row++) {
                assertEquals(menus[i][row], worn.menu.getItemId(row));
            }
            worn.menu.close();
        }

        worn.setWidgetId((short) 10);
        confirm(worn);
        assertFalse(worn.menu.isVisible());
    }

    private static void confirm(GridView grid) {
        GameView.pressKey(17);
        grid.handleKeys();
    }
}
