/*
 * Static lookup tables that turn an index pk, a gender index, a direction and an action id into
 * sprite image ids. getGroupIds, getFrameGrid and getFrameId switch on pk, then on direction, and
 * index the chosen table by gender. getMountMode and getSlotCount give a per-pk value.
 * toImageNames turns ids into file names by appending .png.
 */
package com.ixvidor.view.actor;

public final class SpriteTable {
	
	/**
	 * groupIdsA to groupIdsI are returned by getGroupIds for pk 0 to 8, in that order.
	 */
	private static int[] groupIdsA = { 100, 101 };
	private static int[] groupIdsB = { 102 };
	private static int[] groupIdsC = { 103, 104 };
	private static int[] groupIdsD = { 1, 11 };
	private static int[] groupIdsE = { 300, 301 };
	private static int[] groupIdsF = { 600 };
	private static int[] groupIdsG = { 400 };
	private static int[] groupIdsH = { 402 };
	private static int[] groupIdsI = { 200, 201 };
	private static int[] groupIdsJ = { 100 };
	private static int[] groupIdsK = { 700 };
	/**
	 * frameIdGridA has one row, so for pk 3 getFrameGrid accepts only gender 0. Gender 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static int[][] frameIdGridA = {
		{ 10000000, 10000001 }
	};
	/**
	 * Holds a single entry, so getFrameId for pk 3 also accepts only gender 0.
	 */
	private static int[] frameIdsA = {
		1000000
	};
	/**
	 * Nine rows of two ids, chosen by gender 0 to 8 when pk is 1 and actionId is 0. Unlike the
	 * other rows, the last row repeats one id.
	 */
	private static int[][] frameIdGridB = {
		{ 12100000, 12100001 },
		{ 12100010, 12100011 },
		{ 12100020, 12100021 },
		{ 12100030, 12100031 },
		{ 12100040, 12100041 },
		{ 12100050, 12100051 },
		{ 12100060, 12100061 },
		{ 12100070, 12100071 },
		{ 10300000, 10300000 }
	};
	/**
	 * Parallel to frameIdGridB row by row. It gives getFrameId its single id for pk 1 with
	 * actionId 0.
	 */
	private static int[] frameIdsB = {
		1210000,
		1210001,
		1210002,
		1210003,
		1210004,
		1210005,
		1210006,
		1210007,
		1210008
	};
	/**
	 * Used in place of frameIdGridB when actionId is anything other than 0.
	 */
	private static int[][] frameIdGridC = {
		{ 12200000, 12200001 },
		{ 12200010, 12200011 },
		{ 12200020, 12200021 },
		{ 12200030, 12200031 },
		{ 12200040, 12200041 },
		{ 12200050, 12200051 },
		{ 12200060, 12200061 },
		{ 12200070, 12200071 },
		{ 12200080, 12200081 }
	};
	/**
	 * Parallel to frameIdGridC, for getFrameId with pk 1 and a non-zero actionId.
	 */
	private static int[] frameIdsC = {
		1220000,
		1220001,
		1220002,
		1220003,
		1220004,
		1220005,
		1220006,
		1220007,
		1220008
	};
	/**
	 * Ten one-id rows serving pk 0, so gender may range from 0 to 9.
	 */
	private static int[][] slotGridA = {
		{ 11000000 },
		{ 11000010 },
		{ 11000020 },
		{ 11000030 },
		{ 11000040 },
		{ 11000050 },
		{ 11000060 },
		{ 11000070 },
		{ 11000080 },
		{ 11000090 }
	};
	/**
	 * Parallel to slotGridA, for getFrameId with pk 0.
	 */
	private static int[] slotIdsA = {
		1100000,
		1100001,
		1100002,
		1100003,
		1100004,
		1100005,
		1100006,
		1100007,
		1100008,
		1100009
	};
	
	/**
	 * Tables B to E each have two rows and serve pk 2, one table per direction. Direction 0 uses
	 * B, 1 uses E, 2 uses C and 3 uses D, and gender picks the row.
	 */
	private static int[][] slotGridB = {
		{ 13110000, 13110001 },
		{ 13210000, 13210001 }
	};
	private static int[] slotIdsB = {
		1311000,
		1321000
	};
	private static int[][] slotGridC = {
		{ 13130000, 13130001 },
		{ 13230000, 13230001 }
	};
	private static int[] slotIdsC = {
		1313000,
		1323000
	};
	private static int[][] slotGridD = {
		{ 13140000, 13140001 },
		{ 13240000, 13240001 }
	};
	private static int[] slotIdsD = {
		1314000,
		1324000
	};
	private static int[][] slotGridE = {
		{ 13120000, 13120001 },
		{ 13220000, 13220001 }
	};
	private static int[] slotIdsE = {
		1312000,
		1322000
	};
	/**
	 * Serves pk 4 and is indexed by direction instead of gender, so direction must be 0 to 3.
	 */
	private static int[][] slotGridF = {
		{ 16000030 },
		{ 16000060 },
		{ 16000070 },
		{ 16000020 }
	};
	
	private static int[] slotCounts;
	
	static {
		// slotCounts gets four entries, so getSlotCount accepts only pk 0 to 3. pk 0 gives 2 and
		// pk 3 gives 0.
		int[] slotCounts; {
			slotCounts = new int[] { 2, 4, 1, 0 };
		}
		SpriteTable.slotCounts = slotCounts;
	}
	
    /**
     * The ids from the grid tables as file names, in table order. 10300000.png appears three
     * times.
     */
    public static String[] imageNames = {
		"10300000.png",
		"10000000.png",
		"10000001.png",
		"12100000.png",
		"12100001.png",
		"12100010.png",
		"12100011.png",
		"12100020.png",
		"12100021.png",
		"12100030.png",
		"12100031.png",
		"12100040.png",
		"12100041.png",
		"12100050.png",
		"12100051.png",
		"12100060.png",
		"12100061.png",
		"12100070.png",
		"12100071.png",
		"10300000.png",
		"10300000.png",
		"12200000.png",
		"12200001.png",
		"12200010.png",
		"12200011.png",
		"12200020.png",
		"12200021.png",
		"12200030.png",
		"12200031.png",
		"12200040.png",
		"12200041.png",
		"12200050.png",
		"12200051.png",
		"12200060.png",
		"12200061.png",
		"12200070.png",
		"12200071.png",
		"12200080.png",
		"12200081.png",
		"11000000.png",
		"11000010.png",
		"11000020.png",
		"11000030.png",
		"11000040.png",
		"11000050.png",
		"11000060.png",
		"11000070.png",
		"11000080.png",
		"11000090.png",
		"13110000.png",
		"13110001.png",
		"13210000.png",
		"13210001.png",
		"13130000.png",
		"13130001.png",
		"13230000.png",
		"13230001.png",
		"13140000.png",
		"13140001.png",
		"13240000.png",
		"13240001.png",
		"13120000.png",
		"13120001.png",
		"13220000.png",
		"13220001.png",
        "16000030.png",
        "16000060.png",
        "16000070.png",
        "16000020.png"
	};
	
	/**
	 * Returns null for any pk outside 0 to 8.
	 */
	public static int[] getGroupIds(int pk) {
		int[] groupIds = null;
		switch (pk) {
			case 0: 
				groupIds = groupIdsA;
				break;
			case 1: 
				groupIds = groupIdsB;
				break;
			case 2: 
				groupIds = groupIdsC;
				break;
			case 3: 
				groupIds = groupIdsD;
				break;
			case 4: 
				groupIds = groupIdsE;
				break;
			case 5: 
				groupIds = groupIdsF;
				break;
			case 6: 
				groupIds = groupIdsG;
				break;
			case 7: 
				groupIds = groupIdsH;
				break;
			case 8: 
				groupIds = groupIdsI;
				break;
		}
		return groupIds;
	}
	
	/**
	 * Returns null when no case matches, for example pk 5, or direction 4 under pk 0. Example: pk
	 * 2, gender 1, direction 2 returns slotGridC[1], which is {13230000, 13230001}.
	 */
	public static int[] getFrameGrid(int pk, int gender, int direction, int actionId) {
		int[] frameGrid = null;
		switch (pk) {
			case 3: 
				switch (direction) {
					case 0: 
						frameGrid = frameIdGridA[gender];
						break;
					case 1: 
						frameGrid = frameIdGridA[gender];
						break;
					case 2: 
						frameGrid = frameIdGridA[gender];
						break;
					case 3: 
						frameGrid = frameIdGridA[gender];
						break;
				}
				break;
			case 2: 
				switch (direction) {
					case 3: 
						frameGrid = slotGridD[gender];
						break;
					case 0: 
						frameGrid = slotGridB[gender];
						break;
					case 2: 
						frameGrid = slotGridC[gender];
						break;
					case 1: 
						frameGrid = slotGridE[gender];
						break;
				}
				break;
			case 1: 
				switch (direction) {
					case 0: 
						frameGrid = actionId == 0? frameIdGridB[gender]: frameIdGridC[gender];
						break;
					case 1: 
						frameGrid = actionId == 0? frameIdGridB[gender]: frameIdGridC[gender];
						break;
					case 2: 
						frameGrid = actionId == 0? frameIdGridB[gender]: frameIdGridC[gender];
						break;
					case 3: 
						frameGrid = actionId == 0? frameIdGridB[gender]: frameIdGridC[gender];
						break;
				}
				break;
			case 4: 
				// Gender is ignored here, and a direction outside 0 to 3 throws.
				frameGrid = slotGridF[direction];
				break;
			case 0: 
				switch (direction) {
					case 0: 
						frameGrid = slotGridA[gender];
						break;
					case 1: 
						frameGrid = slotGridA[gender];
						break;
					case 2: 
						frameGrid = slotGridA[gender];
						break;
					case 3: 
						frameGrid = slotGridA[gender];
						break;
				}
				break;
		}
		return frameGrid;
	}
	
	/**
	 * Builds each name from the decimal id plus .png, so {12100000} becomes {"12100000.png"}. A
	 * null array throws NullPointerException at ids.length.
	 */
	public static String[] toImageNames(int[] ids) {
		String[] names = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			names[i] = new StringBuilder().append(ids[i]).append(".png").toString();
		}
		return names;
	}
	
	/**
	 * pk 0 gives 1, pk 1 gives 2, and every other pk gives -1.
	 */
	public static byte getMountMode(int pk) {
		byte mountMode = -1;
		switch (pk) {
			case 0: 
				mountMode = (byte)1;
				break;
			case 1: 
				mountMode = (byte)2;
				break;
		}
		return mountMode;
	}
	
	/**
	 * Follows getFrameGrid but returns one id from the parallel one-dimensional tables, or -1 when
	 * nothing matches. pk 4 has no case here. Example: pk 1, gender 3, direction 0, actionId 2
	 * returns frameIdsC[3], which is 1220003.
	 */
	public static int getFrameId(int pk, int gender, int direction, int actionId) {
		int frameId = -1;
		switch (pk) {
			case 0: 
				switch (direction) {
					case 0: 
						frameId = slotIdsA[gender];
						break;
					case 1: 
						frameId = slotIdsA[gender];
						break;
					case 2: 
						frameId = slotIdsA[gender];
						break;
					case 3: 
						frameId = slotIdsA[gender];
						break;
				}
				break;
			case 2: 
				switch (direction) {
					case 3: 
						frameId = slotIdsD[gender];
						break;
					case 0: 
						frameId = slotIdsB[gender];
						break;
					case 2: 
						frameId = slotIdsC[gender];
						break;
					case 1: 
						frameId = slotIdsE[gender];
						break;
				}
				break;
			case 1: 
				switch (direction) {
					case 0: 
						frameId = actionId == 0? frameIdsB[gender]: frameIdsC[gender];
						break;
					case 1: 
						frameId = actionId == 0? frameIdsB[gender]: frameIdsC[gender];
						break;
					case 2: 
						frameId = actionId == 0? frameIdsB[gender]: frameIdsC[gender];
						break;
					case 3: 
						frameId = actionId == 0? frameIdsB[gender]: frameIdsC[gender];
						break;
				}
				break;
			case 3: 
				switch (direction) {
					case 0: 
						frameId = frameIdsA[gender];
						break;
					case 1: 
						frameId = frameIdsA[gender];
						break;
					case 2: 
						frameId = frameIdsA[gender];
						break;
					case 3: 
						frameId = frameIdsA[gender];
						break;
				}
				break;
		}
		return frameId;
	}
	
	
	/**
	 * Has no range check, so pk below 0 or above 3 throws ArrayIndexOutOfBoundsException.
	 */
	public static int getSlotCount(int pk) {
		return slotCounts[pk];
	}

}
