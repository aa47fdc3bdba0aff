/*
 * Collects static helpers for integer sine and random numbers, asset and package loading, text
 * wrapping, drawing of text, numbers and images on a CanvasPainter, and saving small values in
 * record stores. A package file starts with the UTF string PKG0 and an int entry count. Next comes
 * a UTF name and an int size for each entry, then the payloads back to back in table order. The
 * read and save methods share accessRecord, which keeps one record per store id. Every helper that
 * calls clipRect ends with resetClip, restoring the full layout area.
 */
package com.ixvidor.util;

import com.ixvidor.view.canvas.GameView;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class ResourceUtil {
	private static Random random = new Random();
	// sine of 0..90 degrees, scaled by 1000
	private final static short sineTable[] = {
		0, 17, 35, 52, 70, 87, 105, 122, 139, 156,
		174, 191, 208, 225, 242, 259, 276, 292, 309, 326,
		342, 358, 375, 391, 407, 423, 438, 454, 469, 485,
		500, 515, 530, 545, 559, 574, 588, 602, 616, 629,
		643, 656, 669, 682, 695, 707, 719, 731, 743, 755,
		766, 777, 788, 799, 809, 819, 829, 839, 848, 857,
		866, 875, 883, 891, 899, 906, 914, 921, 927, 934,
		940, 946, 951, 956, 961, 966, 970, 974, 978, 982,
		985, 988, 990, 993, 995, 996, 997, 998, 999, 999,
		1000
	};

	/**
	 * Folds any angle onto the 0..90 table through symmetry, keeping the sign Java's remainder
	 * leaves; for 200 degrees it returns -sineTable[20], -342.
	 */
	public final static int sin(int degrees) {
		degrees %= 360;
		return (degrees < 0) ? -sin(-degrees) : ((degrees >= 0) && (degrees <= 90) ? sineTable[degrees] : ((degrees > 90) && (degrees <= 180) ? sineTable[180 - degrees] : ((degrees > 180) && (degrees <= 270) ? -sineTable[degrees - 180] : -sineTable[360 - degrees])));
	}

	/**
	 * The remainder lies in -(n-1)..n-1 for n = max - min + 1, and its absolute value is shifted
	 * by min, so min 3 and max 5 give 3..5 inclusive.
	 */
	public final static int randomRange(int min, int max) {
		int rand = random.nextInt() % (max - min + 1);
		return ((rand < 0) ? -rand : rand) + min;
	}

	public final static int randomBelow(int max) {
		// Clearing the sign bit keeps the result in 0..max-1, and max 0 returns 0 instead of
		// dividing by zero.
		return (max == 0) ? 0 : (random.nextInt() << 1 >>> 1) % max;
	}

	public static final void logError(String str) { System.out.println("error:" + str); }

	/**
	 * Returns null when the entry is missing, because data.length then throws, or when decoding
	 * fails; the stack trace is printed.
	 */
	public final static BitmapImage loadImage(String archive, String entry) {
		BitmapImage image = null;
		try {
			byte[] data = loadPackageEntry(archive, entry);
			image = BitmapImage.decode(data, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	public final static BitmapImage[] loadImages(String archive, String[] entries) {
		BitmapImage[] images = null;
		try {
			byte[][] data = loadPackageEntries(archive, entries);
			images = new BitmapImage[entries.length];
			for (int i = 0; i < entries.length; i++) {
				// Requested entries absent from the package stay null in the result.
				if (data[i] != null)
					images[i] = BitmapImage.decode(data[i], data[i].length);

			}
		} catch (Exception e) {
			e.printStackTrace();
			images = null;
		}
		return images;
	}

	public static InputStream openAsset(String path) {
		InputStream stream = null;
		try {
			stream = GameView.context.getAssets().open(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stream;
	}

	/**
	 * Breaks wherever the next character would pass width, even inside a word, and at each
	 * newline, which is consumed. With width 10, four-pixel characters and "abcde", the lines are
	 * "ab", "cd" and "e". Width 0 returns the text as a single line.
	 */
	public static String[] wrapText(String text, int width, TextMeter font) {
		String lines[];
		if (width == 0) {
			lines = new String[] {
				text
			};
		} else
		{
			String str = new String(text);
			int length = str.length();
			int totalWidth = font.measure(str);
			Vector vector = new Vector(totalWidth / width, 4);
			int lineStart = 0;
			int x = 0;
			int pos = 0;
			while (lineStart < length)
			{
				for (; pos < length; pos++)
				{
					char c = str.charAt(pos);
					if (c == '\n')
						break;
					int charWidth = font.measureChar(c);
					if (x + charWidth > width)
						break;
					x += charWidth;
				}

				int carryOver = 0;
				char carried = '\0';
				if (pos < length)
					switch (str.charAt(pos)) {
						case '\n':
							break;

						default:
							carryOver = 1;
							carried = str.charAt(pos);
							break;
					}
				// The character that overflowed starts the next line; its width is counted in x at
				// once, and pos moves past it so it is not measured twice.
				vector.addElement(pos > lineStart ? str.substring(lineStart, pos) : "");
				pos++;
				if (carryOver != 0) {
					lineStart = pos - 1;
					x = font.measureChar(carried);
				} else {
					lineStart = pos;
					x = 0;
				}
			}
			lines = new String[vector.size()];
			int i;
			for (i = 0; i < lines.length; i++) {
				lines[i] = (String)vector.elementAt(i);
			}

		}
		return lines;
	}

	public final static void fillColorRect(CanvasPainter g, int x, int y, int width, int height, int color) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}

	public final static byte[] loadPackageEntry(String archive, String entry) {
		byte[] data = null;
		InputStream is = null;
		try {
			is = GameView.context.getAssets().open(archive);
			DataInputStream ds = new DataInputStream(is);
			if (ds.readUTF().compareTo("PKG0") == 0) {
				int entries = ds.readInt();
				int entrySize = -1;
				int position = 0;
				// Sums the sizes of entries before the match, which gives the match's offset past
				// the table.
				for (int i = 0; i < entries; i++) {
					String name = ds.readUTF();
					int size = ds.readInt();
					if (entry.compareTo(name) == 0)
						entrySize = size;
					if (entrySize == -1)
						position += size;
				}

				// A missing entry returns null after the finally block closes the stream.
				if (entrySize == -1)
					return null;
				data = new byte[entrySize];
				ds.skip(position);
				ds.readFully(data);
				ds.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		} finally {
			closeQuietly(is);
		}
		return data;
	}

	public final static byte[][] loadPackageEntries(String archive, String[] entries) {
		byte[][] data = new byte[entries.length][];
		InputStream is = null;
		try {
			is = GameView.context.getAssets().open(archive);
			DataInputStream ds = new DataInputStream(is);
			// A wrong tag makes the result null; after a read error the partly filled array is
			// returned.
			if (ds.readUTF().compareTo("PKG0") == 0) {
				int entryCount = ds.readInt();
				int[] sizes = new int[entryCount];
				String[] names = new String[entryCount];
				for (int i = 0; i < entryCount; i++) {
					names[i] = ds.readUTF();
					sizes[i] = ds.readInt();
				}

				// Reads in a single pass through the payloads, filling the first requested slot
				// with a matching name and skipping the rest. Null requests never match, and
				// requested names absent from the package stay null.
				for (int j = 0; j < entryCount; j++) {
					int matched = 0;
					for (; matched < entries.length; matched++)
					{
						if (entries[matched] == null)
							continue;
						if (entries[matched].compareTo(names[j]) == 0)
							break;
					}

					if (matched >= entries.length) {
						ds.skip(sizes[j]);
					} else {
						data[matched] = new byte[sizes[j]];
						ds.readFully(data[matched]);
					}
				}

				ds.close();
			} else {
				data = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(is);
		}
		return data;
	}

	/**
	 * Lays characters out in a grid of GameView.charWidth by GameView.lineHeight cells,
	 * lineWidth / charWidth per row, centred on x. For non-empty text lineWidth must be at least
	 * one cell wide, or the remainder by lines throws.
	 */
	public static void drawTextColumns(CanvasPainter g, String text, int x, int y, int lineWidth) {
		int columnWidth = GameView.charWidth;
		int columnHeight = GameView.lineHeight;
		// Short text gets a single row as wide as the text, so xOff centres it. With charWidth 10,
		// lineWidth 55 and 12 characters, columns is 5 and xOff 25, and character 7 lands in row
		// 1, column 2, at x - 5.
		int columns = lineWidth / columnWidth;
		int i = 0;
		if (text.length() > columns) {
			if ((text.length() % columns) == 0)
				i = text.length() / columns;
			else
				i = text.length() / columns + 1;
		} else {
			columns = text.length();
			i = 1;
		}
		int row = 0;
		int col = 0;
		int xOff = (columnWidth * columns) >> 1;
		int yOff = 0;
		for (i = 0; i < text.length(); i++) {
			row = i / columns;
			col = i % columns;
			g.drawChar(text.charAt(i), col * columnWidth + x - xOff, row * columnHeight + y - yOff, 20);
		}

	}

	public static void drawTextOutline(CanvasPainter g, String text, int x, int y, int textColor, int anchor) {
		g.setColor(0);
		g.drawText(text, x - 1, y, anchor);
		g.drawText(text, x + 1, y, anchor);
		g.drawText(text, x, y - 1, anchor);
		g.drawText(text, x, y + 1, anchor);
		g.setColor(textColor);
		g.drawText(text, x, y, anchor);
	}

	/**
	 * Draws black copies two and one pixels off in each of four directions at a fixed spot, then
	 * white text on top.
	 */
	public static void drawOutlinedText(CanvasPainter g, String text) {
		int ofx = 650;
		int ofy = 328;
		g.setColor(0);
		g.drawText(text, ofx - 2, ofy, 0);
		g.drawText(text, ofx + 2, ofy, 0);
		g.drawText(text, ofx, ofy - 2, 0);
		g.drawText(text, ofx, ofy + 2, 0);
		g.drawText(text, ofx - 1, ofy, 0);
		g.drawText(text, ofx + 1, ofy, 0);
		g.drawText(text, ofx, ofy - 1, 0);
		g.drawText(text, ofx, ofy + 1, 0);
		g.setColor(0xffffff);
		g.drawText(text, ofx, ofy, 0);
	}

	/**
	 * Returns null when the record is missing or the store fails; otherwise reads numValues ints
	 * in order.
	 */
	public final static int[] readInts(String recordId, int numValues) {
		int vals[] = new int[numValues];
		byte record[] = accessRecord(true, null, recordId);
		if (record == null) {
			vals = null;
		} else {
			ByteStream bs = new ByteStream(record);
			for (int i = 0; i < numValues; i++)
				vals[i] = bs.readInt();

		}
		return vals;
	}

	public final static String[] readStrings(String recordId, int numValues) {
		String vals[] = new String[numValues];
		byte record[] = accessRecord(true, null, recordId);
		if (record == null) {
			vals = null;
		} else {
			ByteStream bs = new ByteStream(record);
			for (int i = 0; i < numValues; i++)
				vals[i] = bs.readUTF();

		}
		return vals;
	}

	/**
	 * A null array writes nothing.
	 */
	public final static void saveInts(int vals[], String recordId) {
		if (vals != null) {
			ByteStream bs = new ByteStream((byte) 0);
			for (int i = 0; i < vals.length; i++)
				bs.writeInt(vals[i]);

			byte data[] = bs.toByteArray();
			bs.release();
			accessRecord(false, data, recordId);
		}
	}

	public final static void saveBytes(byte vals[], String recordId) {
		if (vals != null) {
			ByteStream bs = new ByteStream((byte) 0);
			for (int i = 0; i < vals.length; i++)
				bs.writeByte(vals[i]);

			byte data[] = bs.toByteArray();
			bs.release();
			accessRecord(false, data, recordId);
		}
	}

	public static void saveStrings(String vals[], String recordId) {
		if (vals != null) {
			ByteStream bs = new ByteStream((byte) 0);
			for (int i = 0; i < vals.length; i++)
				bs.writeUTF(vals[i]);

			byte data[] = bs.toByteArray();
			bs.release();
			accessRecord(false, data, recordId);
		}
	}

	/**
	 * A write first deletes the store, ignoring failure, then reopens it. An empty store gets the
	 * data added; otherwise the first record is overwritten. A read returns the first record, or
	 * null for an empty store. Any failure while opening or accessing yields null, and close
	 * errors are ignored.
	 */
	private static byte[] accessRecord(boolean readOper, byte data[], String recordId) {
		if (data == null && !readOper)
			return null;
		byte record[] = null;
		if (!readOper)
		{
			try {
				RmsStore.deleteStore(recordId);
			}
			catch (Exception _ex) { }
		}
		try {
			RmsStore rs = RmsStore.open(recordId);
			if (rs.getRecordCount() == 0) {
				if (!readOper)
					rs.addRecord(data, data.length);
			} else if (readOper)
				record = rs.readFirstRecord();
			else
				rs.overwriteRecord(data, data.length);
			try {
				rs.close();
			}
			catch (Exception _ex) { }
		} catch (Exception re) {
			record = null;
			return null;
		}
		return record;
	}

	/**
	 * The table is a short count followed by that many UTF strings; an I/O error gives null.
	 */
	public final static String[] readStringTable(String tableFileName) {
		String texts[] = null;
		InputStream is = null;
		try {
			is = GameView.context.getAssets().open(tableFileName);
			DataInputStream ds = new DataInputStream(is);
			int systemTextCount = ds.readShort();
			texts = new String[systemTextCount];
			for (int i = 0; i < systemTextCount; i++)
				texts[i] = ds.readUTF();

		} catch (IOException e) {
			e.printStackTrace();
			texts = null;
		} finally {
			closeQuietly(is);
		}
		return texts;
	}

	/**
	 * Closes an asset stream; a null stream, or a failing close, is ignored.
	 */
	static void closeQuietly(InputStream is) {
		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
		}
	}

	public static final byte[] readHeaderBytes(String recordId) {
		byte bytes[] = new byte[3];
		byte record[] = accessRecord(true, null, recordId);
		if (record == null) {
			bytes = null;
		} else {
			ByteStream bs = new ByteStream(record);
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = bs.readByte();

		}
		return bytes;
	}

	public final static void drawImage(CanvasPainter g, BitmapImage image, int x, int y, int transform) {
		g.drawClipped(image, 0, image.bitmap.getWidth(), image.bitmap.getHeight(), transform, x, y, 20);
	}

	public final static void drawImageMode(CanvasPainter g, BitmapImage image, int x, int y, int anchor, int transform) {
		// Transform 0 uses a plain anchored draw; any other value goes through the clipped,
		// transformed draw.
		if (transform == 0)
			g.drawBitmapAligned(image, x, y, anchor);
		else
			g.drawClipped(image, 0, image.bitmap.getWidth(), image.bitmap.getHeight(), transform, x, y, anchor);
	}

	/**
	 * Draws a black copy one pixel lower, then the text three times under clips: the top half of
	 * GameView.lineHeight in startColor, the next quarter in the channel average, the rest in
	 * endColor. With 16 the bands start at y, y + 8 and y + 12.
	 */
	public static final void drawGradientText(CanvasPainter g, String str, int x, int y, int startColor, int endColor, int anchor) {
		y += 1;
		g.setColor(0);
		g.drawText(str, x, y, anchor);
		int y1 = 0;
		int y2 = 0;
		int y3 = 0;
		y--;
		y1 = y;
		y2 = GameView.lineHeight / 2;
		y += GameView.lineHeight / 2;
		y3 = GameView.lineHeight / 4;
		g.clipRect(0, y1, GameView.layoutWidth, y2);
		g.setColor(startColor);
		g.drawText(str, x, y1, anchor);
		int r1 = startColor >> 16 & 0xff;
		int g1 = startColor >> 8 & 0xff;
		int b1 = startColor & 0xff;
		int r2 = endColor >> 16 & 0xff;
		int g2 = endColor >> 8 & 0xff;
		int b2 = endColor & 0xff;
		g.clipRect(0, y, GameView.layoutWidth, y3);
		// Averages each channel: red 0xff0000 and blue 0x0000ff give 0x7f007f.
		int currentColor = ((r1 + r2 >> 1) << 16) + ((g1 + g2 >> 1) << 8) + (b1 + b2 >> 1);
		g.setColor(currentColor);
		g.drawText(str, x, y1, anchor);
		g.clipRect(0, y1 + GameView.lineHeight / 4 * 3, GameView.layoutWidth, GameView.lineHeight);
		g.setColor(endColor);
		g.drawText(str, x, y1, anchor);
		resetClip(g);
	}

	public static void drawTextShadow(CanvasPainter g, String sShadowText, int iX, int iY, int color, int color_shadow) {
		g.setColor(color_shadow);
		g.drawText(sShadowText, iX, iY - 1, 20);
		g.drawText(sShadowText, iX, iY + 1, 20);
		g.drawText(sShadowText, iX + 1, iY, 20);
		g.drawText(sShadowText, iX - 1, iY, 20);
		g.setColor(color);
		g.drawText(sShadowText, iX, iY, 20);
	}

	/**
	 * numImage holds a row of gW-wide digit glyphs. Each digit is clipped to one gW by gH cell,
	 * with the row shifted left by digit * gW. Digits go right to left, ofx apart, and negative
	 * numbers are drawn as 0.
	 */
	public static void drawNumber(CanvasPainter g, BitmapImage numImage, int gW, int gH, int number, int x, int y, int ofx, int align) {
		if (number < 0)
			number = 0;
		int len = String.valueOf(number).length();
		int off = 0;
		// For 305 with ofx 10, align 4 gives off 20, putting 5 at x + 20, 0 at x + 10 and 3 at x.
		switch (align) {
			case 1:
				off = len * ofx >> 1;
				off -= ofx;
				break;

			case 4:
				off = len * ofx;
				off -= ofx;
				break;

			case 8:
				off = 0;
				off -= ofx;
				break;

			default:
				off = 0;
				break;
		}
		if (number > 0) {
			for (int i = 0; i < len; i++) {
				int digit = number % 10;
				int tmp = x - i * ofx;
				tmp += off;
				g.clipRect(tmp, y, gW, gH);
				g.drawBitmapAligned(numImage, tmp - digit * gW, y, 20);
				number /= 10;
			}

			resetClip(g);
		} else {
			// Zero draws the row unshifted, showing its first glyph.
			int tmp = x;
			tmp += off;
			g.clipRect(tmp, y, gW, gH);
			g.drawBitmapAligned(numImage, tmp, y, 20);
			resetClip(g);
		}
	}

	public final static void resetClip(CanvasPainter g) {
		g.clipRect(0, 0, GameView.layoutWidth, GameView.layoutHeight);
	}

	public final static void setColor(CanvasPainter g, int color) {
		g.setColor(color);
	}
}
