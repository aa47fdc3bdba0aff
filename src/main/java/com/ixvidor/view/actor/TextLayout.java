/*
 * Builds a coloured, wrapped message from a template. layout adds a channel tag and title for
 * kinds other than 9 and 10. It expands each '*' plus digit into a bracketed name coloured from
 * colors, and keeps one colour per character in charColors. It inserts breaks with wrapText, then
 * wraps twice with ResourceUtil.wrapText: first at a narrower width for wrappedLines, then at the
 * full layout width for fullLines. Each set of lines gets matching rows of per-character colours.
 */
package com.ixvidor.view.actor;

import com.ixvidor.util.ResourceUtil;
import com.ixvidor.view.canvas.GameView;

public final class TextLayout {
	
	public String title;
	public String text;
	public long[] keys;
	public String[] names;
	public int[] colors;
	public byte kind;
	public byte[] marks;
	private int maxWidth;
	public String plainText;
	private int[] charColors;
	private String[] lines;
	private int[][] lineColors;
	private String[] wrappedLines;
	private int[][] wrappedColors;
	private String[] fullLines;
	private int[][] fullColors;
	public byte linkCount;
	public byte flagB;
	public int lineHeight;
	public int senderId;
	
	public TextLayout() {
		// layout later changes maxWidth and leaves it at the full layout width.
		this.maxWidth = GameView.layoutWidth - 30;
		this.plainText = "";
		this.charColors = new int[0];
		this.lines = new String[0];
		this.lineColors = new int[0][];
		this.wrappedLines = new String[0];
		this.wrappedColors = new int[0][];
		this.fullLines = new String[0];
		this.fullColors = new int[0][];
	}
	
	/**
	 * Adds up character widths. When the sum passes maxWidth, the sum resets and the same
	 * character is tried again by i-- followed by i++. A newline is inserted only when a '#'
	 * followed by two digits spans the overflow point. With maxWidth 30 and characters 10 wide,
	 * "ab#12" overflows at '1' and becomes "ab\n#12".
	 */
	private static String wrapText(String str, int maxWidth) {
		char[] chars = str.toCharArray();
		StringBuffer sb = new StringBuffer();
		int widthSum = 0;
		int i = 0;
		
		while (i < chars.length) {
			widthSum += GameView.textMeter.measureChar(chars[i]);
			
			if (widthSum > maxWidth) {
				if (i - 1 <= chars.length - 1) {
					if (chars[i - 3] == '#' && chars[i - 2] >= '0' && chars[i - 2] <= '9' && chars[i - 1] >= '0' && chars[i - 1] <= '9') {
						sb.insert(i - 3, '\n');
					}
				}
				if (i <= chars.length - 1) {
					if (chars[i - 2] == '#' && chars[i - 1] >= '0' && chars[i - 1] <= '9' && chars[i] >= '0' && chars[i] <= '9') {
						sb.insert(i - 2, '\n');
					}
				}
				if (i + 1 <= chars.length - 1) {
					if (chars[i - 1] == '#' && chars[i] >= '0' && chars[i] <= '9' && chars[i + 1] >= '0' && chars[i + 1] <= '9') {
						sb.insert(i - 1, '\n');
					}
				}
				i--;
				widthSum = 0;
			} else {
				sb.append(chars[i]);
			}
			i++;
		}
		return sb.toString();
	}
	
	/**
	 * Returns a copy lengthened by growBy, with the new slots set to fillValue. growArray({5}, 2,
	 * 9) gives {5, 9, 9}.
	 */
	private static int[] growArray(int[] original, int growBy, int fillValue) {
		int oldLen = original.length;
		int newLen = oldLen + growBy;
		int[] result = new int[newLen];
		System.arraycopy(original, 0, result, 0, oldLen);
		for (int i = oldLen; i < newLen; i++) {
			result[i] = fillValue;
		}
		return result;
	}
	
	public final void layout() {
		// With no text, the results of any previous layout stay as they were.
		if (this.text == null) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		if (this.kind != 9 && this.kind != 10) {
			sb.append(BroadcastBanner.channelTags[this.kind]);
			sb.append(this.title);
			sb.append(":");
		}
		// One colour per prefix character, so that charColors[k] matches character k of the built
		// string.
		this.charColors = growArray(new int[0], sb.length(), BroadcastBanner.channelColors[this.kind]);
		char[] chars = this.text.toCharArray();
		int ci = 0;
		while (ci < chars.length) {
			// A '*' is followed by one digit that indexes names and colors. The name and both
			// brackets take that entry's colour, so "*0" with names[0] "Bo" appends "[Bo]" and
			// four copies of colors[0].
			if (chars[ci] == '*') {
				ci++;
				int idx = chars[ci] - 48;
				sb.append('[');
				sb.append(this.names[idx]);
				sb.append(']');
				this.charColors = growArray(this.charColors, this.names[idx].length() + 2, this.colors[idx]);
			} else {
				sb.append(chars[ci]);
				this.charColors = growArray(this.charColors, 1, BroadcastBanner.channelColors[this.kind]);
			}
			ci++;
		}
		this.plainText = sb.toString();
		// This pass uses the maxWidth left by the constructor or by the previous call to layout.
		this.plainText = wrapText(this.plainText, this.maxWidth);
		this.lines = new String[0];
		if (this.kind == 9 || this.kind == 10) {
			this.maxWidth = GameView.layoutWidth >> 1;
		} else {
			this.maxWidth = GameView.layoutWidth - 30;
		}
		{
			// Colours are taken from charColors in order through the running index totalLen, so
			// line i continues where line i - 1 ended.
			this.lines = ResourceUtil.wrapText(this.plainText, this.maxWidth, GameView.textMeter);
			int totalLen = 0;
			this.lineColors = new int[this.lines.length][];
			for (int i = 0; i < this.lines.length; i++) {
				char[] lineChars = this.lines[i].toCharArray();
				this.lineColors[i] = new int[lineChars.length];
				for (int j = 0; j < lineChars.length; j++) {
					this.lineColors[i][j] = this.charColors[totalLen++];
				}
			}
		}
		// The narrower result is saved before lines and lineColors are reused for the full-width
		// pass.
		this.wrappedLines = this.lines;
		this.wrappedColors = this.lineColors;
		this.maxWidth = GameView.layoutWidth;
		{
			this.lines = ResourceUtil.wrapText(this.plainText, this.maxWidth, GameView.textMeter);
			int totalLen = 0;
			this.lineColors = new int[this.lines.length][];
			for (int i = 0; i < this.lines.length; i++) {
				char[] lineChars = this.lines[i].toCharArray();
				this.lineColors[i] = new int[lineChars.length];
				for (int j = 0; j < lineChars.length; j++) {
					this.lineColors[i][j] = this.charColors[totalLen++];
				}
			}
		}
		this.fullLines = this.lines;
		this.fullColors = this.lineColors;
	}
	
	public final String[] getWrappedLines() {
		return this.wrappedLines;
	}
	
	public final int[][] getWrappedColors() {
		return this.wrappedColors;
	}
	
	public final String[] getFullLines() {
		return this.fullLines;
	}
	
	public final int[][] getFullColors() {
		return this.fullColors;
	}
}
