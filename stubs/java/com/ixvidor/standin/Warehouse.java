// Stand-in server (not part of the app): an account's warehouse, the store its characters share.
// 村长's 仓库 row opens the warehouse screen (state 5, stubs/screens/warehouse.ui + warehouse.dat:
// the store grid 16 and the bag); 放进去 moves a stack from the bag into the store, 取出来 back,
// 整理 sorts both; each answer sends the store and the bags again.
package com.ixvidor.standin;

import java.io.IOException;

final class Warehouse {
	static final int OPEN = 0x000D0001;
	static final int TAKE_OUT = 0x000D0002;
	static final int PUT_IN = 0x000D0003;
	static final int VIEW = 0x000D0005;
	static final int SORT = 0x000D0008;
	static final int STORE_FILL = 0x01060007;
	static final int STATE = 5;
	static final int GRID = 16;
	static final int CAPACITY = 20;

	final Bag.Item[] store = new Bag.Item[CAPACITY];

	static void answer(GameConnection g, StandIn server, StandIn.Account a, StandIn.Role r, int id, Wire.In p) throws IOException {
		String in = g.tag() + "IN  " + Wire.hex(id) + " ";
		if (r == null) {
			server.log(in + "warehouse request outside the world (ignored)");
			g.ack();
			return;
		}
		Bag.Item[] store = a.warehouse.store;
		Bag b = r.bag;
		switch (id) {
		case OPEN:
			server.log(in + "open the warehouse: " + Bag.names(store));
			Dialogs.screen(g, server.screens, "warehouse", STATE, b.packs(Bag.slots(new Wire.Out().s(CAPACITY), store)));
			return;
		case PUT_IN: {
			int bag = p.b();
			p.i();
			int slot = p.s();
			int free = 0;
			while (free < CAPACITY && store[free] != null) {
				free++;
			}
			Bag.Item it = free < CAPACITY ? b.remove(bag, slot) : null;
			server.log(in + "put in bag=" + bag + " slot=" + slot + (it == null ? " (nothing put in)" : " " + it.name + " x" + it.count));
			if (it != null) {
				store[free] = it;
			}
			break;
		}
		case TAKE_OUT: {
			p.b();
			p.b();
			int cell = p.s();
			Bag.Item it = cell >= 0 && cell < CAPACITY ? store[cell] : null;
			server.log(in + "take out cell " + cell + (it == null ? " (empty)" : " " + it.name + " x" + it.count));
			if (it != null && b.add(it) >= 0) {
				store[cell] = null;
			}
			break;
		}
		case VIEW: {
			int grid = p.b();
			int bag = p.b();
			int slot = p.s();
			server.log(in + "view grid=" + grid + " bag=" + bag + " slot=" + slot);
			Bag.tip(g, grid == GRID ? (slot >= 0 && slot < CAPACITY ? store[slot] : null) : b.get(bag, slot));
			return;
		}
		case SORT:
			server.log(in + "sort the warehouse and the bags");
			Bag.sort(store);
			for (Bag.Item[] bag : b.items) {
				Bag.sort(bag);
			}
			break;
		default:
			g.ack();
			return;
		}
		// The app does not clear the store grid first: every cell comes, the empty ones with count 0.
		g.send(STORE_FILL, Bag.slots(new Wire.Out(), store).bytes(), "store: " + Bag.names(store));
		b.refreshOn(g, STATE);
	}
}
