/*
 * Renders and drives one selectable widget of a screen. draw picks its look from mode: plain
 * gradient text, a rich-text bitmap, a checkbox bar, or a framed label whose content depends on
 * the owning screen's stage.state. press, handleKeys and onPointerDown turn a confirm key or touch
 * into an action chosen by stage.state and then by getWidgetId. Most actions write a ByteStream
 * payload and send it through the SocketClient singleton under a numeric message id, often
 * followed by GameView.showOverlay; others load UI resources, toggle checked, or fill menu with
 * label and code arrays and show it. While menu is open, handleMenuKeys and onPointerUp route to
 * handleCommit, which acts on the selected entry id and then closes the menu.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.cache.GameSettings;
import com.ixvidor.core.event.SocketClient;
import com.ixvidor.usercenter.UserCenterApi;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.FormData;
import com.ixvidor.userinterface.MessageDialog;
import com.ixvidor.userinterface.Singleton;
import com.ixvidor.util.BitmapImage;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.util.RichTextParser;
import com.ixvidor.view.actor.SpriteTable;
import com.ixvidor.view.canvas.GameStateManager;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.map.MapManager;

/**
 * A selectable item whose drawing and actions depend on mode and on stage.state; its SelectMenu
 * menu holds the popup list that handleCommit acts on.
 */
public final class Button extends PopupItem {

    /**
     * Written as the first field of the delete payload in handleCommit and copied into the
     * character-create panel's kind when a slot with a zero count is pressed in state 21.
     */
    public byte index;
    /**
     * Picks the draw branch: 0 draws plain text, 5 draws a label that depends on stage.state, 6
     * draws the rich-text image, and 7 draws a checkbox; any other value draws nothing. setLabel
     * also renders markup only while this is 6.
     */
    private byte mode = 0;
    private String hint = "";
    private int tag = 0;
    private int flags = 0;
    private int slot = 0;
    /**
     * Starts as "" and setLabel ignores null, so draw never receives a null label from this field.
     */
    private String label = "";
    private boolean flagged = false;
    /**
     * Set only by setLabel while mode is 6; it stays null until then, which is why draw case 6
     * checks it.
     */
    private BitmapImage image;
    /**
     * Holds the anchor flags passed to drawGradientText and drawBitmapAligned; stays 0 until
     * setAnchor is called.
     */
    private byte anchor;
    private int textColor;
    private int shadowColor;
    private static long sequence = 0;
    /**
     * In state 21, zero means the slot is empty (press opens character creation) and non-zero
     * means it is occupied (press opens the enter-game menu); it is also sent as an int in the
     * delete and enter requests.
     */
    public int count;
    /**
     * Toggled by press for widget 67 in states 20 and 220, read by the login actions to choose the
     * save-login flag, and chooses which image mode 7 draws.
     */
    public boolean checked = false;

    /**
     * Passes position, size and owner to PopupItem, keeps style as mode, then lays out and creates
     * the popup menu.
     */
    public Button(byte index, short x, short y, short w, short h, Screen owner, byte style) {
        super(index, x, y, w, h, owner);
        mode = style;
        // Styles 5 and 7 start out focusable; every other style leaves focusable as PopupItem set
        // it.
        switch (mode) {
        case 5:
        case 7:
            focusable = true;
            break;
        default:     
        }
        // layoutScreen runs before menu is assigned, so nothing it reaches may use menu yet.
        layoutScreen();
        menu = new SelectMenu();
    }

    public final String getLabel() {
        return this.label;
    }
    
    @Override
    protected final void onPointerDown() {
        // press runs only when GameView.consumeTouchIn reports the touch inside this widget's
        // on-screen rectangle.
        if (GameView.consumeTouchIn(screenX, screenY, screenWidth, screenHeight)) {
            press();
        }
    }

    @Override
    protected final void onDeselect() {
    }

    @Override
    protected final void onPointerUp() {
        // The order matters: a touch over the open menu commits its entry before the bottom-right
        // back area is checked, and any other touch is handed to the menu.
        if (this.menu.isPointerOver()) {
            handleCommit();
        } else if (GameView.isBottomRightHit()) {
            onBack();
        } else {
            this.menu.handlePointer();
        }
    }
    
    // Converts the layout alignment code into graphics anchor flags.
    public final void setAnchor(byte a) {
        switch (a) {
            // Codes 0, 1 and 2 become 20, 17 and 24; any other value is stored unchanged, so
            // callers may also pass anchor flags directly.
            case 0:
                a = 20;
                break;
            case 1:
                a = 17;
                break;
            case 2:
                a = 24;
                break;
            default: 
        }
        anchor = a;
    }

    /**
     * A null argument leaves the previous label and image in place. Because the image is rendered
     * only while mode is 6, setLayer(6) must come before setLabel, or draw case 6 will find image
     * still null and draw only the highlight.
     */
    public final void setLabel(String l) {
        if (l != null) {
            label = l;
            if (mode == 6) {
                // The parser singleton is fed the markup first and then asked for the image, so
                // the two calls must stay in this order.
                RichTextParser.getInstance().parseMarkup(l);
                image = RichTextParser.getInstance().renderToImage();
            }
        }
    }

    @Override
    public final void setLayer(byte layer) {
        // This replaces the style given to the constructor, which picks the branch taken in draw;
        // focusable keeps the value set at construction.
        mode = layer;
    }
    
    @Override
    public final byte getLayer() {
        return mode;
    }

    public final void setTextColor(int color) {
        textColor = color;
    }

    public final void setShadowColor(int color) {
        shadowColor = color;
    }
    
    /**
     * Only closes the menu; nothing is sent.
     */
    private void onBack() {
        menu.close();
    }
    
    private void handleCommit() {
        // Acts on the id of the highlighted menu entry; menu.close() below runs after every case,
        // so the cases need not close the menu themselves.
        int id = menu.getSelectedId();        
        switch (id) {
            // Sends the map's selected index under the menu id itself, then resets the HUD menus
            // and shows the overlay.
            case 196613:
            {
                ByteStream stream = new ByteStream((byte)0);
                stream.writeInt(MapManager.getInstance().getSelectedIndex());
                SocketClient.getInstance().sendMessage(id, stream);
                GameHud.resetMenus();
                GameView.showOverlay();
                break;
            }
            // Nothing is sent here. The payload (index as a byte, then count as an int) goes into
            // a message box, and only the button set through setCancel carries id 131078 and that
            // payload; the setConfirm button gets -1 and no payload.
            case 131078:
            {
                ByteStream stream = new ByteStream((byte)0);
                stream.writeByte(index);
                stream.writeInt(count);
                MessageBox mb = new MessageBox("您确定要删除吗？");
                mb.setConfirm("取消", -1, null);
                mb.setCancel("确定", 131078, stream);
                MessageBox.enqueue(mb);
                break;
            }
            case 131077:
            {
                // Login info slot 3 is read before the request is built; the request carries count
                // followed by that string.
                String name = GameView.getLoginInfo(3);
                
                ByteStream stream = new ByteStream((byte)0);
                stream.writeInt(count);
                stream.writeUTF(name);
                SocketClient.getInstance().sendMessage(131077, stream);
                
                // After sending, the guide stack is cleared and both the view and the state switch
                // to 14. count is then stored as login info 6, and login info is saved only when
                // the save-login flag is 1.
                GuideManager.getInstance().clear();
                GameView.setScreen((byte)14);
                GameStateManager.setState((byte)14);
                GameView.setLoginInfo((byte)6, String.valueOf(count));
                if (GameView.getSaveLogin() == 1) {
                    GameView.saveLoginInfo();
                }
                break;
            }
            // This case and case 589848 send the entry id with no payload and show the overlay.
            case 1572866:
                SocketClient.getInstance().send(id);
                GameView.showOverlay();
                break;
            case 589838:
            case 589845:
            {
                ByteStream stream = new ByteStream((byte)0);
                // The owner id is the payload sent under the selected menu entry's id.
                stream.writeInt(GridView.getOwnerId());
                // The payload is attached to the menu before sendSelected, so the send carries it;
                // dismiss runs before the shared close below.
                menu.setItemData(stream);
                menu.sendSelected();
                menu.dismiss();
                break;
            }
            // These two entries send 393232 and 393231, the same ids press sends for widgets 77
            // and 78 in state 25, but without showing the overlay.
            case 167837703:
                SocketClient.getInstance().send(393232);
                break;
            case 167837704:
                SocketClient.getInstance().send(393231);
                break;
            case 167837729:
                MapManager.getInstance().returnHome();
                break;
            case 167837730:
                MapManager.getInstance().moveToFallback();
                break;
            case 167837753:
                onBack();
                break;
            case 589830:
                GridView.sendPackage(stage);
                break;
            case 167837697:
                InputDialog.showMailDialog(stage);
                break;
            case 589848:
                SocketClient.getInstance().send(id);
                GameView.showOverlay();
                break;
            // Unknown ids do nothing except fall through to the close below.
            default:
        }        
        menu.close();
    }

    @Override
    public final void handleKeys() {
        // The menu sees the key first, before this widget tests its own keys.
        menu.handleKeys();
        // The non-short-circuit | makes all four acceptKey calls run even after one matches,
        // whereas the || on the confirm branch below stops at the first match.
        if ((acceptKey((byte)11)) | (acceptKey((byte)13)) | (acceptKey((byte)10)) | (acceptKey((byte)12))) {
            // lastKey is read as a static on Button; in state 48 it goes to the map, and in every
            // other state dispatchKey handles it.
            int key = Button.lastKey;
            switch (stage.state) {
                case 48:
                    MapManager.getInstance().handleKey(key);
                    break;
                default:
                    dispatchKey(stage);
            }
        }
        else if (acceptKey((byte)14) || acceptKey((byte)17)) {
            press();
        }
    }

    private void drawLabel(CanvasPainter g, int x, int y) {
        // The clip is reset first so the large button bitmap is not cut off by an earlier clip.
        ResourceUtil.resetClip(g);
        g.drawBitmapAligned(UiImages.focusButtonLarge, x, y, 0);        
        // Moves x to the horizontal middle of largeButton1, for example 40 for a width of 80, so
        // text anchor 17 centres the label there; the size comes from largeButton1 while the
        // bitmap drawn is focusButtonLarge.
        x += UiImages.largeButton1.getWidth() >> 1;
        // Subtraction binds tighter than >>, so this adds (height - lineHeight) / 2; a height
        // of 30 and a lineHeight of 12 give 9.
        y += UiImages.largeButton1.getHeight() - GameView.lineHeight >> 1;
        ResourceUtil.drawGradientText(g, label, x, y, textColor, shadowColor, 17);
    }
    
    private void drawLabelOf(CanvasPainter g, Button btn) {
        // The chosen tab btn is drawn highlighted, with its own label.
        btn.drawLabel(g, btn.screenX, btn.screenY);
    }
    
    /**
     * Draws only while engaged. A sortOrder of 10 swaps the highlight box for the large button
     * image with the label centred on it.
     */
    private void drawHighlight(CanvasPainter g) {
        if (getEngaged()) {
            short x = screenX;
            short y = screenY;
            short w = screenWidth;
            short h = screenHeight;
            if (sortOrder == 10) {
                drawLabel(g, x, y);
                return;
            }
            FrameDrawer.drawHighlightBox(g, x, y, w, h);
        }
    }

    /**
     * Fields are added in display order, with the limit label placed after them and the two
     * buttons appended last. Each field is passed to ConfirmClickListener beside its empty-field
     * alert, and the back button is passed as well. The form is configured fully before the static
     * FormData.launch, which takes no form argument.
     */
    public static void showChangePasswordForm() {
        FormData form = new FormData("修改密码");
        EditItem userField = new EditItem("用户名", "", 15, 0);
        EditItem oldPasswordField = new EditItem("原密码", "", 15, 0);
        EditItem newPasswordField = new EditItem("请输入新密码", "", 15, 0);
        MessageDialog userEmptyAlert = new MessageDialog("警告", "用户名不能为空", Singleton.EMPTY);
        MessageDialog oldPasswordEmptyAlert = new MessageDialog("警告", "原密码不能为空", Singleton.EMPTY);
        MessageDialog newPasswordEmptyAlert = new MessageDialog("警告", "新密码不能为空", Singleton.EMPTY);
        ButtonItem okButton = new ButtonItem("确认", 0, 0);
        ButtonItem backButton = new ButtonItem("返回", 1, 1);
        form.addItem(userField);
        form.addItem(oldPasswordField);
        form.addItem(newPasswordField);
        form.addLabel("输入内容不能超过十五个字符");
        form.appendItem(okButton);
        form.appendItem(backButton);
        form.setButtonAction(new ConfirmClickListener(okButton, userField, userEmptyAlert, oldPasswordField,
                oldPasswordEmptyAlert, newPasswordField, newPasswordEmptyAlert, backButton));
        FormData.launch();
    }

    /**
     * Has the same layout as the password form but uses SubmitClickListener, which also receives a
     * fourth alert for a password and confirmation that do not match; the fields and alerts are
     * passed in pairs.
     */
    public static void showRegisterForm() {
        FormData form = new FormData("用户注册");
        EditItem userField = new EditItem("用户名", "", 15, 0);
        EditItem passwordField = new EditItem("游戏密码", "", 15, 0);
        EditItem confirmField = new EditItem("确认密码", "", 15, 0);
        MessageDialog userEmptyAlert = new MessageDialog("警告", "用户名不能为空", Singleton.EMPTY);
        MessageDialog passwordEmptyAlert = new MessageDialog("警告", "游戏密码不能为空", Singleton.EMPTY);
        MessageDialog confirmEmptyAlert = new MessageDialog("警告", "确认密码不能为空", Singleton.EMPTY);
        MessageDialog mismatchAlert = new MessageDialog("警告", "游戏密码与确认密码不一致", Singleton.EMPTY);
        ButtonItem okButton = new ButtonItem("确认", 0, 0);
        ButtonItem backButton = new ButtonItem("返回", 1, 1);
        form.addItem(userField);
        form.addItem(passwordField);
        form.addItem(confirmField);
        form.addLabel("输入内容不能超过十五个字符");
        form.appendItem(okButton);
        form.appendItem(backButton);
        form.setButtonAction(new SubmitClickListener(okButton, userField, userEmptyAlert, passwordField,
                passwordEmptyAlert, confirmField, confirmEmptyAlert, mismatchAlert, backButton));
        FormData.launch();
    }
    
    /**
     * The menu is painted in the overlay pass, so it appears above what draw renders.
     */
    @Override
    public final void drawOverlay(CanvasPainter g) {
        menu.paint(g);
    }

    @Override
    public final void drawFocus(CanvasPainter g) {}
    
    @Override
    public final void draw(CanvasPainter g) {
        switch (this.mode) {
            case 0:
                // Mode 0 draws only the text at the anchor point; it has no highlight or focus
                // frame.
                ResourceUtil.drawGradientText(g, this.label, super.screenX, super.screenY, textColor, shadowColor, anchor);
                return;
            case 6:
                if (image != null) {
                    // The clip is reset so the rendered rich-text bitmap is not cut off by an
                    // earlier clip.
                    ResourceUtil.resetClip(g);
                    g.drawBitmapAligned(image, super.screenX, super.screenY, anchor);
                }
                drawHighlight(g);
                return;
            case 7:
            {
                // Checkbox image next to the label, with a focus frame around both.
                BitmapImage img = (checked ? UiImages.arrow : UiImages.arrowGreen);
                g.drawBitmapAligned(UiImages.barHp, super.screenX, super.screenY, anchor);
                // The checkbox image uses a fixed x of 352 instead of an offset from screenX, and
                // it sits 5 pixels above the bar.
                g.drawBitmapAligned(img, 352, super.screenY - 5, anchor);
                if (getEngaged()) {
                    g.setColor(16775581);
                    short x = super.screenX;
                    int y = super.screenY - 5;
                    // The frame spans the bar and checkbox plus an 8-pixel gap; for example,
                    // widths of 100 and 20 give 128. The second rectangle is one pixel further out
                    // on each side, so the frame is two pixels thick.
                    int frameWidth = UiImages.barHp.getWidth() + UiImages.arrow.getWidth() + 8;
                    int frameHeight = UiImages.arrow.getHeight();
                    g.strokeRect(x, y, frameWidth - 1, frameHeight - 1);
                    g.strokeRect(x - 1, y - 1, frameWidth + 1, frameHeight + 1);
                }
                return;
            }
            case 5:
                switch (stage.state) {
                    // States 6, 7 and 8 each draw this label first and then the tab child 94, 96
                    // or 95 on top.
                    case 6:
                        FrameDrawer.drawLabel(g, sortOrder, textColor, shadowColor, label, super.screenX, super.screenY, screenWidth, screenHeight);
                        // The child found here must be a Button, or the cast fails.
                        drawLabelOf(g, (Button)stage.findChild((byte)94));
                        break;
                    case 7:
                        FrameDrawer.drawLabel(g, sortOrder, textColor, shadowColor, label, super.screenX, super.screenY, screenWidth, screenHeight);
                        drawLabelOf(g, (Button)stage.findChild((byte)96));
                        break;
                    case 8:
                        FrameDrawer.drawLabel(g, sortOrder, textColor, shadowColor, label, super.screenX, super.screenY, screenWidth, screenHeight);
                        drawLabelOf(g, (Button)stage.findChild((byte)95));
                        break;
                    case 48:
                        // In state 48 the widget's area shows the map instead of any label.
                        MapManager.getInstance().draw(g);
                        break;
                    case 217:
                        g.setColor(16775581);
                        // The text column is centred at screenX plus half the width, for example
                        // screenX + 100 when the width is 200, and it wraps within screenWidth.
                        ResourceUtil.drawTextColumns(g, "请确认联网方式和您手机设置一致，CMNET和联通用户请选择GPRS！", super.screenX + (screenWidth >> 1), super.screenY, screenWidth);
                        break;
                    default:
                        // Every other state draws the framed label and, while engaged, the
                        // highlight.
                        FrameDrawer.drawLabel(g, sortOrder, textColor, shadowColor, label, super.screenX, super.screenY, screenWidth, screenHeight);
                        drawHighlight(g);
                }
                break;
            default:
                return;
        }
    }
    
    @Override
    protected final boolean isMenuOpen() {
        // Reports the popup menu's visibility, which decides whether menu key handling or normal
        // key handling applies.
        return this.menu.isVisible();
    }
    
    @Override
    public final void onShow(){
    }

    @Override
    public final void onSelect() {
        switch (stage.state) {
        case 21:
            // A non-zero count titles the popup 操作 and zero titles it 创建; press uses the same
            // test to choose its action.
            if (count != 0) {
                stage.getPopup().setTitle("操作");
                break;
            }
            stage.getPopup().setTitle("创建");
            break;
        // In states 25 and 230 the title depends on the widget: 76 to 78 get 查看 and the others get
        // 操作. The missing break only falls into the empty default.
        case 25:
        case 230:            
            PageTurnHintView popup;
            popup = stage.getPopup();            
            switch (getWidgetId()) {
            case 76:
            case 77:
            case 78:
                popup.setTitle("查看");
                break;
            default:
                popup.setTitle("操作");
            }
        default:
        }
    }

    @Override
    public final void onNeighborChanged(PopupItem e) {}

    @Override
    public final void handleMenuKeys() {
        // The menu handles the key first. Keys 14 and 17 commit the highlighted entry, and key 18
        // closes the menu only when neither of those was accepted.
        this.menu.handleKeys();
        if (!acceptKey((byte)14) && !acceptKey((byte)17)) {        
            if (acceptKey((byte)18)) {
                onBack();
            }
        } else {
            handleCommit();
        }
    }
    
    @Override
    protected final void onLayout() {}
    
    /**
     * Dispatches on stage.state and then usually on getWidgetId; a pair with no matching case does
     * nothing.
     */
    private void press() {
        switch (stage.state) {
        case 16:
        case 24:            
        {
            GridView grid;
            // Child 93 must be a GridView; its cursor row and column pick the cell that is tested.
            grid = (GridView) this.stage.findChild((byte)93);
            // An empty cursor cell takes priority; widget ids 74 and 75 apply only when it holds an
            // item.
            if (grid.isEmptyCell(grid.findCellIndex(grid.cursorRow, grid.cursorCol))) {
                // Sends 1048578 with no payload, whatever the widget id.
                SocketClient.getInstance().send(1048578);
                GameView.showOverlay();
            } else {
                switch (getWidgetId()) {
                case 74:
                {
                    SocketClient.getInstance().send(1048583);
                    GameView.showOverlay();          
                    break;
                }
                case 75:
                {
                    SocketClient.getInstance().send(1048585);                    
                    GameView.showOverlay();
                    break;
                }
                default:            
                }
            }
            break;
        }
        case 20:
            switch (getWidgetId()) {
            case 53:
            {
                Screen cur = GuideManager.getInstance().getCurrent();
                // Children 51 and 52 of the current guide screen must be InputDialogs and child 67
                // must be a Button; all three are fetched before the empty check.
                String u = ((InputDialog) cur.findChild((byte)51)).getText();
                String p = ((InputDialog) cur.findChild((byte)52)).getText();
                Button checkbox = (Button) cur.findChild((byte)67);
                if (!"".equals(u) && !"".equals(p)) {
                    GameView.showOverlay();
                    // The account check goes out first. The username, password and the tag "MZ"
                    // are then stored as login info 0, 1 and 8, and the checkbox state sets the
                    // save-login flag.
                    UserCenterApi.checkAccount(u, p, "1.0.1.2", GameView.platform);
                    GameView.setLoginInfo((byte)0, u);
                    GameView.setLoginInfo((byte)1, p);
                    GameView.setLoginInfo((byte)8, "MZ");
                    if (checkbox.checked) {
                        GameView.setSaveLogin((byte)1);
                    } else {
                        GameView.setSaveLogin((byte)0);
                    }
                } else {
                    // If either field is empty, nothing is sent and the login dialog is reopened
                    // with both fields blank.
                    InputDialog.showLoginDialog("", "");
                }
                break;
            }
            case 54:
                // With no stored username the register form opens directly; otherwise a
                // confirmation box appears whose first button carries id 167837750.
                if ("".equals(GameView.getLoginInfo((byte)0))) {
                    showRegisterForm();
                } else {
                    MessageBox.show("注册新账号会清除已有账号数据，是否继续？", "确定", "取消", 167837750, 0);
                }
                break;
            case 55:
                showChangePasswordForm();
                break;
            case 56:
                UiDataLoader.getInstance().loadResource("ui/dat/net.ui", (byte)103, true, "ui/dat/net.dat");
                break;
            case 57:
                MessageBox.show("此功能暂未开放", "确定", null, 0, 0);
                break;
            case 67:
                checked = !checked;
                break;
            default:
            }
            break;
        case 21:
            if (count != 0) {
                // Opens the enter-game menu, whose chosen code handleCommit then processes.
                this.menu.setItems(MenuActions.enterGameLabels, MenuActions.enterGameCodes);            
                this.menu.show();
            } else {
                // The resource load must create the screen of type 22 before findByType can reach
                // it and set panel 60's kind to this slot's index.
                UiDataLoader.getInstance().loadResource("ui/dat/newPlayer_5800.ui", (byte)22, true, "ui/dat/newPlayer_5800.dat");
                CharacterCreatePanel cp = (CharacterCreatePanel) GuideManager.getInstance().findByType((byte)22).findChild((byte)60);
                cp.kind = this.index;
            }
            break;
        case 79:
        {
            Screen cur = GuideManager.getInstance().getCurrent();        
            // The four panels are read from ids 60, 61, 59 and 62, in that order, as hair, body,
            // weapon and shoe values.
            CharacterCreatePanel p1 = (CharacterCreatePanel) cur.findChild((byte)60);
            CharacterCreatePanel p2 = (CharacterCreatePanel) cur.findChild((byte)61);
            CharacterCreatePanel p3 = (CharacterCreatePanel) cur.findChild((byte)59);
            CharacterCreatePanel p4 = (CharacterCreatePanel) cur.findChild((byte)62);
            
            int hairColor = p1.getValue();
            int bodyColor = p2.getValue();
            int weaponColor = p3.getValue();
            int shoeColor = p4.getValue();
            
            // Each of the four frame ids comes from SpriteTable.getFrameId with a part number from
            // 0 to 3 and the chosen colour values.
            int clothes = SpriteTable.getFrameId(1, bodyColor, hairColor, weaponColor);
            int weapon = SpriteTable.getFrameId(3, 0, hairColor, weaponColor);
            int shoe = SpriteTable.getFrameId(0, shoeColor, hairColor, weaponColor);
            int hair = SpriteTable.getFrameId(2, weaponColor, hairColor, 0);                        
            
            String u = GameView.getLoginInfo((byte)0);
            String p = GameView.getLoginInfo((byte)1);
            String sn = GameView.getLoginInfo((byte)3);
            
            // The payload order is: the same literal string that checkAccount receives, the
            // platform, the layout width and height, the username, the password, login info 3, the
            // username again, and the hair and weapon values as small ints.
            ByteStream stream = new ByteStream((byte)0);
            stream.writeUTF("1.0.1.2");
            stream.writeUTF(GameView.platform);
            stream.writeShort(GameView.layoutWidth);
            stream.writeShort(GameView.layoutHeight);
            stream.writeUTF(u);
            stream.writeUTF(p);
            stream.writeUTF(sn);
            stream.writeUTF(u);
            stream.writeSmallInt(hairColor);
            stream.writeSmallInt(weaponColor);
            
            // Four pairs follow, each a part byte and a frame int, with the parts in the order 2,
            // 0, 1, 3.
            stream.writeByte((byte)2);
            stream.writeInt(clothes);        
            stream.writeByte((byte)0);
            stream.writeInt(weapon);
            stream.writeByte((byte)1);
            stream.writeInt(shoe);
            stream.writeByte((byte)3);
            stream.writeInt(hair);
            
            // The socket connects before the create request is sent. The guide screen is then
            // popped, and the view and state both switch to 14.
            SocketClient.getInstance().connect();
            SocketClient.getInstance().sendMessage(131081, stream);
            
            GuideManager.getInstance().pop();
            GameView.setScreen((byte)14);
            GameStateManager.setState((byte)14);
            break;
        }
        case 26:            
            switch (getWidgetId()) {
            case 88:
            case 89:
            case 91:
                // In state 26, widgets 88, 89 and 91 show the mail menu, widget 87 shows the
                // friend menu, and other widgets do nothing.
                this.menu.setItems(MenuActions.mailEditLabels, MenuActions.mailEditCodes);
                this.menu.show();
                break;
            case 87:
                this.menu.setItems(MenuActions.friendMenuLabels, MenuActions.friendMenuCodes);
                this.menu.show();
                break;
            default:
           }
           break;
        case 48:
           // In state 48 every widget opens the map menu, whatever its id.
           this.menu.setItems(MenuActions.mapMenuLabels, MenuActions.mapMenuCodes);
           this.menu.show();
           break;
        case 31:
            switch (getWidgetId()) {
            case 91:
                // In state 31 only widget 91 opens a menu.
                this.menu.setItems(MenuActions.collectAllLabels, MenuActions.collectAllCodes);
                this.menu.show(); 
                break;
            default:
            }
            break;        
        case 51:
        {
            switch (getWidgetId()) {
            case 127:
            {
                // The search name is read from input 122 of the screen of type 51 and sent with
                // two bytes from GameSettings, quality first and then type.
                Screen cur = GuideManager.getInstance().findByType((byte)51);
                InputDialog input = (InputDialog) cur.findChild((byte)122);
                String name = input.getText();
                ByteStream stream = new ByteStream((byte)0);
                stream.writeUTF(name);
                stream.writeByte(GameSettings.auctionSearchQuality);
                stream.writeByte(GameSettings.auctionSearchType);
                SocketClient.getInstance().sendMessage(1441810, stream);
                GameView.showOverlay();
                break;
            }
            default:
            }
            break;
        }
        case 219:
            switch (getWidgetId()) {
            case 214:
                // Widget 214 loads the same network UI as widget 56 in state 20, and widget 215
                // loads the key UI.
                UiDataLoader.getInstance().loadResource("ui/dat/net.ui", (byte)103, true, "ui/dat/net.dat");
                break;
            case 215:
                UiDataLoader.getInstance().loadResource("ui/dat/key.ui", (byte)218, true, "ui/dat/key.dat");
                break;
            default:
            }
            break;
        case 220:
            switch (getWidgetId()) {
            case 53:
            {
                // This works like the state 20 login except that both fields are sent without an
                // empty check and the username is prefixed with "dl_". The platform comes before
                // the literal string and the device id is added; the stored login tag is "DL",
                // while the stored username has no prefix.
                Screen cur = GuideManager.getInstance().getCurrent();        
                String u = ((InputDialog) cur.findChild((byte)51)).getText();
                String p = ((InputDialog) cur.findChild((byte)52)).getText();
                Button checkbox = (Button) cur.findChild((byte)67);
                GameView.showOverlay();
                UserCenterApi.checkDLAccount("dl_" + u, p, GameView.platform, "1.0.1.2", GameView.deviceId);                
                GameView.setLoginInfo((byte)0, u);
                GameView.setLoginInfo((byte)1, p);
                GameView.setLoginInfo((byte)8, "DL");
                if (checkbox.checked) {
                    GameView.setSaveLogin((byte)1);
                } else {
                    GameView.setSaveLogin((byte)0);
                }
                break;
            }
            case 67:
                checked = !checked;
                break;
            default:        
            }
            break;
        case 230:
            switch (getWidgetId()) {
            case 77:
                // Widgets 77 and 78 send 393249 and 393250 with no payload.
                SocketClient.getInstance().send(393249);
                GameView.showOverlay();
                break;
            case 78:
                SocketClient.getInstance().send(393250);
                GameView.showOverlay();
                break;
            default:
            }
            break;        
        case 59:
        {
            // The byte sent is the current guide screen's kind minus 4, so a kind of 6 sends 2; it
            // is narrowed to a byte before being written.
            byte hint = (byte) (GuideManager.getInstance().getCurrent().kind - 4);
            ByteStream stream = new ByteStream((byte)0);
            stream.writeByte(hint);
            SocketClient.getInstance().sendMessage(1769474, stream);
            break;
        }
        case 69:
            switch (getWidgetId()) {
            // Both widget ids send the same request.
            case 166:
                SocketClient.getInstance().send(1703937);
                GameView.showOverlay();
                break;
            case 167:
                SocketClient.getInstance().send(1703937);
                GameView.showOverlay();
                break;
            default:
            }
            break;
        case 53:            
            switch (getWidgetId()) {
            case 149:
            {
                // Sends panel 150's index as a byte and the first item id of grid 147, so the
                // grid's itemIds array must not be empty.
                CharacterCreatePanel p1 = (CharacterCreatePanel) stage.findChild((byte)150);                
                GridView grid = (GridView) stage.findChild((byte)147);
                                                
                ByteStream stream = new ByteStream((byte)0);
                stream.writeByte(p1.getIndex());
                stream.writeInt(grid.itemIds[0]);
                SocketClient.getInstance().sendMessage(1638405, stream);
                GameView.showOverlay();
                break;
            }
            default:            
            }
            break;
        case 200:
            switch (getWidgetId()) {
            case 182:
            {
                ByteStream stream = new ByteStream((byte)0);
                // Each auction request sends two small ints, a first value and -1; widgets 182,
                // 184, 185 and 186 send 0, 2, 3 and 4. Widget 183 loads the auction screen of type
                // 201 instead.
                stream.writeSmallInt(0);
                stream.writeSmallInt(-1);
                SocketClient.getInstance().sendMessage(1441793, stream);
                GameView.showOverlay();
                break;
            }
            case 183:                
                UiDataLoader.getInstance().loadResource("ui/dat/auction_2.ui", 201, true, "ui/dat/auction_2.dat");
                break;
            case 184:
            {
                ByteStream stream = new ByteStream((byte)0);
                stream.writeSmallInt(2);
                stream.writeSmallInt(-1);
                SocketClient.getInstance().sendMessage(1441793, stream);
                GameView.showOverlay();
                break;
            }
            case 185:
            {
                ByteStream stream = new ByteStream((byte)0);
                stream.writeSmallInt(3);
                stream.writeSmallInt(-1);
                SocketClient.getInstance().sendMessage(1441793, stream);
                GameView.showOverlay();
                break;
            }
            case 186:
            {
                ByteStream stream = new ByteStream((byte)0);
                stream.writeSmallInt(4);
                stream.writeSmallInt(-1);
                SocketClient.getInstance().sendMessage(1441793, stream);
                GameView.showOverlay();
                break;
            }
            default:                
            }
            break;
        case 201:
            switch (getWidgetId()) {
            case 187:
            {
                ByteStream stream = new ByteStream((byte)0);
                // In state 201 the first value is always 1 and the second runs from 0 for widget
                // 187 to 4 for widget 191.
                stream.writeSmallInt(1);
                stream.writeSmallInt(0);
                SocketClient.getInstance().sendMessage(1441793, stream);
                GameView.showOverlay();
                break;
            }
            case 188:
            {
                ByteStream stream = new ByteStream((byte)0);
                stream.writeSmallInt(1);
                stream.writeSmallInt(1);
                SocketClient.getInstance().sendMessage(1441793, stream);
                GameView.showOverlay();
                break;
            }
            case 189:
            {
                ByteStream stream = new ByteStream((byte)0);
                stream.writeSmallInt(1);
                stream.writeSmallInt(2);
                SocketClient.getInstance().sendMessage(1441793, stream);
                GameView.showOverlay();
                break;
            }
            case 190:
            {
                ByteStream stream = new ByteStream((byte)0);
                stream.writeSmallInt(1);
                stream.writeSmallInt(3);
                SocketClient.getInstance().sendMessage(1441793, stream);
                GameView.showOverlay();
                break;
            }
            case 191:
            {
                ByteStream stream = new ByteStream((byte)0);
                stream.writeSmallInt(1);
                stream.writeSmallInt(4);
                SocketClient.getInstance().sendMessage(1441793, stream);
                GameView.showOverlay();
                break;
            }
            // Widget id 207 continues the series after 191 with a second value of 5.
            case 207:
            {
                ByteStream stream = new ByteStream((byte)0);
                stream.writeSmallInt(1);
                stream.writeSmallInt(5);
                SocketClient.getInstance().sendMessage(1441793, stream);
                GameView.showOverlay();
                break;
            }
            default:
            }
            break;
        case 202:
            switch (getWidgetId()) {
            case 195:
                // Widgets 195 and 196 send 1441812 and 1441813 with no payload and show the
                // overlay.
                SocketClient.getInstance().send(1441812);
                GameView.showOverlay();
                break;
            case 196:
                SocketClient.getInstance().send(1441813);
                GameView.showOverlay();
                break;
            default:
            }
            break;
        case 104:
            switch (getWidgetId()) {
            case 220:
                // Neither request in state 104 shows the overlay; widget 232 sends a single int of
                // 0.
                SocketClient.getInstance().send(2031625);
                break;
            case 232:                
            {
                ByteStream stream = new ByteStream((byte)0);
                stream.writeInt(0);
                SocketClient.getInstance().sendMessage(1900570, stream);
                break;
            }
            default:
            }
            break;
        case 25:
        {
            switch (getWidgetId()) {
            case 77:
                // Sends the same two ids as the menu entries 167837703 and 167837704 in
                // handleCommit, but here the overlay is shown as well.
                SocketClient.getInstance().send(393232);
                GameView.showOverlay();
                break;
            case 78:
                SocketClient.getInstance().send(393231);
                GameView.showOverlay();
                break;
            default:
            }            
            break;
        }
        default:
        }
    }
}
