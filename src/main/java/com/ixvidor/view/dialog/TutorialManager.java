/*
 * Runs three scripted tutorials as step machines on one shared instance: mode 0 walks a task from
 * the first tap to its hand-in, while modes 1 and 2 open the default HUD menu and then continue
 * inside a guide screen. Each step waits for key action 14, 17 or 18, then sends a SocketClient
 * message, shows or dismisses stepMenu, or locks input, and moves its counter on by one.
 * checkTouch turns a tap inside the highlight into the key the step waits for, tick runs update
 * and then updateBounds, and draw shows a blinking tip above the highlight. Most steps after the
 * first act only while GuideManager is active.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.LayoutGroup;
import com.ixvidor.util.RichTextParser;
import com.ixvidor.view.canvas.GameView;

public final class TutorialManager
{
    /**
     * Created by getInstance on first use; reset drops it, so the next getInstance returns a fresh
     * manager that is inactive, in mode 0, with every counter at 0.
     */
    private static TutorialManager instance;
    
    /**
     * Read only by draw and isActive; update, checkTouch and updateBounds keep working on the
     * current mode and step whatever its value. setMode sets it, and the last step of each mode
     * clears it.
     */
    private boolean active;
    /**
     * Picks the step counter every method uses: 0 uses mainStep, 1 menuStep and 2 equipStep; other
     * values match no case anywhere.
     */
    private int mode;
    /**
     * Counts 0 to 6 through mode 0; it only moves forward, one step per accepted key, and only
     * setMode(0) puts it back to 0.
     */
    private int mainStep;
    /**
     * Counts 0 to 4 through mode 1 and is reset only by setMode(1).
     */
    private int menuStep;
    /**
     * Counts 0 to 4 through mode 2 and is reset only by setMode(2).
     */
    private int equipStep;
    
    /**
     * Highlight rectangle in layout pixels, recomputed for the current step by updateBounds;
     * checkTouch hit-tests it and drawTip anchors the tip to its top centre.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    
    /**
     * Laid-out tip text kept across frames, so the markup is parsed again only when the tip string
     * changes.
     */
    private LayoutGroup tipText;
    
    /**
     * One reusable popup: steps that offer a choice fill it with a single label and show it, and
     * the next step dismisses it; while it is shown its bounds are the highlight.
     */
    private SelectMenu stepMenu = new SelectMenu();
    
    public static TutorialManager getInstance()
    {
        // The new manager starts with active false and all three counters at 0.
        if (instance == null)
            instance = new TutorialManager();
        return instance;
    }
    
    /** Ends any guide under way (the connection is gone). */
    public static void reset()
    {
        instance = null;
    }
    
    /**
     * Centres the tip on the highlight's width, 5 pixels above its top edge: for a highlight at x
     * 360 with width 80, the tip centre is x 400.
     */
    private void drawTip(CanvasPainter g, String s)
    {
        // parseMarkup must come first, because measureText and measureBlock take no text and work
        // on whatever the shared parser last parsed.
        if (tipText == null || !tipText.hasName(s))
        {
            RichTextParser.getInstance().parseMarkup(s);
            tipText = RichTextParser.getInstance().measureText();
            // A tip wider than half the layout is measured again as a block wrapped at that half:
            // with layoutWidth 800, a 500-pixel line wraps at 400.
            if (tipText.getWidth() > (GameView.layoutWidth >> 1))
                tipText = RichTextParser.getInstance().measureBlock(GameView.layoutWidth >> 1);
        }
        int cx = x + (width >> 1);
        int cy = y - 5;
        // Skip every fifth frame so the hint blinks
        if (GameView.frameCount % 5 != 0)
            FrameDrawer.drawTooltip(g, tipText, cx, cy);
    }
    
    /**
     * Any call sets active. Each listed mode starts its own tutorial from its first step. A mode
     * other than 0 to 2 has no branch in draw, update, checkTouch or updateBounds.
     */
    public final void setMode(int mode)
    {
        this.active = true;
        this.mode = mode;
        // Only the chosen mode's counter goes back to 0; the other two keep their values, and an
        // unknown mode just sets active and mode.
        switch (mode)
        {
            case 0:
                this.mainStep = 0;
                break;
                
            case 1:
                this.menuStep = 0;
                break;
                
            case 2:
                this.equipStep = 0;
                break;
        }
    }
    
    /**
     * Nothing is drawn while inactive. Most later steps draw only once GuideManager is active.
     * When stepMenu.paint runs, the tip is drawn after it so the tip sits on top.
     */
    public final void draw(CanvasPainter g)
    {
        if (active)
        {
            switch (mode)
            {
                case 0:
                    // Only step 0 draws regardless of GuideManager; steps 1 to 6 draw their tip
                    // only while it is active, and steps 3 and 6 paint stepMenu first.
                    switch (mainStep)
                    {
                        case 0:
                            drawTip(g, "</#ffffff>点击此处任务");
                            break;
                            
                        case 1:
                            if (GuideManager.getInstance().isActive())
                                drawTip(g, "</#ffffff>点击此处查看任务");
                            break;
                            
                        case 2:
                            if (GuideManager.getInstance().isActive())
                                drawTip(g, "</#ffffff>点击此处操作");
                            break;
                            
                        case 3:
                            if (GuideManager.getInstance().isActive())
                            {
                                stepMenu.paint(g);
                                drawTip(g, "</#ffffff>点击此处继续");
                            }
                            break;
                            
                        case 4:
                            if (GuideManager.getInstance().isActive())
                                drawTip(g, "</#ffffff>点击此处继续");
                            break;
                            
                        case 5:
                            if (GuideManager.getInstance().isActive())
                                drawTip(g, "</#ffffff>点击此处操作");
                            break;
                            
                        case 6:
                            if (GuideManager.getInstance().isActive())
                            {
                                stepMenu.paint(g);
                                drawTip(g, "</#ffffff>点击此处继续");
                            }
                            break;
                    }
                    break;
                    
                case 1:
                    // Steps 0 and 1 work on the HUD menu and draw without checking GuideManager;
                    // steps 2 to 4 need it active. Mode 2 below follows the same pattern.
                    switch (menuStep)
                    {
                        case 0:
                            drawTip(g, "</#ffffff>点击此处调出菜单。");
                            break;
                            
                        case 1:
                            drawTip(g, "</#ffffff>点击此处继续");
                            break;
                            
                        case 2:
                            if (GuideManager.getInstance().isActive())
                                drawTip(g, "</#ffffff>点击此处继续");
                            break;
                            
                        case 3:
                            if (GuideManager.getInstance().isActive())
                            {
                                stepMenu.paint(g);
                                drawTip(g, "</#ffffff>点击此处继续");
                            }
                            break;
                            
                        case 4:
                            if (GuideManager.getInstance().isActive())
                                drawTip(g, "</#ffffff>点击此处退出界面");
                            break;
                    }
                    break;
                    
                case 2:
                    switch (equipStep)
                    {
                        case 0:
                            drawTip(g, "</#ffffff>点击此处调出菜单。");
                            break;
                            
                        case 1:
                            drawTip(g, "</#ffffff>点击此处继续");
                            break;
                            
                        case 2:
                            if (GuideManager.getInstance().isActive())
                                drawTip(g, "</#ffffff>点击此处继续");
                            break;
                            
                        case 3:
                            if (GuideManager.getInstance().isActive())
                            {
                                stepMenu.paint(g);
                                drawTip(g, "</#ffffff>点击此处继续");
                            }
                            break;
                            
                        case 4:
                            if (GuideManager.getInstance().isActive())
                                drawTip(g, "</#ffffff>点击此处退出界面");
                            break;
                    }
                    break;
            }
        }
    }
    
    /**
     * Moves the current mode on by at most one step per call. Keys are taken with
     * consumeKeyAction; where two are accepted, 17 is tried first and 14 only when 17 was not
     * consumed, since || stops at the first true. It runs whether or not active is set.
     */
    public final void update()
    {
        switch (mode)
        {
            case 0:
                switch (mainStep)
                {
                    case 0:
                        // Step 0: key 14 sends 0x1E0003 and locks input, which stays locked until
                        // step 1 sees GuideManager active.
                        if (GameView.consumeKeyAction(14))
                        {
                            SocketClient.getInstance().send(0x1E0003);
                            mainStep = 1;
                            GameView.setInputLocked(true);
                        }
                        break;
                        
                    case 1:
                        if (GuideManager.getInstance().isActive())
                        {
                            // Input is unlocked on every call while the guide is active, before
                            // the key test, so it is free again as soon as the guide shows.
                            GameView.setInputLocked(false);
                            if (GameView.consumeKeyAction(14))
                            {
                                // Pops the guide, then sends message 0xF0004 with a body holding
                                // the single int 1; steps 4 and 6 follow the same pattern with
                                // 0xF0005 and 0xF0002.
                                GuideManager.getInstance().pop();
                                ByteStream buf = new ByteStream((byte) 0);
                                buf.writeInt(1);
                                SocketClient.getInstance().sendMessage(0xF0004, buf);
                                mainStep = 2;
                            }
                        }
                        break;
                        
                    case 2:
                        if (GuideManager.getInstance().isActive())
                        {
                            if (GameView.consumeKeyAction(17) || GameView.consumeKeyAction(14))
                            {
                                // Fills stepMenu with one entry whose id is -1 and shows it; step
                                // 3 then highlights that menu and waits on it.
                                stepMenu.setItems(new String[] { "接受并寻路" }, new int[] { -1 });
                                stepMenu.show();
                                mainStep = 3;
                            }
                        }
                        break;
                        
                    case 3:
                        if (GuideManager.getInstance().isActive())
                        {
                            if (GameView.consumeKeyAction(17) || GameView.consumeKeyAction(14))
                            {
                                // Confirming the entry pops the guide, sends 0xF000A and locks
                                // input again before dismissing stepMenu; step 4 unlocks input
                                // once GuideManager is active.
                                GuideManager.getInstance().pop();
                                ByteStream buf = new ByteStream((byte) 0);
                                buf.writeInt(1);
                                SocketClient.getInstance().sendMessage(0xF000A, buf);
                                GameView.setInputLocked(true);
                                stepMenu.dismiss();
                                mainStep = 4;
                            }
                        }
                        break;
                        
                    case 4:
                        if (GuideManager.getInstance().isActive())
                        {
                            GameView.setInputLocked(false);
                            if (GameView.consumeKeyAction(14))
                            {
                                GuideManager.getInstance().pop();
                                ByteStream buf = new ByteStream((byte) 0);
                                buf.writeInt(1);
                                SocketClient.getInstance().sendMessage(0xF0005, buf);
                                mainStep = 5;
                            }
                        }
                        break;
                        
                    case 5:
                        if (GuideManager.getInstance().isActive())
                        {
                            if (GameView.consumeKeyAction(17) || GameView.consumeKeyAction(14))
                            {
                                stepMenu.setItems(new String[] { "交任务" }, new int[] { -1 });
                                stepMenu.show();
                                mainStep = 6;
                            }
                        }
                        break;
                        
                    case 6:
                        if (GuideManager.getInstance().isActive())
                        {
                            GameView.setInputLocked(false);
                            if (GameView.consumeKeyAction(14))
                            {
                                GuideManager.getInstance().pop();
                                ByteStream buf = new ByteStream((byte) 0);
                                buf.writeInt(1);
                                SocketClient.getInstance().sendMessage(0xF0002, buf);
                                stepMenu.dismiss();
                                // Last step of mode 0: active goes false so draw stops, while
                                // mainStep is left at 6 rather than moved on.
                                active = false;
                                mainStep = 6;
                            }
                        }
                        break;
                }
                break;
                
            case 1:
                switch (menuStep)
                {
                    case 0:
                        // Mode 1, step 0: key 18, which checkTouch presses for the bottom-right
                        // box, opens the default HUD menu.
                        if (GameView.consumeKeyAction(18))
                        {
                            GameHud.openDefaultMenu();
                            menuStep = 1;
                        }
                        break;
                        
                    case 1:
                        if (GameView.consumeKeyAction(17) || GameView.consumeKeyAction(14))
                        {
                            // Step 1 shows the overlay, closes the HUD menu and sends 0x60001; the
                            // following steps wait for GuideManager to become active.
                            GameView.showOverlay();
                            GameHud.closeMenu();
                            SocketClient.getInstance().send(0x60001);
                            menuStep = 2;
                        }
                        break;
                        
                    case 2:
                        if (GuideManager.getInstance().isActive())
                        {
                            if (GameView.consumeKeyAction(17) || GameView.consumeKeyAction(14))
                            {
                                stepMenu.setItems(new String[] { "装备" }, new int[] { -1 });
                                stepMenu.show();
                                menuStep = 3;
                            }
                        }
                        break;
                        
                    case 3:
                        if (GuideManager.getInstance().isActive())
                        {
                            if (GameView.consumeKeyAction(17) || GameView.consumeKeyAction(14))
                            {
                                // The body is the single byte 0, sent as message 0x1E0006 after
                                // stepMenu is dismissed; mode 2 sends the same message with byte
                                // 3.
                                ByteStream buf = new ByteStream((byte) 0);
                                buf.writeByte(0);
                                stepMenu.dismiss();
                                SocketClient.getInstance().sendMessage(0x1E0006, buf);
                                menuStep = 4;
                            }
                        }
                        break;
                        
                    case 4:
                        if (GuideManager.getInstance().isActive())
                        {
                            if (GameView.consumeKeyAction(18))
                            {
                                // Last step of mode 1: key 18 pops the guide, sends 0x1E0007 and
                                // clears active; menuStep stays at 4.
                                GuideManager.getInstance().pop();
                                SocketClient.getInstance().send(0x1E0007);
                                active = false;
                            }
                        }
                        break;
                }
                break;
                
            case 2:
                switch (equipStep)
                {
                    case 0:
                        // Mode 2 runs the same first two steps as mode 1.
                        if (GameView.consumeKeyAction(18))
                        {
                            GameHud.openDefaultMenu();
                            equipStep = 1;
                        }
                        break;
                        
                    case 1:
                        if (GameView.consumeKeyAction(17) || GameView.consumeKeyAction(14))
                        {
                            GameView.showOverlay();
                            GameHud.closeMenu();
                            SocketClient.getInstance().send(0x60001);
                            equipStep = 2;
                        }
                        break;
                        
                    case 2:
                        if (GuideManager.getInstance().isActive())
                        {
                            // Every call during step 2 looks up the type 0 guide screen and forces
                            // its grid, child 0xA, to index 3 and marks that slot, so the
                            // selection is held there until the key arrives. With no type 0 screen
                            // the grid is left alone, but the key can still advance the step.
                            Screen menu = GuideManager.getInstance().findByType(0);
                            if (menu != null)
                            {
                                ItemGrid grid = (ItemGrid) menu.findChild(0xA);
                                grid.setSelectedIndex(3);
                                grid.selectSlot(3);
                                grid.activeGrid.applyMark();
                            }
                            
                            if (GameView.consumeKeyAction(17) || GameView.consumeKeyAction(14))
                            {
                                stepMenu.setItems(new String[] { "装备" }, new int[] { -1 });
                                stepMenu.show();
                                equipStep = 3;
                            }
                        }
                        break;
                        
                    case 3:
                        if (GuideManager.getInstance().isActive())
                        {
                            if (GameView.consumeKeyAction(17) || GameView.consumeKeyAction(14))
                            {
                                ByteStream buf = new ByteStream((byte) 0);
                                // Byte 3 here, against byte 0 in mode 1, is the same number as the
                                // grid index forced in step 2.
                                buf.writeByte(3);
                                stepMenu.dismiss();
                                SocketClient.getInstance().sendMessage(0x1E0006, buf);
                                equipStep = 4;
                            }
                        }
                        break;
                        
                    case 4:
                        if (GuideManager.getInstance().isActive())
                        {
                            if (GameView.consumeKeyAction(18))
                            {
                                // Last step of mode 2: key 18 pops the guide, clears active and
                                // then sends 0x1E000A; equipStep stays at 4.
                                GuideManager.getInstance().pop();
                                active = false;
                                SocketClient.getInstance().send(0x1E000A);
                            }
                        }
                        break;
                }
                break;
        }
    }
    
    /**
     * Maps a tap inside the highlight to the key the current step waits for, and consumes the tap
     * only in that case. It reads the rectangle that updateBounds left on the previous tick.
     */
    public final void checkTouch()
    {
        switch (mode)
        {
            case 0:
                // Every mode 0 step accepts key 14, alone or with 17, so one mapping covers all
                // seven steps.
                if (GameView.consumeTouchIn(x, y, width, height))
                    GameView.pressKey(14);
                break;
                
            case 1:
                switch (menuStep)
                {
                    // Steps 0 and 4 wait for key 18, and steps 1 to 3 for 17 or 14; mode 2 below
                    // maps its steps the same way.
                    case 0:
                    case 4:
                        if (GameView.consumeTouchIn(x, y, width, height))
                            GameView.pressKey(18);
                        break;
                        
                    case 1:
                    case 2:
                    case 3:
                        if (GameView.consumeTouchIn(x, y, width, height))
                            GameView.pressKey(14);
                        break;
                }
                break;
                
            case 2:
                switch (equipStep)
                {
                    case 0:
                    case 4:
                        if (GameView.consumeTouchIn(x, y, width, height))
                            GameView.pressKey(18);
                        break;
                        
                    case 1:
                    case 2:
                    case 3:
                        if (GameView.consumeTouchIn(x, y, width, height))
                            GameView.pressKey(14);
                        break;
                }
                break;
        }
    }
    
    /**
     * Each mode first zeroes the rectangle, so a step whose GuideManager check fails, or a step
     * with no case, leaves a 0 by 0 box at the origin.
     */
    public final void updateBounds()
    {
        switch (mode)
        {
            case 0:
                x = 0;
                y = 0;
                width = 0;
                height = 0;
                switch (mainStep)
                {
                    case 0:
                        // A box a tenth of the layout wide and a quarter high, centred: at 800 by
                        // 480 it is 80 by 120 at 360, 180.
                        width = GameView.layoutWidth / 10;
                        height = GameView.layoutHeight / 4;
                        x = (GameView.layoutWidth - width) / 2;
                        y = (GameView.layoutHeight - height) / 2;
                        break;
                        
                    case 1:
                        if (GuideManager.getInstance().isActive())
                        {
                            // Highlights the on-screen box of child 7 of the type 4 guide screen;
                            // step 4 reuses the same box.
                            Screen menu = GuideManager.getInstance().findByType(4);
                            ItemListPanel list = (ItemListPanel) menu.findChild(7);
                            x = list.screenX;
                            y = list.screenY;
                            width = list.screenWidth;
                            height = list.screenHeight;
                        }
                        break;
                        
                    case 2:
                        if (GuideManager.getInstance().isActive())
                        {
                            // Fixed 200 by 100 box in the bottom-left corner: at layoutHeight 480
                            // its top is 380. Step 5 uses the same box.
                            x = 0;
                            y = GameView.layoutHeight - 100;
                            width = 200;
                            height = 100;
                        }
                        break;
                        
                    case 3:
                        if (GuideManager.getInstance().isActive())
                        {
                            // The array is read as x, y, width and height, so the highlight
                            // follows stepMenu wherever it was shown.
                            int[] bounds = stepMenu.getBounds();
                            x = bounds[0];
                            y = bounds[1];
                            width = bounds[2];
                            height = bounds[3];
                        }
                        break;
                        
                    case 4:
                        if (GuideManager.getInstance().isActive())
                        {
                            Screen menu = GuideManager.getInstance().findByType(4);
                            ItemListPanel list = (ItemListPanel) menu.findChild(7);
                            x = list.screenX;
                            y = list.screenY;
                            width = list.screenWidth;
                            height = list.screenHeight;
                        }
                        break;
                        
                    case 5:
                        if (GuideManager.getInstance().isActive())
                        {
                            x = 0;
                            y = GameView.layoutHeight - 100;
                            width = 200;
                            height = 100;
                        }
                        break;
                        
                    case 6:
                        if (GuideManager.getInstance().isActive())
                        {
                            int[] bounds = stepMenu.getBounds();
                            x = bounds[0];
                            y = bounds[1];
                            width = bounds[2];
                            height = bounds[3];
                        }
                        break;
                }
                break;
                
            case 1:
                x = 0;
                y = 0;
                width = 0;
                height = 0;
                switch (menuStep)
                {
                    case 0:
                        // Fixed 200 by 100 box in the bottom-right corner: at 800 by 480 it sits
                        // at 600, 380. Step 4 uses the same box once GuideManager is active.
                        width = 200;
                        height = 100;
                        x = GameView.layoutWidth - width;
                        y = GameView.layoutHeight - height;
                        break;
                        
                    case 1:
                        // Box of the selected HUD cell: the window is centred, each column adds
                        // cellWidth plus cellGap, then offsetX is added. With layoutWidth 800,
                        // windowWidth 400, selectedCol 2, cellWidth 60, cellGap 4 and offsetX 10,
                        // x is 200 + 128 + 10 = 338; y is built the same way from rows.
                        x = (GameView.layoutWidth - GameHud.windowWidth) / 2 + GameHud.selectedCol * (GameHud.cellWidth + GameHud.cellGap) + GameHud.offsetX;
                        y = (GameView.layoutHeight - GameHud.windowHeight) / 2 + GameHud.selectedRow * (GameHud.cellHeight + GameHud.cellGap) + GameHud.offsetY;
                        width = GameHud.cellWidth;
                        height = GameHud.cellHeight;
                        break;
                        
                    case 2:
                        if (GuideManager.getInstance().isActive())
                        {
                            x = 0;
                            y = GameView.layoutHeight - 100;
                            width = 200;
                            height = 100;
                        }
                        break;
                        
                    case 3:
                        if (GuideManager.getInstance().isActive())
                        {
                            int[] bounds = stepMenu.getBounds();
                            x = bounds[0];
                            y = bounds[1];
                            width = bounds[2];
                            height = bounds[3];
                        }
                        break;
                        
                    case 4:
                        if (GuideManager.getInstance().isActive())
                        {
                            x = GameView.layoutWidth - 200;
                            y = GameView.layoutHeight - 100;
                            width = 200;
                            height = 100;
                        }
                        break;
                }
                break;
                
            case 2:
                // Mode 2 uses the same geometry as mode 1, step for step.
                x = 0;
                y = 0;
                width = 0;
                height = 0;
                switch (equipStep)
                {
                    case 0:
                        width = 200;
                        height = 100;
                        x = GameView.layoutWidth - width;
                        y = GameView.layoutHeight - height;
                        break;
                        
                    case 1:
                        x = (GameView.layoutWidth - GameHud.windowWidth) / 2 + GameHud.selectedCol * (GameHud.cellWidth + GameHud.cellGap) + GameHud.offsetX;
                        y = (GameView.layoutHeight - GameHud.windowHeight) / 2 + GameHud.selectedRow * (GameHud.cellHeight + GameHud.cellGap) + GameHud.offsetY;
                        width = GameHud.cellWidth;
                        height = GameHud.cellHeight;
                        break;
                        
                    case 2:
                        if (GuideManager.getInstance().isActive())
                        {
                            x = 0;
                            y = GameView.layoutHeight - 100;
                            width = 200;
                            height = 100;
                        }
                        break;
                        
                    case 3:
                        if (GuideManager.getInstance().isActive())
                        {
                            int[] bounds = stepMenu.getBounds();
                            x = bounds[0];
                            y = bounds[1];
                            width = bounds[2];
                            height = bounds[3];
                        }
                        break;
                        
                    case 4:
                        if (GuideManager.getInstance().isActive())
                        {
                            x = GameView.layoutWidth - 200;
                            y = GameView.layoutHeight - 100;
                            width = 200;
                            height = 100;
                        }
                        break;
                }
                break;
        }
    }
    
    /**
     * Per-frame tick while playing: runs the step machine on the keys checkTouch pressed, then
     * recomputes the highlight for the step it is now on, so draw and the next checkTouch use it.
     */
    public final void tick()
    {
        update();
        updateBounds();
    }
    
    /**
     * True from setMode until the final step of the running mode clears it; a fresh instance after
     * reset reports false.
     */
    public final boolean isActive()
    {
        return this.active;
    }
}
