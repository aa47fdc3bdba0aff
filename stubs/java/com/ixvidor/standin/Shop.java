// Stand-in server (not part of the app): 村长's shop. His 商店 row opens the shop screen (state 9,
// stubs/screens/shop.ui + shop.dat: the stock grid 17, the bag and the money); 买入 with a count
// buys from the stock, 卖出 sells one stack of the bag, 卖白装 / 卖绿装 every white / green piece of
// equipment; the character's money and bag change (Bag) and are shown again.
package com.ixvidor.standin;

import java.io.IOException;

final class Shop {
	static final int OPEN = 0x000C0001;
	static final int BUY = 0x000C0002;
	static final int SELL = 0x000C0003;
	static final int VIEW = 0x000C0005;
	static final int SELL_GREEN = 0x000C0007;
	static final int SELL_WHITE = 0x000C000A;
	static final int STATE = 9;
	static final int GRID = 17;
	static final int CELLS = 15;
	static final String NAME = "\u6751\u957f\u7684\u5546\u5e97"; // 村长的商店
	/** What is sold, and for how much a piece; a sold item fetches a fifth of its price (an item not in stock 10). */
	static final Bag.Item[] STOCK = {
		new Bag.Item(200001, 41, "\u91d1\u521b\u836f", 1, 1, 10, 0xFFFFFF, -1, 0, "\u6062\u590d\u751f\u547d100"),
		new Bag.Item(100001, 10, "\u94c1\u5251", 0, 1, 1, 0x00FF00, 0, 0, "\u653b\u51fb+12"),
		new Bag.Item(100003, 12, "\u5e03\u5e3d", 0, 1, 1, 0xFFFFFF, 2, 0, "\u9632\u5fa1+2"),
	};
	static final int[] PRICES = { 20, 150, 40 };

	private Shop() {
	}

	static void answer(GameConnection g, StandIn server, StandIn.Role r, int id, Wire.In p) throws IOException {
		String in = g.tag() + "IN  " + Wire.hex(id) + " ";
		if (r == null) {
			server.log(in + "shop request outside the world (ignored)");
			g.ack();
			return;
		}
		Bag b = r.bag;
		switch (id) {
		case OPEN: {
			server.log(in + "open the shop");
			Wire.Out o = new Wire.Out().s(CELLS).z(false).s(STOCK.length);
			for (int i = 0; i < STOCK.length; i++) {
				Bag.Item it = STOCK[i];
				o.s(i).i(it.id).u(it.name).i(PRICES[i]).b(it.max).s(it.icon).u(NAME).b(it.bag);
			}
			Dialogs.screen(g, server.screens, "shop", STATE, b.packs(o).u(b.moneyText()));
			return;
		}
		case BUY: {
			p.i();
			int cell = p.s();
			int n = p.b();
			Bag.Item it = cell >= 0 && cell < STOCK.length ? STOCK[cell] : null;
			int cost = it == null ? 0 : PRICES[cell] * n;
			server.log(in + "buy cell " + cell + " x" + n + (it == null ? " (empty)" : " " + it.name + " for " + cost));
			if (it == null || n < 1 || n > it.max) {
				g.ack();
				return;
			}
			if (cost > b.money) {
				Bag.box(g, "\u94b1\u4e0d\u591f"); // 钱不够
				return;
			}
			if (b.add(it.copy(n)) >= 0) {
				b.money -= cost;
			}
			break;
		}
		case SELL: {
			int bag = p.b();
			int slot = p.s();
			Bag.Item it = b.remove(bag, slot);
			server.log(in + "sell bag=" + bag + " slot=" + slot + (it == null ? " (empty)" : " " + it.name + " x" + it.count));
			if (it != null) {
				b.money += price(it) * it.count;
			}
			break;
		}
		case SELL_WHITE:
		case SELL_GREEN: {
			int colour = id == SELL_WHITE ? 0xFFFFFF : 0x00FF00;
			server.log(in + "sell every " + (id == SELL_WHITE ? "white" : "green") + " piece of equipment");
			for (int slot = 0; slot < Bag.CAPACITY; slot++) {
				Bag.Item it = b.get(0, slot);
				if (it != null && it.colour == colour) {
					b.money += price(b.remove(0, slot)) * it.count;
				}
			}
			break;
		}
		case VIEW: {
			p.i();
			int grid = p.b();
			int bag = p.b();
			int slot = p.s();
			server.log(in + "view grid=" + grid + " bag=" + bag + " slot=" + slot);
			Bag.tip(g, grid == GRID ? (slot >= 0 && slot < STOCK.length ? STOCK[slot] : null) : b.get(bag, slot));
			return;
		}
		default:
			g.ack();
			return;
		}
		b.refreshOn(g, STATE);
		b.money(g);
	}

	private static int price(Bag.Item it) {
		for (int i = 0; i < STOCK.length; i++) {
			if (STOCK[i].id == it.id) {
				return PRICES[i] / 5;
			}
		}
		return 10;
	}
}
