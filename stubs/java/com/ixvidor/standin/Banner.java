// Stand-in server (not part of the app): the broadcast lines (0x01080001) the stand-in sends of its
// own, from what happens to the others in the world (Others): kind 6 a world line (world strip), 7 a
// system notice with flag 1 (system strip), 8 a horn line (world strip and horn list), 9 and 10 the
// top and bottom tickers.
package com.ixvidor.standin;

final class Banner {
	static final int LINE = 0x01080001;

	private Banner() {
	}

	/** {b kind, i from, i 0, U name, U text, [b 1 for kind 7], b 0 names}. */
	static byte[] line(int kind, int from, String name, String text) {
		Wire.Out o = new Wire.Out().b(kind).i(from).i(0).u(name).u(text);
		if (kind == 7) {
			o.b(1);
		}
		return o.b(0).bytes();
	}
}
