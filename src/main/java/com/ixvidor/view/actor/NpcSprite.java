package com.ixvidor.view.actor;

import com.ixvidor.cache.SpriteCache;
import com.ixvidor.util.ActionPlayer;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.util.SpriteEntry;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.FrameDrawer;
import com.ixvidor.view.map.Camera;

/**
 * NPC sprite with an optional greeting bubble and one or two name rows, of type 3. Idle and action
 * animations alternate on a random timer.
 */
public final class NpcSprite extends RoleSprite{
	private boolean showGreeting;
	private int bubbleOffsetX;
	private int bubbleOffsetY;
	private int idleTimer;
	
	public NpcSprite() {
		this.visible = true;
		this.buffer = new ActionPlayer();
		this.type = 3;
		// A random start staggers timing, so NPCs loaded together do not all switch action on the
		// same tick.
		this.idleTimer = ResourceUtil.randomBelow(100);
		this.setColorIndex((byte)1);
	}
	
	@Override
	public final void render(CanvasPainter g) {		
		
		// Set only in readFullState when the label equals one fixed name. The box is two rows plus
		// 8 px tall and text width plus 20 wide, centred on x and drawn above y.
		if(this.showGreeting){
			int x = this.posX - Camera.getCameraX();
			int y = this.posY - Camera.getCameraY() - this.getHeadHeight() - 50;
			int bubbleWidth = GameView.gameData.measure("少侠留步")+20;
	        int pNum = GameView.resourceCount*2+8;
			FrameDrawer.drawFrameStyle(g, 13,  x -(bubbleWidth>>1), y-pNum, bubbleWidth, pNum);			
						
			// The black copies at 1 px offsets must be drawn before the yellow text so they show
			// as a shadow.
			g.setColor(0x000000);
	        g.drawText("少侠留步", x + 1, y - GameView.resourceCount-4, 33);
	        g.drawText("少侠留步", x, y + 1-GameView.resourceCount-4, 33); 
	           
	        g.setColor(0xFFFF00);
			g.drawText("少侠留步", x, y -GameView.resourceCount-4, 33);	
			
			
			g.setColor(0x000000);
	        g.drawText("有礼相赠", x + 1, y - 4, 33);
	        g.drawText("有礼相赠", x, y -4 + 1, 33);        
	           
	        g.setColor(0xFFFF00);
			g.drawText("有礼相赠", x, y -4, 33);
		      
		}		
		
		int centerX = this.posX - Camera.getCameraX();
		int centerY = this.posY - Camera.getCameraY();

		g.setColor(0x000000);
		this.drawShadow(g, centerX, centerY);
		
		this.drawHighlight(g, centerX, centerY);		
		this.syncBuffer(g, centerX, centerY);		
		
		this.drawNameLabel(g);
	}
	
	@Override
	public final void renderAt(CanvasPainter g, int x, int y, boolean flip) {
		this.drawAnimation(g, x, y, 2, flip);
	}
	
	@Override
	public final void readFullState(ByteStream data) {
		// Read order and widths must match the stream: int, two UTF strings, byte, int, short,
		// short, int, int, byte, int. Values are used by position: the int read into mapY becomes
		// posX, x becomes posY, and the byte in y becomes facing.
		int id = data.readInt();
		String name = "增加NPC"+id;
		this.label = data.readUTF2();
		this.subtitle = data.readUTF2();
		int dropList = (short)data.readByte();
		int messages = data.readInt();
		int baseAction = (short)data.readShort();
		int level = (short)data.readShort();
		int mapY = data.readInt();
		int x = data.readInt();
		int y = data.readByte();
		int sprite_id = data.readInt();
		if("韦庄主".equals(this.label)){
			this.showGreeting = true;
		}
		
		this.extraValue = sprite_id;	
		this.id = id;
		this.setLevel(level);
		this.posX = mapY;
		this.posY = x;
		this.setMaxHp(1);
		this.setMaxMp(1);
		this.setHp(1);
		this.setMp(1); 
		this.setHeadHeight(dropList+40);
		this.facing = y;
		this.setAvatarId(messages);
		this.setBaseAction(baseAction);
		this.loadAvatar(messages);
		this.setAction((byte)0);
		
		// The width assumes glyphIndex px per character: a 4-character label with glyphIndex 12
		// gives 48, so bubbleOffsetX is 29. A subtitle pushes the name up one row and takes the
		// lower row itself.
		int labelWidth = this.label.length()*GameView.glyphIndex;
		if(this.subtitle ==null || this.subtitle.equals("")){
			this.nameOffsetX = 0;
			this.nameOffsetY = 10;
			this.bubbleOffsetX = (labelWidth>>1) + 5;
			this.bubbleOffsetY = 10;
		}
		else{
			this.nameOffsetX = 0;
			this.nameOffsetY = 10 + GameView.resourceCount;
			this.subtitleOffsetX = 0;
			this.subtitleOffsetY = 10;
			this.bubbleOffsetX = (labelWidth>>1) + 5;
			this.bubbleOffsetY = 10 + GameView.resourceCount;
		}
		
	}
	
	@Override
	public final void update() {
		// state holds the last action passed to setAction. In 0 the timer counts down, then picks
		// a new random delay and starts action 1. Action 1 returns to 0 once the player reports
		// finished.
		switch (state) {
			case 0:
				idleTimer--;
				if(idleTimer <= 0){
					idleTimer = ResourceUtil.randomBelow(100);
					this.setAction((byte)1);
				}
				break;
			case 1:
				if(buffer.isFinished()){
					this.setAction((byte)0);
				}
				break;
			default:			
		}
		this.effectPlayer.advanceFlash();	
	}
	
	@Override
	public final void loadAvatar(int spriteId) {
		SpriteEntry entry = SpriteCache.getNpc(spriteId);		
		this.buffer.init(entry.effects, entry.data);
	}
	
	@Override
	public final void readStats(ByteStream data){

	}
	
	@Override
	public final void setAction(byte action){
		this.state = action;
		switch(action){
			case 0:{
				this.buffer.setLoop(true);
				// Only facings 2 and 3 set the mirror flag and the action; other values leave both as
				// they were.
				switch(this.facing){
					case 2:{
						this.setMirrored(false);
						this.playAction(0);
						break;
					}
					case 3:{
						this.setMirrored(true);
						this.playAction(0);
						break;
					}
				}
				break;
			}
			case 1:{
				this.buffer.setLoop(true);
				switch(this.facing){
					case 2:{
						this.setMirrored(false);
						this.playAction(1);
						break;
					}
					case 3:{
						this.setMirrored(true);
						this.playAction(1);
						break;
					}
				}
				break;
			}
		}	
	}
	
	@Override
	public final void renderOverlay(CanvasPainter g) {
		this.drawOutline(g);
		this.drawSubtitleOutline(g);		
		this.drawBubble(g);		
	}
	
	@Override
	public final void drawNameLabel(CanvasPainter g) {
		int offsetX = this.posX - Camera.getCameraX() -  this.nameOffsetX;
		int offsetY = this.posY - Camera.getCameraY() - this.getHeadHeight() - this.nameOffsetY;
	    // Four 1 px offsets in dark blue form an outline; the light fill is drawn last so it sits
	    // on top.
	    g.setColor(0x0669B2);
	    g.drawText(this.label, offsetX - 1, offsetY, 33);
	    g.drawText(this.label, offsetX + 1, offsetY, 33); 
	    g.drawText(this.label, offsetX, offsetY - 1, 33);  
	    g.drawText(this.label, offsetX, offsetY + 1, 33); 
		g.setColor(0xAAE4FF);
		g.drawText(this.label, offsetX, offsetY, 33);
		
		this.drawSubtitle(g);
		
		this.drawBubble(g);
	}
	
	@Override
	public final void drawSubtitle(CanvasPainter g) {
		if(this.subtitle !=null && !this.subtitle.equals("")){
			int offsetX = this.posX - Camera.getCameraX() -  this.subtitleOffsetX;
			int offsetY = this.posY - Camera.getCameraY() - this.getHeadHeight() - this.subtitleOffsetY;
		    g.setColor(0x0669B2);
		    g.drawText(this.subtitle, offsetX - 1, offsetY, 33);
		    g.drawText(this.subtitle, offsetX + 1, offsetY, 33); 
		    g.drawText(this.subtitle, offsetX, offsetY - 1, 33);  
		    g.drawText(this.subtitle, offsetX, offsetY + 1, 33); 
			g.setColor(0xAAE4FF);
			g.drawText(this.subtitle, offsetX, offsetY, 33);
			
		}
	}
	
	public final void drawBubble(CanvasPainter g) {
		int x = this.posX - Camera.getCameraX() -  this.bubbleOffsetX;
		int y = this.posY - Camera.getCameraY() - this.getHeadHeight() - this.bubbleOffsetY;
		this.effectPlayer.drawFlash(g, x, y, this.headTip);
		
	}
}
