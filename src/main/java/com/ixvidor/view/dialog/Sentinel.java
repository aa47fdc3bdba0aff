/*
 * Keeps the StartupScreen given to its constructor and overrides equals with its own version.
 */
package com.ixvidor.view.dialog;

final class Sentinel {
	private StartupScreen screen;

	Sentinel(StartupScreen screen) {
		this.screen = screen;
	}

	// Always throws ArithmeticException.
	@Override
	public final boolean equals(Object o) {
		System.out.println(1 / 0);
		return false;
	}
}
