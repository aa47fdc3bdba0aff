/*
 * Holds the state for a thin vertical progress bar and for arrow markers drawn around a point,
 * including a short flash that alternates two arrow images. setProgress and setSlot configure it,
 * startFlash begins the flash, and each draw method paints from that state, with enabled gating
 * all marker drawing.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.util.BitmapImage;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.ResourceUtil;

/**
 * 进度条及两侧闪烁的箭头标记
 */

public final class ProgressMarker
{
  private static int defaultFrames = 3;
  private boolean flashing;
  
  private int remaining;
  private boolean enabled;
  private int slotIndex;
  public int markWidth;
  public int markHeight;
  private int fillHeight;
  private int totalValue;
  private int maxHeight;
  private boolean visible;

  public ProgressMarker(){
		
  }
	
  /**
   * drawCentered uses masks 4 and 8 for the left and right points and 16 and 32 for the points
   * above and below; any other mask draws nothing.
   */
  private static void drawMarker(CanvasPainter g, BitmapImage marker, int x, int y, int mask) {
    switch (mask) {
    case 4:
      ResourceUtil.drawImageMode(g, marker, x, y, 10, 2);
      break;
    case 8:
      g.drawBitmapAligned(marker, x, y, 6);
      break;
    case 16:
      ResourceUtil.drawImageMode(g, marker, x, y, 33, 6);
      break;
    case 32:
      ResourceUtil.drawImageMode(g, marker, x, y, 17, 5);
    }
  }
	
  /**
   * Starts a countdown of defaultFrames draw calls; with 3, drawFlash shows the focus arrows, then
   * the plain ones, then the focus ones again, and stops.
   */
  public final void startFlash()
  {
    this.flashing = true;
    this.remaining = ProgressMarker.defaultFrames;
  }
  
  /**
   * The bar is hidden when total is below max; otherwise fill is raised to at least 1 and both
   * mark sizes are fixed at 5.
   */
  public final void setProgress(int fill, int max, int total) {
    if (total < max) {
      this.visible = false;
    }
    else {
      this.markHeight = 5;
      this.maxHeight = max;
      this.totalValue = total;
      this.markWidth = 5;
      this.fillHeight = fill;
      if (this.fillHeight <= 0) {
        this.fillHeight = 1;
      }
      this.visible = true;
    }
  }
  
  public final void setSlot(int slot, boolean enabled) {
    this.slotIndex = slot;
    this.enabled = enabled;
  }
  
  public final void drawCentered(CanvasPainter g, int x, int y, int width) {
    if (this.enabled) {
      BitmapImage marker = UiImages.arrowFocus;
      drawMarker(g, marker, x - (width >> 1), y, 4);
      drawMarker(g, marker, (width >> 1) + x, y, 8);
      drawMarker(g, marker, x, y - 40, 16);
      drawMarker(g, marker, x, y + 40, 32);
    }
  }

  public final void drawPair(CanvasPainter g, int slot, int x, int y, int width) {
    if (this.enabled) {
      BitmapImage marker = null;
      // Slots 0 to 3 choose the arrow image; values outside 0 to 4 return without drawing.
      switch (slot) {
      case 0:
        marker = UiImages.arrowBlueFocus;
        break;
      case 1:
        marker = UiImages.arrowBlue;
        break;
      case 2:
        marker = UiImages.arrow;
        break;
      case 3:
        marker = UiImages.arrowFocus;
        break;
      case 4:
        break;
      default:
        return;
      }
      int rightX = (width >> 1) + x;
      drawMarker(g, marker, x - (width >> 1), y, 4);
      drawMarker(g, marker, rightX, y, 8);
    }
  }

  public final void drawFlash(CanvasPainter g, int x, int y, int width) {
    if ((this.enabled) && 
      (this.flashing)) {
      BitmapImage arrow = UiImages.arrow;
      BitmapImage arrowFocus = UiImages.arrowFocus;
      int leftX = x - (width >> 1);
      int rightX = (width >> 1) + x;
      if (this.remaining % 2 != 0) {
        drawMarker(g, arrowFocus, leftX, y, 4);
        drawMarker(g, arrowFocus, rightX, y, 8);
      }
      else {
        drawMarker(g, arrow, leftX, y, 4);
        drawMarker(g, arrow, rightX, y, 8);
      }
      // One step per call, so the flash length is counted in draw calls, not in time.
      this.remaining -= 1;
      if (this.remaining <= 0) {
        this.remaining = 0;
        this.flashing = false;
      }
    }
  }

  public final boolean isVisible()
  {
    return this.visible;
  }
  
  public final void drawBar(CanvasPainter g, int x, int y, int height) {
    if (this.visible) {
      g.setColor(0);
      g.fillRect(x, y, this.markHeight, this.maxHeight);
      // The fill is shifted down by the empty share scaled to height: max 100, fill 40, height 80
      // and total 200 give (100 - 40) * 80 / 200 = 24.
      int t = (this.maxHeight - this.fillHeight) * height / this.totalValue;
      g.setColor(7758932);
      g.fillRect(x, t + y, this.markWidth, this.fillHeight);
    }
  }
}
