/*
 * Applies screen and dialog packets to the UI. handlePacket switches on an int command and reads
 * that command's fields from the payload in a fixed order, so each branch must consume fields
 * exactly as the sender wrote them. Most branches find an open Screen by type through
 * GuideManager, let UiDataLoader fill it from the rest of the payload, then hide the GameView
 * overlay. Other branches queue MessageBox prompts, build input forms, place HUD tutorial tips or
 * reset static settings. Form actions go to listener objects that receive this handler together
 * with the form's items.
 */
package com.ixvidor.dispatch;

import com.ixvidor.cache.GameSettings;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.FormData;
import com.ixvidor.userinterface.MessageDialog;
import com.ixvidor.userinterface.Singleton;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.LayoutGroup;
import com.ixvidor.util.RichTextParser;
import com.ixvidor.view.actor.Player;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.Button;
import com.ixvidor.view.dialog.CharacterCreatePanel;
import com.ixvidor.view.dialog.GameHud;
import com.ixvidor.view.dialog.GridView;
import com.ixvidor.view.dialog.GuideManager;
import com.ixvidor.view.dialog.InputDialog;
import com.ixvidor.view.dialog.ItemGrid;
import com.ixvidor.view.dialog.ItemListPanel;
import com.ixvidor.view.dialog.ListPanel;
import com.ixvidor.view.dialog.MessageBox;
import com.ixvidor.view.dialog.Screen;
import com.ixvidor.view.dialog.TutorialManager;
import com.ixvidor.view.dialog.UiDataLoader;

/**
 * One shared instance is created on the first getInstance call and reused after that.
 */
public final class ScreenMessageHandler {
	private static ScreenMessageHandler instance = null;

	public static ScreenMessageHandler getInstance() {
		if (instance == null) {
			instance = new ScreenMessageHandler();
		}
		return instance;
	}

	/**
	 * Reads a byte count, then that many screen type ints. For each type that is open, the top of
	 * the GuideManager stack is popped once, so two open types give two pops. Types not found are
	 * read and skipped. A zero or negative count reads nothing more, and the overlay is hidden in
	 * every case.
	 */
	private static void closeScreens(ByteStream payload) {
		byte count = payload.readByte();
		for (int j = 0; j < count; ++j) {
			int type = payload.readInt();
			if (GuideManager.getInstance().findByType(type) != null) {
				GuideManager.getInstance().pop();
			}
		}
		GameView.hideOverlay();
	}

	/**
	 * Builds a form with one 16-character field per name. The minimum lengths go to the listener
	 * together with the fields and share the indexing of names.
	 */
	private void showSendDialog(String title, String[] names, byte[] minLengths) {
		FormData dialog = new FormData(title);
		int length = names.length;
		EditItem[] fields = new EditItem[length];
		for (int i = 0; i < length; i++) {
			// Each field starts empty with a 16-character limit. The fields array is kept so the
			// listener gets the same objects the user types into.
			fields[i] = new EditItem(names[i], "", 16, 0);
			dialog.addItem(fields[i]);
		}
		// Both warnings are created here and passed to the listener. This method never shows them
		// itself.
		MessageDialog emptyWarning = new MessageDialog("警告",
				"输入内容不能为空,请重新操作!", Singleton.EMPTY);
		MessageDialog nameWarning = new MessageDialog("警告", "用户名不能为空",
				Singleton.EMPTY);
		ButtonItem sendButton = new ButtonItem("发送", 0, 0);
		ButtonItem backButton = new ButtonItem("返回", 1, 1);
		dialog.appendItem(sendButton);
		dialog.appendItem(backButton);
		// The listener is attached before launch, so it is in place before the user can press
		// either button.
		dialog.setButtonAction(new ConfirmInputListener(this, sendButton, length,
				fields, emptyWarning, minLengths, nameWarning, backButton));
		FormData.launch();
	}

	/**
	 * Every branch reads from the payload's current position, so a wrong read size in one branch
	 * shifts all later fields of that packet. Most branches cast and dereference a screen found by
	 * type, so that screen must already be open. Unknown codes are ignored and leave the payload
	 * unread.
	 */
	public final void handlePacket(int cmd, ByteStream payload) {
		switch (cmd) {
		case 0x010B0002: {
			// The loader reads the whole payload and is given the command code and a true flag.
			UiDataLoader.getInstance().readView(payload, true, cmd);
			break;
		}
		case 0x010B0004: {
			// The overlay is hidden before any field is read, so it goes away even when the flag
			// matches no variant.
			GameView.hideOverlay();
			// These five common fields are read before the switch, so every variant carries them.
			// Each variant's own fields follow them.
			byte flag = payload.readByte();
			String taskText = payload.readUTF();
			String button1Text = payload.readUTF();
			String button2Text = payload.readUTF();
			int buttonParam1 = payload.readInt();
			int buttonParam2 = payload.readInt();
			switch (flag) {
			// Flag 0 shows a box at once and reads no extra payload.
			case 0:
				MessageBox.show(taskText, button1Text, button2Text,
						buttonParam1, buttonParam2);
				break;
			case 1: {
				// Flag 1 gives the confirm button a new stream holding one int from the packet.
				// Cancel gets no payload.
				ByteStream btCode = new ByteStream((byte) 0);
				btCode.writeInt(payload.readInt());
				MessageBox mb = new MessageBox(taskText);
				mb.setConfirm(button1Text, buttonParam1, btCode);
				mb.setCancel(button2Text, buttonParam2, null);
				MessageBox.enqueue(mb);
				break;
			}
			case 2: {
				// Flag 2 copies what is left of the packet, from the current read position to its
				// capacity, as the confirm payload. That data must therefore come last in the
				// packet.
				ByteStream btCode = new ByteStream((byte) 0);
				btCode.writeBytes(payload.subBytes(payload.getPosition(),
						payload.getCapacity()));
				MessageBox mb = new MessageBox(taskText);
				mb.setConfirm(button1Text, buttonParam1, btCode);
				mb.setCancel(button2Text, buttonParam2, null);
				MessageBox.enqueue(mb);
				break;
			}
			case 3: {
				ByteStream btCode2 = new ByteStream((byte) 0);
				// Flag 3 reads two byte blocks, each with a length prefix: the first goes to
				// confirm, the second to cancel. For example, lengths 3 and then 2 consume 1+3+1+2
				// = 7 bytes.
				byte length = payload.readByte();
				byte[] urlBytes = new byte[length];
				for (int i = 0; i < length; i++) {
					urlBytes[i] = payload.readByte();
				}
				btCode2.writeBytes(urlBytes);

				MessageBox mb = new MessageBox(taskText);
				mb.setConfirm(button1Text, buttonParam1, btCode2);

				ByteStream btCode3 = new ByteStream((byte) 0);
				byte length1 = payload.readByte();
				byte[] urlBytes1 = new byte[length1];
				for (int i = 0; i < length1; i++) {
					urlBytes1[i] = payload.readByte();
				}
				btCode3.writeBytes(urlBytes1);
				mb.setCancel(button2Text, buttonParam2, btCode3);
				MessageBox.enqueue(mb);
				break;
			}
			case 4: {
				// Flag 4 reads one int and queues a countdown box with no buttons set. Any other
				// flag reads nothing more.
				int effectId = payload.readInt();
				MessageBox mb = new MessageBox(taskText);
				mb.setCountdown(effectId);
				MessageBox.enqueue(mb);
				break;
			}
			default:
				break;
			}
			break;
		}
		case 0x010B0006: {
			GameView.hideOverlay();
			break;
		}
		case 0x010B0008: {
			// The visible box is dismissed and the pending boxes are dropped, so nothing queued
			// earlier appears afterwards.
			MessageBox.dismiss();
			MessageBox.clearQueue();
			break;
		}
		case 0x010B0009: {
			GuideManager.getInstance().pop();
			break;
		}
		case 0x010B0011: {
			// The screen type comes first, and child 10 of that screen must be an ItemGrid. One
			// record is read per grid slot, each starting with its slot index byte. The sender
			// must therefore send exactly getSlotCount records.
			int type = payload.readInt();
			ItemGrid grid = (ItemGrid) GuideManager.getInstance()
					.findByType(type).findChild(10);
			int slotCount = grid.getSlotCount();
			for (int i = 0; i < slotCount; ++i) {
				byte index = payload.readByte();
				GridView cell = grid.getSlot(index);
				cell.setOwner(index);
				UiDataLoader.readSlots(cell, payload);
			}
			UiDataLoader.getInstance();
			// Pack states are written only after every slot is read, and the grid is redrawn after
			// that.
			UiDataLoader.writePackStates(grid);
			grid.refresh();
			GameView.hideOverlay();
			break;
		}
		case 0x010B0013: {
			GuideManager.getInstance().clear();
			break;
		}
		case 0x010B0014: {
			// Many branches from here share one pattern: find a screen by a fixed type, let the
			// loader parse the rest of the payload into it, then hide the overlay.
			Screen screen = GuideManager.getInstance().findByType(30);
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B0015: {
			Screen screen = GuideManager.getInstance().findByType(38);
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B0016: {
			Screen screen = GuideManager.getInstance().findByType(36);
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B0017: {
			Screen screen = GuideManager.getInstance().findByType(37);
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B0018: {
			GameView.hideOverlay();
			// Unlike the branches around it, this one hides the overlay before parsing.
			Screen screen = GuideManager.getInstance().findByType(21);
			UiDataLoader.getInstance().readLayout(payload, screen);
			break;
		}
		case 0x010B0019: {
			Screen screen = GuideManager.getInstance().findByType(46);
			GridView itemSlot = (GridView) screen.findChild(128);
			// Read order is an int for cell 0, then strings for children 129, 131, 132 and 134.
			// The duration index and the price parts are reset here, not read.
			itemSlot.itemIds[0] = payload.readInt();
			Button label = (Button) screen.findChild(129);
			label.setLabel(payload.readUTF());
			CharacterCreatePanel durationPanel = (CharacterCreatePanel) screen
					.findChild(130);
			durationPanel.setIndex(0);
			InputDialog startPriceInput = (InputDialog) screen.findChild(131);
			startPriceInput.setText(payload.readUTF());
			// The price inputs take their text from the packet, while both parts are set to "0".
			startPriceInput.labelText = "0";
			startPriceInput.valueText = "0";
			InputDialog buyNowPriceInput = (InputDialog) screen.findChild(132);
			buyNowPriceInput.setText(payload.readUTF());
			buyNowPriceInput.labelText = "0";
			buyNowPriceInput.valueText = "0";
			label = (Button) screen.findChild(134);
			label.setLabel(payload.readUTF());
			// These static settings are set to 0, so values left from a previous use are not
			// carried over. This branch does not hide the overlay.
			GameSettings.settingByteC = 0;
			GameSettings.auctionSellBag = 0;
			GameSettings.auctionSellSlot = 0;
			break;
		}
		case 0x010B001A: {
			Screen screen = GuideManager.getInstance().findByType(44);
			// Three strings are read in order for children 139, 140 and 141.
			Button button = (Button) screen.findChild(139);
			button.setLabel(payload.readUTF());
			button = (Button) screen.findChild(140);
			button.setLabel(payload.readUTF());
			button = (Button) screen.findChild(141);
			button.setLabel(payload.readUTF());
			GameView.hideOverlay();
			break;
		}
		case 0x010B001B: {
			Screen screen = GuideManager.getInstance().findByType(44);
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B001C: {
			// Type 35 is tried first, and type 78 is used only when 35 is not open. If neither is
			// open, the loader receives null.
			Screen screen = GuideManager.getInstance().findByType(35);
			if (screen == null) {
				screen = GuideManager.getInstance().findByType(78);
			}
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B001D: {
			Screen screen = GuideManager.getInstance().findByType(40);
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B001E: {
			// A byte count is followed by that many ints. The new array replaces Player.pathCache
			// outright, so a count of 0 stores an empty array and drops the old entries.
			byte itemCount = payload.readByte();
			int[] resourceIds = new int[itemCount];
			for (int i = 0; i < itemCount; ++i) {
				resourceIds[i] = payload.readInt();
			}
			Player.pathCache = resourceIds;
			break;
		}
		case 0x010B001F: {
			Screen screen = GuideManager.getInstance().findByType(50);
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B0020: {
			Screen screen = GuideManager.getInstance().findByType(47);
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B0021: {
			Screen screen = GuideManager.getInstance().findByType(52);
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B0022: {
			Screen screen = GuideManager.getInstance().findByType(53);
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B0023: {
			// The screen type comes first, then the text for that screen's child 157.
			int type = payload.readInt();
			String markup = payload.readUTF();
			Button button = (Button) GuideManager.getInstance()
					.findByType(type).findChild(157);
			button.setLabel(markup);
			GameView.hideOverlay();
			break;
		}
		case 0x010B0024: {
			ItemListPanel list = (ItemListPanel) GuideManager.getInstance()
					.findByType(64).findChild(162);
			UiDataLoader.getInstance();
			UiDataLoader.readListRows(payload, list);
			GameView.hideOverlay();
			break;
		}
		case 0x010B0025: {
			// The resource is loaded for the type before the lookup, so findByType returns the
			// screen built from it. This branch leaves the overlay as it is.
			UiDataLoader.getInstance().loadResource("ui/dat/interface.ui", 4,
					false, null);
			Screen screen = GuideManager.getInstance().findByType(4);
			UiDataLoader.getInstance().readLayout(payload, screen);
			// Only this branch scrolls the children after reading the layout.
			screen.scrollChildren();
			break;
		}
		case 0x010B0026: {
			UiDataLoader.getInstance().loadResource("ui/dat/look.ui", 3,
					false, null);
			Screen screen = GuideManager.getInstance().findByType(3);
			UiDataLoader.getInstance().readLayout(payload, screen);
			break;
		}
		case 0x010B0027: {
			UiDataLoader.getInstance().loadResource("ui/dat/task.ui", 13,
					false, null);
			Screen screen = GuideManager.getInstance().findByType(13);
			UiDataLoader.getInstance().readLayout(payload, screen);
			break;
		}
		case 0x010B0028: {
			UiDataLoader.getInstance().loadResource("ui/dat/task.ui", 14,
					false, null);
			Screen screen = GuideManager.getInstance().findByType(14);
			UiDataLoader.getInstance().readLayout(payload, screen);
			break;
		}
		case 0x010B0029: {
			UiDataLoader.getInstance().loadResource("ui/dat/pack.ui", 0,
					false, null);
			Screen screen = GuideManager.getInstance().findByType(0);
			UiDataLoader.getInstance().readLayout(payload, screen);
			break;
		}
		case 0x010B002A: {
			String text = payload.readUTF();
			// This byte is the field count. Each field name is followed by its minimum length.
			byte fieldCount = payload.readByte();

			String[] names = new String[fieldCount];
			byte[] minLengths = new byte[fieldCount];
			for (int i = 0; i < fieldCount; i++) {
				names[i] = payload.readUTF();
				minLengths[i] = payload.readByte();
			}
			// The dialog is built before the overlay is hidden. A field count of 0 gives a form
			// with only the two buttons.
			showSendDialog(text, names, minLengths);
			GameView.hideOverlay();
			break;
		}
		case 0x010B002B: {
			Screen screen = GuideManager.getInstance().findByType(15);
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B002D: {
			// Both resource pairs are loaded as type 82, so the lookup below finds whichever one
			// the flag picked.
			boolean novice = payload.readBoolean();
			if (novice) {
				UiDataLoader.getInstance().loadResource(
						"ui/dat/noviceCompleteTask.ui", 82, true,
						"ui/dat/noviceCompleteTask.dat");
			} else {
				UiDataLoader.getInstance().loadResource(
						"ui/dat/completeTask.ui", 82, true,
						"ui/dat/completeTask.dat");
			}
			ListPanel list = (ListPanel) GuideManager.getInstance()
					.findByType(82).findChild(171);
			// Fixed colour markup and a prompt line are appended to the received text. The int
			// read next selects the list's choice.
			String text = payload.readUTF()
					+ "</#C8EE90> 完成</#FFFFFF>\n是否交还任务？";
			int iconId = payload.readInt();
			list.setText(text);
			list.setChoice(iconId);
			break;
		}
		case 0x010B002E: {
			Screen screen = GuideManager.getInstance().findByType(31);
			GridView grid = (GridView) screen.findChild(90);
			// All six cells are cleared first, so cells missing from this packet show empty.
			for (int i = 0; i < 6; ++i) {
				grid.clearCell((short) i);
			}
			short count = payload.readShort();
			// Each record is 14 bytes (int, int, byte, int, byte) and is read in full even past
			// the arrays' ends, which keeps the stream aligned for the string after the loop. For
			// example, count 8 against arrays of length 6 reads 112 bytes and stores records 0 to
			// 5.
			for (int i = 0; i < count; i++) {
				int icon = payload.readInt();
				int itemId = payload.readInt();
				byte itemCount = payload.readByte();
				int nameColor = payload.readInt();
				byte kind = payload.readByte();
				if (i >= grid.icons.length || i >= grid.itemIds.length
						|| i >= grid.counts.length
						|| i >= grid.nameColors.length
						|| i >= grid.kinds.length) {
					continue;
				}
				grid.icons[i] = icon;
				grid.itemIds[i] = itemId;
				grid.counts[i] = itemCount;
				grid.nameColors[i] = nameColor;
				grid.kinds[i] = kind;
			}
			InputDialog input = (InputDialog) screen.findChild(91);
			input.setText(payload.readUTF());
			GameView.hideOverlay();
			// A fixed notice is shown only after the grid and the input are updated.
			MessageBox.show("提取完毕,请注意查收!", "确定", "", 0, 0);
			break;
		}
		case 0x010B0030: {
			UiDataLoader.getInstance().loadResource("ui/dat/pack.ui", 33,
					false, null);
			Screen screen = GuideManager.getInstance().findByType(33);
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B0031: {
			Screen screen = GuideManager.getInstance().findByType(60);
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B0032: {
			Screen screen = GuideManager.getInstance().findByType(12);
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B0035: {
			Screen screen = GuideManager.getInstance().findByType(203);
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B0036: {
			Screen screen = GuideManager.getInstance().findByType(204);
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B0037: {
			Screen screen = GuideManager.getInstance().findByType(206);
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B0038: {
			Screen screen = GuideManager.getInstance().findByType(85);
			GridView grid = (GridView) screen.findChild(174);
			UiDataLoader.getInstance();
			// readShopItems gets both child 174 and its screen.
			UiDataLoader.readShopItems(payload, grid, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B0039: {
			GameView.hideOverlay();
			// If the flag is false, the next string is shown in a box and view 4 is set. If it is
			// true, every screen is cleared and no string is read.
			if (!payload.readBoolean()) {
				MessageBox.show(payload.readUTF(), "确定", null, 0, 0);
				GameView.setScreen(4);
				break;
			}
			GuideManager.getInstance().clear();
			break;
		}
		case 0x010B003A: {
			Screen screen = GuideManager.getInstance().findByType(211);
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B003B: {
			int id = payload.readInt();
			String string2 = payload.readUTF();

			// The form has two 20-character fields and the received label. The id read above
			// reaches the user only through the listener.
			FormData dialog = new FormData("充值");
			EditItem editItem1 = new EditItem("请输入卡号：", "", 20, 2);
			EditItem editItem2 = new EditItem("请输入密码：", "", 20, 2);
			ButtonItem buttonItem1 = new ButtonItem("确认", 0, 0);
			ButtonItem buttonItem2 = new ButtonItem("返回", 1, 1);
			MessageDialog imageDialog2 = new MessageDialog("警告", "卡号不能为空",
					Singleton.EMPTY);
			MessageDialog imageDialog3 = new MessageDialog("警告", "密码不能为空",
					Singleton.EMPTY);
			dialog.addItem(editItem1);
			dialog.addItem(editItem2);
			dialog.addLabel(string2);
			dialog.appendItem(buttonItem1);
			dialog.appendItem(buttonItem2);
			dialog.setButtonAction(new TradeSubmitListener(this, buttonItem1,
					editItem1, imageDialog2, editItem2, imageDialog3,
					id, buttonItem2));
			FormData.launch();
			GameView.hideOverlay();
			break;
		}
		case 0x010B003C: {
			closeScreens(payload);
			break;
		}
		case 0x010B003D: {
			// Fields are read as friend name, item id, item name. The id is not shown; it goes to
			// the listener.
			String friendName = payload.readUTF();
			int itemId = payload.readInt();
			String itemName = payload.readUTF();
			FormData dialog = new FormData("赠送");
			EditItem amountItem = new EditItem("请输入赠送数量：" + itemName, "",
					8, 2);
			MessageDialog amountWarning = new MessageDialog("警告", "数量不能为空",
					Singleton.EMPTY);
			ButtonItem confirmButton = new ButtonItem("确认", 0, 0);
			ButtonItem backButton = new ButtonItem("返回", 1, 1);
			dialog.addLabel("好友名：" + friendName);
			dialog.addLabel("物品名：" + itemName);
			dialog.addItem(amountItem);
			dialog.appendItem(confirmButton);
			dialog.appendItem(backButton);
			dialog.setButtonAction(new SendButtonListener(this, confirmButton,
					amountItem, amountWarning, itemId, backButton));
			FormData.launch();
			break;
		}
		case 0x010B003E: {
			String text = payload.readUTF();
			Screen screen = GuideManager.getInstance().findByType(85);
			Screen otherScreen = GuideManager.getInstance().findByType(207);
			// The text is read before the checks, so it is consumed even when neither screen is
			// open. Each open screen's child 177 gets the text.
			if (screen != null) {
				((Button) screen.findChild(177)).setLabel(text);
			}
			if (otherScreen != null) {
				((Button) otherScreen.findChild(177)).setLabel(text);
			}
			break;
		}
		case 0x010B003F: {
			Screen screen = GuideManager.getInstance().findByType(104);
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B0040: {
			Screen screen = GuideManager.getInstance().findByType(224);
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B0042: {
			int slotIndex = payload.readInt();
			Screen screen = GuideManager.getInstance().findByType(231);
			GridView slots = (GridView) screen.findChild(229);
			// An index out of range leaves the rest of the record unread and changes nothing.
			if (slotIndex < 0 || slotIndex >= slots.icons.length
					|| slotIndex >= slots.itemIds.length
					|| slotIndex >= slots.tooltips.length) {
				break;
			}
			slots.icons[slotIndex] = payload.readInt();
			slots.itemIds[slotIndex] = payload.readInt();
			slots.tooltips[slotIndex] = payload.readUTF();
			ListPanel slotsList = (ListPanel) screen.findChild(230);
			// The list shows the tooltip just stored, and the label for child 5 is the record's
			// last field.
			slotsList.setText(slots.tooltips[slotIndex]);
			Button slotsBtn = (Button) screen.findChild(5);
			slotsBtn.setLabel(payload.readUTF());
			break;
		}
		case 0x010B0043: {
			Screen screen = GuideManager.getInstance().findByType(107);
			UiDataLoader.getInstance().readLayout(payload, screen);
			GameView.hideOverlay();
			break;
		}
		case 0x010B0044: {
			Screen screen = GuideManager.getInstance().findByType(232);
			UiDataLoader.getInstance().readLayout(payload, screen);
			((ItemListPanel) screen.findChild(7))
					.selectRow(ItemListPanel.START_ROW);
			GameView.hideOverlay();
			break;
		}
		case 0x010B0046: {
			// These three commands set the tutorial mode to 1, 2 and 0 and read no payload.
			TutorialManager.getInstance().setMode(1);
			break;
		}
		case 0x010B0047: {
			TutorialManager.getInstance().setMode(2);
			break;
		}
		case 0x010B0048: {
			TutorialManager.getInstance().setMode(0);
			break;
		}
		case 0x010B0049: {
			// Tutorial hint: parse the text, then place it on the HUD
			switch (payload.readByte()) {
			case 0: {
				RichTextParser.getInstance().parseMarkup(
						"您可以通过</@5>菜单</@1>打开</@5>背包</@1>，选择坐骑栏进行</@5>坐骑装备</@1>。");
				// measureBlock is given only a width, so it works on the markup parsed just before
				// it on the same parser. Parsing must therefore come first.
				LayoutGroup layout = RichTextParser.getInstance()
						.measureBlock(GameView.layoutWidth >> 1);
				// x is the full layout width and y is five sixths of the height. A 240×320 layout
				// gives (240, 267).
				GameHud.getInstance().setPendingTip(GameView.layoutWidth,
						GameView.layoutHeight - GameView.layoutHeight / 6,
						layout);
				break;
			}
			case 1: {
				RichTextParser.getInstance().parseMarkup(
						"您可以</@5>点击</@1>地上的物品</@5>进行采集</@1>");
				LayoutGroup layout = RichTextParser.getInstance()
						.measureBlock(GameView.layoutWidth >> 1);
				// With 240×320 this places the tip at (120, 80).
				GameHud.getInstance().setPendingTip(
						GameView.layoutWidth >> 1, GameView.layoutHeight >> 2,
						layout);
				break;
			}
			case 2: {
				RichTextParser.getInstance().parseMarkup(
						"当左上角的黄条闪烁时您可以按下方</@5>XP图标</@1>秒杀怪物。");
				LayoutGroup layout = RichTextParser.getInstance()
						.measureBlock(GameView.layoutWidth >> 1);
				// x is a fifth of the width, so 240×320 gives (48, 267).
				GameHud.getInstance().setPendingTip(
						GameView.layoutWidth / 5,
						GameView.layoutHeight - GameView.layoutHeight / 6,
						layout);
				break;
			}
			case 3: {
				RichTextParser.getInstance().parseMarkup(
						"已获得多件强力装备，您可通过</@5>菜单</@1>打开</@5>背包</@1>，选择装备栏进行</@5>装配</@1>。");
				LayoutGroup layout = RichTextParser.getInstance()
						.measureBlock(GameView.layoutWidth >> 1);
				GameHud.getInstance().setPendingTip(GameView.layoutWidth,
						GameView.layoutHeight - GameView.layoutHeight / 6,
						layout);
				break;
			}
			case 4: {
				RichTextParser.getInstance().parseMarkup(
						"您可以在</@5>职业训练NPC</@1>处进行</@5>技能升级</@1>来强化自身实力。");
				LayoutGroup layout = RichTextParser.getInstance()
						.measureBlock(GameView.layoutWidth >> 1);
				// Both coordinates come from the width here: a width of 240 gives (120, 120). Any
				// other selector places no tip.
				GameHud.getInstance().setPendingTip(
						GameView.layoutWidth >> 1, GameView.layoutWidth >> 1,
						layout);
				break;
			}
			default:
				break;
			}
			break;
		}
		case 0x010B004B: {
			// If the flag is true, the next string goes to Screen.sendNewCharacter. If it is
			// false, the string is shown in a box instead.
			if (payload.readBoolean()) {
				Screen.sendNewCharacter(payload.readUTF());
				break;
			}
			MessageBox.show(payload.readUTF(), "确定", null, 167837777, 0);
			break;
		}
		// Commands not listed above leave the payload unread.
		default: {
			break;
		}
		}
	}
}
