/*
 * Holds static references to the UI bitmaps and picks the label and kind arrays for the title
 * menu. loadImages must run before any drawing that reads these fields. It first calls
 * selectMenuSet, then loads each image from its ui/UIBase path, points
 * SpriteCache.defaultEffectPackage at the UI pack, and replaces itemIcons with images read from
 * ui/itemIcon.pkg. The menu image is handled apart from the rest: loadMenuImage loads it lazily,
 * and unloadImages clears only that one reference.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.cache.SpriteCache;
import com.ixvidor.util.BitmapImage;
import com.ixvidor.util.GfxUtil;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.view.canvas.GameView;

public final class UiImages {
    public static BitmapImage mapTipQ1, mapTipQ2, boxOpened, boxClosed, teamBarBoard, barHp, barMp, barXp, teamHp, dir, sure, bigBar, screenTalk, screenChat, screenFocus, screenCollection, screenAttack, hand, arrowGreen, guaji, dianwo, autoMove, vip, gameMap, joystickBoard, joystick, loading, title2, grid, gridLabel, gridLabelFocus, panel3Vertical, panel3Horizontal, panel3Corner, screenGuaji, radio5, chatLabel, newMail1, newMail2, scrollUp, scrollDown, xpBarFocus, chatBanner, gameLoading, gameLoadingBoard, screenTask, screenRecharge, smallButton, panel1, panel2, panel3, bar, title, password, accountName, savePassword, largeButton1, selectButton, selectedButton, huabian1, panel2Horizontal, focusButton, focusButtonLarge, playerInfo, enemyInfo, teamInfo, exp, lockBoard, tipArrow, buttonBoard, pattern1, bantou, number0, arrowBlueFocus, arrowBlue, arrow, arrowFocus, upgrade, petEffect0, petEffect1, petEffect2, heping, zhanchang, yewai, menu, expFrame, gameBar, waiting, mapTipE0, mapTipE1, mapTipE2, mapTipQ0;
    private static BitmapImage tipAngle, titlePattern, focusAngle, pattern2, pattern3, radioButton1, radioButton2, buttonText, playerHeadBoard, focusHeadBoard, barBoard, fastInto, mapBoard, barBoard5800, titleBoard5800, gridFeng, scroll;
    private static BitmapImage[] unusedIcons = new BitmapImage[5];
    /**
     * These sizes set how many files loadImages requests: tdmxIcons, focusTipIcons and
     * qualityIcons are filled by loops bounded by their length, while gameTipIcons and
     * pointerTipIcons are filled by explicit indices 0 to 2, so resizing those two would need
     * matching loader lines.
     */
    public static BitmapImage[] tdmxIcons = new BitmapImage[4], focusTipIcons = new BitmapImage[3], qualityIcons = new BitmapImage[3], gameTipIcons = new BitmapImage[3], pointerTipIcons = new BitmapImage[3];
    /**
     * The 200 here only decides how many file names loadImages builds; the array is then replaced
     * by the one ResourceUtil.loadImages returns. The emoji picker reads entries 113 to 130.
     */
    public static BitmapImage[] itemIcons = new BitmapImage[200];
    /**
     * Each label array is paired by position with the kind array on the next line, so a label and
     * its kind share an index; menuKindsB's 3, for instance, is the kind of the second entry of
     * menuTextsB.
     */
    private static String[] menuTextsA = { "\u5feb\u901f\u6ce8\u518c", "\u767b\u5165\u6e38\u620f", "\u5173\u4e8e" };
    private static int[] menuKindsA = { 0, 1, 2 };
    private static String[] menuTextsB = { "\u5feb\u901f\u6ce8\u518c", "\u4e50\u53f7\u767b\u5165", "\u767b\u5165\u6e38\u620f", "\u5173\u4e8e" };
    private static int[] menuKindsB = { 0, 3, 1, 2 };
    private static String[] menuTextsC = { "\u5feb\u901f\u8fdb\u5165", "\u66f4\u65b0\u5ba2\u6237\u7aef", "\u767b\u5165\u6e38\u620f", "\u5173\u4e8e" };
    private static int[] menuKindsC = { 0, 9, 1, 2 };
    private static String[] menuTextsD = { "\u5feb\u901f\u8fdb\u5165", "\u66f4\u65b0\u5ba2\u6237\u7aef", "\u4e50\u53f7\u767b\u5165", "\u767b\u5165\u6e38\u620f", "\u5173\u4e8e" };
    private static int[] menuKindsD = { 0, 9, 4, 1, 2 };
    /**
     * Both stay empty, with zero entries, until selectMenuSet assigns one label/kind pair; any
     * code that indexes them must run after that call.
     */
    public static String[] menuLabels = new String[0];
    public static int[] menuKinds = new int[0];
    /**
     * Picks the four-entry B pair on the main channel and the three-entry A pair otherwise, with
     * checkPackUrl called first on both paths. Only references are assigned, so menuLabels and
     * menuKinds share their elements with the chosen source arrays.
     */
    public static void selectMenuSet()
    {
        if(GameView.isMainChannel()){
            GameView.checkPackUrl();
            menuKinds = menuKindsB;
            menuLabels = menuTextsB;
        }else{
            GameView.checkPackUrl();
            menuKinds = menuKindsA;
            menuLabels = menuTextsA;
        }
    }
    /**
     * Each call reloads every image and overwrites the earlier references. The menu pair is chosen
     * first, so menuLabels and menuKinds are already set once loading finishes.
     */
    public static void loadImages() {
        selectMenuSet();
        vip = GfxUtil.loadImage("ui/UIBase/vip.png");
        gameLoading = GfxUtil.loadImage("ui/UIBase/gameLoading.png");
        gameLoadingBoard = GfxUtil.loadImage("ui/UIBase/gameLoadingBoard.png");
        tipArrow = GfxUtil.loadImage("ui/UIBase/tipArrow.png");
        tipAngle = GfxUtil.loadImage("ui/UIBase/tipAngle.png");
        lockBoard = GfxUtil.loadImage("ui/UIBase/lockBoard.png");
        // This is a plain path assignment between image loads; SpriteCache reads it as the default
        // effect package from here on.
        SpriteCache.defaultEffectPackage = "ui/dat/myPack.ui";
        guaji = GfxUtil.loadImage("ui/UIBase/guaji.png");
        buttonBoard = GfxUtil.loadImage("ui/UIBase/UB_ButtonBoard.png");
        focusAngle = GfxUtil.loadImage("ui/UIBase/UB_FocusAngle.png");
        titlePattern = GfxUtil.loadImage("ui/UIBase/UB_TitlePattern.png");
        pattern1 = GfxUtil.loadImage("ui/UIBase/UB_Pattern_1.png");
        pattern2 = GfxUtil.loadImage("ui/UIBase/UB_Pattern_2.png");
        pattern3 = GfxUtil.loadImage("ui/UIBase/UB_Pattern_3.png");
        bantou = GfxUtil.loadImage("ui/UIBase/UB_Bantou.png");
        number0 = GfxUtil.loadImage("ui/UIBase/number_0.png");
        chatBanner = GfxUtil.loadImage("ui/UIBase/chat_Bantou.png");
        arrowBlueFocus = GfxUtil.loadImage("ui/UIBase/arrowBlueFocus.png");
        arrowBlue = GfxUtil.loadImage("ui/UIBase/arrowBlue.png");
        arrowFocus = GfxUtil.loadImage("ui/UIBase/arrowFocus.png");
        arrow = GfxUtil.loadImage("ui/UIBase/arrow.png");
        heping = GfxUtil.loadImage("ui/UIBase/heping.png");
        zhanchang = GfxUtil.loadImage("ui/UIBase/zhanchang.png");
        yewai = GfxUtil.loadImage("ui/UIBase/yewai.png");
        buttonText = GfxUtil.loadImage("ui/UIBase/buttonText.png");
        radioButton1 = GfxUtil.loadImage("ui/UIBase/radioButton1.png");
        radioButton2 = GfxUtil.loadImage("ui/UIBase/radioButton2.png");
        upgrade = GfxUtil.loadImage("ui/UIBase/Upgrade.png");
        waiting = GfxUtil.loadImage("ui/UIBase/waiting.png");
        boxOpened = GfxUtil.loadImage("ui/UIBase/box_opened.png");
        boxClosed = GfxUtil.loadImage("ui/UIBase/box_closed.png");
        screenTask = GfxUtil.loadImage("ui/UIBase/screen_task.png");
        screenRecharge = GfxUtil.loadImage("ui/UIBase/screen_chongzhi.png");
        expFrame = GfxUtil.loadImage("ui/UIBase/UB_ExpFrame.png");
        gameBar = GfxUtil.loadImage("ui/UIBase/UB_GameBar.png");
        gameTipIcons[0] = GfxUtil.loadImage("ui/UIBase/gameTips_0.png");
        gameTipIcons[1] = GfxUtil.loadImage("ui/UIBase/gameTips_1.png");
        gameTipIcons[2] = GfxUtil.loadImage("ui/UIBase/gameTips_2.png");
        mapTipQ0 = GfxUtil.loadImage("ui/UIBase/mapTipQ_0.png");
        mapTipQ1 = GfxUtil.loadImage("ui/UIBase/mapTipQ_1.png");
        mapTipQ2 = GfxUtil.loadImage("ui/UIBase/mapTipQ_2.png");
        mapTipE0 = GfxUtil.loadImage("ui/UIBase/mapTipE_0.png");
        mapTipE1 = GfxUtil.loadImage("ui/UIBase/mapTipE_1.png");
        mapTipE2 = GfxUtil.loadImage("ui/UIBase/mapTipE_2.png");
        playerHeadBoard = GfxUtil.loadImage("ui/UIBase/playerHeadBoard.png");
        focusHeadBoard = GfxUtil.loadImage("ui/UIBase/focusHeadBoard.png");
        barBoard = GfxUtil.loadImage("ui/UIBase/barBoard.png");
        barHp = GfxUtil.loadImage("ui/UIBase/barHP.png");
        barMp = GfxUtil.loadImage("ui/UIBase/barMP.png");
        barXp = GfxUtil.loadImage("ui/UIBase/barXP.png");
        teamHp = GfxUtil.loadImage("ui/UIBase/teamHp.png");
        teamBarBoard = GfxUtil.loadImage("ui/UIBase/teamBarBoard.png");
        dir = GfxUtil.loadImage("ui/UIBase/dir.png");
        sure = GfxUtil.loadImage("ui/UIBase/sure.png");
        fastInto = GfxUtil.loadImage("ui/UIBase/fastinto.png");
        bigBar = GfxUtil.loadImage("ui/UIBase/bigBar.png");
        mapBoard = GfxUtil.loadImage("ui/UIBase/mapBoard.png");
        barBoard5800 = GfxUtil.loadImage("ui/UIBase/5800BarBoard.png");
        titleBoard5800 = GfxUtil.loadImage("ui/UIBase/5800TitleBoard.png");
        screenCollection = GfxUtil.loadImage("ui/UIBase/screen_collection.png");
        screenChat = GfxUtil.loadImage("ui/UIBase/screen_chat.png");
        screenFocus = GfxUtil.loadImage("ui/UIBase/screen_focus.png");
        screenAttack = GfxUtil.loadImage("ui/UIBase/screen_attack.png");
        screenTalk = GfxUtil.loadImage("ui/UIBase/screen_talk.png");
        // Loads tdmx_0.png through tdmx_3.png, one file per slot of the four-element array.
        for (int i = 0; i < tdmxIcons.length; ++i)
            tdmxIcons[i] = GfxUtil.loadImage("ui/UIBase/tdmx_" + i + ".png");
        pointerTipIcons[0] = GfxUtil.loadImage("ui/UIBase/pointerTip_0.png");
        pointerTipIcons[1] = GfxUtil.loadImage("ui/UIBase/pointerTip_1.png");
        pointerTipIcons[2] = GfxUtil.loadImage("ui/UIBase/pointerTip_2.png");
        autoMove = GfxUtil.loadImage("ui/UIBase/autoMove.png");
        hand = GfxUtil.loadImage("ui/UIBase/hand.png");
        arrowGreen = GfxUtil.loadImage("ui/UIBase/arrowGreen.png");
        dianwo = GfxUtil.loadImage("ui/UIBase/dianwo.png");
        petEffect0 = GfxUtil.loadImage("ui/UIBase/petEffect_0.png");
        petEffect1 = GfxUtil.loadImage("ui/UIBase/petEffect_1.png");
        petEffect2 = GfxUtil.loadImage("ui/UIBase/petEffect_2.png");
        // The loop bounds come from the array lengths, so focusTip_0 to focusTip_2 and quality_0
        // to quality_2 are requested.
        for (int i = 0; i < focusTipIcons.length; i++){
            focusTipIcons[i] = GfxUtil.loadImage("ui/UIBase/focusTip_" + i + ".png");
        }
        for (int i = 0; i < qualityIcons.length; i++){
            qualityIcons[i] = GfxUtil.loadImage("ui/UIBase/quality_" + i + ".png");
        }
        smallButton = GfxUtil.loadImage("ui/UIBase/smallButton.png");
        panel1 = GfxUtil.loadImage("ui/UIBase/panel_1.png");
        bar = GfxUtil.loadImage("ui/UIBase/bar.png");
        title = GfxUtil.loadImage("ui/UIBase/title.png");
        savePassword = GfxUtil.loadImage("ui/UIBase/baocunmima.png");
        accountName = GfxUtil.loadImage("ui/UIBase/zhanghao.png");
        password = GfxUtil.loadImage("ui/UIBase/mima.png");
        largeButton1 = GfxUtil.loadImage("ui/UIBase/largeButton_1.png");
        selectButton = GfxUtil.loadImage("ui/UIBase/selectButton.png");
        selectedButton = GfxUtil.loadImage("ui/UIBase/selectedButton.png");
        huabian1 = GfxUtil.loadImage("ui/UIBase/huabian_1.png");
        panel2 = GfxUtil.loadImage("ui/UIBase/panel_2.png");
        panel2Horizontal = GfxUtil.loadImage("ui/UIBase/panel_2_heng.png");
        focusButton = GfxUtil.loadImage("ui/UIBase/focusButton.png");
        focusButtonLarge = GfxUtil.loadImage("ui/UIBase/focusButton_large.png");
        playerInfo = GfxUtil.loadImage("ui/UIBase/playerInfo.png");
        enemyInfo = GfxUtil.loadImage("ui/UIBase/enemyInfo.png");
        teamInfo = GfxUtil.loadImage("ui/UIBase/teamInfo.png");
        exp = GfxUtil.loadImage("ui/UIBase/exp.png");
        gameMap = GfxUtil.loadImage("ui/UIBase/gameMap.png");
        loading = GfxUtil.loadImage("ui/UIBase/loading.png");
        panel3 = GfxUtil.loadImage("ui/UIBase/panel_3.png");
        title2 = GfxUtil.loadImage("ui/UIBase/title_2.png");
        grid = GfxUtil.loadImage("ui/UIBase/grid.png");
        gridFeng = GfxUtil.loadImage("ui/UIBase/grid_feng.png");
        gridLabel = GfxUtil.loadImage("ui/UIBase/grid_label.png");
        gridLabelFocus = GfxUtil.loadImage("ui/UIBase/grid_label_focus.png");
        panel3Vertical = GfxUtil.loadImage("ui/UIBase/panel_3_shu.png");
        panel3Horizontal = GfxUtil.loadImage("ui/UIBase/panel_3_heng.png");
        panel3Corner = GfxUtil.loadImage("ui/UIBase/panel_3_jiao.png");
        screenGuaji = GfxUtil.loadImage("ui/UIBase/screen_guaji.png");
        radio5 = GfxUtil.loadImage("ui/UIBase/radio_5.png");
        chatLabel = GfxUtil.loadImage("ui/UIBase/chat_label.png");
        newMail1 = GfxUtil.loadImage("ui/UIBase/newMail_1.png");
        newMail2 = GfxUtil.loadImage("ui/UIBase/newMail_2.png");
        scroll = GfxUtil.loadImage("ui/UIBase/scroll.png");
        scrollUp = GfxUtil.loadImage("ui/UIBase/scroll_up.png");
        scrollDown = GfxUtil.loadImage("ui/UIBase/scroll_down.png");
        xpBarFocus = GfxUtil.loadImage("ui/UIBase/XPBar_focus.png");
        // Builds the names 0.png to 199.png, one per current itemIcons slot, so the package entry
        // for icon n is named n.png.
        String fileNames[] = new String[itemIcons.length];
        for (int i = 0; i < itemIcons.length; i++) {
            fileNames[i] = i + ".png";
        }
        // itemIcons is reassigned to the returned array, so its length now depends on
        // ResourceUtil.loadImages and not on the 200 above.
        itemIcons = ResourceUtil.loadImages("ui/itemIcon.pkg", fileNames);
        joystickBoard = GfxUtil.loadImage("ui/UIBase/joystickBoard.png");
        joystick = GfxUtil.loadImage("ui/UIBase/joystick.png");
    }

    /**
     * Loads menu.png only while the field is null, so repeated calls reuse the image already
     * loaded.
     */
    public static void loadMenuImage() {
        if (menu == null) {
            menu = GfxUtil.loadImage("ui/UIBase/menu.png");
        }
    }

    /**
     * Clears only menu, so the next loadMenuImage call reloads it; every other field that
     * loadImages set stays referenced.
     */
    public static void unloadImages() {
        menu = null;
    }
}
