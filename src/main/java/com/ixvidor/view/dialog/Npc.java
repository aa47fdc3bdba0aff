/*
 * Draws one hint element, and the widget id chooses its kind on every frame: an animated figure
 * with an optional pet, an arrow nudged in one of four directions, a blinking continue tooltip, a
 * tapping hand, a tip string, an exit prompt, a logo or a rich-text label. Animations are rendered
 * into one 100x100 buffer shared by all instances and copied out with drawDoubled, so each use
 * must finish with the buffer before the next one clears it. Positions are the screen origin plus
 * offsets that setOffsetX and setOffsetY scale from the ScreenInfo size to the layout size. Most
 * input and focus hooks are empty.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.cache.SpriteCache;
import com.ixvidor.util.ActionPlayer;
import com.ixvidor.util.BitmapImage;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.GfxUtil;
import com.ixvidor.util.LayoutGroup;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.util.RichTextParser;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.actor.RoleSprite;
import com.ixvidor.view.canvas.GameView;

// 界面中的提示元素: 箭头、宠物形象、文字提示等
public final class Npc extends PopupItem {
   public ActionPlayer playerTrap;
   public ActionPlayer player;
   public ActionPlayer action;
   public int index;
   private int step;
   private LayoutGroup label;
   private int offsetX;
   private int offsetY;
   private LayoutGroup continueLabel;
   /**
    * Static, so every Npc shares one buffer; the first constructor call creates it.
    */
   private static BitmapImage sharedBuffer;
   String tip;
   boolean playerAway;
   
   public Npc(byte type, short x, short y, short w, short h, Screen s) {
	   super(type, x, y, w, h, s);
      this.offsetX = 0;
      this.offsetY = 0;
      this.tip = "你好";
      this.playerAway = false;
      this.continueLabel = null;
      this.layoutScreen();
      if(sharedBuffer == null) {
         sharedBuffer = BitmapImage.createBlank(100, 100);
      }

   }

   public final int getStep() {
      return this.step;
   }

   /**
    * On every fifth frame the arrow is nudged 5 pixels: left for type 4, right for 8, up for 16
    * and down for 32. For example, frameCount 10 draws type 4 at x - 5. Any other type draws
    * nothing.
    */
   private void drawArrow(CanvasPainter g, int type) {
      int x = this.screenX + this.offsetX;
      int y = this.screenY + this.offsetY;
      ResourceUtil.resetClip(g);
      BitmapImage arrow = UiImages.arrowGreen;
      switch(type) {
      case 4:
         ResourceUtil.drawImageMode(g, arrow, (GameView.frameCount % 5 == 0?x - 5:x), y, 3, 5);
         break;
      case 8:
         ResourceUtil.drawImageMode(g, arrow, (GameView.frameCount % 5 == 0?x + 5:x), y, 3, 6);
         break;
      case 16:
         ResourceUtil.drawImageMode(g, arrow, x, (GameView.frameCount % 5 == 0?y - 5:y), 3, 3);
         break;
      case 32:
         g.drawBitmapAligned(arrow, x, (GameView.frameCount % 5 == 0?y + 5:y), 3);
         break;
      default:
         break;
      }

   }

   /**
    * Stands the action on a shadow at the bottom centre of the shared buffer, then copies the
    * buffer to g. With a 100-pixel buffer and a 10-pixel shadow, the base line is 100 - 5 = 95.
    * Each call advances the animation one frame.
    */
   private void drawFigure(CanvasPainter g) {
      
      if(this.action != null) {
         sharedBuffer.clear();
         CanvasPainter canvas = sharedBuffer.getRenderer();
         int centerX = sharedBuffer.getWidth() >> 1;
         int baseY = sharedBuffer.getHeight() - (SpriteCache.shadowFrames[0].getHeight() >> 1);
         canvas.drawBitmapAligned(SpriteCache.shadowFrames[0], centerX, baseY, 3);
         this.action.setX(centerX);
         this.action.setY(baseY);
         this.action.draw(canvas);
         this.action.nextFrame();
         ResourceUtil.resetClip(g);
         g.drawDoubled(sharedBuffer, this.screenX + this.offsetX, this.screenY + this.offsetY);
      }
   }

   @Override
   public final void draw(CanvasPainter g) {
      // Nothing is drawn until ready is set, and while playerAway is set the widget id is ignored.
      if(this.ready) {
         if(this.playerAway) {
            int centerX = this.screenX + (this.screenWidth >> 1);
            int centerY = this.screenY + (this.screenHeight >> 1);
            // The second line is placed GameView.lineHeight below the first.
            int nextLineY = GameView.lineHeight + centerY;
            g.setColor(16777215);
            g.drawText("玩家不在", centerX, centerY, 33);
            g.drawText("当前场景中", centerX, nextLineY, 33);
         } else {
            switch(this.getWidgetId()) {
            case 98:
            case 101:
            case 136:
            case 137:
            case 138:
            case 206:
            case 227:
               this.drawFigure(g);
               break;
            // The figure is copied to g before the shared buffer is cleared for the pet, so this
            // order must stay.
            case 99: {
               int x = this.screenX + this.offsetX;
               int y = this.screenY + this.offsetY;
               this.drawFigure(g);
               // The pet goes 25 pixels right of the figure; for example, figure x 100 gives petX
               // 125 before any mount shift.
               int petX = x + 25;
               // No pet is drawn when the pet type is -1. Mount modes 1 and 2 move the pet 10
               // pixels right and 10 pixels up.
               if(ObjectManager.player != null && ObjectManager.player.getPetType() != -1) {
                  switch(ObjectManager.player.mountMode) {
                  case 0:
                     break;
                  case 1:
                  case 2:
                     petX += 10;
                     y -= 10;
                     break;
                  default:
                     break;
                  }
                  sharedBuffer.clear();
                  CanvasPainter canvas = sharedBuffer.getRenderer();
                  ObjectManager.player.petAnim.setMirrored(false);
                  // Anchored at x 60, y 100 of the 100x100 buffer, with mirroring turned off.
                  ObjectManager.player.petAnim.setX(60);
                  ObjectManager.player.petAnim.setY(100);
                  ObjectManager.player.petAnim.draw(canvas);
                  ObjectManager.player.petAnim.nextFrame();
                  ResourceUtil.resetClip(g);
                  g.drawDoubled(sharedBuffer, petX, y);
               }
               break;
            }
            case 100: {
               int x = this.screenX + this.offsetX;
               int y = this.screenY + this.offsetY;
               this.drawFigure(g);
               int petX = x + 25;
               // Same layout as case 99, but for the selected object instead of the player; the
               // cast requires the selected object to be a RoleSprite.
               if(ObjectManager.selected != null) {
                  RoleSprite role = (RoleSprite)ObjectManager.selected;
                  if(role.getPetType() != -1) {
                     switch(role.mountMode) {
                     case 0:
                        break;
                     case 1:
                     case 2:
                        petX += 10;
                        y -= 10;
                        break;
                     default:
                        break;
                     }
                     sharedBuffer.clear();
                     CanvasPainter canvas = sharedBuffer.getRenderer();
                     role.petAnim.setMirrored(false);
                     role.petAnim.setX(60);
                     role.petAnim.setY(100);
                     role.petAnim.draw(canvas);
                     role.petAnim.nextFrame();
                     ResourceUtil.resetClip(g);
                     g.drawDoubled(sharedBuffer, petX, y);
                  }
               }
               break;
            }
            case 178:
               this.drawArrow(g, 16);
               break;
            case 179:
            case 192:
               this.drawArrow(g, 32);
               break;
            case 180:
               this.drawArrow(g, 4);
               break;
            case 181:
               this.drawArrow(g, 8);
               break;
            case 197: {
               String text = "点击此处继续";
               // The label is measured only when it is missing or no longer carries this text, so
               // it is not rebuilt on every frame.
               if(this.continueLabel == null || !this.continueLabel.hasName(text)) {
                  RichTextParser.getInstance().parseMarkup(text);
                  this.continueLabel = RichTextParser.getInstance().measureText();
               }

               RichTextParser.getInstance().parseMarkup(text);
               int x = this.screenX + this.offsetX;
               // Drawn 50 pixels above the offset point and skipped on every fifth frame, so it
               // blinks, visible 4 frames out of 5.
               int y = this.screenY + this.offsetY - 50;
               if(GameView.frameCount % 5 != 0) {
                  FrameDrawer.drawTooltip(g, this.continueLabel, x, y);
               }
               break;
            }
            case 198: {
               int x = this.screenX + this.offsetX;
               int y;
               // The hand sits at the offset point only when a prompt exists and is hidden;
               // otherwise, including when there is no prompt, it sits 50 pixels higher.
               if(this.stage.getPrompt() != null && !this.stage.getPrompt().isVisible()) {
                  y = this.screenY + this.offsetY;
               } else {
                  y = this.screenY + this.offsetY - 50;
               }

               int tipX = x - 15;
               // The hand dips 5 pixels on every fifth frame and the image 15 pixels to its left
               // dips 2 pixels on every third frame, so the two bob out of step.
               int handY = GameView.frameCount % 5 == 0 ? y + 5 : y;
               if(GameView.frameCount % 3 == 0) {
                  y += 2;
               }

               ResourceUtil.resetClip(g);
               ResourceUtil.drawImageMode(g, UiImages.hand, x, handY, 3, 2);
               ResourceUtil.resetClip(g);
               g.drawBitmapAligned(UiImages.dianwo, tipX, y, 10);
               break;
            }
            case 199:
               // The tip UiDataLoader sets for each novice screen.
               ResourceUtil.drawTextOutline(g, this.tip, this.screenX + this.offsetX, this.screenY + this.offsetY, 0xFFFFFF, 17);
               break;
            case 211: {
               int x = this.screenX + this.offsetX;
               int y = this.screenY + this.offsetY;
               ResourceUtil.resetClip(g);
               g.setColor(16775581);
               g.drawText("是否确认退出？", x, y, 17);
               break;
            }
            case 212: {
               // A frame that finds no logo only loads it and draws nothing; drawing starts on a
               // later frame.
               if(StartupScreen.logoImage == null) {
                  StartupScreen.logoImage = GfxUtil.loadImage("/logo_0.png");
                  break;
               }

               int x = this.screenX + this.offsetX;
               int y = this.screenY + this.offsetY;
               ResourceUtil.resetClip(g);
               g.setColor(13165213);
               g.drawBitmapAligned(StartupScreen.logoImage, x, y, 3);
               // A one-pixel outline around the centred logo, then a caption one line height below
               // the logo's bottom edge.
               g.strokeRect(x - (StartupScreen.logoImage.getWidth() >> 1), y - (StartupScreen.logoImage.getHeight() >> 1), StartupScreen.logoImage.getWidth() - 1, StartupScreen.logoImage.getHeight() - 1);
               g.setColor(16775581);
               g.drawText("立即访问", x, y + (StartupScreen.logoImage.getHeight() >> 1) + GameView.lineHeight, 17);
               break;
            }
            case 213: {
               int x = this.screenX + this.offsetX;
               int y = this.screenY + this.offsetY;
               // Requires setText to have been called first, because label is only assigned there.
               this.label.setOriginX(x);
               this.label.setOriginY(y);
               this.label.layout(g);
               break;
            }
            default:
               break;
            }
         }
      }

   }

   /**
    * The neighbour, focus, overlay, menu, show, pointer and selection hooks are no-ops here, and
    * isMenuOpen always returns false.
    */
   @Override
   public final void onNeighborChanged(PopupItem other) {}

   /**
    * Parses the markup and measures it as a block wrapped to this element's width; widget id 213
    * draws the result.
    */
   public final void setText(String s) {
      RichTextParser.getInstance().parseMarkup(s);
      this.label = RichTextParser.getInstance().measureBlock(this.screenWidth);
   }

   @Override
   public final void handleKeys() {
      if(this.ready) {
         // Keys are tried in the order 10, 12, 11, 13, 17, 14, and short-circuiting stops at the
         // first call that returns true.
         if(!this.acceptKey(10) && !this.acceptKey(12) && !this.acceptKey(11) && !this.acceptKey(13) && !this.acceptKey(17)) {
            this.acceptKey(14);
         }
      }
   }

   @Override
   public final void drawFocus(CanvasPainter g) {}

   /**
    * Multiplies before dividing so truncation happens once; for example, layoutWidth 480,
    * ScreenInfo.width 240 and x 30 give 60.
    */
   protected final void setOffsetX(int x) {
      this.offsetX = GameView.layoutWidth * x / ScreenInfo.width;
   }

   @Override
   public final void drawOverlay(CanvasPainter g) {}

   @Override
   protected final boolean isMenuOpen() {
      return false;
   }

   @Override
   public final void handleMenuKeys() {}

   /**
    * Same scaling, using the heights.
    */
   protected final void setOffsetY(int y) {
      this.offsetY = GameView.layoutHeight * y / ScreenInfo.height;
   }

   @Override
   public final void onShow() {}

   public final void setStep(int step) {
      this.step = step;
   }

   @Override
   protected final void onPointerDown() {}

   @Override
   protected final void onPointerUp() {}

   @Override
   public final void onSelect() {}

   @Override
   protected final void onDeselect() {}

   @Override
   protected final void onLayout() {}
}
