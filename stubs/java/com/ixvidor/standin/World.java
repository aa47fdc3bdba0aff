// Stand-in server (not part of the app): the one small map the stand-in game server sends and the
// records of the player and of the objects on it (an NPC, a monster, another player), in the byte
// layouts that the app's Camera.loadMap/MapData.load and readFullState methods read.
package com.ixvidor.standin;

final class World {
	static final int COLS = 40;
	static final int ROWS = 25;
	static final int TILE = 24;

	/** Floor images: floorTitle/d_0.png (ground), floorTitle/d_1.png (road). */
	static final int FLOOR_GROUND = 0;
	static final int FLOOR_ROAD = 1;
	/** Object images: bigTitle/0.png (lies under the sprites), bigTitle/1.png (stands in front, a tree). */
	static final int BIG_UNDER = 0;
	static final int BIG_TREE = 1;
	/** {image, x, y} in pixels; drawn with the bottom-left corner at (x, y). */
	static final int[][] BACK_OBJECTS = { { BIG_UNDER, 420, 360 } };
	static final int[][] FRONT_OBJECTS = { { BIG_TREE, 240, 192 }, { BIG_TREE, 696, 480 } };

	static final int SPAWN_X = 20 * TILE + TILE / 2;
	static final int SPAWN_Y = 12 * TILE + TILE / 2;

	/** Sprite sheets: npc/npc_1, enemy/enemy_1, player/player_2 (other player), player/player_<sect> (own). */
	static final int NPC_ID = 900001;
	static final int NPC_SPRITE = 1;
	static final int NPC_X = 17 * TILE + TILE / 2;
	static final int NPC_Y = 10 * TILE + TILE / 2;
	static final int MONSTER_ID = 900002;
	static final int MONSTER_SPRITE = 1;
	static final int OTHER_ID = 900003;
	static final int OTHER_AVATAR = 2;
	/** Images per part, SpriteTable.getGroupIds(part).length. */
	private static final int[] PART_IMAGES = { 2, 1, 2, 2 };

	/** Collision grid [row][col]: -1 walkable, 1 solid. */
	private static final byte[][] GRID = new byte[ROWS][COLS];
	private static final byte[] MAP;
	private static final int WALLS;

	static {
		int walls = 0;
		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < COLS; c++) {
				boolean border = r == 0 || c == 0 || r == ROWS - 1 || c == COLS - 1;
				boolean fence = r == 18 && c >= 5 && c <= 15;
				GRID[r][c] = (byte) (border || fence ? 1 : -1);
			}
		}
		for (int[] o : FRONT_OBJECTS) {
			// the tree trunk: the two cells at the bottom-left of the image
			int r = (o[2] - 1) / TILE;
			int c = o[1] / TILE;
			GRID[r][c] = 1;
			GRID[r][c + 1] = 1;
		}
		for (byte[] row : GRID) {
			for (byte b : row) {
				walls += b == 1 ? 1 : 0;
			}
		}
		WALLS = walls;
		MAP = encode(GRID, (r, c) -> r == 12 || c == 20 ? FLOOR_ROAD : FLOOR_GROUND, BACK_OBJECTS, FRONT_OBJECTS);
	}

	private World() {
	}

	/** A map of ROWS x COLS cells in the layout of 0x01030001: its collision grid, floor image by (row, column), objects. */
	static byte[] encode(byte[][] grid, java.util.function.IntBinaryOperator floor, int[][] back, int[][] front) {
		Wire.Out m = new Wire.Out();
		m.s(ROWS).s(COLS).s(TILE).s(TILE);
		m.s(2).s(FLOOR_GROUND).s(FLOOR_ROAD);
		m.s(2).s(BIG_UNDER).s(BIG_TREE);
		m.s(4);
		m.b(0).s(ROWS).s(COLS);
		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < COLS; c++) {
				m.s(floor.applyAsInt(r, c)).b(0);
			}
		}
		objects(m, back);
		objects(m, front);
		m.b(2).s(ROWS).s(COLS);
		for (byte[] row : grid) {
			for (byte b : row) {
				m.b(b);
			}
		}
		return m.bytes();
	}

	private static void objects(Wire.Out m, int[][] list) {
		m.b(1).s(list.length);
		for (int[] o : list) {
			m.s(o[0]).b(0).s(o[1]).s(o[2]);
		}
	}

	/** Payload of 0x01030001: rows, columns, tile size, image lists, floor / back / front / collision layers. */
	static byte[] map() {
		return MAP;
	}

	static String describeMap() {
		return ROWS + "x" + COLS + " cells of " + TILE + "px, floors [d_0,d_1], objects [0,1], 4 layers, " + WALLS
				+ " solid cells, " + MAP.length + " bytes";
	}

	static boolean inside(int x, int y) {
		return x >= 0 && y >= 0 && x < COLS * TILE && y < ROWS * TILE;
	}

	static boolean solid(int x, int y) {
		return GRID[y / TILE][x / TILE] == 1;
	}

	/** The own character, Player.readFullState. */
	static byte[] player(StandIn.Role r) {
		int col = r.x / TILE;
		int row = r.y / TILE;
		Wire.Out o = new Wire.Out();
		o.i(r.id).u(r.name).b(0).b(r.sect).s(0).b(0);
		o.i(r.x).i(r.y);
		o.i(col).i(row); // cell column and row (read as offsetY, then offsetX)
		o.i(0).i(0).i(0).i(8); // rotation, layer, alpha, speed
		o.b(r.facing).i(0);
		o.b(col); // a byte the app reads and leaves unused: the cell column again
		o.b(8).b(-1); // step size, no pet
		skins(o, r.parts);
		o.z(false).b(0).b(0); // not mounted, no buff, no hit effect
		return o.bytes();
	}

	/** Payload of 0x01050003 for the NPC. */
	static byte[] npc() {
		Wire.Out npc = new Wire.Out().b(3);
		npc.i(NPC_ID).u("\u6751\u957f").u("").b(0).i(NPC_SPRITE).s(0).s(0).i(NPC_X).i(NPC_Y).b(1).i(0);
		return npc.bytes();
	}

	/** Payload of 0x01050003 for the monster, standing in the middle of the cell {column, row}. */
	static byte[] monster(int[] cell, int hp) {
		Wire.Out monster = new Wire.Out().b(2);
		monster.i(MONSTER_ID).u("\u91ce\u72fc").b(0).i(MONSTER_SPRITE).s(0).s(0).i(cell[0] * TILE + TILE / 2).i(cell[1] * TILE + TILE / 2);
		monster.i(hp).i(Fight.MONSTER_MAX_HP).i(0).i(0).b(1).b(4); // HP, max HP, MP, max MP (what the HUD's target bar reads), facing, step size
		return monster.bytes();
	}

	/**
	 * The record of 0x01050003 for a player (RoleSprite.readFullState) up to its skins; the mount
	 * (0x01050008's layout), buff and hit-effect bytes follow.
	 */
	static Wire.Out role(int id, String name, String title, int colour, int avatar, int x, int y, int facing, int pet, int[] parts) {
		Wire.Out other = new Wire.Out().b(1);
		other.i(id).u(name).u(title).b(colour).b(avatar).s(0).i(x).i(y);
		other.i(150).i(200).i(60).i(100).b(facing).b(8).b(pet); // HP, max HP, MP, max MP, facing, step size, pet
		return skins(other, parts);
	}

	/** The default attack (0x0104000D): slot id and icon. */
	static final int ATTACK = 101;
	static final int ATTACK_ICON = 11;

	/**
	 * What fills the HUD of a character in the world, as {message id, payload} pairs in sending
	 * order: its vitals (0x01050005: HP 180/200, MP 70/100), the XP bar (0x01040011), the default
	 * attack, the slot list and the shortcut rows (0x0104000A) of its Skills.
	 */
	static Object[][] hud(StandIn.Role r) {
		Wire.Out stats = new Wire.Out().b(0).i(r.id).i(180).i(200).i(70).i(100);
		Wire.Out progress = new Wire.Out().s(45);
		Wire.Out attack = new Wire.Out().i(ATTACK).i(ATTACK_ICON).i(1200).b(40); // id, icon, cooldown (x120: 10 frames), range
		return new Object[][] { { 0x01050005, stats.bytes() }, { 0x01040011, progress.bytes() }, { 0x0104000D, attack.bytes() },
				{ 0x0104000E, r.skills.slotList() }, { 0x0104000A, r.skills.rows() } };
	}

	/** SKINS: for each part, its images; image ids are the part's item id * 10 + k. */
	static Wire.Out skins(Wire.Out o, int[] parts) {
		int n = 0;
		for (int item : parts) {
			n += item > 0 ? 1 : 0;
		}
		o.b(n);
		for (int part = 0; part < parts.length; part++) {
			if (parts[part] <= 0) {
				continue;
			}
			o.b(part).b(PART_IMAGES[part]);
			for (int k = 0; k < PART_IMAGES[part]; k++) {
				// item 1210008 (hair 8) is drawn with image 10300000 (SpriteTable.frameIdGridB)
				o.i(parts[part] == 1210008 ? 10300000 : parts[part] * 10 + k);
			}
		}
		return o;
	}
}
