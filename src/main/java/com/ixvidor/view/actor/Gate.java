/*
 * A named gate on the map, of type 7, set up from a stream record by readState. readState reads
 * the id, name, sprite id and position. It then loads a looping sprite from the sprite cache and
 * picks one of four label layouts from the tile the gate stands on. render draws the sprite at its
 * camera-relative position and then the name label, whose anchor depends on that layout mode.
 */
package com.ixvidor.view.actor;

import com.ixvidor.cache.SpriteCache;
import com.ixvidor.util.ActionPlayer;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.Point;
import com.ixvidor.util.SpriteEntry;
import com.ixvidor.view.map.Camera;

public final class Gate extends Unit {
	
	
	
	
	
	private int layoutMode = 0;
	
	public Gate() {
		this.visible = true;
		this.type = 7;
		this.buffer = new ActionPlayer();
		this.setColorIndex((byte)2);
	}
	
	@Override
	public final void render(CanvasPainter g) {
		int sx = this.posX - Camera.getCameraX();
		int sy = this.posY - Camera.getCameraY();
		g.setColor(0);
		this.syncBuffer(g, sx, sy);
		this.drawNameLabel(g);
	}
	
	@Override
	public final void renderAt(CanvasPainter g, int x, int y, boolean reverse) {
	}
	
	public final void readState(ByteStream in) {
		int id = in.readInt();
		String logName = "增加门" + id;
		String name = in.readUTF();
		this.extraValue = in.readInt();
		String spriteTag = "spriteID" + this.extraValue;
		int x = in.readInt();
		int y = in.readInt();
		this.setHeadHeight(0);
		this.id = id;
		this.posX = x;
		this.posY = y;
		this.setAvatarId(this.extraValue);
		this.label = name;
		// The sprite id stored in extraValue also selects the cache entry. Its effects and data
		// fill the buffer before action 0 is set to loop.
		SpriteEntry se = SpriteCache.getBigFlash(this.extraValue);
		this.buffer.init(se.effects, se.data);
		this.facing = 2;
		this.state = 0;
		this.buffer.setLoop(true);
		this.playAction(0);
		Point gridPos = Camera.tileAt(x, y);
		// The checks run in order, so a gate near a corner takes the first edge that matches. A
		// gate away from every edge keeps its current mode, which is 0 unless an earlier readState
		// changed it.
		if (gridPos.y <= 2) {
			
			this.layoutMode = 0;
		} else if (gridPos.y >= Camera.mapCols - 2) {
			
			this.layoutMode = 1;
		} else if (gridPos.x <= 2) {
			
			this.layoutMode = 2;
		} else if (gridPos.x >= Camera.mapRows - 2) {
			
			this.layoutMode = 3;
		}
	}
	
	@Override
	public final void update() {
	}
	
	@Override
	public final void drawNameLabel(CanvasPainter g) {
		int x = this.posX - Camera.getCameraX();
		int y = this.posY - Camera.getCameraY();
		g.setColor(0xfffa9d);
		// Each layout mode passes a different anchor value to drawText. Mode 1 and any unknown
		// mode share anchor 33.
		switch (this.layoutMode) {
			case 3: 
				g.drawText(this.label, x, y, 40);
				break;
			case 0: 
				g.drawText(this.label, x, y, 17);
				break;
			case 2: 
				g.drawText(this.label, x, y, 36);
				break;
			case 1: 
				g.drawText(this.label, x, y, 33);
				break;
			default: 
			g.drawText(this.label, x, y, 33);
		}
	}
	
	@Override
	public final int getLevel() {
		return 0;
	}
	
	@Override
	public final ActionPlayer getTextureSet() {
		return this.buffer;
	}
}
