// Stand-in server (not part of the app): the stand-in's two maps (World's 新手村 and a second one,
// 黄沙镇), the gate on each that leads to the other, the world map with one node per map, and which map
// each character is on. A walk report inside a gate, or a travel from the world map, switches the map
// with the sequence the app's MapDataHandler and StartupScreen.updateSwitchMap read.
package com.ixvidor.standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

final class Maps {
	static final int SWITCH = 0x01030008;
	static final int PLACE = 0x01030004;
	static final int NODES = 0x01030007;
	static final int HOME = 0x0103000B;
	static final int CLOSE_SCREENS = 0x010B0013;
	/** The world map screen's state (Button draws MapManager there) and its files in stubs/screens. */
	static final int WORLD_MAP_STATE = 48;

	static final String[] NAMES = { "\u65b0\u624b\u6751", "\u9ec4\u6c99\u9547" };
	/** Gate objects (type 7, sprite set bigFlash/bigFlash_1): id and cell {column, row} on each map. */
	private static final int[] GATE_ID = { 900101, 900102 };
	private static final int GATE_FLASH = 1;
	private static final int[][] GATE_CELL = { { 26, 9 }, { 15, 9 } };
	/** Where the gate of map i puts the character on the other map: three cells clear of the gate there. */
	private static final int[][] ARRIVAL = { { 18, 9 }, { 23, 8 } };
	/** The second map's NPC: id, sprite set npc/npc_1, cell. */
	static final int SHOPKEEPER_ID = 900011;
	private static final int[] SHOPKEEPER_CELL = { 24, 9 };
	/** World map: node i + 1 is map i, at {x, y} of the 640x260 world map image, with its marker (0 town, 1 wild). */
	private static final int[][] NODE_AT = { { 120, 150 }, { 500, 80 } };
	private static final int[] MARKER = { 0, 1 };
	private static final String[] NODE_TEXT = { "\u65b0\u624b\u6751\uff1a\u6751\u957f\u5728\u6b64",
			"\u9ec4\u6c99\u9547\uff1a\u638c\u67dc\u5728\u6b64" };
	/** worldmap/worldmap.pkg rows {image, mode, x, y}: 0.png the land (bottom-left at y 260), 1.png a lake. */
	private static final int[][] IMAGES = { { 0, 0, 0, 260 }, { 1, 0, 260, 230 } };

	private static final byte[][] GRID2 = new byte[World.ROWS][World.COLS];
	private static final byte[][] MAP_BYTES = new byte[2][];

	static {
		for (int r = 0; r < World.ROWS; r++) {
			for (int c = 0; c < World.COLS; c++) {
				boolean border = r == 0 || c == 0 || r == World.ROWS - 1 || c == World.COLS - 1;
				boolean wall = r == 6 && c >= 24 && c <= 34;
				GRID2[r][c] = (byte) (border || wall ? 1 : -1);
			}
		}
		MAP_BYTES[0] = World.map();
		MAP_BYTES[1] = World.encode(GRID2, (r, c) -> r == 12 || c == 20 ? World.FLOOR_GROUND : World.FLOOR_ROAD,
				new int[][] { { World.BIG_UNDER, 600, 480 } }, new int[][] { { World.BIG_TREE, 720, 200 } });
	}

	private final StandIn server;
	private final byte[] worldMapUi;
	private final byte[] worldMapDat;
	/** Map index (0 or 1) of each character that has left the first map. */
	private final Map<StandIn.Role, Integer> where = new HashMap<>();

	Maps(StandIn server, File screens) {
		this.server = server;
		try {
			worldMapUi = Files.readAllBytes(new File(screens, "worldMap.ui").toPath());
			worldMapDat = Files.readAllBytes(new File(screens, "worldMap.dat").toPath());
		} catch (IOException e) {
			throw new UncheckedIOException("stand-in: cannot read worldMap.ui/.dat in " + screens, e);
		}
	}

	synchronized int of(StandIn.Role r) {
		return where.getOrDefault(r, 0);
	}

	/** Payload of 0x01030001 for the character's map. */
	byte[] map(StandIn.Role r) {
		return MAP_BYTES[of(r)];
	}

	String describe(StandIn.Role r) {
		return NAMES[of(r)] + (of(r) == 0 ? " " + World.describeMap() : ", " + MAP_BYTES[1].length + " bytes");
	}

	boolean solid(StandIn.Role r, int x, int y) {
		return of(r) == 0 ? World.solid(x, y) : GRID2[y / World.TILE][x / World.TILE] == 1;
	}

	/**
	 * "Send objects" on the character's map: the objects on it (on the first map those of Others,
	 * where the character enters), its gate, then the world map's nodes and the node of this map
	 * (0x01030007, 0x0103000B).
	 */
	void scene(GameConnection g, StandIn.Role r) throws IOException {
		int m = of(r);
		if (m == 0) {
			server.others.entered(g, r);
		} else {
			Wire.Out npc = new Wire.Out().b(3).i(SHOPKEEPER_ID).u("\u638c\u67dc").u("").b(0).i(World.NPC_SPRITE).s(0).s(0);
			npc.i(center(SHOPKEEPER_CELL[0])).i(center(SHOPKEEPER_CELL[1])).b(1).i(0);
			g.send(Others.ENTER, npc.bytes(), "object enters: npc " + SHOPKEEPER_ID);
		}
		Wire.Out gate = new Wire.Out().b(7).i(GATE_ID[m]).u(NAMES[1 - m]).i(GATE_FLASH);
		gate.i(center(GATE_CELL[m][0])).i(center(GATE_CELL[m][1]));
		g.send(Others.ENTER, gate.bytes(), "object enters: gate " + GATE_ID[m] + " to " + NAMES[1 - m]
				+ " at cell " + GATE_CELL[m][0] + "," + GATE_CELL[m][1]);
		Wire.Out nodes = new Wire.Out().i(NAMES.length);
		for (int i = 0; i < NAMES.length; i++) {
			nodes.i(NODE_AT[i][0]).i(NODE_AT[i][1]).i(i + 1).b(MARKER[i]);
			nodes.i(-1).i(-1).i(i == 0 ? -1 : i).i(i == NAMES.length - 1 ? -1 : i + 2); // up, down, left, right
			nodes.u(NAMES[i]).u(NODE_TEXT[i]);
		}
		nodes.i(m + 1).i(1).i(640).i(260).s(IMAGES.length);
		for (int[] row : IMAGES) {
			nodes.s(row[0]).b(row[1]).s(row[2]).s(row[3]);
		}
		g.send(NODES, nodes.bytes(), "world map: " + NAMES.length + " nodes, home " + (m + 1));
		g.send(HOME, new Wire.Out().i(m + 1).bytes(), "world map home node " + (m + 1) + " (" + NAMES[m] + ")");
	}

	/** After a walk report: a character inside its map's gate (its cell or one next to it) goes to the other map. */
	void walked(GameConnection g, StandIn.Role r) throws IOException {
		int m = of(r);
		if (Math.abs(r.x / World.TILE - GATE_CELL[m][0]) <= 1 && Math.abs(r.y / World.TILE - GATE_CELL[m][1]) <= 1) {
			g.log("   inside gate " + GATE_ID[m] + ": to " + NAMES[1 - m]);
			go(g, r, 1 - m, center(ARRIVAL[m][0]), center(ARRIVAL[m][1]));
		}
	}

	/** 0x00180001: the world map screen (state 48). */
	void open(GameConnection g, String in, StandIn.Role r) throws IOException {
		server.log(in + "world map" + (r == null ? " (not in the world)" : ""));
		if (r == null) {
			g.ack();
			return;
		}
		byte[] screen = new Wire.Out().i(WORLD_MAP_STATE).raw(worldMapUi).i(-1).raw(worldMapDat).bytes();
		g.send(GameConnection.SCREEN, screen, "screen state " + WORLD_MAP_STATE + " (worldMap.ui + worldMap.dat), at node "
				+ (of(r) + 1));
	}

	/** 0x00030005: travel to a world map node, arriving at that map's spawn point. */
	void travel(GameConnection g, String in, StandIn.Role r, int node) throws IOException {
		server.log(in + "travel to world map node " + node + (r == null ? " (not in the world)" : ""));
		if (r == null || node < 1 || node > NAMES.length) {
			g.ack();
			return;
		}
		g.send(CLOSE_SCREENS, new byte[0], "close screens");
		go(g, r, node - 1, World.SPAWN_X, World.SPAWN_Y);
	}

	/** The character goes to map m at x, y: on leaving the first map it leaves Others' world there. */
	private void go(GameConnection g, StandIn.Role r, int m, int x, int y) throws IOException {
		synchronized (this) {
			where.put(r, m);
		}
		if (m != 0) {
			server.others.left(g);
		}
		server.moveRole(r, x, y, r.facing);
		g.send(SWITCH, new byte[0], "map switch to " + NAMES[m]);
		g.send(GameConnection.MAP, MAP_BYTES[m], "map " + describe(r));
		g.send(GameConnection.SPRITE_IDS, new Wire.Out().s(0).s(0).s(0).bytes(), "scene sprite ids (none)");
		g.send(PLACE, new Wire.Out().i(x).i(y).bytes(), "place x=" + x + " y=" + y + " cell=" + x / World.TILE + ","
				+ y / World.TILE);
	}

	private static int center(int cell) {
		return cell * World.TILE + World.TILE / 2;
	}
}
