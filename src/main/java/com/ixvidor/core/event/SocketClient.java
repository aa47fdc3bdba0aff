/*
 * Holds the main server connection. Messages are framed with a length prefix into sendQueue, and
 * flushSendQueue connects on demand and writes them out. A ClientReceiveThread fills receiveQueue
 * through receive, and dispatchReceived hands those frames to PacketDispatcher. setEndpoint must
 * run before connect, because the handshake sends the stored endpoint values. connect and
 * disconnect also set GameView.connected.
 */
package com.ixvidor.core.event;

import com.ixvidor.cache.GameSettings;
import com.ixvidor.dispatch.PacketDispatcher;
import com.ixvidor.net.SocketConnection;
import com.ixvidor.net.SocketFactory;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CyclicList;
import com.ixvidor.view.dialog.GuideManager;
import com.ixvidor.view.dialog.MessageBox;
import com.ixvidor.view.canvas.GameView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public final class SocketClient {
	private static SocketClient instance = null;
	private static boolean ready = false;
	/**
	 * Holds two ints parsed by setEndpoint and sent as the first two handshake ints.
	 */
	private final static int[] endpoint = new int[2];
	private String address;
	private ClientReceiveThread receiver = null;
    private final int limit = 100;
    private SocketConnection socket = null;
    private DataInputStream input = null;
    private DataOutputStream output = null;

    private CyclicList sendQueue;
    private CyclicList receiveQueue;

    private byte[] xorKey = null;
    
    public SocketClient() {
    	this.sendQueue = new CyclicList();
    	this.receiveQueue = new CyclicList();
    }
  
	public static SocketClient getInstance() {
		if (instance == null) {
			instance = new SocketClient();
		}
		return instance;
	}
	
	/**
	 * Prefixes the payload with its length, optionally scrambles it, and queues the frame. Returns
	 * false only when the stream yields no bytes.
	 */
	private boolean enqueue(ByteStream bytes) {
		byte[] raw = bytes.toByteArray();
		if (raw == null) {
			return false;
		}
		ByteStream message = new ByteStream((byte) 0);
		message.writeInt(raw.length);
		// Scrambling needs both the debug flag and a key, and it never changes the payload length.
		if (GameSettings.debugEnabled && xorKey != null) {
			// scramble the payload in place with the key
	        byte[] key = xorKey;
	        byte value;
	        if (raw != null && key != null) {
	        	int dataLength = raw.length, keyLength = key.length;
	            if (dataLength > 0)
	            {
	                // Changes only indices below both the key length and the last index. With a
	                // 2-byte payload and a 4-byte key, only byte 0 changes here.
	                for (int i = 0; i < keyLength; i++)
	                {
	                    if (i < dataLength - 1)
	                    {
	                        value = raw[i];
	                        raw[i] = (byte)(~value ^ key[i]);
	                    }
	                }
	                // The last byte is XORed with key[0] alone.
	                value = raw[dataLength - 1];
	                raw[dataLength - 1] = (byte)(key[0] ^ value);
	            }
	        }
			message.writeBytes(raw);
		} else {
			message.writeBytes(raw);
		}
		this.sendQueue.addLast(message.toByteArray());
		return true;
	}

	public static void setEndpoint(String partA, String partB) {
		// Parse failures are swallowed, and whichever value was not parsed stays 0. For example,
		// ("12", "x") stores {12, 0}.
		int addr = 0;
		int id = 0;
		try {
			addr = Integer.parseInt(partA);
			id = Integer.parseInt(partB);
		} catch (Exception e) {
			
		}
		endpoint[0] = addr;
		endpoint[1] = id;
	}
	
	/**
	 * Sends a bare message id with no data.
	 */
	public final void send(int message) {
		ByteStream bytes = new ByteStream((byte) 0);
		bytes.writeInt(message);
		this.enqueue(bytes);
		// GuideManager's instance is fetched for every id other than 65539.
		if (message != 65539) {
			GuideManager.getInstance();
		}
	}

	/**
	 * The payload is the id followed by the data bytes, handed to enqueue for framing.
	 */
	public final void sendMessage(int messageId, ByteStream data) {
		ByteStream bytes = new ByteStream((byte) 0);
		bytes.writeInt(messageId);
		bytes.writeBytes(data.toByteArray());
		this.enqueue(bytes);
	}

	public final void setAddress(String host, String port) {
		this.address = host + ":" + port;
	}

	/**
	 * connect to the server.
	 * @return true if connected, false if error happened.
	 */
	public final synchronized boolean connect() {
		// An open socket counts as connected, so no second handshake or reader is started.
		if (this.socket != null) {
			return true;
		}
		this.disconnect();
		try {
			this.socket = (SocketConnection) SocketFactory.open("socket://" + this.address);
			this.input = this.socket.getInput();
			this.output = this.socket.getOutput();

			// handshake: the two endpoint values followed by 20 zero ints
			ByteStream packet = new ByteStream((byte) 0);
			// The handshake is endpoint[0], endpoint[1], then 20 zero ints, so setEndpoint has to
			// run first or both values go out as 0.
			packet.writeInt(endpoint[0]);
			packet.writeInt(endpoint[1]);
			for (int i = 0; i < 20; i++) {
				packet.writeInt(0);
			}
			this.output.write(packet.toByteArray());
			this.output.flush();
			
			// The reader starts after the streams are set and the handshake is flushed, since
			// receive reads the input immediately.
			this.receiver = new ClientReceiveThread(this);
			GameView.connected = true;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			this.disconnect();
			GameView.hideOverlay();
			return false;
		}
	}

	public final void disconnect() {
		try {
			// The reader is stopped before the socket closes, so its loop ends once its read
			// returns.
			if (this.receiver != null) {
				this.receiver.stop();
				this.receiver = null;
			}
			if (this.socket != null) {
				this.socket.close();
				this.socket = null;
			}
			this.receiver = null;
			this.socket = null;

			if (this.output != null) {
				this.output.close();
				this.output = null;
			}
			if (this.input != null) {
				this.input.close();
				this.input = null;
			}
			this.output = null;
			this.input = null;
			// Cleared only if every close above succeeds, because the catch skips this line.
			GameView.connected = false;
		} catch (Exception e) {
		}
	}

	public final boolean receive() {
		try {
			// A failure on this first size read goes to the disconnect handling below.
			int size = this.input.readInt();
			// A size of zero or less ends the batch, and true is returned.
			while (size > 0) {
				byte[] buffer = this.readFrame(size);
				this.receiveQueue.addLast(buffer);
				try {
					size = this.input.readInt();
				} catch (Exception e) {
					return true;
				}
			}
			return true;
		} catch (Exception e) {
			// Tears down the connection, clears the guide, resets the screen and unlocks input,
			// then queues a notice. Returning false stops the reader thread.
			this.disconnect();
			GuideManager.getInstance().clear();
			GameView.setScreen(4);
			GameView.setInputLocked(false);
			GameView.hideOverlay();
			e.printStackTrace();
			MessageBox messageBox = new MessageBox("您已断开连接，请检查您的网络。");
			messageBox.setConfirm("确定", -1, null);
			MessageBox.enqueue(messageBox);
			return false;
		}
	}

	private byte[] readFrame(int size) throws IOException {
		// Reads at most 8192 bytes at a time. A size of 10000 takes reads of 8192 and 1808, and
		// short reads repeat.
		byte[] chunk = new byte[Math.min(size, 8192)];
		ByteArrayOutputStream frame = new ByteArrayOutputStream(chunk.length);
		int remaining = size;
		while (remaining > 0) {
			int count = this.input.read(chunk, 0, Math.min(remaining, chunk.length));
			// A premature end of stream throws EOFException, which lands in receive's disconnect
			// path.
			if (count < 0) {
				throw new EOFException();
			}
			frame.write(chunk, 0, count);
			remaining -= count;
		}
		return frame.toByteArray();
	}

    public final boolean flushSendQueue() {
        if (this.sendQueue == null) {
            return true;
        }
        try {
            int size = this.sendQueue.size();
            if (size != 0) {
                // Connects lazily under the lock. On failure it shows a message and clears the
                // queue.
                if (this.socket == null) {
                    synchronized (this) {
                        if (!this.connect()) {
                            MessageBox.show("连接网络失败", "确定", null, 167837706, 0);
                            this.sendQueue.clear();
                        }
                        GameView.hideOverlay();
                    }
                }
                // A frame is removed only after its write, so an exception keeps it queued for the
                // next flush.
                while ((size = this.sendQueue.size()) != 0) {
                	byte[] data = (byte[])sendQueue.getFirst();
                    if (data != null) {
                        this.output.write(data);
                    }
                    this.sendQueue.removeFirst();
                }
                this.output.flush();
            }
        } catch (Exception e) {
            GameView.hideOverlay();
            return false;
        }
        return true;
    }

    public final void dispatchReceived() {
        while (this.receiveQueue.size() != 0) {
        	// Dispatches head first in arrival order, and removes each frame after dispatch.
        	ByteStream packet = new ByteStream((byte[])receiveQueue.getFirst());
            PacketDispatcher.instance().dispatch(packet);
            this.receiveQueue.removeFirst();
        }
    }
}
