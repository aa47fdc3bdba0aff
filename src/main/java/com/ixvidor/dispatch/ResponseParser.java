/*
 * Turns a raw reply body into a Vector of KeyValueEntry objects. The bytes are decoded as UTF-8
 * and cut at every "</br>" by splitBlocks. Each block containing a colon becomes one entry bound
 * to the owning handler. Entries keep reply order, so a duplicate key produces several entries.
 */
package com.ixvidor.dispatch;

import java.util.Vector;

final class ResponseParser {
	private LoginResponseHandler handler;

	public ResponseParser(LoginResponseHandler owner) {
		handler = owner;
	}

	// Splits the text into blocks separated by "</br>".
	private static String[] splitBlocks(String content) {
		int length = content.length();
		Vector targetVector = new Vector();

		int separatorStart = -1;
		String current = "";

		int pos = 0;
		// A '<' starts a separator only when the next four characters are exactly "/br>";
		// otherwise it is kept as text. For example, "a:1</br>b:2</br>" gives "a:1", "b:2" and a
		// final empty block, and empty input gives one empty block.
		while (pos < length) {
			separatorStart = -1;
			if ('<' == content.charAt(pos)) {
				separatorStart = pos + 1;
				if (separatorStart < length
						&& '/' == content.charAt(separatorStart)) {
					separatorStart++;
					if (separatorStart < length
							&& 'b' == content.charAt(separatorStart)) {
						separatorStart++;
						if (separatorStart < length
								&& 'r' == content.charAt(separatorStart)) {
							separatorStart++;
							if (separatorStart < length
									&& '>' == content.charAt(separatorStart)) {
								separatorStart++;
							} else {
								separatorStart = -1;
							}
						} else {
							separatorStart = -1;
						}
					} else {
						separatorStart = -1;
					}
				} else {
					separatorStart = -1;
				}
			}

			if (separatorStart != -1) {
				targetVector.addElement(current);
				current = "";
				pos = separatorStart;
				// Another separator may follow at once.
				continue;
			}

			if (pos < length) {
				char ch = content.charAt(pos);
				current = current + ch;
				pos++;
			} else {
				break;
			}
		}

		targetVector.addElement(current);
		String[] results = new String[targetVector.size()];
		for (int i = 0; i < results.length; i++) {
			results[i] = (String) targetVector.elementAt(i);
		}
		return results;
	}

	public final Vector parseEntries(byte[] packet) {
		Vector result = new Vector();
		String[] lines = null;

		try {
			String decodedString = new String(packet, "UTF-8");
			lines = splitBlocks(decodedString);
		} catch (Exception ignored) {
		}

		for (int i = 0; i < lines.length; i++) {
			if (lines[i].indexOf(':') == -1) {
				continue;
			}
			// The key is the text before the first colon and the value is everything after it,
			// both trimmed, so "x : y:z" yields key "x" and value "y:z".
			String key = lines[i].substring(0, lines[i].indexOf(':')).trim();
			String value = lines[i].substring(lines[i].indexOf(':', 0) + 1)
					.trim();
			result.addElement(new KeyValueEntry(handler, key, value));

		}
		return result;
	}
}
