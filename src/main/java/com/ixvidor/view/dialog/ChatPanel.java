/*
 * A chat popup that shows the message list for the tab in BroadcastBanner.chatTab. The user can
 * move a selection with keys or touches and open a context menu for the selected line. reloadItems
 * takes the tab's array from BroadcastBanner and works out each item's vertical offset and height,
 * and draw, clampScroll and onPointerDown all place items with those offsets plus scrollOffset.
 * state switches between list input in handleKeys (0) and menu input in handleMenuKeys (1), and
 * showMenu is the only way into state 1. Menu actions open chat forms, send requests through
 * SocketClient or load the chat settings UI.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.FormData;
import com.ixvidor.userinterface.SelectItem;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.view.actor.BroadcastBanner;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.actor.TextLayout;
import com.ixvidor.view.canvas.GameView;

/**
 * Chat window popup with one tab per entry in tabs. BroadcastBanner.chatTab holds the current
 * tab index and picks both the message list and the context menu. The constructor stores itself in
 * instance and clears selectedItem, so the latest panel owns the static selection state.
 */
public final class ChatPanel extends PopupItem
{
    /**
     * Each constructor sets this to the newest panel, and selectedItem and currentItem are static
     * too, so together they describe that panel's selection.
     */
    public static ChatPanel instance = null;
    /**
     * Index into items of the highlighted message, or -1 for none. Keys 11 and 13 move it,
     * touching a line sets it, and tab changes reset it to -1.
     */
    public static int selectedItem = -1;
    /**
     * The message a context menu acts on. reloadItems clears it, and the menu cases read
     * items[selectedItem] into it again before use.
     */
    static TextLayout currentItem = null;
    public static String defaultText = "";
    /**
     * Height in pixels of the scroll track. layoutChat sets it to 300, and clampScroll and draw
     * use it for the thumb and for the lower arrow's position.
     */
    private static int viewHeight = 0;
    /**
     * Limit for a selected item's bottom edge, measured from the list top with scrollOffset
     * applied. It is set in layoutChat.
     */
    private static int maxScroll;
    /**
     * Tab titles. Their count sets tabWidth, the wrap-around range of keys 10 and 12, and the
     * number of touchable tab cells.
     */
    public String[] tabs;
    private int tabWidth;
    private int pending;
    /**
     * Number of text lines that fit in the list area. clampScroll multiplies it by the line pitch
     * to get the visible height.
     */
    private int visibleLines;
    private SelectMenu commands;
    private final int modeIdle;
    private final int modeMenu;
    private final int modeSelect;
    /**
     * 0 while list keys are handled and 1 while a context menu is shown. It becomes 1 only in
     * showMenu and goes back to 0 through the menu actions or the back key.
     */
    private int state;
    private boolean scrolling;
    /**
     * Set once the user moves or touches the selection. draw highlights the selection, and
     * clampScroll follows it, only while this is true.
     */
    private boolean itemActive;
    TextLayout[] items;
    /**
     * Top of each item relative to the list top, as a running sum of itemHeights. It is rebuilt
     * together with items in reloadItems.
     */
    private int[] itemOffsets;
    private int[] itemHeights;
    /**
     * Added to every item's y. 0 shows the first item at the top, and negative values scroll the
     * list up.
     */
    private int scrollOffset;
    /**
     * Nesting level of the open menu: 1 for the first context menu, 2 for a submenu, 0 when
     * closed.
     */
    private int menuDepth;
    private final int indexPrivate;
    private final int indexChannel;
    private final int indexViewPlayer;
    private final int indexViewItem;
    private final int indexAddFriend;
    private final int indexInviteTeam;
    private final int indexBlock;
    private final int indexSettings;
    private final int indexWorld;
    private final int indexExtra;
    private final String[] allMenuNames;
    private final int[] allMenuIds;
    private final String[] noSelfMenuNames;
    private final int[] noSelfMenuIds;
    private final String[] playerMenuNames;
    private final int[] playerMenuIds;
    private final String[] friendMenuNames;
    private final int[] friendMenuIds;
    private final String[] channelMenuNames;
    private final int[] channelMenuIds;
    private final String[] settingsMenuNames;
    private final int[] settingsMenuIds;
    private final String[] itemMenuNames;
    private final int[] itemMenuIds;
    private final String[] infoMenuNames;
    private final int[] infoMenuIds;
    /**
     * The last depth-1 menu, which the back key shows again when leaving a submenu.
     */
    private String[] lastMenuNames;
    private int[] lastMenuIds;
    private ProgressMarker scrollBar;
    
    public ChatPanel(final byte layer, final short x, final short y, final short w, final short h, final Screen owner) {
        super(layer, x, y, w, h, owner);
        tabs = new String[0];
        tabWidth = 0;
        pending = 0;
        visibleLines = 0;
        modeIdle = 0;
        modeMenu = 1;
        modeSelect = 2;
        state = 0;
        scrolling = false;
        itemActive = false;
        items = new TextLayout[0];
        itemOffsets = new int[0];
        itemHeights = new int[0];
        scrollOffset = 0;
        menuDepth = 0;
        indexPrivate = 0;
        indexChannel = 1;
        indexViewPlayer = 2;
        indexViewItem = 3;
        indexAddFriend = 4;
        indexInviteTeam = 5;
        indexBlock = 6;
        indexSettings = 7;
        indexWorld = 8;
        indexExtra = 9;
        // Names and ids pair by position. Each id is a case label in handleMenuKeys(), not the entry's
        // index, so reordering one array without the other changes what an entry does.
        allMenuNames = new String[] { "\u79c1\u804a", "\u983b\u9053\u53d1\u8a00", "\u67e5\u770b\u73a9\u5bb6", "\u67e5\u770b\u7269\u54c1", "\u52a0\u4e3a\u597d\u53cb", "\u9080\u8bf7\u7ec4\u961f", "\u5c4f\u853d\u73a9\u5bb6", "\u804a\u5929\u8bbe\u7f6e" };
        allMenuIds = new int[] { 0, 1, 8, 3, 4, 5, 6, 7 };
        noSelfMenuNames = new String[] { "\u79c1\u804a", "\u983b\u9053\u53d1\u8a00", "\u67e5\u770b\u73a9\u5bb6", "\u52a0\u4e3a\u597d\u53cb", "\u9080\u8bf7\u7ec4\u961f", "\u5c4f\u853d\u73a9\u5bb6", "\u804a\u5929\u8bbe\u7f6e" };
        noSelfMenuIds = new int[] { 0, 1, 8, 4, 5, 6, 7 };
        playerMenuNames = new String[] { "\u79c1\u804a", "\u67e5\u770b\u73a9\u5bb6", "\u67e5\u770b\u7269\u54c1", "\u52a0\u4e3a\u597d\u53cb", "\u9080\u8bf7\u7ec4\u961f", "\u5c4f\u853d\u73a9\u5bb6", "\u804a\u5929\u8bbe\u7f6e" };
        playerMenuIds = new int[] { 0, 8, 3, 4, 5, 6, 7 };
        friendMenuNames = new String[] { "\u79c1\u804a", "\u67e5\u770b\u73a9\u5bb6", "\u52a0\u4e3a\u597d\u53cb", "\u9080\u8bf7\u7ec4\u961f", "\u5c4f\u853d\u73a9\u5bb6", "\u804a\u5929\u8bbe\u7f6e" };
        friendMenuIds = new int[] { 0, 8, 4, 5, 6, 7 };
        channelMenuNames = new String[] { "\u983b\u9053\u53d1\u8a00", "\u804a\u5929\u8bbe\u7f6e" };
        channelMenuIds = new int[] { 1, 7 };
        settingsMenuNames = new String[] { "\u804a\u5929\u8bbe\u7f6e" };
        settingsMenuIds = new int[] { 7 };
        itemMenuNames = new String[] { "\u804a\u5929\u8bbe\u7f6e", "\u67e5\u770b\u7269\u54c1" };
        itemMenuIds = new int[] { 7, 3 };
        infoMenuNames = new String[] { "\u73a9\u5bb6\u4fe1\u606f" };
        infoMenuIds = new int[] { 8, 9 };
        lastMenuNames = null;
        lastMenuIds = null;
        ChatPanel.instance = this;
        this.layoutScreen();
        // draw paints the frame from screenY - 4 with height + 4, so moving the content top down
        // by 4 keeps the outer frame where layoutScreen put it.
        this.screenY += 4;
        this.screenHeight -= 4;
        this.setEngaged(true, owner);
        this.scrollBar = new ProgressMarker();
        // The selection index is static, so any value left by an earlier panel is cleared here.
        ChatPanel.selectedItem = -1;
    }
    
    static void sendChatMessage(final int channel, final int targetId, final String targetName, final String message, final String extra) {
        final ByteStream byteStream = new ByteStream((byte)0);
        // The field order is the wire order: one byte for the channel, an int target id, then
        // target name, message and extra as UTF strings, all sent under request code 524289.
        byteStream.writeByte(channel);
        byteStream.writeInt(targetId);
        byteStream.writeUTF(targetName);
        byteStream.writeUTF(message);
        byteStream.writeUTF(extra);
        SocketClient.getInstance().sendMessage(524289, byteStream);
    }
    
    /**
     * tab is the tab number. On tab 6 (worldItems in reloadItems) the select item is never
     * added to the form, but it is still passed to ChoiceListener.
     */
    public static void showHornDialog(final int tab, final TextLayout item, final String draft) {
        final FormData fd = new FormData("\u804a\u5929");
        final EditItem editItem = new EditItem("\u4fe1\u606f\uff1a", (draft != null) ? draft : "", 30, 0);
        final SelectItem selectItem = new SelectItem("\u5c0f\u5587\u53ed\u529f\u80fd\uff1a");
        selectItem.setSingleOption("\u4f7f\u7528\u5587\u53ed");
        final ButtonItem sendButton = new ButtonItem("\u53d1\u9001", 8, 0);
        final ButtonItem itemButton = new ButtonItem("\u63d2\u5165\u9053\u5177", 8, 1);
        final ButtonItem faceButton = new ButtonItem("\u63d2\u5165\u8868\u60c5", 8, 1);
        final ButtonItem backButton = new ButtonItem("\u8fd4\u56de", 1, 1);
        fd.addItem(editItem);
        if (tab != 6) {
            fd.addItem(selectItem);
            fd.addLabel("\u4f7f\u7528\u5587\u53ed\u4f1a\u81ea\u52a8\u8f6c\u5411\u4e16\u754c\u9891\u9053 ,\u5411\u6240\u6709\u73a9\u5bb6\u53d1\u9001\u6eda\u9891\u4fe1\u606f\u3002");
        }
        else {
            fd.addLabel("\u4e16\u754c\u9891\u9053\u53d1\u8a00\u4f1a\u81ea\u52a8\u6d88\u8017\u4e00\u4e2a\u5587\u53ed");
        }
        fd.addLabel("\u53f3\u952e\u8fdb\u5165\u83dc\u5355\u53ef\u4ee5\u9009\u62e9\u5728\u5bf9\u8bdd\u4e2d\u63d2\u5165\u8868\u60c5\u548c\u9053\u5177\uff0c\u4e30\u5bcc\u4f60\u7684\u804a\u5929\u5185\u5bb9\u3002");
        fd.appendItem(sendButton);
        fd.appendItem(itemButton);
        fd.appendItem(faceButton);
        fd.appendItem(backButton);
        // The listener gets every button and both inputs, so it can tell which button fired and
        // read the text and the option. item is the selected message, or null when the caller had
        // none.
        fd.setButtonAction(new ChoiceListener(sendButton, item, selectItem, editItem, itemButton, faceButton, backButton));
        FormData.launch();
    }
    
    /**
     * The old menu is dismissed before refilling, and state 1 makes drawFocus paint it. Only
     * depth-1 menus are remembered, because the back key in handleMenuKeys() can only return to depth 1.
     */
    private final void showMenu(final String[] names, final int[] ids, final int depth) {
        this.commands.dismiss();
        this.commands.setItems(names, ids);
        this.commands.show();
        this.state = 1;
        this.menuDepth = depth;
        if (this.menuDepth == 1) {
            this.lastMenuNames = names;
            this.lastMenuIds = ids;
        }
    }
    
    /**
     * Updates the scroll bar and keeps the selected message on screen. One line is lineHeight +
     * 2 px high. With lineHeight 16, visibleLines 10 and 50 lines in total, the thumb is 180 *
     * 300 / 900 = 60 px (integer division).
     */
    private void clampScroll() {
        final int visibleHeight = this.visibleLines * (GameView.lineHeight + 2);
        final int length = this.items.length;
        // With an empty list the scroll bar keeps its previous values, and the division by
        // totalHeight is not reached.
        if (length != 0) {
            int totalHeight = 0;
            for (int i = 0; i < length; ++i) {
                totalHeight += this.items[i].getWrappedLines().length * (GameView.lineHeight + 2);
            }
            final int thumbPos = visibleHeight * ChatPanel.viewHeight / totalHeight;
            this.scrollBar.setProgress(thumbPos, ChatPanel.viewHeight, totalHeight);
        }
        if (this.itemActive && ChatPanel.selectedItem != -1) {
            final int itemHeight = this.items[ChatPanel.selectedItem].getWrappedLines().length * (GameView.lineHeight + 2);
            final int areaHeight = this.visibleLines * (GameView.lineHeight + 2);
            // If the selected item's top has scrolled above the list top, this scrolls so its top
            // sits at the top edge. Example: offset 100 and scrollOffset -150 give -50 < 0, so
            // scrollOffset becomes -100.
            if (this.scrollOffset + this.itemOffsets[ChatPanel.selectedItem] < 0) {
                this.scrollOffset = -this.itemOffsets[ChatPanel.selectedItem];
            }
            // If the item's bottom passes maxScroll, its bottom is aligned with the bottom of the
            // visible area. Example: offset 400, height 36 and area 360 give scrollOffset -400 +
            // 360 - 36 = -76, so the item spans 324 to 360.
            if (this.scrollOffset + this.itemOffsets[ChatPanel.selectedItem] + itemHeight > ChatPanel.maxScroll) {
                this.scrollOffset = -this.itemOffsets[ChatPanel.selectedItem] + areaHeight - itemHeight;
            }
            // Index 19 on tab 0 and index 9 on other tabs are bottom-aligned this way even when
            // neither check above fired.
            if (BroadcastBanner.chatTab == 0 && ChatPanel.selectedItem == 19) {
                this.scrollOffset = -this.itemOffsets[ChatPanel.selectedItem] + areaHeight - itemHeight;
            }
            if (BroadcastBanner.chatTab != 0 && ChatPanel.selectedItem == 9) {
                this.scrollOffset = -this.itemOffsets[ChatPanel.selectedItem] + areaHeight - itemHeight;
            }
        }
    }
    
    /**
     * Leaves selection mode and reloads the list for the current tab. Callers change chatTab
     * first, so the reload picks up the new tab.
     */
    private void resetSelection() {
        this.itemActive = false;
        ChatPanel.selectedItem = -1;
        this.scrollOffset = 0;
        this.reloadItems(0);
    }
    
    /**
     * Must run after tabs is filled, since a zero-length tabs divides by zero. It must also run
     * before handleMenuKeys() or isMenuOpen(), which dereference commands, created only here.
     */
    public final void layoutChat() {
        // Tab cells split the width left after a 20 px margin on each side. With screenWidth 400
        // and 9 tabs each cell is 360 / 9 = 40 px.
        this.tabWidth = (this.screenWidth - 40) / this.tabs.length;
        // The + 2 is added after the division. With screenHeight 460 and lineHeight 18 this
        // gives 360 / 18 + 2 = 22.
        this.visibleLines = (this.screenHeight - 70 - 30) / GameView.lineHeight + 2;
        // Each call replaces commands with a new menu.
        this.commands = new SelectMenu();
        // This runs before viewHeight and maxScroll are assigned below, so its clampScroll sees
        // the values from an earlier layout, or 0 on the first one.
        this.reloadItems(BroadcastBanner.chatTab);
        ChatPanel.viewHeight = 300;
        ChatPanel.maxScroll = GameView.layoutHeight - stage.popup.getScreenHeight() * 2 - GameView.lineHeight - 4 - 15 - 10;
    }
    
    @Override
    public final void draw(final CanvasPainter painter) {
        try {
            // The frame starts 4 px above screenY, which undoes the shift made in the constructor.
            FrameDrawer.drawFrameStyle(painter, 11, this.screenX, this.screenY - 4, this.screenWidth, this.screenHeight + 4);
            painter.drawBitmapAligned(UiImages.chatLabel, 0, this.screenY + 15, 0);
            for (int i = 0; i < this.tabs.length; ++i) {
                if (BroadcastBanner.chatTab == i) {
                    painter.setColor(16775581);
                    // Tab cells are tabWidth apart starting at x 20, under their names. This must
                    // match the touch areas in onPointerDown.
                    painter.drawBitmapAligned(UiImages.gridLabelFocus, this.tabWidth * i + 20, this.screenY + 15, 0);
                }
                else {
                    painter.setColor(16436618);
                }
                // Each title is centred in its cell. With tabWidth 40, i 2 and a 24 px title, x is
                // 80 + 20 - 12 + 20 = 108.
                painter.drawText(this.tabs[i], this.tabWidth * i + (this.tabWidth >> 1) - (GameView.textMeter.measure(this.tabs[i]) >> 1) + 20, this.screenY + 17, 0);
            }
            // Tabs 0, 1 and 7 show no send hint. Key 0 in handleKeys() skips the send dialog on the
            // same three tabs, so the hint and the action agree.
            if (BroadcastBanner.chatTab != 0 && BroadcastBanner.chatTab != 7 && BroadcastBanner.chatTab != 1) {
                final int hintY = GameView.layoutHeight - GameView.lineHeight + 3;
                ResourceUtil.resetClip(painter);
                painter.setColor(13164957);
                painter.drawText("\u70b9\u6b64\u5904\u9891\u9053\u53d1\u8a00", GameView.layoutWidth >> 1, hintY, 17);
            }
            // With no messages only the frame, tabs and hint are drawn. The list, highlight and
            // scroll bar are skipped.
            if (this.items.length == 0) {
                return;
            }
            // This list origin and width match the touch rectangles computed in onPointerDown.
            final int x = this.screenX + 15;
            final int top = this.screenY + 15 + GameView.lineHeight + 4;
            final int width = this.screenWidth - 30;
            if (this.itemActive && ChatPanel.selectedItem != -1) {
                // The highlight is drawn before the clip is set, at the same y that the item's
                // first line gets in the loop below.
                FrameDrawer.drawHighlightBox(painter, x, top + this.scrollOffset + this.itemOffsets[ChatPanel.selectedItem], width, this.items[ChatPanel.selectedItem].getWrappedLines().length * (GameView.lineHeight + 2));
            }
            // Text outside a 350 px band under the tabs is cut off, which hides lines scrolled
            // above or below the list.
            painter.clipRect(x, top, width, 350);
            int penX = x + 4;
            for (int j = 0; j < this.items.length; ++j) {
                final String[] lines = this.items[j].getWrappedLines();
                final int[][] colors = this.items[j].getWrappedColors();
                for (int k = 0; k < lines.length; ++k) {
                    final char[] charArray = lines[k].toCharArray();
                    for (int l = 0; l < charArray.length; ++l) {
                        // "#NN" with NN from 01 to 18 is drawn as an emote icon
                        if (charArray[l] == '#' && l <= charArray.length - 3 && charArray[l + 1] >= '0' && charArray[l + 1] <= '9' && charArray[l + 2] >= '0' && charArray[l + 2] <= '9') {
                            // Example: "#05" gives 0 * 10 + 5 = 5 and draws itemIcons[117]. "#00"
                            // or "#25" is out of range and falls through to plain characters.
                            final int iconIndex = (charArray[l + 1] - 48) * 10 + (charArray[l + 2] - 48);
                            if (iconIndex > 0 && iconIndex <= 18) {
                                painter.drawBitmapAligned(UiImages.itemIcons[iconIndex + 112], penX, top + this.scrollOffset + this.itemOffsets[j] + (GameView.lineHeight + 2) * k, 20);
                                // Together with the loop increment this skips all three characters
                                // of the code, and the icon moves the pen 16 px.
                                l += 2;
                                penX += 16;
                                continue;
                            }
                        }
                        // colors has one entry per character of each wrapped line, so it is
                        // indexed with the same k and l as the text.
                        painter.setColor(colors[k][l]);
                        painter.drawChar(charArray[l], penX, top + this.scrollOffset + this.itemOffsets[j] + (GameView.lineHeight + 2) * k, 0);
                        penX += GameView.textMeter.measureChar(charArray[l]);
                    }
                    // Each wrapped line starts again at the left margin.
                    penX = x + 4;
                }
                painter.setColor(1118481);
            }
            // The scroll bar follows the selected item, or the first item when nothing is
            // selected.
            int barItem = -1;
            if (this.itemOffsets.length > 0 && ChatPanel.selectedItem == -1) {
                barItem = 0;
            }
            else if (ChatPanel.selectedItem != -1) {
                barItem = ChatPanel.selectedItem;
            }
            painter.clipRect(0, 0, this.screenWidth, this.screenHeight);
            final int barX = GameView.layoutWidth - 6 - 3;
            this.scrollBar.markHeight = 17;
            this.scrollBar.markWidth = 17;
            if (barItem != -1) {
                this.scrollBar.drawBar(painter, barX - 20, 98, this.itemOffsets[barItem]);
                painter.clipRect(0, 0, GameView.layoutWidth, GameView.layoutHeight);
            }
            if (this.scrollBar.isVisible()) {
                // The arrows sit at y 78 and at 98 + viewHeight + 5, which is 403 with viewHeight
                // 300. These are the same y values onPointerDown tests to press keys 11 and 13.
                ResourceUtil.drawImageMode(painter, UiImages.scrollUp, barX - 20, 78, 0, 0);
                ResourceUtil.drawImageMode(painter, UiImages.scrollDown, barX - 20, 98 + ChatPanel.viewHeight + 5, 0, 0);
            }
        }
        catch (Exception ex) {
            // Any exception while drawing is caught and printed here, so drawing stops for this
            // frame and the exception does not reach the caller.
            System.err.println("\u804a\u5929\u7ed8\u5236\u9519\u8bef~~~~~~~~~~~~~~~~~");
        }
    }
    
    @Override
    public final void onNeighborChanged(final PopupItem item) {
    }
    
    @Override
    protected final void handleKeys() {
        // Only state 0 has key handling in this method, and case 0 falls through into the empty
        // default.
        switch (this.state) {
            case 0: {
                // Key 10 steps one tab left and wraps around. With 9 tabs, tab 0 goes to tab 8.
                if (this.acceptKey(10)) {
                    if (BroadcastBanner.chatTab > 0) {
                        --BroadcastBanner.chatTab;
                    }
                    else {
                        BroadcastBanner.chatTab = this.tabs.length - 1;
                    }
                    this.resetSelection();
                    break;
                }
                if (this.acceptKey(12)) {
                    if (BroadcastBanner.chatTab < this.tabs.length - 1) {
                        ++BroadcastBanner.chatTab;
                    }
                    else {
                        BroadcastBanner.chatTab = 0;
                    }
                    this.resetSelection();
                    break;
                }
                // Key 11 moves up. From index 0 it goes to -1, which clears the selection and
                // leaves clampScroll nothing to follow.
                if (this.acceptKey(11)) {
                    this.itemActive = true;
                    if (ChatPanel.selectedItem >= 0) {
                        --ChatPanel.selectedItem;
                    }
                    this.clampScroll();
                    break;
                }
                // Key 13 moves down and stops at the last item. From -1 it selects item 0.
                if (this.acceptKey(13)) {
                    this.itemActive = true;
                    if (ChatPanel.selectedItem < this.items.length - 1) {
                        ++ChatPanel.selectedItem;
                    }
                    this.clampScroll();
                    break;
                }
                if (this.acceptKey(0)) {
                    if (BroadcastBanner.chatTab == 0 || BroadcastBanner.chatTab == 7 || BroadcastBanner.chatTab == 1) {
                        break;
                    }
                    showHornDialog(BroadcastBanner.chatTab, (ChatPanel.selectedItem != -1) ? this.items[ChatPanel.selectedItem] : null, null);
                    break;
                }
                else {
                    // Keys 1 to 8 jump straight to tabs 0 to 7. Tab 8 is reached only by stepping
                    // with keys 10 and 12 or by touching its cell.
                    if (this.acceptKey(1)) {
                        BroadcastBanner.chatTab = 0;
                        this.resetSelection();
                        break;
                    }
                    if (this.acceptKey(2)) {
                        BroadcastBanner.chatTab = 1;
                        this.resetSelection();
                        break;
                    }
                    if (this.acceptKey(3)) {
                        BroadcastBanner.chatTab = 2;
                        this.resetSelection();
                        break;
                    }
                    if (this.acceptKey(4)) {
                        BroadcastBanner.chatTab = 3;
                        this.resetSelection();
                        break;
                    }
                    if (this.acceptKey(5)) {
                        BroadcastBanner.chatTab = 4;
                        this.resetSelection();
                        break;
                    }
                    if (this.acceptKey(6)) {
                        BroadcastBanner.chatTab = 5;
                        this.resetSelection();
                        break;
                    }
                    if (this.acceptKey(7)) {
                        BroadcastBanner.chatTab = 6;
                        this.resetSelection();
                        break;
                    }
                    if (this.acceptKey(8)) {
                        BroadcastBanner.chatTab = 7;
                        this.resetSelection();
                        break;
                    }
                    // Key 9 is consumed and does nothing.
                    if (this.acceptKey(9)) {
                        break;
                    }
                    // Either key opens the context menu. If key 17 was accepted, key 14 is not
                    // checked, because of short-circuit evaluation.
                    if (!this.acceptKey(17) && !this.acceptKey(14)) {
                        break;
                    }
                    // With a selected message, the menu depends on who sent it and on the tab.
                    // Each branch passes depth 1, so that menu becomes the one the back key
                    // returns to.
                    if (ChatPanel.selectedItem != -1 && this.items.length > 0) {
                        ChatPanel.currentItem = this.items[ChatPanel.selectedItem];
                        // On the player's own line (width is the sender's id) only channel or
                        // settings entries are offered.
                        if (ChatPanel.currentItem.senderId == ObjectManager.getPlayer().id) {
                            if (BroadcastBanner.chatTab != 0 && BroadcastBanner.chatTab != 7 && BroadcastBanner.chatTab != 1) {
                                this.showMenu(this.channelMenuNames, this.channelMenuIds, 1);
                                break;
                            }
                            this.showMenu(this.settingsMenuNames, this.settingsMenuIds, 1);
                            break;
                        }
                        else if (BroadcastBanner.chatTab == 7) {
                            // linkCount > 0 chooses the variant that includes id 3, which opens the
                            // item's own submenu.
                            if (ChatPanel.currentItem.linkCount > 0) {
                                this.showMenu(this.itemMenuNames, this.itemMenuIds, 1);
                                break;
                            }
                            this.showMenu(this.settingsMenuNames, this.settingsMenuIds, 1);
                            break;
                        }
                        else if (BroadcastBanner.chatTab == 0) {
                            // On tab 0, items of kind 7 get the same choice as tab 7. Other items
                            // get the player or friend menu, as on tab 1.
                            if (ChatPanel.currentItem.kind == 7) {
                                if (ChatPanel.currentItem.linkCount > 0) {
                                    this.showMenu(this.itemMenuNames, this.itemMenuIds, 1);
                                    break;
                                }
                                this.showMenu(this.settingsMenuNames, this.settingsMenuIds, 1);
                                break;
                            }
                            else if (ChatPanel.currentItem.linkCount > 0) {
                                this.showMenu(this.playerMenuNames, this.playerMenuIds, 1);
                                break;
                            }
                            this.showMenu(this.friendMenuNames, this.friendMenuIds, 1);
                            break;
                        }
                        else if (BroadcastBanner.chatTab == 1) {
                            if (ChatPanel.currentItem.linkCount > 0) {
                                this.showMenu(this.playerMenuNames, this.playerMenuIds, 1);
                                break;
                            }
                            this.showMenu(this.friendMenuNames, this.friendMenuIds, 1);
                            break;
                        }
                        else if (ChatPanel.currentItem.linkCount > 0) {
                            this.showMenu(this.allMenuNames, this.allMenuIds, 1);
                            break;
                        }
                        this.showMenu(this.noSelfMenuNames, this.noSelfMenuIds, 1);
                        break;
                    }
                    else {
                        // With no selection only channel or settings entries are offered, using
                        // the same tab test as the send hint in draw.
                        if (BroadcastBanner.chatTab != 0 && BroadcastBanner.chatTab != 7 && BroadcastBanner.chatTab != 1) {
                            this.showMenu(this.channelMenuNames, this.channelMenuIds, 1);
                            break;
                        }
                        this.showMenu(this.settingsMenuNames, this.settingsMenuIds, 1);
                        break;
                    }
                }
            }
            default: {}
        }
    }
    
    @Override
    public final void drawFocus(final CanvasPainter painter) {
        // commands is null until layoutChat runs, so this check lets the panel be drawn before
        // layout.
        if (this.commands != null && this.state == 1) {
            this.commands.paint(painter);
        }
    }
    
    /**
     * The tab argument is only compared with chatTab to decide whether an active selection
     * moves to the next item. items becomes the banner's array for the current tab; tab 0 and any
     * unlisted value use allItems.
     */
    public final void reloadItems(final int tab) {
        ChatPanel.currentItem = null;
        // Starting from allItems makes tab 0, and any tab value not listed below, fall back to it.
        this.items = BroadcastBanner.getInstance().allItems;
        switch (BroadcastBanner.chatTab) {
            case 1: {
                this.items = BroadcastBanner.getInstance().privateItems;
                break;
            }
            case 2: {
                this.items = BroadcastBanner.getInstance().teamItems;
                break;
            }
            case 3: {
                this.items = BroadcastBanner.getInstance().guildItems;
                break;
            }
            case 4: {
                this.items = BroadcastBanner.getInstance().allianceItems;
                break;
            }
            case 5: {
                this.items = BroadcastBanner.getInstance().zoneItems;
                break;
            }
            case 6: {
                this.items = BroadcastBanner.getInstance().worldItems;
                break;
            }
            case 7: {
                this.items = BroadcastBanner.getInstance().systemItems;
                break;
            }
            case 8: {
                this.items = BroadcastBanner.getInstance().shoutItems;
                break;
            }
        }
        // With an active selection on tab 0 the index moves down one item, and the next check can
        // move it again. Example: on tab 0 with tab 0, selection 3 and 10 items, the two checks
        // take it to 4 and then to 5.
        if (BroadcastBanner.chatTab == 0 && ChatPanel.selectedItem < this.items.length - 1 && this.itemActive) {
            ++ChatPanel.selectedItem;
        }
        if (BroadcastBanner.chatTab == tab && ChatPanel.selectedItem < this.items.length - 1 && this.itemActive) {
            ++ChatPanel.selectedItem;
        }
        // Offsets are running sums of heights. Wrapped line counts 1, 3 and 2 with lineHeight 16
        // give heights 18, 54 and 36 and offsets 0, 18 and 72.
        this.itemOffsets = new int[this.items.length];
        this.itemHeights = new int[this.items.length];
        int offset = 0;
        for (int i = 0; i < this.itemOffsets.length; ++i) {
            this.itemHeights[i] = this.items[i].getWrappedLines().length * (GameView.lineHeight + 2);
            this.itemOffsets[i] = offset;
            offset += this.itemHeights[i];
        }
        // Runs again so the scroll bar and the selection fit the new list.
        this.clampScroll();
    }
    
    @Override
    public final void drawOverlay(final CanvasPainter canvasPainter) {
    }
    
    @Override
    protected final boolean isMenuOpen() {
        return this.commands.isVisible();
    }
    
    /**
     * Menu input while a menu is open. Key 14, or 17 from a tapped row, confirms the selected id
     * and key 18 goes back one level.
     */
    @Override
    public final void handleMenuKeys() {
        // The menu handles navigation first, so getSelectedId below reads the entry the cursor is
        // on after this frame's keys.
        this.commands.handleKeys();
        if (GameView.consumeKeyAction(14) || GameView.consumeKeyAction(17)) {
            switch (this.commands.getSelectedId()) {
                case 0: {
                    // This case reads items[selectedItem], as do cases 3, 4, 5, 6 and 8. Every
                    // menu that holds one of these ids is shown only from the branch of handleKeys
                    // that has a selection.
                    ChatPanel.currentItem = this.items[ChatPanel.selectedItem];
                    final TextLayout currentItem = ChatPanel.currentItem;
                    this.menuDepth = 0;
                    this.state = 0;
                    this.commands.dismiss();
                    if (currentItem != null) {
                        GameHud.chatTargetId = currentItem.senderId;
                        // A title that contains ">>" is cut to one side of it: "A>>B" keeps "A",
                        // while ">>B" keeps "B".
                        if ((GameHud.chatTarget = currentItem.title).indexOf(">>") != -1) {
                            final int index = GameHud.chatTarget.indexOf(">>");
                            if (index > 0) {
                                GameHud.chatTarget = GameHud.chatTarget.substring(0, index);
                            }
                            else {
                                GameHud.chatTarget = GameHud.chatTarget.substring(index + 2);
                            }
                        }
                    }
                    final String label = ("".equals(GameHud.chatTarget) ? "\u4fe1\u606f : " : ("\u53d1\u9001\u7ed9 : " + GameHud.chatTarget));
                    final FormData fd = new FormData("\u804a\u5929");
                    final EditItem editItem = new EditItem(label, "", 30, 0);
                    final ButtonItem sendButton = new ButtonItem("\u53d1\u9001", 8, 0);
                    final ButtonItem itemButton = new ButtonItem("\u63d2\u5165\u9053\u5177", 8, 1);
                    final ButtonItem faceButton = new ButtonItem("\u63d2\u5165\u8868\u60c5", 8, 1);
                    final ButtonItem backButton = new ButtonItem("\u8fd4\u56de", 1, 1);
                    fd.addItem(editItem);
                    fd.addLabel("\u53f3\u952e\u8fdb\u5165\u83dc\u5355\u53ef\u4ee5\u9009\u62e9\u5728\u5bf9\u8bdd\u4e2d\u63d2\u5165\u8868\u60c5\u548c\u9053\u5177\uff0c\u4e30\u5bcc\u4f60\u7684\u804a\u5929\u5185\u5bb9\u3002");
                    fd.appendItem(sendButton);
                    fd.appendItem(itemButton);
                    fd.appendItem(faceButton);
                    fd.appendItem(backButton);
                    // ContactFormListener gets this panel, the buttons and the edit field. The
                    // target id and name are left in GameHud.chatTargetId and GameHud.chatTarget.
                    fd.setButtonAction(new ContactFormListener(this, sendButton, editItem, itemButton, faceButton, backButton));
                    FormData.launch();
                    break;
                }
                case 1: {
                    // The horn dialog opens for the current tab. The menu itself is closed by the
                    // state check after the switch.
                    showHornDialog(BroadcastBanner.chatTab, (ChatPanel.selectedItem != -1) ? this.items[ChatPanel.selectedItem] : null, null);
                    this.menuDepth = 0;
                    this.state = 0;
                    break;
                }
                case 2: {
                    this.showMenu(this.infoMenuNames, this.infoMenuIds, 2);
                    break;
                }
                case 3: {
                    ChatPanel.currentItem = this.items[ChatPanel.selectedItem];
                    // Every submenu entry gets id 524293, so any pick lands in that case, which
                    // then uses the entry's position to choose the key.
                    final int[] ids = new int[ChatPanel.currentItem.keys.length];
                    for (int i = 0; i < ids.length; ++i) {
                        ids[i] = 524293;
                    }
                    // Depth 2 leaves lastMenuNames on the first menu, so the back key returns to
                    // it.
                    this.showMenu(ChatPanel.currentItem.names, ids, 2);
                    break;
                }
                case 4: {
                    final ByteStream byteStream = new ByteStream((byte)0);
                    // Cases 4, 5, 6 and 8 differ only in request code. Each sends the selected
                    // item's sender id as an int and then shows the overlay.
                    byteStream.writeInt(this.items[ChatPanel.selectedItem].senderId);
                    SocketClient.getInstance().sendMessage(1310722, byteStream);
                    GameView.showOverlay();
                    this.menuDepth = 0;
                    this.state = 0;
                    break;
                }
                case 5: {
                    final ByteStream byteStream = new ByteStream((byte)0);
                    byteStream.writeInt(this.items[ChatPanel.selectedItem].senderId);
                    SocketClient.getInstance().sendMessage(1245185, byteStream);
                    GameView.showOverlay();
                    this.menuDepth = 0;
                    this.state = 0;
                    break;
                }
                case 6: {
                    final ByteStream byteStream = new ByteStream((byte)0);
                    byteStream.writeInt(this.items[ChatPanel.selectedItem].senderId);
                    SocketClient.getInstance().sendMessage(1310726, byteStream);
                    GameView.showOverlay();
                    this.menuDepth = 0;
                    this.state = 0;
                    break;
                }
                case 7: {
                    // Opens the settings UI from its resource files instead of another menu.
                    UiDataLoader.getInstance().loadResource("ui/dat/chatset.ui", 76, true, "ui/dat/chatset.dat");
                    this.menuDepth = 0;
                    this.state = 0;
                    break;
                }
                case 8: {
                    final ByteStream byteStream = new ByteStream((byte)0);
                    byteStream.writeInt(this.items[ChatPanel.selectedItem].senderId);
                    SocketClient.getInstance().sendMessage(393233, byteStream);
                    GameView.showOverlay();
                    this.menuDepth = 0;
                    this.state = 0;
                    break;
                }
                case 9: {
                    this.menuDepth = 0;
                    this.state = 0;
                    break;
                }
                case 167837753: {
                    // Only hides the menu. state and menuDepth stay as they are.
                    this.commands.dismiss();
                    break;
                }
                case 655363: {
                    final ByteStream byteStream = new ByteStream((byte)0);
                    // Sends the selected entry with an empty payload and leaves the menu state as
                    // it is.
                    this.commands.setItemData(byteStream);
                    this.commands.sendSelected();
                    break;
                }
                case 524293: {
                    ChatPanel.currentItem = this.items[ChatPanel.selectedItem];
                    final ByteStream byteStream = new ByteStream((byte)0);
                    // The id array was sized from keys, so the entry's position in the submenu
                    // indexes keys directly.
                    byteStream.writeLong(ChatPanel.currentItem.keys[this.commands.getSelectedIndex()]);
                    this.commands.setItemData(byteStream);
                    this.commands.sendSelected();
                    break;
                }
                default: {
                    this.menuDepth = 0;
                    this.state = 0;
                    break;
                }
            }
            // Cases that went back to state 0 close the menu here. Cases that opened a submenu or
            // sent a selection keep it.
            if (this.state == 0) {
                this.commands.dismiss();
            }
        }
        // From depth 2 this shows the remembered depth-1 menu again. From depth 1 it closes the
        // menu and returns to list input.
        if (GameView.consumeKeyAction(18)) {
            --this.menuDepth;
            if (this.menuDepth == 0) {
                this.state = 0;
                this.commands.dismiss();
            }
            else {
                this.showMenu(this.lastMenuNames, this.lastMenuIds, this.menuDepth);
            }
        }
    }
    
    @Override
    public final void onShow() {
    }
    
    @Override
    protected final void onPointerDown() {
        // Touches on the scroll arrows become keys 11 and 13, so they go through the same
        // selection logic as key presses.
        if (GameView.consumeTouchIn(771, 78, 20, 30)) {
            GameView.pressKey(11);
        }
        else if (GameView.consumeTouchIn(771, 403, 20, 30)) {
            GameView.pressKey(13);
        }
        for (int i = 0; i < this.tabs.length; ++i) {
            // A touched tab gets the same steps as resetSelection after chatTab is set.
            if (GameView.consumeTouchIn(this.tabWidth * i + 20, this.screenY + 15, this.tabWidth, 30)) {
                BroadcastBanner.chatTab = i;
                this.itemActive = false;
                ChatPanel.selectedItem = -1;
                this.scrollOffset = 0;
                this.reloadItems(0);
            }
        }
        final int x = this.screenX + 15;
        final int top = this.screenY + 15 + GameView.lineHeight + 4;
        final int width = this.screenWidth - 30;
        for (int j = 0; j < this.items.length; ++j) {
            // Touching a message selects it and presses key 14, which opens its context menu
            // through handleKeys.
            if (GameView.consumeTouchIn(x, top + this.scrollOffset + this.itemOffsets[j], width, this.items[j].getWrappedLines().length * (GameView.lineHeight + 2))) {
                this.itemActive = true;
                ChatPanel.selectedItem = j;
                this.clampScroll();
                GameView.pressKey(14);
            }
        }
        // A bottom-left hit also presses 14. This opens the menu for the current selection, or the
        // general menu when there is none.
        if (GameView.isBottomLeftHit()) {
            GameView.pressKey(14);
        }
    }
    
    @Override
    protected final void onPointerUp() {
        // Over the menu, a release confirms through key 14. A bottom-right release goes back
        // through key 18. Any other release is passed to the menu.
        if (this.commands.isPointerOver()) {
            GameView.pressKey(14);
        }
        else if (GameView.isBottomRightHit()) {
            GameView.pressKey(18);
        }
        else {
            this.commands.handlePointer();
        }
    }
    
    @Override
    public final void onSelect() {
    }
    
    @Override
    protected final void onDeselect() {
    }
    
    @Override
    protected final void onLayout() {
    }
}
