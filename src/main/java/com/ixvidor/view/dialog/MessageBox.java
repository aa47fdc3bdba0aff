/*
 * Keeps a static queue of modal message boxes and draws and takes input for only the most recently
 * added one, so the boxes act as a stack. enqueue and show push with addLast, render, handleKeys
 * and handleTouch read getLast, and dismiss pops with removeLast. The showing flag tracks whether
 * the queue holds any box, and it gates rendering and input. Each box sizes itself from GameView's
 * layout size, lays out its message through the shared RichTextParser, and picks a one-button or
 * two-button mode from which labels are set. A button press runs confirm or cancel, which usually
 * sends a server message and then dismisses the box.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.cache.GameSettings;
import com.ixvidor.core.event.SocketClient;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.CyclicList;
import com.ixvidor.util.LayoutGroup;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.util.RichTextParser;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.canvas.GameView;

/**
 * MessageBox 入队/出队/渲染，confirm/cancel 两个分支
 */
public final class MessageBox {
	/**
	 * The last element is the box on screen, so a box added while another is showing covers it
	 * until it is dismissed.
	 */
	private static CyclicList queue = new CyclicList();
	private static boolean showing;
	/**
	 * Created by the first getInstance call; getInstance does not put it in the queue.
	 */
	private static MessageBox instance = null;

	private static MessageBox lastBox = null;

	/**
	 * Mode 0 draws at most one label at the center; mode 1 draws confirm on the left and cancel on
	 * the right. Only enqueue and show set it.
	 */
	private int buttonMode;
	private String confirmLabel;
	private String cancelLabel;
	/**
	 * handleKeys and handleTouch call confirm or cancel only when the matching code is above 0;
	 * otherwise they dismiss the box.
	 */
	private int confirmAction;
	private int cancelAction;
	/**
	 * Optional payloads; when one is null, the default branch sends its code with no payload.
	 */
	private ByteStream confirmParam;
	private ByteStream cancelParam;
	private Countdown countdown;
	private LayoutGroup messageText;
	private int boxWidth = 0;
	private int boxHeight = 0;
	private int boxX = 0;
	private int boxY = 0;
	private int buttonWidth = 0;
	private int buttonHeight = 0;

	/**
	 * Touch rectangles stored as {x, y, width, height}, built by initLayout.
	 */
	private int[] centerRect;
	private int[] leftRect;
	private int[] rightRect;

	private MessageBox() {
		initLayout();
	}

	/**
	 * Builds a box with laid-out text but no labels or actions; it appears only after it is passed
	 * to enqueue.
	 */
	public MessageBox(String message) {
		initLayout();
		// measureText and measureBlock take no text, so they work on what parseMarkup just gave
		// the shared parser, and this order must be kept.
		RichTextParser.getInstance().parseMarkup(message);
		int maxMsgWidth = boxWidth - 20;
		// Estimated width is character count times charWidth. If it exceeds the box width minus a
		// 10-pixel margin on each side, the text is wrapped to maxMsgWidth.
		int msgTotalWidth = message.length()
				* GameView.charWidth;
		// With boxWidth 400, maxMsgWidth is 380. A 30-character message at charWidth 12 is
		// estimated at 360 and measured as it is, while 40 characters give 480 and are wrapped.
		if (msgTotalWidth > maxMsgWidth) {
			messageText = RichTextParser.getInstance().measureBlock(
					maxMsgWidth);
		} else {
			messageText = RichTextParser.getInstance().measureText();
		}
	}

	public static MessageBox getInstance() {
		if (instance == null)
			instance = new MessageBox();
		return instance;
	}

	/**
	 * Replaces any earlier countdown. render shows the remaining time and dismisses the box when
	 * the count reaches 0.
	 */
	public final void setCountdown(int ticks) {
		countdown = new Countdown(this, ticks);
	}

	/**
	 * A non-null param is reset before it is stored. The button mode is chosen later by enqueue,
	 * so labels must be set before that call.
	 */
	public final void setConfirm(String label, int action,
			ByteStream param) {
		if (param != null)
			param.reset();
		confirmLabel = label;
		confirmAction = action;
		confirmParam = param;
	}

	/**
	 * Same as setConfirm, but for cancel: a null param makes cancel send the bare code.
	 */
	public final void setCancel(String label, int action,
			ByteStream param) {
		if (param != null)
			param.reset();
		cancelLabel = label;
		cancelAction = action;
		cancelParam = param;
	}

	/**
	 * Draws only the newest queued box. Each call also advances that box's countdown by one, so
	 * the countdown runs at the render rate and can dismiss the box from inside render.
	 */
	public static void render(CanvasPainter g) {
		if (showing) {
			MessageBox msgbox = (MessageBox) queue.getLast();
			switch (msgbox.buttonMode) {
			default:
				break;

			// In this mode at most one label is non-empty, so drawing both at the same point shows
			// just that one.
			case 0: {
				int centerX = msgbox.boxX + (msgbox.boxWidth >> 1);
				int centerY = ((msgbox.boxY + msgbox.boxHeight) - 10);
				int msgX = msgbox.boxX + (msgbox.boxWidth >> 1);
				// Shift binds looser than minus, so this is ((boxHeight - 10) - lineHeight) >>
				// 1. For example, height 110 and lineHeight 20 give 40.
				int msgY = (msgbox.boxY + ((msgbox.boxHeight - 10) - GameView.lineHeight >> 1));
				msgbox.drawBackground(g);
				msgbox.drawMessageText(g, msgX, msgY);
				msgbox.drawConfirmLabel(g, centerX, centerY);
				msgbox.drawCancelLabel(g, centerX, centerY);
				break;
			}

			case 1: {
				// leftX and rightX are the centers of leftRect and rightRect, so the labels line
				// up with their touch areas. For example, boxX 40, boxWidth 400 and buttonWidth 60
				// give 80 and 400.
				int leftX = msgbox.boxX + 10 + (msgbox.buttonWidth >> 1);
				int leftY = ((msgbox.boxY + msgbox.boxHeight) - 10);
				int rightX = (msgbox.boxX + msgbox.boxWidth) - 10
						- (msgbox.buttonWidth >> 1);
				int rightY = ((msgbox.boxY + msgbox.boxHeight) - 10);
				int msgX = msgbox.boxX + (msgbox.boxWidth >> 1);
				int msgY = (msgbox.boxY + ((msgbox.boxHeight - 10) - GameView.lineHeight >> 1));
				msgbox.drawBackground(g);
				msgbox.drawMessageText(g, msgX, msgY);
				msgbox.drawConfirmLabel(g, leftX, leftY);
				msgbox.drawCancelLabel(g, rightX, rightY);
				break;
			}
			}
			// Integer division: 50 frames show 6, and any count under 9 shows 0.
			if (msgbox.countdown != null) {
				int x = msgbox.boxX + (msgbox.boxWidth >> 1);
				int y = msgbox.boxY + (msgbox.boxHeight - 10);
				ResourceUtil.resetClip(g);
				g.setColor(0xffffff);
				g.drawText(msgbox.countdown.framesLeft * 120 / 1000 + " 秒后返回", x, y, 33);
			}
			// The decrement comes after drawing, so the last frame is drawn before the count drops
			// to 0 and dismiss pops this box. A countdown started at 0 or below is gone after one
			// frame.
			if (msgbox.countdown != null) {
				msgbox.countdown.framesLeft--;
				if (msgbox.countdown.framesLeft <= 0)
					dismiss();
			}
		}
	}

	private void drawConfirmLabel(CanvasPainter g, int x, int y) {
		if (confirmLabel != null && confirmLabel.length() > 0) {
			g.setColor(0xffffff);
			g.drawText(confirmLabel, x, y, 33);
		}
	}

	/**
	 * A box gets two buttons only when both labels are non-empty. It becomes the visible box at
	 * once.
	 */
	public static void enqueue(MessageBox msgbox) {
		if (msgbox.confirmLabel == null
				|| "".equals(msgbox.confirmLabel)) {
			msgbox.buttonMode = 0;
		} else if (msgbox.cancelLabel == null
				|| "".equals(msgbox.cancelLabel)) {
			msgbox.buttonMode = 0;
		} else {
			msgbox.buttonMode = 1;
		}
		queue.addLast(msgbox);
		showing = true;
	}

	// 静态便捷方法：显示消息框
	public static void show(String msgText, String confirmBtn,
			String cancelBtn, int confirmAction, int cancelAction) {
		// Combines the string constructor's text layout with enqueue's mode choice. Both params
		// stay null, so the default branches send bare codes.
		MessageBox msgbox = new MessageBox();
		RichTextParser.getInstance().parseMarkup(msgText);
		int maxMsgWidth = msgbox.boxWidth - 20;
		int msgTotalWidth = msgText.length()
				* GameView.charWidth;
		if (msgTotalWidth > maxMsgWidth) {
			msgbox.messageText = RichTextParser.getInstance()
					.measureBlock(maxMsgWidth);
		} else {
			msgbox.messageText = RichTextParser.getInstance()
					.measureText();
		}
		msgbox.confirmLabel = confirmBtn;
		msgbox.cancelLabel = cancelBtn;
		msgbox.confirmAction = confirmAction;
		msgbox.cancelAction = cancelAction;
		if (msgbox.confirmLabel == null
				|| "".equals(msgbox.confirmLabel)) {
			msgbox.buttonMode = 0;
		} else if (msgbox.cancelLabel == null
				|| "".equals(msgbox.cancelLabel)) {
			msgbox.buttonMode = 0;
		} else {
			msgbox.buttonMode = 1;
		}
		queue.addLast(msgbox);
		showing = true;
	}

	/**
	 * Keys 17 and 14 act as confirm in both modes. Key 18 acts as cancel only in mode 1, and it is
	 * checked after the confirm keys in the same call.
	 */
	public static void handleKeys() {
		if (showing) {
			MessageBox msgbox = (MessageBox) queue.getLast();
			switch (msgbox.buttonMode) {
			default:
				break;

			// With one button, the confirm keys fall back to the cancel action when no confirm
			// action is set, so a cancel-only box still runs its cancel.
			case 0:
				if (GameView.consumeKeyAction(17)
						|| GameView.consumeKeyAction(14)) {
					if (msgbox.confirmAction > 0)
						msgbox.confirm();
					else if (msgbox.cancelAction > 0)
						msgbox.cancel();
					else
						dismiss();
				}
				break;

			case 1:
				if (GameView.consumeKeyAction(17)
						|| GameView.consumeKeyAction(14)) {
					if (msgbox.confirmAction > 0) {
						msgbox.confirm();
					} else {
						dismiss();
					}
				}
				if (GameView.consumeKeyAction(18)) {
					if (msgbox.cancelAction > 0)
						msgbox.cancel();
					else
						dismiss();
				}
				break;
			}
		}
	}

	private void drawBackground(CanvasPainter g) {
		FrameDrawer.drawFrameStyle(g, 4, boxX, boxY, boxWidth,
				boxHeight);
		g.setColor(0xffffff);
	}

	/**
	 * Centers the laid-out block on (x, y) by moving its origin back by half its width and height.
	 * A 200 by 40 block at (240, 300) starts at (140, 280).
	 */
	private void drawMessageText(CanvasPainter g, int x, int y) {
		messageText.setOriginX(x - (messageText.getWidth() >> 1));
		messageText.setOriginY(y - (messageText.getHeight() >> 1));
		messageText.layout(g);
	}

	/**
	 * The next older box, if there is one, becomes visible.
	 */
	public static void dismiss() {
		queue.removeLast();
		if (queue.size() <= 0)
			showing = false;
	}

	/**
	 * Drops every queued box, so none of them is shown afterwards.
	 */
	public static void clearQueue() {
		queue.clear();
		showing = false;
	}

	private void drawCancelLabel(CanvasPainter g, int x, int y) {
		if (cancelLabel != null && cancelLabel.length() > 0) {
			g.setColor(0xffffff);
			g.drawText(cancelLabel, x, y, 33);
		}
	}

	public static boolean isShowing() {
		return showing;
	}

	/**
	 * Makes the same choices as handleKeys, but by touch rectangles. In mode 1 the right rectangle
	 * is checked only when the left one was not hit.
	 */
	public static void handleTouch() {
		if (showing) {
			MessageBox msgbox = (MessageBox) queue.getLast();
			switch (msgbox.buttonMode) {
			default:
				break;

			case 0:
				if (GameView.consumeTouchInRect(msgbox.centerRect)) {
					if (msgbox.confirmAction > 0)
						msgbox.confirm();
					else if (msgbox.cancelAction > 0)
						msgbox.cancel();
					else
						dismiss();
				}
				break;

			case 1:
				if (GameView.consumeTouchInRect(msgbox.leftRect)) {
					if (msgbox.confirmAction > 0)
						msgbox.confirm();
					else
						dismiss();
				} else if (GameView.consumeTouchInRect(msgbox.rightRect)) {
					if (msgbox.cancelAction > 0)
						msgbox.cancel();
					else
						dismiss();
				}
				break;
			}
		}
	}

	/**
	 * Scales a 240 by 320 design to the current layout. At 480 by 640 the box is 400 by 220 at
	 * (40, 210), and buttons are 60 by 40 with their top at 380. leftRect starts at x 50,
	 * centerRect at 210 and rightRect at 370.
	 */
	private void initLayout() {
		boxWidth = GameView.layoutWidth * 200 / 240;
		boxHeight = GameView.layoutHeight * 110 / 320;
		boxX = (GameView.layoutWidth - boxWidth) >> 1;
		boxY = (GameView.layoutHeight - boxHeight) >> 1;
		buttonWidth = GameView.layoutWidth * 30 / 240;
		buttonHeight = GameView.layoutHeight * 20 / 320;
		leftRect = new int[4];
		leftRect[0] = boxX + 10;
		leftRect[1] = (boxY + boxHeight - 10) - buttonHeight;
		leftRect[2] = buttonWidth;
		leftRect[3] = buttonHeight;
		rightRect = new int[4];
		rightRect[0] = (boxX + boxWidth - 10) - buttonWidth;
		rightRect[1] = (boxY + boxHeight - 10) - buttonHeight;
		rightRect[2] = buttonWidth;
		rightRect[3] = buttonHeight;
		centerRect = new int[4];
		centerRect[0] = boxX + ((boxWidth - buttonWidth) >> 1);
		centerRect[1] = (boxY + boxHeight - 10) - buttonHeight;
		centerRect[2] = buttonWidth;
		centerRect[3] = buttonHeight;
	}

	/**
	 * Most branches break to the dismiss at the end, while branches that return must handle the
	 * box themselves or leave it queued.
	 */
	private void confirm() {
		switch (confirmAction) {
		case 131078:
			SocketClient.getInstance().sendMessage(131078,
					confirmParam);
			GameView.showOverlay();
			break;
		case 393222:
			SocketClient.getInstance().sendMessage(393222,
					confirmParam);
			GameView.showOverlay();
			break;
		case 589828:
			SocketClient.getInstance().send(confirmAction);
			GameView.showOverlay();
			break;
		case 655373:
			SocketClient.getInstance().send(655373);
			GameView.showOverlay();
			break;
		case 917508:
			SocketClient.getInstance().send(917508);
			GameView.showOverlay();
			break;
		case 983043:
			SocketClient.getInstance().sendMessage(983043,
					confirmParam);
			GameView.showOverlay();
			break;
		// Saves the checkbox state and, when it is checked, the texts of input children 51 and 52
		// into GameSettings.tipTexts. When it is unchecked, both texts are cleared before saving.
		case 16908290: {
			Screen currentScreen = GuideManager.getInstance().getCurrent();
			InputDialog inputDialog;
			Button checkbox = ((Button) currentScreen.findChild(67));
			if (checkbox.checked) {
				GameSettings.tipTexts[0] = "true";
				inputDialog = ((InputDialog) currentScreen.findChild(51));
				GameSettings.tipTexts[1] = inputDialog.getText();
				inputDialog = ((InputDialog) currentScreen.findChild(52));
				GameSettings.tipTexts[2] = inputDialog.getText();
			} else {
				GameSettings.tipTexts[0] = "false";
				GameSettings.tipTexts[1] = "";
				GameSettings.tipTexts[2] = "";
			}
			ResourceUtil.saveStrings(GameSettings.tipTexts, "登录显示");

			break;
		}
		// The box is dismissed before the follow-up box is shown, because dismiss removes the last
		// queued box and would otherwise remove the new one. The return skips the second dismiss.
		case 167837701:
			dismiss();
			MessageBox.show("部分邮件可能含有附件,您确认删除?", "确定", "返回", 589828, 0);
			return;
		case 167837706:
			SocketClient.getInstance().disconnect();
			ObjectManager.clearAll();
			GameView.setScreen(4);
			GuideManager.getInstance().clear();
			break;
		case 167837713: {
			Screen current = GuideManager.getInstance().getCurrent();
			if (current != null && current.state == 38)
				GuideManager.getInstance().pop();
			dismiss();
			return;
		}
		case 167837714:
			GuideManager.getInstance().findByType(36);
			// This branch needs a non-null confirmParam holding a short, which show never
			// supplies.
			ActionSprite.sendShortcutSkill(confirmParam.readShort());
			break;
		case 167837715:
			GridView.sendShortcutItem();
			break;
		case 167837731:
			// Needs a payload holding a byte, which is stored before the request is sent.
			GridView.pendingCell = confirmParam.readByte();
			SocketClient.getInstance().send(1638407);
			GameView.showOverlay();
			break;
		case 167837732:
			// Returns without dismissing, so the box stays on screen after the URL is opened.
			GameView.context.openUrl(GameView.gatewayUrl);
			return;
		case 167837736:
			SocketClient.getInstance().sendMessage(262155, confirmParam);
			GameView.showOverlay();
			break;
		case 167837746:
			ListPanel.showRenameDialog();
			break;
		case 167837750:
			Button.showRegisterForm();
			break;
		case 167837752:
			UiDataLoader.getInstance().loadResource("ui/dat/net.ui", 103, true,
					"ui/dat/net.dat");
			break;
		case 167837768:
			Screen.sendEquipSelected();
			break;
		case 167837777:
			Screen.showNameDialog();
			break;
		case 167837749:
		case 167837780:
			// Any exception from opening the URL is printed, and both paths return without
			// dismissing the box.
			try {
				GameView.context
						.openUrl(GameView.packUrls[0]);
				return;
			} catch (final Exception e) {
				e.printStackTrace();
				return;
			}
		default:
			// 0 and -1 mean no action. The break inside the if ends the switch after the payload
			// send, so only one of the two sends runs.
			if (confirmAction != 0 && confirmAction != -1) {
				GameView.showOverlay();
				if (confirmParam != null) {
					SocketClient.getInstance().sendMessage(confirmAction, confirmParam);
					break;
				}
				SocketClient.getInstance().send(confirmAction);
			}
			break;
		}
		dismiss();
	}

	/**
	 * Unlike confirm, there is no handling for particular codes: any code other than 0 or -1 is
	 * sent, with cancelParam when it is set, and the box is then dismissed.
	 */
	private void cancel() {
		if (cancelAction != 0 && cancelAction != -1) {
			GameView.showOverlay();
			if (cancelParam != null) {
				SocketClient.getInstance().sendMessage(cancelAction, cancelParam);
			} else {
				SocketClient.getInstance().send(cancelAction);
			}
		}
		dismiss();
	}

}
