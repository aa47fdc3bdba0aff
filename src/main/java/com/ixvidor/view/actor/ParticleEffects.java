/*
 * Runs three kinds of short-lived screen effects for the game view. Floating numbers are appended
 * by spawnEffect, and each drawEffects call draws them at camera-relative positions, moves them
 * and drops finished ones. Notices are queued by addNotice, moved into five fixed slots by
 * updateNotices and painted by drawNotices, so updateNotices must run every frame for queued
 * notices to appear. Spark, glow and burst each keep a frame index that advances on every draw
 * call; startSpark and startGlow reset theirs, and the active flags report whether a cycle is
 * still playing.
 */
package com.ixvidor.view.actor;

import com.ixvidor.cache.SpriteCache;
import com.ixvidor.util.BitmapImage;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.CyclicList;
import com.ixvidor.util.LayoutGroup;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.map.Camera;

/**
 * Drives floating number effects, a queue feeding five sliding notice slots, and looping sprite frame
 * counters.
 */
public final class ParticleEffects {
	
	// items
	private CyclicList effectQueue = new CyclicList();
	/**
	 * Holds notices in arrival order until a slot is free; addNotice appends here and
	 * updateNotices takes from the front.
	 */
	private CyclicList noticeQueue = new CyclicList();
	/**
	 * Five display slots, where a null entry marks a free slot.
	 */
	private SlidingNotice[] notices;
	private int[] noticeOffsets;
	
	// animations
	private int sparkIndex;
	/**
	 * Set by startSpark and cleared by drawSpark after its last frame, so callers can poll
	 * isSparkActive to know when to stop drawing.
	 */
	private boolean sparkActive;
	private int burstIndex;
	private boolean burstActive;
	private int headTipIndex;
	private final int[] headTipFrames = {0,1,2};
	private final int[] sparkFrames = {0,1,2};
	private final int[] burstFrames = {0,1,2,3};
	private int glowIndex;
	private boolean glowActive;
	private final int[] glowFrames = {0,1,2,3};
	
	public ParticleEffects() {
		initNotices();
	}
	
	private void initNotices() {
		notices = new SlidingNotice[5];
		noticeOffsets = new int[notices.length];
		for (int i = 0; i < notices.length; i++) {
			// Offsets step down by lineHeight + 20 per slot. With lineHeight 30, the offsets
			// are 240, 190, 140, 90 and 40.
			noticeOffsets[i] = 240 - (GameView.lineHeight + 20) * i;
		}
	}

	/**
	 * Refill happens only on the null branch, so a slot emptied in this call is refilled on the
	 * next call, and a newly placed notice is first updated on the following call. With all five
	 * slots free and seven notices queued, five appear and two wait.
	 */
	public final void updateNotices() {
		for (int i = 0; i < notices.length; i++) {
			// An empty slot takes the next queued notice, placed at the right layout edge and
			// stacked upward by slot. With layoutHeight 480 and lineHeight 30, slot 0 sits at y
			// 380 and slot 1 at y 330.
			if (notices[i] == null) {
				if (noticeQueue.getFirst() != null) {
					notices[i] = (SlidingNotice) noticeQueue.getFirst();
					notices[i].setPosition(GameView.layoutWidth, GameView.layoutHeight - 100 - (GameView.lineHeight + 20) * i);
					noticeQueue.removeFirst();
				}
			} else {
				notices[i].update();
				if (notices[i].isIdle()) {
					notices[i] = null;
				}
			}
		}
	}
	
	/**
	 * Each live effect is drawn once per call, then moved and stepped. With eight offsets, an
	 * effect is drawn eight times, is marked finished after the eighth draw and is removed on the
	 * ninth call. An effectType with no case, such as 5, draws nothing but still moves and
	 * finishes on the same schedule.
	 */
	public final void drawEffects(CanvasPainter canvas) {
		effectQueue.resetCursor();
		Effect effect = (Effect) effectQueue.getFirst();
		while (effect != null) {
			if (effect.finished) {
				effectQueue.removeCurrent();
			} else {
				if (!effect.finished) {
					// Effect positions are world coordinates, so subtracting the camera position
					// keeps effects fixed to the map as the camera scrolls.
					final int screenX = effect.x - Camera.getCameraX();
					final int screenY = effect.y - Camera.getCameraY();
					final int value = effect.value;
					switch (effect.effectType){
					case 0 :
						ResourceUtil.drawNumber(canvas, SpriteCache.numberWhiteZero, SpriteCache.whiteNumberWidth, SpriteCache.whiteNumberHeight, value, screenX, screenY, SpriteCache.whiteNumberWidth,1);
						break;
					case 1 :
						ResourceUtil.drawNumber(canvas, SpriteCache.numberWhiteOne, SpriteCache.whiteNumberWidth2, SpriteCache.whiteNumberHeight2, value, screenX, screenY, SpriteCache.whiteNumberWidth2,1);
						break;
					case 2 :
						ResourceUtil.drawNumber(canvas, SpriteCache.numberYellowZero, SpriteCache.yellowNumberWidth, SpriteCache.yellowNumberHeight, value, screenX, screenY, SpriteCache.yellowNumberWidth,1);
						break;
					case 3 :
						ResourceUtil.drawNumber(canvas, SpriteCache.numberYellowOne, SpriteCache.yellowNumberWidth2, SpriteCache.yellowNumberHeight2, value, screenX, screenY, SpriteCache.yellowNumberWidth2,1);
						break;
					case 4 :
						ResourceUtil.drawNumber(canvas, SpriteCache.numberRedZero, SpriteCache.redNumberWidth, SpriteCache.redNumberHeight, value, screenX, screenY, SpriteCache.redNumberWidth,1);
						break;
					case 6 :
						ResourceUtil.drawNumber(canvas, SpriteCache.numberGreenZero, SpriteCache.greenNumberWidth, SpriteCache.greenNumberHeight, value, screenX, screenY, SpriteCache.greenNumberWidth,1);
						break;
					case 7 :
						ResourceUtil.drawNumber(canvas, SpriteCache.numberBlueZero, SpriteCache.blueNumberWidth, SpriteCache.blueNumberHeight, value, screenX, screenY, SpriteCache.blueNumberWidth,1);
						break;
					case 8 :
						ResourceUtil.drawNumber(canvas, SpriteCache.dodgeImage, SpriteCache.dodgeWidth, SpriteCache.dodgeHeight, value, screenX, screenY, SpriteCache.blueNumberWidth,1);
						break;
					case 9 :
						ResourceUtil.drawNumber(canvas, SpriteCache.missImage, SpriteCache.missWidth, SpriteCache.missHeight, value, screenX, screenY, SpriteCache.blueNumberWidth,1);
						break;
					}
				}
				// 将纵坐标加上偏移量
				effect.y += effect.offsets[effect.step];
				effect.step++;
				if (effect.step >= effect.offsets.length) {
					effect.finished = true;
				}
			}
			effect = (Effect) effectQueue.next();
		}
	}
	
	/**
	 * The new effect starts at step 0 and is first drawn on the next drawEffects call, after any
	 * effects already queued.
	 */
	public final void spawnEffect(int value, int effectType, int x, int y) {
		Effect effect = new Effect(this);
		effect.value = value;
		effect.finished = false;
		effect.step = 0;
		effect.x = x;
		effect.y = y;
		effect.effectType = effectType;
		effectQueue.addLast(effect);
	}
	
	/**
	 * Draws the current frame and then advances, so three calls play one cycle, and the third call
	 * wraps the index and clears sparkActive. It never checks sparkActive itself, so the frames
	 * keep looping while the caller keeps calling.
	 */
	public final void drawSpark(CanvasPainter canvas, int x, int y) {
		final int frame = sparkFrames[sparkIndex];
		canvas.drawBitmapAligned(SpriteCache.injuredFrames[frame], x, y, 3);
		
		sparkIndex++;
		if (sparkIndex >= sparkFrames.length) {
			sparkIndex = 0;
			sparkActive = false;
		}
	}
	
	public final void drawHeadTip(CanvasPainter canvas, int x, int y, int headTip) {
		BitmapImage image = null;
		// The frame is read before the switch, so headTipIndex must be in range even when headTip
		// is 0. This method never advances the frame; only advanceHeadTip does.
		final int frame = headTipFrames[headTipIndex];
		switch(headTip) {
		case 0:
			return;
		case 1:
			image = SpriteCache.headTipE1Frames[frame];
			break;
		case 2:
			image = SpriteCache.headTipE2Frames[frame];
			break;
		case 3:
			image = SpriteCache.headTipE3Frames[frame];
			break;
		case 4:
			image = SpriteCache.headTipQ1Frames[frame];
			break;
		case 5:
			image = SpriteCache.headTipQ2Frames[frame];
			break;
		case 6:
			image = SpriteCache.headTipQ3Frames[frame];
			break;
		}
		canvas.drawBitmapAligned(image, x, y, 33);
	}
	
	/**
	 * The notice shows only once a later updateNotices call finds a free slot.
	 */
	public final void addNotice(LayoutGroup notice) {
		SlidingNotice slidingNotice = new SlidingNotice(this);
		slidingNotice.setSprite(notice);
		noticeQueue.addLast(slidingNotice);
	}
	
	/**
	 * This wraps with no active flag, so the head tip loops for as long as it is advanced.
	 */
	public final void advanceHeadTip() {
		headTipIndex++;
		if (headTipIndex >= headTipFrames.length) {
			headTipIndex = 0;
		}
	}
	
	public final void drawNotices(CanvasPainter canvas) {
		for (int i = 0; i < notices.length; i++) {
			if (notices[i] != null) {
				notices[i].draw(canvas);
			}
		}
	}
	
	/**
	 * Plays four frames in turn and wraps to frame 0 after the fourth call; like drawSpark, it
	 * never checks its own flag.
	 */
	public final void drawBurst(CanvasPainter canvas, int x, int y) {
		final int frame = burstFrames[burstIndex];
		canvas.drawBitmapAligned(SpriteCache.soulFrames[frame], x, y, 33);
		burstIndex++;
		if (burstIndex >= burstFrames.length) {
			burstIndex = 0;
			burstActive = false;
		}
	}
	
	public final boolean isSparkActive() {
		return sparkActive;
	}
	
	/**
	 * The fourth call wraps glowIndex and clears glowActive, which isGlowActive then reports.
	 */
	public final void drawGlow(CanvasPainter canvas, int x, int y) {
		final int frame = glowFrames[glowIndex];
		canvas.drawBitmapAligned(SpriteCache.deathFrames[frame], x, y, 33);
		glowIndex++;
		if (glowIndex >= glowFrames.length) {
			glowIndex = 0;
			glowActive = false;
		}
	}
	
	/**
	 * Resetting the index restarts the animation at frame 0 even in the middle of a cycle.
	 */
	public final void startSpark() {
		sparkActive = true;
		sparkIndex = 0;
	}
	
	public final boolean isGlowActive() {
		return glowActive;
	}
	
	public final void startGlow() {
		glowActive = true;
		glowIndex = 0;
	}
	
	/**
	 * One floating number queued by spawnEffect: value is the number drawn, effectType picks the
	 * digit set, and y moves by offsets[step] after each draw, rising fast and then slowing.
	 */
	private static final class Effect {
		private final ParticleEffects owner;
		int x;
		int y;
		int value;
		boolean finished;
		int step;
		/**
		 * The offsets sum to -21, so an effect ends 21 pixels above its spawn point, and its last
		 * two draws hold still.
		 */
		final int[] offsets = {-6, -5, -4, -3, -2, -1, 0, 0};
		int effectType;
		
		Effect(ParticleEffects owner) {
			this.owner = owner;
		}
	}
}
