// Stand-in server (not part of the app): a trade of the character with the other player 路人甲
// (World.OTHER_ID), who answers as the partner. 交易 in his player menu opens the trade screen
// (state 1, stubs/screens/trade.ui + trade.dat), and he puts an item of his bag and some money on
// offer; the character puts items on (放上去) and takes them back (拿下来), types an amount, and
// confirms: both sides lock (the red frames) and, a moment later, the offers change hands between
// the two characters' bags. Back cancels; the offered items go back to their bags.
package com.ixvidor.standin;

import java.io.IOException;

final class Trade {
	static final int ASK = 0x000A0003;
	static final int CANCEL = 0x000A000A;
	static final int CONFIRM = 0x000A000D;
	static final int PUT_ON = 0x000A0013;
	static final int TAKE_DOWN = 0x000A0014;
	static final int VIEW = 0x000A0028;

	static final int OWN_OFFER = 0x010A0017;
	static final int OTHER_OFFER = 0x010A0018;
	static final int OTHER_LOCKED = 0x010A0020;
	static final int OWN_LOCKED = 0x010A0022;
	static final int MONEY = 0x010A0024;
	static final int STATE = 1;
	/** The offer grids (own, the partner's) and their cells. */
	static final int OWN_GRID = 12;
	static final int OTHER_GRID = 13;
	static final int CELLS = 6;
	/** What the partner offers: the first item of this bag of his, and this much money. */
	static final int OTHER_BAG = 2;
	static final int OTHER_MONEY = 100;
	static final long DONE_MILLIS = 2000;

	private final GameConnection c;
	private final StandIn server;
	private StandIn.Role role;
	private Bag.Item[] mine;
	private Bag.Item[] theirs;
	private int myMoney;
	private int theirMoney;

	Trade(GameConnection c, StandIn server) {
		this.c = c;
		this.server = server;
	}

	synchronized void answer(String in, StandIn.Role r, int id, Wire.In p) throws IOException {
		if (id != ASK && (mine == null || r != role)) {
			c.log(in + "no trade open");
			c.ack();
			return;
		}
		switch (id) {
		case ASK: {
			int target = p.i();
			c.log(in + "trade with " + target);
			if (r == null || target != World.OTHER_ID || mine != null) {
				c.ack();
				return;
			}
			open(r);
			break;
		}
		case PUT_ON: {
			int bag = p.b();
			p.i();
			int slot = p.s();
			int free = free(mine);
			Bag.Item it = free < 0 ? null : role.bag.remove(bag, slot);
			c.log(in + "put on bag=" + bag + " slot=" + slot + (it == null ? " (nothing put on)" : " " + it.name + " x" + it.count));
			if (it != null) {
				mine[free] = it;
			}
			offers();
			break;
		}
		case TAKE_DOWN: {
			p.b();
			p.b();
			int cell = p.s();
			Bag.Item it = cell >= 0 && cell < CELLS ? mine[cell] : null;
			c.log(in + "take down cell " + cell + (it == null ? " (empty)" : " " + it.name));
			if (it != null && role.bag.add(it) >= 0) {
				mine[cell] = null;
			}
			offers();
			break;
		}
		case VIEW: {
			int grid = p.b();
			int bag = p.b();
			int slot = p.s();
			c.log(in + "view grid=" + grid + " bag=" + bag + " slot=" + slot);
			Bag.Item[] cells = grid == OWN_GRID ? mine : grid == OTHER_GRID ? theirs : null;
			Bag.tip(c, cells == null ? role.bag.get(bag, slot) : slot >= 0 && slot < CELLS ? cells[slot] : null);
			break;
		}
		case CONFIRM:
			c.log(in + "confirm: " + myMoney + " money and " + Bag.names(mine) + " for " + theirMoney + " money and " + Bag.names(theirs));
			c.send(OWN_LOCKED, new byte[0], "own offer locked");
			c.send(OTHER_LOCKED, new byte[0], Others.OTHER_NAME + " confirms");
			Bag.Item[] offered = mine;
			Thread done = new Thread(() -> done(offered), "trade-done");
			done.setDaemon(true);
			done.start();
			break;
		case CANCEL:
			c.log(in + "cancel the trade");
			close(role.bag, mine, server.others.bag, theirs);
			break;
		default:
			c.ack();
			break;
		}
	}

	/**
	 * 0x000A0023 {U silver, U copper} while a trade is open: the money offered (silver x 1000 +
	 * copper, at most what the character has); false when no trade is open (the keypad's amount).
	 */
	synchronized boolean money(String in, Wire.In p) throws IOException {
		if (mine == null) {
			return false;
		}
		String silver = p.u();
		String copper = p.u();
		int amount;
		try {
			amount = Integer.parseInt(silver.trim()) * 1000 + Integer.parseInt(copper.trim());
		} catch (NumberFormatException e) {
			amount = 0;
		}
		myMoney = Math.max(0, Math.min(amount, role.bag.money));
		c.log(in + "money offered \"" + silver + "\" / \"" + copper + "\" -> " + myMoney);
		moneys();
		return true;
	}

	private void open(StandIn.Role r) throws IOException {
		role = r;
		mine = new Bag.Item[CELLS];
		theirs = new Bag.Item[CELLS];
		myMoney = 0;
		Bag other = server.others.bag;
		theirMoney = Math.min(OTHER_MONEY, other.money);
		for (int slot = 0; slot < Bag.CAPACITY && theirs[0] == null; slot++) {
			theirs[0] = other.remove(OTHER_BAG, slot);
		}
		Dialogs.screen(c, server.screens, "trade", STATE, r.bag.packs(new Wire.Out().u("0").u("0")));
		offers();
		c.send(OTHER_OFFER, grid(OTHER_GRID, theirs), Others.OTHER_NAME + " offers " + Bag.names(theirs));
		moneys();
	}

	/** The partner's confirm came; unless the trade was cancelled meanwhile, the offers change hands. */
	private void done(Bag.Item[] offered) {
		try {
			Thread.sleep(DONE_MILLIS);
		} catch (InterruptedException e) {
			return;
		}
		synchronized (this) {
			if (mine != offered) {
				return;
			}
			Bag other = server.others.bag;
			role.bag.money += theirMoney - myMoney;
			other.money += myMoney - theirMoney;
			c.log("trade done: " + role.name + " gives " + myMoney + " money and " + Bag.names(mine) + ", gets " + theirMoney
					+ " money and " + Bag.names(theirs));
			try {
				close(other, mine, role.bag, theirs);
				c.send(Bag.MONEY_NOTICE, new Wire.Out().i(0).s(role.bag.money).bytes(), "money notice " + role.bag.money);
			} catch (IOException e) {
				c.log("trade not sent: " + e.getMessage());
			}
		}
	}

	/** Ends the trade: the own offer goes into the bag `mineTo`, the partner's into `theirsTo`; the screen closes and the bags come again. */
	private void close(Bag mineTo, Bag.Item[] own, Bag theirsTo, Bag.Item[] other) throws IOException {
		for (int i = 0; i < CELLS; i++) {
			if (own[i] != null) {
				mineTo.add(own[i]);
			}
			if (other[i] != null) {
				theirsTo.add(other[i]);
			}
		}
		mine = null;
		theirs = null;
		c.send(Dialogs.CLOSE_ALL, new byte[0], "close the trade");
		c.send(Bag.BAGS, role.bag.all(), "bags: " + role.bag.describe());
	}

	private void offers() throws IOException {
		c.send(OWN_OFFER, grid(OWN_GRID, mine), "own offer " + Bag.names(mine));
		role.bag.refreshOn(c, STATE);
	}

	private void moneys() throws IOException {
		c.send(MONEY, new Wire.Out().u(String.valueOf(myMoney)).u(String.valueOf(theirMoney)).bytes(), "money offered " + myMoney
				+ " / " + theirMoney);
	}

	/** 0x010A0017/18 {b grid, s cells, s opened, the cells as item records}. */
	private static byte[] grid(int grid, Bag.Item[] cells) {
		return Bag.slots(new Wire.Out().b(grid).s(CELLS), cells).bytes();
	}

	private static int free(Bag.Item[] cells) {
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] == null) {
				return i;
			}
		}
		return -1;
	}
}
