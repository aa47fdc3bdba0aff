// Stand-in server (not part of the app): the ingot mall. Its catalogue by category, each character's
// ingots (none to start with; recharge is a payment and the stand-in answers every one unpaid, so
// only a test's own call, StandIn.giveIngots, gives any) and favourites; it answers the mall's
// requests from 村长's row 元宝商城: the mall screen (state 85, stubs/screens/mall.ui), a category's
// items, buy (refused for want of ingots, else ingots for the item in the bag), gift, view, favourites
// and the recharge form.
package com.ixvidor.standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Mall {
	static final int OPEN = 0x001D0001;
	static final int BUY = 0x001D0002;
	static final int GIFT = 0x001D0003;
	static final int FAVOURITE = 0x001D0005;
	static final int FAVOURITES = 0x001D0006;
	static final int RECHARGE = 0x001D0007;
	static final int CATEGORY = 0x001D0008;
	static final int RECHARGE_SENT = 0x001D000E;
	static final int CLOSE = 0x001D0010;
	static final int GIFT_SENT = 0x001D0012;
	static final int VIEW = 0x001D0014;
	static final int TRY = 0x001D0015;

	static final int STATE = 85;
	static final int ITEMS = 0x010B0038;
	static final int RECHARGE_FORM = 0x010B003B;
	static final int GIFT_FORM = 0x010B003D;
	static final int BALANCE = 0x010B003E;
	/** Children of mall.ui and their layout ids: categories, items, favourites, item text, balance. */
	private static final int[][] LAYOUT = { { 2, 173 }, { 3, 174 }, { 4, 175 }, { 5, 176 }, { 6, 177 } };
	private static final int CELLS = 20;

	static final String[] CATEGORIES = { "\u70ed\u5356", "\u836f\u54c1", "\u88c5\u5907" }; // 热卖 药品 装备
	/** The catalogue by category: the item as the bag keeps it, its price in ingots. */
	private static final Object[][][] GOODS = {
		{ { new Bag.Item(200003, 43, "\u5927\u8fd8\u4e39", 1, 1, 10, 0x00FF00, -1, 0, "\u6062\u590d\u751f\u547d500"), 10 },
			{ new Bag.Item(100004, 13, "\u7384\u94c1\u5251", 0, 1, 1, 0xFF00FF, 0, 0, "\u653b\u51fb+40"), 80 } },
		{ { new Bag.Item(200003, 43, "\u5927\u8fd8\u4e39", 1, 1, 10, 0x00FF00, -1, 0, "\u6062\u590d\u751f\u547d500"), 10 },
			{ new Bag.Item(200001, 41, "\u91d1\u521b\u836f", 1, 1, 10, 0xFFFFFF, -1, 0, "\u6062\u590d\u751f\u547d100"), 2 } },
		{ { new Bag.Item(100004, 13, "\u7384\u94c1\u5251", 0, 1, 1, 0xFF00FF, 0, 0, "\u653b\u51fb+40"), 80 },
			{ new Bag.Item(100005, 14, "\u9526\u8863", 0, 1, 1, 0x00CCFF, 1, 0, "\u9632\u5fa1+20"), 50 } },
	};

	private final StandIn server;
	private final Map<Integer, Integer> ingots = new HashMap<>();
	private final Map<Integer, List<int[]>> favourites = new HashMap<>();
	private int nextRecharge = 1;

	Mall(StandIn server) {
		this.server = server;
	}

	synchronized void give(int role, int n) {
		ingots.merge(role, n, Integer::sum);
	}

	synchronized int ingots(int role) {
		return ingots.getOrDefault(role, 0);
	}

	/** One mall request of the character r (none outside the world) on the connection g. */
	synchronized void answer(GameConnection g, StandIn.Role r, int id, Wire.In p) throws IOException {
		String in = "IN  " + Wire.hex(id) + " ";
		if (r == null) {
			g.log(g.tag() + in + "mall request outside the world (ignored)");
			g.ack();
			return;
		}
		switch (id) {
		case OPEN: {
			g.log(g.tag() + in + "open the mall");
			byte[] ui = Files.readAllBytes(new File(server.screens, "mall.ui").toPath());
			Wire.Out o = new Wire.Out().i(STATE).raw(ui).i(-1).b(LAYOUT.length);
			for (int[] l : LAYOUT) {
				o.b(l[0]).s(l[1]);
			}
			o.b(CATEGORIES.length);
			for (int c = 0; c < CATEGORIES.length; c++) {
				o.u(CATEGORIES[c]).b(c);
			}
			items(o, 0).i(0);
			favourites(o, r.id);
			g.send(Dialogs.SCREEN, o.u(balance(r.id)).bytes(), "mall.ui: " + CATEGORIES[0] + ", " + balance(r.id));
			break;
		}
		case CATEGORY: {
			int c = Math.floorMod(p.b(), CATEGORIES.length);
			g.log(g.tag() + in + "category " + CATEGORIES[c]);
			g.send(ITEMS, items(new Wire.Out(), c).i(0).bytes(), "items of " + CATEGORIES[c]);
			break;
		}
		case FAVOURITES:
			g.log(g.tag() + in + "my favourites");
			g.send(ITEMS, favourites(new Wire.Out(), r.id).i(0).bytes(), "favourites in the item grid");
			break;
		case BUY:
		case GIFT:
		case FAVOURITE:
		case VIEW:
		case TRY: {
			int c = p.b();
			int slot = p.s();
			Object[] good = good(c, slot);
			Bag.Item it = good == null ? null : (Bag.Item) good[0];
			g.log(g.tag() + in + "category " + c + " slot " + slot + (it == null ? " (none)" : " " + it.name));
			if (it == null) {
				g.ack();
			} else if (id == BUY) {
				buy(g, r, it, (Integer) good[1], 1, null);
			} else if (id == GIFT) {
				g.send(GIFT_FORM, new Wire.Out().u(Others.OTHER_NAME).i(it.id).u(it.name).bytes(), "gift form: "
						+ it.name + " to " + Others.OTHER_NAME);
			} else if (id == FAVOURITE) {
				favourites.computeIfAbsent(r.id, k -> new ArrayList<>()).add(new int[] { c, slot });
				box(g, it.name + "\u5df2\u52a0\u5165\u6536\u85cf"); // 已加入收藏
			} else {
				box(g, it.name + " " + good[1] + "\u5143\u5b9d\n" + it.tip); // 元宝
			}
			break;
		}
		case GIFT_SENT: {
			int c = p.b();
			int slot = p.s();
			int n = p.i();
			Object[] good = good(c, slot);
			g.log(g.tag() + in + "gift of " + n + " to " + Others.OTHER_NAME);
			if (good == null || n <= 0) {
				box(g, "\u6570\u91cf\u4e0d\u5bf9"); // 数量不对
			} else {
				buy(g, r, (Bag.Item) good[0], (Integer) good[1], n, Others.OTHER_NAME);
			}
			break;
		}
		case RECHARGE: {
			int form = nextRecharge++;
			g.log(g.tag() + in + "recharge");
			g.send(RECHARGE_FORM, new Wire.Out().i(form).u("\u5145\u503c\u5361\u5145\u503c\uff0c\u5f53\u524d\u5143\u5b9d " + ingots(r.id))
					.bytes(), "recharge form " + form); // 充值卡充值，当前元宝
			break;
		}
		case RECHARGE_SENT: {
			int form = p.i();
			String card = p.u();
			g.log(g.tag() + in + "recharge form " + form + " card " + card + ": unpaid");
			box(g, "\u5145\u503c\u672a\u5230\u8d26\uff0c\u5143\u5b9d\u672a\u53d8"); // 充值未到账，元宝未变
			break;
		}
		default:
			g.log(g.tag() + in + "close the mall");
			g.ack();
			break;
		}
	}

	/** n of the item for its price each, into r's bag or given to another: refused when r has too few ingots. */
	private void buy(GameConnection g, StandIn.Role r, Bag.Item it, int price, int n, String to) throws IOException {
		int have = ingots(r.id);
		if (have < price * n) {
			box(g, "\u5143\u5b9d\u4e0d\u8db3\uff0c\u8bf7\u5148\u5145\u503c"); // 元宝不足，请先充值
			return;
		}
		ingots.put(r.id, have - price * n);
		g.send(BALANCE, new Wire.Out().u(balance(r.id)).bytes(), balance(r.id));
		if (to != null) {
			box(g, "\u5df2\u5c06" + it.name + "x" + n + "\u8d60\u9001\u7ed9" + to); // 已将…赠送给
			return;
		}
		r.bag.add(it.copy(n));
		g.send(Bag.BAGS, r.bag.all(), "bags: " + r.bag.describe()); // the bag list; the bag's refresh needs pack.ui open
		box(g, "\u8d2d\u4e70\u6210\u529f\uff1a" + it.name); // 购买成功：
	}

	private static Object[] good(int c, int slot) {
		return c >= 0 && c < GOODS.length && slot >= 0 && slot < GOODS[c].length ? GOODS[c][slot] : null;
	}

	/** readShopItems' records of category c (type c, code the slot), without the selected cell. */
	private static Wire.Out items(Wire.Out o, int c) {
		o.s(CELLS).s(GOODS[c].length);
		for (int slot = 0; slot < GOODS[c].length; slot++) {
			record(o, slot, c, slot);
		}
		return o;
	}

	private Wire.Out favourites(Wire.Out o, int role) {
		List<int[]> f = favourites.getOrDefault(role, new ArrayList<>());
		o.s(CELLS).s(f.size());
		for (int i = 0; i < f.size(); i++) {
			record(o, i, f.get(i)[0], f.get(i)[1]);
		}
		return o;
	}

	private static void record(Wire.Out o, int cell, int c, int slot) {
		Bag.Item it = (Bag.Item) GOODS[c][slot][0];
		o.s(cell).i(it.id).u(it.name).i((Integer) GOODS[c][slot][1]).b(it.max).s(it.icon).u(it.tip).b(it.bag).z(false).b(c).s(slot);
	}

	private String balance(int role) {
		return "</#ffff00>\u5143\u5b9d " + ingots(role);
	}

	/** A box with the text and 确定 (0x010B0004 flag 0). */
	static void box(GameConnection g, String text) throws IOException {
		g.send(Bag.BOX, new Wire.Out().b(0).u(text).u("\u786e\u5b9a").u("").i(0).i(0).bytes(), "box: " + text);
	}
}
