/*
 * Plays a frame-based sprite animation: init copies the sprite slots and selects action 0,
 * setAction picks a frame sequence from the layout, nextFrame steps through it, and draw renders
 * the current frame by passing its parts to drawLayer. Position, anchor offset and mirroring are
 * stored by the overridden setters and applied only at draw time, so they can change between
 * frames. Until init runs the sprite array is null, and nextFrame, draw, setAction and drawFrame
 * print a message and return.
 */
package com.ixvidor.util;

/**
 * 精灵动画播放器
 * 
 * 播放精灵动画的管理类,一个动画播放器,有帧映射数据,动画面板(精灵列表),动作数据
 * 
 */
public final class ActionPlayer extends Effect {
	/**
	 * Own copy of the sprite slots, indexed by values from layout.lookup; a null slot is skipped
	 * when drawing.
	 */
	private Effect[] sprites;
	/**
	 * Index into layout.parts of the frame being shown, read from frames at frameCursor.
	 */
	private int currentFrame;
	private int frameCursor;
	private int frameTotal;
	private int[] frames;
	private AnimationData layout;
	private int offsetX;
	private int offsetY;
	private boolean loop;
	private boolean actionFinished = true;
	private boolean mirrored;
	private int baseX;
	private int baseY;

	/**
	 * @param layer
	 *            精灵块管理类
	 * @param dataIndex
	 *            精灵数据管理类列表index
	 * @param offX
	 *            x 中心偏移
	 * @param offY
	 *            y 中心偏移
	 */
	private void drawLayer(CanvasPainter graphics, AnimationData layout,
			Effect[] layer, int dataIndex, int offX, int offY, boolean flip) {
		// Each row describes one part of the frame: a sprite index mapped through layout.lookup to
		// a slot, a transform code, and an x/y offset from the base.
		int[][] rows = layout.parts[dataIndex];
		int length = rows.length;
		for (int i = 0; i < length; i++) {
			int spriteIndex = rows[i][AnimationData.INDEX_SPRITE];
			int transform = rows[i][AnimationData.INDEX_TYPE];
			int x = rows[i][AnimationData.INDEX_X];
			int y = rows[i][AnimationData.INDEX_Y];
			final Effect sprite = layer[layout.lookup[spriteIndex]];
			if (null == sprite) {
				continue;
			}
			int sw = sprite.getWidth();
			int sh = sprite.getHeight();
			// Adjusts the offset so the part keeps its place under its transform. When flipped, x
			// is mirrored about the base and the code is swapped with its partner (0 and 2, 1 and
			// 3, 4 and 5, 6 and 7). Codes 4 to 7 use the height as the horizontal extent. Example:
			// code 0, x 10, width 16, flipped gives x = -10 - 15 = -25 and code 2. Any other code
			// passes through unchanged.
			switch (transform) {
				case 0:
					x = (flip ? 0 - x - (sw - 1) : x);
					if (flip) {
						transform = 2;
					}
					break;
				case 1:
					x = (flip ? 0 - x - (sw - 1) : x);
					y -= sh - 1;
					if (flip) {
						transform = 3;
					}
					break;
				case 2:
					x = (flip ? 0 - x : x - (sw - 1));
					if (flip) {
						transform = 0;
					}
					break;
				case 3:
					x = (flip ? 0 - x : x - (sw - 1));
					y -= sh - 1;
					if (flip) {
						transform = 1;
					}
					break;
				case 4:
					x = (flip ? 0 - x - (sh - 1) : x);
					if (flip) {
						transform = 5;
					}
					break;
				case 5:
					x = (flip ? 0 - x : x - (sh - 1));
					if (flip) {
						transform = 4;
					}
					break;
				case 6:
					y -= sw - 1;
					if (flip) {
						x = 0 - x - (sh - 1);
					}
					if (flip) {
						transform = 7;
					}
					break;
				case 7:
					if (flip) {
						x = 0 - x;
					} else {
						x = x - (sh - 1);
					}
					y -= sw - 1;
					if (flip) {
						transform = 6;
					}
					break;
			}

			// offX/offY are the base position from setX/setY, while the anchor adds the offsets
			// from setAnchorX/setAnchorY.
			int drawX = x + offX;
			int drawY = y + offY;
			// The transform travels through setTransform and the flip flag through setMirrored,
			// matching how this class reads them back.
			sprite.setAnchorX(x + offsetX);
			sprite.setAnchorY(y + offsetY);
			sprite.setX(drawX);
			sprite.setY(drawY);
			sprite.setTransform(transform);
			sprite.setMirrored(flip);
			sprite.draw(graphics);
		}
	}

	public AnimationData getLayout() {
		return layout;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public void setX(int baseX) {
		this.baseX = baseX;
	}

	@Override
	public void setY(int baseY) {
		this.baseY = baseY;
	}

	@Override
	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}

	@Override
	public void setTransform(int transform) {
	}

	@Override
	public void setAnchorX(int offsetX) {
		this.offsetX = offsetX;
	}

	@Override
	public void setAnchorY(int offsetY) {
		this.offsetY = offsetY;
	}

	/**
	 * 初始化 ActionPlayer
	 */
	public void init(Effect[] sprites, AnimationData layout) {
		this.layout = layout;
		// Copies the references into a new array, so setSprite and bindSprites change this
		// player's slots and not the caller's array.
		this.sprites = new Effect[sprites.length];
		for (int i = 0; i < this.sprites.length; i++) {
			this.sprites[i] = sprites[i];
		}
		setAction(0);
		// actionFinished is true right after init, even though setAction(0) cleared it.
		actionFinished = true;
	}

	/**
	 * 当前播放帧增加,不需要其他处理,在draw中每次都设置精灵属性
	 */
	public void nextFrame() {
		// A non-looping sequence holds on its last frame. actionFinished turns true on the first
		// overrun, in looping mode too, and stays true until setAction.
		if (sprites == null) {
			System.out.println("--精灵数据不存在--");
			return;
		}
		// Example with a 4-frame sequence: cursor 3 becomes 4, which reaches frameTotal, so it
		// wraps to 0 when looping or stays at 3 otherwise.
		frameCursor++;
		if (frameCursor >= frameTotal) {
			actionFinished = true;
			if (loop) {
				frameCursor = 0;
			} else {
				frameCursor = frameTotal - 1;
			}
		}
		currentFrame = frames[frameCursor];
	}

	/**
	 * 设置精灵管理列表中某一块动画
	 * 
	 * @param layerIndex
	 *            块index
	 */
	public void setSprite(int layerIndex, Effect sprite) {
		// Maps through layout.lookup the same way drawLayer finds a part's sprite, so layerIndex
		// is a part's sprite index rather than a slot.
		layerIndex = layout.lookup[layerIndex];
		sprites[layerIndex] = sprite;
	}

	public Effect[] getSprites() {
		return sprites;
	}

	/**
	 * 绘制精灵管理中的当前帧,一帧包含多块精灵图块
	 * 
	 * @param graphics
	 *            绘制图形
	 */
	@Override
	public final void draw(CanvasPainter graphics) {
		if (sprites == null) {
			System.out.println("--精灵数据不存在--");
			return;
		}
		drawLayer(graphics, layout, sprites, currentFrame, baseX, baseY,
				mirrored);
	}

	/**
	 * 设置精灵当前动作
	 * 
	 * @param action
	 *            精灵动作ID
	 */
	public final void setAction(int action) {
		if (sprites == null) {
			System.out.println("--设置精灵动作数据不存在--");
			return;
		}
		// An unknown action or an empty sequence throws before any field changes, so the current
		// action plays on.
		try {
			currentFrame = layout.sequences[action][0];
			frames = layout.sequences[action];
			frameTotal = layout.sequences[action].length;
			frameCursor = 0;
			actionFinished = false;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("设置动作错误,当前动作ID不存在或动作长度为0  ID" + action);
		}
	}

	public final void drawFrame(CanvasPainter graphics, int action) {

		if (sprites == null) {
			System.out.println("--精灵数据不存在--");
			return;
		}
		// Shows the first frame of the given action without touching the playback state; unlike
		// setAction there is no catch, so an unknown action throws.
		int animation = layout.sequences[action][0];
		drawLayer(graphics, layout, sprites, animation, baseX, baseY, mirrored);
	}

	public final boolean isFinished() {
		return actionFinished;
	}

	public void bindSprites(int[] indices, CyclicList pics, String[] id) {
		int length = indices.length;
		for (int i = 0; i < length; i++) {
			int index = indices[i];
			int slot = layout.lookup[index];
			String name = id[i];
			Object o = null;
			// Walks pics from its first entry until a name matches id[i]; if none matches, o ends
			// as null and the slot is cleared, so drawLayer skips it.
			for (pics.resetCursor(), o = pics.getFirst(); o != null
					&& !name.equals(((CanvasSprite) o).name);) {
				o = pics.next();
			}
			sprites[slot] = (Effect) o;
		}
	}

}
