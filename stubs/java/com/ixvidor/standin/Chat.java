// Stand-in server (not part of the app): the chat area. Routes a chat line (0x00080001) to the members of
// its channel as 0x01080001, has the other player of the world (路人甲) answer a whisper, keeps each
// character's chat switches (0x00080003) and leaves out the lines of a channel switched off (its own and
// the broadcast lines of Others), turns the item tokens "[bag:slot]" the app inserts into links to the
// items of the sender's Bag, answers 查看物品 (0x00080005) and the insert-item request (0x00080008: the
// bags, then the item screen 33), and spends a 小喇叭 of the bag on a world line, which then goes out as
// a horn line.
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

	static final int LINE = 0x01080001;
	static final int ITEM_SCREEN = 0x010B0030;

	static final int PRIVATE = 1;
	static final int WORLD = 6;
	static final int HORN = 8;
	static final String HORN_NAME = "\u5c0f\u5587\u53ed";
	private static final Pattern TOKEN = Pattern.compile("\\[(\\d):(\\d\\d)\\]");

	/** Each character's chat switches (bit = channel, 0 = off). */
	private static final Map<StandIn.Role, Integer> MASKS = new HashMap<>();

	private Chat() {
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
		if (channel == WORLD) {
			synchronized (me.bag) {
				for (int bag = 0; bag < Bag.NAMES.length && kind == WORLD; bag++) {
					for (int slot = 0; slot < Bag.CAPACITY && kind == WORLD; slot++) {
						Bag.Item horn = me.bag.get(bag, slot);
						if (horn != null && horn.name.equals(HORN_NAME)) {
							kind = HORN;
							me.bag.take(bag, slot, 1);
							c.server.log(c.tag() + "   a " + HORN_NAME + " used, " + horn.count + " left: a horn line");
						}
					}
				}
			}
		}
		byte[] line = line(kind, me.id, me.name, text, me);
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
			deliver(c, c, line(PRIVATE, World.OTHER_ID, Others.OTHER_NAME, answer, me), "whisper answer from " + World.OTHER_ID + " "
					+ Others.OTHER_NAME + ": \"" + answer + "\"");
		}
	}

	/** A line of a closed channel (its bit 0 in the character's switches) is left out; lines without a switch (private, system, horn) always pass. */
	static boolean shows(StandIn.Role r, int kind) {
		synchronized (MASKS) {
			return kind < 2 || kind > WORLD || (MASKS.getOrDefault(r, -1) & 1 << kind) != 0;
		}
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

	/** ChatHandler's 0x01080001: the item tokens of the owner's bag become links "*n" keyed by the owner's id and the item's id. */
	private static byte[] line(int kind, int from, String name, String text, StandIn.Role owner) {
		List<Bag.Item> links = new ArrayList<>();
		StringBuffer out = new StringBuffer();
		Matcher m = TOKEN.matcher(text);
		while (m.find()) {
			Bag.Item item = links.size() > 9 ? null : owner.bag.get(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
			m.appendReplacement(out, item == null ? Matcher.quoteReplacement(m.group()) : "*" + links.size());
			if (item != null) {
				links.add(item);
			}
		}
		m.appendTail(out);
		Wire.Out o = new Wire.Out().b(kind).i(from).i(0).u(name).u(out.toString());
		if (kind == 7) {
			o.b(0);
		}
		o.b(links.size());
		for (Bag.Item item : links) {
			o.u(item.name).i(owner.id).i(item.id).b(0).i(item.colour);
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
			synchronized (MASKS) {
				MASKS.put(me, mask);
			}
		}
		c.ack();
	}

	/** 0x00080005 {L key: owner's id, item id}: the linked item's name and tip in a notice, while its owner still has it. */
	static void viewItem(GameConnection c, Wire.In p) throws IOException {
		int owner = p.i();
		int id = p.i();
		c.server.log(c.tag() + "IN  " + Wire.hex(VIEW_ITEM) + " view item of " + owner + " id=" + id);
		StandIn.Role r = c.server.findRole(owner);
		Bag.Item item = null;
		for (int bag = 0; r != null && bag < Bag.NAMES.length; bag++) {
			for (int slot = 0; slot < Bag.CAPACITY; slot++) {
				Bag.Item it = r.bag.get(bag, slot);
				item = it != null && it.id == id ? it : item;
			}
		}
		String text = item == null ? "\u8be5\u7269\u54c1\u5df2\u4e0d\u5b58\u5728" : item.name + " x" + item.count + "\n" + item.tip;
		c.send(Bag.BOX, new Wire.Out().b(0).u(text).u("\u786e\u5b9a").u("").i(0).i(0).bytes(), "notice \"" + text + "\"");
	}

	/** 0x00080008: the bags (0x01060001), then the item screen 33 (0x010B0030) whose grid (child 1) copies them. */
	static void insertItem(GameConnection c) throws IOException {
		StandIn.Role me = c.role;
		c.server.log(c.tag() + "IN  " + Wire.hex(INSERT_ITEM) + " insert an item");
		if (me == null) {
			c.ack();
			return;
		}
		c.send(Bag.BAGS, me.bag.all(), "bags: " + me.bag.describe());
		c.send(ITEM_SCREEN, new Wire.Out().i(-1).b(1).b(1).s(233).bytes(), "item screen 33 (pack.ui, grid 233)");
	}
}
