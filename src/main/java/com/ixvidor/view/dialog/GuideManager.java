/*
 * Keeps a stack of screens in push order, draws each of them from bottom to top with a border, and
 * forwards input and lifecycle calls to the top screen. push appends a screen, makes it current
 * and, depending on the new screen's state, hides or keeps showing the screen directly beneath it;
 * pop removes the top and shows the new top again. The active flag and the current reference
 * change together: push sets both, and pop-to-empty or clear resets both. getInstance shares a
 * single instance, so all callers see the same stack.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.dispatch.ServerMessageHandler;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.CyclicList;
import com.ixvidor.view.canvas.GameView;

/**
 * 界面栈管理器
 *
 * 按压入顺序保存并绘制界面, 并根据新界面的类型决定下层界面是否保持可见.
 */

public final class GuideManager {

   /**
    * Created on the first getInstance call and reused after that.
    */
   private static GuideManager instance;

   /**
    * Bottom-to-top order: index 0 was pushed first, and the last element is the top and current
    * screen.
    */
   private CyclicList screens = new CyclicList();
   /**
    * True from a push until the stack is emptied; drawAll draws nothing while it is false.
    */
   private boolean active = false;
   /**
    * Always the last element of screens, or null when the stack is empty.
    */
   private Screen current;

   public static GuideManager getInstance() {
      if(instance == null) {
         instance = new GuideManager();
      }
      return instance;
   }

   /**
    * Scans from the bottom, so if several screens share a state the earliest pushed one is
    * returned; returns null when no screen has that state.
    */
   public final Screen findByType(int state) {
      for(int i = 0; i < this.screens.size(); ++i) {
         Screen screen = (Screen)this.screens.get(i);
         if(screen.state == state) {
            return screen;
         }
      }
      return null;
   }

   /**
    * Screens are drawn in push order, so later ones paint over earlier ones; this loop does not
    * check visible, and each screen gets its own border.
    */
   public final void drawAll(CanvasPainter g) {
      if(this.active) {
         for(int i = 0; i < this.screens.size(); i++) {
            Screen screen = (Screen)this.screens.get(i);
            screen.draw(g);

            /**
             * 服务器数据在5s内有变化时, 边框红黄交替闪烁, 否则为黄色;
             * 超过5s后将ServerMessageHandler.recentlyUpdated复原为false.
             */
            if(System.currentTimeMillis() - ServerMessageHandler.lastUpdateTime > 5000L) {
               // Past 5000 ms this branch only clears the flag, so no border is drawn for that
               // screen.
               ServerMessageHandler.recentlyUpdated = false;
            } else if(GameView.frameCount % 2 == 0 && ServerMessageHandler.recentlyUpdated) {
               // Three nested one-pixel rectangles, each inset one more pixel, form a 3-pixel
               // border of layout size at the screen's own origin.
               g.setColor(0xff0000);
               g.strokeRect(screen.screenX, screen.screenY, GameView.layoutWidth, GameView.layoutHeight);
               g.strokeRect(screen.screenX + 1, screen.screenY + 1, GameView.layoutWidth - 2, GameView.layoutHeight - 2);
               g.strokeRect(screen.screenX + 2, screen.screenY + 2, GameView.layoutWidth - 4, GameView.layoutHeight - 4);
            } else {
               g.setColor(0xffff00);
               g.strokeRect(screen.screenX, screen.screenY, GameView.layoutWidth, GameView.layoutHeight);
               g.strokeRect(screen.screenX + 1, screen.screenY + 1, GameView.layoutWidth - 2, GameView.layoutHeight - 2);
               g.strokeRect(screen.screenX + 2, screen.screenY + 2, GameView.layoutWidth - 4, GameView.layoutHeight - 4);
            }
         }
      }

   }

   /**
    * The order matters: the screen is appended before getPrevious is read, so getPrevious returns
    * the screen that was on top before this call; for example, pushing B onto [A] gives [A, B]
    * with previous A.
    */
   public final void push(Screen screen) {
      this.active = true;
      screen.visible = true;

      this.current = screen;

      this.screens.addLast(screen);
      // Called only on the newly pushed screen; pop does not call it on the screen that becomes
      // current again.
      screen.resumeFocused();

      // Only the screen directly beneath changes, and deeper screens keep their flags. States 2,
      // 3, 19, 27, 36, 54, 56, 57, 58, 63, 71, 72 and 77 keep it visible, every other listed state
      // hides it, and a state with no case, such as 33 or 43, leaves its flag as it was.
      if(this.getPrevious() != null) {
         switch(screen.state) {
         case 0:
            this.getPrevious().visible = false;
            break;

         case 1:
            this.getPrevious().visible = false;
            break;

         case 2:
            this.getPrevious().visible = true;
            break;

         case 3:
            this.getPrevious().visible = true;
            break;

         case 4:
            this.getPrevious().visible = false;
            break;

         case 5:
            this.getPrevious().visible = false;
            break;

         case 6:
            this.getPrevious().visible = false;
            break;

         case 7:
            this.getPrevious().visible = false;
            break;

         case 8:
            this.getPrevious().visible = false;
            break;

         case 9:
            this.getPrevious().visible = false;
            break;

         case 10:
            this.getPrevious().visible = false;
            break;

         case 11:
            this.getPrevious().visible = false;
            break;

         case 12:
            this.getPrevious().visible = false;
            break;

         case 13:
            this.getPrevious().visible = false;
            break;

         case 14:
            this.getPrevious().visible = false;
            break;

         case 15:
            this.getPrevious().visible = false;
            break;

         case 16:
            this.getPrevious().visible = false;
            break;

         case 17:
            this.getPrevious().visible = false;
            break;

         case 18:
            this.getPrevious().visible = false;
            break;

         case 19:
         case 77:
            this.getPrevious().visible = true;
            break;

         case 20:
            this.getPrevious().visible = false;
            break;

         case 21:
            this.getPrevious().visible = false;
            break;

         case 22:
            this.getPrevious().visible = false;
            break;

         case 23:
            this.getPrevious().visible = false;
            break;

         case 24:
            this.getPrevious().visible = false;
            break;

         case 25:
            this.getPrevious().visible = false;
            break;

         case 26:
            this.getPrevious().visible = false;
            break;

         case 27:
            this.getPrevious().visible = true;
            break;

         case 28:
            this.getPrevious().visible = false;
            break;

         case 29:
            this.getPrevious().visible = false;
            break;

         case 30:
            this.getPrevious().visible = false;
            break;

         case 31:
            this.getPrevious().visible = false;
            break;

         case 32:
            this.getPrevious().visible = false;
            break;

         case 34:
            this.getPrevious().visible = false;
            break;

         case 35:
            this.getPrevious().visible = false;
            break;

         case 36:
            this.getPrevious().visible = true;
            break;

         case 37:
            this.getPrevious().visible = false;
            break;

         case 38:
            this.getPrevious().visible = false;
            break;

         case 39:
            this.getPrevious().visible = false;
            break;

         case 40:
            this.getPrevious().visible = false;
            break;

         case 41:
            this.getPrevious().visible = false;
            break;

         case 42:
            this.getPrevious().visible = false;
            break;

         case 44:
         case 203:
         case 204:
            this.getPrevious().visible = false;
            break;

         case 45:
            this.getPrevious().visible = false;
            break;

         case 46:
            this.getPrevious().visible = false;
            break;

         case 47:
            this.getPrevious().visible = false;
            break;

         case 48:
            this.getPrevious().visible = false;
            break;

         case 50:
            this.getPrevious().visible = false;
            break;

         case 51:
            this.getPrevious().visible = false;
            break;

         case 52:
            this.getPrevious().visible = false;
            break;

         case 53:
            this.getPrevious().visible = false;
            break;

         case 54:
            this.getPrevious().visible = true;
            break;

         case 55:
            this.getPrevious().visible = false;
            break;

         case 56:
            this.getPrevious().visible = true;
            break;

         case 57:
            this.getPrevious().visible = true;
            break;

         case 58:
            this.getPrevious().visible = true;
            break;

         case 59:
            this.getPrevious().visible = false;
            break;

         case 60:
            this.getPrevious().visible = false;
            break;

         case 61:
            this.getPrevious().visible = false;
            break;

         case 62:
            this.getPrevious().visible = false;
            break;

         case 63:
            this.getPrevious().visible = true;
            break;

         case 68:
            this.getPrevious().visible = false;
            break;

         case 71:
            this.getPrevious().visible = true;
            break;

         case 72:
            this.getPrevious().visible = true;
            break;

         case 80:
            this.getPrevious().visible = false;
            break;

         case 205:
            this.getPrevious().visible = false;
            break;

         case 230:
            this.getPrevious().visible = false;
            break;

         default:
            break;
         }
      }

      // Runs on every push, whether or not a previous screen exists.
      GameView.hideOverlay();
   }

   /**
    * After removing the top, a null last element is treated as an empty stack and all fields are
    * reset; otherwise the new top becomes current and is made visible again, undoing a hide that
    * push may have applied.
    */
   public final void pop() {
      this.screens.removeLast();
      Screen screen = (Screen)this.screens.getLast();
      if(screen == null) {
         this.current = null;
         this.active = false;
         this.screens.clear();
      } else {
         this.current = screen;
         this.current.visible = true;
      }

   }

   /**
    * Empties the stack without calling any removed screen; afterwards drawAll draws nothing and
    * getCurrent returns null.
    */
   public final void clear() {
      this.screens.clear();
      this.current = null;
      this.active = false;
   }

   /**
    * This method and the four forwarders below require a current screen; each calls exactly one
    * method on it, for example stopCurrent calls onPointerDown and resumeCurrent calls onLayout.
    */
   public final void handleKeys() {
      this.current.handleKeys();
   }

   public final void stopCurrent() {
      this.current.onPointerDown();
   }

   public final void resetCurrent() {
      this.current.onShow();
   }

   public final void pauseCurrent() {
      this.current.onDeselect();
   }

   public final void resumeCurrent() {
      this.current.onLayout();
   }

   public final Screen getCurrent() {
      return this.current;
   }

   /**
    * The second element from the top, or null with fewer than two screens.
    */
   public final Screen getPrevious() {
      return this.screens.size() <= 1?null:(Screen)this.screens.get(this.screens.size() - 2);
   }

   public final boolean isActive() {
      return this.active;
   }
}
