package com.ixvidor.view.dialog;

import android.graphics.Matrix;

import com.ixvidor.cache.SpriteCache;
import com.ixvidor.core.event.SocketClient;
import com.ixvidor.dispatch.CountdownHandler;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.FormData;
import com.ixvidor.userinterface.MessageDialog;
import com.ixvidor.userinterface.Singleton;
import com.ixvidor.util.BitmapImage;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.CyclicList;
import com.ixvidor.util.LayoutGroup;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.view.actor.BroadcastBanner;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.actor.ParticleEffects;
import com.ixvidor.view.actor.Player;
import com.ixvidor.view.actor.SkillSlot;
import com.ixvidor.view.actor.SpriteBase;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.map.Camera;

/**
 * Heads-up display of the play screen (GameStateManager state 3) and owner of its menus. State is
 * static; getInstance() serves the callers that use the instance methods. tickBars and
 * animateHpBar run once per frame before the objects update, the draw* methods draw on the world
 * buffer (533x320, map positions minus the camera) and paint draws on the 800x480 layer, where the
 * touch handlers test the same rectangles. The soft-key corners, the joystick circle and the
 * top-left, top-right and mail hotspots are hit-tested by GameView and GameStateManager themselves.
 */
public final class GameHud {

    private static GameHud instance;

    // ===== Menus =====

    /** True while the main menu window (right soft key) is open. */
    public static boolean menuOpen = false;
    /** Player menu, opened on other players whose name colour is 0 or 4. */
    public static SelectMenu tradeMenu = new SelectMenu();
    /** Left soft key menu; showMenu fills it too. */
    public static SelectMenu npcMenu = new SelectMenu();
    /** View-only player menu, opened on players whose name colour is 2. */
    public static SelectMenu battleMenu = new SelectMenu();
    /** The object the player menus act on; its id field is the object id sent with each entry. */
    private static SpriteBase menuTarget;

    /**
     * Main menu window: cells of cellWidth x cellHeight, cellGap apart, the first at (offsetX,
     * offsetY) inside a window centred on the layout. TutorialManager highlights the selected cell
     * with the same formula as cellX/cellY.
     */
    public static int windowWidth;
    public static int windowHeight;
    public static int cellWidth = 120;
    public static int cellHeight = 60;
    public static int cellGap = 10;
    public static int offsetX = 20;
    public static int offsetY = 20;
    public static int selectedRow;
    public static int selectedCol;
    private static final int WINDOW_COLUMNS = 3;
    private static final String[] windowLabels = { "任务", "背包", "技能", "队伍", "帮派", "邮件" };
    /** The SkillSlot shortcut id (mode 2) each cell runs, index by index with windowLabels. */
    private static final int[] windowActions = { 5, 8, 12, 9, 13, 10 };
    /** The bag cell, which the tutorial opens through openDefaultMenu. */
    private static final int DEFAULT_CELL = 1;
    /** Runs the window cells and the map menu entries through SkillSlot's shortcut actions. */
    private static SkillSlot shortcut = new SkillSlot();

    // ===== Chat =====

    /**
     * True while the private chat form (openChat) is the one to reopen after an item or emoji has
     * been inserted. The channel form (ChatPanel.showHornDialog, ChoiceListener) clears it.
     */
    public static boolean chatReady = false;
    /**
     * Set by FrameDrawer.drawConfirmDialog. paint clears it first, so when a menu has drawn its
     * soft-key bar the HUD's own corners are left out.
     */
    public static boolean softKeysDrawn = false;
    public static String chatTarget = "";
    /** Object id of the private chat partner (the TextLayout.senderId of the chosen chat line). */
    public static int chatTargetId;
    /** Screen state handed to UiDataLoader.isSpecialCommand when mail compose (26) is left. */
    public static int dialog;

    // ===== The team table (0x01130005), filled by TeamTableHandler =====

    public static int teamSize;
    public static String[] teamNames;
    public static boolean[] teamLeader;
    public static boolean[] teamPresent;
    public static int[] teamIcons;
    public static int[] teamCounts;
    public static int[] teamHp;
    public static int[] teamMaxHp;

    // ===== World layer =====

    /** Screen-shake offset of the world layer. Camera.loadMap sets both back to 0. */
    public static int scrollX;
    public static int scrollY;
    private static int shakeTicks;
    private static final int SHAKE_TICKS = 6;
    /** Tap-to-move marker, in map pixels. */
    private static int markX;
    private static int markY;
    private static int markTicks;
    /** Floating numbers (addEffect) and the notices sliding in from the right (showNotice). */
    private static ParticleEffects effects = new ParticleEffects();

    // ===== Modes =====

    /** Traffic mode: 0 high, 1 medium (other players' actions hidden), 2 low (no other players). */
    private static int trafficMode;
    /** Focus (auto-target) mode: 0 free, 1 quest (monsters, NPCs, gathering), 2 PK (red names). */
    private static int targetMode;
    private static final int TARGET_MODES = 3;

    // ===== Skill and shortcut panels =====

    /** Every slot the server listed (0x0104000E), the focused one last. */
    private static CyclicList panels = new CyclicList();
    /** Shortcut bar rows; one row is shown at a time. */
    private static SkillSlot[][] panelGrid = new SkillSlot[0][];
    private static int panelRow;
    /** The default attack (0x0104000D). */
    private static SkillSlot focusedPanel;
    /** The slot useCurrentPanel uses and isInCurrentPanelRange measures. */
    private static SkillSlot currentPanel;
    private static final int SLOT_SIZE = 42;
    private static final int SLOT_STEP = 46;

    // ===== Bars, buttons, tips and the message bar =====

    private static boolean hidden;
    private static int iconState;
    private static short progress;
    private static int shownHp;
    private static int shownMp;
    /** The map name banner (0x01030005), under the map icon. */
    private static BitmapImage mapBanner;
    private static BitmapImage timedTip;
    private static int timedTipTicks;
    private static LayoutGroup pendingTip;
    private static int pendingX;
    private static int pendingY;
    private static String messageText;
    private static boolean messageVisible;
    private static int messageElapsed;
    private static int messageDuration;
    private static int messageCmd;
    private static ByteStream messagePayload;
    private static final int MESSAGE_BAR_WIDTH = 80;
    private static final int MESSAGE_BAR_HEIGHT = 8;
    /**
     * Buttons in the right-hand 90 px that Player.searchTarget leaves to the HUD, below the
     * NPC-list corner (layoutWidth - 70, 6, 70, 100): 0 act on the selection, 1 AFK, 2 focus mode,
     * 3 chat.
     */
    private static final int BUTTON_SIZE = 60;
    private static final int BUTTON_TOP = 110;
    private static final int BUTTON_STEP = 68;

    public static GameHud getInstance() {
        if (instance == null) {
            instance = new GameHud();
        }
        return instance;
    }

    // ===== Life cycle =====

    /**
     * Per-frame update: slot timers, the MP bar, the message bar, tips, the move marker, the shake
     * and the sliding notices.
     */
    public final void tickBars() {
        boolean focusedListed = false;
        for (int i = 0; i < panels.size(); i++) {
            SkillSlot slot = (SkillSlot) panels.get(i);
            slot.update();
            if (slot == focusedPanel) {
                focusedListed = true;
            }
        }
        // Before the slot list arrives the focused slot stands alone, and its cooldown still runs.
        if (focusedPanel != null && !focusedListed) {
            focusedPanel.update();
        }
        Player player = ObjectManager.getPlayer();
        if (player != null) {
            shownMp = approach(shownMp, player.getMp(), player.getMaxMp());
        }
        // Running out sends the message's command; cancelMessage hides it without sending.
        if (messageVisible) {
            messageElapsed++;
            if (messageElapsed >= messageDuration) {
                messageVisible = false;
                if (messageCmd != -1) {
                    if (messagePayload == null) {
                        SocketClient.getInstance().send(messageCmd);
                    } else {
                        SocketClient.getInstance().sendMessage(messageCmd, messagePayload);
                    }
                    GameView.showOverlay();
                }
            }
        }
        if (timedTip != null) {
            timedTipTicks--;
            if (timedTipTicks <= 0) {
                timedTip = null;
            }
        }
        if (markTicks > 0) {
            markTicks--;
        }
        if (shakeTicks > 0) {
            shakeTicks--;
            if (shakeTicks == 0) {
                scrollX = 0;
                scrollY = 0;
            } else {
                scrollX = (shakeTicks % 2 == 0) ? 3 : -3;
                scrollY = (shakeTicks % 4 < 2) ? 3 : -3;
            }
        }
        effects.updateNotices();
    }

    /**
     * The HP bar follows the player's HP a tenth of the maximum per frame.
     */
    public final void animateHpBar() {
        Player player = ObjectManager.getPlayer();
        if (player != null) {
            shownHp = approach(shownHp, player.getHp(), player.getMaxHp());
        }
    }

    private static int approach(int shown, int value, int max) {
        int step = max / 10;
        if (step < 1) {
            step = 1;
        }
        if (shown < value) {
            shown = Math.min(shown + step, value);
        } else if (shown > value) {
            shown = Math.max(shown - step, value);
        }
        return shown;
    }

    /**
     * Draws the HUD, then the open menus, then the in-game screens of GuideManager, then the
     * notices sliding in (money), which an open screen would otherwise hide.
     */
    public final void paint(CanvasPainter g) {
        ResourceUtil.resetClip(g);
        softKeysDrawn = false;
        if (!hidden) {
            drawStatus(g);
            drawTarget(g);
            drawCorner(g);
            drawTeam(g);
            drawBanner(g);
            drawSlots(g);
            drawButtons(g);
            drawJoystick(g);
            drawTips(g);
        }
        if (menuOpen) {
            drawWindow(g);
        }
        tradeMenu.paint(g);
        npcMenu.paint(g);
        battleMenu.paint(g);
        ResourceUtil.resetClip(g);
        if (!hidden && !softKeysDrawn) {
            drawSoftKeys(g);
        }
        GuideManager.getInstance().drawAll(g);
        if (!hidden) {
            effects.drawNotices(g);
        }
    }

    /**
     * Player frame with the HP, MP and progress bars. The vitals are read through Unit's getters:
     * getHp is HP, getMaxHp max HP, getMp MP and getMaxMp max MP (the
     * slots readStats fills). A full progress bar flashes.
     */
    private static void drawStatus(CanvasPainter g) {
        Player player = ObjectManager.getPlayer();
        if (player == null) {
            return;
        }
        g.drawBitmapAligned(UiImages.playerInfo, 0, 0, 20);
        int x = 70;
        int y = 8;
        drawBar(g, UiImages.barHp, x, y, shownHp, player.getMaxHp());
        y += UiImages.barHp.getHeight() + 4;
        drawBar(g, UiImages.barMp, x, y, shownMp, player.getMaxMp());
        y += UiImages.barMp.getHeight() + 4;
        g.drawBitmapAligned(UiImages.expFrame, x, y, 20);
        drawBar(g, UiImages.barXp, x, y, progress, 100);
        if (progress >= 100 && GameView.frameCount % 2 == 0) {
            g.drawBitmapAligned(UiImages.xpBarFocus, x, y, 20);
        }
        // States 1 to 4 show one of the four tdmx icons; 0 shows none.
        if (iconState > 0) {
            g.drawBitmapAligned(UiImages.tdmxIcons[iconState - 1], 12, 58, 20);
        }
    }

    private static void drawBar(CanvasPainter g, BitmapImage bar, int x, int y, int value, int max) {
        if (max <= 0) {
            return;
        }
        if (value > max) {
            value = max;
        }
        g.clipRect(x, y, bar.getWidth() * value / max, bar.getHeight());
        g.drawBitmapAligned(bar, x, y, 20);
        ResourceUtil.resetClip(g);
    }

    /**
     * The selected object's name, and the HP bar for players and monsters.
     */
    private static void drawTarget(CanvasPainter g) {
        SpriteBase target = ObjectManager.getSelected();
        if (target == null || target == ObjectManager.getPlayer()) {
            return;
        }
        int centerX = GameView.layoutWidth >> 1;
        g.drawBitmapAligned(UiImages.enemyInfo, centerX, 0, 17);
        if (target.label != null) {
            ResourceUtil.drawTextOutline(g, target.label, centerX, 6, 0xFFFFFF, 17);
        }
        if (target.type == 1 || target.type == 2) {
            drawBar(g, UiImages.barHp, centerX - (UiImages.barHp.getWidth() >> 1), 8 + GameView.lineHeight,
                    target.getHp(), target.getMaxHp());
        }
    }

    /**
     * The team table under the player frame: each member's name (the leader's yellow, members away
     * grey) over a bar of its life (teamHp of teamMaxHp).
     */
    private static void drawTeam(CanvasPainter g) {
        String[] names = teamNames;
        for (int i = 0; names != null && i < names.length && i < teamSize; i++) {
            int y = 130 + i * 34;
            ResourceUtil.drawTextOutline(g, names[i], 8, y, !teamPresent[i] ? 0x999999 : teamLeader[i] ? 0xFFFF00 : 0xFFFFFF, 20);
            g.setColor(0x400000);
            g.fillRect(8, y + 22, 100, 6);
            g.setColor(0xE03030);
            g.fillRect(8, y + 22, teamMaxHp[i] > 0 ? 100 * teamHp[i] / teamMaxHp[i] : 0, 6);
        }
    }

    /**
     * Map icon with the map name under it (the NPC-list corner), and the new-mail icon that
     * GameStateManager tests at (278, 11, 50, 50) while CountdownHandler.hasNewMail is set.
     */
    private static void drawCorner(CanvasPainter g) {
        g.drawBitmapAligned(UiImages.gameMap, GameView.layoutWidth - 35, 6, 17);
        if (mapBanner != null) {
            g.drawBitmapAligned(mapBanner, GameView.layoutWidth - 4, 8 + UiImages.gameMap.getHeight(), 24);
        }
        if (CountdownHandler.getInstance().hasNewMail) {
            g.drawBitmapAligned(GameView.frameCount % 2 == 0 ? UiImages.newMail1 : UiImages.newMail2, 278, 11, 20);
        }
        // The countdown 0x01090020 started (phase, stage, time left), under the player frame and the world strip until it runs out.
        CountdownHandler countdown = CountdownHandler.getInstance();
        long left = countdown.minutes * 60 + countdown.seconds - (System.currentTimeMillis() - countdown.startTime) / 1000;
        if (countdown.active && left > 0) {
            ResourceUtil.drawTextOutline(g, "倒计时 " + countdown.phase + "-" + countdown.stage + "  " + left / 60 + ":"
                    + (left % 60 < 10 ? "0" : "") + left % 60, 8, 136, 0xFFFF00, 20);
        }
    }

    /**
     * The chat strips BroadcastBanner updates every frame.
     */
    private static void drawBanner(CanvasPainter g) {
        BroadcastBanner banner = BroadcastBanner.getInstance();
        banner.draw(g);
        ResourceUtil.resetClip(g);
        banner.drawCurrentWorld(g);
        ResourceUtil.resetClip(g);
        banner.drawSystemNotice(g);
        banner.drawScrollLines(g);
        ResourceUtil.resetClip(g);
    }

    /**
     * The shown row of the shortcut bar, centred on the bottom bar. Slot positions are set here,
     * and handleSlotTouch tests the same rectangles.
     */
    private static void drawSlots(CanvasPainter g) {
        g.drawBitmapAligned(UiImages.gameBar, GameView.layoutWidth >> 1, GameView.layoutHeight, 33);
        if (panelRow >= panelGrid.length) {
            return;
        }
        SkillSlot[] row = panelGrid[panelRow];
        int y = slotY();
        for (int col = 0; col < row.length; col++) {
            int x = slotX(row.length, col);
            g.drawBitmapAligned(UiImages.grid, x + (SLOT_SIZE >> 1), y + (SLOT_SIZE >> 1), 3);
            if (row[col] != null) {
                row[col].setPosX(x);
                row[col].setPosY(y);
                row[col].draw(g);
            }
        }
    }

    private static int slotX(int count, int col) {
        return (GameView.layoutWidth - count * SLOT_STEP >> 1) + col * SLOT_STEP + (SLOT_STEP - SLOT_SIZE >> 1);
    }

    private static int slotY() {
        return GameView.layoutHeight - SLOT_SIZE - 6;
    }

    /**
     * The act button shows talk for an NPC, gather for a gathering point and attack otherwise. The
     * focus button carries the icon of the current focus mode.
     */
    private static void drawButtons(CanvasPainter g) {
        int centerX = buttonX() + (BUTTON_SIZE >> 1);
        BitmapImage action = UiImages.screenAttack;
        SpriteBase target = ObjectManager.getSelected();
        if (target != null && target.type == 3) {
            action = UiImages.screenTalk;
        } else if (target != null && target.type == 4) {
            action = UiImages.screenCollection;
        }
        g.drawBitmapAligned(action, centerX, buttonY(0) + (BUTTON_SIZE >> 1), 3);
        g.drawBitmapAligned(UiImages.screenGuaji, centerX, buttonY(1) + (BUTTON_SIZE >> 1), 3);
        g.drawBitmapAligned(UiImages.screenFocus, centerX, buttonY(2) + (BUTTON_SIZE >> 1), 3);
        g.drawBitmapAligned(UiImages.focusTipIcons[targetMode], centerX, buttonY(2) + BUTTON_SIZE, 33);
        g.drawBitmapAligned(UiImages.screenChat, centerX, buttonY(3) + (BUTTON_SIZE >> 1), 3);
    }

    private static int buttonX() {
        return GameView.layoutWidth - 75;
    }

    private static int buttonY(int index) {
        return BUTTON_TOP + index * BUTTON_STEP;
    }

    /**
     * The joystick GameView tests as a circle of radius 90 around (100, 300). The knob leans 40 px
     * toward the last tap angle while a direction is held (0 right, 90 up).
     */
    private static void drawJoystick(CanvasPainter g) {
        g.drawBitmapAligned(UiImages.joystickBoard, 100, 300, 3);
        int x = 100;
        int y = 300;
        if (GameView.hasDirection()) {
            x += 40 * ResourceUtil.sin(90 - GameView.tapAngle) / 1000;
            y -= 40 * ResourceUtil.sin(GameView.tapAngle) / 1000;
        }
        g.drawBitmapAligned(UiImages.joystick, x, y, 3);
    }

    /**
     * The timed tip sits in a frame a quarter down the layout. The pending tip waits until no
     * screen is open and stays until the next tap on the play screen.
     */
    private static void drawTips(CanvasPainter g) {
        if (timedTip != null) {
            int width = timedTip.getWidth();
            int height = timedTip.getHeight();
            int x = GameView.layoutWidth - width >> 1;
            int y = GameView.layoutHeight >> 2;
            FrameDrawer.drawFrameStyle(g, 13, x - 8, y - 4, width + 16, height + 8);
            g.drawBitmapAligned(timedTip, x, y, 20);
        }
        if (pendingTip != null && !GuideManager.getInstance().isActive()) {
            FrameDrawer.drawTooltip(g, pendingTip, pendingX, pendingY);
        }
    }

    /**
     * Bottom corners GameView.isBottomLeftHit / isBottomRightHit test: the map menu (left) and
     * the main menu window (right).
     */
    private static void drawSoftKeys(CanvasPainter g) {
        g.drawBitmapAligned(UiImages.smallButton, 0, GameView.layoutHeight, 36);
        g.drawBitmapAligned(UiImages.smallButton, GameView.layoutWidth, GameView.layoutHeight, 40);
        g.setColor(0xEAB27A);
        g.drawText("地图", 38, GameView.layoutHeight - 28, 3);
        g.drawText("菜单", GameView.layoutWidth - 38, GameView.layoutHeight - 28, 3);
    }

    public final void setIconState(int state) {
        iconState = state;
    }

    public final void setHideFlag(boolean hide) {
        hidden = hide;
    }

    public static void setExpProgress(short value) {
        progress = value;
    }

    /**
     * A notice (head text, money, ingots) that slides in from the right, holds and leaves.
     */
    public static void showNotice(LayoutGroup notice) {
        effects.addNotice(notice);
    }

    /**
     * The map name banner.
     */
    public final void setMapBanner(BitmapImage image) {
        mapBanner = image;
    }

    /**
     * Shows the tip for duration frames (Integer.MAX_VALUE keeps it).
     */
    public static void showTimedTip(BitmapImage tip, int duration) {
        timedTip = tip;
        timedTipTicks = duration;
    }

    /**
     * A guide tip anchored at (x, y) as FrameDrawer.drawTooltip places it.
     */
    public final void setPendingTip(int x, int y, LayoutGroup tip) {
        pendingX = x;
        pendingY = y;
        pendingTip = tip;
    }

    // ===== Progress message bar =====

    /**
     * Shows text over the player's head with a bar that fills in duration frames. When it runs
     * out, cmd is sent with the payload (bare when the payload is null); -1 sends nothing.
     */
    public final void showMessage(String text, int duration, int cmd, ByteStream payload) {
        messageText = text;
        messageDuration = duration;
        messageCmd = cmd;
        messagePayload = payload;
        messageElapsed = 0;
        messageVisible = true;
    }

    public final boolean isMessageVisible() {
        return messageVisible;
    }

    public final void cancelMessage() {
        messageVisible = false;
    }

    /**
     * The message bar, drawn by Player above the player's head: white bar, red fill, text above.
     */
    public static void drawMessageBar(CanvasPainter g, int x, int y) {
        if (!messageVisible) {
            return;
        }
        int left = x - (MESSAGE_BAR_WIDTH >> 1);
        int top = y - MESSAGE_BAR_HEIGHT;
        g.setColor(0xFFFFFF);
        g.fillRect(left, top, MESSAGE_BAR_WIDTH, MESSAGE_BAR_HEIGHT);
        if (messageDuration > 0) {
            g.setColor(0xFF0000);
            g.fillRect(left + 1, top + 1, messageElapsed * (MESSAGE_BAR_WIDTH - 2) / messageDuration,
                    MESSAGE_BAR_HEIGHT - 2);
        }
        ResourceUtil.drawTextOutline(g, messageText, x, top - GameView.lineHeight - 2, 0xFFFF00, 17);
    }

    // ===== Effects =====

    /**
     * A floating number at a map position. The action picks the number style of
     * ParticleEffects.drawEffects: 0 white, 1 large white, 2 yellow, 3 large yellow, 4 red.
     */
    public static void addEffect(int value, byte action, int x, int y) {
        effects.spawnEffect(value, action, x, y);
    }

    /**
     * The tap-to-move marker at a map position, two rounds of the pointer tip frames.
     */
    public static void showMoveMarker(int mapX, int mapY) {
        markX = mapX;
        markY = mapY;
        markTicks = 2 * UiImages.pointerTipIcons.length;
    }

    public static void startShake() {
        shakeTicks = SHAKE_TICKS;
    }

    /**
     * Called before the world is drawn: offsets the world buffer by the shake (none at rest).
     */
    public static void applyShake(CanvasPainter g) {
        Matrix matrix = new Matrix();
        matrix.setTranslate(scrollX, scrollY);
        g.getCanvas().setMatrix(matrix);
    }

    public static void drawMoveEffect(CanvasPainter g) {
        if (markTicks > 0) {
            BitmapImage[] frames = UiImages.pointerTipIcons;
            BitmapImage frame = frames[(2 * frames.length - markTicks) % frames.length];
            g.drawBitmapAligned(frame, markX - Camera.getCameraX(), markY - Camera.getCameraY(), 3);
        }
    }

    /**
     * While the screen shakes, the edge of the world view flashes red on even frames.
     */
    public static void drawFlashOverlay(CanvasPainter g) {
        if (shakeTicks > 0 && GameView.frameCount % 2 == 0) {
            ResourceUtil.resetClip(g);
            g.setColor(0xFF0000);
            g.strokeRect(-scrollX, -scrollY, GameView.designWidth - 1, GameView.designHeight - 1);
            g.strokeRect(1 - scrollX, 1 - scrollY, GameView.designWidth - 3, GameView.designHeight - 3);
        }
    }

    public static void drawEffectLayer(CanvasPainter g) {
        effects.drawEffects(g);
    }

    /**
     * Selection marker under a selected friendly object.
     */
    public static void drawFriendlyMarker(CanvasPainter g, int x, int y) {
        g.drawBitmapAligned(SpriteCache.focusGreenFrames[0], x, y, 3);
    }

    /**
     * Selection marker under a selected monster or red-named player.
     */
    public static void drawHostileMarker(CanvasPainter g, int x, int y) {
        g.drawBitmapAligned(SpriteCache.focusRedFrames[0], x, y, 3);
    }

    // ===== Skill and shortcut panels =====

    public static void clearPanelGrid() {
        panelGrid = new SkillSlot[0][];
    }

    /**
     * Finds a slot by its id (SkillSlot.getSkillId), or null.
     */
    public static SkillSlot findPanel(int id) {
        for (int i = 0; i < panels.size(); i++) {
            SkillSlot slot = (SkillSlot) panels.get(i);
            if (slot.getSkillId() == id) {
                return slot;
            }
        }
        if (focusedPanel != null && focusedPanel.getSkillId() == id) {
            return focusedPanel;
        }
        return null;
    }

    /**
     * The grid grows to take the row and column given.
     */
    public static void setPanelAt(int row, byte col, SkillSlot panel) {
        if (row >= panelGrid.length) {
            SkillSlot[][] grown = new SkillSlot[row + 1][];
            System.arraycopy(panelGrid, 0, grown, 0, panelGrid.length);
            for (int i = panelGrid.length; i < grown.length; i++) {
                grown[i] = new SkillSlot[0];
            }
            panelGrid = grown;
        }
        if (col >= panelGrid[row].length) {
            SkillSlot[] grown = new SkillSlot[col + 1];
            System.arraycopy(panelGrid[row], 0, grown, 0, panelGrid[row].length);
            panelGrid[row] = grown;
        }
        panelGrid[row][col] = panel;
    }

    public static void selectPanelRow(int row) {
        panelRow = row;
    }

    public static void clearPanels() {
        panels.clear();
    }

    public static void addPanel(SkillSlot panel) {
        if (panel != null) {
            panels.addLast(panel);
        }
    }

    public static void setFocusedPanel(SkillSlot panel) {
        focusedPanel = panel;
    }

    public static SkillSlot getFocusedPanel() {
        return focusedPanel;
    }

    public static void setCurrentPanel(SkillSlot panel) {
        currentPanel = panel;
    }

    /**
     * Uses the current slot on the selection, then falls back to the default attack.
     */
    public static void useCurrentPanel() {
        if (currentPanel != null) {
            currentPanel.executeAction();
        }
        currentPanel = focusedPanel;
    }

    public static void resetCurrentPanel() {
        currentPanel = focusedPanel;
    }

    /**
     * Whether the object is within the current slot's range. The range is the slot's range byte,
     * in map pixels like Player's own ranges.
     */
    public static boolean isInCurrentPanelRange(SpriteBase sprite) {
        SkillSlot slot = currentPanel != null ? currentPanel : focusedPanel;
        Player player = ObjectManager.getPlayer();
        if (slot == null || sprite == null || player == null) {
            return false;
        }
        return ObjectManager.isWithinRange(player.posX, player.posY, sprite.posX, sprite.posY, slot.getRange());
    }

    /**
     * Using an auto-repeat skill starts the shared cast time on every auto-repeat slot; a running
     * charge or cast is left alone.
     */
    public static void startAutoRepeatCasts() {
        for (int i = 0; i < panels.size(); i++) {
            SkillSlot slot = (SkillSlot) panels.get(i);
            if (slot.isAutoRepeat()) {
                slot.startSpell();
            }
        }
    }

    /**
     * A tap on a slot of the shown row. Skills go through the same range check and walk as key 14;
     * items and shortcuts act at once.
     */
    public static void handleSlotTouch() {
        if (hidden || panelRow >= panelGrid.length) {
            return;
        }
        SkillSlot[] row = panelGrid[panelRow];
        for (int col = 0; col < row.length; col++) {
            if (row[col] != null && GameView.consumeTouchIn(slotX(row.length, col), slotY(), SLOT_SIZE, SLOT_SIZE)) {
                switch (row[col].getMode()) {
                case 1:
                case 3:
                    setCurrentPanel(row[col]);
                    ObjectManager.getPlayer().handleAction(ObjectManager.getSelected());
                    break;
                default:
                    row[col].executeAction();
                    break;
                }
                return;
            }
        }
    }

    private static void runShortcut(int id) {
        shortcut.setMode(2);
        shortcut.setSkillId(id);
        shortcut.executeAction();
    }

    // ===== Modes =====

    public static int getTrafficMode() {
        return trafficMode;
    }

    public static void setTrafficMode(int mode) {
        trafficMode = mode;
    }

    /** Applies a traffic mode and tells the server (0x00050001). */
    public static void sendTraffic(int mode) {
        trafficMode = mode;
        ByteStream out = new ByteStream((byte) 0);
        out.writeByte(mode);
        SocketClient.getInstance().sendMessage(327681, out);
    }

    public static int getTargetMode() {
        return targetMode;
    }

    public static void setTargetMode(byte mode) {
        targetMode = mode;
    }

    public static void cycleTargetMode() {
        targetMode = (targetMode + 1) % TARGET_MODES;
    }

    /**
     * Per-frame: a tap on the focus button switches the focus mode.
     */
    public static void handleTargetModeTouch() {
        if (!hidden && GameView.consumeTouchIn(buttonX(), buttonY(2), BUTTON_SIZE, BUTTON_SIZE)) {
            cycleTargetMode();
        }
    }

    // ===== Menus =====

    public static void resetMenus() {
        closeMenu();
        tradeMenu.close();
        npcMenu.close();
        battleMenu.close();
    }

    /**
     * Opens the main menu window on the bag cell.
     */
    public static void openDefaultMenu() {
        showMenuOverlay();
        selectedRow = DEFAULT_CELL / WINDOW_COLUMNS;
        selectedCol = DEFAULT_CELL % WINDOW_COLUMNS;
    }

    public static void closeMenu() {
        menuOpen = false;
    }

    /**
     * Opens the main menu window, sized from its cells; the selection is kept.
     */
    public static void showMenuOverlay() {
        int rows = (windowLabels.length + WINDOW_COLUMNS - 1) / WINDOW_COLUMNS;
        windowWidth = 2 * offsetX + WINDOW_COLUMNS * cellWidth + (WINDOW_COLUMNS - 1) * cellGap;
        windowHeight = 2 * offsetY + rows * cellHeight + (rows - 1) * cellGap;
        menuOpen = true;
    }

    private static int cellX(int col) {
        return (GameView.layoutWidth - windowWidth) / 2 + col * (cellWidth + cellGap) + offsetX;
    }

    private static int cellY(int row) {
        return (GameView.layoutHeight - windowHeight) / 2 + row * (cellHeight + cellGap) + offsetY;
    }

    private static void drawWindow(CanvasPainter g) {
        FrameDrawer.drawFrameStyle(g, 13, (GameView.layoutWidth - windowWidth) / 2,
                (GameView.layoutHeight - windowHeight) / 2, windowWidth, windowHeight);
        for (int i = 0; i < windowLabels.length; i++) {
            int row = i / WINDOW_COLUMNS;
            int col = i % WINDOW_COLUMNS;
            int x = cellX(col);
            int y = cellY(row);
            if (row == selectedRow && col == selectedCol) {
                g.setColor(255, 249, 157);
                g.drawText(windowLabels[i], x + (cellWidth >> 1), y + (cellHeight >> 1), 3);
                FrameDrawer.drawHighlightBox(g, x, y, cellWidth, cellHeight);
            } else {
                g.setColor(243, 157, 119);
                g.drawText(windowLabels[i], x + (cellWidth >> 1), y + (cellHeight >> 1), 3);
                g.strokeRect(x, y, cellWidth - 1, cellHeight - 1);
            }
        }
        FrameDrawer.drawConfirmDialog(g, "确定", "返回");
    }

    /**
     * Main menu window keys: the arrows move the selection (wrapping), 14 or 17 runs the cell, 18
     * closes the window.
     */
    public static void handleKeys() {
        int rows = (windowLabels.length + WINDOW_COLUMNS - 1) / WINDOW_COLUMNS;
        if (GameView.consumeKeyAction(10)) {
            selectedCol = (selectedCol + WINDOW_COLUMNS - 1) % WINDOW_COLUMNS;
        } else if (GameView.consumeKeyAction(12)) {
            selectedCol = (selectedCol + 1) % WINDOW_COLUMNS;
        } else if (GameView.consumeKeyAction(11)) {
            selectedRow = (selectedRow + rows - 1) % rows;
        } else if (GameView.consumeKeyAction(13)) {
            selectedRow = (selectedRow + 1) % rows;
        } else if (GameView.consumeKeyAction(14) || GameView.consumeKeyAction(17)) {
            int cell = selectedRow * WINDOW_COLUMNS + selectedCol;
            closeMenu();
            runShortcut(windowActions[cell]);
        } else if (GameView.consumeKeyAction(18)) {
            closeMenu();
        }
    }

    /**
     * Main menu window touch: a cell is selected and pressed as key 17 (run next frame by
     * handleKeys); the bottom-right corner closes the window.
     */
    public static void handleTouchSelect() {
        for (int i = 0; i < windowLabels.length; i++) {
            int row = i / WINDOW_COLUMNS;
            int col = i % WINDOW_COLUMNS;
            if (GameView.consumeTouchIn(cellX(col), cellY(row), cellWidth, cellHeight)) {
                selectedRow = row;
                selectedCol = col;
                GameView.pressKey(17);
                return;
            }
        }
        if (GameView.isBottomRightHit()) {
            closeMenu();
        }
    }

    /**
     * Left soft key: world map and NPC list.
     */
    public static void showNpcMenu() {
        showMenu(MenuActions.worldMapLabels, MenuActions.worldMapCodes);
    }

    public static void showMenu(String[] labels, int[] codes) {
        npcMenu.close();
        npcMenu.setItems(labels, codes);
        npcMenu.show();
    }

    /**
     * The player menu (view, add friend, blacklist, invite to team, invite to guild, private chat,
     * trade) on the selected player.
     */
    public static void openTradeMenu() {
        openPlayerMenu(tradeMenu, MenuActions.playerMenuLabels, MenuActions.playerMenuCodes);
    }

    /**
     * Players in battle (name colour 2) can only be viewed.
     */
    public static void openBattleMenu() {
        openPlayerMenu(battleMenu, MenuActions.playerViewLabels, MenuActions.playerViewCodes);
    }

    private static void openPlayerMenu(SelectMenu menu, String[] labels, int[] codes) {
        menuTarget = ObjectManager.getSelected();
        menu.close();
        menu.setItems(labels, codes);
        menu.show();
    }

    /** npcMenu keys. */
    public static void handleNpcMenuKeys() {
        handleMenuKeys(npcMenu);
    }

    /** battleMenu keys. */
    public static void handleBattleMenuKeys() {
        handleMenuKeys(battleMenu);
    }

    /** tradeMenu keys. */
    public static void handleTradeMenuKeys() {
        handleMenuKeys(tradeMenu);
    }

    /** npcMenu touch. */
    public static void handleNpcMenuTouch() {
        handleMenuTouch(npcMenu);
    }

    /** battleMenu touch. */
    public static void handleBattleMenuTouch() {
        handleMenuTouch(battleMenu);
    }

    /** tradeMenu touch. */
    public static void handleTradeMenuTouch() {
        handleMenuTouch(tradeMenu);
    }

    private static void handleMenuKeys(SelectMenu menu) {
        menu.handleKeys();
        if (GameView.consumeKeyAction(14) || GameView.consumeKeyAction(17)) {
            runSelected(menu);
        } else if (GameView.consumeKeyAction(18)) {
            menu.dismiss();
        }
    }

    /**
     * A release over the selected row runs it and the bottom-right corner closes the menu; any
     * other touch goes to the menu's own pointer handling.
     */
    private static void handleMenuTouch(SelectMenu menu) {
        if (menu.isPointerOver()) {
            runSelected(menu);
        } else if (GameView.isBottomRightHit()) {
            menu.dismiss();
        } else {
            menu.handlePointer();
        }
    }

    /**
     * Entries send their MenuActions code; the player menus attach the target's object id. The
     * client-side codes are handled here: 167837721 private chat with the target, 167837733 world
     * map (shortcut 6) and 167837734 NPC list (shortcut 7); the settings menu's traffic (list 168),
     * focus mode (list 172), chat (state 76) and refuse switch (state 228) screens.
     */
    private static void runSelected(SelectMenu menu) {
        switch (menu.getSelectedId()) {
        case 167837721:
            menu.close();
            if (menuTarget != null) {
                openChat(menuTarget.label, menuTarget.id);
            }
            break;
        case 167837733:
            menu.close();
            runShortcut(6);
            break;
        case 167837734:
            menu.close();
            runShortcut(7);
            break;
        case 167837744:
            menu.close();
            UiDataLoader.getInstance().loadResource("ui/dat/traffic.ui", 103, true, "ui/dat/traffic.dat");
            break;
        case 167837747:
            menu.close();
            UiDataLoader.getInstance().loadResource("ui/dat/focus.ui", 103, true, "ui/dat/focus.dat");
            break;
        case 167837745:
            menu.close();
            UiDataLoader.getInstance().loadResource("ui/dat/chatset.ui", 76, true, "ui/dat/chatset.dat");
            break;
        case 167837760:
            menu.close();
            UiDataLoader.getInstance().loadResource("ui/dat/refuse.ui", 228, true, "ui/dat/refuse.dat");
            break;
        case 167837707:
            menu.close();
            UiDataLoader.getInstance().loadResource("ui/dat/chat.ui", 41, true, "ui/dat/chat.dat");
            break;
        case 167837709:
            // 6.帮派: one's guild's menu (the leader's, role 9, or a member's), or without a guild
            // 帮派成员, which then lists the guilds to apply to.
            menu.close();
            if (ObjectManager.getPlayer().getGuildId() == 0) {
                GameView.showOverlay();
                SocketClient.getInstance().send(917518);
            } else if (ObjectManager.getPlayer().getGuildRole() == 9) {
                showMenu(MenuActions.guildLabels, MenuActions.guildCodes);
            } else {
                showMenu(MenuActions.guildRoleLabels, MenuActions.guildRoleCodes);
            }
            break;
        case 167837711:
            menu.close();
            showMenu(MenuActions.rankLabels, MenuActions.rankCodes);
            break;
        case 167837708:
            // The social tabs' 好友: add one by name, or the list.
            menu.close();
            showMenu(MenuActions.addFriendLabels, MenuActions.addFriendCodes);
            break;
        case 167837751: {
            menu.close();
            FormData dialog = new FormData("添加好友");
            EditItem name = new EditItem("请输入好友名：", "", 6, 0);
            ButtonItem ok = new ButtonItem("确认", 0, 0);
            ButtonItem back = new ButtonItem("返回", 1, 1);
            dialog.addItem(name);
            dialog.appendItem(ok);
            dialog.appendItem(back);
            dialog.setButtonAction(new ConfirmInputListener(ok, name, new MessageDialog("警告", "好友名不能为空", Singleton.EMPTY), back));
            FormData.launch();
            break;
        }
        default:
            if (menu != npcMenu && menuTarget != null) {
                ByteStream payload = new ByteStream((byte) 0);
                payload.writeInt(menuTarget.id);
                menu.setItemData(payload);
            }
            menu.sendSelected();
            menu.close();
            break;
        }
    }

    /**
     * On the tap: dismisses the pending tip, and takes the act button (key 14) and the AFK button
     * (key 0), which the player reads on the next frame.
     */
    public static void handleButtonTouch() {
        pendingTip = null;
        if (hidden) {
            return;
        }
        if (GameView.consumeTouchIn(buttonX(), buttonY(0), BUTTON_SIZE, BUTTON_SIZE)) {
            GameView.pressKey(14);
        } else if (GameView.consumeTouchIn(buttonX(), buttonY(1), BUTTON_SIZE, BUTTON_SIZE)) {
            GameView.pressKey(0);
        }
    }

    // ===== Chat =====

    /**
     * Per-frame: a tap on the chat button opens the social tabs, whose 聊天频道 opens the chat
     * screen (ChatPanel, state 41), whose hint opens the channel chat form with the draft.
     */
    public static void handleChatButtonTouch() {
        if (!hidden && GameView.consumeTouchIn(buttonX(), buttonY(3), BUTTON_SIZE, BUTTON_SIZE)) {
            showMenu(MenuActions.socialTabLabels, MenuActions.socialTabCodes);
        }
    }

    /**
     * The private chat form to target (object id targetId) with the draft in ChatPanel.defaultText;
     * FaceDialogListener sends it or goes to insert an item or emoji.
     */
    public static void openChat(String target, int targetId) {
        chatTarget = target;
        chatTargetId = targetId;
        String label = "".equals(target) ? "信息 : " : ("发送给 : " + target);
        FormData fd = new FormData("聊天");
        EditItem editItem = new EditItem(label, ChatPanel.defaultText, 30, 0);
        ButtonItem sendButton = new ButtonItem("发送", 8, 0);
        ButtonItem itemButton = new ButtonItem("插入道具", 8, 1);
        ButtonItem faceButton = new ButtonItem("插入表情", 8, 1);
        ButtonItem backButton = new ButtonItem("返回", 1, 1);
        fd.addItem(editItem);
        fd.addLabel("右键进入菜单可以选择在对话中插入表情和道具，丰富你的聊天内容。");
        fd.appendItem(sendButton);
        fd.appendItem(itemButton);
        fd.appendItem(faceButton);
        fd.appendItem(backButton);
        fd.setButtonAction(new FaceDialogListener(sendButton, targetId, editItem, itemButton, faceButton, backButton));
        FormData.launch();
    }
}
