/*
 * Wraps a socket opened by SocketFactory and hands out data streams that are created on first
 * request and cached until close() clears them and shuts the socket down.
 */
package com.ixvidor.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public final class SocketConnection extends Connection {

	/**
	 * 基于socket的连接
	 */
	private DataOutputStream output;
	private DataInputStream input;

	protected Socket socket = null;

	/**
	 * @return the input
	 */
	public final DataInputStream getInput() throws IOException {
		// The stream is built once, and later calls return the same object until close().
		if (input == null) {
			socket.setSendBufferSize(32768);
			input = new DataInputStream(socket.getInputStream());
		}

		return input;
	}

	/**
	 * @return the output
	 */
	public final DataOutputStream getOutput() throws IOException {
		if (output == null) {
			socket.setReceiveBufferSize(32768);
			output = new DataOutputStream(socket.getOutputStream());
		}

		return output;
	}

	/**
	 * 关闭连接
	 */
	public final void close() {

		// Clearing the cached streams first makes the getters build fresh wrappers if they are
		// called after close; shutdown errors are only printed and never thrown.
		input = null;
		output = null;

		try {
			socket.shutdownInput();
			socket.shutdownOutput();
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
