// Stand-in server (not part of the app): guilds. 掌柜's row on 黄沙镇 (Talk) opens the creation
// screen (state 10, stubs/screens/guildNew.ui); a guild created makes its creator the leader (role
// 9, 0x0104000C, which unlocks 修改公告); the menu window's 帮派 cell then asks for it (0x000E000C)
// and gets its screen (11, guildInfo.ui: the details with the members, and the announcement); the
// player menu's 邀请入帮 adds the one invited (路人甲 too, who accepts); 修改公告 keeps the new text.
// The guild's lists (state 11, friends.ui): 帮派成员 (its rows' menus change a rank, expel, hand the
// lead over), 入帮审核 (路人甲 applies to each new guild; 批准入帮 takes him in), and for one without
// a guild the guilds to apply to (路人甲 leading one takes the one applying at once). 退出帮会 leaves;
// entering the world again brings the guild id.
package com.ixvidor.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Guild {
	static final int NEW = 0x000E0001;
	static final int CREATE = 0x000E0002;
	static final int INVITE = 0x000E0005;
	static final int INFO = 0x000E000C;
	static final int ANNOUNCE = 0x000E000F;
	static final int APPLY = 0x000E0003;
	static final int LEAVE = 0x000E0004;
	static final int RANK = 0x000E0006;
	static final int EXPEL = 0x000E0007;
	static final int HAND_OVER = 0x000E0008;
	static final int APPROVE = 0x000E000B;
	static final int MEMBERS = 0x000E000E;
	static final int APPLICANTS = 0x000E0012;
	static final int GUILD_ID = 0x0104000C;
	static final int LEADER_ROLE = 9;

	private static final class Members {
		final int id;
		final String name;
		final String details;
		/** The leader first. */
		final List<String> names = new ArrayList<>();
		final List<String> applicants = new ArrayList<>();
		/** By name: 0 副帮主, 1 帮众 (the order of 修改级别's menu). */
		final Map<String, Integer> ranks = new HashMap<>();
		String announcement = "\u6682\u65e0\u516c\u544a"; // 暂无公告

		Members(int id, String name, String details) {
			this.id = id;
			this.name = name;
			this.details = details;
		}
	}

	private final StandIn server;
	/** By member name. */
	private final Map<String, Members> guilds = new HashMap<>();
	private int nextId = 1;

	Guild(StandIn server) {
		this.server = server;
	}

	synchronized void answer(GameConnection g, StandIn.Role r, int id, Wire.In p) throws IOException {
		String in = g.tag() + "IN  " + Wire.hex(id) + " ";
		if (r == null) {
			server.log(in + "guild request outside the world (ignored)");
			g.ack();
			return;
		}
		Members m = guilds.get(r.name);
		switch (id) {
		case NEW:
			server.log(in + "create a guild");
			if (m != null) {
				Dialogs.told(g, "\u4f60\u5df2\u6709\u5e2e\u4f1a"); // 你已有帮会
				return;
			}
			Dialogs.screen(g, server.screens, 10, "guildNew.ui", new Wire.Out().b(2).b(2).s(36).b(3).s(37).bytes());
			break;
		case CREATE: {
			String name = p.u().trim();
			String details = p.u().trim();
			server.log(in + "create guild \"" + name + "\" \"" + details + "\"");
			if (m != null || name.isEmpty()) {
				Dialogs.told(g, m != null ? "\u4f60\u5df2\u6709\u5e2e\u4f1a" : "\u8bf7\u8f93\u5165\u5e2e\u4f1a\u540d\u79f0"); // 请输入帮会名称
				return;
			}
			m = new Members(nextId++, name, details);
			m.names.add(r.name);
			guilds.put(r.name, m);
			if (!guilds.containsKey(Others.OTHER_NAME)) {
				m.applicants.add(Others.OTHER_NAME);
			}
			g.send(Dialogs.CLOSE_ALL, new byte[0], "close the creation");
			g.send(GUILD_ID, new Wire.Out().i(m.id).b(LEADER_ROLE).bytes(), "guild " + m.id + ", role " + LEADER_ROLE);
			Dialogs.told(g, "\u5e2e\u4f1a" + name + "\u521b\u5efa\u6210\u529f"); // 帮会X创建成功
			break;
		}
		case INVITE: {
			int who = p.i();
			String name = nameOf(who);
			server.log(in + "invite " + who + " " + name + " into the guild");
			if (m == null || name == null || guilds.containsKey(name)) {
				Dialogs.told(g, m == null ? "\u60a8\u6ca1\u6709\u5e2e\u4f1a" : "\u5bf9\u65b9\u5df2\u6709\u5e2e\u4f1a"); // 您没有帮会, 对方已有帮会
				return;
			}
			m.names.add(name);
			guilds.put(name, m);
			Dialogs.told(g, name + "\u52a0\u5165\u4e86\u5e2e\u4f1a"); // 加入了帮会
			break;
		}
		case INFO: {
			// the 帮派 cell sends {b 0, i guild}, a guild row's 查看帮派 {i guild}, the guild menu nothing
			if (p.left() == 5) {
				p.b();
			}
			int guild = p.left() == 4 ? p.i() : m == null ? 0 : m.id;
			server.log(in + "guild " + guild);
			m = byId(guild);
			if (m == null) {
				Dialogs.told(g, "\u60a8\u6ca1\u6709\u5e2e\u4f1a");
				return;
			}
			String text = "\u5e2e\u4f1a\uff1a" + m.name + "\n\u5e2e\u4e3b\uff1a" + m.names.get(0) + "\n\u6210\u5458\uff1a" // 帮会：, 帮主：, 成员：
					+ String.join("\u3001", m.names) + "\n" + m.details;
			Dialogs.screen(g, server.screens, 11, "guildInfo.ui", new Wire.Out().b(2).b(2).s(5).b(3).s(139).u(text).u(m.announcement).bytes());
			break;
		}
		case ANNOUNCE:
			if (m != null && m.names.get(0).equals(r.name)) {
				m.announcement = p.u();
			}
			server.log(in + "announcement " + (m == null ? "(no guild)" : "\"" + m.announcement + "\""));
			g.ack();
			break;
		case MEMBERS:
		case APPLICANTS: {
			server.log(in + (m == null ? "the guilds" : id == MEMBERS ? "the members" : "the applicants"));
			Wire.Out rows = new Wire.Out();
			int n = 0;
			for (Members each : m == null ? new ArrayList<>(new java.util.LinkedHashSet<>(guilds.values())) : List.of(m)) {
				for (String who : m == null ? List.of(each.names.get(0)) : id == MEMBERS ? each.names : each.applicants) {
					int type = m == null ? 3 : id == APPLICANTS ? 2 : m.names.get(0).equals(r.name) && !who.equals(r.name) ? 0 : 1;
					String rank = who.equals(each.names.get(0)) ? "帮主" : each.ranks.getOrDefault(who, 1) == 0 ? "副帮主" : "帮众"; // 帮主, 副帮主, 帮众
					rows.b(type).i(MEMBERS).i(m == null ? each.id : idOf(who)).u("").z(true).u(m == null ? each.name : who)
							.u(m == null ? "帮主 " + who : id == APPLICANTS ? "申请入帮" : rank); // 申请入帮
					n++;
				}
			}
			String title = m == null ? "帮会列表" : id == MEMBERS ? "帮派成员" : "入帮审核"; // 帮会列表, 帮派成员, 入帮审核
			Dialogs.screen(g, server.screens, 11, "friends.ui", new Wire.Out().b(2).b(1).s(5).b(2).s(7).u(title).b(n).raw(rows.bytes()).bytes());
			break;
		}
		case APPLY: {
			Members to = byId(p.i());
			server.log(in + "apply to " + (to == null ? "no guild" : to.name));
			if (m != null || to == null) {
				Dialogs.told(g, m != null ? "你已有帮会" : "没有这个帮会"); // 没有这个帮会
				return;
			}
			to.applicants.remove(r.name);
			if (!to.names.get(0).equals(Others.OTHER_NAME)) {
				to.applicants.add(r.name);
				Dialogs.told(g, "已申请加入" + to.name); // 已申请加入
				return;
			}
			// 路人甲 leads it: he takes the one applying at once
			to.names.add(r.name);
			guilds.put(r.name, to);
			g.send(Dialogs.CLOSE_ALL, new byte[0], "close the list");
			entered(g, r);
			Dialogs.told(g, "你加入了" + to.name); // 你加入了
			break;
		}
		case LEAVE:
			server.log(in + "leave the guild");
			if (m == null || m.names.get(0).equals(r.name) && m.names.size() > 1) {
				Dialogs.told(g, m == null ? "您没有帮会" : "帮主请先禅让"); // 帮主请先禅让
				return;
			}
			m.names.remove(r.name);
			guilds.remove(r.name);
			g.send(GUILD_ID, new Wire.Out().i(0).b(0).bytes(), "no guild");
			Dialogs.told(g, "你离开了" + m.name); // 你离开了
			break;
		case RANK:
		case EXPEL:
		case HAND_OVER:
		case APPROVE: {
			int who = p.i();
			String name = nameOf(who);
			server.log(in + (id == RANK ? "rank of " : id == EXPEL ? "expel " : id == HAND_OVER ? "hand over to " : "approve ") + who + " " + name);
			if (m == null || !m.names.get(0).equals(r.name) || name == null || name.equals(r.name)
					|| (id == APPROVE ? !m.applicants.contains(name) : !m.names.contains(name))) {
				g.ack();
				return;
			}
			g.send(Dialogs.CLOSE_ALL, new byte[0], "close the list");
			if (id == RANK) {
				m.ranks.put(name, (int) p.b());
			} else if (id == EXPEL) {
				m.names.remove(name);
				guilds.remove(name);
			} else if (id == HAND_OVER) {
				m.names.remove(name);
				m.names.add(0, name);
				entered(g, r);
			} else {
				m.applicants.remove(name);
				m.names.add(name);
				guilds.put(name, m);
				Dialogs.told(g, name + "\u52a0\u5165\u4e86\u5e2e\u4f1a");
				return;
			}
			answer(g, r, MEMBERS, p);
			break;
		}
		default:
			g.ack();
			break;
		}
	}

	/** On entering the world, and when the guild or the role changes: 0x0104000C {i guild, b role}. */
	synchronized void entered(GameConnection g, StandIn.Role r) throws IOException {
		Members m = guilds.get(r.name);
		if (m != null) {
			int role = m.names.get(0).equals(r.name) ? LEADER_ROLE : 0;
			g.send(GUILD_ID, new Wire.Out().i(m.id).b(role).bytes(), "guild " + m.id + ", role " + role);
		}
	}

	private Members byId(int id) {
		for (Members m : guilds.values()) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	private int idOf(String name) {
		StandIn.Role other = server.findRole(name);
		return Others.OTHER_NAME.equals(name) ? World.OTHER_ID : other == null ? 0 : other.id;
	}

	private String nameOf(int id) {
		StandIn.Role other = server.findRole(id);
		return id == World.OTHER_ID ? Others.OTHER_NAME : other == null ? null : other.name;
	}


}
