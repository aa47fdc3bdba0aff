// Stand-in server (not part of the app): the chat area. Routes a chat line (0x00080001) to the members of
// its channel as 0x01080001, has the other player of the world (路人甲) answer a whisper, keeps each
// character's chat switches (0x00080003) and leaves out the lines of a channel switched off (its own and
// the broadcast lines of Others), turns the item tokens "[bag:key]" the app inserts into item links,
// answers 查看物品 (0x00080005) and the insert-item request (0x00080008: the bag, then the item screen 33),
// and spends a 小喇叭 of the bag on a world line, which then goes out as a horn line.
package com.ixvidor.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Chat {
	static final int SEND = 0x00080001;
	static final int SETTINGS = 0x00080003;
	static final int VIEW_ITEM = 0x00080005;
	static final int INSERT_ITEM = 0x00080008;

	static final int BAG = 0x01060001;
	static final int LINE = 0x01080001;
	static final int NOTICE = 0x010B0004;
	static final int ITEM_SCREEN = 0x010B0030;

	static final int PRIVATE = 1;
	static final int WORLD = 6;
	static final int HORN = 8;
	static final String HORN_NAME = "\u5c0f\u5587\u53ed";
	/** The bags of the app's bag model (ItemGrid of four pages). */
	static final String[] BAGS = { "\u80cc\u5305", "\u884c\u56ca", "\u5305\u88f9", "\u4efb\u52a1" };
	static final int CELLS = 20;
	private static final Pattern TOKEN = Pattern.compile("\\[(\\d):(\\d\\d)\\]");

	/** One item of a character's bag. */
	static final class Item {
		final long key;
		final int bag;
		final int slot;
		final int icon;
		final String name;
		final String text;
		int count;

		Item(long key, int bag, int slot, int icon, String name, int count, String text) {
			this.key = key;
			this.bag = bag;
			this.slot = slot;
			this.icon = icon;
			this.name = name;
			this.count = count;
			this.text = text;
		}
	}

	/** What the chat keeps per character: its switches (bit = channel, 0 = off) and its bag. */
	private static final class State {
		int mask = -1;
		final List<Item> items = new ArrayList<>();
	}

	private static final Map<StandIn.Role, State> STATES = new HashMap<>();

	private Chat() {
	}

	private static State of(StandIn.Role r) {
		synchronized (STATES) {
			return STATES.computeIfAbsent(r, k -> {
				State s = new State();
				long base = (long) r.id * 100;
				s.items.add(new Item(base, 0, 0, 1, HORN_NAME, 1, "\u4e16\u754c\u9891\u9053\u53d1\u8a00\u65f6\u6d88\u8017\u4e00\u4e2a"));
				s.items.add(new Item(base + 1, 0, 1, 2, "\u9752\u94dc\u5251", 1, "\u653b\u51fb+12"));
				s.items.add(new Item(base + 2, 0, 2, 3, "\u91d1\u521b\u836f", 5, "\u6062\u590d100\u70b9\u751f\u547d"));
				return s;
			});
		}
	}

	/** 0x00080001 {b channel, i target, U target name, U text, U extra}. */
	static void send(GameConnection c, Wire.In p) throws IOException {
		int channel = p.b();
		int target = p.i();
		String targetName = p.u();
		String text = p.u();
		p.u();
		StandIn.Role me = c.role;
		c.server.log(c.tag() + "IN  " + Wire.hex(SEND) + " chat channel=" + channel + " target=" + target
				+ (targetName.isEmpty() ? "" : " \"" + targetName + "\"") + " \"" + text + "\"");
		if (me == null) {
			c.ack();
			return;
		}
		int kind = channel;
		State mine = of(me);
		if (channel == WORLD) {
			synchronized (mine) {
				Item horn = find(mine, HORN_NAME);
				if (horn != null) {
					kind = HORN;
					if (--horn.count == 0) {
						mine.items.remove(horn);
					}
					c.server.log(c.tag() + "   a " + HORN_NAME + " used, " + (horn.count) + " left: a horn line");
				}
			}
		}
		byte[] line = line(kind, me.id, me.name, text, mine);
		for (GameConnection g : c.server.gameConnections()) {
			StandIn.Role other = g.role;
			// private lines go to the target and back to the sender; team, guild and alliance
			// lines have no one else to reach here; every other channel reaches everyone in the world
			boolean reach = other != null && (g == c || (channel == PRIVATE ? other.id == target : channel < 2 || channel > 4));
			if (reach && shows(other, kind)) {
				deliver(c, g, line, "chat kind=" + kind + " from " + me.id + " \"" + me.name + "\": \"" + text + "\"");
			} else if (reach) {
				c.server.log(g.tag() + "   line left out: channel " + kind + " switched off");
			}
		}
		if (channel == PRIVATE && target == World.OTHER_ID) {
			String answer = me.name + "\uff0c\u4f60\u8bf4\u300c" + text + "\u300d\uff1f\u6536\u5230\u4e86\u3002";
			deliver(c, c, line(PRIVATE, World.OTHER_ID, Others.OTHER_NAME, answer, mine), "whisper answer from "
					+ World.OTHER_ID + " " + Others.OTHER_NAME + ": \"" + answer + "\"");
		}
	}

	/** A line of a closed channel (its bit 0 in the character's switches) is left out; lines without a switch (private, system, horn) always pass. */
	static boolean shows(StandIn.Role r, int kind) {
		return kind < 2 || kind > WORLD || (of(r).mask & 1 << kind) != 0;
	}

	private static void deliver(GameConnection from, GameConnection to, byte[] line, String what) throws IOException {
		try {
			to.send(LINE, line, what);
		} catch (IOException e) {
			if (to == from) {
				throw e;
			}
			from.server.log(to.tag() + "chat line not sent: " + e.getMessage());
		}
	}

	/** ChatHandler's 0x01080001: the item tokens of the bag given become links "*n". */
	private static byte[] line(int kind, int senderId, String sender, String text, State bag) {
		List<Item> links = new ArrayList<>();
		StringBuffer out = new StringBuffer();
		Matcher m = TOKEN.matcher(text);
		while (m.find()) {
			Item item = links.size() > 9 ? null : at(bag, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
			m.appendReplacement(out, item == null ? Matcher.quoteReplacement(m.group()) : "*" + links.size());
			if (item != null) {
				links.add(item);
			}
		}
		m.appendTail(out);
		Wire.Out o = new Wire.Out().b(kind).i(senderId).i(0).u(sender).u(out.toString());
		if (kind == 7) {
			o.b(0);
		}
		o.b(links.size());
		for (Item item : links) {
			o.u(item.name).i((int) (item.key >>> 32)).i((int) item.key).b(0).i(0x33CC33);
		}
		return o.bytes();
	}

	/** 0x00080003 {i switches}: kept for the character; the lines of a channel whose bit is 0 are left out. */
	static void settings(GameConnection c, Wire.In p) throws IOException {
		int mask = p.i();
		StandIn.Role me = c.role;
		c.server.log(c.tag() + "IN  " + Wire.hex(SETTINGS) + " chat switches " + Integer.toBinaryString(mask & 0x7C)
				+ " (bits 2-6: team, guild, alliance, zone, world)");
		if (me != null) {
			of(me).mask = mask;
		}
		c.ack();
	}

	/** 0x00080005 {L key}: the linked item's name and text in a notice. */
	static void viewItem(GameConnection c, Wire.In p) throws IOException {
		long key = (long) p.i() << 32 | p.i() & 0xFFFFFFFFL;
		c.server.log(c.tag() + "IN  " + Wire.hex(VIEW_ITEM) + " view item key=" + key);
		Item item = null;
		for (GameConnection g : c.server.gameConnections()) {
			StandIn.Role r = g.role;
			State s = r == null ? null : of(r);
			for (int i = 0; s != null && i < s.items.size() && item == null; i++) {
				item = s.items.get(i).key == key ? s.items.get(i) : null;
			}
		}
		String text = item == null ? "\u8be5\u7269\u54c1\u5df2\u4e0d\u5b58\u5728" : item.name + " x" + item.count + "\n" + item.text;
		c.send(NOTICE, new Wire.Out().b(0).u(text).u("\u786e\u5b9a").u("").i(0).i(0).bytes(), "notice \"" + text + "\"");
	}

	/** 0x00080008: the bag (0x01060001), then the item screen 33 (0x010B0030) whose grid (child 2) copies it. */
	static void insertItem(GameConnection c) throws IOException {
		StandIn.Role me = c.role;
		c.server.log(c.tag() + "IN  " + Wire.hex(INSERT_ITEM) + " insert an item");
		if (me == null) {
			c.ack();
			return;
		}
		State s = of(me);
		Wire.Out bag = new Wire.Out();
		StringBuilder what = new StringBuilder("bag");
		synchronized (s) {
			for (int b = 0; b < BAGS.length; b++) {
				bag.b(b).u(BAGS[b]).s(CELLS);
				List<Item> in = new ArrayList<>();
				for (Item item : s.items) {
					if (item.bag == b) {
						in.add(item);
					}
				}
				bag.s(in.size());
				for (Item item : in) {
					bag.s(item.slot).i((int) item.key).i(item.icon).u(item.name).b(0).b(item.count).b(99).i(0).b(0).z(true).i(1)
							.z(false).b(0).s(0).i(0).u(item.name).u(item.text);
					what.append(" ").append(b).append(":").append(item.slot).append(" ").append(item.name).append(" x").append(item.count);
				}
			}
		}
		c.send(BAG, bag.bytes(), what.toString());
		c.send(ITEM_SCREEN, new Wire.Out().i(-1).b(1).b(2).s(233).bytes(), "item screen 33 (pack.ui, grid 233)");
	}

	private static Item find(State s, String name) {
		for (Item item : s.items) {
			if (item.name.equals(name)) {
				return item;
			}
		}
		return null;
	}

	private static Item at(State s, int bag, int slot) {
		synchronized (s) {
			for (Item item : s.items) {
				if (item.bag == bag && item.slot == slot) {
					return item;
				}
			}
		}
		return null;
	}
}
