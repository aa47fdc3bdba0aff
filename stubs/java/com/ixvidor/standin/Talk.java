// Stand-in server (not part of the app): talking to 村长. The app's talk request (0x00070001 {i npc})
// is answered with his dialog (0x010B0025), which the app shows in its own interface.ui (state 4):
// his text and one option row for each screen the stand-in serves. A row sends its command with its
// data id; the class that serves that screen answers it.
package com.ixvidor.standin;

import java.io.IOException;

final class Talk {
	static final int TALK = 0x00070001;
	static final int DIALOG = 0x010B0025;
	/** Children of interface.ui (its text and its rows) and the layout ids readLayout reads them under. */
	private static final int TEXT_CHILD = 1;
	private static final int TEXT_ID = 5;
	private static final int ROWS_CHILD = 2;
	private static final int ROWS_ID = 7;

	/**
	 * 村长's rows, one line a row: caption, the command the row sends, its data id. The app centres
	 * his text and rows on the screen, so each row added moves the rows 20 px up (examples that tap
	 * a row follow); seven rows fit above the soft keys.
	 */
	static final Object[][] ROWS = {
		{ "\u5bf9\u8bdd\u4e0e\u8868\u5355", Dialogs.ROW, Dialogs.MENU }, // 对话与表单: the rows of Dialogs.ROWS
		{ "\u7ecf\u8109", Profile.MERIDIANS, 0 }, // 经脉
		{ "\u4efb\u52a1", Quests.PICK, Quests.QUEST }, // 任务
		{ "\u5546\u5e97", Shop.OPEN, 0 }, // 商店
		{ "\u4ed3\u5e93", Warehouse.OPEN, 0 }, // 仓库
		{ "\u5143\u5b9d\u5546\u57ce", Mall.OPEN, 0 }, // 元宝商城
		{ "\u62cd\u5356\u884c", Auction.OPEN, 0 }, // 拍卖行
	};

	private Talk() {
	}

	/** 掌柜's row on 黄沙镇 (Maps): a guild of one's own (Guild). */
	static final Object[][] SHOPKEEPER_ROWS = {
		{ "\u521b\u5efa\u5e2e\u4f1a", Guild.NEW, 0 }, // 创建帮会
	};

	static final String GREETING = "\u6751\u957f\uff1a\u5e74\u8f7b\u4eba\uff0c\u6709\u4ec0\u4e48\u4e8b\uff1f"; // 村长：年轻人，有什么事？

	/**
	 * 0x00070001: 村长 answers with his dialog, which tells what he keeps from the user, 掌柜 with
	 * his; anyone else with the ack.
	 */
	static void talk(GameConnection c, String in, int npc, String kept) throws IOException {
		c.log(in + "talk npc=" + npc);
		if (npc == Maps.SHOPKEEPER_ID && c.inWorld()) {
			show(c, "\u638c\u67dc\uff1a\u5ba2\u5b98\u60f3\u81ea\u7acb\u95e8\u6237\uff1f", SHOPKEEPER_ROWS); // 掌柜：客官想自立门户？
			return;
		}
		if (npc != World.NPC_ID || !c.inWorld()) {
			c.ack();
			return;
		}
		String text = GREETING + (kept == null ? "" : "\n\u4f60\u4e0a\u6b21\u4ea4\u7ed9\u6211\uff1a" + kept); // 你上次交给我：
		show(c, text, ROWS);
	}

	/** 0x010B0025: 村长's dialog with the text and the rows (caption, command, data id). */
	static void show(GameConnection c, String text, Object[][] rowList) throws IOException {
		Wire.Out out = new Wire.Out().i(0).b(2).b(TEXT_CHILD).s(TEXT_ID).b(ROWS_CHILD).s(ROWS_ID).u(text).b(rowList.length);
		StringBuilder rows = new StringBuilder();
		for (Object[] r : rowList) {
			out.b(0).u((String) r[0]).i((Integer) r[1]).i((Integer) r[2]).z(true);
			rows.append(" [").append(r[0]).append(' ').append(Wire.hex((Integer) r[1])).append(" {").append(r[2]).append("}]");
		}
		c.send(DIALOG, out.bytes(), "dialog of \u6751\u957f:" + rows);
	}
}
