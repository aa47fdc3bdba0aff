package com.ixvidor.view.dialog;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.CyclicList;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.actor.SpriteBase;
import com.ixvidor.view.canvas.GameView;

/**
 * Paged list of rows (kind 10, layer = type 0..3). Each row is a Widget: a caption (readTextItems)
 * or a row of column cells sized by the page offsets (type 3). Confirm acts on the row under the
 * cursor: rows sent by the server send their command id with their data id, and the lists the
 * client builds itself (server list, connection, traffic and target modes, switches, nearby
 * objects) are handled here by widget id.
 */
public final class ItemListPanel extends PopupItem {
	/** Every row is built 40 high (UiDataLoader). */
	private static final int ROW_HEIGHT = 40;
	/** Row a list refilled by the server starts on. */
	public static final int START_ROW = 0;
	public CyclicList rows = new CyclicList();
	/** Pages count from 1 (UiDataLoader.layoutItems, the "cur/max" page indicator). */
	public short curPage = 1;
	public short maxPage;
	public String[] labels;
	public String[] titles1;
	public String[] titles2;
	public String[] titles3;
	public String[] names;
	public String[] levels;
	public String tagText;
	private short[] pageOffsets;
	private int index;
	private int topRow;
	private int visibleRows;
	private ProgressMarker marker = new ProgressMarker();

	public ItemListPanel(byte id, short x, short y, short width, short height, Screen screen, byte type) {
		super(id, x, y, width, height, screen);
		layer = type;
		focusable = true;
		menu = new SelectMenu();
		layoutScreen();
		updateLayout();
	}

	public final short[] getPageOffsets() {
		return pageOffsets;
	}

	/**
	 * Column widths in design units; each row scales them (Widget.setWidth).
	 */
	public final void setPageOffsets(short[] offsets) {
		pageOffsets = offsets;
	}

	public final void addItem(Widget item) {
		rows.addLast(item);
	}

	public final void clearItems() {
		rows.clear();
		index = 0;
		topRow = 0;
	}

	/**
	 * The list must not be empty.
	 */
	public final Widget getCurrentItem() {
		return (Widget) rows.get(index);
	}

	/**
	 * Puts the cursor on the given row and scrolls it into view.
	 */
	public final void selectRow(int row) {
		index = row;
		keepInView();
	}

	private void keepInView() {
		if (index < topRow) {
			topRow = index;
		} else if (index >= topRow + visibleRows) {
			topRow = index - visibleRows + 1;
		}
	}

	public final void updateLayout() {
		visibleRows = screenHeight / ROW_HEIGHT;
		keepInView();
	}

	/**
	 * Sizes the bar drawn at the right edge when the rows do not fit: its thumb is the visible
	 * share of the panel height.
	 */
	public final void updateScrollBar() {
		int count = rows.size();
		if (count > 0) {
			marker.setProgress(visibleRows * screenHeight / count, screenHeight, count * ROW_HEIGHT);
		}
	}

	/**
	 * Caption lists (an NPC's options) are as tall as their rows.
	 */
	public final void resizeContent() {
		screenHeight = (short) (rows.size() * ROW_HEIGHT);
		updateLayout();
		updateScrollBar();
	}

	/**
	 * Only the list of nearby objects (159) is paged on the client; it is rebuilt for the new page.
	 */
	private boolean turnPage(int step) {
		int page = curPage + step;
		if (getWidgetId() != 159 || page < 1 || page > maxPage) {
			return false;
		}
		curPage = (short) page;
		UiDataLoader.layoutItems(this);
		return true;
	}

	/**
	 * Column 1 of an option row shows which option is in use, as UiDataLoader.readPanelState
	 * builds it.
	 */
	private void markCurrent() {
		for (int i = 0; i < rows.size(); i++) {
			((Widget) rows.get(i)).getChild(1).setCaption(i == index ? "</#00FF00>当前" : "");
		}
	}

	/**
	 * The row of the server list (LoginResponseHandler.populateServerList) holds ip (tooltip), port
	 * (name), server id (subtitle), status (description) and the two auth codes (key text,
	 * hotkey). Like the quick login reply, a server whose status is not 1 is refused; otherwise
	 * the game connection is opened with the auth codes as handshake and the character list is
	 * asked for ("choose character"). Server id and auth codes are kept in loginInfo 3 to 5, where
	 * entering the game and quick login read them.
	 */
	private static void selectServer(Widget row) {
		if (!"1".equals(row.getDescription())) {
			MessageBox.show("服务器尚未开启", "确定", null, 0, 0);
			return;
		}
		GameView.setLoginInfo(3, row.getSubtitle());
		GameView.setLoginInfo(4, row.getKeyText());
		GameView.setLoginInfo(5, row.getHotkey());
		SocketClient.getInstance().setAddress(row.getTooltip(), row.getName());
		SocketClient.setEndpoint(row.getKeyText(), row.getHotkey());
		SocketClient.getInstance().connect();
		SocketClient.getInstance().send(131084);
		GameView.showOverlay();
	}

	/**
	 * The quest list (state 15): a row's command tells what the quest allows, and the row opens
	 * that menu: accept (questView), hand in (questTurnIn), or find the way, details, give up
	 * (questOption).
	 */
	private void openQuestMenu(Widget item) {
		if (item.commandId == 983050) {
			menu.setItems(MenuActions.questViewLabels, MenuActions.questViewCodes);
		} else if (item.commandId == 983042) {
			menu.setItems(MenuActions.questTurnInLabels, MenuActions.questTurnInCodes);
		} else {
			menu.setItems(MenuActions.questOptionLabels, MenuActions.questOptionCodes);
		}
		menu.show();
	}

	/** A row menu's entry goes out with the row's id (quest, member); giving up asks first, 私聊 opens the chat form. */
	private void actOnMenu() {
		int code = menu.getSelectedId();
		ByteStream quest = new ByteStream((byte) 0);
		quest.writeInt(getCurrentItem().dataId);
		if (code == 983043) {
			MessageBox box = new MessageBox("是否放弃任务？");
			box.setConfirm("确定", code, quest);
			box.setCancel("取消", -1, null);
			MessageBox.enqueue(box);
		} else if (code == 917510) {
			// 修改级别: the ranks to choose, sent as 917510 with the row's id and the rank's index.
			menu.setItems(MenuActions.deputyLabels, MenuActions.deputyCodes);
			menu.show();
			return;
		} else if (code == 167837716 || code == 167837720) {
			quest.writeByte(code == 167837716 ? 0 : 1);
			SocketClient.getInstance().sendMessage(917510, quest);
		} else if (code == 167837728) {
			GameHud.openChat(getCurrentItem().getChild(0).getCaption(), getCurrentItem().dataId);
		} else if (code != -1) {
			menu.setItemData(quest);
			menu.sendSelected();
		}
		menu.dismiss();
	}

	private void actOnCurrent() {
		Widget item = getCurrentItem();
		if (stage.state == 15) {
			openQuestMenu(item);
			return;
		}
		switch (getWidgetId()) {
		case 164:
			selectServer(item);
			break;
		case 209:
			// Connection mode: row i is mode i.
			GameView.setNetInfo(index);
			GameView.saveNetInfo();
			markCurrent();
			break;
		case 168:
			// Traffic mode: kept as the quality setting, which entering the game sends too.
			GameView.setQuality(index);
			GameView.saveQuality();
			GameHud.sendTraffic(index);
			markCurrent();
			break;
		case 172:
			GameHud.setTargetMode((byte) index);
			markCurrent();
			break;
		case 225: {
			// Refuse switches toggle; leaving the screen (state 228) sends and saves them.
			byte[] states = UiDataLoader.getInstance().switchStates;
			states[index] = (byte) (states[index] == 1 ? 0 : 1);
			UiDataLoader.getInstance().fillRefuseOptions(this, index);
			break;
		}
		case 169: {
			// Chat channel switches toggle; leaving the screen (state 76) sends and saves them.
			int[] states = UiDataLoader.getInstance().chatStates;
			states[index] = states[index] == 1 ? 0 : 1;
			UiDataLoader.getInstance().fillChatOptions(this, index);
			break;
		}
		case 159: {
			// Rows of nearby objects hold the object's id (layoutItems); the player goes to it as
			// if it had been tapped.
			SpriteBase target = ObjectManager.findById(item.dataId);
			if (target != null) {
				GuideManager.getInstance().pop();
				ObjectManager.setSelected(target);
				ObjectManager.getPlayer().handleAction(target);
			}
			break;
		}
		default:
			if ((stage.state == 64 || stage.state == 11) && item.commandId != 0) {
				// The team: the row's type says whose row it is, as the leader or a member sees it
				// (0 another member and 1 oneself for the leader, 2 and 3 for a member). The guild's
				// lists (11): 0 a member as the leader sees it, 1 as a member does, 2 one applying, 3 a guild.
				GridView.ownerId = item.dataId;
				String[][] labels = stage.state == 11 ? new String[][] { MenuActions.guildOfficerLabels, MenuActions.guildChatLabels, MenuActions.approveLabels, MenuActions.guildApplyLabels }
						: new String[][] { MenuActions.teamMemberLabels, MenuActions.disbandLabels, MenuActions.memberLeaveLabels, MenuActions.leaveTeamLabels };
				int[][] codes = stage.state == 11 ? new int[][] { MenuActions.guildOfficerCodes, MenuActions.guildChatCodes, MenuActions.approveCodes, MenuActions.guildApplyCodes }
						: new int[][] { MenuActions.teamMemberCodes, MenuActions.disbandCodes, MenuActions.memberLeaveCodes, MenuActions.leaveTeamCodes };
				menu.setItems(labels[item.rowType & 3], codes[item.rowType & 3]);
				menu.show();
				break;
			}
			if ((stage.state == 28 || stage.state == 43 || stage.state == 49) && item.commandId != 0) {
				// The mailbox (28), the friends (43) and the blacklist (49): a row offers its menu,
				// whose entries go out with the row's id (the mail, the character).
				GridView.ownerId = item.dataId;
				menu.setItems(stage.state == 28 ? MenuActions.mailboxLabels : stage.state == 43 ? MenuActions.friendActionLabels
						: MenuActions.blacklistLabels, stage.state == 28 ? MenuActions.mailboxCodes : stage.state == 43
						? MenuActions.friendActionCodes : MenuActions.blacklistCodes);
				menu.show();
				break;
			}
			// Server rows carry a command id and a data id. Rows the client builds
			// have command 0 and send nothing.
			if (item.commandId != 0) {
				ByteStream stream = new ByteStream((byte) 0);
				stream.writeInt(item.dataId);
				SocketClient.getInstance().sendMessage(item.commandId, stream);
				GameView.showOverlay();
				GridView.ownerId = item.dataId;
			}
			break;
		}
	}

	@Override
	public final void handleKeys() {
		// Keys 11 and 13 move the cursor, 10 and 12 turn the page; past either end the key moves
		// focus to the neighbour. Keys 17 and 14 act on the current row.
		int count = rows.size();
		if (acceptKey(11)) {
			if (index > 0) {
				index--;
				keepInView();
			} else {
				dispatchKey(stage);
			}
		} else if (acceptKey(13)) {
			if (index < count - 1) {
				index++;
				keepInView();
			} else {
				dispatchKey(stage);
			}
		} else if (acceptKey(10)) {
			if (!turnPage(-1)) {
				dispatchKey(stage);
			}
		} else if (acceptKey(12)) {
			if (!turnPage(1)) {
				dispatchKey(stage);
			}
		} else if (acceptKey(17) || acceptKey(14)) {
			if (count > 0) {
				actOnCurrent();
			}
		}
	}

	@Override
	public final void draw(CanvasPainter painter) {
		// The current row is drawn with the red frame while the list has focus.
		int count = rows.size();
		int end = Math.min(count, topRow + visibleRows);
		for (int i = topRow; i < end; i++) {
			Widget item = (Widget) rows.get(i);
			item.x = screenX;
			item.y = screenY + (i - topRow) * ROW_HEIGHT;
			boolean current = i == index && getEngaged();
			if (item.getCaption() != null) {
				if (current) {
					item.drawWithFrame(painter);
				} else {
					item.draw(painter);
				}
			} else if (current) {
				item.drawWithChildren(painter);
			} else {
				item.drawChildrenPlain(painter);
			}
		}
		if (count > visibleRows) {
			marker.drawBar(painter, screenX + screenWidth, screenY, count * ROW_HEIGHT * topRow / (count - visibleRows));
		}
	}

	@Override
	public final void drawOverlay(CanvasPainter painter) {
		// The current row's tip (option descriptions, tips sent with server rows) is shown under
		// the list. The server list keeps the address in that field, so it shows none.
		if (!getEngaged() || rows.size() == 0 || getWidgetId() == 164) {
			return;
		}
		Widget item = getCurrentItem();
		if (item.tooltipImage == null && item.getTooltip() != null) {
			item.renderTooltip(item.getTooltip());
		}
		if (item.tooltipImage != null) {
			painter.drawBitmapAligned(item.tooltipImage, screenX, screenY + screenHeight + 4, 20);
		}
	}

	@Override
	public final void drawFocus(CanvasPainter painter) {
		menu.paint(painter);
	}

	@Override
	protected final void onPointerDown() {
		// A touch on the current row acts on it; a touch on another row moves the cursor there.
		int end = Math.min(rows.size(), topRow + visibleRows);
		for (int i = topRow; i < end; i++) {
			if (GameView.consumeTouchIn(screenX, screenY + (i - topRow) * ROW_HEIGHT, screenWidth, ROW_HEIGHT)) {
				if (i == index) {
					actOnCurrent();
				} else {
					index = i;
				}
				return;
			}
		}
	}

	@Override
	protected final void onPointerUp() {
		if (menu.isPointerOver()) {
			actOnMenu();
		} else if (GameView.isBottomRightHit()) {
			menu.dismiss();
		} else {
			menu.handlePointer();
		}
	}

	@Override
	protected final boolean isMenuOpen() {
		// While a row's menu shows (quests, mails, friends, team), keys go to handleMenuKeys() and touches to onPointerUp().
		return menu.isVisible();
	}

	@Override
	public final void handleMenuKeys() {
		menu.handleKeys();
		if (acceptKey(14) || acceptKey(17)) {
			actOnMenu();
		} else if (acceptKey(18)) {
			menu.dismiss();
		}
	}

	@Override
	public final void onSelect() {
	}

	@Override
	public final void onShow() {
	}

	@Override
	protected final void onLayout() {
	}

	@Override
	protected final void onDeselect() {
	}

	@Override
	public final void onNeighborChanged(PopupItem neighbor) {
	}
}
