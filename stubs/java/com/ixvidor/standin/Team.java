// Stand-in server (not part of the app): teams. An invite from the player menu (邀请组队) forms a
// team with its sender as leader, the invited one accepting at once (路人甲, Others, too); the team
// screen (队伍: state 64, stubs/screens/friends.ui titled 队伍) whose rows say whose row it is for the
// menus (踢出队伍, 转让队长, 退出队伍, 解散队伍), and the HUD's team table (0x01130005, cleared by
// 0x01130009) after each change. Teams are kept by each member's name.
package com.ixvidor.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Team {
	static final int INVITE = 0x00130001;
	static final int LEAVE = 0x00130004;
	static final int DISBAND = 0x00130006;
	static final int KICK = 0x00130007;
	static final int LEADER = 0x00130008;
	static final int SHOW = 0x0013000A;
	static final int TABLE = 0x01130005;
	static final int TABLE_CLEAR = 0x01130009;
	static final int STATE = 64;

	/** One team: its members' ids and names in order, and the leader's id. */
	private static final class Members {
		final List<Integer> ids = new ArrayList<>();
		final List<String> names = new ArrayList<>();
		int leader;
	}

	private final StandIn server;
	private final Map<String, Members> teams = new HashMap<>();

	Team(StandIn server) {
		this.server = server;
	}

	synchronized void answer(GameConnection g, StandIn.Role r, int id, Wire.In p) throws IOException {
		String in = g.tag() + "IN  " + Wire.hex(id) + " ";
		if (r == null) {
			server.log(in + "team request outside the world (ignored)");
			g.ack();
			return;
		}
		Members t = teams.get(r.name);
		switch (id) {
		case INVITE: {
			int who = p.i();
			StandIn.Role other = server.findRole(who);
			String name = who == World.OTHER_ID ? Others.OTHER_NAME : other == null ? null : other.name;
			server.log(in + "invite " + who + " " + name);
			if (name == null || who == r.id || teams.containsKey(name)) {
				Dialogs.told(g, name == null ? "\u6ca1\u6709\u8fd9\u4e2a\u73a9\u5bb6" : "\u5bf9\u65b9\u5df2\u6709\u961f\u4f0d"); // 没有这个玩家, 对方已有队伍
				return;
			}
			if (t == null) {
				t = new Members();
				t.ids.add(r.id);
				t.names.add(r.name);
				t.leader = r.id;
				teams.put(r.name, t);
			}
			t.ids.add(who);
			t.names.add(name);
			teams.put(name, t);
			Dialogs.told(g, name + "\u52a0\u5165\u4e86\u961f\u4f0d"); // 加入了队伍
			table(g, t);
			break;
		}
		case SHOW:
			server.log(in + "the team");
			if (t == null) {
				Dialogs.told(g, "\u4f60\u8fd8\u6ca1\u6709\u961f\u4f0d"); // 你还没有队伍
				return;
			}
			screen(g, r, t);
			break;
		case LEAVE:
		case DISBAND:
		case KICK:
		case LEADER: {
			int who = id == DISBAND ? r.id : p.i();
			server.log(in + "team " + (id == LEAVE ? "leave" : id == DISBAND ? "disband" : id == KICK ? "kick " + who : "leader " + who));
			if (t == null || (id != LEAVE && t.leader != r.id) || !t.ids.contains(who)) {
				g.ack();
				return;
			}
			g.send(Dialogs.CLOSE_ALL, new byte[0], "close the team");
			if (id == LEADER) {
				t.leader = who;
				table(g, t);
				screen(g, r, t);
				return;
			}
			int at = t.ids.indexOf(id == LEAVE ? r.id : who);
			if (id != DISBAND) {
				teams.remove(t.names.remove(at));
				t.ids.remove(at);
			}
			if (id == DISBAND || t.ids.size() < 2) {
				for (String n : t.names) {
					teams.remove(n);
				}
				t.ids.clear();
			} else if (!t.ids.contains(t.leader)) {
				t.leader = t.ids.get(0);
			}
			boolean mine = teams.get(r.name) == t;
			if (mine) {
				table(g, t);
			} else {
				g.send(TABLE_CLEAR, new byte[0], "team table cleared");
			}
			Dialogs.told(g, id == DISBAND || t.ids.isEmpty() ? "\u961f\u4f0d\u5df2\u89e3\u6563" : "\u4f60\u79bb\u5f00\u4e86\u961f\u4f0d"); // 队伍已解散, 你离开了队伍
			break;
		}
		default:
			g.ack();
			break;
		}
	}

	/** 0x01130005: each member (online, name, leader, sect, level, life, most life), then auto play off. */
	private void table(GameConnection g, Members t) throws IOException {
		Wire.Out o = new Wire.Out().b(t.ids.size());
		for (int i = 0; i < t.ids.size(); i++) {
			StandIn.Role m = server.findRole(t.ids.get(i));
			o.z(true).u(t.names.get(i)).z(t.ids.get(i) == t.leader).b(m == null ? 1 : m.sect & 3).i(1)
					.i(m == null ? 150 : 200).i(200);
		}
		g.send(TABLE, o.z(false).bytes(), "team table: " + t.names + " leader " + t.leader);
	}

	/** The team screen: a row a member, its type the menu the viewer gets (0/1 leader, 2/3 member; odd: oneself). */
	private void screen(GameConnection g, StandIn.Role r, Members t) throws IOException {
		Wire.Out o = new Wire.Out().b(2).b(1).s(5).b(2).s(7).u("\u961f\u4f0d").b(t.ids.size()); // 队伍
		for (int i = 0; i < t.ids.size(); i++) {
			int type = (r.id == t.leader ? 0 : 2) + (t.ids.get(i) == r.id ? 1 : 0);
			o.b(type).i(SHOW).i(t.ids.get(i)).u("").z(true).u(t.names.get(i)).u(t.ids.get(i) == t.leader ? "\u961f\u957f" : "\u961f\u5458"); // 队长, 队员
		}
		server.log("the team: " + t.names);
		Dialogs.screen(g, server.screens, STATE, "friends.ui", o.bytes());
	}

}
