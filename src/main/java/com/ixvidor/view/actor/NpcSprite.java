/*
 * Places and animates a non-player character built from one stream record. readFullState reads
 * position, labels, level and avatar, loads the sprite data into the action buffer, then lays out
 * the name, subtitle and head-tip offsets above the head. update alternates the character between
 * action 0 and action 1, and render draws an optional greeting bubble, then shadow, highlight,
 * animation frame and labels at the camera-relative position.
 */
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

public final class NpcSprite extends RoleSprite{
	/**
	 * Set only by readFullState when the label matches one fixed name; render then draws a
	 * two-line bubble above that character.
	 */
	private boolean showGreeting;
	private int headTipOffsetX;
	private int headTipOffsetY;
	/**
	 * Counts down once per update while in state 0 and is reseeded from
	 * ResourceUtil.randomBelow(100) each time it reaches zero.
	 */
	private int idleTimer;
	
	public NpcSprite() {
		this.visible = true;
		this.buffer = new ActionPlayer();
		this.type = 3;
		this.idleTimer = ResourceUtil.randomBelow(100);
		this.setColorIndex((byte)1);
	}
	
	@Override
	public final void render(CanvasPainter g) {		
		
		if(this.showGreeting){
			int x = this.posX - Camera.getCameraX();
			// The bubble's lower edge sits 50 px above the top of the head, and the frame is
			// centred on x by shifting it left by half its width.
			int y = this.posY - Camera.getCameraY() - this.getHeadHeight() - 50;
			int bubbleWidth = GameView.textMeter.measure("少侠留步")+20;
	        // Two text rows plus 8 px of padding.
	        int bubbleHeight = GameView.lineHeight*2+8;
			FrameDrawer.drawFrameStyle(g, 13,  x -(bubbleWidth>>1), y-bubbleHeight, bubbleWidth, bubbleHeight);			
						
			// Each line is drawn twice in black, offset one pixel right and then one pixel down,
			// before the yellow copy goes on top, which gives it a drop shadow.
			g.setColor(0x000000);
	        g.drawText("少侠留步", x + 1, y - GameView.lineHeight-4, 33);
	        g.drawText("少侠留步", x, y + 1-GameView.lineHeight-4, 33); 
	           
	        g.setColor(0xFFFF00);
			g.drawText("少侠留步", x, y -GameView.lineHeight-4, 33);	
			
			
			g.setColor(0x000000);
	        g.drawText("有礼相赠", x + 1, y - 4, 33);
	        g.drawText("有礼相赠", x, y -4 + 1, 33);        
	           
	        g.setColor(0xFFFF00);
			g.drawText("有礼相赠", x, y -4, 33);
		      
		}		
		
		int centerX = this.posX - Camera.getCameraX();
		int centerY = this.posY - Camera.getCameraY();

		// Shadow, highlight, animation frame and name label are drawn in that order, so each later
		// layer covers the earlier ones.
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
		// short, int, int, byte, int.
		int id = data.readInt();
		String name = "增加NPC"+id;
		this.label = data.readUTF();
		this.subtitle = data.readUTF();
		int extraHeight = data.readByte();
		int avatarId = data.readInt();
		int baseAction = data.readShort();
		int level = data.readShort();
		int x = data.readInt();
		int y = data.readInt();
		int facing = data.readByte();
		int spriteId = data.readInt();
		if("韦庄主".equals(this.label)){
			this.showGreeting = true;
		}
		
		this.extraValue = spriteId;	
		this.id = id;
		this.setLevel(level);
		this.posX = x;
		this.posY = y;
		this.setMaxHp(1);
		this.setMaxMp(1);
		this.setHp(1);
		this.setMp(1); 
		// The name, subtitle and head-tip y positions are all measured upward from posY minus this
		// height.
		this.setHeadHeight(extraHeight+40);
		this.facing = facing;
		this.setAvatarId(avatarId);
		this.setBaseAction(baseAction);
		// loadAvatar fills the action buffer that setAction(0) then plays from.
		this.loadAvatar(avatarId);
		this.setAction((byte)0);
		
		// The width assumes charWidth px per character: a 4-character label with charWidth 12
		// gives 48, so headTipOffsetX is 29. A subtitle pushes the name up one row and takes the
		// lower row itself.
		int labelWidth = this.label.length()*GameView.charWidth;
		if(this.subtitle ==null || this.subtitle.equals("")){
			this.nameOffsetX = 0;
			this.nameOffsetY = 10;
			this.headTipOffsetX = (labelWidth>>1) + 5;
			this.headTipOffsetY = 10;
		}
		else{
			this.nameOffsetX = 0;
			this.nameOffsetY = 10 + GameView.lineHeight;
			this.subtitleOffsetX = 0;
			this.subtitleOffsetY = 10;
			this.headTipOffsetX = (labelWidth>>1) + 5;
			this.headTipOffsetY = 10 + GameView.lineHeight;
		}
		
	}
	
	@Override
	public final void update() {
		// State 0 waits for idleTimer to run out and then switches to action 1, which sets state
		// to 1. State 1 goes back to action 0 once the buffer reports it has finished.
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
		// The head tip advances on every update, whatever the state.
		this.effectPlayer.advanceHeadTip();	
	}
	
	@Override
	public final void loadAvatar(int spriteId) {
		// The avatar id from the stream selects the cached entry, and its effects and data
		// initialise the buffer.
		SpriteEntry entry = SpriteCache.getNpc(spriteId);		
		this.buffer.init(entry.effects, entry.data);
	}
	
	@Override
	public final void readStats(ByteStream data){

	}
	
	@Override
	public final void setAction(byte action){
		// state follows the action, so update knows which phase is running.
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
		this.drawHeadTip(g);		
	}
	
	@Override
	public final void drawNameLabel(CanvasPainter g) {
		// Four one-pixel offset draws in dark blue make an outline, and the light-blue draw at x,
		// y fills it.
		int x = this.posX - Camera.getCameraX() -  this.nameOffsetX;
		int y = this.posY - Camera.getCameraY() - this.getHeadHeight() - this.nameOffsetY;
	    g.setColor(0x0669B2);
	    g.drawText(this.label, x - 1, y, 33);
	    g.drawText(this.label, x + 1, y, 33); 
	    g.drawText(this.label, x, y - 1, 33);  
	    g.drawText(this.label, x, y + 1, 33); 
		g.setColor(0xAAE4FF);
		g.drawText(this.label, x, y, 33);
		
		this.drawSubtitle(g);
		
		this.drawHeadTip(g);
	}
	
	@Override
	public final void drawSubtitle(CanvasPainter g) {
		// Skipped when the subtitle is null or empty, the same test readFullState uses to decide
		// whether to reserve a row for it.
		if(this.subtitle !=null && !this.subtitle.equals("")){
			int x = this.posX - Camera.getCameraX() -  this.subtitleOffsetX;
			int y = this.posY - Camera.getCameraY() - this.getHeadHeight() - this.subtitleOffsetY;
		    g.setColor(0x0669B2);
		    g.drawText(this.subtitle, x - 1, y, 33);
		    g.drawText(this.subtitle, x + 1, y, 33); 
		    g.drawText(this.subtitle, x, y - 1, 33);  
		    g.drawText(this.subtitle, x, y + 1, 33); 
			g.setColor(0xAAE4FF);
			g.drawText(this.subtitle, x, y, 33);
			
		}
	}
	
	public final void drawHeadTip(CanvasPainter g) {
		// The tip is shifted left by headTipOffsetX, which is half the label width plus 5.
		int x = this.posX - Camera.getCameraX() -  this.headTipOffsetX;
		int y = this.posY - Camera.getCameraY() - this.getHeadHeight() - this.headTipOffsetY;
		this.effectPlayer.drawHeadTip(g, x, y, this.headTip);
		
	}
}
