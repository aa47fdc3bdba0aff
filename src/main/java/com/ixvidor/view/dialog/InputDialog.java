/*
 * Shows a focusable input field as a label image and a value image side by side, with a blinking
 * cursor while it is engaged. When the field is activated it opens a sub-dialog, a login or money
 * form, or a context menu, chosen from stage.state and the field's widget id. Typed digits and
 * form results reach the field through setText, which stores the raw string and renders it with
 * the shared RichTextParser into valueImage. Menu choices go through handleSelection, which sends
 * a network message or opens another form and then dismisses the menu. The static form builders
 * each assemble a FormData of edit items plus a confirm and a back button, hand the pieces to a
 * listener, and call FormData.launch().
 */
package com.ixvidor.view.dialog;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.FormData;
import com.ixvidor.userinterface.MessageDialog;
import com.ixvidor.userinterface.SelectItem;
import com.ixvidor.userinterface.Singleton;
import com.ixvidor.util.BitmapImage;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.util.RichTextParser;
import com.ixvidor.view.canvas.GameView;

public final class InputDialog extends PopupItem {
    private static String[] inputModes;
    public String hintText;
    public String labelText;
    /**
     * Scaled width of the label column, set by setWidths. draw starts the value column at screenX
     * + labelWidth, and setLabelText renders nothing while this is 0 or less.
     */
    private short labelWidth;
    /**
     * Stays null until setLabelText renders it; draw skips a null image.
     */
    private BitmapImage labelImage;
    private byte type;
    private short offset;
    /**
     * Raw value of the field. Digit entry builds on it, and other methods read it to prefill
     * forms. It can differ from what valueImage shows, because the field with widget id 0x34 is
     * masked.
     */
    private String text;
    public String tipText;
    public String valueText;
    /**
     * Rendered form of text. draw centres it in the value column and uses its width to place the
     * cursor.
     */
    private BitmapImage valueImage;
    private short valueWidth;
    private String pendingText;
    private String savedText;

    static {
        inputModes = new String[]{ "任意", "数字", "密码" };
    }

    /**
     * menu is assigned only after layoutScreen() has run. text starts empty while labelText and
     * valueText start as "0".
     */
    public InputDialog(byte id, short x, short y, short width, short height, Screen form, byte layer) {
        super(id, x, y, width, height, form);
        type = 0;
        offset = 0;
        text = "";
        valueText = "0";
        labelText = "0";
        pendingText = "";
        savedText = "";
        this.layer = layer;
        focusable = true;
        layoutScreen();
        menu = new SelectMenu();
    }

    // 金额输入完成后的处理
    static void onMoneyEntered(int type, String silver, String copper) {
        // The cases match the type codes passed to showMoneyDialog: 1 from openSubDialog and 0x1A
        // (26) from handleSelection.
        switch (type) {
            case 1: {
                // silver is written before copper, so the payload carries the two strings in that
                // order.
                ByteStream data = new ByteStream((byte) 0);
                data.writeUTF(silver);
                data.writeUTF(copper);
                SocketClient.getInstance().sendMessage(655395, data);
                // The overlay is shown after the send, as it is on the other send paths in this
                // class.
                GameView.showOverlay();
                break;
            }
            case 26: {
                // Each amount is followed by a markup tag, and the whole string goes through
                // setText to RichTextParser, so the field shows the amounts as rich text.
                String markup = silver + "</&<16><16>103></#ffff00>" + copper
                        + "</&<16><16>102></#ffff00>";
                // Child 91 (0x5B) of the guide screen of type 26 is the field whose stage-26 menu
                // offers the money entry. The cast throws ClassCastException if that child is not
                // an InputDialog.
                InputDialog target = (InputDialog) GuideManager.getInstance().findByType(26).findChild(91);
                target.setText(markup);
                // text now holds markup, so the plain amounts are kept separately in labelText and
                // valueText for later readers.
                target.labelText = silver;
                target.valueText = copper;
                break;
            }
            default:
                break;
        }
    }

    public final void setType(byte type) {
        this.type = type;
    }

    /**
     * Scales widths from the base layout to the canvas, multiplying before dividing so integer
     * division loses less. With layoutWidth 480, baseWidth 240 and labelWidth 40, the result is
     * 80. The total becomes screenWidth, and each result must fit in a short.
     */
    public final void setWidths(short labelWidth, short valueWidth) {
        // The product is taken before the division and then narrowed. With layoutWidth 480,
        // ScreenInfo.width 240, labelWidth 50 and valueWidth 70, the results are 100 and 140, so
        // screenWidth becomes 240.
        this.labelWidth = ((short) ((GameView.layoutWidth * labelWidth) / ScreenInfo.width));
        this.valueWidth = ((short) ((GameView.layoutWidth * valueWidth) / ScreenInfo.width));
        this.screenWidth = ((short) (this.labelWidth + this.valueWidth));
    }

    @Override
    protected final void onPointerDown() {
        // The sub-dialog opens only when GameView.consumeTouchIn reports the touch inside this
        // field's bounds.
        if (GameView.consumeTouchIn(screenX, screenY, screenWidth, screenHeight)) {
            openSubDialog();
        }
    }

    @Override
    protected final void onPointerUp() {
        // A hit on a menu item is checked first, so it wins over the bottom-right region. Any
        // other touch is passed to the menu.
        if (menu.isPointerOver()) {
            handleSelection();
        } else if (GameView.isBottomRightHit()) {
            closeMenu();
        } else {
            menu.handlePointer();
        }
    }

    @Override
    public final void draw(CanvasPainter painter) {
        // Nothing is drawn until ready is set.
        if (ready) {
            ResourceUtil.resetClip(painter);
            // In state 21 the black fill and the border are skipped. The border lies one pixel
            // outside each edge, hence the -1 and +2.
            if (stage.state != 21) {
                painter.setColor(0);
                painter.fillRect(screenX, screenY, screenWidth, screenHeight);
                painter.setColor(0x6C000A);
                painter.strokeRect(screenX - 1, screenY - 1, screenWidth + 2, screenHeight + 2);
            }
            if (labelImage != null) {
                // The label sits 5 px in from the left edge and is centred vertically.
                painter.drawBitmapAligned(labelImage, screenX + 5, screenY + (screenHeight >> 1), 6);
            }
            if (valueImage != null) {
                // x is the centre of the value column. With labelWidth 80 and valueWidth 100, the
                // image is centred at screenX + 130.
                painter.drawBitmapAligned(valueImage, (screenX + labelWidth) + (valueWidth >> 1), screenY + (screenHeight >> 1), 3);
            }
            // The highlight box and the cursor appear only while the field is engaged.
            if (getEngaged()) {
                FrameDrawer.drawHighlightBox(painter, screenX, screenY, screenWidth, screenHeight);
                // 光标闪烁
                if (GameView.frameCount % 5 != 0) {
                    int imageWidth = 1;
                    if (valueImage != null) imageWidth = valueImage.getWidth();
                    // The cursor is three quarters of lineHeight tall: 16 gives 12.
                    int cursorHeight = (GameView.lineHeight * 3) >> 2;
                    // The value image is centred in its column, so its right edge is at (width +
                    // valueWidth) / 2. With valueWidth 100 and a 40 px image, the cursor sits 70
                    // px into the column. With no image, imageWidth stays 1 and the cursor sits near the
                    // middle.
                    int cursorStartX = (screenX + labelWidth) + ((imageWidth + valueWidth) >> 1);
                    // This centres the cursor vertically. With screenHeight 30 and cursorHeight
                    // 12, it starts 9 px below screenY.
                    int cursorStartY = screenY + ((screenHeight - cursorHeight) >> 1);
                    painter.setColor(0xFFFFFF);
                    // A 1 px wide white bar.
                    painter.fillRect(cursorStartX, cursorStartY, 1, cursorHeight);
                }
            }
        }
    }

    @Override
    public final void drawFocus(CanvasPainter painter) {
        // Only the menu is painted here. Whether it is visible is left to the menu.
        menu.paint(painter);
    }

    @Override
    public final void drawOverlay(CanvasPainter painter) {
    }

    @Override
    public final void onShow() {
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

    @Override
    public final void handleMenuKeys() {
        // The menu sees the keys first. Keys 14 and 17 then act on its current selection, and key
        // 18 closes it.
        menu.handleKeys();
        if (this.acceptKey(14) || this.acceptKey(17)) {
            handleSelection();
        } else if (this.acceptKey(18)) {
            closeMenu();
        }
    }

    private void closeMenu() {
        menu.dismiss();
    }

    private void handleSelection() {
        // Each known id ends by dismissing the menu. An unknown id falls to default, which leaves
        // the menu open.
        int selectedId = menu.getSelectedId();
        switch (selectedId) {
            case 589830: {
                GridView.sendPackage(stage);
                menu.dismiss();
                break;
            }
            case 589838: {
                // The owner id is attached to the item with setItemData before sendSelected, so
                // the item is sent with that payload.
                ByteStream data = new ByteStream((byte) 0);
                data.writeInt(GridView.getOwnerId());
                menu.setItemData(data);
                menu.sendSelected();
                menu.dismiss();
                break;
            }
            case 1310721: {
                // The selected id itself is sent as the message code, and then the overlay is
                // shown.
                SocketClient.getInstance().send(selectedId);
                GameView.showOverlay();
                menu.dismiss();
                break;
            }
            case 589845: {
                ByteStream data = new ByteStream((byte) 0);
                data.writeInt(GridView.getOwnerId());
                menu.setItemData(data);
                menu.sendSelected();
                menu.dismiss();
                break;
            }
            case 589848: {
                SocketClient.getInstance().send(selectedId);
                GameView.showOverlay();
                menu.dismiss();
                break;
            }
            case 167837753: {
                this.closeMenu();
                break;
            }
            case 167837735: {
                // Type 0x1A makes onMoneyEntered write the amounts into field 91 instead of
                // sending them.
                showMoneyDialog(0x1A);
                menu.dismiss();
                break;
            }
            case 167837697: {
                // Opens the mail form for the current stage, prefilled from its fields 0x57 to
                // 0x59.
                InputDialog.showMailDialog(stage);
                menu.dismiss();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onNeighborChanged(PopupItem dialogEx) {
    }

    /**
     * text must not be null, since trim() is called on it. Blank text is rendered as given. The
     * field with widget id 0x34 always shows six asterisks whatever the length. The real value stays
     * in text and is what getText returns.
     */
    public final void setText(String text) {
        // The raw value is stored before any rendering, so getText returns it even when the
        // display is masked.
        this.text = text;
        if ("".equals(text.trim())) {
            // Every branch pairs parseMarkup with renderToImage on the same shared parser
            // instance, one right after the other.
            RichTextParser.getInstance().parseMarkup(text);
            valueImage = RichTextParser.getInstance().renderToImage();
            return;
        }
        // 密码框显示掩码
        if (this.getWidgetId() == 0x34) {
            RichTextParser.getInstance().parseMarkup("******");
            valueImage = RichTextParser.getInstance().renderToImage();
            return;
        }
        RichTextParser.getInstance().parseMarkup(text);
        valueImage = RichTextParser.getInstance().renderToImage();
    }

    @Override
    public final void handleKeys() {
        // Digits are accepted only in states 58, 63, 71 and 72. A lone "0" is replaced rather than
        // extended: "0" plus key 5 gives "5", "12" plus key 5 gives "125", "0" plus key 0 stays
        // "0", and "" plus key 3 gives "3".
        switch (stage.state) {
            case 58:
            case 63:
            case 71:
            case 72: {
                // Keys are tested from 0 to 9 and then 0x10, and only the first match is applied.
                // break leaves only the switch, so the key checks after it still run in the same
                // call.
                if (this.acceptKey(0)) {
                    if ("0".equals(text)) {
                        setText("0");
                    } else {
                        setText(text + "0");
                    }
                    break;
                }
                if (this.acceptKey(1)) {
                    if ("0".equals(text)) {
                        setText("1");
                    } else {
                        setText(text + "1");
                    }
                    break;
                }
                if (this.acceptKey(2)) {
                    if ("0".equals(text)) {
                        setText("2");
                    } else {
                        setText(text + "2");
                    }
                    break;
                }
                if (this.acceptKey(3)) {
                    if ("0".equals(text)) {
                        setText("3");
                    } else {
                        setText(text + "3");
                    }
                    break;
                }
                if (this.acceptKey(4)) {
                    if ("0".equals(text)) {
                        setText("4");
                    } else {
                        setText(text + "4");
                    }
                    break;
                }
                if (this.acceptKey(5)) {
                    if ("0".equals(text)) {
                        setText("5");
                    } else {
                        setText(text + "5");
                    }
                    break;
                }
                if (this.acceptKey(6)) {
                    if ("0".equals(text)) {
                        setText("6");
                    } else {
                        setText(text + "6");
                    }

                    break;
                }
                if (this.acceptKey(7)) {
                    if ("0".equals(text)) {
                        setText("7");
                    } else {
                        setText(text + "7");
                    }
                    break;
                }
                if (this.acceptKey(8)) {
                    if ("0".equals(text)) {
                        setText("8");
                    } else {
                        setText(text + "8");
                    }
                    break;
                }
                if (this.acceptKey(9)) {
                    if ("0".equals(text)) {
                        setText("9");
                    } else {
                        setText(text + "9");
                    }
                    break;
                }
                // Key 0x10 resets the value to "0".
                if (this.acceptKey(0x10)) {
                    setText("0");
                }
                break;
            }
            default: {
                break;
            }
        }
        // Keys 0xB, 0xD, 0xA and 0xC are handed to dispatchKey with the stage. The return means
        // 0x11 and 0xE are not checked in the same call.
        if (this.acceptKey(0xB) || this.acceptKey(0xD) || this.acceptKey(0xA) || this.acceptKey(0xC)) {
            dispatchKey(stage);
            return;
        }
        // Keys 0x11 and 0xE open the same sub-dialog as a touch on the field.
        if ((this.acceptKey(0x11) || this.acceptKey(0xE))) {
            openSubDialog();
        }
    }

    // 显示邮件信息填写界面
    public static void showMailDialog(Screen formScene) {
        System.out.println("uiform : " + formScene);
        System.out.println("uiform.getUIC(UIDataList.BASE_SENDMAIL_TITLE)) : " + formScene.findChild(0x58));
        // The first two values are InputDialog.text of children 0x57 and 0x58, and the third is
        // ListPanel.getText() of 0x59. A different child type throws ClassCastException.
        String[] values = {
                ((InputDialog) formScene.findChild(0x57)).text,
                ((InputDialog) formScene.findChild(0x58)).text,
                ((ListPanel) formScene.findChild(0x59)).getText()
        };
        String[] prompts = {"请输入收件人 : ", "请输入邮件主题 : ", "请输入邮件内容 : "};
        // The limits follow the prompt order: recipient 6, subject 10 and content 70 characters.
        int[] maxLens = {6, 10, 70};
        // Every type is 0, the value the name and keyword fields use.
        int[] types = new int[3];
        byte[] ids = new byte[3];
        // The ids 87, 88 and 89 are the same children (0x57 to 0x59) the values were read from,
        // and they go to the listener alongside the items.
        ids[0] = 87;
        ids[1] = 88;
        ids[2] = 89;
        showInputDialog(formScene, "邮件信息填写", prompts, values, maxLens, types, ids);
    }

    // 显示多字段输入界面
    private static void showInputDialog(Screen scene, String title, String[] prompts, String[] values, int[] maxLens, int[] types, byte[] ids) {
        FormData dialog = new FormData(title);
        // The arrays are read in parallel by index up to prompts.length, so values, maxLens and
        // types must be at least that long or an ArrayIndexOutOfBoundsException is thrown.
        int len = prompts.length;
        EditItem[] items = new EditItem[len];
        for (int i = 0; i < len; i++) {
            items[i] = new EditItem(prompts[i], values[i], maxLens[i], types[i]);
            // Fields are added with addItem in prompt order, while the buttons below use
            // appendItem.
            dialog.addItem(items[i]);
        }
        ButtonItem okBtn = new ButtonItem("确认", 0, 0);
        ButtonItem cancelBtn = new ButtonItem("返回", 1, 1);
        dialog.appendItem(okBtn);
        dialog.appendItem(cancelBtn);
        // The listener gets both buttons, the edit items, their ids and the screen, so the confirm
        // and back choices are handled there.
        dialog.setButtonAction(new FieldArrayListener(okBtn, ids, scene, items, cancelBtn));
        FormData.launch();
    }

    /**
     * Both fields allow up to 15 characters, the upper bound that the added label states. The two
     * warning dialogs are given to the listener rather than shown here.
     */
    public static void showLoginDialog(String defaultUser, String defaultPass) {
        FormData dialog = new FormData("请输入账号名密码");
        EditItem userField = new EditItem("请输入用户名", defaultUser, 15, 0);
        EditItem passField = new EditItem("请输入密码", defaultPass, 15, 0);
        MessageDialog warnUser = new MessageDialog("警告", "用户名不能为空", Singleton.EMPTY);
        MessageDialog warnPass = new MessageDialog("警告", "密码不能为空", Singleton.EMPTY);
        ButtonItem okBtn = new ButtonItem("确认", 0, 0);
        ButtonItem cancelBtn = new ButtonItem("返回", 1, 1);
        dialog.addItem(userField);
        dialog.addItem(passField);
        dialog.addLabel("请输入3至15位英文或数字。");
        dialog.appendItem(okBtn);
        dialog.appendItem(cancelBtn);
        dialog.setButtonAction(new NamePairListener(okBtn, userField, warnUser, passField, warnPass, cancelBtn));
        FormData.launch();
    }

    /**
     * The field always starts empty. Passing this to the listener lets the result come back to
     * this instance.
     */
    private void showSingleInput(String title, String prompt, int maxLen, int inputType) {
        FormData dialog = new FormData(title);
        EditItem item = new EditItem(prompt, "", maxLen, inputType);
        ButtonItem okBtn = new ButtonItem("确认", 0, 0);
        ButtonItem cancelBtn = new ButtonItem("返回", 1, 1);
        dialog.addItem(item);
        dialog.appendItem(okBtn);
        dialog.appendItem(cancelBtn);
        dialog.setButtonAction(new TextInputListener(this, okBtn, item, cancelBtn));
        FormData.launch();
    }

    private void showChoiceDialog(String title, String prompt, String[] options) {
        FormData dialog = new FormData(title);
        SelectItem preview = new SelectItem("品质：", options);
        // Only picker is added to the form. Both listeners receive this instance and the same
        // picker.
        SelectItem picker = new SelectItem(prompt, options);
        ButtonItem okBtn = new ButtonItem("确认", 0, 0);
        ButtonItem cancelBtn = new ButtonItem("返回", 1, 1);
        dialog.addItem(picker);
        dialog.appendItem(okBtn);
        dialog.appendItem(cancelBtn);
        dialog.setSelectAction(new SettingPickListener(this, picker));
        dialog.setButtonAction(new SettingChoiceListener(this, okBtn, picker, options, cancelBtn));
        FormData.launch();
    }

    // 显示双字段金额输入
    private static void showMoneyDialog(int type) {
        FormData dialog = new FormData("输入金钱");
        // Silver takes up to 6 characters and copper up to 3, both with input type 2, the same
        // type as the fund field in state 10.
        EditItem silver = new EditItem("银币：", "", 6, 2);
        EditItem copper = new EditItem("铜币：", "", 3, 2);
        dialog.addItem(silver);
        dialog.addItem(copper);
        ButtonItem okBtn = new ButtonItem("确定", 0, 0);
        ButtonItem cancelBtn = new ButtonItem("返回", 1, 1);
        dialog.appendItem(okBtn);
        dialog.appendItem(cancelBtn);
        // type is handed to the listener unchanged. The values used match the cases in
        // onMoneyEntered.
        dialog.setButtonAction(new PairSubmitListener(okBtn, silver, copper, type, cancelBtn));
        FormData.launch();
    }

    public final void setOffset(short offset) {
        this.offset = offset;
    }

    public final void setLabelText(String text) {
        // The argument is not stored. Call this after setWidths, or labelImage keeps its earlier
        // value.
        if (labelWidth > 0) {
            RichTextParser.getInstance().parseMarkup(text);
            labelImage = RichTextParser.getInstance().renderToImage();
            return;
        }
    }

    /**
     * Chooses the sub-dialog from the stage state and then this field's getWidgetId value. State 25
     * sends message 393248 whatever the field. Cases match by value, so case 220 is still reached
     * even though it is written after default.
     */
    private void openSubDialog() {
        // Widget ids that have no case fall to an empty default, so nothing opens for them.
        switch (stage.state) {
            case 1:
                switch (this.getWidgetId()) {
                    case 154:
                        showMoneyDialog(1);
                        break;
                    default:
                        break;
                }
                break;
            case 10: {
                switch (this.getWidgetId()) {
                    case 0x24: {
                        showSingleInput("帮会名称", "请输入帮会名称：", 8, 0);
                        break;
                    }
                    case 0x26: {
                        showSingleInput("帮会启动资金", "请输入帮会启动资金：", 8, 2);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 20: {
                switch (this.getWidgetId()) {
                    case 0x33 /* 51 */: 
                    case 0x34 /* 52 */: {
                        // Both fields are read whichever one was activated, so the form is
                        // prefilled with the current user name and password.
                        InputDialog userInput = (InputDialog) stage.findChild(0x33);
                        InputDialog passInput = (InputDialog) stage.findChild(0x34);
                        // 登录情况下读取用户名/密码输入双字段
                        showLoginDialog(userInput.text, passInput.text);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 22:
            case 79: {
                // States 22 and 79 open the name input whatever the widget id.
                showSingleInput("角色名", "请输入角色名：", 6, 0);
                break;
            }
            case 23: {
                switch (this.getWidgetId()) {
                    case 65: 
                    case 66: {
                        InputDialog userInput = (InputDialog) stage.findChild(0x41);
                        InputDialog passInput = (InputDialog) stage.findChild(0x42);
                        // The ids 65 and 66 are the children 0x41 and 0x42 that the prefill values
                        // came from.
                        showInputDialog(stage, "输入账号密码", new String[]{"请输入用户名：", "请输入密码："}, new String[]{
                                userInput.text, passInput.text}, new int[]{8, 8}, new int[2], new byte[]{
                                65, 66});
                        break;
                    }
                    case 154:
                        showMoneyDialog(1);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 25: {
                SocketClient.getInstance().send(393248);
                GameView.showOverlay();
                break;
            }
            case 31: {
                switch (this.getWidgetId()) {
                    case 0x5B: {
                        // The items are set before show so the menu opens with this field's
                        // entries.
                        menu.setItems(MenuActions.collectAllLabels, MenuActions.collectAllCodes);
                        menu.show();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 26: {
                switch (this.getWidgetId()) {
                    case 0x57 /* 87 */: {
                        menu.setItems(MenuActions.friendMenuLabels, MenuActions.friendMenuCodes);
                        menu.show();
                        break;
                    }
                    case 0x58 /* 88 */: {
                        menu.setItems(MenuActions.mailEditLabels, MenuActions.mailEditCodes);
                        menu.show();
                        break;
                    }
                    case 0x5B: {
                        menu.setItems(MenuActions.mailEditLabels, MenuActions.mailEditAltCodes);
                        menu.show();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 46: {
                switch (this.getWidgetId()) {
                    case 0x83: // 131
                    case 0x84: //132
                    {
                        // The start price and the buyout price each take a silver amount of up to
                        // 6 characters and a copper amount of up to 3, the same limits as
                        // showMoneyDialog.
                        FormData dialog = new FormData("输入拍卖价格");
                        EditItem startSilver = new EditItem("银币(起拍价)：", "", 6, 2);
                        EditItem startCopper = new EditItem("铜币(起拍价)：", "", 3, 2);
                        EditItem buyoutSilver = new EditItem("银币(一口价)：", "", 6, 2);
                        EditItem buyoutCopper = new EditItem("铜币(一口价)：", "", 3, 2);
                        dialog.addItem(startSilver);
                        dialog.addItem(startCopper);
                        dialog.addItem(buyoutSilver);
                        dialog.addItem(buyoutCopper);
                        ButtonItem okBtn = new ButtonItem("确定", 0, 0);
                        ButtonItem cancelBtn = new ButtonItem("返回", 1, 1);
                        dialog.appendItem(okBtn);
                        dialog.appendItem(cancelBtn);
                        dialog.setButtonAction(new DualEntryListener(okBtn, startSilver, startCopper, buyoutSilver, buyoutCopper, cancelBtn));
                        FormData.launch();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 51: {
                switch (this.getWidgetId()) {
                    case 0x7A: {
                        FormData dialog = new FormData("搜索物品关键字");
                        // The keyword is free text of up to 8 characters, with input type 0.
                        EditItem item = new EditItem("请输入想搜索物品的关键字：", "", 8, 0);
                        ButtonItem okBtn = new ButtonItem("确认", 0, 0);
                        ButtonItem cancelBtn = new ButtonItem("返回", 1, 1);
                        dialog.addItem(item);
                        dialog.appendItem(okBtn);
                        dialog.appendItem(cancelBtn);
                        dialog.setButtonAction(new InputConfirmListener(this, okBtn, item, cancelBtn));
                        FormData.launch();
                        break;
                    }
                    case 0x7D: {
                        showChoiceDialog("搜索品质", "品质：", new String[]{
                                "不限", "白色", "绿色", "蓝色", "紫色", "橙色", "红色"});
                        break;
                    }
                    case 0x7E: {
                        showChoiceDialog("搜索类型", "类型：", new String[] {"不限", "装备", "道具", "珍宝", "坐骑"});
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default: {
                break;
            }
            // This mirrors the state-20 login with its own prompts and warnings, and without the
            // instruction label. Widget ids other than 0x33 and 0x34 do nothing.
            case 220: {
                switch (this.getWidgetId()) {
                    case 0x33 /* 51 */: 
                    case 0x34 /* 52 */: {
                        InputDialog userInput = (InputDialog) stage.findChild(0x33);
                        InputDialog passInput = (InputDialog) stage.findChild(0x34);
                        String user = userInput.text;
                        String pwd = passInput.text;
                        FormData dialog = new FormData("请输入乐号与密码");
                        EditItem userItem = new EditItem("请输入乐号：", user, 15, 0);
                        EditItem pwdItem = new EditItem("请输入密码：", pwd, 15, 0);
                        MessageDialog warnUser = new MessageDialog("警告", "乐号不能为空", Singleton.EMPTY);
                        MessageDialog warnPwd = new MessageDialog("警告", "密码不能为空", Singleton.EMPTY);
                        ButtonItem okBtn = new ButtonItem("确认", 0, 0);
                        ButtonItem cancelBtn = new ButtonItem("返回", 1, 1);
                        dialog.addItem(userItem);
                        dialog.addItem(pwdItem);
                        dialog.appendItem(okBtn);
                        dialog.appendItem(cancelBtn);
                        dialog.setButtonAction(new NamePairConfirmListener(okBtn, userItem, warnUser, pwdItem, warnPwd, cancelBtn));
                        FormData.launch();
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected final boolean isMenuOpen() {
        // Reports whether the menu is currently visible.
        return menu.isVisible();
    }

    public final String getText() {
        // Returns the raw value, never the six-asterisk mask.
        return text;
    }
}
