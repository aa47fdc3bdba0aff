/*
 * A monster driven by server packets and a per-frame update. readFullState fills identity, stats,
 * sprite and facing from a stream. onMoveResult then sets a walk target, onAttackPacket plays an
 * attack, and readStats refreshes hp and mp. update runs a small state machine: idle picks targets
 * around the spawn point, attack returns to idle when its action is done, and states 7 and 8 count
 * down until the monster is flagged dead. While moving is set, updateMovement calls applyDirection
 * each step and switches to state 10 whenever the facing changes.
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
import com.ixvidor.view.dialog.GameHud;
import com.ixvidor.view.map.Camera;

public final class Monster extends RoleSprite {
	
	
	
	
	
	private int wanderTimer = 0;
	private int spawnX = 0;
	private int spawnY = 0;
	private boolean showTaunt = false;
	
	public Monster() {
		this.visible = true;
		this.effectAnim = new ActionPlayer();
		this.buffer = new ActionPlayer();
		this.effectPlayer = new ParticleEffects();
		this.type = 2;
	}
	
	private void drawBody(CanvasPainter g) {
		int sx = this.posX - Camera.getCameraX();
		int sy = this.posY - Camera.getCameraY();
		g.setColor(0);
		this.drawShadow(g, sx, sy);
		this.drawHighlight(g, sx, sy);
		this.syncBuffer(g, sx, sy);
	}
	
	@Override
	public final void render(CanvasPainter g) {
		
		
		// The bubble sits getHeadHeight() plus 10 pixels above the position and is drawn before the
		// body. The text is drawn twice in black, one pixel apart, then once in yellow on top.
		if (this.showTaunt) {
			
			int x = this.posX - Camera.getCameraX();
			int y = this.posY - Camera.getCameraY() - this.getHeadHeight() - 10;
			
			
			// The frame is the text width plus 16 pixels wide and one line plus 4 pixels high,
			// centred on x with its bottom at y. For example, text 48 pixels wide gives w = 64 and
			// a left edge at x - 32.
			int w = GameView.textMeter.measure("打我啊") + 16;
			int h = GameView.lineHeight + 4;
			FrameDrawer.drawFrameStyle(g, 13, x - (w >> 1), y - h, w, h);
			
			g.setColor(0);
			g.drawText("打我啊", x + 1, y - 2, 33);
			g.drawText("打我啊", x, y + 1 - 2, 33);
			g.setColor(0xffff00);
			g.drawText("打我啊", x, y - 2, 33);
		}
		// State 8 draws only the glow started by setAction(8). States 0, 1, 2, 3, 7 and 10 draw
		// the body, spark and effect animation. Any other state draws only the optional bubble.
		switch (this.state) {
			case 8: 
				this.drawGlow(g);
				break;
			default: 
				if (this.state == 0 || this.state == 3 || this.state == 1 || this.state == 2 || this.state == 7 || this.state == 10) {
					this.drawBody(g);
					this.drawSpark(g);
					this.drawEffectAnim(g);
				}
				break;
		}
	}
	
	@Override
	public final void renderAt(CanvasPainter g, int x, int y, boolean reverse) {
		this.drawAnimation(g, x, y, 3, reverse);
	}
	
	@Override
	public final void readFullState(ByteStream in) {
		int id = in.readInt();
		String logName = "增加怪物" + id;
		String name = in.readUTF();
		byte colorIndex = in.readByte();
		int spriteId = in.readInt();
		short baseAction = in.readShort();
		String spriteTag = "spriteID" + spriteId;
		short level = in.readShort();
		int x = in.readInt();
		int y = in.readInt();
		int hp = in.readInt();
		int maxHp = in.readInt();
		int mp = in.readInt();
		int maxMp = in.readInt();
		byte dir = in.readByte();
		byte size = in.readByte();
		// Only a monster whose name equals this exact string shows the bubble. Nothing in this
		// class clears the flag again.
		if ("草蛇".equals(name)) {
			this.showTaunt = true;
		}
		this.id = id;
		this.setLevel(level);
		// The position read is also the spawn point that update wanders around.
		this.posX = x;
		this.posY = y;
		// The cell the first step starts from.
		this.moveBy(0, 0);
		
		this.spawnX = x;
		this.spawnY = y;
		this.setMaxHp(maxHp);
		this.setMaxMp(maxMp);
		this.setHp(hp);
		this.setMp(mp);
		this.label = name;
		this.setColorIndex(colorIndex);
		this.size = size;
		
		this.setAvatarId(spriteId);
		this.setBaseAction(baseAction);
		
		// The sprite id read from the stream goes to setAvatarId and loadAvatar. The head height
		// is fixed at 35, which render uses as the bubble's height offset.
		this.setHeadHeight(35);
		this.loadAvatar(spriteId);
		
		this.loadEffects();
		this.facing = dir;
		this.setAction((byte)0);
	}
	
	@Override
	public final void update() {
		switch (this.state) {
			case 7: 
				// When the countdown runs out, state 7 moves to state 8, which starts the glow,
				// and resetCountdown restarts the timer for state 8.
				this.countdown--;
				if (this.countdown <= 0) {
					this.setAction((byte)8);
					this.resetCountdown();
				}
				break;
			case 8: 
				this.countdown--;
				if (this.countdown <= 0) {
					this.dead = true;
				}
				break;
			 case 0: 
				this.wanderTimer--;
				if (this.wanderTimer <= 0) {
					// After a random delay from randomBelow(100), a new target is chosen near the
					// spawn point. A draw of 20 from randomBelow(28) gives an offset of 20 - 14 =
					// 6 pixels on that axis.
					this.wanderTimer = ResourceUtil.randomBelow(100);
					this.setTarget(this.spawnX + ResourceUtil.randomBelow(28) - 14, this.spawnY + ResourceUtil.randomBelow(28) - 14);
				}
				break;
			case 3: 
				// setAction plays the attack without looping. Once isActionDone reports true, the
				// monster goes back to idle.
				if (this.isActionDone()) {
					this.setAction((byte)0);
				}
				break;
		}
		// Movement runs after the state step whenever moving is set, in any state including 7 and
		// 8.
		if (this.moving) {
			this.updateMovement();
		}
	}
	
	@Override
	public final void loadAvatar(int spriteId) {
		String typeStr = "type".concat(String.valueOf(spriteId));
		SpriteEntry se = SpriteCache.getEnemy(spriteId);
		// An unknown sprite id leaves the buffer holding whatever it was last given.
		if (se != null) {
			this.buffer.init(se.effects, se.data);
		}
	}
	
	@Override
	public final void readStats(ByteStream in) {
		int hp = in.readInt();
		int maxHp = in.readInt();
		int mp = in.readInt();
		int maxMp = in.readInt();
		// Assigns the fields directly instead of going through the setters that readFullState
		// uses.
		this.hp = hp;
		this.maxHp = maxHp;
		this.mp = mp;
		this.maxMp = maxMp;
	}
	
	@Override
	public final void onAttackPacket(ByteStream in) {
		// A paused monster returns before reading anything, so the packet's bytes stay unread in
		// the stream.
		if (this.paused) {
			return;
		}
		int targetId = in.readInt();
		byte action = in.readByte();
		byte effect = in.readByte();
		byte direction = in.readByte();
		// The trailing int is read and discarded so that every field of the record is consumed.
		in.readInt();
		RoleSprite target = (RoleSprite)ObjectManager.findById(targetId);
		// A missing target only logs a message. Facing and state stay unchanged.
		if (target == null) {
			System.out.println("攻击的目标为空！！！");
		} else {
			// An effect of -1 skips advanceEffect on the target. The attack still plays.
			if (effect != -1) {
				target.advanceEffect(effect);
			}
			this.facing = direction;
			this.setAction((byte)3);
		}
	}
	
	@Override
	public final void applyDirection(int dir) {
		int dx = 0;
		int dy = 0;
		// Directions 0 and 1 move along y, 2 and 3 along x, and 4 to 7 diagonally by three
		// quarters of size on each axis. Direction 8 moves -1 on both axes, and any other value
		// gives moveBy(0, 0). With size 8, direction 7 gives 8 * 3 / 4 = 6, so moveBy(6, 6) is
		// called.
		switch (dir) {
			case 2: 
				dx = -this.size;
				dy = 0;
				break;
			case 3: 
				dx = this.size;
				dy = 0;
				break;
			case 4: 
				dx = -this.size * 3 / 4;
				dy = -this.size * 3 / 4;
				break;
			case 5: 
				dx = -this.size * 3 / 4;
				dy = this.size * 3 / 4;
				break;
			case 0: 
				dx = 0;
				dy = -this.size;
				break;
			case 1: 
				dx = 0;
				dy = this.size;
				break;
			case 6: 
				dx = this.size * 3 / 4;
				dy = -this.size * 3 / 4;
				break;
			case 7: 
				dx = this.size * 3 / 4;
				dy = this.size * 3 / 4;
				break;
			case 8: 
				dx = -1;
				dy = -1;
				break;
			default: 
			dy = 0;
		}
		this.moveBy(dx, dy);
	}
	
	@Override
	public final void onMoveResult(ByteStream in) {
		if (this.paused) {
			return;
		}
		int x = in.readInt();
		int y = in.readInt();
		byte direction = in.readByte();
		this.facing = direction;
		this.setTarget(x, y);
	}
	
	@Override
	public final void setAction(byte act) {
		// The state is stored before the animation is chosen. States 0 and 7 loop action 0, state
		// 10 loops action 1, and state 3 plays action 2 once. Facing 2 turns mirroring off and
		// facing 3 turns it on. Facing 0 and 1 keep the current mirroring, and any other facing
		// starts no action. State 8 only starts the glow.
		this.state = act;
		switch (act) {
			case 0: 
				this.buffer.setLoop(true);
				switch (this.facing) {
					case 2: 
						this.setMirrored(false);
						this.playAction(0);
						break;
					case 3: 
						this.setMirrored(true);
						this.playAction(0);
						break;
					case 0: 
						this.playAction(0);
						break;
					case 1: 
						this.playAction(0);
						break;
				}
				break;
			case 10: 
				this.buffer.setLoop(true);
				switch (this.facing) {
					case 2: 
						this.setMirrored(false);
						this.playAction(1);
						break;
					case 3: 
						this.setMirrored(true);
						this.playAction(1);
						break;
					case 0: 
						this.playAction(1);
						break;
					case 1: 
						this.playAction(1);
						break;
				}
				break;
			case 7: 
				this.buffer.setLoop(true);
				switch (this.facing) {
					case 2: 
						this.setMirrored(false);
						this.playAction(0);
						break;
					case 3: 
						this.setMirrored(true);
						this.playAction(0);
						break;
					case 0: 
						this.playAction(0);
						break;
					case 1: 
						this.playAction(0);
						break;
				}
				break;
			case 8: 
				this.startGlow();
				break;
			case 3: 
				this.buffer.setLoop(false);
				switch (this.facing) {
					case 2: 
						this.setMirrored(false);
						this.playAction(2);
						break;
					case 3: 
						this.setMirrored(true);
						this.playAction(2);
						break;
					case 0: 
						this.playAction(2);
						break;
					case 1: 
						this.playAction(2);
						break;
				}
				break;
		}
	}
	
	@Override
	public final void drawHighlight(CanvasPainter g, int sx, int sy) {
		
		// The hostile marker is drawn only while this monster is the selected object.
		if (ObjectManager.getSelected() == this) {
			GameHud.drawHostileMarker(g, sx, sy);
		}
	}
	
	@Override
	public final void updateMovement() {
		if (this.paused) {
			return;
		}
		
		// When no change is reported between the current and target offsets, the monster stops,
		// returns to idle and clears moving.
		if (!this.isPositionChanged(this.offsetX, this.offsetY, this.targetOffsetX, this.targetOffsetY)) {
			this.setAction((byte)0);
			this.clearMoving();
			return;
		}
		
		// setAction(10) is called only when the direction changes. Steps in a straight line
		// therefore do not restart the animation.
		byte direction = this.directionOf(this.offsetX, this.offsetY, this.targetOffsetX, this.targetOffsetY);
		if (this.facing != direction) {
			this.facing = direction;
			this.setAction((byte)10);
		}
		this.applyDirection(this.facing);
	}
}
