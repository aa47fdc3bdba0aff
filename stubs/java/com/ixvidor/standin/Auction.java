// Stand-in server (not part of the app): the auction house. Its listings (item, seller, start price,
// fixed price, the highest bid and bidder), offered through 村长's row 拍卖行: the auction screen
// (state 200, stubs/screens/auction.ui), a browse by all or category (0x00160001) answered with the
// list screen (204, auctionList.ui, list 194), a row's listing (205, auctionItem.ui) and its menu's
// bid, fixed-price buy and revoke, each moving the characters' money and items (Bag); 拍卖物品 (mode 4)
// answered with the listing form (46, auctionSell.ui) whose item leaves the bag for a new listing, and
// the auction screen's row 搜索拍品 answered with the search form (51, auctionSearch.ui), whose search
// is answered with the listings that match (203, auctionList.ui).
package com.ixvidor.standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

final class Auction {
	/** The command of 村长's row 拍卖行 (the stand-in's own choice; the app sends what the row carries). */
	static final int OPEN = 0x00160000;
	static final int BROWSE = 0x00160001;
	static final int DETAIL = 0x00160002;
	static final int SELL = 0x00160003;
	/** The command of the auction screen's row 搜索拍品 (the stand-in's own choice). */
	static final int SEARCH_FORM = 0x00160011;
	static final int SEARCH = 0x00160012;
	static final int BID = 0x0016000C;
	static final int BUY = 0x0016000D;
	static final int REVOKE = 0x00160016;
	static final int LIST_REFRESH = 0x010B0036;
	static final int SEARCH_REFRESH = 0x010B0035;
	static final int SELL_FORM = 0x010B0019;
	/** The search form's qualities 白色 … 红色 (after 不限), as the items' name colours. */
	static final int[] QUALITIES = { 0xFFFFFF, 0x00FF00, 0x0080FF, 0xA020F0, 0xFF8000, 0xFF0000 };

	static final String[] CATEGORIES = { "\u6b66\u5668", "\u9632\u5177", "\u836f\u54c1", "\u6750\u6599", "\u5750\u9a91", "\u5176\u4ed6" };
	/** Money a bid adds to the highest one. */
	static final int STEP = 10;

	static final class Listing {
		final int id;
		final Bag.Item item;
		final int category;
		/** The selling character's id, or 路人甲's. */
		final int seller;
		final int start;
		/** 0: none. */
		final int fixed;
		int bid;
		int bidder;

		Listing(int id, Bag.Item item, int category, int seller, int start, int fixed) {
			this.id = id;
			this.item = item;
			this.category = category;
			this.seller = seller;
			this.start = start;
			this.fixed = fixed;
		}
	}

	private final StandIn server;
	private final List<Listing> listings = new ArrayList<>();
	/** What each character browsed last (mode, category), for the list after a change. */
	private final java.util.Map<Integer, int[]> browsed = new java.util.HashMap<>();
	/** The keyword each character searched last. */
	private final java.util.Map<Integer, String> keywords = new java.util.HashMap<>();
	private int lastId = 3;

	Auction(StandIn server) {
		this.server = server;
		listings.add(new Listing(1, new Bag.Item(100006, 15, "\u9752\u94a2\u5251", 0, 1, 1, 0x00FF00, 0, 0, "\u653b\u51fb+25"), 0, World.OTHER_ID, 100, 300));
		listings.add(new Listing(2, new Bag.Item(100007, 16, "\u76ae\u7532", 0, 1, 1, 0xFFFFFF, 1, 0, "\u9632\u5fa1+10"), 1, World.OTHER_ID, 80, 0));
		listings.add(new Listing(3, new Bag.Item(200003, 43, "\u5927\u8fd8\u4e39", 1, 5, 10, 0x00FF00, -1, 0, "\u6062\u590d\u751f\u547d500"), 2, World.OTHER_ID, 30, 60));
	}

	synchronized void answer(GameConnection g, StandIn.Role r, int id, Wire.In p) throws IOException {
		String in = "IN  " + Wire.hex(id) + " ";
		if (r == null) {
			g.log(g.tag() + in + "auction request outside the world (ignored)");
			g.ack();
			return;
		}
		switch (id) {
		case OPEN: {
			g.log(g.tag() + in + "open the auction");
			Wire.Out o = new Wire.Out().i(200).raw(screen("auction.ui")).i(-1).b(6);
			for (int k = 0; k < 5; k++) {
				o.b(2 + k).s(182 + k);
			}
			o.b(8).s(7).b(1).b(0).u("\u641c\u7d22\u62cd\u54c1").i(SEARCH_FORM).i(0).z(true); // 搜索拍品
			g.send(Dialogs.SCREEN, o.bytes(), "auction.ui");
			break;
		}
		case BROWSE: {
			int mode = p.b();
			int category = p.b();
			g.log(g.tag() + in + "browse mode " + mode + " category " + category);
			if (mode == 4) { // the listing form: the bags, an empty item cell, prices 0, the money
				Dialogs.screen(g, server.screens, "auctionSell", 46, r.bag.packs(new Wire.Out()).i(-1).i(0).b(0).i(0).b(0).u("").u("0").u("0").u(r.bag.moneyText()));
				break;
			}
			browsed.put(r.id, new int[] { mode, category });
			g.send(Dialogs.SCREEN, list(new Wire.Out().i(204).raw(screen("auctionList.ui")), r).bytes(), "auctionList.ui: " + describe());
			break;
		}
		case SELL: {
			int bag = p.b();
			int slot = p.s();
			int hours = p.b();
			int start = price(p);
			int fixed = price(p);
			Bag.Item it = r.bag.remove(bag, slot);
			g.log(g.tag() + in + "list bag " + bag + " slot " + slot + " for " + hours + ", start " + start + " fixed " + fixed + (it == null ? " (empty)" : " " + it.name));
			if (it == null) {
				Mall.box(g, "\u8be5\u7269\u54c1\u5df2\u4e0d\u5728"); // 该物品已不在
				break;
			}
			listings.add(new Listing(++lastId, it, it.bag == 0 ? (it.wear == 0 ? 0 : 1) : it.bag + 1, r.id, start, fixed));
			r.bag.refreshOn(g, 46);
			g.send(Bag.BAGS, r.bag.all(), "bags: " + r.bag.describe());
			g.send(SELL_FORM, new Wire.Out().i(-1).u("").u("0").u("0").u(r.bag.moneyText()).bytes(), "listing form cleared: " + describe());
			Mall.box(g, it.name + "\u5df2\u4e0a\u67b6\uff0c\u8d77\u62cd\u4ef7" + start); // 已上架，起拍价
			break;
		}
		case SEARCH_FORM:
			g.log(g.tag() + in + "the search form");
			Dialogs.screen(g, server.screens, "auctionSearch", 51, new Wire.Out());
			break;
		case SEARCH: {
			String keyword = p.u().trim();
			int quality = p.b();
			int type = p.b();
			g.log(g.tag() + in + "search \"" + keyword + "\" quality " + quality + " type " + type);
			browsed.put(r.id, new int[] { 5, type, quality });
			keywords.put(r.id, keyword);
			g.send(Dialogs.SCREEN, list(new Wire.Out().i(203).raw(screen("auctionList.ui")), r).bytes(), "auctionList.ui (203): " + describe());
			break;
		}
		default: {
			int listingId = p.i();
			Listing l = find(listingId);
			g.log(g.tag() + in + "listing " + listingId + (l == null ? " (gone)" : " " + l.item.name));
			if (l == null) {
				Mall.box(g, "\u8be5\u62cd\u54c1\u5df2\u4e0d\u5728"); // 该拍品已不在
			} else if (id == DETAIL) {
				int type = l.seller == r.id ? 1 : 0; // the menu: revoke one's own, else bid and fixed price
				g.send(Dialogs.SCREEN, new Wire.Out().i(205).raw(screen("auctionItem.ui")).i(-1).b(1).b(2).s(163).b(type).u(text(l))
						.bytes(), "auctionItem.ui: " + l.item.name);
			} else if (id == REVOKE) {
				if (l.seller != r.id) {
					Mall.box(g, "\u53ea\u80fd\u64a4\u9500\u81ea\u5df1\u7684\u62cd\u54c1"); // 只能撤销自己的拍品
					break;
				}
				refund(l);
				listings.remove(l);
				r.bag.add(l.item.copy(l.item.count));
				done(g, r, l.item.name + "\u5df2\u64a4\u9500"); // 已撤销
			} else if (l.seller == r.id) {
				Mall.box(g, "\u4e0d\u80fd\u8d2d\u4e70\u81ea\u5df1\u7684\u62cd\u54c1"); // 不能购买自己的拍品
			} else if (id == BUY) {
				if (l.fixed <= 0) {
					Mall.box(g, "\u8be5\u62cd\u54c1\u6ca1\u6709\u4e00\u53e3\u4ef7"); // 该拍品没有一口价
				} else if (r.bag.money < l.fixed) {
					Mall.box(g, "\u91d1\u94b1\u4e0d\u8db3"); // 金钱不足
				} else {
					refund(l);
					r.bag.money -= l.fixed;
					listings.remove(l);
					r.bag.add(l.item.copy(l.item.count));
					done(g, r, "\u4e00\u53e3\u4ef7\u4e70\u5230" + l.item.name); // 一口价买到
				}
			} else {
				int bid = Math.max(l.start, l.bid + STEP);
				if (r.bag.money < bid) {
					Mall.box(g, "\u91d1\u94b1\u4e0d\u8db3"); // 金钱不足
				} else {
					refund(l);
					r.bag.money -= bid;
					l.bid = bid;
					l.bidder = r.id;
					done(g, r, "\u7ade\u62cd" + l.item.name + "\uff0c\u51fa\u4ef7" + bid); // 竞拍…，出价
				}
			}
			break;
		}
		}
	}

	/** After a change: the bags, the money notice, the list below refreshed, and the box telling it. */
	private void done(GameConnection g, StandIn.Role r, String text) throws IOException {
		g.send(Bag.BAGS, r.bag.all(), "bags: " + r.bag.describe());
		g.send(Bag.MONEY_NOTICE, new Wire.Out().i(0).s(r.bag.money).bytes(), "money notice " + r.bag.money);
		g.send(browsed.getOrDefault(r.id, new int[1])[0] == 5 ? SEARCH_REFRESH : LIST_REFRESH, list(new Wire.Out(), r).bytes(), "list: " + describe());
		Mall.box(g, text);
	}

	/** The highest bid goes back to its bidder. */
	private void refund(Listing l) {
		StandIn.Role b = l.bidder == 0 ? null : server.findRole(l.bidder);
		if (b != null) {
			b.bag.money += l.bid;
		}
	}

	private Listing find(int id) {
		for (Listing l : listings) {
			if (l.id == id) {
				return l;
			}
		}
		return null;
	}

	/** The layout of list 194 (child 2): what r browsed last, a row each (command: the listing's details). */
	private Wire.Out list(Wire.Out o, StandIn.Role r) {
		int[] b = browsed.getOrDefault(r.id, new int[] { 0, 0 });
		List<Listing> shown = new ArrayList<>();
		for (Listing l : listings) {
			if (b[0] == 0 || b[0] == 1 && l.category == b[1] || b[0] == 2 && l.bidder == r.id || b[0] == 3 && l.seller == r.id
					|| b[0] == 5 && l.item.name.contains(keywords.get(r.id)) && (b[1] == 0 || l.item.bag == b[1] - 1)
							&& (b[2] == 0 || l.item.colour == QUALITIES[b[2] - 1])) {
				shown.add(l);
			}
		}
		o.i(-1).b(1).b(2).s(194).b(shown.size());
		for (int k = 0; k < shown.size(); k++) {
			Listing l = shown.get(k);
			o.b(0).i(DETAIL).i(l.id).u(l.item.tip).z(k == 0).u(l.item.name + "x" + l.item.count).u(String.valueOf(Math.max(l.bid, l.start)))
					.u(l.fixed > 0 ? String.valueOf(l.fixed) : "-").u(seller(l));
		}
		o.b(0).u("").s(1).s(1);
		return o;
	}

	/** A price as the form sends it, silver and copper: silver x 1000 + copper, as the app checks it. */
	private static int price(Wire.In p) {
		int silver = Integer.parseInt(p.u().trim());
		return silver * 1000 + Integer.parseInt(p.u().trim());
	}

	private String seller(Listing l) {
		StandIn.Role s = server.findRole(l.seller);
		return s != null ? s.name : Others.OTHER_NAME;
	}

	private String text(Listing l) {
		return l.item.name + " x" + l.item.count + "\n" + l.item.tip + "\n\u5356\u5bb6\uff1a" + seller(l) // 卖家：
				+ "\n\u5f53\u524d\u4ef7\uff1a" + Math.max(l.bid, l.start) + (l.bidder != 0 ? "\uff08\u6709\u4eba\u51fa\u4ef7\uff09" : "") // 当前价：（有人出价）
				+ "\n\u4e00\u53e3\u4ef7\uff1a" + (l.fixed > 0 ? String.valueOf(l.fixed) : "\u65e0"); // 一口价：无
	}

	private String describe() {
		StringBuilder t = new StringBuilder();
		for (Listing l : listings) {
			t.append('[').append(l.id).append(' ').append(l.item.name).append(" bid ").append(l.bid).append(" by ").append(l.bidder).append("] ");
		}
		return t.toString();
	}

	private byte[] screen(String name) throws IOException {
		return Files.readAllBytes(new File(server.screens, name).toPath());
	}
}
