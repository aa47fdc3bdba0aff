/*
 * Shows a block of rich text in a popup item, either scrolled by pixels (align 0) or flipped by
 * whole pages (align 1), and turns a confirm key or touch into an action that depends on the stage
 * state. setText parses the text through the shared RichTextParser into a LayoutGroup and derives
 * contentHeight plus either the scroll marker or pageCount. draw then positions that group by
 * scrollOffset or pageIndex under a clip. handleKeys and onPointerDown move the offset or page and
 * call handleAction, which opens an input form or fills and shows the SelectMenu. While that menu
 * is open, handleMenuKeys and onPointerUp pass its chosen code to handleSelection.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.FormData;
import com.ixvidor.userinterface.MessageDialog;
import com.ixvidor.userinterface.Singleton;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.LayoutGroup;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.util.RichTextParser;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.canvas.GameView;

/**
 * Paged or scrolling rich-text panel with an attached pop-up menu. Its arrow sizes are
 * static, so every instance shares the values set by the last constructor.
 */
public final class ListPanel extends PopupItem {
	/**
	 * Width of each page arrow's touch area, and the amount getScreenWidth adds to the panel
	 * width.
	 */
	private static int arrowWidth = 30;
	/**
	 * Height of each page arrow's touch area below the panel, and the amount getScreenHeight adds
	 * to the panel height.
	 */
	private static int arrowHeight = 15;
	/**
	 * Width of the two scroll touch strips placed just right of the panel in align 0.
	 */
	private static int arrowMargin = 5;
	private String text;
	/**
	 * Laid-out text block built by setText. While it is null, the text body is not drawn.
	 */
	private LayoutGroup pageData;
	private int contentWidth = 0;
	private int contentHeight = 0;
	/**
	 * Pixels scrolled in align 0. Key and touch scrolling keep it between 0 and contentHeight
	 * minus screenHeight.
	 */
	private int scrollOffset;
	/**
	 * In stage state 80, 1 opens the rename form and 2 opens the name-and-password form. Any other
	 * value opens no form.
	 */
	private int mode;
	/**
	 * In state 65, 1 loads a UI resource and 2 sends a code. In state 205 it picks which menu is
	 * shown.
	 */
	public int subAction;
	/**
	 * Not used by this panel's own actions. In state 82 it is read from another ListPanel and
	 * sent.
	 */
	private int choice;
	/**
	 * Zero-based page in align 1. Page moves clamp it to 0..pageCount-1, while key 14 in state 65
	 * wraps it back to 0.
	 */
	int pageIndex;
	int pageCount;
	ProgressMarker marker;
	/**
	 * Fixed at construction. It picks the branch taken in setText, handleKeys, onPointerDown and
	 * draw.
	 */
	private byte align;

	/**
	 * The arrow sizes scale from a 30 by 15 reference, and the margin from 5, by the ratio of the
	 * layout size to ScreenInfo's size. For example, layoutWidth 480 over width 240 gives
	 * arrowWidth 60 and arrowMargin 10.
	 */
	public ListPanel(byte kind, short x, short y, short width, short height, byte align, Screen stage) {
		super(kind, x, y, width, height, stage);
		layoutScreen();
		ListPanel.arrowWidth = (GameView.layoutWidth * 30) / ScreenInfo.width;
		ListPanel.arrowHeight = (GameView.layoutHeight * 15) / ScreenInfo.height;
		ListPanel.arrowMargin = (GameView.layoutWidth * 5) / ScreenInfo.width;
		this.align = align;
		this.focusable = true;
		this.marker = new ProgressMarker();
		this.menu = new SelectMenu();
	}

	/**
	 * Shows the one-based page as "n/count", for example "1/3" for pageIndex 0 of 3. It is drawn
	 * half a line above y, and only when the text fills at least the viewport.
	 */
	private void drawPageIndex(CanvasPainter g, int x, int y) {
		if (this.screenHeight <= this.contentHeight) {
			final int pageNum = this.pageIndex + 1;
			final int top = y - (GameView.lineHeight >> 1);
			g.setColor(16777215);
			g.drawText(pageNum + "/" + this.pageCount, x, top, 17);
		}
	}

	/**
	 * Builds a form with one 50-character field and Confirm and Back buttons. messageId is the
	 * menu code (917519 or 917520), handed to MessageInputListener with the field and buttons.
	 */
	private final void showInputDialog(final String title, final String hint, final int messageId) {
		final FormData dialog = new FormData(title);
		final EditItem inputField = new EditItem(hint, "", 50, 0);
		final ButtonItem btnConfirm = new ButtonItem("确认", 0, 0);
		final ButtonItem btnBack = new ButtonItem("返回", 1, 1);
		dialog.addItem(inputField);
		dialog.appendItem(btnConfirm);
		dialog.appendItem(btnBack);
		dialog.setButtonAction(new MessageInputListener(this, btnConfirm, messageId, inputField, btnBack));
		FormData.launch();
	}

	private void drawBody(CanvasPainter g) {
		if (this.pageData != null) {
			// Rounds the viewport down to whole rows so pages never cut a line. For example,
			// screenHeight 100 with lineHeight 16 gives 96, so page index 1 shifts the content
			// up by 96.
			final int height = this.screenHeight / GameView.lineHeight * GameView.lineHeight;
			final int originX = this.screenX;
			final int originY = this.screenY - height * this.pageIndex;
			final int visibleHeight = this.screenHeight / GameView.lineHeight * GameView.lineHeight;
			// The clip uses the rounded height as well, so a partly visible row at the bottom of
			// the viewport is hidden.
			g.clipRect(this.screenX, this.screenY, this.screenWidth, visibleHeight);
			this.pageData.setOriginX(originX);
			this.pageData.setOriginY(originY);
			this.pageData.layout(g);
			// The clip is reset because the marker and page index drawn afterwards sit 6 pixels
			// below the panel, outside this clip.
			ResourceUtil.resetClip(g);
		}
	}

	/**
	 * Drawn only while engaged. It places the style-3 marker pair and the page index over the
	 * style-2 pair that draw has already placed at the same point.
	 */
	private void drawHint(CanvasPainter g) {
		final int bracketX = this.screenX + (this.screenWidth >> 1);
		final int bracketY = this.screenY + this.screenHeight + 6;
		this.marker.drawPair(g, 3, bracketX, bracketY, 30);
		this.drawPageIndex(g, bracketX, bracketY);
	}

	/**
	 * Overlays the marker's flash at the same centre below the panel. startFlash triggers it on
	 * every page move.
	 */
	private void drawArrows(CanvasPainter g) {
		final int bracketX = this.screenX + (this.screenWidth >> 1);
		final int bracketY = this.screenY + this.screenHeight + 6;
		this.marker.drawFlash(g, bracketX, bracketY, 30);
	}

	/**
	 * Chooses by stage.state. States 10 and 80 open forms, 65 loads a resource or sends a code,
	 * and 82 sends another panel's choice. States 11, 13, 14, 26, 31 and 205 load label and code
	 * arrays into the menu and show it. Any other state does nothing.
	 */
	private void handleAction() {
		switch (this.stage.state) {
			case 10: {
				final FormData dialog = new FormData("帮会详情");
				// The guild detail field accepts up to 100 characters, twice the length used by
				// showInputDialog.
				final EditItem inputField = new EditItem("请输入帮会详情", "", 100, 0);
				final ButtonItem btnConfirm = new ButtonItem("确认", 0, 0);
				final ButtonItem btnBack = new ButtonItem("返回", 1, 1);
				dialog.addItem(inputField);
				dialog.appendItem(btnConfirm);
				dialog.appendItem(btnBack);
				dialog.setButtonAction(new StateTextListener(this, btnConfirm, inputField, btnBack));
				FormData.launch();
				break;
			}
			case 80: {
				GuideManager.getInstance().pop();
				SocketClient.getInstance().send(131243);
				// Mode 1 reuses the static rename form and mode 2 builds a combined form. Any
				// other mode only pops the guide and sends the code.
				if (this.mode == 1) {
					showRenameDialog();
				} else if (this.mode == 2) {
					final FormData dialog = new FormData("修改角色名与密码");
					// All three warnings are built in advance and passed to NameConfirmListener
					// together with the fields. The name is limited to 6 characters and each
					// password field to 15.
					final MessageDialog passwordError = new MessageDialog("警告", "密码不能为空,请重新输入!", Singleton.EMPTY);
					final MessageDialog nameError = new MessageDialog("警告", "角色名不能为空,请重新输入!", Singleton.EMPTY);
					final MessageDialog mismatchError = new MessageDialog("警告", "密码和密码确认必须一样,请重新输入!", Singleton.EMPTY);
					final EditItem nameField = new EditItem("请修改角色名", "", 6, 0);
					final EditItem passwordField = new EditItem("请修改密码", "", 15, 0);
					final EditItem confirmField = new EditItem("确认密码", "", 15, 0);
					final ButtonItem btnConfirm = new ButtonItem("确认", 0, 0);
					final ButtonItem btnBack = new ButtonItem("返回", 1, 1);
					dialog.addItem(nameField);
					dialog.addItem(passwordField);
					dialog.addItem(confirmField);
					dialog.appendItem(btnConfirm);
					dialog.appendItem(btnBack);
					dialog.addLabel("输入内容不能超过十五个字符");
					dialog.setButtonAction(new NameConfirmListener(this, btnConfirm, nameField, passwordField, confirmField, mismatchError, nameError, passwordError, btnBack));
					FormData.launch();
				}
				break;
			}
			case 65: {
				GuideManager.getInstance().pop();
				switch (this.subAction) {
					case 1: {
						// Only subActions 1 and 2 act. Any other value just pops the guide.
						UiDataLoader.getInstance().loadResource("ui/dat/noviceMM.ui", 102, true, "ui/dat/noviceMM.dat");
						break;
					}
					case 2: {
						SocketClient.getInstance().send(131242);
						break;
					}
				}
				break;
			}
			case 11: {
				// Only a player whose guild role is 9 gets the announcement menu. For anyone else
				// the key does nothing.
				if (ObjectManager.getPlayer().getGuildRole() == 9) {
					this.menu.setItems(MenuActions.announceLabels, MenuActions.announceCodes);
					this.menu.show();
					break;
				}
				break;
			}
			case 82: {
				// The choice comes from child 171 of the guide entry of type 82, not from this
				// panel, so that child must be a ListPanel for the cast to hold.
				final int choice = ((ListPanel) GuideManager.getInstance().findByType(82).findChild(171)).choice;
				final ByteStream packet = new ByteStream((byte) 0);
				packet.writeInt(choice);
				SocketClient.getInstance().sendMessage(983049, packet);
				break;
			}
			case 13: {
				this.menu.setItems(MenuActions.acceptQuestLabels, MenuActions.acceptQuestCodes);
				this.menu.show();
				break;
			}
			case 14: {
				this.menu.setItems(MenuActions.turnInLabels, MenuActions.turnInCodes);
				this.menu.show();
				break;
			}
			case 26: {
				this.menu.setItems(MenuActions.mailEditLabels, MenuActions.mailEditCodes);
				this.menu.show();
				break;
			}
			case 31: {
				this.menu.setItems(MenuActions.collectAllLabels, MenuActions.collectAllCodes);
				this.menu.show();
				break;
			}
			case 205: {
				// An auction listing over its list (194): the menu its layout's type (163) names,
				// 1 one's own listing, 2 a fixed price only, else bid and fixed price.
				if (this.subAction == 1) {
					this.menu.setItems(MenuActions.revokeLabels, MenuActions.revokeCodes);
				} else if (this.subAction == 2) {
					this.menu.setItems(MenuActions.fixedPriceLabels, MenuActions.fixedPriceCodes);
				} else {
					this.menu.setItems(MenuActions.bidLabels, MenuActions.bidCodes);
				}
				this.menu.show();
				break;
			}
		}
	}

	/**
	 * A selected id of -1 only closes the menu. Listed codes send, build a packet or open a
	 * dialog, then close the menu.
	 */
	private void handleSelection() {
		// Only the 589838 and 589845 cases fill this stream.
		final ByteStream data = new ByteStream((byte) 0);
		final int selectedId = this.menu.getSelectedId();
		switch (selectedId) {
			case -1: {
				this.menu.dismiss();
				break;
			}
			case 589830: {
				GridView.sendPackage(this.stage);
				this.menu.dismiss();
				break;
			}
			case 589838:
			case 589845: {
				// Both codes attach GridView's owner id as an int to the item's data before
				// sending the selection.
				data.writeInt(GridView.getOwnerId());
				this.menu.setItemData(data);
				this.menu.sendSelected();
				this.menu.dismiss();
				break;
			}
			case 917519: {
				// The menu code is passed on, so the form's listener receives 917519 here and
				// 917520 for the rules form.
				showInputDialog("公告发布", "请输入新的帮会公告：", selectedId);
				this.menu.dismiss();
				break;
			}
			case 917520: {
				showInputDialog("帮规发布", "请输入新的帮规：", selectedId);
				this.menu.dismiss();
				break;
			}
			case 917521: {
				SocketClient.getInstance().send(selectedId);
				GameView.showOverlay();
				this.menu.dismiss();
				break;
			}
			// These three codes send the selection with no extra payload.
			case 983041: {
				this.menu.sendSelected();
				this.menu.dismiss();
				break;
			}
			case 983042: {
				this.menu.sendSelected();
				this.menu.dismiss();
				break;
			}
			case 983043: {
				this.menu.sendSelected();
				this.menu.dismiss();
				break;
			}
			case 983050: {
				SocketClient.getInstance().send(selectedId);
				this.menu.dismiss();
				break;
			}
			case 1441801: {
				SocketClient.getInstance().send(selectedId);
				GameView.showOverlay();
				this.menu.dismiss();
				break;
			}
			case 1441804:
			case 1441805:
			case 1441814: {
				// These codes act on the current item of list 194 in the previous guide entry. The
				// packet is its dataId as an int followed by the list's page as a byte, so slot 7
				// on page 2 sends int 7 and then byte 2, under the chosen code.
				final ItemListPanel list = (ItemListPanel) GuideManager.getInstance().getPrevious().findChild(194);
				final Widget item = list.getCurrentItem();
				final int slot = item.dataId;
				final ByteStream stream = new ByteStream((byte) 0);
				stream.writeInt(slot);
				stream.writeByte(list.curPage);
				SocketClient.getInstance().sendMessage(selectedId, stream);
				GameView.showOverlay();
				this.menu.dismiss();
				break;
			}
			case 167837697: {
				InputDialog.showMailDialog(this.stage);
				this.menu.dismiss();
				break;
			}
			case 167837753: {
				this.cancel();
				break;
			}
			// Unlisted codes show a message box and leave the menu open, because dismiss is not
			// called here.
			default: {
				MessageBox.show("此功能暂未开放！", "确定", null, 0, 0);
				break;
			}
		}
	}

	private void cancel() {
		this.menu.dismiss();
	}

	/**
	 * Clamps at the first page but flashes the marker even when already there. For example,
	 * pageIndex 0 becomes -1 and then 0.
	 */
	public final void previousPage() {
		pageIndex--;
		if (pageIndex <= 0) {
			pageIndex = 0;
		}
		marker.startFlash();
	}

	@Override
	public final void draw(CanvasPainter g) {
		// align 0 scrolls the text continuously, align 1 shows it page by page
		switch (this.align) {
			case 0: {
				if (this.pageData != null) {
					final short originX = this.screenX;
					final int originY = this.screenY - this.scrollOffset;
					g.clipRect(this.screenX, this.screenY, this.screenWidth, this.screenHeight);
					this.pageData.setOriginX(originX);
					this.pageData.setOriginY(originY);
					this.pageData.layout(g);
					ResourceUtil.resetClip(g);
					// The highlight box appears only when engaged, outside state 65, and when the
					// whole text fits, meaning no scroll bar is drawn.
					if (this.getEngaged() && this.stage.state != 65 && this.screenHeight >= this.contentHeight) {
						FrameDrawer.drawHighlightBox(g, this.screenX, this.screenY, this.screenWidth, this.screenHeight);
					}
				}
				final int lineX = this.screenX + this.screenWidth;
				final short lineY = this.screenY;
				final int scrollRange = this.contentHeight - this.screenHeight;
				// When the text fits, scrollRange is zero or less, so no bar is drawn and the
				// division below cannot hit zero.
				if (scrollRange > 0) {
					// Maps the scroll offset onto the full content height. For example,
					// contentHeight 300, screenHeight 100 and scrollOffset 100 give 300*100/200 = 150.
					final int lineHeight = (this.contentHeight * this.scrollOffset) / scrollRange;
					marker.drawBar(g, lineX, lineY, lineHeight);
				}
				break;
			}
			case 1: {
				switch (this.stage.state) {
					case 85: {
						this.drawBody(g);
						final int bracketX = this.screenX + (this.screenWidth >> 1);
						final int bracketY = this.screenY + this.screenHeight + 6;
						this.marker.drawPair(g, 2, bracketX, bracketY, 30);
						this.drawPageIndex(g, bracketX, bracketY);
						// In state 85, a "*" and a "#" are drawn half an arrow width plus 8 pixels
						// to either side of the centre whenever the text fills at least the
						// viewport.
						if (this.screenHeight <= this.contentHeight) {
							g.setColor(16775581);
							g.drawText("*", bracketX - (ListPanel.arrowWidth >> 1) - 8, bracketY - (GameView.lineHeight >> 1), 24);
							g.drawText("#", (ListPanel.arrowWidth >> 1) + bracketX + 8, bracketY - (GameView.lineHeight >> 1), 20);
						}
						if (this.getEngaged()) {
							this.drawHint(g);
						}
						this.drawArrows(g);
						break;
					}
					default: {
						this.drawBody(g);
						final int bracketX = this.screenX + (this.screenWidth >> 1);
						final int bracketY = this.screenY + this.screenHeight + 6;
						this.marker.drawPair(g, 2, bracketX, bracketY, 30);
						this.drawPageIndex(g, bracketX, bracketY);
						if (this.getEngaged()) {
							this.drawHint(g);
						}
						this.drawArrows(g);
					}
				}
				break;
			}
		}
	}

	@Override
	public final void onNeighborChanged(final PopupItem data) {
	}

	/**
	 * The text is parsed and then measured at the panel's screenWidth. A null group leaves the
	 * previous pageData, counts and offset unchanged.
	 */
	public final void setText(final String text) {
		this.text = text;
		RichTextParser.getInstance().parseMarkup(text);
		final LayoutGroup group = RichTextParser.getInstance().measureBlock(this.screenWidth);
		if (group != null) {
			switch (this.align) {
				case 0: {
					this.pageData = group;
					this.contentWidth = group.getWidth();
					this.contentHeight = group.getHeight();
					this.scrollOffset = 0;
					// A non-positive screenHeight skips the division below and passes a fixed 20
					// instead.
					if (this.screenHeight <= 0) {
						this.marker.setProgress(20, this.screenHeight, this.contentHeight);
						break;
					}
					// Integer division happens first. For example, contentHeight 250 over
					// screenHeight 100 gives 2*20 = 40.
					this.marker.setProgress((this.contentHeight / this.screenHeight) * 20, this.screenHeight, this.contentHeight);
					break;
				}
				case 1: {
					this.pageData = group;
					this.contentWidth = group.getWidth();
					this.contentHeight = group.getHeight();
					// A new text always starts again on the first page.
					this.pageIndex = 0;
					// pageCount rounds up, so contentHeight 250 over screenHeight 100 gives 3 and
					// 200 gives 2. screenHeight must be positive here.
					if (this.contentHeight % this.screenHeight == 0) {
						this.pageCount = this.contentHeight / this.screenHeight;
					} else {
						this.pageCount = this.contentHeight / this.screenHeight + 1;
					}
					// The marker slot gets the flag for whether the text runs past one screen, and
					// drawPageIndex uses the same test.
					this.marker.setSlot(30, this.contentHeight > this.screenHeight);
					break;
				}
			}
		}
	}

	@Override
	public final void handleKeys() {
		switch (this.align) {
			case 0: {
				// When the text fits, keys 11 and 13 go straight to dispatchKey. Otherwise they
				// scroll 30 pixels and dispatch only on reaching an end. For example,
				// contentHeight 300, screenHeight 100 and offset 180 step to 210, clamp to 200 and
				// dispatch.
				if (this.contentHeight < this.screenHeight) {
					if (this.acceptAltKey(11)) {
						this.dispatchKey(this.stage);
					} else if (this.acceptAltKey(13)) {
						this.dispatchKey(this.stage);
					}
				} else if (this.acceptAltKey(11)) {
					this.scrollOffset -= 30;
					if (this.scrollOffset <= 0) {
						this.scrollOffset = 0;
						this.dispatchKey(this.stage);
					}
				} else if (this.acceptAltKey(13)) {
					this.scrollOffset += 30;
					if (this.scrollOffset >= this.contentHeight - this.screenHeight) {
						this.scrollOffset = this.contentHeight - this.screenHeight;
						this.dispatchKey(this.stage);
					}
				}
				// Keys 10 and 12 are passed on in align 0 whether or not the text scrolls.
				if (this.acceptKey(10)) {
					this.dispatchKey(this.stage);
				} else if (this.acceptKey(12)) {
					this.dispatchKey(this.stage);
				}
				break;
			}
			case 1: {
				// In paged mode, keys 11 and 13 are handed on, while 10 and 12 turn the page.
				if (this.acceptKey(11)) {
					this.dispatchKey(this.stage);
				} else if (this.acceptKey(13)) {
					this.dispatchKey(this.stage);
				} else if (this.acceptKey(10)) {
					this.previousPage();
				} else if (this.acceptKey(12)) {
					this.nextPage();
				}
				break;
			}
		}
		// In state 65, key 14 steps to the next page and wraps after the last one, so index 2 of 3
		// becomes 0. In other states, 14 or 17 runs handleAction.
		if (this.stage.state == 65 && this.acceptKey(14)) {
			this.pageIndex++;
			if (this.pageIndex > this.pageCount - 1) {
				this.pageIndex = 0;
			}
			this.marker.startFlash();
		} else if (this.acceptKey(14) || this.acceptKey(17)) {
			this.handleAction();
		}
	}

	@Override
	public final void drawFocus(CanvasPainter g) {
		this.menu.paint(g);
	}

	@Override
	public final void drawOverlay(CanvasPainter g) {
	}

	@Override
	protected final boolean isMenuOpen() {
		return this.menu.isVisible();
	}

	public final void setChoice(final int choice) {
		this.choice = choice;
	}

	@Override
	public final void handleMenuKeys() {
		// The menu first takes its navigation keys. Then 14 or 17 acts on the selected entry, and
		// 18 closes the menu.
		this.menu.handleKeys();
		if (this.acceptKey(14) || this.acceptKey(17)) {
			this.handleSelection();
		} else if (this.acceptKey(18)) {
			this.cancel();
		}
	}

	public final void setSubAction(final int action) {
		this.subAction = action;
	}

	@Override
	public final void onShow() {
	}

	public final void setMode(final int mode) {
		this.mode = mode;
	}

	/**
	 * Static so that handleAction can open it in mode 1. The name field is limited to 6
	 * characters, and TextConfirmListener receives the empty-name warning.
	 */
	public static final void showRenameDialog() {
		final FormData dialog = new FormData("修改角色名");
		final MessageDialog nameError = new MessageDialog("警告", "用户名不能为空,请重新输入!", Singleton.EMPTY);
		final EditItem nameField = new EditItem("请修改角色名", "", 6, 0);
		new ButtonItem("", 0, 0);
		final ButtonItem btnConfirm = new ButtonItem("确认", 0, 0);
		final ButtonItem btnBack = new ButtonItem("返回", 1, 1);
		dialog.addItem(nameField);
		dialog.appendItem(btnConfirm);
		dialog.appendItem(btnBack);
		dialog.addLabel("输入内容不能超过十五个字符");
		dialog.setButtonAction(new TextConfirmListener(btnConfirm, nameField, nameError, btnBack));
		FormData.launch();
	}

	@Override
	protected final void onPointerDown() {
		switch (this.align) {
			case 0: {
				// Two strips, arrowMargin wide, sit just right of the panel: the top half scrolls
				// up 10 pixels and the bottom half scrolls down, each dispatching at an end. A tap
				// in the body presses key 14.
				final int touchWidth = ListPanel.arrowMargin;
				final int touchHeight = this.screenHeight >> 1;
				final int upX = this.screenX + this.screenWidth;
				final short upY = this.screenY;
				final int downX = this.screenX + this.screenWidth;
				final int downY = this.screenY + (this.screenHeight >> 1);
				if (GameView.consumeTouchIn(upX, upY, touchWidth, touchHeight)) {
					this.scrollOffset -= 10;
					if (this.scrollOffset <= 0) {
						this.scrollOffset = 0;
						this.dispatchKey(this.stage);
					}
				} else if (GameView.consumeTouchIn(downX, downY, touchWidth, touchHeight)) {
					this.scrollOffset += 10;
					if (this.scrollOffset >= this.contentHeight - this.screenHeight) {
						this.scrollOffset = this.contentHeight - this.screenHeight;
						this.dispatchKey(this.stage);
					}
				} else if (GameView.consumeTouchIn(this.screenX, this.screenY, this.screenWidth, this.screenHeight)) {
					GameView.pressKey(14);
				}
				break;
			}
			case 1: {
				// The previous arrow spans arrowWidth to the left of the centre line directly
				// below the panel, and the next arrow spans the same width to its right.
				final int prevX = (this.screenX + (this.screenWidth >> 1)) - ListPanel.arrowWidth;
				final int prevY = this.screenY + this.screenHeight;
				final int nextX = this.screenX + (this.screenWidth >> 1);
				final int nextY = this.screenY + this.screenHeight;
				if (GameView.consumeTouchIn(prevX, prevY, ListPanel.arrowWidth, ListPanel.arrowHeight)) {
					this.pageIndex--;
					if (this.pageIndex <= 0) {
						this.pageIndex = 0;
					}
					this.marker.startFlash();
				} else if (GameView.consumeTouchIn(nextX, nextY, ListPanel.arrowWidth, ListPanel.arrowHeight)) {
					this.pageIndex++;
					if (this.pageIndex >= this.pageCount - 1) {
						this.pageIndex = this.pageCount - 1;
					}
					this.marker.startFlash();
				} else if (GameView.consumeTouchIn(this.screenX, this.screenY, this.screenWidth, this.screenHeight)) {
					GameView.pressKey(14);
				}
				break;
			}
		}
		// A hit in the bottom-left corner runs handleAction in either layout, after any scrolling
		// or page touch above.
		if (GameView.isBottomLeftHit()) {
			this.handleAction();
		}
	}

	@Override
	protected final void onPointerUp() {
		// A tap on the menu acts on the selected entry and the bottom-right corner closes the
		// menu. Other touches go to the menu's own pointer handling.
		if (this.menu.isPointerOver()) {
			this.handleSelection();
		} else if (GameView.isBottomRightHit()) {
			this.cancel();
		} else {
			this.menu.handlePointer();
		}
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

	@Override
	public final short getScreenWidth() {
		// The reported size includes arrowWidth and arrowHeight, so it covers the strips and
		// arrows drawn beside and below the panel.
		return (short) (this.screenWidth + ListPanel.arrowWidth);
	}

	@Override
	public final short getScreenHeight() {
		return (short) (this.screenHeight + ListPanel.arrowHeight);
	}

	/**
	 * Clamps at the last page, so index 2 of 3 becomes 3 and then back to 2. The marker flashes
	 * either way.
	 */
	public final void nextPage() {
		pageIndex++;
		if (pageIndex >= pageCount - 1) {
			pageIndex = pageCount - 1;
		}
		marker.startFlash();
	}

	public final String getText() {
		// A null text is replaced with "" and stored, so callers never get null.
		if (this.text == null) {
			this.text = "";
		}
		return this.text;
	}
}
