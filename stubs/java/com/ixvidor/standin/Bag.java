// Stand-in server (not part of the app): a character's bag. Its items by bag and slot, the worn
// equipment and the money (plain members, for every area that moves items or money), and the
// answers to the bag requests (open, use, equip, take off, split, move, sort, discard, view) and
// to a look at another player, each read from that state after the request has changed it.
package com.ixvidor.standin;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

final class Bag {
	static final int OPEN = 0x00060001;
	static final int SPLIT = 0x00060003;
	static final int MOVE = 0x00060004;
	static final int USE = 0x00060005;
	static final int DISCARD = 0x00060006;
	static final int EQUIP = 0x00060008;
	static final int TAKE_OFF = 0x00060009;
	static final int VIEW = 0x0006000D;
	static final int LOOK = 0x00060011;
	static final int SORT = 0x00060017;

	static final int BOX = 0x010B0004;
	static final int LOOK_SCREEN = 0x010B0026;
	static final int GRIDS_FILL = 0x010B0011;
	static final int BAG_SCREEN = 0x010B0029;
	static final int BAGS = 0x01060001;
	static final int WORN_FILL = 0x0106000A;
	static final int BAGS_FILL = 0x01060012;
	static final int MONEY_FILL = 0x01060016;
	static final int MONEY_NOTICE = 0x0106001A;

	/** The bags by owner byte: 0 equipment, 1-2 items, 3 mounts (the menus the app picks by bag). */
	static final String[] NAMES = { "\u88c5\u5907", "\u9053\u5177", "\u6750\u6599", "\u5750\u9a91" };
	static final int CAPACITY = 20;
	static final int WORN = 8;
	/** Ids of the pack screen's grids: the bag tabs and the worn equipment. */
	static final int GRID_BAGS = 10;
	static final int GRID_WORN = 8;

	/** One stack of items; count 0 is never kept. */
	static final class Item {
		final int id;
		final int icon;
		final String name;
		/** The bag it belongs in. */
		final int bag;
		int count;
		final int max;
		/** Colour of the name: white items are discarded without a question. */
		final int colour;
		/** Worn slot when equipped, -1 for items that are not worn. */
		final int wear;
		/** Money a use gives (a purse), 0 for items that are used up without it. */
		final int money;
		final String tip;

		Item(int id, int icon, String name, int bag, int count, int max, int colour, int wear, int money, String tip) {
			this.id = id;
			this.icon = icon;
			this.name = name;
			this.bag = bag;
			this.count = count;
			this.max = max;
			this.colour = colour;
			this.wear = wear;
			this.money = money;
			this.tip = tip;
		}

		Item copy(int n) {
			return new Item(id, icon, name, bag, n, max, colour, wear, money, tip);
		}
	}

	final Item[][] items = new Item[NAMES.length][CAPACITY];
	final Item[] worn = new Item[WORN];
	int money = 500;

	/** A new character's things. */
	Bag() {
		add(new Item(100001, 10, "\u94c1\u5251", 0, 1, 1, 0x00FF00, 0, 0, "\u653b\u51fb+12"));
		add(new Item(100002, 11, "\u5e03\u8863", 0, 1, 1, 0xFFFFFF, 1, 0, "\u9632\u5fa1+5"));
		add(new Item(200001, 41, "\u91d1\u521b\u836f", 1, 5, 10, 0xFFFFFF, -1, 0, "\u6062\u590d\u751f\u547d100"));
		add(new Item(200002, 42, "\u94b1\u888b", 1, 2, 10, 0xFFFF00, -1, 100, "\u4f7f\u7528\u540e\u83b7\u5f97100\u94b1"));
		add(new Item(300001, 50, "\u94c1\u77ff", 2, 4, 10, 0xFFFFFF, -1, 0, "\u953b\u9020\u6750\u6599"));
		add(new Item(400001, 60, "\u5c0f\u9a6c", 3, 1, 1, 0x00CCFF, 7, 0, "\u79fb\u52a8\u901f\u5ea6+10%"));
		// the horn a world line of the chat spends, in the last slot of 道具
		items[1][CAPACITY - 1] = new Item(200003, 43, Chat.HORN_NAME, 1, 1, 10, 0xFFFFFF, -1, 0, "\u4e16\u754c\u9891\u9053\u53d1\u8a00\u65f6\u6d88\u8017\u4e00\u4e2a");
		worn[2] = new Item(100003, 12, "\u5e03\u5e3d", 0, 1, 1, 0xFFFFFF, 2, 0, "\u9632\u5fa1+2");
	}

	/** Into the first free slot of its bag; the slot, or -1 when the bag is full. */
	int add(Item item) {
		Item[] bag = items[item.bag];
		for (int slot = 0; slot < bag.length; slot++) {
			if (bag[slot] == null) {
				bag[slot] = item;
				return slot;
			}
		}
		return -1;
	}

	/** Takes the item out of its slot; null when the slot is empty or not there. */
	Item remove(int bag, int slot) {
		Item item = get(bag, slot);
		if (item != null) {
			items[bag][slot] = null;
		}
		return item;
	}

	Item get(int bag, int slot) {
		return bag >= 0 && bag < items.length && slot >= 0 && slot < CAPACITY ? items[bag][slot] : null;
	}

	/**
	 * Answers one bag request of the character r (null before entering: nothing changes) on the
	 * connection g.
	 */
	static void answer(GameConnection g, StandIn server, StandIn.Role r, int id, Wire.In p) throws IOException {
		String in = "IN  " + Wire.hex(id) + " ";
		if (r == null) {
			server.log(g.tag() + in + "bag request outside the world (ignored)");
			g.ack();
			return;
		}
		Bag b = r.bag;
		switch (id) {
		case OPEN:
			server.log(g.tag() + in + "open the bag");
			g.send(BAG_SCREEN, b.screen(), "pack.ui: " + b.describe());
			break;
		case USE: {
			int bag = p.b();
			int slot = p.s();
			Item it = b.get(bag, slot);
			server.log(g.tag() + in + "use bag=" + bag + " slot=" + slot + (it == null ? " (empty)" : " " + it.name));
			if (it != null && it.wear < 0) {
				b.money += it.money;
				b.take(bag, slot, 1);
			}
			b.refresh(g, it != null && it.money > 0, false);
			break;
		}
		case EQUIP: {
			int slot = p.s();
			p.i();
			p.b();
			int bag = p.b();
			Item it = b.get(bag, slot);
			server.log(g.tag() + in + "equip bag=" + bag + " slot=" + slot + (it == null ? " (empty)" : " " + it.name));
			b.wear(bag, slot);
			b.refresh(g, false, true);
			break;
		}
		case TAKE_OFF: {
			p.b();
			p.b();
			int slot = p.s();
			Item it = slot >= 0 && slot < WORN ? b.worn[slot] : null;
			server.log(g.tag() + in + "take off worn slot=" + slot + (it == null ? " (empty)" : " " + it.name));
			if (it != null && b.add(it) >= 0) {
				b.worn[slot] = null;
			}
			b.refresh(g, false, true);
			break;
		}
		case SPLIT: {
			int bag = p.b();
			int slot = p.s();
			int n = p.b();
			Item it = b.get(bag, slot);
			server.log(g.tag() + in + "split bag=" + bag + " slot=" + slot + " count=" + n + (it == null ? " (empty)" : " " + it.name));
			if (it != null && n > 0 && n < it.count && b.add(it.copy(n)) >= 0) {
				it.count -= n;
			}
			b.refresh(g, false, false);
			break;
		}
		case MOVE: {
			int bag = p.b();
			int from = p.s();
			int to = p.s();
			server.log(g.tag() + in + "move bag=" + bag + " slot " + from + " -> " + to);
			if (b.get(bag, from) != null && to >= 0 && to < CAPACITY) {
				Item it = b.items[bag][to];
				b.items[bag][to] = b.items[bag][from];
				b.items[bag][from] = it;
			}
			b.refresh(g, false, false);
			break;
		}
		case SORT:
			server.log(g.tag() + in + "sort the bags");
			for (Item[] bag : b.items) {
				sort(bag);
			}
			b.refresh(g, false, false);
			break;
		case DISCARD: {
			int bag = p.b();
			int slot = p.s();
			Item it = b.remove(bag, slot);
			server.log(g.tag() + in + "discard bag=" + bag + " slot=" + slot + (it == null ? " (empty)" : " " + it.name + " x" + it.count));
			b.refresh(g, false, false);
			break;
		}
		case VIEW: {
			int grid = p.b();
			int bag = p.b();
			int slot = p.s();
			server.log(g.tag() + in + "view grid=" + grid + " bag=" + bag + " slot=" + slot);
			tip(g, grid == GRID_WORN ? (slot >= 0 && slot < WORN ? b.worn[slot] : null) : b.get(bag, slot));
			break;
		}
		case LOOK: {
			int target = p.i();
			StandIn.Role other = server.findRole(target);
			server.log(g.tag() + in + "look at " + target);
			String text;
			if (other != null) {
				StringBuilder t = new StringBuilder(other.name + "  " + CharList.SECTS[other.sect & 3] + "\n\u88c5\u5907:");
				for (Item it : other.bag.worn) {
					t.append(it == null ? "" : " " + it.name);
				}
				text = t.toString();
			} else if (target == World.OTHER_ID) {
				text = Others.OTHER_NAME + " " + server.others.title() + "\n\u751f\u547d 150/200\n\u6cd5\u529b 60/100";
			} else {
				text = "\u73a9\u5bb6\u4e0d\u5728";
			}
			Wire.Out o = new Wire.Out().i(0).b(2).b(1).s(5).b(2).s(100).u(text).i(target);
			g.send(LOOK_SCREEN, o.bytes(), "look.ui: \"" + text.replace('\n', '/') + "\"");
			break;
		}
		default:
			g.ack();
			break;
		}
	}

	/** Orders the slots by item id, the empty ones last (整理). */
	static void sort(Item[] slots) {
		Arrays.sort(slots, Comparator.nullsLast(Comparator.comparingInt((Item it) -> it.id)));
	}

	/** The box telling an item's name, count and tip (查看 in every item menu). */
	static void tip(GameConnection g, Item it) throws IOException {
		box(g, it == null ? "\u6ca1\u6709\u7269\u54c1" : it.name + " x" + it.count + "\n" + it.tip);
	}

	static void box(GameConnection g, String text) throws IOException {
		g.send(BOX, new Wire.Out().b(0).u(text).u("\u786e\u5b9a").u("").i(0).i(0).bytes(), "box \"" + text + "\"");
	}

	/** Takes n from the stack in the slot, emptying the slot when none are left. */
	void take(int bag, int slot, int n) {
		Item it = items[bag][slot];
		it.count -= n;
		if (it.count <= 0) {
			items[bag][slot] = null;
		}
	}

	/** The bags after a change, and the worn grid and the money when they changed. */
	/** Puts on the item in the slot, what was worn in its place going into the slot; the item, or null when it is not worn. */
	Item wear(int bag, int slot) {
		Item it = get(bag, slot);
		if (it == null || it.wear < 0) {
			return null;
		}
		items[bag][slot] = worn[it.wear];
		worn[it.wear] = it;
		return it;
	}

	void refresh(GameConnection g, boolean moneyChanged, boolean wornChanged) throws IOException {
		Wire.Out o = new Wire.Out();
		for (int bag = 0; bag < items.length; bag++) {
			o.b(bag).s(CAPACITY);
			slots(o, items[bag]);
		}
		g.send(BAGS_FILL, o.bytes(), "bags: " + describe());
		if (wornChanged) {
			sendWorn(g);
		}
		if (moneyChanged) {
			money(g);
		}
	}

	/** 0x0106000A: the worn grid (8) of the open screen. */
	void sendWorn(GameConnection g) throws IOException {
		g.send(WORN_FILL, slots(new Wire.Out().s(WORN), worn).bytes(), "worn grid");
	}

	/** The open screen's money field (Button 160) and the sliding money notice. */
	void money(GameConnection g) throws IOException {
		g.send(MONEY_FILL, new Wire.Out().u(moneyText()).bytes(), "money " + money);
		g.send(MONEY_NOTICE, new Wire.Out().i(0).s(money).bytes(), "money notice " + money);
	}

	/** 0x010B0011: the bags of the ItemGrid 10 on the screen of the state (trade, shop, warehouse) after a change. */
	void refreshOn(GameConnection g, int state) throws IOException {
		g.send(GRIDS_FILL, packs(new Wire.Out().i(state)).bytes(), "bags on screen " + state + ": " + describe());
	}

	/** Every bag as the ItemGrid 10 reads it (b bag, its slots). */
	Wire.Out packs(Wire.Out o) {
		for (int bag = 0; bag < items.length; bag++) {
			slots(o.b(bag), items[bag]);
		}
		return o;
	}

	/** 0x01060001, sent when the world loads: every bag with its name and slots. */
	byte[] all() {
		Wire.Out o = new Wire.Out();
		for (int bag = 0; bag < items.length; bag++) {
			o.b(bag).u(NAMES[bag]).s(CAPACITY);
			slots(o, items[bag]);
		}
		return o.bytes();
	}

	/** 0x010B0029: the pack screen's layout, its children 1 (bags), 2 (worn) and 3 (money). */
	byte[] screen() {
		return screen(new Wire.Out().i(0).b(3));
	}

	/** The pack screen's layout after head (the focus index, the count of entries and the entries before these three). */
	byte[] screen(Wire.Out head) {
		Wire.Out o = packs(head.b(1).s(GRID_BAGS).b(2).s(GRID_WORN).b(3).s(160));
		slots(o.s(WORN), worn);
		return o.u(moneyText()).bytes();
	}

	String moneyText() {
		return "</#ffff00>\u94b1 " + money;
	}

	/** Every slot as an item record (an empty slot has count 0). */
	static Wire.Out slots(Wire.Out o, Item[] slots) {
		o.s(slots.length);
		for (int slot = 0; slot < slots.length; slot++) {
			Item it = slots[slot];
			o.s(slot);
			if (it == null) {
				o.i(-1).i(0).u("").b(0).b(0).b(0).i(0xFFFFFF).b(0).z(false).i(0).z(false).b(0).s(slot).i(0).u("").u("");
			} else {
				o.i(it.id).i(it.icon).u(it.name).b(it.bag).b(it.count).b(it.max).i(it.colour).b(0).z(true).i(1).z(false)
						.b(it.wear).s(slot).i(0).u(it.tip).u(it.tip);
			}
		}
		return o;
	}

	String describe() {
		StringBuilder t = new StringBuilder();
		for (int bag = 0; bag < items.length; bag++) {
			t.append(NAMES[bag]).append(names(items[bag])).append(' ');
		}
		t.append("worn[");
		for (Item it : worn) {
			t.append(it == null ? "-" : it.name).append(' ');
		}
		return t.append("] money ").append(money).toString();
	}

	/** The items in the slots, for the log. */
	static String names(Item[] slots) {
		StringBuilder t = new StringBuilder("[");
		for (Item it : slots) {
			t.append(it == null ? "" : it.name + "x" + it.count + " ");
		}
		return t.append(']').toString();
	}
}
