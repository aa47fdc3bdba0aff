// Stand-in server (not part of the app): the game side. One connection of the app's SocketClient:
// auth-code handshake, characters (list, name check, create, delete, enter), world load and HUD, walking,
// the maps and the world map (Maps), ping, the password change that UserCenterApi.modifyPassword
// sends here, and the generic 0x010B0006 answer for every other request. Chat, the bag (Bag) and other
// areas' requests are handed on to their classes; on entering, InputLock and Drop get their turn.
package com.ixvidor.standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;

final class GameConnection {
	static final int HEARTBEAT = 0x00010003;
	static final int PONG = 0x00010004;
	static final int MODIFY_PASSWORD = 0x000100F4;
	static final int CREATE = 0x00020003;
	static final int ENTER = 0x00020005;
	static final int DELETE = 0x00020006;
	static final int QUICK_CREATE = 0x00020009;
	static final int LIST = 0x0002000C;
	static final int CONFIRM_LOGIN = 0x0002000D;
	static final int QUICK_ENTER = 0x00020010;
	static final int NAME_CHECK = 0x000200AC;
	static final int SCENE_READY = 0x00030004;
	static final int WALK = 0x00040002;
	static final int TRAFFIC_MODE = 0x00050001;
	static final int SEND_OBJECTS = 0x00050002;
	static final int WORLD_MAP = 0x00180001;
	static final int TRAVEL = 0x00030005;

	static final int PING = 0x01010004;
	static final int PASSWORD_RESULT = 0x010100F4;
	static final int PLAYER = 0x01020005;
	static final int ROLE_ID = 0x01020009;
	static final int MAP = 0x01030001;
	static final int OBJECTS_SENT = 0x01030006;
	static final int SPRITE_IDS = 0x01030009;
	static final int SCREEN = 0x010B0002;
	static final int ACK = 0x010B0006;
	static final int CHAR_LIST_FILL = 0x010B0018;
	static final int RESULT = 0x010B0039;
	static final int NAME_RESULT = 0x010B004B;

	final StandIn server;
	private final Socket socket;
	private final int no;
	private Wire.Sender sender;
	private volatile StandIn.Account account;
	/** The character whose enter was asked for; its world is sent once loading starts (0x00050001). */
	private StandIn.Role entering;
	/** The character in the world on this connection. */
	volatile StandIn.Role role;
	private final Dialogs dialogs;
	private final Trade trade;
	private final Quests quests;

	GameConnection(StandIn server, Socket socket, int no) {
		this.server = server;
		this.socket = socket;
		this.no = no;
		this.dialogs = new Dialogs(this, server.screens);
		this.trade = new Trade(this, server);
		this.quests = new Quests(this, server.screens);
	}

	String tag() {
		StandIn.Account a = account;
		return "[game " + no + (a == null ? "" : " " + a.name) + "] ";
	}

	void run() {
		try {
			DataInputStream in = Wire.input(socket.getInputStream());
			sender = new Wire.Sender(socket.getOutputStream());
			int[] hs = Wire.readHandshake(in);
			account = server.findAccount(hs[0], hs[1]);
			server.log(tag() + "handshake " + hs[0] + "," + hs[1] + (account == null ? " (no account has these codes)" : ""));
			while (true) {
				Wire.Frame f = Wire.readFrame(in);
				try {
					handle(f.id, new Wire.In(f.payload), f.payload.length);
				} catch (Wire.BadPayload e) {
					server.log(tag() + "IN  " + Wire.hex(f.id) + " payload not as expected (" + f.payload.length + " bytes)");
					ack();
				}
			}
		} catch (EOFException e) {
			server.log(tag() + "closed by client");
		} catch (IOException e) {
			server.log(tag() + "connection ended: " + e.getMessage());
		} finally {
			role = null;
			server.others.left(this);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			server.ended(socket, this);
		}
	}

	private void handle(int id, Wire.In p, int length) throws IOException {
		String in = tag() + "IN  " + Wire.hex(id) + " ";
		switch (id) {
		case HEARTBEAT:
			server.log(in + "heartbeat");
			break;
		case PONG: {
			int value = p.i();
			boolean screenOpen = p.z();
			server.log(in + "ping answer value=" + value + " screenOpen=" + screenOpen);
			break;
		}
		case MODIFY_PASSWORD:
			modifyPassword(in, p.u());
			break;
		case LIST:
			server.log(in + "character list");
			if (loggedIn()) {
				role = null;
				server.others.left(this);
				StandIn.Role[] slots = server.slotsOf(account);
				send(SCREEN, server.charList.screen(), "screen state " + CharList.STATE + " (charList.ui + charList.dat)");
				send(CHAR_LIST_FILL, server.charList.fill(slots), "fill" + CharList.describe(slots));
			}
			break;
		case NAME_CHECK: {
			String name = p.u();
			server.log(in + "name check \"" + name + "\"");
			if (loggedIn()) {
				String problem = nameProblem(name);
				Wire.Out out = new Wire.Out().z(problem == null).u(problem == null ? name : problem);
				send(NAME_RESULT, out.bytes(), problem == null ? "ok \"" + name + "\"" : "refused: " + problem);
			}
			break;
		}
		case CREATE: {
			int slot = p.b();
			String name = p.u();
			int sect = p.b();
			int gender = p.b();
			int[] parts = parts(p);
			server.log(in + "create slot=" + slot + " name=\"" + name + "\"" + look(sect, gender, parts));
			if (loggedIn()) {
				String problem = nameProblem(name);
				StandIn.Role r = problem == null && sect >= 0 && sect <= 3 && (gender == 0 || gender == 1)
						? server.createRole(account, slot, name, sect, gender, parts) : null;
				created(r, problem != null ? problem : "\u8fd9\u4e2a\u89d2\u8272\u65e0\u6cd5\u521b\u5efa");
				quests.created(r);
			}
			break;
		}
		case QUICK_CREATE: {
			String version = p.u();
			String platform = p.u();
			int w = p.s();
			int h = p.s();
			String user = AccountConnection.baseName(p.u());
			String password = p.u();
			String serverId = p.u();
			p.u();
			int sect = p.b();
			int gender = p.b();
			int[] parts = parts(p);
			server.log(in + "quick create user=" + user + " password=*** server=" + serverId + " version=" + version + " "
					+ platform + " " + w + "x" + h + look(sect, gender, parts));
			StandIn.Account a = server.findAccount(user);
			if (a == null || !a.password.equals(password)) {
				refuse("\u8d26\u53f7\u6216\u5bc6\u7801\u9519\u8bef");
				break;
			}
			account = a;
			StandIn.Role r = null;
			if (sect >= 0 && sect <= 3 && (gender == 0 || gender == 1)) {
				String name;
				int n = 1;
				do {
					name = "\u4fa0\u5ba2" + n++;
				} while (server.nameTaken(name));
				r = server.createRole(a, -1, name, sect, gender, parts);
			}
			created(r, "\u89d2\u8272\u5df2\u6ee1");
			break;
		}
		case ENTER: {
			int roleId = p.i();
			String serverId = p.u();
			server.log(in + "enter id=" + roleId + " server=" + serverId);
			enter(roleId);
			break;
		}
		case QUICK_ENTER: {
			String version = p.u();
			String platform = p.u();
			int w = p.i();
			int h = p.i();
			String user = p.u();
			String serverId = p.u();
			int roleId = p.i();
			server.log(in + "quick enter user=" + user + " id=" + roleId + " server=" + serverId + " version=" + version
					+ " " + platform + " " + w + "x" + h);
			StandIn.Account a = account;
			if (a != null && !a.name.equals(AccountConnection.baseName(user))) {
				refuse("\u8d26\u53f7\u4e0d\u7b26");
				break;
			}
			enter(roleId);
			break;
		}
		case DELETE: {
			int slot = p.b();
			int roleId = p.i();
			server.log(in + "delete slot=" + slot + " id=" + roleId);
			if (loggedIn()) {
				boolean done = server.deleteRole(account, slot, roleId);
				StandIn.Role[] slots = server.slotsOf(account);
				send(CHAR_LIST_FILL, server.charList.fill(slots), (done ? "deleted;" : "not deleted (no such character in that slot);")
						+ CharList.describe(slots));
			}
			break;
		}
		case TRAFFIC_MODE: {
			int mode = p.b();
			server.log(in + "traffic mode " + mode + (entering == null ? "" : " (loading " + entering.name + ")"));
			StandIn.Role r = entering;
			if (r == null) {
				ack();
				break;
			}
			entering = null;
			role = r;
			send(PLAYER, World.player(r), "player id=" + r.id + " \"" + r.name + "\" sect=" + r.sect + " x=" + r.x + " y=" + r.y
					+ " facing=" + r.facing);
			send(MAP, server.maps.map(r), "map " + server.maps.describe(r));
			send(SPRITE_IDS, new Wire.Out().s(0).s(0).s(0).bytes(), "scene sprite ids (none)");
			break;
		}
		case SEND_OBJECTS: {
			server.log(in + "send objects");
			if (role == null) {
				ack();
				break;
			}
			server.maps.scene(this, role);
			String[] hud = { "vitals HP 180/200 MP 70/100", "XP bar 45", "default attack " + World.ATTACK, "slot list",
					"shortcut row" };
			Object[][] messages = World.hud(role);
			for (int i = 0; i < messages.length; i++) {
				send((Integer) messages[i][0], (byte[]) messages[i][1], "HUD: " + hud[i]);
			}
			send(Bag.BAGS, role.bag.all(), "bags: " + role.bag.describe());
			quests.entered(role);
			server.guild.entered(this, role);
			send(OBJECTS_SENT, new byte[0], "objects sent");
			break;
		}
		case SCENE_READY:
			server.log(in + "scene ready" + (role == null ? "" : " (" + role.name + " in the world)"));
			server.fight.enter(this, role);
			server.inputLock.entered(this);
			server.drop.entered(this);
			break;
		case CONFIRM_LOGIN: {
			String user = AccountConnection.baseName(p.u());
			String password = p.u();
			StandIn.Account a = server.findAccount(user);
			boolean ok = a != null && a == account && a.password.equals(password);
			server.log(in + "login confirm user=" + user + " password=*** " + (ok ? "ok" : "mismatch"));
			if (!ok) {
				role = null;
				refuse("\u8d26\u53f7\u6216\u5bc6\u7801\u9519\u8bef");
			}
			break;
		}
		case WALK: {
			int x = p.i();
			int y = p.i();
			int facing = p.b();
			StandIn.Role r = role;
			if (r == null || !World.inside(x, y)) {
				server.log(in + "walk x=" + x + " y=" + y + " facing=" + facing + " (ignored: " + (r == null ? "not in the world"
						: "outside the map") + ")");
				break;
			}
			server.moveRole(r, x, y, facing);
			server.others.walked(this, r);
			server.log(in + "walk x=" + x + " y=" + y + " facing=" + facing + " cell=" + (x / World.TILE) + "," + (y / World.TILE)
					+ (server.maps.solid(r, x, y) ? " (solid cell)" : ""));
			server.maps.walked(this, r);
			break;
		}
		case Skills.OPEN: Skills.handle(this, role, id, p, in); break;
		case Skills.DETAIL: Skills.handle(this, role, id, p, in); break;
		case Skills.UPGRADE: Skills.handle(this, role, id, p, in); break;
		case Skills.KEYS_OPEN: Skills.handle(this, role, id, p, in); break;
		case Skills.KEYS_SKILL: Skills.handle(this, role, id, p, in); break;
		case Skills.KEY_SET: Skills.handle(this, role, id, p, in); break;
		case Skills.KEY_CLEAR: Skills.handle(this, role, id, p, in); break;
		case Profile.OPEN: Profile.handle(this, role, id, p, in); break;
		case Profile.MERIDIANS: Profile.handle(this, role, id, p, in); break;
		case Profile.MERIDIAN_UP: Profile.handle(this, role, id, p, in); break;
		case Fight.SKILL: server.fight.skill(this, in, role, p); break;
		case Fight.AFK_ON: server.fight.afk(this, in, role, true); break;
		case Fight.AFK_OFF: server.fight.afk(this, in, role, false); break;
		case Fight.AFK_ATTACK: server.log(in + "auto-fight attack target=" + p.i()); break;
		case Talk.TALK: quests.talk(in, p.i(), dialogs.kept); break;
		case Dialogs.ROW: dialogs.row(in, p.i()); break;
		case Dialogs.BOX_OK: case Dialogs.BOX_CANCEL: dialogs.button(in, id, p); break;
		case Dialogs.FORM_SENT: dialogs.formSent(in, p); break;
		case Dialogs.AMOUNT: if (!trade.money(in, p)) dialogs.amount(in, p); break;
		case Bag.USE:
		case Bag.EQUIP:
		case Bag.TAKE_OFF:
		case Bag.SPLIT:
		case Bag.MOVE:
		case Bag.SORT:
		case Bag.DISCARD:
		case Bag.VIEW:
		case Bag.LOOK:
			Bag.answer(this, server, role, id, p);
			break;
		case Quests.PICK: case Quests.PICK_DONE: case Quests.ACCEPT: case Quests.ACCEPT_WALK: case Quests.HAND_IN: case Quests.GIVE_UP: quests.handle(in, id, p, length); break;
		case Quests.DETAILS: case Quests.VIEW: case Quests.FIND_WAY: quests.handle(in, id, p, length); break;
		case Quests.LIST: quests.list(in); break;
		case Quests.GUIDE_TALK: quests.guideTalk(in, dialogs.kept); break;
		case WORLD_MAP: server.maps.open(this, in, role); break;
		case TRAVEL: server.maps.travel(this, in, role, p.i()); break;
		case Chat.SEND: Chat.send(this, p); break;
		case Chat.SETTINGS: Chat.settings(this, p); break;
		case Chat.VIEW_ITEM: Chat.viewItem(this, p); break;
		case Chat.INSERT_ITEM: Chat.insertItem(this); break;
		case Trade.ASK: case Trade.PUT_ON: case Trade.TAKE_DOWN: case Trade.VIEW: case Trade.CONFIRM: case Trade.CANCEL: trade.answer(in, role, id, p); break;
		case Shop.OPEN: case Shop.BUY: case Shop.SELL: case Shop.SELL_WHITE: case Shop.SELL_GREEN: case Shop.VIEW: Shop.answer(this, server, role, id, p); break;
		case Warehouse.OPEN: case Warehouse.PUT_IN: case Warehouse.TAKE_OUT: case Warehouse.VIEW: case Warehouse.SORT: Warehouse.answer(this, server, account, role, id, p); break;
		case Settings.SWITCHES: Settings.handle(this, role, id, p, in); break;
		case Settings.INVITE: Settings.handle(this, role, id, p, in); break;
		case Quests.LESSON_DONE: quests.lessonDone(in, length >= 4 ? p.i() : 1); break;
		case Mall.OPEN: case Mall.CATEGORY: case Mall.BUY: case Mall.GIFT: case Mall.GIFT_SENT: case Mall.FAVOURITE: case Mall.FAVOURITES: case Mall.VIEW: case Mall.TRY: case Mall.RECHARGE: case Mall.RECHARGE_SENT: case Mall.CLOSE: server.mall.answer(this, role, id, p); break;
		case Auction.OPEN: case Auction.BROWSE: case Auction.DETAIL: case Auction.BID: case Auction.BUY: case Auction.REVOKE: case Auction.SELL: case Auction.SEARCH_FORM: case Auction.SEARCH: server.auction.answer(this, role, id, p); break;
		case Mail.COMPOSE: case Mail.BOX: case Mail.SEND: case Mail.READ: case Mail.DELETE: case Mail.CLEAR: case Mail.VIEW: case Mail.TAKE_MONEY: case Mail.VIEW_ATTACHMENT: case Mail.TAKE_ALL: server.mail.answer(this, role, id, p); break;
		case Friends.LIST: case Friends.MAIL_LIST: case Friends.ADD: case Friends.DELETE: case Friends.BLACKLIST: case Friends.BLOCK: case Friends.UNBLOCK: case Friends.FRIEND_TO_BLACK: case Friends.ADD_BY_NAME: server.friends.answer(this, role, id, p); break;
		case Team.INVITE: case Team.LEAVE: case Team.DISBAND: case Team.KICK: case Team.LEADER: case Team.SHOW: server.team.answer(this, role, id, p); break;
		case Guild.NEW: case Guild.CREATE: case Guild.INVITE: case Guild.INFO: case Guild.ANNOUNCE: case Guild.APPLY: case Guild.LEAVE: case Guild.RANK: case Guild.EXPEL: case Guild.HAND_OVER: case Guild.APPROVE: case Guild.MEMBERS: case Guild.APPLICANTS: server.guild.answer(this, role, id, p); break;
		case Bag.OPEN: if (!quests.bag(in)) Bag.answer(this, server, role, id, p); break;
		case Quests.GUIDE_EQUIP: case Quests.GUIDE_BAG_DONE: case Quests.GUIDE_MOUNT_DONE: quests.guide(in, id, p, length); break;
		default:
			server.log(in + "not served (" + length + " payload bytes)");
			ack();
			break;
		}
	}

	/** Requests that need a logged-in account; otherwise the app is sent back to its main menu. */
	private boolean loggedIn() throws IOException {
		if (account != null) {
			return true;
		}
		refuse("\u8bf7\u5148\u767b\u5f55");
		return false;
	}

	private void refuse(String text) throws IOException {
		send(RESULT, new Wire.Out().z(false).u(text).bytes(), "refused: " + text);
	}

	void log(String line) {
		server.log(line);
	}

	StandIn.Role role() {
		return role;
	}

	boolean inWorld() {
		return role != null;
	}

	void ack() throws IOException {
		send(ACK, new byte[0], "(ack)");
	}

	private void created(StandIn.Role r, String problem) throws IOException {
		if (r == null) {
			refuse(problem);
			return;
		}
		server.log(tag() + "   created character id=" + r.id + " \"" + r.name + "\" in slot " + r.slot);
		entering = r;
		send(ROLE_ID, new Wire.Out().i(r.id).bytes(), "character id " + r.id);
	}

	private void enter(int roleId) throws IOException {
		if (!loggedIn()) {
			return;
		}
		StandIn.Role r = server.findRole(roleId);
		if (r == null || r.owner != account) {
			refuse("\u89d2\u8272\u4e0d\u5b58\u5728");
			return;
		}
		entering = r;
		server.log(tag() + "   entering as " + r.id + " \"" + r.name + "\"; world follows the traffic-mode message");
	}

	private void modifyPassword(String in, String path) throws IOException {
		Map<String, String> p = AccountConnection.params(path);
		server.log(in + AccountConnection.describe(p));
		String user = AccountConnection.baseName(p.get("user_id"));
		StandIn.Account a = server.findAccount(user);
		boolean ok = "modifyPassBySuperPs".equals(p.get("do")) && a != null
				&& server.changePassword(a, p.get("oldpasswd"), p.get("newpassword"));
		send(PASSWORD_RESULT, new Wire.Out().i(ok ? 0 : 1).bytes(), ok ? "0 (password changed)"
				: "1 (" + (a == null ? "unknown account" : "wrong old password or invalid new one") + ")");
	}

	void ping(int value) {
		if (role != null) {
			push(PING, new Wire.Out().i(value).bytes(), "ping value=" + value);
		}
	}

	/** Ends the connection from the server's side, as a server going away does. */
	void drop() {
		server.log(tag() + "dropping the connection");
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}

	/** Sends from another thread or connection (Others); a failure is only logged. */
	void push(int id, byte[] payload, String what) {
		try {
			send(id, payload, what);
		} catch (IOException e) {
			server.log(tag() + Wire.hex(id) + " not sent: " + e.getMessage());
		}
	}

	void send(int id, byte[] payload, String what) throws IOException {
		server.log(tag() + "OUT " + Wire.hex(id) + " " + what);
		sender.send(Wire.frame(id, payload));
	}

	/** The four (part byte, item id) pairs that end both create requests, by part 0..3. */
	private static int[] parts(Wire.In p) {
		int[] parts = new int[4];
		for (int i = 0; i < 4; i++) {
			int part = p.b();
			int item = p.i();
			if (part >= 0 && part < 4) {
				parts[part] = item;
			}
		}
		return parts;
	}

	private static String look(int sect, int gender, int[] parts) {
		return " sect=" + sect + " gender=" + gender + " hair=" + parts[2] % 10 + " face=" + parts[1] % 10 + " parts="
				+ parts[0] + "," + parts[1] + "," + parts[2] + "," + parts[3];
	}

	/** Character names: 1 to 6 letters or digits (the name dialog takes 6), not yet used. */
	private String nameProblem(String name) {
		if (name.isEmpty() || name.length() > 6 || !name.codePoints().allMatch(Character::isLetterOrDigit)) {
			return "\u89d2\u8272\u540d\u987b\u4e3a1\u81f36\u4e2a\u6587\u5b57\u6216\u6570\u5b57";
		}
		if (server.nameTaken(name)) {
			return "\u8be5\u89d2\u8272\u540d\u5df2\u88ab\u4f7f\u7528";
		}
		return null;
	}
}
