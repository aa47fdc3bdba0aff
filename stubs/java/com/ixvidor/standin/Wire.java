// Stand-in server (not part of the app): frame format of the app's socket protocol, shared by the
// stand-in account server and the stand-in game server (see StandIn).
package com.ixvidor.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Frames both ways are {@code int N, int messageId, payload} with N = 4 + payload length, all
 * big-endian. Strings are {@code u16 length + modified UTF-8}, which is what
 * DataOutputStream.writeUTF writes and the app's ByteStream.readUTF reads.
 */
final class Wire {
	/** One message read from a client: its id and the payload after the id. */
	static final class Frame {
		final int id;
		final byte[] payload;

		Frame(int id, byte[] payload) {
			this.id = id;
			this.payload = payload;
		}
	}

	private Wire() {
	}

	/** Reads the 88-byte handshake (int A, int B, 20 zero ints) the app writes after connecting. */
	static int[] readHandshake(DataInputStream in) throws IOException {
		byte[] raw = new byte[88];
		in.readFully(raw);
		DataInputStream d = new DataInputStream(new ByteArrayInputStream(raw));
		return new int[] { d.readInt(), d.readInt() };
	}

	/**
	 * Reads the next frame. Length words below 4 carry no id and are skipped, as are frames too
	 * large for any message of the app (their bytes are read and dropped).
	 */
	static Frame readFrame(DataInputStream in) throws IOException {
		while (true) {
			int size = in.readInt();
			if (size < 4 || size > (1 << 20)) {
				byte[] drop = new byte[8192];
				for (int left = Math.max(size, 0); left > 0; left -= Math.min(left, drop.length)) {
					in.readFully(drop, 0, Math.min(left, drop.length));
				}
				continue;
			}
			int id = in.readInt();
			byte[] payload = new byte[size - 4];
			in.readFully(payload);
			return new Frame(id, payload);
		}
	}

	static byte[] frame(int id, byte[] payload) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(payload.length + 8);
		DataOutputStream d = new DataOutputStream(bytes);
		try {
			d.writeInt(payload.length + 4);
			d.writeInt(id);
			d.write(payload);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	static String hex(int id) {
		return String.format("0x%08X", id);
	}

	/** Thrown by In when a payload is shorter than its fields or holds a malformed string. */
	static final class BadPayload extends RuntimeException {
		private static final long serialVersionUID = 1L;

		BadPayload(IOException cause) {
			super(cause);
		}
	}

	/** Payload reader. */
	static final class In {
		private final DataInputStream d;

		In(byte[] payload) {
			d = new DataInputStream(new ByteArrayInputStream(payload));
		}

		int i() {
			try {
				return d.readInt();
			} catch (IOException e) {
				throw new BadPayload(e);
			}
		}

		short s() {
			try {
				return d.readShort();
			} catch (IOException e) {
				throw new BadPayload(e);
			}
		}

		byte b() {
			try {
				return d.readByte();
			} catch (IOException e) {
				throw new BadPayload(e);
			}
		}

		boolean z() {
			return b() != 0;
		}

		/** The bytes not read yet. */
		int left() {
			try {
				return d.available();
			} catch (IOException e) {
				throw new BadPayload(e);
			}
		}

		String u() {
			try {
				return d.readUTF();
			} catch (IOException e) {
				throw new BadPayload(e);
			}
		}
	}

	/** Payload builder. */
	static final class Out {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private final DataOutputStream d = new DataOutputStream(bytes);

		Out i(int v) {
			try {
				d.writeInt(v);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return this;
		}

		Out s(int v) {
			try {
				d.writeShort(v);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return this;
		}

		Out b(int v) {
			try {
				d.writeByte(v);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return this;
		}

		Out z(boolean v) {
			return b(v ? 1 : 0);
		}

		Out u(String v) {
			try {
				d.writeUTF(v);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return this;
		}

		Out raw(byte[] v) {
			try {
				d.write(v);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return this;
		}

		byte[] bytes() {
			return bytes.toByteArray();
		}
	}

	/** Writes whole frames; one lock per connection so timer and reader never interleave. */
	static final class Sender {
		private final OutputStream out;

		Sender(OutputStream out) {
			this.out = out;
		}

		synchronized void send(byte[]... frames) throws IOException {
			for (byte[] f : frames) {
				out.write(f);
			}
			out.flush();
		}
	}

	static DataInputStream input(InputStream in) {
		return new DataInputStream(new java.io.BufferedInputStream(in));
	}
}
