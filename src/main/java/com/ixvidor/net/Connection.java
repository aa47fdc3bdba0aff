/*
 * Empty base type that SocketFactory.open returns; callers cast it to SocketConnection to reach
 * its streams.
 */
package com.ixvidor.net;

public class Connection {

	/**
	 * 连接基类
	 */

	public Connection() {
	}
}
