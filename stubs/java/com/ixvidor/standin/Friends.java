// Stand-in server (not part of the app): each character's friends and blacklist (kept by name, as
// character ids and names). The player menu's 加为好友 / 加黑名单, the add-by-name form, the lists
// (states 43 and 49, stubs/screens/friends.ui; the friends also for the mail's 好友列表) and their rows'
// menus (删除好友, 拉进黑名单, 从黑名单中移除).
// 路人甲 (Others) can be added as any character can.
package com.ixvidor.standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class Friends {
	static final int LIST = 0x00140001;
	/** 好友列表 of the mail's recipient menu. */
	static final int MAIL_LIST = 0x00090018;
	static final int ADD = 0x00140002;
	static final int DELETE = 0x00140003;
	static final int BLACKLIST = 0x00140005;
	static final int BLOCK = 0x00140006;
	static final int UNBLOCK = 0x00140007;
	static final int FRIEND_TO_BLACK = 0x00140008;
	static final int ADD_BY_NAME = 0x0014000C;
	static final int FRIENDS_STATE = 43;
	static final int BLACK_STATE = 49;

	private final StandIn server;
	/** By character name: id to name of each friend, of each one blacklisted. */
	private final Map<String, Map<Integer, String>> friends = new HashMap<>();
	private final Map<String, Map<Integer, String>> black = new HashMap<>();

	Friends(StandIn server) {
		this.server = server;
	}

	void answer(GameConnection g, StandIn.Role r, int id, Wire.In p) throws IOException {
		String in = g.tag() + "IN  " + Wire.hex(id) + " ";
		if (r == null) {
			server.log(in + "friends request outside the world (ignored)");
			g.ack();
			return;
		}
		Map<Integer, String> mine;
		Map<Integer, String> blocked;
		synchronized (this) {
			mine = friends.computeIfAbsent(r.name, k -> new LinkedHashMap<>());
			blocked = black.computeIfAbsent(r.name, k -> new LinkedHashMap<>());
		}
		if (id == LIST || id == MAIL_LIST || id == BLACKLIST) {
			server.log(in + (id == BLACKLIST ? "the blacklist" : "the friends"));
			list(g, id != BLACKLIST, id != BLACKLIST ? mine : blocked);
			return;
		}
		int who = 0;
		String name;
		if (id == ADD_BY_NAME) {
			name = p.u().trim();
			StandIn.Role other = server.findRole(name);
			who = Others.OTHER_NAME.equals(name) ? World.OTHER_ID : other == null ? 0 : other.id;
		} else {
			who = p.i();
			StandIn.Role other = server.findRole(who);
			name = who == World.OTHER_ID ? Others.OTHER_NAME : other == null ? null : other.name;
		}
		server.log(in + "friends request for " + who + " " + name);
		if (who == 0 || name == null || who == r.id) {
			Dialogs.told(g, "\u6ca1\u6709\u8fd9\u4e2a\u73a9\u5bb6"); // 没有这个玩家
			return;
		}
		synchronized (this) {
			switch (id) {
			case ADD:
			case ADD_BY_NAME:
				blocked.remove(who);
				mine.put(who, name);
				break;
			case BLOCK:
			case FRIEND_TO_BLACK:
				mine.remove(who);
				blocked.put(who, name);
				break;
			case DELETE:
				mine.remove(who);
				break;
			default:
				blocked.remove(who);
				break;
			}
		}
		if (id == ADD || id == ADD_BY_NAME || id == BLOCK) {
			Dialogs.told(g, (id == BLOCK ? "\u5df2\u5c06" + name + "\u52a0\u5165\u9ed1\u540d\u5355" : "\u5df2\u5c06" + name + "\u52a0\u4e3a\u597d\u53cb")); // 已将X加入黑名单, 已将X加为好友
		} else {
			g.send(Dialogs.CLOSE_ALL, new byte[0], "close the list");
			list(g, id == DELETE, id == DELETE ? mine : blocked);
		}
	}

	/** The list screen: its title and one row a character (its id the row's data id). */
	private void list(GameConnection g, boolean isFriends, Map<Integer, String> who) throws IOException {
		Wire.Out o = new Wire.Out().b(2).b(1).s(5).b(2).s(7).u(isFriends ? "\u597d\u53cb" : "\u9ed1\u540d\u5355").b(who.size()); // 好友, 黑名单
		StringBuilder names = new StringBuilder();
		synchronized (this) {
			for (Map.Entry<Integer, String> e : who.entrySet()) {
				boolean online = e.getKey() == World.OTHER_ID || server.findRole(e.getKey()) != null && online(e.getKey());
				o.b(0).i(isFriends ? DELETE : UNBLOCK).i(e.getKey()).u("").z(true).u(e.getValue()).u(online ? "\u5728\u7ebf" : "\u79bb\u7ebf"); // 在线, 离线
				names.append(' ').append(e.getValue());
			}
		}
		int state = isFriends ? FRIENDS_STATE : BLACK_STATE;
		server.log("the list:" + names);
		Dialogs.screen(g, server.screens, state, "friends.ui", o.bytes());
	}

	private boolean online(int id) {
		for (GameConnection c : server.gameConnections()) {
			if (c.role() != null && c.role().id == id) {
				return true;
			}
		}
		return false;
	}

}
