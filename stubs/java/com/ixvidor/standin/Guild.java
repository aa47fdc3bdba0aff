// Stand-in server (not part of the app): guilds. 掌柜's row on 黄沙镇 (Talk) opens the creation
// screen (state 10, stubs/screens/guildNew.ui); a guild created makes its creator the leader (role
// 9, 0x0104000C, which unlocks 修改公告); the menu window's 帮派 cell then asks for it (0x000E000C)
// and gets its screen (11, guildInfo.ui: the details with the members, and the announcement); the
// player menu's 邀请入帮 adds the one invited (路人甲 too, who accepts); 修改公告 keeps the new text.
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
	static final int GUILD_ID = 0x0104000C;
	static final int LEADER_ROLE = 9;

	private static final class Members {
		final int id;
		final String name;
		final String details;
		final List<String> names = new ArrayList<>();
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
			g.send(Dialogs.CLOSE_ALL, new byte[0], "close the creation");
			g.send(GUILD_ID, new Wire.Out().i(m.id).b(LEADER_ROLE).bytes(), "guild " + m.id + ", role " + LEADER_ROLE);
			Dialogs.told(g, "\u5e2e\u4f1a" + name + "\u521b\u5efa\u6210\u529f"); // 帮会X创建成功
			break;
		}
		case INVITE: {
			int who = p.i();
			StandIn.Role other = server.findRole(who);
			String name = who == World.OTHER_ID ? Others.OTHER_NAME : other == null ? null : other.name;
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
			p.b();
			int guild = p.i();
			server.log(in + "guild " + guild);
			if (m == null || m.id != guild) {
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
		default:
			g.ack();
			break;
		}
	}


}
