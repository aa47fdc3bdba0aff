package com.ixvidor.core.event;

/**
 * Same polling loop as the client reader, but bound to a ConnectionManager: it calls receive every
 * 100 ms until stopped or until receive fails, then disconnects the shared ConnectionManager.
 */
final class ManagerReceiveThread implements Runnable {
	private ConnectionManager owner;
	private volatile Thread thread;

	public ManagerReceiveThread(ConnectionManager owner) {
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
		// stop only nulls the field, so the loop exits once any receive call in progress has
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
		ConnectionManager.getInstance().disconnect();
	}
}
