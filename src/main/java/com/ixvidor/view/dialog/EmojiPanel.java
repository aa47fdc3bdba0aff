/*
 * Shows an 18-icon picker inside a framed popup and appends the chosen icon's code to the shared
 * chat draft. draw paints the frame, then, depending on stage.state, either a number readout or a
 * 3-by-6 grid of item icons with a white box on the selected cell. handleKeys and onPointerDown
 * both move selectedIndex, the one piece of state that input and drawing share. Confirming builds
 * the code, checks the 30-character limit, and passes the draft on to the chat or horn dialog.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.cache.SpriteCache;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.view.actor.BroadcastBanner;
import com.ixvidor.view.canvas.GameView;

public final class EmojiPanel extends PopupItem{

    private int frameStyle;
    /**
     * Grid position 0..17 in row-major order, with row = index / 6 and column = index % 6; key and
     * touch handling both keep it in that range.
     */
    private int selectedIndex = 0;
    private boolean drawn = false;
    private int color;

    public EmojiPanel(byte kind, short x, short y, short width, short height
            , short frameStyle, Screen s, byte layer) {
        super(kind, x, y, width, height, s);

        // The constructor and draw only act when the layer is 3.
        this.layer = layer;

        focusable = true;

        switch (layer) {
            case 3:
                // frameStyle is set only for layer 3 and otherwise keeps its default of 0.
                this.frameStyle = frameStyle;
                layoutScreen();
                break;
        }
    }

    @Override
    protected void onLayout() {
    }

    @Override
    protected boolean isMenuOpen() {
        return false;
    }

    @Override
    public void handleMenuKeys() {
    }

    @Override
    public void drawOverlay(CanvasPainter g) {
    }

    @Override
    public void drawFocus(CanvasPainter g) {
    }

    @Override
    public void draw(CanvasPainter g) {
        switch (layer) {
            case 3:
                // The frame is painted first so the grid and the selection box land on top of it.
                FrameDrawer.drawFrameStyle(g, frameStyle, screenX, screenY, screenWidth, screenHeight);
                switch (stage.state) {
                    case 58:
                    case 63:
                    case 71:
                    case 72:
                        ResourceUtil.drawNumber(g, SpriteCache.numberWhiteOne, SpriteCache.whiteNumberWidth2
                                , SpriteCache.whiteNumberHeight2, 1234567890, 105, 215, 45, 4);
                        break;
                    case 73:
                        // emoji grid: 3 rows of 6 icons
                        for (int i = 0; i < 3; i++) {
                            for (int j = 0; j < 6; j++) {
                                // Row i, column j maps to icons 113 through 130; cell (0,0) sits
                                // at 192,186, and each later column adds 80 and each later row
                                // adds 66.
                                g.drawBitmapAligned(UiImages.itemIcons[113 + i * 6 + j]
                                        , 150 + 10 + 32 + j * 80
                                        , 130 + 30 + 26 + i * 66,20);
                            }
                        }

                        // Cell 8, for example, gives column 2 and row 1, so the box's left edge is
                        // 160+160+32-4 = 348 and its top is 186+66-4 = 248.
                        int tx = selectedIndex % 6;
                        int ty = selectedIndex / 6;
                        int offset = 4;
                        g.setColor(0xFFFFFF);
                        g.strokeRect(150 + 10 + tx * 80 + 32 - offset, 130 + 30 + 26 + ty * 66 - offset, 24, 24);
                        break;
                }
                break;
        }
    }

    @Override
    public void handleKeys() {
        if(GameView.consumeKeyAction(11)){
            // Key 11 moves up one row; from the top row the subtraction is undone, so index 3 goes
            // to -3 and back to 3 instead of wrapping.
            selectedIndex -= 6;
            if(selectedIndex < 0){
                selectedIndex += 6;
            }
        }else if(GameView.consumeKeyAction(13)){
            // Key 13 moves down one row with the same undo at the bottom: 14 becomes 20, then 14
            // again.
            selectedIndex += 6;
            if(selectedIndex >= 18){
                selectedIndex -= 6;
            }
        }else if(GameView.consumeKeyAction(10)){
            // Keys 10 and 12 step linearly, so they cross row ends (6 steps back to 5), and they
            // clamp at 0 and 17 rather than wrapping.
            selectedIndex--;
            if(selectedIndex<0){
                selectedIndex = 0;
            }
        }else if(GameView.consumeKeyAction(12)){
            selectedIndex++;
            if(selectedIndex>=18){
                selectedIndex = 17;
            }
        }else if(GameView.consumeKeyAction(14)||GameView.consumeKeyAction(17)){
            // The code is '#' plus a two-digit, 1-based number: index 0 gives #01, and index 17
            // gives #18.
            int emojiNumber = selectedIndex +1;
            String code = emojiNumber > 9 ? "#" + emojiNumber : "#" + "0" + emojiNumber;
            String text = ChatPanel.defaultText + code;

            // The limit applies to the whole draft after appending; when the result exceeds 30
            // characters, a message box is shown and the draft stays unchanged.
            if (text.length() > 30) {
                MessageBox.show("\u804a\u5929\u5b57\u6570\u4e0d\u80fd\u8d85\u8fc730\u4e2a\u5b57!", "\u786e\u5b9a", "", 0, 0);
            }else{
                ChatPanel.defaultText = text;
                // When GameHud.chatReady is set, the chat opens with the stored target; otherwise
                // the horn dialog opens on BroadcastBanner.chatTab with the updated draft.
                if(GameHud.chatReady){
                    GameHud.openChat(GameHud.chatTarget, GameHud.chatTargetId);
                }else{
                    ChatPanel.showHornDialog(BroadcastBanner.chatTab, null, ChatPanel.defaultText);
                }

                // GuideManager's pop runs only after a successful append, not after the length
                // message.
                GuideManager.getInstance().pop();
            }
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void onShow() {
    }

    /**
     * Each hit box is 64x54, starting 25 left of and 15 above its icon origin. With steps of 80
     * and 66 the boxes never overlap. The first tap selects an icon, and a second tap on the same
     * icon sends key 14, the same confirm path handleKeys handles.
     */
    @Override
    protected void onPointerDown() {
        switch(stage.state){
            case 73:
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 6; j++) {
                        if (GameView.consumeTouchIn(150 + 10 + 32 + j * 80 - 25
                                , 130 + 30 + 26 + i * 66 - 15
                                , 64, 54)) {
                            if(selectedIndex==i*6+j){
                                GameView.pressKey(14);
                                return;
                            }else{
                                selectedIndex=i*6+j;
                            }
                        }
                    }
                }
                // Key 14 is also pressed on a bottom-left hit, whether or not a grid cell was
                // touched in the same event.
                if(GameView.isBottomLeftHit()){
                    GameView.pressKey(14);
                }
                break;
        }
    }
    @Override
    protected void onPointerUp() {
    }

    @Override
    public void onNeighborChanged(PopupItem n) {
    }

    @Override
    public void onSelect() {
    }

    @Override
    protected void onDeselect() {
    }
}
