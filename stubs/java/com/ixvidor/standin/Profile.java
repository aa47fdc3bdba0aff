// Stand-in server (not part of the app): a character's profile and meridians. It serves the profile
// (profile.ui as state 6, 8 or 7 for its tabs 人物 94, 经脉 95 and 称号 96) and the meridian screen
// (meridian.ui, state 231, asked for from 村长's row 经脉), whose upgrades spend the character's meridian
// points.
package com.ixvidor.standin;

import java.io.IOException;

final class Profile {
	static final int OPEN = 0x00050009;
	static final int MERIDIANS = 0x00120006;
	static final int MERIDIAN_UP = 0x00120007;

	private static final int POP = 0x010B0009;
	private static final int MERIDIAN_CHANGED = 0x010B0042;

	private static final String[] SECTS = { "\u9cb2\u9e4f\u6d3e", "\u4e00\u54c1\u5802", "\u5ce8\u7709\u6d3e", "\u5929\u5c71\u6d3e" };
	private static final String[] MERIDIAN_NAMES = { "\u624b\u592a\u9634", "\u624b\u9633\u660e", "\u8db3\u9633\u660e",
			"\u8db3\u592a\u9634", "\u624b\u5c11\u9634", "\u624b\u592a\u9633", "\u8db3\u592a\u9633", "\u8db3\u5c11\u9634",
			"\u624b\u53a5\u9634", "\u624b\u5c11\u9633", "\u8db3\u5c11\u9633", "\u8db3\u53a5\u9634" };
	/** Meridian i has id FIRST_ID + i and icon FIRST_ICON + i. */
	private static final int FIRST_ID = 301;
	private static final int FIRST_ICON = 20;
	static final int MAX_LEVEL = 10;

	private final int[] levels = new int[MERIDIAN_NAMES.length];
	private int points = 3;

	static void handle(GameConnection c, StandIn.Role r, int id, Wire.In p, String in) throws IOException {
		if (r == null) {
			c.log(in + "(not in the world)");
			c.ack();
			return;
		}
		Profile f = r.profile;
		switch (id) {
		case OPEN: {
			int tab = p.i();
			boolean switching = p.b() == 1;
			c.log(in + "profile tab " + tab + (switching ? " (tab change)" : ""));
			int state = tab == 95 ? 8 : tab == 96 ? 7 : 6;
			if (switching) {
				c.send(POP, new byte[0], "close the profile's other tab");
			}
			Wire.Out layout = new Wire.Out().i(-1).b(4).b(2).s(94).b(3).s(95).b(4).s(96).b(5).s(5).u(f.text(r, state));
			c.send(GameConnection.SCREEN, Skills.screen(c, state, "profile.ui", layout.bytes()), "screen state " + state + " (profile.ui)");
			c.ack();
			break;
		}
		case MERIDIANS: {
			c.log(in + "meridians");
			Wire.Out layout = new Wire.Out().i(-1).b(3).b(2).s(229).b(3).s(230).b(4).s(5);
			for (int k = 0; k < f.levels.length; k++) {
				layout.i(FIRST_ICON + k).i(FIRST_ID + k).u(f.meridian(k));
			}
			layout.u("\u9009\u4e00\u6761\u7ecf\u8109\uff0c\u6309\u5347\u7ea7\u82b1\u4e00\u70b9\u7ecf\u8109\u70b9\u63d0\u5347\u5b83").u(f.pointsLabel());
			c.send(GameConnection.SCREEN, Skills.screen(c, 231, "meridian.ui", layout.bytes()), "screen state 231 (meridian.ui), " + f.pointsLabel());
			break;
		}
		case MERIDIAN_UP: {
			int meridian = p.i();
			int k = p.i();
			c.log(in + "meridian upgrade id=" + meridian + " index=" + k);
			String problem = k < 0 || k >= f.levels.length || meridian != FIRST_ID + k ? "\u6ca1\u6709\u8fd9\u6761\u7ecf\u8109"
					: f.levels[k] >= MAX_LEVEL ? "\u5df2\u8fbe\u6700\u9ad8\u7b49\u7ea7"
					: f.points <= 0 ? "\u7ecf\u8109\u70b9\u4e0d\u8db3" : null;
			if (problem != null) {
				Skills.message(c, problem);
				break;
			}
			f.levels[k]++;
			f.points--;
			c.send(MERIDIAN_CHANGED, new Wire.Out().i(k).i(FIRST_ICON + k).i(meridian).u(f.meridian(k)).u(f.pointsLabel()).bytes(),
					f.meridian(k) + ", " + f.pointsLabel());
			c.ack();
			break;
		}
		default:
			c.ack();
			break;
		}
	}

	private String meridian(int k) {
		return MERIDIAN_NAMES[k] + " " + levels[k] + "\u91cd";
	}

	private String pointsLabel() {
		return "\u7ecf\u8109\u70b9\uff1a" + points;
	}

	/** The profile's text for the tab of state 6 (character), 8 (meridians) or 7 (titles). */
	private String text(StandIn.Role r, int state) {
		if (state == 6) {
			return "\u540d\u5b57\uff1a" + r.name + "\n\u95e8\u6d3e\uff1a" + SECTS[r.sect & 3] + "\n\u751f\u547d\uff1a180/200\n\u5185\u529b\uff1a70/100";
		}
		if (state == 7) {
			return "\u79f0\u53f7\uff1a\u521d\u5165\u6c5f\u6e56";
		}
		StringBuilder s = new StringBuilder(pointsLabel());
		for (int k = 0; k < levels.length; k++) {
			s.append(k % 3 == 0 ? "\n" : "  ").append(meridian(k));
		}
		return s.toString();
	}
}
