// Stand-in server (not part of the app): the character list screen (state 21) that the stand-in game
// server sends. The screen itself comes from the stand-in's data files charList.ui + charList.dat
// (format of the app's UiDataLoader.readView/readLayout); the character slots are filled per account.
package com.ixvidor.standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class CharList {
	static final int STATE = 21;
	/** Layout ids (wType) of the three slot buttons, read by UiDataLoader.readLayout and Button. */
	static final int[] SLOT_TYPES = { 70, 71, 72 };
	static final String[] SECTS = { "\u9cb2\u9e4f\u6d3e", "\u4e00\u54c1\u5802", "\u5ce8\u7709\u6d3e", "\u5929\u5c71\u6d3e" };

	private final byte[] ui;
	private final byte[] dat;
	/** Child index of each slot button in the .ui, found through the .dat entry table. */
	private final int[] slotChild = new int[SLOT_TYPES.length];

	private CharList(byte[] ui, byte[] dat) {
		this.ui = ui;
		this.dat = dat;
	}

	static CharList load(File dir) throws IOException {
		CharList c = new CharList(Files.readAllBytes(new File(dir, "charList.ui").toPath()),
				Files.readAllBytes(new File(dir, "charList.dat").toPath()));
		// .dat: byte n, n x (byte child index, short wType), then the payloads.
		int n = c.dat[0];
		java.util.Arrays.fill(c.slotChild, -1);
		for (int i = 0; i < n; i++) {
			int child = c.dat[1 + i * 3];
			int type = ((c.dat[2 + i * 3] & 0xFF) << 8) | (c.dat[3 + i * 3] & 0xFF);
			for (int k = 0; k < SLOT_TYPES.length; k++) {
				if (type == SLOT_TYPES[k]) {
					c.slotChild[k] = child;
				}
			}
		}
		for (int k = 0; k < SLOT_TYPES.length; k++) {
			if (c.slotChild[k] < 0) {
				throw new IOException("charList.dat has no widget with layout id " + SLOT_TYPES[k]);
			}
		}
		return c;
	}

	/** Payload of 0x010B0002: int state, the .ui part, int focus index (-1), the .dat part. */
	byte[] screen() {
		return new Wire.Out().i(STATE).raw(ui).i(-1).raw(dat).bytes();
	}

	/** Payload of 0x010B0018: a layout that refills the three slot buttons (label, character id, slot). */
	byte[] fill(StandIn.Role[] slots) {
		Wire.Out out = new Wire.Out().i(-1).b(SLOT_TYPES.length);
		for (int k = 0; k < SLOT_TYPES.length; k++) {
			out.b(slotChild[k]).s(SLOT_TYPES[k]);
		}
		for (int k = 0; k < SLOT_TYPES.length; k++) {
			StandIn.Role r = slots[k];
			out.u(label(r)).i(r == null ? 0 : r.id).b(k);
		}
		return out.bytes();
	}

	static String label(StandIn.Role r) {
		return r == null ? "\u521b\u5efa\u89d2\u8272" : r.name + "  " + SECTS[r.sect & 3];
	}

	static String describe(StandIn.Role[] slots) {
		StringBuilder s = new StringBuilder();
		for (int k = 0; k < slots.length; k++) {
			s.append(" slot").append(k).append('=').append(slots[k] == null ? "empty" : slots[k].id + "/" + slots[k].name);
		}
		return s.toString();
	}
}
