// Stand-in server (not part of the app): a character's skills and its shortcut keys. It serves the skill
// screen (state 30: 技能详情, 技能升级), the key settings screens (34 skills, 36 keys, 37 items and 清空该键)
// and the HUD's slot list and shortcut rows, all from the character's skill levels and keys, which the
// requests change, and the items of its bag's 道具 page. The screens are the stand-in's files skill.ui,
// keySkill.ui, keys.ui and keyItem.ui; the layouts (their .dat part) are built here.
package com.ixvidor.standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class Skills {
	static final int OPEN = 0x00120004;
	static final int UPGRADE = 0x00120002;
	static final int DETAIL = 0x00120003;
	static final int KEYS_OPEN = 0x00150003;
	static final int KEYS_SKILL = 0x00150002;
	static final int KEY_SET = 0x00150001;
	static final int KEY_CLEAR = 0x00150007;

	private static final int MESSAGE = 0x010B0004;
	private static final int SKILL_FILL = 0x010B0014;
	private static final int KEYS_FILL = 0x010B0016;
	private static final int KEY_ITEM_FILL = 0x010B0017;
	private static final int ROWS = 0x0104000A;

	static final int MAX_LEVEL = 5;
	/** The skills every character has: id, icon, cooldown (x120), range. */
	private static final int[][] BOOK = { { 102, 12, 1440, 60 }, { 103, 13, 1440, 80 }, { 104, 2, 960, 40 } };
	private static final String[] NAMES = { "\u70c8\u7130\u65a9", "\u5bd2\u51b0\u638c", "\u56de\u6625\u672f" };
	private static final String[] TEXTS = { "\u706b\u7cfb\u8fd1\u8eab\u653b\u51fb", "\u51b0\u7cfb\u8fdc\u7a0b\u653b\u51fb",
			"\u56de\u590d\u81ea\u5df1\u7684\u751f\u547d" };
	/** The items it can put on a key are those of its bag's 道具 page; their cooldown. */
	private static final int ITEM_BAG = 1;
	private static final int ITEM_COOLDOWN = 240;
	/** Shortcuts (SkillSlot mode 2): 8 the bag, 17 the settings menu; id, icon. */
	private static final int[][] SHORTCUTS = { { 8, 60 }, { 17, 1 } };
	/** Icon of an empty key (red). */
	private static final int EMPTY_ICON = 0;

	/** Skill cells of screens 30 and 34, key cells of screens 36 and 37. */
	private static final int CELLS = 6;
	private static final int KEYS = 16;

	private final Bag bag;
	/** Level of each skill of BOOK, and the points left to raise them. */
	private final int[] levels = { 1, 1, 1 };
	private int points = 2;
	/** The two shortcut rows of eight keys: what is on each key (a slot id), 0 for nothing. */
	private final int[][] keys = { { World.ATTACK, 102, 103, 200001, 8, 17, 0, 0 }, new int[8] };

	Skills(Bag bag) {
		this.bag = bag;
	}

	static void handle(GameConnection c, StandIn.Role r, int id, Wire.In p, String in) throws IOException {
		if (r == null) {
			c.log(in + "(not in the world)");
			c.ack();
			return;
		}
		Skills s = r.skills;
		switch (id) {
		case OPEN:
			c.log(in + "skills");
			c.send(GameConnection.SCREEN, screen(c, 30, "skill.ui", s.skillLayout(30)), "screen state 30 (skill.ui)" + s.describe());
			break;
		case DETAIL: {
			int skill = p.i();
			int k = find(skill);
			c.log(in + "skill detail " + skill);
			message(c, k < 0 ? "\u6ca1\u6709\u8fd9\u4e2a\u6280\u80fd" : s.label(k));
			break;
		}
		case UPGRADE: {
			int skill = p.i();
			int k = find(skill);
			c.log(in + "skill upgrade " + skill);
			String problem = k < 0 ? "\u6ca1\u6709\u8fd9\u4e2a\u6280\u80fd" : s.levels[k] >= MAX_LEVEL ? "\u5df2\u8fbe\u6700\u9ad8\u7b49\u7ea7"
					: s.points <= 0 ? "\u6280\u80fd\u70b9\u4e0d\u8db3" : null;
			if (problem != null) {
				message(c, problem);
				break;
			}
			s.levels[k]++;
			s.points--;
			c.send(SKILL_FILL, s.skillLayout(30), "refresh: " + NAMES[k] + " level " + s.levels[k] + ", " + s.points + " points left");
			break;
		}
		case KEYS_OPEN:
			c.log(in + "key settings");
			c.send(GameConnection.SCREEN, screen(c, 37, "keyItem.ui", s.itemLayout()), "screen state 37 (keyItem.ui): items");
			c.send(GameConnection.SCREEN, screen(c, 34, "keySkill.ui", s.skillLayout(34)), "screen state 34 (keySkill.ui): skills");
			break;
		case KEYS_SKILL:
			c.log(in + "a skill to put on a key");
			c.send(GameConnection.SCREEN, screen(c, 36, "keys.ui", s.keyLayout()), "screen state 36 (keys.ui)" + s.describeKeys());
			break;
		case KEY_SET: {
			int kind = p.b();
			int row = p.b();
			int slot = p.b();
			int what = p.i();
			c.log(in + "put " + (kind == 1 ? "skill " : "item ") + what + " on key " + row + "," + slot);
			boolean known = kind == 1 ? find(what) >= 0 : kind == 0 && s.item(what) != null;
			if (!known || row < 0 || row > 1 || slot < 0 || slot > 7) {
				message(c, "\u4e0d\u80fd\u653e\u5728\u8fd9\u4e2a\u952e\u4e0a");
				break;
			}
			s.keys[row][slot] = what;
			s.keysChanged(c, kind == 1 ? KEYS_FILL : KEY_ITEM_FILL);
			break;
		}
		case KEY_CLEAR: {
			int row = p.b();
			int slot = p.b();
			c.log(in + "clear key " + row + "," + slot);
			if (row < 0 || row > 1 || slot < 0 || slot > 7) {
				c.ack();
				break;
			}
			s.keys[row][slot] = 0;
			s.keysChanged(c, KEY_ITEM_FILL);
			break;
		}
		default:
			c.ack();
			break;
		}
	}

	/** After a key changed: the HUD's rows, then the open key screen refilled. */
	private void keysChanged(GameConnection c, int fill) throws IOException {
		c.send(ROWS, rows(), "HUD shortcut rows" + describeKeys());
		c.send(fill, keyLayout(), "refresh the keys");
	}

	/** Payload of 0x010B0002: int state, the .ui file, then the layout. */
	static byte[] screen(GameConnection c, int state, String file, byte[] layout) throws IOException {
		byte[] ui = Files.readAllBytes(new File(c.server.screens, file).toPath());
		return new Wire.Out().i(state).raw(ui).raw(layout).bytes();
	}

	static void message(GameConnection c, String text) throws IOException {
		c.send(MESSAGE, new Wire.Out().b(0).u(text).u("\u786e\u5b9a").u("").i(0).i(0).bytes(), "message: " + text);
	}

	/** The cells of screen 30 (id 92) or 34 (id 103, with ListPanel 102 after them): children 2..7. */
	private byte[] skillLayout(int state) {
		boolean keys = state == 34;
		Wire.Out out = new Wire.Out().i(-1).b(CELLS + (keys ? 1 : 0));
		for (int k = 0; k < CELLS; k++) {
			out.b(2 + k).s(keys ? 103 : 92);
		}
		if (keys) {
			out.b(2 + CELLS).s(102);
		}
		for (int k = 0; k < CELLS; k++) {
			boolean has = k < BOOK.length;
			out.z(has);
			if (keys) {
				out.u(has ? label(k) : "").i(has ? BOOK[k][1] : 0).i(has ? BOOK[k][0] : 0).b(has ? levels[k] : 0).i(1);
			} else {
				out.i(has ? BOOK[k][1] : 0).i(has ? BOOK[k][0] : 0).b(has ? levels[k] : 0);
				out.i(has && levels[k] < MAX_LEVEL && points > 0 ? 0 : 1).u(has ? label(k) : "");
			}
		}
		if (keys) {
			out.u(label(0));
		}
		return out.bytes();
	}

	/** The sixteen key cells (ids 105-120), children 2..17 of screens 36 and 37. */
	private byte[] keyLayout() {
		Wire.Out out = new Wire.Out().i(-1).b(KEYS);
		for (int k = 0; k < KEYS; k++) {
			out.b(2 + k).s(105 + k);
		}
		return keyCells(out).bytes();
	}

	private Wire.Out keyCells(Wire.Out out) {
		for (int k = 0; k < KEYS; k++) {
			int what = keys[k / 8][k % 8];
			int[] slot = slot(what);
			Bag.Item item = item(what);
			out.z(true).i(slot == null ? EMPTY_ICON : slot[1]).i(what).s(item != null ? item.count : 0);
		}
		return out;
	}

	/** Screen 37: the key cells (children 2..17), its item grid (121) and 清空该键 (208). */
	private byte[] itemLayout() {
		Wire.Out out = new Wire.Out().i(-1).b(KEYS + 2);
		for (int k = 0; k < KEYS; k++) {
			out.b(2 + k).s(105 + k);
		}
		out.b(2 + KEYS).s(121).b(3 + KEYS).s(208);
		keyCells(out);
		int cells = 12;
		out.b(0).s(cells);
		for (int k = 0; k < cells; k++) {
			Bag.Item it = bag.items[ITEM_BAG][k];
			out.s(k).i(it != null ? it.icon : 0).i(it != null ? it.id : -1).u(it != null ? it.name : "").b(it != null ? it.count : 0);
		}
		return out.bytes();
	}

	/** What a slot id is: {id, icon, ...} from BOOK, the bag's items or SHORTCUTS; null for none. */
	private int[] slot(int id) {
		if (id == World.ATTACK) {
			return new int[] { id, World.ATTACK_ICON };
		}
		int k = find(id);
		if (k >= 0) {
			return BOOK[k];
		}
		Bag.Item it = item(id);
		if (it != null) {
			return new int[] { id, it.icon, ITEM_COOLDOWN, it.count };
		}
		for (int[] s : SHORTCUTS) {
			if (s[0] == id) {
				return s;
			}
		}
		return null;
	}

	private static int find(int skill) {
		for (int k = 0; k < BOOK.length; k++) {
			if (BOOK[k][0] == skill) {
				return k;
			}
		}
		return -1;
	}

	private Bag.Item item(int id) {
		for (Bag.Item it : bag.items[ITEM_BAG]) {
			if (it != null && it.id == id) {
				return it;
			}
		}
		return null;
	}

	private String label(int k) {
		return NAMES[k] + " " + levels[k] + "\u7ea7\uff1a" + TEXTS[k];
	}

	/** Payload of 0x0104000E: the skills (type 1), items (type 0) and shortcuts (type 2). */
	byte[] slotList() {
		Wire.Out items = new Wire.Out();
		int n = 0;
		for (Bag.Item it : bag.items[ITEM_BAG]) {
			if (it != null) {
				items.i(it.id).b(0).i(it.icon).i(ITEM_COOLDOWN).s(it.count);
				n++;
			}
		}
		Wire.Out list = new Wire.Out().b(BOOK.length + n + SHORTCUTS.length);
		for (int[] s : BOOK) {
			list.i(s[0]).b(1).i(s[1]).i(s[2]).b(s[3]).b(0);
		}
		list.raw(items.bytes());
		for (int[] s : SHORTCUTS) {
			list.i(s[0]).b(2).i(s[1]);
		}
		return list.bytes();
	}

	/** Payload of 0x0104000A: both rows, each the slot ids on its keys with their columns; row 0 shown. */
	byte[] rows() {
		Wire.Out out = new Wire.Out().b(keys.length);
		for (int[] row : keys) {
			int n = 0;
			for (int what : row) {
				n += what != 0 ? 1 : 0;
			}
			out.b(n);
			for (int col = 0; col < row.length; col++) {
				if (row[col] != 0) {
					out.i(row[col]).b(col);
				}
			}
		}
		return out.b(0).bytes();
	}

	private String describe() {
		StringBuilder s = new StringBuilder(" points=" + points);
		for (int k = 0; k < BOOK.length; k++) {
			s.append(' ').append(NAMES[k]).append('=').append(levels[k]);
		}
		return s.toString();
	}

	private String describeKeys() {
		StringBuilder s = new StringBuilder(" keys");
		for (int[] row : keys) {
			s.append(' ').append(java.util.Arrays.toString(row));
		}
		return s.toString();
	}
}
