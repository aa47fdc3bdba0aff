// Stand-in server (not part of the app): the others in the world. On the stand-in's clock its own
// other player (路人甲) and monster walk, leave and come back, and the other player's looks change
// (clothes, mount, name colour, title, pet; every player in the world gets a pet with it); each
// app in the world sees the characters of the other apps come, walk (their walk reports relayed)
// and leave. What an app is sent on entering comes from this state.
package com.ixvidor.standin;

import java.util.LinkedHashMap;
import java.util.Map;

final class Others {
	static final int MOVE = 0x01050002;
	static final int ENTER = 0x01050003;
	static final int LEAVE = 0x01050004;
	static final int MOUNT = 0x01050008;
	static final int SKINS = 0x0105000A;
	static final int COLOUR = 0x0105000E;
	static final int TITLE = 0x01050017;
	static final int OWN_PET = 0x01040115;
	static final long TICK_MILLIS = 2000;
	/** Steps of the clock's round; it starts again at 0 when the world empties. */
	static final int STEPS = 14;

	static final String OTHER_NAME = "\u8def\u4eba\u7532";
	/** The other player's parts (sect 2, gender 1, hair 0, face 4): as entered, and dressed (blue clothes instead of pink). */
	static final int[] PLAIN = { 1000000, 1100004, 1220000, 1323000 };
	static final int[] DRESSED = { 1000000, 1100004, 1220000, 1313000 };
	/** Mount while dressed: kind 0, horse/horse_1, its first four sequences. */
	static final int[] HORSE = { 0, 1, 0 };
	static final int DRESSED_COLOUR = 3;
	static final String DRESSED_TITLE = "\u6c5f\u6e56\u4fa0\u5ba2";
	/** Pet types (sequences of pet/pet_0): the other player's, and the one every player in the world gets. */
	static final int OTHER_PET = 0;
	static final int OWN_PET_TYPE = 1;

	/** Cells {column, row} the other player (facing down, 1, or up, 0) and the monster (left, 2, or right, 3) walk between; the first is where they enter. */
	static final int[][] OTHER_WAY = { { 23, 10 }, { 23, 14 } };
	static final int[][] MONSTER_WAY = { { 27, 15 }, { 24, 16 } };

	private final StandIn server;
	/** The other player's things, which a trade with him changes (Trade). */
	final Bag bag = new Bag();
	/** Apps in the world and their characters, in order of entering. */
	private final Map<GameConnection, StandIn.Role> inWorld = new LinkedHashMap<>();
	private int step;
	private long nextStep;
	private int otherAt;
	private int monsterAt;
	private boolean away;
	private boolean dressed;
	private boolean pets;

	Others(StandIn server) {
		this.server = server;
	}

	void clockLoop() {
		while (!server.closed()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
			tick();
		}
	}

	/** One step of the round every TICK_MILLIS, counted from the first entering into an empty world. */
	private synchronized void tick() {
		if (inWorld.isEmpty() || System.currentTimeMillis() < nextStep) {
			return;
		}
		nextStep += TICK_MILLIS;
		switch (step++ % STEPS) {
		case 1:
		case 2:
		case 12:
		case 13:
			otherAt = 1 - otherAt;
			monsterAt = 1 - monsterAt;
			all(MOVE, move(1, World.OTHER_ID, OTHER_WAY[otherAt], otherAt), OTHER_NAME + " walks to " + cell(OTHER_WAY[otherAt]));
			if (server.fight.monsterHp() > 0) {
				all(MOVE, move(2, World.MONSTER_ID, MONSTER_WAY[monsterAt], monsterAt == 1 ? 2 : 3), "monster walks to " + cell(MONSTER_WAY[monsterAt]));
			}
			break;
		case 3:
			dressed = !dressed;
			all(SKINS, World.skins(new Wire.Out().i(World.OTHER_ID), parts()).bytes(), OTHER_NAME + (dressed ? " dressed in blue" : " back in pink"));
			break;
		case 4:
			all(MOUNT, mount(new Wire.Out().i(World.OTHER_ID)).bytes(), OTHER_NAME + (dressed ? " mounts horse_1" : " dismounts"));
			break;
		case 5:
			all(COLOUR, new Wire.Out().b(1).i(World.OTHER_ID).b(dressed ? DRESSED_COLOUR : 0).bytes(), OTHER_NAME + " name colour "
					+ (dressed ? DRESSED_COLOUR : 0));
			break;
		case 6:
			all(TITLE, new Wire.Out().i(World.OTHER_ID).u(title()).bytes(), OTHER_NAME + " title \"" + title() + "\"");
			all(Banner.LINE, Banner.line(8, World.OTHER_ID, OTHER_NAME, dressed ? "\u6211\u6210\u4e86" + DRESSED_TITLE
					: "\u6211\u5378\u4e0b\u4e86\u79f0\u53f7"), "horn line from " + OTHER_NAME);
			break;
		case 7:
			pets = dressed;
			all(OWN_PET, new Wire.Out().b(pet(OWN_PET_TYPE)).bytes(), "own pet " + pet(OWN_PET_TYPE));
			all(Banner.LINE, Banner.line(6, World.OTHER_ID, OTHER_NAME, pets ? "\u5ba0\u7269\u9001\u7ed9\u5927\u5bb6"
					: "\u5ba0\u7269\u90fd\u56de\u5bb6\u4e86"), "world line from " + OTHER_NAME);
			break;
		case 8:
			away = true;
			all(LEAVE, new Wire.Out().i(World.OTHER_ID).bytes(), OTHER_NAME + " leaves");
			all(LEAVE, new Wire.Out().i(World.MONSTER_ID).bytes(), "monster leaves");
			all(Banner.LINE, Banner.line(7, 0, "", OTHER_NAME + "\u79bb\u5f00\u4e86\u6751\u5b50"), "system strip");
			break;
		case 10:
			away = false;
			otherAt = 0;
			monsterAt = 0;
			all(ENTER, other(), OTHER_NAME + " comes back" + (pets ? " with pet " + OTHER_PET : ""));
			if (server.fight.monsterHp() > 0) {
				all(ENTER, World.monster(MONSTER_WAY[0], server.fight.monsterHp()), "monster comes back");
			}
			all(Banner.LINE, Banner.line(9, 0, "", OTHER_NAME + "\u56de\u6765\u4e86"), "top ticker");
			all(Banner.LINE, Banner.line(10, 0, "", "\u91ce\u72fc\u53c8\u51fa\u73b0\u4e86"), "bottom ticker");
			break;
		default:
			break;
		}
	}

	/** An app's character enters the world: it is sent what is here now, and the others see it come. */
	synchronized void entered(GameConnection g, StandIn.Role r) {
		g.push(ENTER, World.npc(), "object enters: npc " + World.NPC_ID);
		if (!away && server.fight.monsterHp() > 0) {
			g.push(ENTER, World.monster(MONSTER_WAY[monsterAt], server.fight.monsterHp()), "object enters: monster " + World.MONSTER_ID);
		}
		if (!away) {
			g.push(ENTER, other(), "object enters: player " + World.OTHER_ID + " " + OTHER_NAME);
		}
		for (StandIn.Role o : inWorld.values()) {
			if (o != r) {
				g.push(ENTER, record(o), "object enters: player " + o.id + " " + o.name);
			}
		}
		if (pets) {
			g.push(OWN_PET, new Wire.Out().b(OWN_PET_TYPE).bytes(), "own pet " + OWN_PET_TYPE);
		}
		if (inWorld.isEmpty()) {
			nextStep = System.currentTimeMillis() + TICK_MILLIS;
		}
		if (inWorld.put(g, r) == null) {
			allBut(g, ENTER, record(r), "player " + r.id + " " + r.name + " enters");
		}
	}

	/** Where the monster stands (its cell), or null while it is away; Fight measures its reach from there. */
	synchronized int[] monsterCell() {
		return away ? null : MONSTER_WAY[monsterAt];
	}

	/** Fight brought the killed monster back: it enters where it stands now, unless the round has it away. */
	synchronized void monsterBack() {
		if (!away) {
			all(ENTER, World.monster(MONSTER_WAY[monsterAt], server.fight.monsterHp()), "monster comes back");
		}
	}

	/** A walk report of an app's character, relayed to the other apps in the world. */
	synchronized void walked(GameConnection from, StandIn.Role r) {
		allBut(from, MOVE, new Wire.Out().b(1).i(r.id).i(r.x).i(r.y).b(r.facing).bytes(), "player " + r.id + " " + r.name
				+ " walks to " + r.x + "," + r.y);
	}

	/** An app leaves the world (character list, or connection ended); the round restarts when none is left. */
	synchronized void left(GameConnection g) {
		StandIn.Role r = inWorld.remove(g);
		if (r != null) {
			all(LEAVE, new Wire.Out().i(r.id).bytes(), "player " + r.id + " " + r.name + " leaves");
		}
		if (inWorld.isEmpty()) {
			step = 0;
			otherAt = 0;
			monsterAt = 0;
			away = false;
			dressed = false;
			pets = false;
		}
	}

	private void all(int id, byte[] payload, String what) {
		allBut(null, id, payload, what);
	}

	private void allBut(GameConnection except, int id, byte[] payload, String what) {
		for (GameConnection g : inWorld.keySet()) {
			if (g != except && (id != Banner.LINE || Chat.shows(inWorld.get(g), payload[0]))) {
				g.push(id, payload, what);
			}
		}
	}

	private int[] parts() {
		return dressed ? DRESSED : PLAIN;
	}

	synchronized String title() {
		return dressed ? DRESSED_TITLE : "";
	}

	private int pet(int type) {
		return pets ? type : -1;
	}

	private Wire.Out mount(Wire.Out o) {
		o.z(dressed);
		return dressed ? o.b(HORSE[0]).b(HORSE[1]).b(HORSE[2]) : o;
	}

	private byte[] other() {
		Wire.Out o = World.role(World.OTHER_ID, OTHER_NAME, title(), dressed ? DRESSED_COLOUR : 0, World.OTHER_AVATAR,
				center(OTHER_WAY[otherAt][0]), center(OTHER_WAY[otherAt][1]), 1, pet(OTHER_PET), parts());
		return mount(o).b(0).b(0).bytes();
	}

	/** Another app's character, as its sect's sprite set with its parts, where it last reported. */
	private byte[] record(StandIn.Role r) {
		return World.role(r.id, r.name, "", 0, r.sect, r.x, r.y, r.facing, pet(OWN_PET_TYPE), r.parts).z(false).b(0).b(0).bytes();
	}

	private static byte[] move(int type, int id, int[] cell, int facing) {
		return new Wire.Out().b(type).i(id).i(center(cell[0])).i(center(cell[1])).b(facing).bytes();
	}

	static int center(int cell) {
		return cell * World.TILE + World.TILE / 2;
	}

	private static String cell(int[] c) {
		return "cell " + c[0] + "," + c[1];
	}
}
