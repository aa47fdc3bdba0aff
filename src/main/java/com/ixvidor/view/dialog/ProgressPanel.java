/*
 * Draws a centred frame holding a bar that fills in proportion to elapsed over duration, and hides
 * itself on key 18. The constructor scales the shared frame size and this instance's bar size from
 * reference values by the layout-to-screen ratio, and centres both. onShow recomputes elapsed from
 * startTime, capped at duration. In states 16 and 24, hiding also sends a code, shows the overlay
 * and sets the state's guide subtitle.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.view.canvas.GameView;

public final class ProgressPanel extends PopupItem {
	
	private static int offsetX;
	private static int offsetY;
	private static int barWidth = 200;
	private static int barHeight = 10;
	private static int panelWidth = 220;
	private static int panelHeight = 50;
	private static ProgressPanel instance = null;
	private boolean visible;
	private int elapsed;
	private int duration;
	private long startTime = 0L;
	private int width;
	private int height;
	private int left;
	private int top;
	
	public ProgressPanel(final Screen stage) {
        super((byte)0, (short)0, (short)0, (short)0, (short)0, stage);
        // The statics are reset before scaling, so each new instance scales from 200, 10, 220 and
        // 50 rather than compounding a previous result. For example, layoutWidth 480 over width
        // 240 gives panelWidth 440.
        ProgressPanel.barWidth = 200;
        ProgressPanel.barHeight = 10;
        ProgressPanel.panelWidth = 220;
        ProgressPanel.panelHeight = 50;
        this.width = (ProgressPanel.barWidth * GameView.layoutWidth) / ScreenInfo.width;
        this.height = (ProgressPanel.barHeight * GameView.layoutHeight) / ScreenInfo.height;
        this.left = (GameView.layoutWidth - this.width) >> 1;
        this.top = (GameView.layoutHeight - this.height) >> 1;
        ProgressPanel.panelWidth = (ProgressPanel.panelWidth * GameView.layoutWidth) / ScreenInfo.width;
        ProgressPanel.panelHeight = (ProgressPanel.panelHeight * GameView.layoutHeight) / ScreenInfo.height;
        ProgressPanel.offsetX = (GameView.layoutWidth - ProgressPanel.panelWidth) >> 1;
        ProgressPanel.offsetY = (GameView.layoutHeight - ProgressPanel.panelHeight) >> 1;
	}
	
	@Override
	public final void draw(final CanvasPainter g) {
		if (this.visible) {
			ResourceUtil.resetClip(g);
			FrameDrawer.drawFrameStyle(g, 4, ProgressPanel.offsetX, ProgressPanel.offsetY, ProgressPanel.panelWidth, ProgressPanel.panelHeight);
			// A zero duration draws only the frame, which also keeps the division below from
			// hitting zero.
			if (this.duration > 0) {
				// The fill stays inside a one-pixel border. For example, elapsed 500, width 202
				// and duration 1000 give 500*200/1000 = 100 pixels.
				final int fillWidth = this.elapsed * (this.width - 2) / this.duration;
				g.setColor(16777215);
				g.fillRect(this.left, this.top, this.width, this.height);
				g.setColor(16711680);
				g.fillRect(this.left + 1, this.top + 1, fillWidth, this.height - 2);
			}
		}
	}
	
	@Override
	public final void onNeighborChanged(final PopupItem linkedItem) {
	}
	
	public final boolean isVisible() {
		return this.visible;
	}
	
	@Override
	protected final void handleKeys() {
		// Key 18 hides the panel in every state. Only states 16 and 24 also notify the server.
		if (GameView.consumeKeyAction(18)) {
			this.visible = false;
			switch (this.stage.state) {
				case 16:
				case 24: {
					SocketClient.getInstance().send(1048586);
					GameView.showOverlay();
					GuideManager.getInstance().findByType(this.stage.state).popup.setSubtitle("返回");
					break;
				}
			}
		}
	}
	
	@Override
	public final void drawFocus(final CanvasPainter g) {
	}
	
	@Override
	public final void drawOverlay(final CanvasPainter g) {
	}
	
	@Override
	protected final boolean isMenuOpen() {
		// Never has a menu open.
		return false;
	}
	
	@Override
	public final void handleMenuKeys() {
	}
	
	@Override
	public final void onShow() {
		this.elapsed = (int)(System.currentTimeMillis() - this.startTime);
		// elapsed is capped so the fill never exceeds the bar, even after duration has passed.
		if (this.elapsed > this.duration) {
			this.elapsed = this.duration;
		}
	}
	
	@Override
	protected final void onPointerDown() {
	}
	
	@Override
	protected final void onPointerUp() {
	}
	
	@Override
	public final void onSelect() {
	}
	
	@Override
	protected final void onDeselect() {
	}
	
	@Override
	protected final void onLayout() {
	}
}
