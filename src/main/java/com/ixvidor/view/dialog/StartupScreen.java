/*
 * Runs the client's pre-game screens: a timed two-image splash, resource loading with a progress
 * bar and a random tip, a horizontal home menu, and the staged entry into the world or onto a new
 * map. The update methods work as state machines on the shared static loadResStage. Each call
 * mostly advances it by one case, so the caller must invoke one of them per frame until it hands
 * off through GameView.setScreen or GameStateManager.setState. drawLoadingProgress reads the same
 * counter as a percentage for the bar width. Some entry stages hold until PendingIdQueue yields a
 * given id, which fixes the order of the socket requests. A lazily created singleton holds the
 * splash timer, splash stage and tip image, while the menu selection and blink counter are static.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.cache.GameSettings;
import com.ixvidor.cache.SpriteCache;
import com.ixvidor.core.event.SocketClient;
import com.ixvidor.dispatch.TeamTableHandler;
import com.ixvidor.usercenter.UserCenterApi;
import com.ixvidor.util.BitmapImage;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.GfxUtil;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.util.RichTextParser;
import com.ixvidor.view.actor.BroadcastBanner;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.actor.PendingIdQueue;
import com.ixvidor.view.canvas.GameStateManager;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.map.Camera;

public final class StartupScreen {

    private boolean active = true;

    /**
     * Created by the first getInstance call and reused after that.
     */
    private static StartupScreen instance;
    private boolean isTimeout;
    private long startTime;
 
    /**
     * Shared by updateLoadResource, updateEnterGame and updateSwitchMap, and read by
     * drawLoadingProgress as a 0 to 100 percentage. The stage numbers therefore double as bar
     * positions, for example stage 50 fills half the bar. updateEnterGame and updateSwitchMap
     * expect it to be 0 when they begin.
     */
    public static int loadResStage;
    /**
     * Holds one of the SPLASH_ constants and is advanced only by drawLoading.
     */
    private int logoScreenStage;
    private String statusText = "";
    public static BitmapImage logoImage;
    /**
     * Pool for updateTipImage, which picks one entry at random per call. Each entry goes through
     * RichTextParser, so markup in an entry is interpreted rather than drawn literally.
     */
    private String[] tips = {
		"如何打造神兵利器?强化!宝石!附魔!武魂!", 
		"坐骑可以进行属性强化和成长强化~", 
		"每隔十级就会领悟新的职业技能.", 
		"安全区内谢绝打架斗殴!恩怨情仇!出门右转!", 
		"免费是王道!记得每天要去临安领取药品!", 
		"挂机打怪可彻底解放手指，升级更轻松！", 
		"挂机时合理的技能顺序可大幅提高打怪效率！",
		"坐骑提升等级，坐骑属性也会有所提升！",
		"参果可在人物脱战时自动补充满血和蓝！", 
		"明珠传奇随时欢迎您提出宝贵的改善意见!", 
		"黄色的“!”表示有新的冒险在等着你.", 
		"灰色的“?”表示任务还没有完成呢.", 
		"黄色的“?”表示任务已经搞定啦.", 
		"紫色的装备是史诗级的!是非常强力的!", 
		"选不到敌对玩家？试试更改焦点模式！", 
		"主线任务口号:“好玩奖励高!一个不能少!”", 
		"试试把常用的技能设置成快捷键！", 
		"萍水相逢皆是缘,善待他人有余香.", 
		"绝对要加入帮派!结交英雄豪杰!共闯江湖!", 
		"自动寻路就是闭着眼睛都能找到迷宫的出口.", 
		"有孔的装备能通过镶嵌宝石来提高属性.", 
		"技能的元素伤害有四种:火焰,冰冻,雷电,毒性.", 
		"如何抵御元素伤害?全靠元素抗性啦.", 
		"武魂是个好同志!每件装备都该注入武魂!", 
		"武器附魔能提高元素伤害,还附赠华丽特效喔!", 
		"防具附魔有很多种呢,欢迎您自由地选择搭配.", 
		"多个低级宝石能合成为高级宝石~", 
		"流量设置默认为中级模式，不显示玩家动作", 
		"如果流量不充裕，可在流量设置中进行设置", 
		"攻击红名玩家，会自动开启盟杀模式。", 
		"每天的帮派任务记得要做噢!利帮又利己呢!", 
		"对了!帮贡可用来兑换紫色装备和附魔卷轴哟.", 
		"节日任务一般都在临安岳飞像右边的活动区哦~", 
		"每个帮派只能设置一个敌对帮派!", 
		"请谨慎设置敌对帮派!因为刀光剑影可是无情啊!", 
		"高等级的武器需要用副本的掉落物去兑换!", 
		"坚持完成跑环任务!最后将会获得神秘大礼包耶!", 
		"提高技能等级，可使技能伤害大幅提高！", 
		"使用强化保底符，可使强化失败后不降强化等级", 
		"使用帮贡卡不仅能获得帮贡，还能增长帮派经验!", 
		"武器强化到+5以上后会闪闪发光!何其拉风呐!", 
		"坐骑的属性会加成到人物身上,让您能征善战!", 
		"杀戮指数太高的话,会被送进静心阁以面壁思过.", 
		"商城中的好多商品时限时的哦！不可错过！"
	};
    /**
     * A null value means no tip is rendered yet. drawTips renders one on demand, drawProgress only
     * draws an existing one, and clearTipImage makes the next drawTips pick a fresh random tip.
     */
    private BitmapImage tipImage;
    private String progressText = "";

    public static StartupScreen getInstance() {
        if (instance == null) {
            instance = new StartupScreen();
        }
        return instance;
    }

    private final static int SPLASH_END = -1;
    private final static int SPLASH_START = 0;
    private final static int SPLASH_FIRST_LOGO = 1;
    private final static int SPLASH_SECOND_LOGO = 2;
    /**
     * isTimeout is cleared together with the start time because isTimeUp latches it, and a stale
     * true value would skip the next logo at once.
     */
    private void resetSplashTimer(long time) {
        isTimeout = false;
        startTime = time;
    }

    /**
     * Receives the kind of the selected menu entry from UiImages.menuKinds. Kinds 1, 2 and 3 open
     * UI screens, 0 logs in or registers, 9 shows a yes/no box, and any other value is ignored.
     */
    public static void dispatchAction(int kind) {
		switch (kind) {
		case 1: {
			UiDataLoader.getInstance().loadResource("ui/dat/login.ui", 20, true, "ui/dat/login.dat");
			break;
		}
		case 0: {
			// Login
			GameView.loadLoginInfo();
			String userName = GameView.getLoginInfo(0);
			// A null login entry does not count as empty here, because "".equals(null) is false,
			// so it takes the account-check path.
			if ("".equals(GameView.getLoginInfo(6))||"".equals(userName)){
                UserCenterApi.autoRegister(GameView.channelCode, GameView.platform, "1.0.1.2", GameView.deviceId);
                GameView.showOverlay();
			}else {
	            String userPwd = GameView.getLoginInfo(1);
	            String deviceId = GameView.getLoginInfo(3);
	            // When entry 8 holds "DL", the saved user name is checked with a "dl_" prefix.
	            // Otherwise it is sent unchanged.
	            if ("DL".equals( GameView.getLoginInfo(8))){
					UserCenterApi.autoCheckAccount("dl_"+userName, userPwd, deviceId, "1.0.1.2", GameView.platform);
				}else {
					UserCenterApi.autoCheckAccount(userName, userPwd, deviceId, "1.0.1.2", GameView.platform);
				}
				
	            GameView.showOverlay();
			}

			break;
		}

		case 2: {
			// 关于游戏
			UiDataLoader.getInstance().loadResource("ui/dat/about.ui", 209, true, "ui/dat/about.dat");
			break;
		}

		case 3: {
			UiDataLoader.getInstance().loadResource("ui/dat/dangLogin.ui", 220, true, "ui/dat/dangLogin.dat");
			break;
		}
		case 9: {
			MessageBox.show("客户端版本不符，是否下载最新客户端？", "确定", "取消", 0x0A010054, 0);
			break;
		}

		default:
			break;
		}
	}

    /**
     * Leads to screen 4, the same screen updateLoadResource opens when loading finishes.
     */
    public static void handleAnyKey() {
        if (GameView.consumeAnyKey()) {
            GameView.setScreen(4);
        }
    }

    /**
     * Advanced once per drawPressAnyKeyHint call. Its remainder modulo 4 picks the hidden frames
     * 0, 4, 8 and so on.
     */
    private static int hintBlinkTick = 0;
    /**
     * Every draw method starts here, so each frame begins as a black fill over the whole layout
     * area.
     */
    private static void clearScreen(CanvasPainter g) {
        int w = GameView.layoutWidth;
        int h = GameView.layoutHeight;

        g.setColor(0x000000);
        g.clipRect(0, 0, w, h);
        g.fillRect(0, 0, w, h);
    }
	public static void drawPressAnyKeyHint(CanvasPainter g) {
        clearScreen(g);
		g.setColor(0x555555);
		g.fillRect(0, 0, GameView.layoutWidth, GameView.layoutHeight);
        int x = GameView.layoutWidth >> 1;
        // The hint sits at 90 percent of the height. For a height of 480 this gives y = 480 - 48 =
        // 432. The dark copy at y 434 is drawn first, so it shows as a shadow under the light
        // copy.
        int y = GameView.layoutHeight - GameView.layoutHeight / 10;
		int dx = GameView.layoutWidth >> 1;
        int dy = GameView.layoutHeight - GameView.layoutHeight / 10 +2;
        g.setColor(0xF8FFA3);
        g.clipRect(0, 0, GameView.layoutWidth, GameView.layoutHeight);
        // blink: hidden on every fourth frame
        if (hintBlinkTick % 4 != 0)
        {
            g.setColor(0x3F0033);
            g.drawText("按任意键进入游戏", dx, dy, 17);
            g.setColor(0xFFC774);
            g.drawText("按任意键进入游戏", x, y, 17);
        }
        hintBlinkTick++;
	}

    /**
     * Once two seconds have passed the flag stays true on later calls until resetSplashTimer
     * clears it.
     */
    private boolean isTimeUp()
    {
        if (System.currentTimeMillis() - startTime >= 2000)
            isTimeout = true;
        return isTimeout;
    }

    /**
     * Full width of the bar in pixels. For loadResStage 30 the filled width is 30 * 518 / 100 =
     * 155, with the integer division rounding down. At stage 100 the bar is full at 518.
     */
    private static final int PROGRESS_BAR_WIDTH = 518;
    public static void drawLoadingProgress(CanvasPainter g) {
        // Both bar images load on the first call. Only loading is tested, so exp is assumed to be
        // loaded whenever loading is.
        if (UiImages.loading == null) {
        	UiImages.loading = GfxUtil.loadImage("ui/UIBase/loading.png");
        	UiImages.exp= GfxUtil.loadImage("ui/UIBase/exp.png");
        }
        int filled = loadResStage * PROGRESS_BAR_WIDTH / 100;
        g.drawBitmapAligned(UiImages.loading, 0, 0,0);
        // The clip exposes only the first filled pixels of exp.png, which is drawn over the same
        // x and y. The clip must be set before that draw and reset after it.
        g.clipRect(141, 452, filled, 8);
        g.drawBitmapAligned(UiImages.exp, 141, 452,0);
        
        ResourceUtil.resetClip(g);
    }
    /**
     * Index into UiImages.menuLabels and the parallel UiImages.menuKinds. It wraps at both ends.
     */
    private static int selectedIndex = 0;
    public static void handleMenuKeys() {
        // Because of the short-circuit, key 14 is not checked when key 17 was already consumed.
        // Either key dispatches the selected entry's kind.
        if (GameView.consumeKeyAction(17) || GameView.consumeKeyAction(14)) {
        	dispatchAction(UiImages.menuKinds[selectedIndex]);
        }else if (!GameView.consumeKeyAction(18 )) {
        	if (GameView.consumeKeyAction(11)) {
                if (selectedIndex > 0) {
                    selectedIndex -= 1;
                }
                else {
                    selectedIndex = UiImages.menuLabels.length - 1;
                }
        	}else if (GameView.consumeKeyAction(13)) {
                if (selectedIndex < UiImages.menuLabels.length - 1) {
                    selectedIndex += 1;
                }
                else {
                    selectedIndex = 0;
                }
        	}
		}
    }
    private int tipTxtX = 160; 
    /**
     * Top y of the home menu button row.
     */
    private int btnsY = 330;
    private int tick = 0;

    /**
     * Called once per frame. Each call draws the current splash stage and may move to the next
     * one, so every logo stays on screen until isTimeUp reports two seconds.
     */
    public void drawLoading(CanvasPainter g)
    {
        int w = GameView.layoutWidth;
        int h = GameView.layoutHeight;

        clearScreen(g);

        // The splash runs in the order SPLASH_START, then SPLASH_FIRST_LOGO, then
        // SPLASH_SECOND_LOGO, then SPLASH_END. It starts at SPLASH_START because the field
        // defaults to 0, and any unknown value is treated as SPLASH_END.
        switch (logoScreenStage)
        {
            default:
            case SPLASH_END:
                logoImage = null;
                // logoImage is dropped before leaving so the splash bitmap is no longer
                // referenced.
                GameView.setScreen(1);
                break;

            case SPLASH_START:
                // The timer restarts here so that SPLASH_FIRST_LOGO gets its full two seconds
                // counted from its first frame.
                resetSplashTimer(System.currentTimeMillis());
                logoScreenStage = SPLASH_FIRST_LOGO;
                // The first logo file depends on the channel. The frame that loads it draws only
                // the black background from clearScreen.
                if (GameView.isAltChannel()) {
                    logoImage = GfxUtil.loadImage("9ylogo_0.png");
                }
                else if (GameView.isMainChannel()) {
                    logoImage = GfxUtil.loadImage("dllogo_0.png");
                }
                else {
                    logoImage = GfxUtil.loadImage("logo_0.png");
                }
                break;

            case SPLASH_FIRST_LOGO:
                // The two named channels get a white background behind their logo, and the rest
                // get black.
                if (GameView.isAltChannel())
                    g.setColor(16777215);
                else if (GameView.isMainChannel())
                    g.setColor(16777215);
                else
                    g.setColor(0x000000);

                g.fillRect(0, 0, w, h);

                if (logoImage != null) {
                    g.drawBitmapAligned(logoImage, (GameView.layoutWidth >> 1), (GameView.layoutHeight >> 1), 3);
                }

                if (isTimeUp())
                {
                    logoScreenStage = SPLASH_SECOND_LOGO;
                    // The timer restarts before SPLASH_SECOND_LOGO so that the second image also
                    // gets two seconds.
                    resetSplashTimer(System.currentTimeMillis());
                    logoImage = GfxUtil.loadImage("logo_1.png");
                }
                break;

            case SPLASH_SECOND_LOGO:
                g.setColor(0x000000);
                g.fillRect(0, 0, w, h);

                if (logoImage != null) {
                    g.drawBitmapAligned(logoImage, (GameView.layoutWidth >> 1), (GameView.layoutHeight >> 1), 3);
                }

                if (isTimeUp())
                {
                    logoScreenStage = SPLASH_END;
                }
                break;
        }
    }
    private static String[] loadingDots = {".  ", ".. ", "..."};
	/**
	 * On the first frame with no tip image this only triggers rendering, and the tip appears from
	 * the next frame on.
	 */
	public void drawTips(CanvasPainter g) {
		clearScreen(g);
        int cx = GameView.layoutWidth >> 1;
        drawLoadingProgress(g);
		g.setColor(0x0F688A);
		
		g.drawText("银瓶儿的温馨小贴士:", 60, 67, 20);
		if (tipImage != null) {
			g.drawBitmapAligned(tipImage, 60, 100, 20);
		} else {
			getInstance().updateTipImage();
		}
    	g.setColor(0x1C86EE);
		g.drawText("载入游戏数据中...", cx, 422, 17);
	}

	/**
	 * The parser singleton keeps the parsed markup between the two calls, so parseMarkup must come
	 * right before renderBlock.
	 */
	public void updateTipImage() {
		int rand = ResourceUtil.randomBelow(tips.length);
		// The 60-pixel left margin used when drawing is scaled by layoutWidth / ScreenInfo.width.
		// With both at 800, w = 60 and the block is 740 wide. ScreenInfo.width must not be zero.
		int w = GameView.layoutWidth*60/ ScreenInfo.width;
		String msg = tips[rand];
		RichTextParser.getInstance().parseMarkup(msg);
		tipImage = RichTextParser.getInstance().renderBlock(GameView.layoutWidth - w);
	}
    /**
     * Same layout as drawTips, but it never creates a tip image, so without one only the heading,
     * bar and loading text are drawn.
     */
    public void drawProgress(CanvasPainter g) {

    	clearScreen(g);
        int cx = GameView.layoutWidth >> 1;
        drawLoadingProgress(g);
		g.setColor(0x0F688A);
		g.drawText("银瓶儿的温馨小贴士:", 60, 67, 20);
		if (tipImage != null) {
			g.drawBitmapAligned(tipImage, 60, 100, 20);
		}
    	g.setColor(0x1C86EE);
		g.drawText("载入游戏数据中...", cx, 422, 17);
    }

    public void clearTipImage() {
        tipImage = null;
    }

    /**
     * One case runs per call. The screen loop calls it until stage 100, which switches to screen
     * 4.
     */
    public void updateLoadResource() {
        switch (loadResStage) {
        case 0:
            statusText = "载入常驻动画数据";
            loadResStage = 1;
            break;

        case 1:
            statusText = "载入常驻动画数据";
            loadResStage = 2;
            break;

        case 2:
            // Stage 2 creates the Sentinel and reads the saved network, login and quality settings
            // that dispatchAction and updateEnterGame later use.
            loadResThread = new Sentinel(this);
            GameView.loadNetInfo();
            GameView.loadLoginInfo();
            GameView.loadQuality();
            loadResStage = 20;
            break;

        case 20:
            loadResStage = 30;
            break;

        case 30:
            // The four player sprite sets are split over two calls, two per call.
            SpriteCache.ensurePlayer(0);
            SpriteCache.ensurePlayer(1);
            loadResStage = 50;
            break;

        case 50:
            SpriteCache.ensurePlayer(2);
            SpriteCache.ensurePlayer(3);
            loadResStage = 60;
            break;

        case 60:
            statusText = "载入特效数据";
            SpriteCache.loadEffects();
            loadResStage = 70;
            break;

        case 70:
            loadResStage = 80;
            break;

        case 80:
            SpriteCache.loadEquipCache();
            loadResStage = 90;
            break;

        case 90:
            statusText = "载入菜单UI数据";
            // The menu images used by drawHomeMenu become available here. Before this,
            // drawHomeMenu draws only black.
            UiImages.loadImages();
            loadResStage = 99;
            break;

        case 99:
            loadResStage = 100;
            break;

        case 100:
            // Resetting to 0 lets updateEnterGame start from its first case. Clearing keys keeps
            // presses made during loading from reaching screen 4.
            loadResStage = 0;

            GameView.clearKeys();
            GameView.setScreen(4);

            break;

        default:
            break;
        }
    }

    /**
     * Set at stage 2 of updateLoadResource.
     */
    private Sentinel loadResThread;

    public void drawHomeMenu(CanvasPainter g)
    {
        clearScreen(g);

        int px = 0, py = 0, dx = 0, dy = 0, cw, ch;
 
        // Nothing but the black clear is drawn while the menu images are not loaded, which is also
        // the case after updateEnterGame unloads them.
        if (UiImages.menu != null) {
        	g.drawBitmapAligned(UiImages.menu, 0, 0, 20);
        	// The first label reads as register while saved login entry 6 is empty. Otherwise it
        	// reads as quick entry, matching the two branches of dispatchAction kind 0.
        	if ("".equals(GameView.getLoginInfo(6))) {
        		UiImages.menuLabels[0] = "快速注册";
			}else {
				UiImages.menuLabels[0] = "快速进入";
			}
            // Buttons are 180 pixels apart, and the row is centred as if the last one were 80
            // wide. For a width of 800 and four labels, btnsX = (800 - 540 - 80) / 2 = 90, giving
            // buttons at x 90, 270, 450 and 630.
            int btnsX = (GameView.layoutWidth - (UiImages.menuLabels.length - 1) * 180 - 80) / 2;
            py = btnsY;
            for (int i = 0; i < UiImages.menuLabels.length; i++) {

            	px = i * 180 + btnsX;
                if (i == selectedIndex) {
                	//select
                    String btn = UiImages.menuLabels[i];
                    // The selected entry uses the focus button's size for centring and the others
                    // use the small button's, so both the label and the art follow the chosen
                    // bitmap.
                    cw = UiImages.focusButton.getWidth();
                    ch = UiImages.focusButton.getHeight();
                    // The text is centred horizontally from its character count times charWidth,
                    // and vertically using lineHeight.
                    dx = (cw - (btn.length() * GameView.charWidth)) >> 1;
                    dy = (ch - GameView.lineHeight) >> 1;
                    g.drawBitmapAligned(UiImages.focusButton, px, py, 0);
                    g.setColor(0xEAB27A);
                    g.drawText(btn, px + dx, py + dy, 0);
                } else {
                    String btn = UiImages.menuLabels[i];
                    cw = UiImages.smallButton.getWidth();
                    ch = UiImages.smallButton.getHeight();
                    dx = (cw - (btn.length() * GameView.charWidth)) >> 1;
                    dy = (ch - GameView.lineHeight) >> 1;
                    g.drawBitmapAligned(UiImages.smallButton, px, py, 0);
                    g.setColor(0xEAB27A);
                    g.drawText(btn, px + dx, py + dy, 0);
                }
            }
            // The version text is drawn with x at the right edge of the layout and y at 0.
            ResourceUtil.drawTextOutline(g, "1.0.1.2", GameView.layoutWidth, 0, 0xffffff, 24);
        }
    }

    /**
     * Keys are cleared on every call, so input made during the entry sequence is dropped.
     */
    public void updateEnterGame() {
        GameView.clearKeys();
        switch (loadResStage) {
        case 0: {
            int mode = GameView.getQuality();
            // Quality 3 and above is reported as 1, and lower values are sent unchanged. For
            // example 2 stays 2 and 4 becomes 1.
            if (mode >= 3) {
                mode = 1;
            }
            GameHud.sendTraffic(mode);
            progressText = "初始化数据";
            // Menu images are released here, so drawHomeMenu shows only black until loadImages
            // runs again.
            UiImages.unloadImages();
            PendingIdQueue.clear();
            GameHud.getInstance().setIconState(0);
            TeamTableHandler.clear();
            TeamTableHandler.getInstance();
            // a world left by a dropped connection: this entry starts from none of it
            ObjectManager.clearAll();
            GameHud.resetMenus();
            TutorialManager.reset();
            BroadcastBanner.reset();
            loadResStage = 1;
            break;
        }
        case 1:
            loadResStage = 2;
            break;
        case 2:
            loadResStage = 4;
            break;
        case 4: {
            // Only flags[0] is used. It packs one bit per chat option, and the whole word is sent
            // to the server once after the loop.
            int[] flags = ResourceUtil.readInts(GameSettings.chatSetName, 1);
            if (flags != null) {
                ByteStream out = new ByteStream((byte) 0);
                int length = UiDataLoader.getInstance().chatStates.length;
                for (int i = 0; i < length; i++) {
                    // positive when the option's bit is not set in the saved flags
                    int bit = (1 << Screen.chatSettingBit(i) | flags[0]) ^ flags[0];
                    // For a clear bit the expression equals 1 << chatSettingBit(i), and the switch goes to
                    // 0. For a set bit it is 0, and the switch goes to 1.
                    if (bit > 0) {
                        // For chatSettingBit(i) = 2 and flags[0] = 0, the expression is 4, so the
                        // option is set to 0. For flags[0] = 4 it is 0, so the option is set to 1.
                        UiDataLoader.getInstance().chatStates[i] = 0;
                    } else if (bit == 0) {
                        UiDataLoader.getInstance().chatStates[i] = 1;
                    }
                }
                out.writeInt(flags[0]);
                SocketClient.getInstance().sendMessage(524291, out);
            }
            // One saved byte per switch option is copied into switchStates and also written to the
            // outgoing message in the same order.
            byte[] values = ResourceUtil.readHeaderBytes(GameSettings.otherSetName);
            if (values != null) {
                ByteStream out = new ByteStream((byte) 0);
                int length = UiDataLoader.getInstance().switchStates.length;
                // This loop needs the saved byte record to hold at least switchStates.length
                // entries, because values[i] is read for every option.
                for (int i = 0; i < length; i++) {
                    UiDataLoader.getInstance().switchStates[i] = values[i];
                    out.writeByte(values[i]);
                }
                SocketClient.getInstance().sendMessage(327704, out);
            }
            // Stages 30, 45 and 80 each wait on a different pending id, so the bar can stall there
            // until the matching server data arrives.
            loadResStage = 15;
            break;
        }
        case 15:
            progressText = "载入游戏中特效";
            SpriteCache.loadNumbers();
            SpriteCache.loadHeadTips();
            loadResStage = 20;
            break;
        case 20:
            SpriteCache.loadFocus();
            progressText = "初始化地图数据";
            loadResStage = 30;
            break;
        case 30:
            // remove is called again on every tick until it returns true. Only then do the
            // camera setup and the stage advance run.
            if (PendingIdQueue.getInstance().remove(16973825)) {
                Camera.buildFloors();
                Camera.initItemLayers();
                Camera.initTileGrid();
                loadResStage = 45;
            }
            break;
        case 45:
            if (PendingIdQueue.getInstance().remove(16973833)) {
                progressText = "载入怪物和NPC动画数据";
                loadResStage = 50;
            }
            break;
        case 50:
            loadResStage = 55;
            break;
        case 55:
            // This request goes out only after the first two pending ids have arrived. The next
            // stage then waits on the third.
            SocketClient.getInstance().send(327682);
            loadResStage = 80;
            break;
        case 80:
            progressText = "初始化其他玩家与NPC";
            if (PendingIdQueue.getInstance().remove(16973830)) {
                loadResStage = 85;
            }
            break;
        case 85:
            progressText = "进入游戏";
            loadResStage = 91;
            break;
        // Cases 91 to 95 fall through into 100. Reaching 91 therefore runs the final sends in the
        // same call, and the middle values are never seen by a draw.
        case 91:
            loadResStage = 92;
        case 92:
            loadResStage = 93;
        case 93:
            loadResStage = 94;
        case 94:
            loadResStage = 95;
        case 95:
            loadResStage = 100;
        case 100: {
            // 196612 is sent before the credentials message, and the game state switches only
            // after both are queued.
            SocketClient.getInstance().send(196612);
            System.gc();
            ByteStream out = new ByteStream((byte) 0);
            String userName = GameView.getLoginInfo(0);
            String userPwd = GameView.getLoginInfo(1);
            out.writeUTF(userName);
            out.writeUTF(userPwd);
            SocketClient.getInstance().sendMessage(131085, out);
            // loadResStage stays at 100 after this case.
            GameStateManager.setState(3);
            GameView.setInGame(true);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Follows the same waits as updateEnterGame, but it releases the old camera resources before
     * rebuilding them. It sends no settings or credentials.
     */
    public void updateSwitchMap() {
        GameView.clearKeys();
        switch (loadResStage) {
        case 0:
            progressText = "初始化数据";
            loadResStage = 1;
            break;
        case 1:
            progressText = "初始化地图数据";
            loadResStage = 10;
            break;
        case 10:
            // Like stage 30 of updateEnterGame, this polls on every call until the id is removed,
            // and only then rebuilds the map layers.
            if (PendingIdQueue.getInstance().remove(16973825)) {
                System.out.println("初始化地图数据");
                Camera.releaseResources();
                Camera.buildFloors();
                Camera.initItemLayers();
                Camera.initTileGrid();
                loadResStage = 30;
            }
            break;
        case 30:
            if (PendingIdQueue.getInstance().remove(16973833)) {
                progressText = "载入怪物和NPC动画数据";
                loadResStage = 55;
            }
            break;
        case 55:
            loadResStage = 80;
            break;
        case 80:
            // The request goes out only after the map and 16973833 stages have passed, and stage
            // 85 then waits for its reply id.
            SocketClient.getInstance().send(327682);
            loadResStage = 85;
            break;
        case 85:
            progressText = "初始化其他玩家与NPC";
            if (PendingIdQueue.getInstance().remove(16973830)) {
                loadResStage = 90;
            }
            break;
        case 90:
            progressText = "进入游戏";
            loadResStage = 91;
            break;
        case 91:
            loadResStage = 92;
        case 92:
            loadResStage = 93;
        case 93:
            loadResStage = 94;
        case 94:
            loadResStage = 95;
        // Unlike updateEnterGame, this chain stops at 100 with a break, so the final send and
        // state change happen on the next call.
        case 95:
            loadResStage = 100;
            break;
        case 100:
            SocketClient.getInstance().send(196612);
            System.gc();
            GameStateManager.setState(3);
            break;
        default:
            break;
        }
    }

    private static int[] stepOffsets        = {0, 4, 8, 12, 16, 20, 24, 28, 28, 28};
    private static int[] reverseStepOffsets = {0, 4, 8, 12, 16, 20, 24, 28, 28, 28,
                                               0, -4, -8, -12, -16, -20, -24, -28, -28};
}
