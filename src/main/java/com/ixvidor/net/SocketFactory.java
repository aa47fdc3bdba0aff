/*
 * Splits a connection string into host and port and opens a plain TCP socket to that endpoint.
 */
package com.ixvidor.net;

import java.io.IOException;
import java.net.Socket;

public final class SocketFactory {

	/**
	 * @param url 连接地址
	 * @return 连接
	 * @throws IOException
	 */
	public static Connection open(String url) throws IOException {
		// 主机名从第9个字符开始，到第一个':'为止
		int offset = 9;

		String host = null;
		int port;
		char[] buf = url.toCharArray();
		int index = 0;
		// The scan looks for the first ':' from position 9 on: if it sits at 20, the host is the
		// 11 characters from 9 to 19 and the port is all text after 20. With no ':', index stays 0
		// and the negative length throws IndexOutOfBoundsException.
		for (int i = offset; i < buf.length; i++) {
			if (buf[i] == ':') {
				index = i;
				break;
			}
		}

		host = new String(buf, offset, index - offset);
		port = Integer.parseInt(new String(buf, index + 1, buf.length - index
				- 1));
		SocketConnection connection = new SocketConnection();
		connection.socket = new Socket(host, port);

		return connection;
	}
}
