/*
 * Dispatches per-tick updates, drawing and touch input on one static integer state. Only states 2,
 * 3, 10 and 14 do anything, and only state 3, the in-game map, handles touches. In state 3,
 * updateState removes dead objects and rebuilds ObjectManager.bigObjects each tick. render then
 * walks that list to place sprites between map layers, so the list it draws is the one from the
 * most recent update. setState stores the new state and shows or clears the StartupScreen tip
 * image as a side effect, so state should be changed through it.
 */
package com.ixvidor.view.canvas;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.dispatch.CountdownHandler;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.actor.SpriteBase;
import com.ixvidor.view.dialog.GameHud;
import com.ixvidor.view.dialog.GuideManager;
import com.ixvidor.view.dialog.StartupScreen;
import com.ixvidor.view.dialog.TutorialManager;
import com.ixvidor.view.dialog.UiDataLoader;
import com.ixvidor.view.map.Camera;

public final class GameStateManager {
	
	private static GameStateManager instance = null;
	/**
	 * Current state, shared by every dispatcher below. Any value other than 2, 3, 10 or 14 makes
	 * them do nothing.
	 */
	private static int state = 0;
	private static boolean busy = false;

	public static void updateState() {
		switch (state) {
		case 2:
			StartupScreen.getInstance().updateSwitchMap();
			return;
		case 3: {
			GameHud hud = GameHud.getInstance();
			hud.tickBars();
			hud.animateHpBar();
			// The big-object and chase lists are rebuilt from live objects every tick. Dead
			// objects are removed from the main list here, during the iteration, and from the
			// selection.
			ObjectManager.clearBigObjects();
			ObjectManager.objects.resetCursor();
			for (SpriteBase entry = ObjectManager.objects.getFirst(); entry != null; entry = ObjectManager.objects.next()) {
				if (entry == null) continue;
				if (entry.dead) {
					if (entry == ObjectManager.getSelected()) ObjectManager.clearSelected();
					// removeCursor drops the element at the current cursor, so dead objects leave
					// the list without a second pass.
					ObjectManager.objects.removeCursor();
					continue;
				}
				entry.update();
				// Every live object that has just been updated is offered to both per-tick lists.
				// Which ones they keep is decided inside ObjectManager.
				ObjectManager.addBigObject(entry);
				ObjectManager.addChaseObject(entry);
			}
			// The tutorial takes its step's key before the screen's focused list does.
			if (TutorialManager.getInstance().isActive()) {
				TutorialManager.getInstance().tick();
			}
			if (GuideManager.getInstance().isActive()) {
				GuideManager.getInstance().handleKeys();
			}
			return;
		}
		case 14:
			StartupScreen.getInstance().updateEnterGame();
			return;
		default:
			return;
		}
	}

	public static void setState(int s) {
		state = s;
		switch (s) {
		case 2:
		case 14:
			// Entering either loading state restarts StartupScreen's resource loading at stage 0.
			StartupScreen.loadResStage = 0;
			StartupScreen.getInstance().updateTipImage();
			return;
		case 3:
			StartupScreen.getInstance().clearTipImage();
			return;
		default:
			return;
		}
	}

	public static void render(CanvasPainter g) {
		switch (state) {
		case 2:
		case 14:
			StartupScreen.getInstance().drawProgress(g);
			break;
		case 3: {
			// The world is drawn into GameView.bufferGraphics, not into g. Only the HUD and the
			// tutorial below draw on g.
			CanvasPainter g2d = GameView.bufferGraphics;
			// The shake is applied before the tiles so the whole world layer is drawn with it.
			GameHud.applyShake(g2d);
			Camera.drawTiles(g2d);
			Camera.drawBackItems(g2d);
			int layerCount = Camera.getFrontItemCount();
			int prevY = 0;
			int layerBottom = 0;
			// Sprites are drawn between map layers according to their Y position
			for (int layer = 0; layer < layerCount; ++layer) {
				// Front item Ys are taken in ascending order. A sprite is drawn in the layer whose
				// band [prevY, layerBottom) holds its posY. With bottoms 100 and 200, posY 50
				// draws before front item 0, posY 150 between items 0 and 1, and posY 250 in the
				// final pass. A negative posY falls in no band and is never drawn.
				layerBottom = Camera.getFrontItemY(layer);
				ObjectManager.bigObjects.resetCursor();
				for (SpriteBase sprite = ObjectManager.bigObjects.getFirst(); sprite != null; sprite = ObjectManager.bigObjects.next()) {
					if (sprite.posY < prevY || sprite.posY >= layerBottom) {
						continue;
					}
					sprite.render(g2d);
				}
				Camera.drawFrontItem(g2d, layer);
				prevY = layerBottom;
			}
			ObjectManager.bigObjects.resetCursor();
			for (SpriteBase sprite = ObjectManager.bigObjects.getFirst(); sprite != null; sprite = ObjectManager.bigObjects.next()) {
				// Sprites at or below the last layer bottom are drawn over every layer. With no
				// layers, layerBottom stays 0 and every sprite with non-negative posY is drawn here.
				if (sprite.posY < layerBottom) {
					continue;
				}
				sprite.render(g2d);
			}
			// The selected object's overlay is drawn after every sprite so that it stays on top.
			if (ObjectManager.getSelected() != null) {
				ObjectManager.getSelected().renderOverlay(g2d);
			}
			GameHud.drawMoveEffect(g2d);
			GameHud.drawFlashOverlay(g2d);
			GameHud.drawEffectLayer(g2d);
			Camera.drawEffect(g2d);
			GameHud hud = GameHud.getInstance();
			hud.paint(g);
			TutorialManager.getInstance().draw(g);
			break;
		}
		case 10:
			StartupScreen.getInstance().drawLoadingProgress(g);
			break;
		default:
			break;
		}
	}

	// === Touch dispatcher by state ===

	public static void handleTouchDown() {
		// Input goes to the first active layer in priority order: tutorial, guide, the open menus,
		// then pending key actions 17 and 18, and only then the player and the on-screen buttons.
		switch (state) {
		case 3:
			if (TutorialManager.getInstance().isActive()) {
				TutorialManager.getInstance().checkTouch();
			} else if (GuideManager.getInstance().isActive()) {
				GuideManager.getInstance().resumeCurrent();
			} else if (GameHud.menuOpen) {
				GameHud.handleKeys();
			} else if (GameHud.npcMenu.isVisible()) {
				GameHud.handleNpcMenuKeys();
			} else if (GameHud.battleMenu.isVisible()) {
				GameHud.handleBattleMenuKeys();
			} else if (GameHud.tradeMenu.isVisible()) {
				GameHud.handleTradeMenuKeys();
			} else if (GameView.consumeKeyAction(17)) {
				GameHud.showNpcMenu();
			} else if (GameView.consumeKeyAction(18)) {
				GameHud.showMenuOverlay();
			} else {
				// The player can be null, for example before the map has loaded one.
				if (ObjectManager.player != null) {
					ObjectManager.player.handleInput();
				}
				GameHud.handleTargetModeTouch();
				GameHud.handleChatButtonTouch();
			}
			break;
		}
	}

	public static void handleTouchUp() {
		switch (state) {
		case 3:
			if (TutorialManager.getInstance().isActive()) {
				TutorialManager.getInstance().checkTouch();
			} else if (GuideManager.getInstance().isActive()) {
				GuideManager.getInstance().stopCurrent();
			} else if (GameView.isBottomLeftHit()) {
				GameView.pressKey(17);
			} else if (GameHud.menuOpen) {
				GameHud.handleTouchSelect();
			} else if (GameHud.npcMenu.isVisible()) {
				GameHud.handleNpcMenuTouch();
			} else if (GameHud.battleMenu.isVisible()) {
				GameHud.handleBattleMenuTouch();
			} else if (GameHud.tradeMenu.isVisible()) {
				GameHud.handleTradeMenuTouch();
			} else if (GameView.isBottomRightHit()) {
				GameHud.showMenuOverlay();
			} else if (GameView.isInCircle()) {
				GameView.computeTapDirection();
			} else {
				// Only one of these two hit areas can be consumed per touch. The first shows the
				// overlay and sends message 327689 carrying int 94 and byte 0.
				if (GameView.consumeTouchIn(12, 1, 55, 54)) {
					GameView.showOverlay();
					ByteStream b = new ByteStream((byte) 0);
					b.writeInt(94);
					b.writeByte(0);
					SocketClient.getInstance().sendMessage(327689, b);
				} else if (GameView.consumeTouchIn(GameView.layoutWidth - 70, 6, 70, 100)) {
					UiDataLoader.getInstance().loadResource("ui/dat/NPCList.ui", 62, true, "ui/dat/NPCList.dat");
				}
				// This hit area counts only while CountdownHandler.hasNewMail is set.
				if (CountdownHandler.getInstance().hasNewMail
						&& GameView.consumeTouchIn(278, 11, 50, 50)) {
					SocketClient.getInstance().send(589829);
					GameView.showOverlay();
				}
				// The button, target-search and slot handlers all run on every touch-up that
				// reaches this fallback branch, whether or not a hit area above was consumed.
				GameHud.handleButtonTouch();
				if (ObjectManager.player != null) {
					ObjectManager.player.searchTarget();
				}
				GameHud.handleSlotTouch();
			}
			break;
		}
	}

	public static void handleTouchMove() {
		switch (state) {
		case 3:
			// When no guide is active, a drag changes direction only if no menu is open, no corner
			// is hit and a direction is already held. Clearing before recomputing lets the
			// direction follow the finger.
			if (GuideManager.getInstance().isActive()) {
				GuideManager.getInstance().pauseCurrent();
			} else if (!GameView.isBottomLeftHit() && !GameHud.menuOpen
					&& !GameHud.npcMenu.isVisible() && !GameHud.battleMenu.isVisible()
					&& !GameHud.tradeMenu.isVisible() && !GameView.isBottomRightHit()
					&& GameView.hasDirection()) {
				GameView.clearDirections();
				GameView.computeTapDirection();
			}
			break;
		}
	}
}
