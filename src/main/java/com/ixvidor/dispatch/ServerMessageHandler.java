/*
 * Turns server messages into updates on game objects: dispatchMessage switches on the message id,
 * reads a type byte and object id (or just an id), finds the object through ObjectManager, and
 * passes it the rest of the stream or values read here. Unknown message ids, unknown type bytes
 * and ids with no live object are ignored. The only state is static: a lazily built singleton, and
 * a flag plus timestamp recording action codes 4 and 5 aimed at the local player.
 */
package com.ixvidor.dispatch;

import com.ixvidor.util.ByteStream;
import com.ixvidor.view.actor.NpcSprite;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.actor.Monster;
import com.ixvidor.view.actor.Player;
import com.ixvidor.view.actor.RoleSprite;
import com.ixvidor.view.actor.SpriteBase;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.map.Camera;
import com.ixvidor.util.GfxUtil;

/**
 * 服务器消息分发处理器。以 msgId 为分发键，解析字节流后调用 ObjectManager 中对应对象的处理方法。
 */
public final class ServerMessageHandler {

	/**
	 * Built on first getInstance call; every handler is static, so dispatching does not depend on
	 * it.
	 */
	private static ServerMessageHandler instance = null;

	/** 玩家自身收到动作码 4 或 5 时置为 true */
	public static boolean recentlyUpdated = false;
	/** 上述置位时的系统时间（毫秒） */
	public static long lastUpdateTime = 0L;

	public static ServerMessageHandler getInstance() {
		if (instance == null) {
			instance = new ServerMessageHandler();
		}
		return instance;
	}

	/**
	 * Each case reads fields in wire order; where reading happens after the lookup, a missing
	 * object leaves those fields unread.
	 */
	public static void dispatchMessage(int msgId, ByteStream in) {
		switch (msgId) {

		case 17104898: {
			// The type byte picks the class for the cast, so a found object of another class
			// throws ClassCastException; type 0 is ignored in this message.
			byte objectType = in.readByte();
			int objectId = in.readInt();
			switch (objectType) {
			case 1:
				RoleSprite role = (RoleSprite) ObjectManager.findById(objectId);
				if (role != null) {
					role.onMoveResult(in);
				}
				break;
			case 2:
				Monster monster = (Monster) ObjectManager.findById(objectId);
				if (monster != null) {
					monster.onMoveResult(in);
				}
				break;
			default:
				break;
			}
			break;
		}
		case 17104899: {// 对象进入
			// createObject parses the whole object from the stream; a null result adds nothing.
			SpriteBase obj = ObjectManager.createObject(in);
			if (obj != null) {
				ObjectManager.addObject(obj);
			}
			break;
		}
		case 17104900: {// 对象离开
			int objectId = in.readInt();
			// Walks the shared list with its internal cursor so removeCursor drops the current
			// entry; the loop stops at the first match, so only one entry with that id is removed.
			ObjectManager.objects.resetCursor();
			SpriteBase leaving = ObjectManager.objects.getFirst();
			while (leaving != null) {
				if (objectId == leaving.id) {
					// Selection and chase targets are cleared first so nothing keeps pointing at
					// the departed object.
					if (leaving.equals(ObjectManager.getSelected())) {
						ObjectManager.clearSelected();
						ObjectManager.clearChaseObjects();
					}
					ObjectManager.objects.removeCursor();
					break;
				}
				leaving = ObjectManager.objects.next();
			}
			break;
		}
		case 17104901: {
			byte objectType = in.readByte();
			int objectId = in.readInt();
			switch (objectType) {
			case 0:
			case 1:
				// Types 0 and 1 both go through the RoleSprite path.
				RoleSprite role = (RoleSprite) ObjectManager.findById(objectId);
				if (role != null) {
					role.readStats(in);
				}
				break;
			case 2:
				Monster monster = (Monster) ObjectManager.findById(objectId);
				if (monster != null) {
					monster.readStats(in);
				}
				break;
			default:
				break;
			}
			break;
		}
		case 17104902: {
			byte type = in.readByte();
			int objectId = in.readInt();
			switch (type) {
			case 0:
				// Unlike other messages, type 0 here is cast to Player and uses its own
				// onAttackPacket.
				Player player = (Player) ObjectManager.findById(objectId);
				if (player != null) {
					player.onAttackPacket(in);
				}
				break;
			case 1:
				RoleSprite role = (RoleSprite) ObjectManager.findById(objectId);
				if (role != null) {
					role.onAttackPacket(in);
				}
				break;
			case 2:
				Monster monster = (Monster) ObjectManager.findById(objectId);
				if (monster != null) {
					monster.onAttackPacket(in);
				}
				break;
			default:
				break;
			}
			break;
		}
		case 17104903: {
			byte objectType = in.readByte();
			int objectId = in.readInt();
			byte action = in.readByte();
			int effectId = in.readInt();
			// Action and effect id are read before any lookup; the flag depends only on the local
			// player's id, so it is set even if that object is not in the list. Example: action 4
			// for the player's id sets the flag and time, action 3 leaves them unchanged.
			if (ObjectManager.player.id == objectId
					&& (action == 4 || action == 5)) {
				recentlyUpdated = true;
				lastUpdateTime = System.currentTimeMillis();
			}
			switch (objectType) {
			case 0:
			case 1:
				RoleSprite role = (RoleSprite) ObjectManager.findById(objectId);
				if (role != null) {
					role.applyAction(action, effectId);
				}
				break;
			case 2:
				Monster monster = (Monster) ObjectManager.findById(objectId);
				if (monster != null) {
					monster.applyAction(action, effectId);
				}
				break;
			default:
				break;
			}
			break;
		}
		case 17104904: {
			// This message carries no type byte; the id must refer to a RoleSprite.
			RoleSprite armorRole = (RoleSprite) ObjectManager.findById(in.readInt());
			if (armorRole != null) {
				armorRole.readAppearance(in);
			}
			break;
		}
		case 17104905: {
			byte objectType = in.readByte();
			int objectId = in.readInt();
			switch (objectType) {
			case 0: {
				Player player = (Player) ObjectManager.findById(objectId);
				if (player != null) {
					player.die();
				}
				break;
			}
			case 1: {
				RoleSprite role = (RoleSprite) ObjectManager.findById(objectId);
				if (role != null) {
					role.die();
				}
				break;
			}
			case 2: {
				Monster monster = (Monster) ObjectManager.findById(objectId);
				if (monster != null) {
					monster.die();
				}
				break;
			}
			default:
				break;
			}
			break;
		}
		case 17104906: {
			RoleSprite role = (RoleSprite) ObjectManager.findById(in.readInt());
			if (role != null) {
				role.readSkins(in);
			}
			break;
		}
		case 17104907: {
			byte objectType = in.readByte();
			int objectId = in.readInt();
			// The level is read before the lookup, so it is consumed even when no role is found.
			short level = in.readShort();
			switch (objectType) {
			case 0:
			case 1:
				RoleSprite role = (RoleSprite) ObjectManager.findById(objectId);
				if (role != null) {
					role.setLevel(level);
					// The trail restarts after the new level is set.
					role.restartTrail();
				}
				break;
			default:
				break;
			}
			break;
		}
		case 17104909: {
			handleArrayUpdate(in);
			break;
		}
		case 17104910: {
			// The type byte is read and discarded; any SpriteBase takes the state byte as its
			// color index.
			in.readByte();
			int objectId = in.readInt();
			byte stateValue = in.readByte();
			SpriteBase targetObj = ObjectManager.findById(objectId);
			if (targetObj != null) {
				targetObj.setColorIndex(stateValue);
			}
			break;
		}
		case 17104911: {
			RoleSprite role = (RoleSprite) ObjectManager.findById(in.readInt());
			if (role != null) {
				// Visibility and position are read only when the role exists; x, y and facing
				// follow only when visible is true, so a hidden role keeps its old position.
				boolean isVisible = in.readBoolean();
				role.visible = isVisible;
				if (isVisible) {
					int x = in.readInt();
					int y = in.readInt();
					byte facing = in.readByte();
					role.placeAt(x, y);
					role.facing = facing;
				}
			}
			break;
		}
		case 17104915: {
			byte objectType = in.readByte();
			int objectId = in.readInt();
			switch (objectType) {
			case 0: {
				Player player = (Player) ObjectManager.findById(objectId);
				if (player != null) {
					player.revive();
				}
				break;
			}
			case 1: {
				RoleSprite role = (RoleSprite) ObjectManager.findById(objectId);
				if (role != null) {
					role.revive();
				}
				break;
			}
			default:
				break;
			}
			// The overlay is hidden for every type byte, whether or not an object was found.
			GameView.hideOverlay();
			break;
		}
		case 17104916: {
			byte objectType = in.readByte();
			int objectId = in.readInt();
			byte sizeValue = in.readByte();
			switch (objectType) {
			case 0: {
				// A type 0 id must refer to a Player, although only the SpriteBase size field is
				// set.
				SpriteBase player = (Player) ObjectManager.findById(objectId);
				if (player != null) {
					player.size = sizeValue;
				}
				break;
			}
			case 1: {
				SpriteBase role = (RoleSprite) ObjectManager.findById(objectId);
				if (role != null) {
					role.size = sizeValue;
				}
				break;
			}
			default:
				break;
			}
			// As with revive, the overlay is hidden for every type byte and lookup result.
			GameView.hideOverlay();
			break;
		}
		case 17104917: {
			RoleSprite role = (RoleSprite) ObjectManager.findById(in.readInt());
			if (role != null) {
				role.readBuffs(in);
			}
			break;
		}
		case 17104918: {
			RoleSprite role = (RoleSprite) ObjectManager.findById(in.readInt());
			if (role != null) {
				role.readHitEffect(in);
			}
			break;
		}
		case 17104919: {
			int id = in.readInt();
			String subtitle = in.readUTF();
			RoleSprite role = (RoleSprite) ObjectManager.findById(id);
			if (role != null) {
				role.subtitle = subtitle;
				// Name offsets are recomputed because the subtitle changed.
				role.applyNameOffsets();
			}
			break;
		}
		case 17104921: {
			// The anchor is refreshed first so the path starts from the player's current anchor,
			// raised by 40.
			ObjectManager.player.updateAnchor();
			int targetId = in.readInt();
			int pX = ObjectManager.player.anchorX;
			int pY = ObjectManager.player.anchorY - 40;
			if (ObjectManager.findById(targetId) != null) {
				// The target's position minus the camera origin is the path end; e.g. posX 500
				// with camera x 200 gives 300.
				GfxUtil.buildPath(pX, pY,
						ObjectManager.findById(targetId).posX - Camera.getCameraX(),
						ObjectManager.findById(targetId).posY - Camera.getCameraY());
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Reads two count-prefixed byte lists in full before the lookup, so the stream is past them
	 * whatever the type. Each byte is sign-extended into the int array, so 0xFF becomes -1; a
	 * count of 0 yields an empty array that is still passed on. Types 0 and 1 go to RoleSprite, 2
	 * to Monster, and 3, which only this message uses, to NpcSprite.
	 */
	private static void handleArrayUpdate(ByteStream in) {
		byte objectType = in.readByte();
		int objectId = in.readInt();
		byte primaryCount = in.readByte();
		int[] primaryAttrs = new int[primaryCount];
		for (int ix = 0; ix < primaryCount; ix++) {
			primaryAttrs[ix] = in.readByte();
		}
		byte secondaryCount = in.readByte();
		int[] secondaryAttrs = new int[secondaryCount];
		for (int ix = 0; ix < secondaryCount; ix++) {
			secondaryAttrs[ix] = in.readByte();
		}
		switch (objectType) {
		case 0:
		case 1:
			RoleSprite role = (RoleSprite) ObjectManager.findById(objectId);
			if (role != null) {
				role.setPrimaryAttrs(primaryAttrs);
				role.setSecondaryAttrs(secondaryAttrs);
			}
			break;
		case 2:
			Monster monster = (Monster) ObjectManager.findById(objectId);
			if (monster != null) {
				monster.setPrimaryAttrs(primaryAttrs);
				monster.setSecondaryAttrs(secondaryAttrs);
			}
			break;
		case 3:
			NpcSprite npc = (NpcSprite) ObjectManager.findById(objectId);
			if (npc != null) {
				npc.setPrimaryAttrs(primaryAttrs);
				npc.setSecondaryAttrs(secondaryAttrs);
			}
			break;
		default:
			break;
		}
	}
}
