// Stand-in server (not part of the app): fights, gathering and auto-fight. It keeps the HP of each
// character in the world and of the monster, computes hits from its own numbers, lets the monster hit
// back, and brings the dead back later; it keeps the gather point (a herb), takes it away once gathered
// and counts what each character gathered.
package com.ixvidor.standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class Fight {
	/** In: use a skill {i target, i skill (0: gather), b facing}; auto-fight on, off, and its attack {i target}. */
	static final int SKILL = 0x00040003;
	static final int AFK_ON = 0x001F0006;
	static final int AFK_OFF = 0x001F0007;
	static final int AFK_ATTACK = 0x001F0008;

	static final int POSITION = 0x01030004;
	static final int AFK_STARTED = 0x01040020;
	static final int AFK_ENDED = 0x01040022;
	static final int STATS = 0x01050005;
	static final int ATTACKED = 0x01050006;
	static final int HIT = 0x01050007;
	static final int DIES = 0x01050009;
	static final int REVIVE = 0x01050013;
	static final int ENTER = 0x01050003;
	static final int LEAVE = 0x01050004;
	static final int NOTICE = 0x01060019;

	/** {skill id, damage, action kind (0-3), effect (-1 none), number style (2 yellow, 3 large yellow)}. */
	private static final int[][] SKILLS = { { World.ATTACK, 20, 0, -1, 2 }, { 102, 35, 1, 1, 3 }, { 103, 50, 2, 2, 3 } };
	/**
	 * How far (map px, on each axis) a skill or a gathering reaches from the last reported position:
	 * the longest slot range (80) with room for the monster's wander and a cell of report lag.
	 */
	static final int REACH = 120;
	static final int MONSTER_MAX_HP = 100;
	static final int MONSTER_HIT = 30;
	static final int PLAYER_MAX_HP = 200;
	static final long HIT_BACK_MS = 500;
	static final long MONSTER_RETURN_MS = 8000;
	static final long REVIVE_MS = 5000;

	/** The gather point: a herb on the road west of the spawn, sprite set enemy_2; gathering takes GATHER_MS. */
	static final int HERB_ID = 900004;
	static final int HERB_SPRITE = 2;
	static final String HERB = "\u8349\u836f";
	/** The gathered herb as a bag item: materials bag, the medicine icon. */
	static final int HERB_ITEM = 300002;
	static final int HERB_ICON = 41;
	static final int HERB_BAG = 2;
	static final String HERB_TIP = "\u5165\u836f\u6750\u6599";
	static final int HERB_X = 15 * World.TILE;
	static final int HERB_Y = 12 * World.TILE + World.TILE / 2;
	static final int GATHER_MS = 2400;
	static final long HERB_RETURN_MS = 15000;

	private final StandIn server;
	private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "stand-in fight");
		t.setDaemon(true);
		return t;
	});
	/** The connections in the world and their characters. */
	private final Map<GameConnection, StandIn.Role> inWorld = new LinkedHashMap<>();
	/** HP by character id; characters not fought yet have the HP the HUD record gives them (180). */
	private final Map<Integer, Integer> hp = new HashMap<>();
	private final Map<Integer, Boolean> afk = new HashMap<>();
	/** Read by Others without this lock, which it never takes: Others' lock is taken inside this one. */
	private volatile int monsterHp = 80;
	private boolean herbThere = true;
	/** Who is gathering now, by character id. */
	private final Map<Integer, Boolean> gathering = new HashMap<>();

	Fight(StandIn server) {
		this.server = server;
	}

	/** The scene is ready: the character's HP and the gather point (Others sends the monster, with its HP). */
	synchronized void enter(GameConnection c, StandIn.Role r) throws IOException {
		if (r == null) {
			return;
		}
		inWorld.put(c, r);
		c.send(STATS, vitals(r), "HP " + hp(r) + "/" + PLAYER_MAX_HP);
		if (herbThere && server.maps.of(r) == 0) { // the gather point stands on the first map
			c.send(ENTER, herb(), "object enters: gather point " + HERB_ID + " (" + HERB + ", enemy_" + HERB_SPRITE + ")");
		}
	}

	/** 0x00040003: skill 0 gathers the target, any other skill attacks it. */
	synchronized void skill(GameConnection c, String in, StandIn.Role r, Wire.In p) throws IOException {
		int target = p.i();
		int skill = p.i();
		int facing = p.b();
		String what = in + "skill target=" + target + " skill=" + skill + " facing=" + facing;
		String refused = r == null ? "not in the world" : hp(r) <= 0 ? "the character is dead" : null;
		if (refused == null && skill == 0) {
			refused = target != HERB_ID || !herbThere ? "no gather point " + target
					: gathering.getOrDefault(r.id, false) ? "already gathering" : !near(r, HERB_X, HERB_Y) ? "too far" : null;
			if (refused == null) {
				server.log(what + ": gathering " + HERB + " for " + GATHER_MS + " ms");
				gathering.put(r.id, true);
				later(GATHER_MS, () -> gathered(c, r));
				return;
			}
		}
		int[] s = null;
		for (int[] k : SKILLS) {
			s = k[0] == skill ? k : s;
		}
		int[] cell = server.others.monsterCell();
		if (refused == null) {
			refused = s == null ? "no such skill" : target != World.MONSTER_ID || monsterHp <= 0 || cell == null ? "no live monster " + target
					: !near(r, Others.center(cell[0]), Others.center(cell[1])) ? "too far" : null;
		}
		if (refused != null) {
			server.log(what + " (refused: " + refused + ")");
			return;
		}
		server.log(what);
		monsterHp = Math.max(0, monsterHp - s[1]);
		int toMonster = facing(r.x, r.y, Others.center(cell[0]), Others.center(cell[1]));
		c.send(ATTACKED, new Wire.Out().b(0).i(r.id).i(target).b(s[2]).b(s[3]).b(toMonster).i(skill).bytes(),
				"player " + r.id + " uses " + skill + " on " + target);
		c.send(HIT, new Wire.Out().b(2).i(target).b(s[4]).i(s[1]).bytes(), "monster loses " + s[1]);
		c.send(STATS, monsterStats(), "monster HP " + monsterHp + "/" + MONSTER_MAX_HP);
		if (monsterHp == 0) {
			everyone(DIES, new Wire.Out().b(2).i(target).bytes(), "monster " + target + " dies");
			later(MONSTER_RETURN_MS, this::monsterReturns);
		} else {
			later(HIT_BACK_MS, () -> hitBack(c, r));
		}
	}

	/** 0x001F0006 / 0x001F0007: auto-fight on or off, as the character's state allows. */
	synchronized void afk(GameConnection c, String in, StandIn.Role r, boolean on) throws IOException {
		server.log(in + "auto-fight " + (on ? "on" : "off"));
		if (r == null || on && hp(r) <= 0) {
			server.log(in + "  (refused: " + (r == null ? "not in the world" : "the character is dead") + ")");
			return;
		}
		afk.put(r.id, on);
		c.send(on ? AFK_STARTED : AFK_ENDED, new byte[0], "auto-fight " + (on ? "on" : "off"));
	}

	private synchronized void hitBack(GameConnection c, StandIn.Role r) {
		if (monsterHp <= 0 || hp(r) <= 0 || inWorld.get(c) != r) {
			return;
		}
		int left = Math.max(0, hp(r) - MONSTER_HIT);
		hp.put(r.id, left);
		int[] cell = server.others.monsterCell();
		if (cell == null) {
			return;
		}
		int toPlayer = facing(Others.center(cell[0]), Others.center(cell[1]), r.x, r.y);
		trySend(c, ATTACKED, new Wire.Out().b(2).i(World.MONSTER_ID).i(r.id).b(0).b(-1).b(toPlayer).i(0).bytes(),
				"monster hits back");
		trySend(c, HIT, new Wire.Out().b(0).i(r.id).b(4).i(MONSTER_HIT).bytes(), "player loses " + MONSTER_HIT);
		trySend(c, STATS, vitals(r), "HP " + left + "/" + PLAYER_MAX_HP);
		if (left > 0) {
			return;
		}
		trySend(c, DIES, new Wire.Out().b(0).i(r.id).bytes(), "player " + r.id + " dies");
		if (afk.getOrDefault(r.id, false)) {
			afk.put(r.id, false);
			trySend(c, AFK_ENDED, new byte[0], "auto-fight off (dead)");
		}
		later(REVIVE_MS, () -> revive(c, r));
	}

	private synchronized void revive(GameConnection c, StandIn.Role r) {
		hp.put(r.id, PLAYER_MAX_HP);
		server.moveRole(r, World.SPAWN_X, World.SPAWN_Y, 1);
		trySend(c, REVIVE, new Wire.Out().b(0).i(r.id).bytes(), "player " + r.id + " revives");
		trySend(c, POSITION, new Wire.Out().i(r.x).i(r.y).bytes(), "at the spawn x=" + r.x + " y=" + r.y);
		trySend(c, STATS, vitals(r), "HP " + PLAYER_MAX_HP + "/" + PLAYER_MAX_HP);
	}

	private synchronized void monsterReturns() {
		monsterHp = MONSTER_MAX_HP;
		server.others.monsterBack();
	}

	int monsterHp() {
		return monsterHp;
	}

	private synchronized void gathered(GameConnection c, StandIn.Role r) {
		gathering.put(r.id, false);
		if (!herbThere || inWorld.get(c) != r) {
			return;
		}
		herbThere = false;
		int held = addToBag(r);
		everyone(LEAVE, new Wire.Out().i(HERB_ID).bytes(), "gather point " + HERB_ID + " taken");
		trySend(c, NOTICE, new Wire.Out().u("</#FFFF00>\u83b7\u5f97 " + HERB + " x1 (\u5171" + held + ")").bytes(),
				"notice: " + HERB + " x1, " + held + " held");
		later(HERB_RETURN_MS, this::herbReturns);
	}

	/** What was gathered goes to the character's materials bag, on a herb stack with room or a new one; the herbs it holds. */
	private int addToBag(StandIn.Role r) {
		Bag.Item stack = null;
		int held = 0;
		for (Bag.Item it : r.bag.items[HERB_BAG]) {
			if (it != null && it.id == HERB_ITEM) {
				held += it.count;
				stack = it.count < it.max ? it : stack;
			}
		}
		if (stack != null) {
			stack.count++;
		} else if (r.bag.add(new Bag.Item(HERB_ITEM, HERB_ICON, HERB, HERB_BAG, 1, 10, 0xFFFFFF, -1, 0, HERB_TIP)) < 0) {
			return held;
		}
		return held + 1;
	}

	private synchronized void herbReturns() {
		herbThere = true;
		everyone(ENTER, herb(), "gather point " + HERB_ID + " returns");
	}

	private int hp(StandIn.Role r) {
		return hp.getOrDefault(r.id, 180);
	}

	private byte[] vitals(StandIn.Role r) {
		return new Wire.Out().b(0).i(r.id).i(hp(r)).i(PLAYER_MAX_HP).i(70).i(100).bytes();
	}

	private byte[] monsterStats() {
		return new Wire.Out().b(2).i(World.MONSTER_ID).i(monsterHp).i(MONSTER_MAX_HP).i(0).i(0).bytes();
	}

	/** The gather point record (R-GATHER): the last int is the gathering time in frames x 120, i.e. in ms. */
	private static byte[] herb() {
		return new Wire.Out().b(4).i(HERB_ID).u(HERB).i(HERB_SPRITE).s(0).s(0).i(HERB_X).i(HERB_Y).i(GATHER_MS).bytes();
	}

	private static boolean near(StandIn.Role r, int x, int y) {
		return Math.abs(r.x - x) <= REACH && Math.abs(r.y - y) <= REACH;
	}

	/** 0 up, 1 down, 2 left, 3 right: the way from (x, y) to (tx, ty). */
	private static int facing(int x, int y, int tx, int ty) {
		if (Math.abs(tx - x) >= Math.abs(ty - y)) {
			return tx < x ? 2 : 3;
		}
		return ty < y ? 0 : 1;
	}

	private void later(long ms, Runnable r) {
		clock.schedule(r, ms, TimeUnit.MILLISECONDS);
	}

	private void trySend(GameConnection c, int id, byte[] payload, String what) {
		try {
			c.send(id, payload, what);
		} catch (IOException e) {
			inWorld.remove(c);
		}
	}

	private void everyone(int id, byte[] payload, String what) {
		for (GameConnection c : new java.util.ArrayList<>(inWorld.keySet())) {
			trySend(c, id, payload, what);
		}
	}
}
