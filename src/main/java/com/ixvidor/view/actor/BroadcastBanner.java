package com.ixvidor.view.actor;

import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.CyclicList;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.ChatPanel;
import com.ixvidor.view.dialog.FrameDrawer;
import com.ixvidor.view.dialog.UiImages;

/**
 * Singleton that owns per-channel chat history, the FIFO queues behind the scrolling banners, and
 * their scroll positions. update advances the all-channel banner, the world strip and the tickers.
 * The draw methods only paint, except drawSystemNotice, which also advances its own strip.
 */
public final class BroadcastBanner {
	// ─────────────────────────────────────────────────
	// Per-channel color table (RGB hex)
	// ─────────────────────────────────────────────────
	/** Color for each channel, indexed like channelTags */
	public static int[] channelColors = {
		0xFFC0C0,  // 【综】
		0xFA81E8,  // 【私】
		0x0099FF,  // 【队】
		0x00CC99,  // 【帮】
		0xFF00FF,  // 【盟】 紫
		0x00FF00,  // 【区】 绿色
		0xFF9933,  // 【世】 橙
		0xFF0000,  // 【系】 红
		0x0084FF,  // 【喇】 蓝
		0x000000,
		0x000000
	};
	
	/** Label for each channel: 综, 私, 队, 帮, 盟, 区, 世, 系, 喇 */
	public static final String[] channelTags = {	
		"【综】", "【私】", "【队】", "【帮】",
		"【盟】", "【区】", "【世】", "【系】",
		"【喇】", "", ""
	};
	
	public static int chatTab = 6;
	
	/**
	 * The fields below read GameView layout values when the instance is built. reset() drops the
	 * instance, so the next getInstance() rebuilds positions from the current layout.
	 */
	private static BroadcastBanner instance = null;
	
	/** Get singleton instance */
	public static BroadcastBanner getInstance() {
		if (instance==null) {
			instance = new BroadcastBanner();
		}
		return instance;
	}
	
	/** 
	 * Prepend a message to the array, dropping the last (oldest) entry once the array reaches maxLength.
	 * Returns a new array with the newMessage at index 0.
	 */
	private static TextLayout[] appendMessage(TextLayout[] messageList, TextLayout newMessage, int maxLength)
	{
		// The result never exceeds maxLength entries. With maxLength 20 the list grows to 20, and
		// each later call drops the entry at index 19 before prepending. The input array is not
		// modified, so callers must store the returned array.
		int keepCount = messageList.length;		
		TextLayout[] truncated;
		if (keepCount + 1 > maxLength) {
			// 超出最大数量，丢弃最后一条
			if (messageList.length - 1 <= 0) {
				truncated = new TextLayout[0];
			} else {
				truncated = new TextLayout[messageList.length - 1];
				System.arraycopy(messageList, 0, truncated, 0, messageList.length - 1);
			}		
			keepCount--;
		} else {
			truncated = messageList;
		}
						
		// 新消息放在最前
		TextLayout[] result = new TextLayout[keepCount + 1];
		System.arraycopy(truncated, 0, result, 1, keepCount);
		result[0] = newMessage;
		
		return result;
	}
	
	/** Reset singleton instance */
	public static void reset() {
		instance = null;
	}
	
	// ─────────────────────────────────────────────────
	// Channel message lists
	// ─────────────────────────────────────────────────
	/** 所有频道最多保存的消息数 */
	private final int maxAllItems = 20;
	/** maximum lines to keep per channel */
	private final int maxChannelItems = 10;
	/** Ticker line count */
	private final int lineCount = 3;
	/** 各频道已收到的聊天信息 */
	public TextLayout[] allItems = new TextLayout[0];						// 所有频道
	public TextLayout[] privateItems = new TextLayout[0];					// 私聊
	public TextLayout[] teamItems = new TextLayout[0];					// 队伍聊天
	public TextLayout[] guildItems = new TextLayout[0];					// 帮派聊天
	public TextLayout[] allianceItems = new TextLayout[0];				// 联盟聊天
	public TextLayout[] zoneItems = new TextLayout[0];					// 区域聊天
	public TextLayout[] worldItems = new TextLayout[0];					// 世界聊天
	public TextLayout[] systemItems = new TextLayout[0];					// 系统消息
	public TextLayout[] shoutItems = new TextLayout[0];					// 喇叭频道消息
	
	// ─────────────────────────────────────────────────
	// Message queues (FIFO) for the scrolling banners
	// ─────────────────────────────────────────────────
	/** 所有信息队列 All Message queue */		
	private CyclicList allQueue = new CyclicList();	
	/** 世界信息队列 World Message queue */	
	private CyclicList worldQueue = new CyclicList(); 
	/** 系统信息队列 System Message queue */	
	private CyclicList systemQueue = new CyclicList(); 

	/** 顶部广播带三行替换 */
	private CyclicList topTickerQueue = new CyclicList();	
	private String[] topLines  = { "", "", "" };
	/** 底部广播带三行替换 */
	private CyclicList bottomTickerQueue = new CyclicList();
	private String[] bottomLines = { "", "", "" };
	private final int tickerStep = 10;
	private final int tickerSpeedLimit = 25;
	/** Pause counter for the all-channel banner */
	private int pauseTimer = 0;
	private boolean tickerPaused = false;
		
	/** 当前正在显示的信息  Current displaying item */
	private TextLayout currentItem = null;
	/** 当前正在显示的世界信息  Current displaying world item */
	private TextLayout currentWorldItem = null;
	private int bannerHeight = 70;		// 滚动区域高度
	private final int highlightColor = 0xFFFF00; // 黄色
		
	private int scrollPhase = 0;
	/** Vertical position of the all-channel banner */
	private int allScrollY = GameView.layoutHeight-bannerHeight;
	private int scrollState = 0;
	/** Current World Message Scrolling X */
	private int worldScrollX = GameView.layoutWidth;
	private int worldY = GameView.lineHeight*3+GameView.lineHeight;
	/** Top Ticker text X and Y positions */
	private int topTextX = 0;
	private int topTextY = GameView.layoutHeight-bannerHeight-GameView.lineHeight*5;
	/** Bottom Ticker text X and Y positions */
	private int bottomTextX = GameView.layoutWidth >> 1;
	private int bottomTextY = GameView.layoutHeight-bannerHeight-GameView.lineHeight*5;
	
	
	private boolean showingAll = false;	
	private boolean showingWorld = false;
	
	private int systemY = GameView.layoutHeight-150;
	private int systemTextX = GameView.layoutWidth;
	
	// ─────────────────────────────────────────────────
	// Rendering
	// ─────────────────────────────────────────────────

	/** Draw the broadcast banner strip */
	public final void draw(CanvasPainter g) {
		// currentItem is null before the first message and after state 3 of update, so nothing is
		// painted between messages.
		if (currentItem == null) {
			return;
		}
		// Items with flagB 1 still take their banner slot and timing in update but are not painted
		// here. For kind 7 these are shown by drawSystemNotice instead.
		if(currentItem.flagB != 1){
			g.clipRect(0, 0, GameView.layoutWidth, GameView.layoutHeight);	
			FrameDrawer.drawTiledBackground(g, allScrollY,GameView.layoutWidth, currentItem.getFullLines().length*GameView.lineHeight);	
		}
		else{
			return;
		}
		
		int scanX = 0;		
		
		// colors is indexed [line][character] of the raw line. It needs an entry for every
		// character, including the icon digits skipped by t += 2, and each entry is that
		// character's colour.
		int[][] colors = currentItem.getFullColors();
		for (int ln = 0; ln < currentItem.getFullLines().length; ln++) {
			scanX = 0;	
			char [] text = currentItem.getFullLines()[ln].toCharArray();		
			for(int t = 0 ; t < text.length; t++){			
				// "#NN" with NN in 1..18 is drawn as an icon
				if (text[t] == '#'
						&& t <= text.length-3
						&& text[t + 1] >= '0' && text[t + 1] <= '9'
						&& text[t + 2] >= '0' && text[t + 2] <= '9')
				{
					// The two digits after '#' form the icon number: "#05" draws itemIcons[117]
					// and consumes three characters. "#00", or "#19" and above, fall through and
					// are drawn as plain characters. Each icon advances 16 px.
					int icon = (text[t + 1] - '0') * 10 + (text[t + 2] - '0');
					if(icon >0 && icon <= 18){
						g.drawBitmapAligned(UiImages.itemIcons[icon+112],  scanX, allScrollY+GameView.lineHeight*ln, 20);
						t+=2;
						scanX +=16;
					}
					else{	
						ResourceUtil.drawTextOutline(g, text[t]+"", scanX, allScrollY+GameView.lineHeight*ln, colors[ln][t], 0);
						scanX += g.getTextStyle().measureChar(text[t]);	
					}
					
				}
				else{
					ResourceUtil.drawTextOutline(g, text[t]+"", scanX, allScrollY+GameView.lineHeight*ln, colors[ln][t], 0);
					scanX += g.getTextStyle().measureChar(text[t]);	
				}
				
			}		
		}
	}	
	
	// ================================================================
	// Message management
	// ================================================================	
			
	/** 
	 * Add a message to the appropriate channel list.
	 * Also adds to the scrolling banner queues.
	 */	
	public final void addMessage(TextLayout newMessage) {
		// Kinds 9 and 10 are routed here and skip the channel lists, the all-channel banner and
		// ChatPanel.
		if (newMessage.kind == 9) {			
			// Each line of a multi-line message becomes its own ticker entry, so a three-line
			// message takes three shifts to pass through.
			String[] ticker = newMessage.getFullLines();
			for(int i = 0; i < ticker.length; i++){
				topTickerQueue.addLast(ticker[i]);
			}
		}else if (newMessage.kind == 10) {			
			String[] ticker = newMessage.getFullLines();
			for(int i = 0; i < ticker.length; i++){
				bottomTickerQueue.addLast(ticker[i]);
			}
		}else{			
			// Insert into ALL channel (except system messages)
			if (newMessage.kind != 7) {
				allItems = appendMessage(allItems, newMessage, maxAllItems);
			}
			// Add to scrolling queue (except world and horn messages, which have the world strip)
			if (newMessage.kind != 6 && newMessage.kind != 8) {
				allQueue.addLast(newMessage);
			}
			// Insert into the specific channel
			switch (newMessage.kind) {				
				case 7:
					// Only system messages with flagB 1 get the plain-text strip; every system
					// message is kept in systemItems.
					if(newMessage.flagB == 1){
						systemQueue.addLast(newMessage.plainText);
					}
					systemItems = appendMessage(systemItems, newMessage, maxChannelItems);
					break;
				case 1:
					privateItems = appendMessage(privateItems, newMessage, maxChannelItems);
					break;
				case 6:
					worldItems = appendMessage(worldItems, newMessage, maxChannelItems);
					worldQueue.addLast(newMessage);
					break;
				case 8:
					shoutItems = appendMessage(shoutItems, newMessage, maxChannelItems);
					worldQueue.addLast(newMessage);
					break;
				case 2:
					teamItems = appendMessage(teamItems, newMessage, maxChannelItems);
					break;
				case 3:
					guildItems = appendMessage(guildItems, newMessage, maxChannelItems);
					break;
				case 4:
					allianceItems = appendMessage(allianceItems, newMessage, maxChannelItems);
					break;
				case 5:
					zoneItems = appendMessage(zoneItems, newMessage, maxChannelItems);
					break;	
			}
			// Notify the chat panel of the message's channel
			if (ChatPanel.instance != null) {
				ChatPanel.instance.reloadItems(newMessage.kind);
			}
		}
	}
		
	/** Draw the top and bottom ticker lines */
	public final void drawScrollLines(CanvasPainter g) {
		// The clip is two rows tall and starts at the rest Y of the first line. The third slot
		// sits just below it and rises into view as update moves the text up.
		g.clipRect(0, GameView.layoutHeight - bannerHeight - GameView.lineHeight * 5, GameView.layoutWidth, GameView.lineHeight*2);
		
		for(int i = 0; i<3; i++){
			ResourceUtil.drawTextOutline(g, topLines[i], topTextX, topTextY+GameView.lineHeight*i, 0xFF0000, 20);
		}
		
		for(int i = 0; i<3; i++){
			// Bottom lines start at x = layoutWidth with anchor 24, while top lines use topTextX
			// with anchor 20.
			ResourceUtil.drawTextOutline(g, bottomLines[i], GameView.layoutWidth, bottomTextY+GameView.lineHeight*i, 0xFF0000, 24);
		}
				
	}
	
	/** 
	 * Update scrolling banner logic.
	 * Phases: scroll in from bottom, pause/wait, scroll back out at the bottom.
	 * Also scrolls top and bottom ticker lines.
	 */
	public final void update() {
		// All Message scrolling
		if (allQueue.size() != 0 || showingAll) {
			// A new message is taken only after the previous one reaches state 3, or through state
			// 4. Its first tick only sets it up, without moving.
			if (!showingAll) {
				currentItem = (TextLayout) allQueue.getFirst();
				scrollState = 0;
				showingAll = true;
				allQueue.removeFirst();
			} else {
				switch (scrollState) {
					case 0:
						// Scroll up from bottom into the resting position
						if (allScrollY > GameView.layoutHeight - bannerHeight - GameView.lineHeight * currentItem.getFullLines().length) {
							allScrollY -= GameView.lineHeight / 3;
						} else {
							scrollState = 1;
							allScrollY = GameView.layoutHeight - bannerHeight - GameView.lineHeight * currentItem.getFullLines().length;
						}
						break;

					case 1:
						// Pause; switch to the next message sooner if more are queued
						pauseTimer++;
						if (allQueue.size() > 0) {
							// The counts are strict: the pause lasts 13 updates when another
							// message waits, otherwise 26. A message queued during the longer
							// pause ends it on the next update once pauseTimer is past 12.
							if (pauseTimer > 12) {
								scrollState = 4;
								pauseTimer = 0;
							}
						} else if (pauseTimer > 25) {
							scrollState = 2;
							pauseTimer = 0;
						}
						break;

					case 2:
						// Scroll back down off the screen
						if (allScrollY < GameView.layoutHeight) {
							allScrollY += GameView.lineHeight / 3;
						} else {
							scrollState = 3;
						}
						break;

					case 3:
						currentItem = null;
						scrollState = 0;
						allScrollY = GameView.layoutHeight;
						showingAll = false;
						break;

					case 4:
						// Transition: reset scroll position and show next message immediately
						currentItem = (TextLayout) allQueue.getFirst();
						allScrollY = GameView.layoutHeight - bannerHeight - GameView.lineHeight * currentItem.getFullLines().length;
						allQueue.removeFirst();
						scrollState = 0;
						break;
				}
			}
		}
		// World Message Scrolling
		if (worldQueue.size() != 0) {
			currentWorldItem = (TextLayout) worldQueue.getFirst();
			// The strip moves 12 px per update until the text's right edge passes x = 0; the next
			// queued message then starts from the right edge. currentWorldItem keeps the last
			// message after the queue empties, so drawCurrentWorld also checks the queue size.
			if (worldScrollX > 0-GameView.textMeter.measure(currentWorldItem.plainText)) {
				worldScrollX -= 4*3;
			} else {
				worldScrollX = GameView.layoutWidth;
				worldQueue.removeFirst();
			}	
		}
				
		// Top text ticker update
		topTextY -= 2;
		if (topTextY < GameView.layoutHeight - bannerHeight - GameView.lineHeight * 6 + 2) {
			topTextY = GameView.layoutHeight - bannerHeight - GameView.lineHeight * 5;
			topLines[0] = topLines[1];
			topLines[1] = topLines[2];
			if(topTickerQueue.size() >  0){				
				topLines[2] = (String) topTickerQueue.getFirst();
				topTickerQueue.removeFirst();	
			}
			else{				
				topLines[2] = "";
			}
		}
		
		//Bottom text ticker update
		bottomTextY -= 2;
		if (bottomTextY < GameView.layoutHeight - bannerHeight - GameView.lineHeight * 6 + 2) {
			bottomTextY = GameView.layoutHeight - bannerHeight - GameView.lineHeight * 5;
			bottomLines[0] = bottomLines[1];
			bottomLines[1] = bottomLines[2];
			if(bottomTickerQueue.size() >  0){				
				bottomLines[2] = (String) bottomTickerQueue.getFirst();
				bottomTickerQueue.removeFirst();	
			}
			else{				
				bottomLines[2] = "";
			}
		}
		
	}
	
	// ─────────────────────────────────────────────────
	// 世界滚动消息位置  
	// ─────────────────────────────────────────────────
	/** 世界消息向左移动显示  Draws current world message scrolling */  
	public final void drawCurrentWorld(CanvasPainter g) {
		if(worldQueue.size() != 0 && currentWorldItem != null){
			// The world strip sits at y = lineHeight * 4 (72 when lineHeight is 18); the
			// clip keeps the text to that single row.
			g.clipRect(0, worldY, GameView.layoutWidth, GameView.lineHeight);	
			FrameDrawer.drawTiledBackground(g, worldY, GameView.layoutWidth, GameView.lineHeight);			
			int scanX = 0;						
			char [] text = currentWorldItem.plainText.toCharArray();		
			for(int t = 0 ; t < text.length; t++){			
				if (text[t] == '#'
						&& t <= text.length-3
						&& text[t + 1] >= '0' && text[t + 1] <= '9'
						&& text[t + 2] >= '0' && text[t + 2] <= '9')
				{
					int icon = (text[t + 1] - '0') * 10 + (text[t + 2] - '0');
					if(icon >0 && icon <= 18){
						g.drawBitmapAligned(UiImages.itemIcons[icon+112],  worldScrollX+scanX, worldY, 20);
						t+=2;
						scanX +=16;
					}
					else{						
						ResourceUtil.drawTextOutline(g, text[t]+"", worldScrollX+scanX, worldY, 0xFF0000, 0);
						scanX += g.getTextStyle().measureChar(text[t]);	
					}
					
				}
				else{					
					ResourceUtil.drawTextOutline(g, text[t]+"", worldScrollX+scanX, worldY, 0xFF0000, 0);
					scanX += g.getTextStyle().measureChar(text[t]);	
				}
				
			}		
		}		
	}
	
	// ─────────────────────────────────────────────────
	// 系统消息位置
	// ─────────────────────────────────────────────────
	/** Draws SYSTEM message strip */  
	public final void drawSystemNotice(CanvasPainter g) {
		if(systemQueue.size() > 0){
			String systemText = (String)systemQueue.getFirst();
			// The label is painted at x = 0 before clipping. The clip then starts at the label's
			// width, so scrolling text disappears at the label's edge rather than over it.
			int leftPad = GameView.textMeter.measure("【系】:");
			
			FrameDrawer.drawTiledBackground(g,systemY, GameView.layoutWidth , GameView.lineHeight);
			ResourceUtil.drawTextOutline(g, "【系】:", 0, systemY, 0xFF0000, 0);
			
			g.clipRect(leftPad, systemY, GameView.layoutWidth-leftPad, GameView.lineHeight);
			
			int scanX = 0;		
					
			char [] text = systemText.toCharArray();		
			for(int t = 0 ; t < text.length; t++){			
				if (text[t] == '#'
						&& t <= text.length-3
						&& text[t + 1] >= '0' && text[t + 1] <= '9'
						&& text[t + 2] >= '0' && text[t + 2] <= '9')
				{
					int icon = (text[t + 1] - '0') * 10 + (text[t + 2] - '0');
					if(icon >0 && icon <= 18){
						g.drawBitmapAligned(UiImages.itemIcons[icon+112],  systemTextX+scanX, systemY, 20);
						t+=2;
						scanX +=16;
					}
					else {						
						ResourceUtil.drawTextOutline(g, text[t]+"", systemTextX+scanX, systemY, 0xFF0000, 0);
						scanX += g.getTextStyle().measureChar(text[t]);	
					}
					
				}else{						
					ResourceUtil.drawTextOutline(g, text[t]+"", systemTextX+scanX, systemY, 0xFF0000, 0);
					scanX += g.getTextStyle().measureChar(text[t]);	
				}
				
			}	
			
			// Restores a full-screen clip for the drawing that follows.
			g.clipRect(0, 0, GameView.layoutWidth, GameView.layoutHeight);
		
			// Scrolling advances here, 12 px per draw call rather than per update. The message is
			// dequeued once its right edge passes the label edge, and the next one starts at
			// layoutWidth.
			if(systemTextX > leftPad-GameView.textMeter.measure(systemText)){
				systemTextX -= 4*3;
			}
			else{
				systemTextX = GameView.layoutWidth;	
				systemQueue.removeFirst();				
			}		
					
		}
	}
	
}
