/*
 * A map decoration of type 5. Each frame it draws its sprite buffer at its world position minus
 * the camera origin. update and renderAt are empty, so it never animates on its own or draws at an
 * arbitrary spot.
 */
package com.ixvidor.view.actor;

import com.ixvidor.util.ActionPlayer;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.view.map.Camera;

public final class Decoration extends Unit {
	
	
	
	
	public Decoration() {
		this.type = 5;
		this.buffer = new ActionPlayer();
	}
	
	@Override
	public final void render(CanvasPainter g) {
		int sx = this.posX - Camera.getCameraX();
		int sy = this.posY - Camera.getCameraY();
		g.setColor(0);
		this.syncBuffer(g, sx, sy);
	}
	
	@Override
	public final void renderAt(CanvasPainter g, int x, int y, boolean reverse) {
	}
	
	@Override
	public final void update() {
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
