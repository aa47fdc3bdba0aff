// Stand-in server (not part of the app): the screens the server drives, reached from 村长's rows (see
// Talk): message boxes (0x010B0004, flags 0-4, one flag further each time), the server form
// (0x010B002A), the keypad screen (0x010B0002, state 58, stubs/screens/keypad.ui + keypad.dat) and
// the countdown (0x01090020). It answers what comes back (box buttons, the form's fields, the keypad's
// amount) and keeps the last values the user sent, which 村长's text tells.
package com.ixvidor.standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class Dialogs {
	/** Command of 村长's rows; the data id says which screen. */
	static final int ROW = 0x00070002;
	static final int BOX = 1;
	static final int FORM = 2;
	static final int KEYPAD = 3;
	static final int COUNTDOWN = 4;
	/** 村长's row 对话与表单: his second dialog, with a row for each of the screens above and 路人甲's invitations. */
	static final int MENU = 0;
	static final Object[][] ROWS = {
		{ "\u6d88\u606f\u6846", ROW, BOX }, // 消息框
		{ "\u767b\u8bb0\u8868", ROW, FORM }, // 登记表
		{ "\u6570\u5b57\u952e\u76d8", ROW, KEYPAD }, // 数字键盘
		{ "\u5012\u8ba1\u65f6", ROW, COUNTDOWN }, // 倒计时
		{ "\u8def\u4eba\u7532\u7684\u9080\u8bf7", Settings.INVITE, 0 }, // 路人甲的邀请 (Settings)
	};
	/** Action ids the boxes give their two buttons. */
	static final int BOX_OK = 0x00070003;
	static final int BOX_CANCEL = 0x00070004;
	/** What the app sends back: the form's fields (ConfirmInputListener), the keypad's amount (Screen, state 58). */
	static final int FORM_SENT = 0x001B0006;
	static final int AMOUNT = 0x000A0023;

	static final int BOX_MESSAGE = 0x010B0004;
	static final int SCREEN = 0x010B0002;
	static final int CLOSE_ALL = 0x010B0013;
	static final int FORM_MESSAGE = 0x010B002A;
	static final int COUNTDOWN_MESSAGE = 0x01090020;
	static final int KEYPAD_STATE = 58;
	/** The form's fields: label and the least length the app checks. */
	private static final String[] FIELDS = { "\u59d3\u540d", "\u53e3\u53f7" }; // 姓名, 口号
	private static final int[] MIN_LENGTHS = { 1, 2 };

	private final GameConnection c;
	private final File screens;
	/** Flag of the next box and of the box shown last (-1: none yet). */
	private int nextFlag;
	private int shownFlag = -1;
	private int countdowns;
	/** The last values the user sent (form or keypad), null before. */
	String kept;

	Dialogs(GameConnection c, File screens) {
		this.c = c;
		this.screens = screens;
	}

	/** A row of 村长's dialog. */
	void row(String in, int data) throws IOException {
		c.log(in + "dialog row " + data);
		if (!c.inWorld()) {
			c.ack();
			return;
		}
		switch (data) {
		case MENU:
			c.send(CLOSE_ALL, new byte[0], "close the dialog"); // the app fills the first dialog screen it finds
			Talk.show(c, "\u6751\u957f\uff1a\u4f60\u60f3\u8bd5\u54ea\u4e00\u4e2a\uff1f", ROWS); // 村长：你想试哪一个？
			break;
		case BOX:
			box(nextFlag);
			nextFlag = (nextFlag + 1) % 5;
			break;
		case FORM: {
			Wire.Out out = new Wire.Out().u("\u6751\u957f\u7684\u767b\u8bb0\u8868").b(FIELDS.length); // 村长的登记表
			for (int i = 0; i < FIELDS.length; i++) {
				out.u(FIELDS[i]).b(MIN_LENGTHS[i]);
			}
			c.send(FORM_MESSAGE, out.bytes(), "form: " + String.join(", ", FIELDS));
			break;
		}
		case KEYPAD: {
			screen(c, screens, "keypad", KEYPAD_STATE, new Wire.Out());
			break;
		}
		case COUNTDOWN: {
			countdowns++;
			int seconds = 60 + 15 * countdowns;
			c.send(CLOSE_ALL, new byte[0], "close the dialog");
			c.send(COUNTDOWN_MESSAGE, new Wire.Out().b(1).b(countdowns).i(seconds).bytes(), "countdown phase 1 stage "
					+ countdowns + ", " + seconds + " s");
			c.ack();
			break;
		}
		default:
			c.ack();
			break;
		}
	}

	/**
	 * 0x010B0002: the screen stubs/screens/<name>.ui of the state, with <name>.dat (its widget ids)
	 * and then the payloads the app reads for those widgets, in their order there.
	 */
	static void screen(GameConnection c, File screens, String name, int state, Wire.Out payloads) throws IOException {
		byte[] ui = Files.readAllBytes(new File(screens, name + ".ui").toPath());
		byte[] dat = Files.readAllBytes(new File(screens, name + ".dat").toPath());
		c.send(SCREEN, new Wire.Out().i(state).raw(ui).i(-1).raw(dat).raw(payloads.bytes()).bytes(), "screen state " + state
				+ " (" + name + ".ui + " + name + ".dat)");
	}

	/** 0x010B0004 {b flag, U text, U button 1, U button 2, i action 1, i action 2, what the flag adds}. */
	private void box(int flag) throws IOException {
		String ok = flag == 4 ? "" : "\u786e\u5b9a"; // 确定
		String cancel = flag == 4 ? "" : "\u53d6\u6d88"; // 取消
		Wire.Out out = new Wire.Out().b(flag).u(flag + "\u53f7\u6d88\u606f\u6846\uff1a" + (flag == 4 ? "\u5b83\u4f1a\u81ea\u5df1\u5173\u95ed" // N号消息框：它会自己关闭
				: "\u8bf7\u70b9\u4e00\u4e2a\u6309\u94ae")).u(ok).u(cancel).i(flag == 4 ? 0 : BOX_OK).i(flag == 4 ? 0 : BOX_CANCEL); // 请点一个按钮
		switch (flag) {
		case 1:
			out.i(101);
			break;
		case 2:
			out.u("\u6570\u636e2");
			break;
		case 3:
			out.b(4).i(301).b(4).i(302);
			break;
		case 4:
			out.i(40);
			break;
		default:
			break;
		}
		shownFlag = flag;
		c.send(BOX_MESSAGE, out.bytes(), "box flag " + flag);
	}

	/** A box button: its action and the data the box gave it (read by field; the app pads its data). */
	void button(String in, int action, Wire.In p) throws IOException {
		boolean ok = action == BOX_OK;
		String data;
		if (shownFlag == 3) {
			data = "i " + p.i();
		} else if (!ok || shownFlag == 0) {
			data = "none";
		} else {
			data = shownFlag == 1 ? "i " + p.i() : "U \"" + p.u() + "\"";
		}
		c.log(in + "box button " + (ok ? "\u786e\u5b9a" : "\u53d6\u6d88") + " of flag " + shownFlag + ", data " + data);
		c.ack();
	}

	/** 0x001B0006 {U x max(n,3), U channel}: the form's fields, kept and told back in a box. */
	void formSent(String in, Wire.In p) throws IOException {
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < Math.max(FIELDS.length, 3); i++) {
			String v = p.u();
			if (i < FIELDS.length) {
				values.append(i == 0 ? "" : "\uff0c").append(FIELDS[i]).append(' ').append(v);
			}
		}
		String channel = p.u();
		c.log(in + "form sent: " + values + " channel=" + channel);
		kept = values.toString();
		told("\u6751\u957f\u8bb0\u4e0b\u4e86\uff1a" + kept); // 村长记下了：
	}

	/** 0x000A0023 {U, U}: the keypad's two amounts, kept and told back in a box. */
	void amount(String in, Wire.In p) throws IOException {
		String silver = p.u();
		String copper = p.u();
		c.log(in + "keypad amount \"" + silver + "\" / \"" + copper + "\"");
		kept = silver + " \u94f6\u4e24 " + copper + " \u94dc\u94b1"; // 银两, 铜钱
		told("\u6751\u957f\u6536\u4e0b\u4e86\uff1a" + kept); // 村长收下了：
	}

	private void told(String text) throws IOException {
		told(c, text);
	}

	/** A box with the text and 确定 (flag 0), for every area's answers. */
	static void told(GameConnection c, String text) throws IOException {
		c.send(BOX_MESSAGE, new Wire.Out().b(0).u(text).u("\u786e\u5b9a").u("").i(0).i(0).bytes(), "box flag 0: " + text);
	}

	/** A screen of the screens folder (0x010B0002): its state, the .ui file and the layout part built by the area. */
	static void screen(GameConnection c, File screens, int state, String file, byte[] layout) throws IOException {
		byte[] ui = Files.readAllBytes(new File(screens, file).toPath());
		c.send(SCREEN, new Wire.Out().i(state).raw(ui).i(-1).raw(layout).bytes(), "screen state " + state + " (" + file + ")");
	}
}
