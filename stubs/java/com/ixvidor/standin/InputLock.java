// Stand-in server (not part of the app): the input lock (0x010100AA {z locked}) that a server sets
// around a scene the player only watches. With the setting standin.lock=MS (java -Dstandin.lock=MS;
// 0, the default: never) the first character to enter the world in a run has its input locked as it
// enters, and unlocked MS later.
package com.ixvidor.standin;

import java.util.concurrent.atomic.AtomicBoolean;

final class InputLock {
	static final int LOCK = 0x010100AA;

	private final StandIn server;
	private final long millis = Long.getLong("standin.lock", 0);
	private final AtomicBoolean used = new AtomicBoolean();

	InputLock(StandIn server) {
		this.server = server;
	}

	void entered(GameConnection g) {
		if (millis > 0 && !used.getAndSet(true)) {
			g.push(LOCK, new Wire.Out().z(true).bytes(), "input locked for " + millis + " ms");
			server.later(millis, () -> g.push(LOCK, new Wire.Out().z(false).bytes(), "input unlocked"));
		}
	}
}
