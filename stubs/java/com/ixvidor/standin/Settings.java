// Stand-in server (not part of the app): a character's refuse switches (0x00050018, one byte a switch:
// refuse team invites, trade invites, guild applications; sent on entering and on leaving the app's
// switch screen), applied to the invitations the stand-in makes: 路人甲's invitation from 村长's row
// 路人甲的邀请 (a team invite, then a trade invite, by turns) is shown as a box, or refused while that
// switch is on. The team and trade stand-ins ask refuses() before they hand an invitation on.
package com.ixvidor.standin;

import java.io.IOException;

final class Settings {
	static final int SWITCHES = 0x00050018;
	/** The command of 村长's row 路人甲的邀请 (the stand-in's own: the row sends what the stand-in gave it). */
	static final int INVITE = 0x00070010;
	/** Switch indexes, in the order UiDataLoader.refuseOptions lists them. */
	static final int TEAM = 0;
	static final int TRADE = 1;
	static final int GUILD = 2;
	private static final String[] KINDS = { "\u7ec4\u961f", "\u4ea4\u6613", "\u5165\u5e2e" }; // 组队, 交易, 入帮

	private final byte[] refuse = new byte[KINDS.length];
	private int nextInvite = TEAM;

	/** True while the character's switch of that kind (TEAM, TRADE, GUILD) is on. */
	boolean refuses(int kind) {
		return refuse[kind] == 1;
	}

	static void handle(GameConnection c, StandIn.Role r, int id, Wire.In p, String in) throws IOException {
		if (r == null) {
			c.log(in + "(not in the world)");
			c.ack();
			return;
		}
		Settings s = r.settings;
		if (id == SWITCHES) {
			StringBuilder on = new StringBuilder();
			for (int i = 0; i < s.refuse.length; i++) {
				s.refuse[i] = (byte) p.b();
				on.append(s.refuse[i] == 1 ? " \u62d2\u7edd" + KINDS[i] : ""); // 拒绝
			}
			c.log(in + "refuse switches" + (on.length() == 0 ? " all off" : on));
			c.ack();
			return;
		}
		int kind = s.nextInvite;
		s.nextInvite = kind == TEAM ? TRADE : TEAM;
		String from = Others.OTHER_NAME;
		if (s.refuses(kind)) {
			c.log(in + from + "'s " + KINDS[kind] + " invitation refused: " + r.name + "'s switch is on");
			c.ack();
			return;
		}
		c.log(in + from + "'s " + KINDS[kind] + " invitation handed on");
		String text = from + (kind == TEAM ? "\u9080\u8bf7\u4f60\u52a0\u5165\u961f\u4f0d" : "\u60f3\u4e0e\u4f60\u4ea4\u6613"); // 邀请你加入队伍, 想与你交易
		c.send(Dialogs.BOX_MESSAGE, new Wire.Out().b(0).u(text).u("\u540c\u610f").u("\u62d2\u7edd").i(0).i(0).bytes(), // 同意, 拒绝
				"box: " + text);
	}
}
