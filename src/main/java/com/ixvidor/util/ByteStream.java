package com.ixvidor.util;

/**
 * Big-endian byte buffer in which reads and writes share one position. Reads do no bounds checks,
 * so reading past the end throws ArrayIndexOutOfBoundsException.
 */
public final class ByteStream {

	private byte[] buffer;

	private int position = 0;

	private ByteStream() {
		buffer = new byte[16];
		position = 0;
	}

	/**
	 * Creates an empty growable stream; the argument is ignored.
	 */
	public ByteStream(byte unused) {
		this();
	}

	public ByteStream(byte[] data) {
		// Keeps the caller's array itself, so writes that fit are visible in it until the buffer
		// grows.
		buffer = data;
		position = 0;
	}

	private void ensureCapacity(int len) {
		// Grows by exactly len, even when the bytes would just fit. For example, length 16,
		// position 10 and len 6 gives a new length of 22.
		if (position + len >= buffer.length) {
			byte[] newBuffer = new byte[buffer.length + len];
			System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
			buffer = newBuffer;
		}
	}

	private int readUnsignedByte() {
		// Masking yields 0..255 instead of a negative byte value.
		return ((buffer)[position++] & 0xFF);
	}

	public final void writeByte(byte value) {
		ensureCapacity(1);
		buffer[position++] = value;
	}

	public final void writeByte(int value) {
		this.writeByte((byte) value);
	}

	public final void writeLong(long value) {
		ensureCapacity(8);
		// Most significant byte first. writeInt(0x01020304) stores 01 02 03 04 in the same way.
		buffer[position + 7] = (byte) (value >>> 0);
		buffer[position + 6] = (byte) (value >>> 8);
		buffer[position + 5] = (byte) (value >>> 16);
		buffer[position + 4] = (byte) (value >>> 24);
		buffer[position + 3] = (byte) (value >>> 32);
		buffer[position + 2] = (byte) (value >>> 40);
		buffer[position + 1] = (byte) (value >>> 48);
		buffer[position + 0] = (byte) (value >>> 56);
		position = position + 8;
	}

	/**
	 * Writes a two-byte length followed by the modified UTF-8 bytes of the string.
	 */
	public final void writeUTF(String str) {
		// Char 0 is encoded as the two bytes C0 80, and surrogate halves are encoded separately as
		// three bytes each. Only the low 16 bits of the byte length are written.
		int strlen = str.length();
		int utflen = 0;
		int c, count = 0;

		//Find the number of byte required to encode widechar UTF-8
		for (int i = 0; i < strlen; i++) {
			c = str.charAt(i);
			if ((c > 0x0000) && (c <= 0x007F)) {
				//Range of encoded single bytes is from 0x0001 to 0x007F
				utflen++;
			} else if (c > 0x07FF) {
				//Range of encoded three bytes are from 0x0800 to 0xFFFF 
				utflen += 3;
			} else {
				//Range of encoded two bytes are from 0x0080 to 0x07FF
				utflen += 2;
			}
		}

		byte[] bytearr = new byte[utflen + 2];
		bytearr[count++] = (byte) ((utflen >>> 8) & 0xFF);
		bytearr[count++] = (byte) ((utflen >>> 0) & 0xFF);

		int i = 0;
		// Copies leading ASCII directly. The next loop resumes at the first char needing more than
		// one byte.
		for (i = 0; i < strlen; i++) {
			c = str.charAt(i);
			//Check the continuity of ASCII 
			if (!((c > 0x0000) && (c <= 0x007F)))
				break;
			bytearr[count++] = (byte) c;
		}

		for (; i < strlen; i++) {
			c = str.charAt(i);
			if ((c > 0x0000) && (c <= 0x007F)) {
				bytearr[count++] = (byte) c;
			} else if (c > 0x07FF) {
				//encodes three byte format UTF-8
				bytearr[count++] = (byte) (0xE0 | ((c >> 12) & 0x000F));
				bytearr[count++] = (byte) (0x80 | ((c >> 6) & 0x003F));
				bytearr[count++] = (byte) (0x80 | ((c >> 0) & 0x003F));
			} else {
				//encodes two byte format UTF-8
				bytearr[count++] = (byte) (0xC0 | ((c >> 6) & 0x001F));
				bytearr[count++] = (byte) (0x80 | ((c >> 0) & 0x003F));
			}
		}
		writeBytes(bytearr);
	}

	public final void writeShort(short value) {
		ensureCapacity(2);
		buffer[position + 1] = (byte) (value >>> 0);
		buffer[position + 0] = (byte) (value >>> 8);
		position = position + 2;
	}

	public final void writeBoolean(boolean value) {
		ensureCapacity(1);
		buffer[position++] = (byte) (value ? 1 : 0);
	}

	public final void writeBytes(byte[] bytes) {
		if (bytes != null) {
			ensureCapacity(bytes.length);
			System.arraycopy(bytes, 0, buffer, position, bytes.length);
			position += bytes.length;
		}
	}

	public final boolean isNull() {
		return buffer == null;
	}

	public final byte[] subBytes(int n, int size) {
		// A size of -1 means to the end. Sizes that run past the end are clamped.
		if (size == -1) {
			size = buffer.length - n;
		}
		if (n + size > buffer.length) {
			size = buffer.length - n;
		}
		byte[] newBuffer = new byte[size];
		System.arraycopy(buffer, n, newBuffer, 0, size);
		return newBuffer;
	}

	public final void writeShort(int value) {
		this.writeShort((short) value);
	}

	/**
	 * Writes one byte. The values sent this way (selection indices, -1 for none) fit a byte, and
	 * the character create request sends the same two values as bytes.
	 */
	public final void writeSmallInt(int value) {
		this.writeByte((byte) value);
	}

	public final boolean readBoolean() {
		return buffer[position++] != 0;
	}

	/**
	 * Reads a byte
	 */
	public final byte readByte() {
		// Warning: without typecasting you might not get a correct return
		// value on arithmetic calculations
		// Hinweis: ohne typecasting bekommt man unter Umständen ein falsches
		// Ergebnis bei artithmetischen Berechnungen
		return buffer[position++];
	}

	public final void writeInt(int value) {
		ensureCapacity(4);
		buffer[position + 3] = (byte) (value >>> 0);
		buffer[position + 2] = (byte) (value >>> 8);
		buffer[position + 1] = (byte) (value >>> 16);
		buffer[position + 0] = (byte) (value >>> 24);
		position = position + 4;
	}

	public final short readShort() {
		// Warning: without typecasting you might not get a correct return
		// value on arithmetic calculations
		// Hinweis: ohne typecasting bekommt man unter Umständen ein falsches
		// Ergebnis bei artithmetischen Berechnungen

		short value = (short) (((buffer[(position + 1)] & 0xFF) << 0) + ((buffer[(position + 0)] & 0xFF) << 8));
		position = position + 2;
		return value;
	}

	/**
	 * Reads a byte array of the given length from the memory and returns it.
	 * 
	 * @param length
	 *            Determines the number of bytes to read
	 * @return Bytes read
	 */
	public final byte[] readBytes(int length) {
		// The length is clamped to the remaining bytes, and the position advances only by what was
		// copied.
		if (length == -1)
			length = buffer.length - position;
		if ((position + length) > buffer.length) {
			length = buffer.length - position;
		}
		byte[] retVal = new byte[length];
		System.arraycopy(buffer, position, retVal, 0, length);

		position = position + length;

		return retVal;
	}

	public final int readInt() {
		// Warning: without typecasting you might not get a correct return
		// value on arithmetic calculations
		// Hinweis: ohne typecasting bekommt man unter Umständen ein falsches
		// Ergebnis bei artithmetischen Berechnungen
		int value = (((buffer[(position + 3)] & 0xFF) << 0)
				+ ((buffer[(position + 2)] & 0xFF) << 8)
				+ ((buffer[(position + 1)] & 0xFF) << 16) + ((buffer[(position + 0)] & 0xFF) << 24));
		position = position + 4;
		return value;
	}

	public final long readLong() {
		// Warning: without typecasting you might not get a correct return
		// value on arithmetic calculations
		// Hinweis: ohne typecasting bekommt man unter Umständen ein falsches
		// Ergebnis bei artithmetischen Berechnungen
		long value = (((long) (buffer[position + 7] & 0xFF) << 0)
				+ ((long) (buffer[position + 6] & 0xFF) << 8)
				+ ((long) (buffer[position + 5] & 0xFF) << 16)
				+ ((long) (buffer[position + 4] & 0xFF) << 24)
				+ ((long) (buffer[position + 3] & 0xFF) << 32)
				+ ((long) (buffer[position + 2] & 0xFF) << 40)
				+ ((long) (buffer[position + 1] & 0xFF) << 48) + ((long) (buffer[position + 0] & 0xFF) << 56));
		position = position + 8;
		return value;
	}

	/**
	 * Reads a string written by writeUTF.
	 */
	public final String readUTF() {
		String ret = null;

		int ch1 = readUnsignedByte();
		int ch2 = readUnsignedByte();
		int strLength = ((ch1 | ch2) < 0) ? -1 : ((ch1 << 8) + (ch2 << 0));

		if (strLength == -1) {
			System.err.println("Error!! ByteArray: readUTF()");
			ret = "ERROR";
		} else {
			byte[] temparray = readBytes(strLength);
			// A shorter result means the buffer ran out. null is returned, and the position is
			// already at the end.
			if (strLength > temparray.length) { // Memory check
				ret = null;
			} else {
				char[] chararray = new char[strLength];
				int count = 0, chararrcount = 0, c1, c2, c3;

				while (count < strLength) {
					c1 = temparray[count] & 0xff;
					if (c1 > 127)
						break;
					count++;
					chararray[chararrcount++] = (char) c1;
				}

				while (count < strLength) {
					c1 = temparray[count] & 0xff;
					switch (c1 >> 4) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
						// 0xxxxxxx
						count++;
						chararray[chararrcount++] = (char) c1;
						break;
					case 12:
					case 13:
						// 110x xxxx 10xx xxxx
						count += 2;
						chararray[chararrcount++] = (char) (((c1 & 0x1F) << 6) | (temparray[count - 1] & 0x3F));
						break;
					case 14:
						// 1110 xxxx 10xx xxxx 10xx xxxx
						count += 3;
						chararray[chararrcount++] = (char) (((c1 & 0x0F) << 12) | ((temparray[count - 2] & 0x3F) << 6) | ((temparray[count - 1] & 0x3F) << 0));
						break;
					default:
						// 10xx xxxx, 1111 xxxx
						break;
					}
				} // end while

				return new String(chararray, 0, chararrcount);
			}
		}

		return ret;

	}

	public final byte[] toByteArray() {
		// Returns a trimmed copy only when 0 < position < capacity. Otherwise it returns the
		// internal buffer itself, the whole buffer when position is 0.
		return (position < buffer.length && position > 0) ? subBytes(0,
				position) : buffer;
	}

	public final void reset() {
		position = 0;
	}

	public final int getPosition() {
		return position;
	}

	public final void release() {
		// Afterwards isNull is true, and any read, write or getCapacity throws
		// NullPointerException.
		buffer = null;
	}

	public final int getCapacity() {
		return buffer.length;
	}
}
