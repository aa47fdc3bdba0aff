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
			final TextLayout l = new TextLayout();
			l.kind = packet.readByte();
			l.senderId = packet.readInt();
			l.lineHeight = packet.readInt();
			l.title = packet.readUTF2();
			l.text = packet.readUTF2();
			if (l.kind == 7) {
				l.flagB = packet.readByte();
			}
			l.linkCount = packet.readByte();
			if (l.linkCount > 0) {
				l.names = new String[l.linkCount];
				l.keys = new long[l.linkCount];
				l.marks = new byte[l.linkCount];
				l.colors = new int[l.linkCount];
				for (int i = 0; i < l.linkCount; i++) {
					l.names[i] = packet.readUTF2();
					l.keys[i] = packet.readLong();
					l.marks[i] = packet.readByte();
					l.colors[i] = packet.readInt();
				}
			}
			try {
				l.layout();
				BroadcastBanner.getInstance().addMessage(l);
			} catch (Exception e) {
				System.err.println("接收聊天数据错误!!!!");
			}
			break;
		default:
			break;
		}
	}
}
