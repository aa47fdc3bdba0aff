// Stand-in server (not part of the app): mail. Each character's mailbox (kept by name), the compose
// screen (state 26, stubs/screens/mail.ui), the mailbox (28, mailBox.ui) and a mail read (31,
// mailView.ui). A mail sent takes its money and attachments out of the sender's Bag and goes to
// the recipient's box (the new-mail icon, 0x01090001, when that character is in the world); its
// money and items go into the Bag of whoever collects them. 路人甲 (Others) answers every mail
// with one back that returns what it carried.
package com.ixvidor.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Mail {
	static final int COMPOSE = 0x00090013;
	static final int BOX = 0x00090005;
	static final int SEND = 0x00090006;
	static final int READ = 0x00090002;
	static final int DELETE = 0x00090003;
	static final int CLEAR = 0x00090004;
	static final int VIEW = 0x0009000D;
	static final int TAKE_MONEY = 0x0009000E;
	static final int VIEW_ATTACHMENT = 0x00090014;
	static final int TAKE_ALL = 0x00090015;

	static final int NEW_MAIL = 0x01090001;
	static final int BOX_FILL = 0x01090016;
	static final int COLLECTED = 0x010B002E;
	/** Silver counts 100 of the Bag's money, copper 1; each attachment costs 10 (the app's postage). */
	static final int SILVER = 100;
	static final int POSTAGE = 10;

	static final class Letter {
		final int id;
		final String from;
		final String subject;
		final String text;
		int money;
		final List<Bag.Item> items = new ArrayList<>();

		Letter(int id, String from, String subject, String text) {
			this.id = id;
			this.from = from;
			this.subject = subject;
			this.text = text;
		}
	}

	private final StandIn server;
	private final Map<String, List<Letter>> boxes = new HashMap<>();
	private int nextId = 1;

	Mail(StandIn server) {
		this.server = server;
	}

	private synchronized List<Letter> box(String name) {
		return boxes.computeIfAbsent(name, k -> new ArrayList<>());
	}

	private synchronized Letter find(String name, int id) {
		for (Letter l : box(name)) {
			if (l.id == id) {
				return l;
			}
		}
		return null;
	}

	/** Answers one mail request of the character r (null outside the world: only the ack). */
	void answer(GameConnection g, StandIn.Role r, int id, Wire.In p) throws IOException {
		String in = g.tag() + "IN  " + Wire.hex(id) + " ";
		if (r == null) {
			server.log(in + "mail request outside the world (ignored)");
			g.ack();
			return;
		}
		switch (id) {
		case COMPOSE:
			server.log(in + "write a mail");
			Dialogs.screen(g, server.screens, 26, "mail.ui", new Wire.Out().b(6).b(2).s(87).b(3).s(88).b(4).s(89).b(5).s(90).b(6).s(91).b(7).s(5)
					.u(" ").u(" ").u("").s(0).u("0").u("\u90ae\u8d39 0").bytes()); // 邮费
			break;
		case SEND:
			send(g, r, in, p);
			break;
		case BOX:
			server.log(in + "open the mailbox");
			g.send(NEW_MAIL, new Wire.Out().b(0).bytes(), "new-mail icon off");
			Dialogs.screen(g, server.screens, 28, "mailBox.ui", rows(new Wire.Out().b(1).b(2).s(7), r.name));
			break;
		case READ: {
			Letter l = find(r.name, p.i());
			server.log(in + "read mail " + (l == null ? "(none)" : l.id + " from " + l.from));
			if (l == null) {
				Dialogs.told(g, "\u90ae\u4ef6\u4e0d\u5b58\u5728"); // 邮件不存在
				break;
			}
			Wire.Out o = new Wire.Out().b(3).b(2).s(89).b(3).s(90).b(4).s(91)
					.u("\u53d1\u4ef6\u4eba\uff1a" + l.from + "\n\u4e3b\u9898\uff1a" + l.subject + "\n" + l.text); // 发件人：, 主题：
			Dialogs.screen(g, server.screens, 31, "mailView.ui", contents(o, l).bytes());
			break;
		}
		case DELETE:
		case CLEAR: {
			int mail = p.i();
			synchronized (this) {
				box(r.name).removeIf(l -> id == CLEAR || l.id == mail);
			}
			server.log(in + (id == CLEAR ? "empty the mailbox" : "delete mail " + mail));
			g.send(BOX_FILL, rows(new Wire.Out().i(0).b(1).b(2).s(7), r.name), "mailbox: " + box(r.name).size() + " mails");
			break;
		}
		case VIEW:
		case VIEW_ATTACHMENT: {
			Bag.Item it = null;
			if (id == VIEW) {
				Letter l = find(r.name, p.i());
				int cell = p.b();
				it = l != null && cell >= 0 && cell < l.items.size() ? l.items.get(cell) : null;
			} else {
				p.b();
				p.b();
				p.s();
				int item = p.i();
				for (Bag.Item[] bag : r.bag.items) {
					for (Bag.Item b : bag) {
						it = it == null && b != null && b.id == item ? b : it;
					}
				}
			}
			server.log(in + "view an attachment: " + (it == null ? "none" : it.name));
			Dialogs.told(g, it == null ? "\u6ca1\u6709\u7269\u54c1" : it.name + " x" + it.count + "\n" + it.tip); // 没有物品
			break;
		}
		case TAKE_MONEY:
		case TAKE_ALL: {
			Letter l = find(r.name, p.i());
			if (l == null) {
				Dialogs.told(g, "\u90ae\u4ef6\u4e0d\u5b58\u5728");
				break;
			}
			r.bag.money += l.money;
			l.money = 0;
			while (id == TAKE_ALL && !l.items.isEmpty() && r.bag.add(l.items.get(0)) >= 0) {
				l.items.remove(0);
			}
			server.log(in + "collect " + (id == TAKE_ALL ? "all" : "the money") + " of mail " + l.id + "; " + r.bag.describe());
			g.send(COLLECTED, contents(new Wire.Out(), l).bytes(), "mail " + l.id + ": " + l.items.size() + " items left");
			bags(g, r);
			break;
		}
		default:
			g.ack();
			break;
		}
	}

	/** 0x00090006 {U to, U subject, U text, U silver, U copper, b n, n×(b bag, s slot)}. */
	private void send(GameConnection g, StandIn.Role r, String in, Wire.In p) throws IOException {
		String to = p.u().trim();
		String subject = p.u().trim();
		String text = p.u().trim();
		int money = number(p.u()) * SILVER + number(p.u());
		int n = p.b();
		int[][] slots = new int[n][];
		for (int i = 0; i < n; i++) {
			slots[i] = new int[] { p.b(), p.s() };
		}
		server.log(in + "send mail to \"" + to + "\" \"" + subject + "\" money " + money + ", " + n + " attachments");
		boolean other = Others.OTHER_NAME.equals(to);
		if (!other && server.findRole(to) == null) {
			Dialogs.told(g, "\u6ca1\u6709\u8fd9\u4e2a\u73a9\u5bb6"); // 没有这个玩家
			return;
		}
		if (money < 0 || money + n * POSTAGE > r.bag.money) {
			Dialogs.told(g, "\u91d1\u94b1\u4e0d\u8db3"); // 金钱不足
			return;
		}
		Letter l = new Letter(newId(), r.name, subject, text);
		for (int[] s : slots) {
			Bag.Item it = r.bag.remove(s[0], s[1]);
			if (it != null) {
				l.items.add(it);
			}
		}
		l.money = money;
		r.bag.money -= money + n * POSTAGE;
		g.send(Dialogs.CLOSE_ALL, new byte[0], "close the mail");
		bags(g, r);
		Dialogs.told(g, "\u90ae\u4ef6\u5df2\u53d1\u9001\u7ed9" + to); // 邮件已发送给
		if (other) {
			// 路人甲 sends it all back.
			Letter back = new Letter(newId(), to, "\u56de\u590d\uff1a" + subject, "\u6536\u5230\u4e86\uff0c\u4e1c\u897f\u539f\u6837\u5965\u8fd8\u3002"); // 回复：, 收到了，东西原样奉还。
			back.items.addAll(l.items);
			back.money = l.money;
			deliver(r.name, back);
		} else {
			deliver(to, l);
		}
	}

	private void deliver(String to, Letter l) {
		synchronized (this) {
			box(to).add(l);
		}
		server.log("mail " + l.id + " from " + l.from + " to " + to + ": money " + l.money + ", " + l.items.size() + " items");
		for (GameConnection c : server.gameConnections()) {
			StandIn.Role who = c.role();
			if (who != null && who.name.equals(to)) {
				c.push(NEW_MAIL, new Wire.Out().b(1).bytes(), "new-mail icon on");
			}
		}
	}

	/** The bags and the money notice after a mail took or gave things (the pack screen may be closed). */
	private static void bags(GameConnection g, StandIn.Role r) throws IOException {
		g.send(Bag.BAGS, r.bag.all(), "bags: " + r.bag.describe());
		g.send(Bag.MONEY_NOTICE, new Wire.Out().i(0).s(r.bag.money).bytes(), "money notice " + r.bag.money);
	}

	private synchronized int newId() {
		return nextId++;
	}

	private static int number(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The mailbox list (ItemListPanel 7): one row a mail, its command 读 (0x00090002) and id. */
	private byte[] rows(Wire.Out o, String name) {
		List<Letter> box;
		synchronized (this) {
			box = new ArrayList<>(box(name));
		}
		o.b(box.size());
		for (Letter l : box) {
			o.b(0).i(READ).i(l.id).u("").z(true).u(l.from).u(l.subject + (l.items.isEmpty() && l.money == 0 ? "" : " *"));
		}
		return o.bytes();
	}

	/** The grid's items (GridView 90 / 0x010B002E) and the money text. */
	private static Wire.Out contents(Wire.Out o, Letter l) {
		o.s(l.items.size());
		for (Bag.Item it : l.items) {
			o.i(it.icon).i(it.id).b(it.count).i(it.colour).b(it.bag);
		}
		return o.u(l.money / SILVER + "\u94f6 " + l.money % SILVER + "\u94dc"); // 银, 铜
	}


}
