/*
 * Background reader for a SocketClient: construction starts its thread, which calls receive every
 * 100 ms until stop clears the thread field or receive returns false, then disconnects the shared
 * SocketClient instance.
 */
package com.ixvidor.core.event;

final class ClientReceiveThread implements Runnable {
	private SocketClient owner;
	private volatile Thread thread;

	public ClientReceiveThread(SocketClient owner) {
		this.owner = owner;
		this.thread = null;

		if (this.thread == null) {
			this.thread = new Thread(this);
		}

		this.thread.start();
	}

	public final void stop() {
		this.thread = null;
	}

	@Override
	public final void run() {
		final Thread current = Thread.currentThread();
		// The loop ends after stop nulls the field, but only once the current receive call has
		// returned.
		while (this.thread == current) {
			try {
				if (!this.owner.receive()) {
					this.thread = null;
				}
				synchronized (this) {
					this.wait(100L);
				}
				Thread.yield();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		SocketClient.getInstance().disconnect();
	}
}
