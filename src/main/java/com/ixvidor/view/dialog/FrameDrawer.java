/*
 * Draws the dialog chrome for the game view onto a CanvasPainter: tiled backgrounds, framed panels
 * picked by a style number, text labels set inside those frames, item icons with counts, popups
 * and tooltips that place a LayoutGroup inside a frame, and a bottom confirm bar. The label, popup
 * and tooltip methods build on drawFrameStyle and the private frame helpers, which tile or stamp
 * images from UiImages and hand text and numbers to ResourceUtil. Many paths set a clip rectangle
 * and some end with ResourceUtil.resetClip, but not every style resets it, so callers should not
 * assume the clip is cleared. The only state kept between calls is scrollOffset, which every
 * style-6 label shares.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.util.BitmapImage;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.LayoutGroup;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.view.canvas.GameView;

public final class FrameDrawer {

	// horizontal position of the scrolling text drawn by label style 6
	private static int scrollOffset = 0;

	  /**
	   * Covers the band starting at x 0 and y top with UiImages.chatBanner tiles. Each count is
	   * rounded up by adding one, so the grid always reaches past the band and the clip trims the
	   * overflow; for example, height 100 with 32-pixel tiles gives 4 rows, 128 pixels, cut back
	   * to 100. A tile width or height of 0 would throw on the division.
	   */
	  public static void drawTiledBackground(CanvasPainter canvasPainter,
	      int top, int width, int height) {
	    BitmapImage image = UiImages.chatBanner;
	    int tileWidth = image.getWidth();
	    int tileHeight = image.getHeight();
	    int vCount = height / tileHeight + 1;
	    int hCount = width / tileWidth + 1;
	    int startX = 0;
	    int startY = top;
	    // The clip is needed because the last row and column overhang the band.
	    canvasPainter.clipRect(0, top, width, height);
	    for (int i = 0; i < vCount; i++) {
	      for (int j = 0; j < hCount; j++) {
	        int x = startX + j * tileWidth;
	        int y = startY + i * tileHeight;
	        canvasPainter.drawBitmapAligned(image, x, y, 0);
	      }
	    }

	    ResourceUtil.resetClip(canvasPainter);
	  }

	  /**
	   * Lays UiImages.buttonBoard tiles along the box, clipped to it. hCount is width / tileWidth
	   * + 1 when the box is wider than one tile and 1 otherwise, and the loop runs from hCount
	   * down to 0, so hCount + 1 tiles are drawn; for example, width 100 with 30-pixel tiles gives
	   * hCount 4 and tiles at x, x+30, up to x+120.
	   */
	  public static void drawTileRow(CanvasPainter canvasPainter,
	      int x, int y, int width, int height) {
	    BitmapImage image = UiImages.buttonBoard;
	    int tileWidth = image.getWidth();
	    int hCount = (width > tileWidth) ? (width / tileWidth + 1) : 1;
	    int startX = x;
	    // The row is placed from the box's bottom edge, y + height, and drawn with mode 36.
	    int startY = y + height;
	    canvasPainter.clipRect(x, y, width, height);

	    for (int i = hCount; i >= 0; i--) {
	      int px = startX + i * tileWidth;
	      canvasPainter.drawBitmapAligned(image, px, startY, 36);
	    }

	    ResourceUtil.resetClip(canvasPainter);
	  }

	  /**
	   * Draws one fill or frame style into the box. Styles 7, 11 and 12 hand off to private
	   * helpers, styles 4 and 13 share one panel, and an unlisted style draws nothing.
	   */
	  public static final void drawFrameStyle(CanvasPainter canvasPainter, int style, int x, int y,
			  int width, int height) {
	    switch (style) {
	      case 0:
	        canvasPainter.clipRect(x, y, width, height);
	        canvasPainter.setColor(0x5073);
	        canvasPainter.fillRect(x, y, width, height);
	        break;
	      case 6:
	    	canvasPainter.clipRect(x, y, width, height);
	        canvasPainter.setColor(0x32f55);
	        canvasPainter.fillRect(x, y, width, height);
	        break;
	      case 7:
	        drawBorderFrame(canvasPainter, x, y, width, height);
	        break;
	      case 8:
	    	canvasPainter.clipRect(x, y, width, height);
	        canvasPainter.setColor(0x0);
	        canvasPainter.fillRect(x, y, width, height);
	        break;
	      case 1:
	    	canvasPainter.clipRect(x, y, width, height);
	        ResourceUtil.setColor(canvasPainter, 0x5c7d);
	        break;
	      case 10:
	    	canvasPainter.clipRect(x, y, width, height);
	        canvasPainter.setColor(0x22221a);
	        canvasPainter.fillRect(x, y, width, height);
	        break;
	      case 11:
	        drawPlainPanel(canvasPainter, x, y, width, height);
	        break;
	      case 12:
	        drawCornerFrame(canvasPainter, x, y, width, height);
	        break;
	      case 9:
	        // Body fill, then three nested outlines: insets 0 and 2 in one colour and inset 1
	        // between them in another, then pattern1 stamped one pixel inside each corner.
	        canvasPainter.setColor(0x0, 0x50, 0x73);
	        canvasPainter.fillRect(x, y, width, height);
	        canvasPainter.setColor(0x7089);
	        canvasPainter.strokeRect(x, y, width - 1, height - 1);
	        canvasPainter.strokeRect(x + 2, y + 2, width - 5, height - 5);
	        canvasPainter.setColor(0xC8E29D);
	        canvasPainter.strokeRect(x + 1, y + 1, width - 3, height - 3);
	        // This local stays in scope for the later cases of the switch; cases 4 and 13 assign
	        // it before their own use.
	        BitmapImage image = UiImages.pattern1;
	        ResourceUtil.drawImageMode(canvasPainter, image,
	            x + 1, y + 1, 20, 0);
	        ResourceUtil.drawImageMode(canvasPainter, image,
	            x + 1, y + height - 1, 36, 6);
	        ResourceUtil.drawImageMode(canvasPainter, image,
	            x + width - 1, y + 1, 24, 2);
	        ResourceUtil.drawImageMode(canvasPainter, image,
	            x + width - 1, y + height - 1, 40, 3);
	        ResourceUtil.resetClip(canvasPainter);
	        break;
	      case 5:
	    	drawTiledFill(canvasPainter, x, y, width, height);
	    	canvasPainter.clipRect(x, y, width, height);
	        ResourceUtil.resetClip(canvasPainter);
	        break;
	      case 2:
	        canvasPainter.clipRect(x, y, width, height);
	        ResourceUtil.setColor(canvasPainter, 0x2b3b);
	        ResourceUtil.setColor(canvasPainter, 0x455e);
	        ResourceUtil.setColor(canvasPainter, 0x5c7d);
	        ResourceUtil.setColor(canvasPainter, 0x318b9c);
	        break;
	      // style 4 draws the same panel as style 13
	      case 4:
	      case 13:
	        // Order matters: panel3 goes down first as the body. The bottom and right strips are
	        // placed by subtracting the strip's own height or width, then the left and top strips
	        // follow, and the corners go last so they cover the strip ends.
	        canvasPainter.clipRect(x, y, width, height);

	        canvasPainter.drawBitmapAligned(UiImages.panel3, x, y, 0);
	        ResourceUtil.drawImageMode(canvasPainter, UiImages.panel3Horizontal,
	            x, y + height - UiImages.panel3Horizontal.getHeight(), 0, 3);
	        ResourceUtil.drawImageMode(canvasPainter, UiImages.panel3Vertical,
	            x + width - UiImages.panel3Vertical.getWidth(), y, 0, 3);
	        ResourceUtil.drawImageMode(canvasPainter, UiImages.panel3Vertical,
	            x, y, 0, 0);
	        ResourceUtil.drawImageMode(canvasPainter, UiImages.panel3Horizontal,
	            x, y, 0, 0);

	        // Corners use the same mode pairs as the other frames: 20/0 top-left, 36/6
	        // bottom-left, 24/2 top-right and 40/3 bottom-right.
	        image = UiImages.panel3Corner;
	        ResourceUtil.drawImageMode(canvasPainter, image, x, y, 20, 0);
	        ResourceUtil.drawImageMode(canvasPainter, image, x, y + height, 36,
	            6);
	        ResourceUtil.drawImageMode(canvasPainter, image, x + width, y, 24, 2);
	        ResourceUtil.drawImageMode(canvasPainter, image, x + width, y + height,
	            40, 3);
	        ResourceUtil.resetClip(canvasPainter);
	        break;
	      case 3:
	        drawPlainPanel(canvasPainter, 0, 30, width, height);
	        drawCornerFrame(canvasPainter, 14, 38, 774, 390);
	    }
	  }

	  /**
	   * Draws text over a background chosen by style, passing the highlight and shadow colours
	   * straight to ResourceUtil.drawGradientText. Where text is centred in the box, y is y +
	   * (height - textHeight >> 1); the subtraction binds before the shift, so height 40 with
	   * lineHeight 16 puts the text 12 pixels down. Unlisted styles draw nothing.
	   */
	  public static void drawLabel(CanvasPainter canvasPainter,
	      int style, int highlightColor, int shadowColor, String text, int x, int y, int width,
	      int height) {
	    int textHeight = GameView.lineHeight;
	    switch (style) {
	      // Text only, with no background: x is the box centre and mode is 17.
	      case 0:
	        ResourceUtil.drawGradientText(canvasPainter, text,
	            x + (width >> 1), y + (height - textHeight >> 1),
	            highlightColor, shadowColor, 17);
	        break;

	      case 1:
	        // a null label fails here, before anything is drawn
	        text.length();
	        drawBorderFrame(canvasPainter, x, y, width, height);
	        ResourceUtil.drawGradientText(canvasPainter, text,
	            x + (width >> 1), y + (height - textHeight >> 1),
	            highlightColor, shadowColor, 17);
	        break;

	      case 3:
	        text.length();
	        // Style 3 puts a tile row behind the centred text.
	        drawTileRow(canvasPainter, x, y, width, height);
	        ResourceUtil.drawGradientText(canvasPainter, text,
	            x + (width >> 1), y + (height - textHeight >> 1),
	            highlightColor, shadowColor, 17);
	        break;

	      case 4:
	        text.length();
	        // Styles 4 and 5 reuse frame styles 9 and 7 as the background.
	        drawFrameStyle(canvasPainter, 9, x, y, width, height);
	        ResourceUtil.drawGradientText(canvasPainter, text, x + (width >> 1),
	            (height - textHeight >> 1) + y, highlightColor, shadowColor, 17);
	        break;

	      case 5:
	        text.length();
	        drawFrameStyle(canvasPainter, 7, x, y, width, height);
	        ResourceUtil.drawGradientText(canvasPainter, text, x + (width >> 1),
	            (height - textHeight >> 1) + y, highlightColor, shadowColor, 17);
	        break;

	      case 6:
	        // text scrolls left and restarts at the right edge once fully out of view
	        int textWidth = text.length() * GameView.charWidth;
	        int newY = y + (height - textHeight >> 1);
	        drawTiledFill(canvasPainter, x, y, width, height);
	        ResourceUtil.drawGradientText(canvasPainter, text, scrollOffset, newY,
	            highlightColor, shadowColor, 20);
	        scrollOffset -= 4;
	        if (scrollOffset + textWidth <= 0) {
	          scrollOffset = GameView.layoutWidth;
	        }
	        break;

	      case 15: {
	        // Styles 15 and 10 ignore width and height and centre on the button image instead:
	        // labelX is the image's middle, drawn with mode 17.
	        int labelX = x + (UiImages.smallButton.getWidth() >> 1);
	        int labelY = y + (UiImages.smallButton.getHeight() - textHeight >> 1);
	        canvasPainter.drawBitmapAligned(UiImages.smallButton, x, y, 0);
	        ResourceUtil.drawGradientText(canvasPainter, text, labelX, labelY,
	            highlightColor, shadowColor, 17);
	        break;
	      }

	      case 10: {
	        int labelX = x + (UiImages.largeButton1.getWidth() >> 1);
	        int labelY = y + (UiImages.largeButton1.getHeight() - textHeight >> 1);
	        canvasPainter.drawBitmapAligned(UiImages.largeButton1, x, y, 0);
	        ResourceUtil.drawGradientText(
	            canvasPainter, text, labelX, labelY, highlightColor, shadowColor, 17);
	        break;
	      }

	      case 13: {
	        canvasPainter.clipRect(x, y, width, height);
	        int buttonWidth = UiImages.largeButton1.getWidth();
	        int buttonHeight = UiImages.largeButton1.getHeight();
	        // The shift applies to the difference, so the button is centred across the whole
	        // layout width whatever x is; for example, layoutWidth 800 and a 200-pixel button give
	        // buttonX 300.
	        int buttonX = GameView.layoutWidth - buttonWidth >> 1;
	        int buttonY = (UiImages.bar.getHeight() - buttonHeight >> 1) + y;
	        // Here x is the text's left edge, found by halving the free width from the measured
	        // text, and it is drawn with mode 20. The styles using mode 17 pass the centre
	        // instead.
	        int labelX = buttonX + (buttonWidth - GameView.textMeter.measure(text) >> 1);
	        int labelY = buttonY + (buttonHeight - textHeight >> 1);
	        canvasPainter.drawBitmapAligned(UiImages.bar, x, y, 0);
	        canvasPainter.drawBitmapAligned(UiImages.largeButton1, buttonX, buttonY, 0);
	        ResourceUtil.drawGradientText(canvasPainter, text, labelX, labelY,
	            highlightColor, shadowColor, 20);
	        ResourceUtil.resetClip(canvasPainter);
	        break;
	      }

	      case 14: {
	        canvasPainter.clipRect(x, y, width, height);
	        // Same left-edge approach as style 13, but relative to x and the selectButton image.
	        int labelX = x + (UiImages.selectButton.getWidth()
	            - GameView.textMeter.measure(text) >> 1);
	        int labelY = y + (UiImages.selectButton.getHeight() - textHeight >> 1);
	        canvasPainter.drawBitmapAligned(UiImages.selectButton, x, y, 0);
	        ResourceUtil.drawGradientText(canvasPainter, text, labelX, labelY,
	            highlightColor, shadowColor, 20);
	        ResourceUtil.resetClip(canvasPainter);
	        break;
	      }

	      case 2:
	        text.length();
	        textHeight = GameView.lineHeight;
	        int centerX = x + (width >> 1);
	        int centerY = y + (height - textHeight >> 1);
	        BitmapImage image = UiImages.gridLabel;
	        // Each slot is half the image width; for example, a 40-pixel image gives 20-pixel
	        // slots, and width 100 gives 5 slots. Each slot is clipped to 20 pixels starting 5
	        // pixels right of the slot, with the image shifted half a slot left.
	        int tileWidth = image.getWidth() >> 1;
	        int tileHeight = image.getHeight();
	        int tileCount = width / tileWidth;
	        int startX = x;
	        int startY = y;
	        for (int i = 0; i < tileCount; i++) {
	          int px = startX + i * tileWidth;
	          canvasPainter.clipRect(px + 5, startY, tileWidth, tileHeight);
	          canvasPainter.drawBitmapAligned(image, x + (i * tileWidth) - (tileWidth >> 1), startY, 0);
	        }

	        // End caps: the left cap shows the first slot-width of the image at x, and the right
	        // cap is drawn at x + width with mode 24, clipped to the last slot-width of the box.
	        canvasPainter.clipRect(x, startY, tileWidth, height);
	        canvasPainter.drawBitmapAligned(image, x, startY, 0);
	        canvasPainter.clipRect(x + width - tileWidth, startY, tileWidth, height);
	        canvasPainter.drawBitmapAligned(image, x + width, startY, 24);
	        // The clip is cleared before the text so the label is not cut to the right cap's clip.
	        ResourceUtil.resetClip(canvasPainter);
	        ResourceUtil.drawGradientText(canvasPainter, text, centerX,
	            centerY, highlightColor, shadowColor, 17);
	        break;

	      case 11:
	        // Two fixed strings draw a prebuilt image at x, y and skip the text entirely; any
	        // other text falls through to a border frame with centred text. A null text throws
	        // here.
	        if (text.equals("账号")) {
	          canvasPainter.drawBitmapAligned(UiImages.accountName, x, y, 0);
	          break;
	        } else if (text.equals("密码")) {
	          canvasPainter.drawBitmapAligned(UiImages.password, x, y, 0);
	          break;
	        }
	        drawBorderFrame(canvasPainter, x, y, width, height);
	        ResourceUtil.drawGradientText(canvasPainter, text, x + (width >> 1),
	            y + (height - textHeight >> 1), highlightColor, shadowColor, 17);
	        break;

	      case 12:
	        text.length();
	        textHeight = GameView.lineHeight;
	        drawCornerFrame(canvasPainter, x, y, width, height);
	        ResourceUtil.drawGradientText(canvasPainter, text, x + (width >> 1),
	            y + (height - textHeight >> 1), highlightColor, shadowColor, 17);
	        break;

	    }
	 }


	  /**
	   * The frame is 30 pixels wider and 8 taller than the section, matching the origin offsets of
	   * 15 and 4 below, so the section gets 15 pixels of padding on each side and 4 at the top and
	   * bottom.
	   */
	  public static void drawPopup(CanvasPainter canvasPainter, LayoutGroup section,
	      int x, int y) {
	    int width = section.getWidth() + 30;
	    int height = section.getHeight() + 8;
	    int startX;

	    // A point in the left half places the popup 10 pixels right of x, pulled left to fit the
	    // layout; otherwise the popup ends 10 pixels left of x and is clamped at 0. For example,
	    // layoutWidth 800, x 700 and frame width 200 give startX 490.
	    if (x < GameView.layoutWidth >> 1) {
	      startX = x + 10;
	      if (startX + width >= GameView.layoutWidth) {
	        startX = GameView.layoutWidth - width;
	      }
	    } else {
	      startX = x - width - 10;
	      if (startX <= 0) {
	        startX = 0;
	      }
	    }

	    int startY;
	    // The popup opens below y when y is above layoutHeight / 2 - 30 and above it otherwise.
	    // There is no vertical clamp.
	    if (y < (GameView.layoutHeight >> 1) - 30) {
	      startY = y + 10;
	    } else {
	      startY = y - height - 10;
	    }

	    // The frame is drawn first; then the section is positioned inside it and laid out with the
	    // same painter.
	    drawFrameStyle(canvasPainter, 4, startX, startY, width, height);

	    section.setOriginX(startX + 15);
	    section.setOriginY(startY + 4);
	    section.layout(canvasPainter);
	  }


	  /**
	   * The branch is chosen by action.getLayer(), and getIndex() must be a valid itemIcons index
	   * or the array access throws. Only layers 0 and 4 skip a null icon, and unlisted layers draw
	   * nothing.
	   */
	  public static void drawItem(CanvasPainter canvasPainter, ActionSprite action) {
	    int frameIdx;
	    int px;
	    int py;
	    switch (action.getLayer()) {
	      case 0:
	        frameIdx = action.getIndex();
	        px = action.getScreenX();
	        py = action.getScreenY();
	        BitmapImage img = UiImages.itemIcons[frameIdx];
	        if (img != null)
	          canvasPainter.drawBitmapAligned(img, px, py, 0);
	        break;
	      case 1:
	        frameIdx = action.getIndex();
	        px = action.getScreenX();
	        py = action.getScreenY();
	        img = UiImages.itemIcons[frameIdx];
	        canvasPainter.drawBitmapAligned(img, px, py, 0);
	        break;
	      case 2:
	      case 6:
	        frameIdx = action.getIndex();
	        px = action.getScreenX();
	        py = action.getScreenY();
	        short swidth = action.getScreenWidth();
	        short sheight = action.getScreenHeight();
	        // A positive sval is drawn as a count in style 1 near the icon's bottom-right corner,
	        // at px + swidth - 1, py + sheight - 8.
	        short sval = action.getKeyCode();
	        img = UiImages.itemIcons[frameIdx];
	        canvasPainter.drawBitmapAligned(img, px, py, 0);
	        if (sval > 0)
	          drawCount(canvasPainter, 1, sval, px + swidth - 1, py + sheight - 8);
	        break;
	      case 4:
	        frameIdx = action.getIndex();
	        // Uses the centre of the action's screen cell. UiImages.grid is drawn first and the
	        // icon over it, both with mode 3.
	        px = action.getScreenX() + (action.screenWidth >> 1);
	        py = action.getScreenY() + (action.screenHeight >> 1);
	        img = UiImages.itemIcons[frameIdx];
	        if (img != null) {
	          canvasPainter.drawBitmapAligned(UiImages.grid, px, py, 3);
	          canvasPainter.drawBitmapAligned(img, px, py, 3);
	        }
	        break;
	    }
	  }

	  /**
	   * Sets GameHud.softKeysDrawn to true on every call, then draws bigBar at the layout's bottom
	   * edge with mode 36 and moves barY up by half the bar height for the text row.
	   */
	  public static void drawConfirmDialog(CanvasPainter canvasPainter, String leftText, String rightText) {
		  GameHud.softKeysDrawn = true;

		  int barY = GameView.layoutHeight;
		  canvasPainter.drawBitmapAligned(UiImages.bigBar, 0, barY, 36);
		  barY -= (UiImages.bigBar.getHeight() >> 1);
		  // The left x is 40 plus half the gap between the smallButton width and a fixed string's
		  // measured width, so it is the same for any leftText; for example, a 100-pixel button
		  // and a 40-pixel string give 70. The right x mirrors this from the right edge.
		  int leftX = 40 + ((UiImages.smallButton.getWidth() - GameView.textMeter.measure("确定") >> 1));
		  canvasPainter.setColor(0xEAB27A);
		  canvasPainter.drawText(leftText, leftX, barY, 6);
		  int rightX = GameView.layoutWidth - 40 - ((UiImages.smallButton.getWidth() - GameView.textMeter.measure("返回") >> 1));

		  canvasPainter.setColor(0xEAB27A);
		  canvasPainter.drawText(rightText, rightX, barY, 10);
	  }


	  /**
	   * Clears the clip first so the outline is not trimmed by an earlier clip. It draws two
	   * rectangles: the second starts one pixel up and left and is two pixels larger, which makes
	   * a double outline.
	   */
	  public static void drawHighlightBox(CanvasPainter canvasPainter, int startX, int startY, int width, int height) {
		  ResourceUtil.resetClip(canvasPainter);
		  canvasPainter.setColor(0xff0000);
		  canvasPainter.strokeRect(startX, startY, width - 1, height - 1);
		  canvasPainter.strokeRect(startX - 1, startY - 1, width + 1, height + 1);
		  ResourceUtil.resetClip(canvasPainter);
	  }

	  /**
	   * Sized and padded like drawPopup, but without the 10-pixel gap from x, and always placed
	   * above the point: its bottom edge sits at y. It uses frame style 13, the same panel as the
	   * popup's style 4.
	   */
	  public static void drawTooltip(CanvasPainter canvasPainter, LayoutGroup section, int x, int y) {
		  int width = section.getWidth() + 30;
		  int height = section.getHeight() + 8;
		  int startX = x;

		  if (x < GameView.layoutWidth >> 1) {
			  startX = x;
			  if (startX + width >= GameView.layoutWidth) {
				  startX = GameView.layoutWidth - width;
			  }
		  } else {
			  startX = x - width;
			  if (startX <= 0) {
				  startX = 0;
			  }
		  }

		  int startY;
		  startY = y - height;

		  UiImages.tipArrow.getWidth();
		  UiImages.tipArrow.getHeight();
		  ResourceUtil.resetClip(canvasPainter);
		  drawFrameStyle(canvasPainter, 13, startX, startY, width, height);

		  section.setOriginX(startX + 15);
		  section.setOriginY(startY + 4);
		  section.layout(canvasPainter);
	  }

	  /**
	   * Style 0 draws with align 4, styles 1 and 2 with align 8, and any other style draws
	   * nothing.
	   */
	  public static void drawCount(CanvasPainter canvasPainter, int style, int value, int x, int y) {
	    switch (style) {
	      case 0:
	        drawNumber(canvasPainter, value, x, y, 4);
	        break;
	      case 1:
	        drawNumber(canvasPainter, value, x, y, 8);
	        break;
	      case 2:
	        drawNumber(canvasPainter, value, x, y, 8);
	        break;
	    }
	  }

	  /**
	   * A buttonBoard tile row, pattern1 stamped at the four corners, then a one-colour outline
	   * over the whole box.
	   */
	  private static void drawBorderFrame(CanvasPainter canvasPainter, int x, int y, int width, int height) {
	    drawTileRow(canvasPainter, x, y, width, height);
	    BitmapImage image = UiImages.pattern1;
	    ResourceUtil.drawImageMode(canvasPainter, image, x, y, 20, 0);
	    ResourceUtil.drawImageMode(canvasPainter, image, x, y + height, 36, 6);
	    ResourceUtil.drawImageMode(canvasPainter, image, x + width, y, 24, 2);
	    ResourceUtil.drawImageMode(canvasPainter, image, x + width, y + height, 40, 3);
	    canvasPainter.setColor(0xC8E29D);
	    canvasPainter.strokeRect(x, y, width - 1, height - 1);
	  }

	  /**
	   * Same rounded-up tiling and clipping as drawTiledBackground, but it starts at startX and
	   * uses UiImages.bantou. It sits behind style-6 labels and frame style 5.
	   */
	  public static void drawTiledFill(CanvasPainter canvasPainter, int startX, int startY, int width, int height) {
	    BitmapImage image = UiImages.bantou;
	    int tileWidth = image.getWidth();
	    int tileHeight = image.getHeight();
	    int vCount = height / tileHeight + 1;
	    int hCount = width / tileWidth + 1;
	    canvasPainter.clipRect(startX, startY, width, height);
	    for (int i = 0; i < vCount; i++) {
	      for (int j = 0; j < hCount; j++) {
	        int x = startX + j * tileWidth;
	        int y = startY + i * tileHeight;
	        canvasPainter.drawBitmapAligned(image, x, y, 0);
	      }
	    }
	    ResourceUtil.resetClip(canvasPainter);
	  }

	  /**
	   * One panel1 image at the box's top-left corner. The clip stays set to the box on return.
	   */
	  private static void drawPlainPanel(CanvasPainter canvasPainter, int x, int y, int width, int height) {
		  canvasPainter.clipRect(x, y, width, height);
		  canvasPainter.drawBitmapAligned(UiImages.panel1, x, y, 0);
	  }

	  /**
	   * panel2 is the body. panel2Horizontal runs along the bottom with mode 3, and along the
	   * right edge with mode 7 at an x offset by the strip's height. huabian1 marks the corners,
	   * and the clip is cleared at the end.
	   */
	  private static void drawCornerFrame(CanvasPainter canvasPainter, int x, int y, int width, int height) {
		  canvasPainter.clipRect(x, y, width, height);
		  canvasPainter.drawBitmapAligned(UiImages.panel2, x, y, 0);
		  ResourceUtil.drawImageMode(canvasPainter, UiImages.panel2Horizontal,
			  x, y + height - UiImages.panel2Horizontal.getHeight(), 0, 3);
		  ResourceUtil.drawImageMode(canvasPainter, UiImages.panel2Horizontal,
				  x + width - UiImages.panel2Horizontal.getHeight(), y, 0, 7);

		  BitmapImage image = UiImages.huabian1;
		  ResourceUtil.drawImageMode(canvasPainter, image, x, y, 20, 0);
		  ResourceUtil.drawImageMode(canvasPainter, image, x, y + height, 36, 6);
		  ResourceUtil.drawImageMode(canvasPainter, image, x + width, y, 24, 2);
		  ResourceUtil.drawImageMode(canvasPainter, image, x + width, y + height, 40, 3);
		  ResourceUtil.resetClip(canvasPainter);
	  }

	  /**
	   * The align value is passed through as ResourceUtil.drawNumber's last argument.
	   */
	  private static void drawNumber(CanvasPainter canvasPainter, int value, int x, int y, int align) {
		  // Every count uses the number0 image with the same fixed arguments 6, 7 and 4; only
		  // value, position and align change.
		  ResourceUtil.drawNumber(canvasPainter, UiImages.number0, 6, 7, value, x, y, 4, align);
	  }

}
