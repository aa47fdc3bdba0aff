/*
 * Effect that draws one bitmap at a position with a transform. It stays invisible until setImage
 * receives a non-null image, which records the bitmap's size and marks the sprite ready to draw.
 */
package com.ixvidor.util;

public final class CanvasSprite extends Effect {

	private BitmapImage image;

	private int posX;
	private int posY;
	private int width;
	private int height;
	private int anchor;

	String name;

	public CanvasSprite() {
		this.finished = false;
	}

	@Override
	public final int getHeight() {
		return this.height;
	}

	@Override
	public final void setX(int x) {
		this.posX = x;
	}

	/**
	 * Anchor calls are ignored, since the anchor is fixed by setImage.
	 */
	@Override
	public final void setAnchorX(int x) {

	}

	@Override
	public final void setAnchorY(int x) {

	}

	@Override
	public final void draw(CanvasPainter g) {
		// Here finished means an image is loaded, not that the effect has ended.
		if (finished) {
			ResourceUtil.drawImageMode(g, image, posX, posY, anchor, transform);
		}
	}

	private int transform;

	/**
	 * 设置绘制时使用的变换
	 * 
	 * @param transform 变换
	 */
	@Override
	public final void setTransform(int transform) {
		this.transform = transform;
	}

	/**
	 * 设置图片
	 * @param image 特效图
	 */
	public final void setImage(BitmapImage image) {
		// A null image hides the sprite but keeps the previous bitmap and size.
		if (image == null) {
			this.finished = false;
			return;
		}
		this.image = image;
		this.width = image.bitmap.getWidth();
		this.height = image.bitmap.getHeight();
		this.anchor = 20;
		this.finished = true;
	}

	@Override
	public final void setMirrored(boolean mirrored) {
	}

	@Override
	public final int getWidth() {
		return this.width;
	}

	@Override
	public final void setY(int y) {
		this.posY = y;
	}

	/**
	 * @return 名称
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @param name 输入名称
	 */
	public final void setName(String name) {
		this.name = name;
	}
}
