/*
 * Decodes chat packets from a ByteStream into a TextLayout, lays it out and hands it to the
 * BroadcastBanner. handlePacket is static, so packets are handled without going through the lazily
 * created instance.
 */
package com.ixvidor.dispatch;

import com.ixvidor.util.ByteStream;
import com.ixvidor.view.actor.BroadcastBanner;
import com.ixvidor.view.actor.TextLayout;

public final class ChatHandler {
	private static ChatHandler instance = null;

	public static ChatHandler getInstance() {
		if (instance == null) {
			instance = new ChatHandler();
		}
		return instance;
	}

	public static void handlePacket(int messageType, ByteStream packet) {
		switch (messageType) {
		case 17301505:
			final TextLayout message = new TextLayout();
			message.kind = packet.readByte();
			message.senderId = packet.readInt();
			message.lineHeight = packet.readInt();
			message.title = packet.readUTF();
			message.text = packet.readUTF();
			// The extra byte appears only when kind is 7, and it must be read before linkCount or
			// every later field would shift.
			if (message.kind == 7) {
				message.flagB = packet.readByte();
			}
			message.linkCount = packet.readByte();
			// linkCount is a signed byte, so zero or a negative count leaves the four link arrays
			// null and reads no link records. Each record is a name, a long key, a byte mark and
			// an int color, in that order.
			if (message.linkCount > 0) {
				message.names = new String[message.linkCount];
				message.keys = new long[message.linkCount];
				message.marks = new byte[message.linkCount];
				message.colors = new int[message.linkCount];
				for (int i = 0; i < message.linkCount; i++) {
					message.names[i] = packet.readUTF();
					message.keys[i] = packet.readLong();
					message.marks[i] = packet.readByte();
					message.colors[i] = packet.readInt();
				}
			}
			// If layout or the banner throws, the error is printed and the message is dropped, so
			// the exception never leaves handlePacket.
			try {
				message.layout();
				BroadcastBanner.getInstance().addMessage(message);
			} catch (Exception e) {
				System.err.println("接收聊天数据错误!!!!");
			}
			break;
		default:
			break;
		}
	}
}
