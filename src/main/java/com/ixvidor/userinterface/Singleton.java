/*
 * Serializable marker class with static instances; MessageDialog takes one as its sentinel
 * argument.
 */
package com.ixvidor.userinterface;

import java.io.Serializable;

public final class Singleton implements Serializable {

	public static final Singleton EMPTY = new Singleton();
	private static Singleton shared = new Singleton();

}
