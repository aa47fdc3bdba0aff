/*
 * Abstract base for objects drawn on the map. It holds shared public state that subclasses read
 * and write directly: identity, type, label, world position, movement offsets, action state and hp
 * and mp. It also declares the hooks for rendering, per-frame update and stat access.
 */
package com.ixvidor.view.actor;

import com.ixvidor.util.ActionPlayer;
import com.ixvidor.util.CanvasPainter;

/**
 * 地图上可绘制对象的抽象基类
 */
public abstract class SpriteBase {
	public int level;
	public boolean visible;
	public int type;
	public int id;
	public String label;
	public String subtitle;
	public int extraValue;
	public int facing = 0;
	public int offsetX = 0;
	public int offsetY = 0;
	private int prevOffsetX = 0;
	private int prevOffsetY = 0;
	public int sentOffsetX = 0;
	public int sentOffsetY = 0;
	public byte alpha = 0;
	public int posX = 0;
	public int posY = 0;
	public int targetOffsetX;
	public int targetOffsetY;
	public int size = 0;
	int baseY;
	private int cooldown = 0;
	private int timer = 0;
	private int speed = 0;
	private int stepCount = 0;
	private int phase = 0;
	public boolean paused = false;
	public boolean dead = false;
	public byte mountMode = 0;
	public byte state = 0;
	private boolean active = false;
	/**
	 * Package-private, so classes in this package such as Monster.readStats can assign hp and mp
	 * directly.
	 */
	int maxHp = 0;
	int hp = 0;
	int maxMp = 0;
	int mp = 0;
	/**
	 * Set through setHeadHeight and 0 until then. Subclasses use it as a vertical offset above the
	 * position.
	 */
	private int headHeight;

	public final int getHeadHeight() {
		return this.headHeight;
	}
	
	public abstract int getMaxHp();
	
	public abstract int getMaxMp();
	
	public abstract int getHp();
	
	public abstract int getMp();
	
	public abstract int getHeadTip();
	
	public abstract int getColorIndex();
	
	public abstract void render(CanvasPainter g);
	
	public abstract void renderAt(CanvasPainter g, int x, int y, boolean reverse);
	
	public abstract void update();
	
	public abstract void setColorIndex(byte colorIndex);
	
	/**
	 * Each setter keeps exactly one previous value per axis, so calling it twice in a row loses
	 * the older one.
	 */
	public final void setOffsetX(int ox) {
		this.prevOffsetX = this.offsetX;
		this.offsetX = ox;
	}
	
	public final void setOffsetY(int oy) {
		this.prevOffsetY = this.offsetY;
		this.offsetY = oy;
	}
	
	public abstract void renderOverlay(CanvasPainter g);
	
	public final void setHeadHeight(int headHeight) {
		this.headHeight = headHeight;
	}
	
	public abstract void setHeadTip(int headTip);
	
	public abstract int[] getPrimaryAttrs();
	
	public abstract int[] getSecondaryAttrs();
	
	public abstract int getLevel();
	
	public abstract ActionPlayer getTextureSet();
}
