// Stand-in server (not part of the app): a dropped game connection, as when a server goes away. With
// the setting standin.drop=MS (java -Dstandin.drop=MS; 0, the default: never) the game connection of
// the first character to enter the world in a run is closed MS after it enters; later entries stay.
package com.ixvidor.standin;

import java.util.concurrent.atomic.AtomicBoolean;

final class Drop {
	private final StandIn server;
	private final long millis = Long.getLong("standin.drop", 0);
	private final AtomicBoolean used = new AtomicBoolean();

	Drop(StandIn server) {
		this.server = server;
	}

	void entered(GameConnection g) {
		if (millis > 0 && !used.getAndSet(true)) {
			server.later(millis, g::drop);
		}
	}
}
