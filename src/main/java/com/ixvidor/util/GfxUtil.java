/*
 * Integer graphics helpers: sine and cosine scaled so 256 stands for 1 and read from a lookup
 * table, squared-distance and circle-overlap tests, and image loading that turns an IOException
 * into a null entry. It also runs one jagged line effect at a time through static state: buildPath
 * fills path and starts it, drawPath draws it in the palette row for the current step, and advance
 * moves step on until the rows run out. drawPath and advance do nothing until buildPath has run.
 */
package com.ixvidor.util;

import java.io.IOException;

public final class GfxUtil {

	private static boolean running = false;
	private static int frameCount = 0;
	private static int[] sinTable = { 256, 255, 255, 255, 254, 254, 253, 252,
			251, 249, 248, 246, 244, 243, 241, 238, 236, 234, 231, 228, 225,
			222, 219, 216, 212, 209, 205, 201, 197, 193, 189, 185, 181, 176,
			171, 167, 162, 157, 152, 147, 142, 136, 131, 126, 120, 115, 109,
			103, 97, 92, 86, 80, 74, 68, 62, 56, 49, 43, 37, 31, 25, 18, 12, 6,
			0, -6, -12, -18, -25, -31, -37, -43, -49, -56, -62, -68, -74, -80,
			-86, -92, -97, -103, -109, -115, -120, -126, -131, -136, -142,
			-147, -152, -157, -162, -167, -171, -176, -181, -185, -189, -193,
			-197, -201, -205, -209, -212, -216, -219, -222, -225, -228, -231,
			-234, -236, -238, -241, -243, -244, -246, -248, -249, -251, -252,
			-253, -254, -254, -255, -255, -255, -256, -255, -255, -255, -254,
			-254, -253, -252, -251, -249, -248, -246, -244, -243, -241, -238,
			-236, -234, -231, -228, -225, -222, -219, -216, -212, -209, -205,
			-201, -197, -193, -189, -185, -181, -176, -171, -167, -162, -157,
			-152, -147, -142, -136, -131, -126, -120, -115, -109, -103, -97,
			-92, -86, -80, -74, -68, -62, -56, -49, -43, -37, -31, -25, -18,
			-12, -6, 0, 6, 12, 18, 25, 31, 37, 43, 49, 56, 62, 68, 74, 80, 86,
			92, 97, 103, 109, 115, 120, 126, 131, 136, 142, 147, 152, 157, 162,
			167, 171, 176, 181, 185, 189, 193, 197, 201, 205, 209, 212, 216,
			219, 222, 225, 228, 231, 234, 236, 238, 241, 243, 244, 246, 248,
			249, 251, 252, 253, 254, 254, 255, 255, 255 };

	private static String colorText = "$0x000000我你他啊啊啊\nword $0xff0000你猜我是谁$$";

	/**
	 * Reduces the angle to 0..359 and scales it to a table index. The table starts at cosine 0
	 * (256), so sin(angle) is read as cos(angle - 90). Example: 90 reads index 0, 256.
	 */
	public static final int sin(int angle) {
		while (angle < 0) {
			angle += 360;
		}
		angle = (angle + 270) % 360;
		// Shifting left by 8 and dividing by 360 maps 0..359 onto indices 0..255; for example, 359
		// gives 91904 / 360 = 255.
		return sinTable[(angle << 8) / 360];
	}

	public static final int cos(int angle) {
		// Uses cos(a) = sin(90 - a); cos(0) reads sin(90), which is index 0.
		return sin(90 - angle);
	}

	public static int distanceSquared(int x1, int y1, int x2, int y2) {
		int dx = Math.abs(x1 - x2);
		int dy = Math.abs(y1 - y2);
		return dx * dx + dy * dy;
	}

	public static final BitmapImage loadImage(String filename) {
		BitmapImage image = null;
		try {
			image = BitmapImage.load(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	public static boolean isNear(int x1, int y1, int range1, int x2, int y2,
			int range2) {
		int dx = Math.abs(x1 - x2);
		int dy = Math.abs(y1 - y2);
		int sum = range1 + range2;
		// True only when the circles overlap: (0,0) with radius 3 and (4,0) with radius 2 give 16
		// < 25.
		return dx * dx + dy * dy < sum * sum;
	}

	public static final BitmapImage[] loadImages(BitmapImage[] result,
			String prefix, String[] filenames) {
		for (int i = 0; i < filenames.length; i++) {
			// Null and empty names leave their result slot untouched; result is filled in place
			// and must be at least as long as filenames.
			if (filenames[i] == null) {
				continue;
			}
			if (!filenames[i].equals("")) {
				result[i] = loadImage(prefix + filenames[i]);
			}
		}
		return result;
	}

	public static final int pow(int base, int exp) {
		// A negative exponent yields 0. Recursion goes exp calls deep: pow(2, 3) = pow(2, 2) * 2 =
		// 8.
		if (exp <= 0) {
			return exp == 0 ? 1 : 0;
		} else if (exp == 1) {
			return base;
		} else {
			return pow(base, exp - 1) * base;
		}
	}

	private static int[][] path;

	public static void drawPath(CanvasPainter g) {
		if (running) {
			// The first pass draws each segment four times, shifted one pixel left, right, up and
			// down, in the outer colour; the second pass then draws the centre line over it in the
			// inner colour.
			for (int i = 1; i < path.length; i++) {
				int c;
				if (step < palette.length) {
					c = palette[step][0];
				} else {
					c = palette[palette.length][0];
				}
				g.setColor(c);
				g.drawLine(path[i - 1][0] - 1, path[i - 1][1], path[i][0] - 1,
						path[i][1]);
				g.drawLine(path[i - 1][0] + 1, path[i - 1][1], path[i][0] + 1,
						path[i][1]);
				g.drawLine(path[i - 1][0], path[i - 1][1] - 1, path[i][0],
						path[i][1] - 1);
				g.drawLine(path[i - 1][0], path[i - 1][1] + 1, path[i][0],
						path[i][1] + 1);
			}
			for (int i = 1; i < path.length; i++) {
				int c;
				if (step < palette.length) {
					c = palette[step][1];
				} else {
					c = palette[palette.length][1];
				}
				g.setColor(c);
				g.drawLine(path[i - 1][0], path[i - 1][1], path[i][0],
						path[i][1]);
			}
		}
	}

	public static void buildPath(int x, int y, int targetX, int targetY) {
		int fragments = 6;
		int pointCount = fragments + 1;
		path = new int[pointCount][2];
		int dxTotal = targetX - x;
		int dyTotal = targetY - y;

		// Integer division, so the fixed end point absorbs any remainder. Example: (0,0) to (60,0)
		// gives steps of 10, a jitter range rb of 5 taken from the larger step, and interior
		// points near 10, 20 and so on up to 50.
		int dx = dxTotal / fragments;
		int dy = dyTotal / fragments;
		int rb = Math.abs(dx) > Math.abs(dy) ? dx >> 1 : dy >> 1;
		path[0][0] = x;
		path[0][1] = y;
		path[path.length - 1][0] = targetX;
		path[path.length - 1][1] = targetY;
		for (int i = 1; i < path.length - 1; i++) {
			path[i][0] = path[i - 1][0] + dx;
			path[i][1] = path[i - 1][1] + dy;
		}
		for (int i = 1; i < path.length - 1; i++) {
			path[i][0] += ResourceUtil.randomRange(-rb, rb);
			path[i][1] += ResourceUtil.randomRange(-rb, rb);

		}
		running = true;
		step = 0;
	}

	public static void advance() {
		if (running) {
			step++;
			// With three palette rows the effect is drawn at steps 0, 1 and 2, and the third call
			// stops it.
			if (step >= palette.length) {
				step = 0;
				running = false;
			}
		}
	}

	/**
	 * Each row holds the outer and inner colour for one step.
	 */
	private static int[][] paletteA = { { 0x64ffff, 0xffffff },
			{ 0x00eaff, 0xc8ffff }, { 0x00869b, 0x64ffff } };
	private static int[][] paletteB = { { 0xff64a5, 0xffffff },
			{ 0xff0033, 0xffc8c8 }, { 0x9b0000, 0xff6464 } };
	private static int[][] palette = paletteA;
	private static int step = 0;

}
