/*
 * Mutable integer x/y pair; ZERO is a shared default instance.
 */
package com.ixvidor.util;

public final class Point {

	public static Point ZERO = new Point();

	public int x;

	public int y;

}
