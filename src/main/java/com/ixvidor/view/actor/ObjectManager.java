/*
 * Keeps the scene's sprites in static lists: a main list of every added object, a list of large
 * decorations ordered by posY, and a chase list ordered by distance from the player. createObject
 * builds one object from a ByteStream, using the first byte to pick its kind, and the caller then
 * hands it to addObject. reset keeps the player by adding it back, so createPlayer must run first
 * for the player to stay. addChaseObject reads the player's position, so the player must exist
 * before it is called.
 */
package com.ixvidor.view.actor;

import com.ixvidor.cache.SpriteCache;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.GfxUtil;
import com.ixvidor.util.ItemList;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.util.SpriteEntry;
import com.ixvidor.view.map.Camera;

public final class ObjectManager {
	public static ItemList objects = new ItemList();
	/**
	 * Filled only by addBigObject and emptied only by clearBigObjects; neither reset nor clearAll
	 * touches it.
	 */
	public static ItemList bigObjects = new ItemList();
	public static ItemList chaseObjects = new ItemList();
	/**
	 * Set by setSelected and cleared by reset, clearAll and clearSelected.
	 */
	public static SpriteBase selected;
	public static Player player;
	
	/**
	 * The chase list is emptied here but the big-object list is not, and the player stays set.
	 */
	public static void reset() {
		objects.clear();
		chaseObjects.clear();
		selected = null;
		if (player != null) addObject(player);
	}
	
	/**
	 * Unlike reset, this also drops the player and leaves both the chase and big-object lists as
	 * they were.
	 */
	public static void clearAll() {
		objects.clear();
		selected = null;
		player = null;
	}
	public static Player getPlayer() {
		return player;
	}
	
	/**
	 * Linear scan on the id field that moves the list cursor; returns null when nothing
	 * matches.
	 */
	public static SpriteBase findById(int id) {
		objects.resetCursor();
		SpriteBase obj;
		for (obj = objects.getFirst(); obj != null; obj = objects.next()) {
			if (obj.id == id) 
				return obj;
		}
		obj = null;
		String error = "获得对象错误没有找到指定ID号对象 ID" + id;
		return obj;
	}
	
	public static SpriteBase getSelected()	{
		return selected;
	}
	
	
	
	/**
	 * The result is not added to any list. Kinds 1 and 6 both give a RoleSprite, and 7 reads
	 * through readState rather than readFullState. Any other byte returns null without reading
	 * more of the stream, so the rest of that record stays unread.
	 */
	public static SpriteBase createObject(ByteStream ds) {
		Unit obj;
		
		switch (ds.readByte()) {
		case 1:
		case 6: {
			RoleSprite role = new RoleSprite();
			role.readFullState(ds);
			obj = role;
		} break;
		
		case 2: {
			Monster monster = new Monster();
			monster.readFullState(ds);
			obj = monster;
		} break;
		case 3: {
			NpcSprite npc = new NpcSprite();
			npc.readFullState(ds);
			obj = npc;
		} break;
		
		case 4: {
			Material material = new Material();
			material.readFullState(ds);
			obj = material;
		} break;
		case 5: {
			Decoration decoration = new Decoration();
			obj = decoration;
			// The type 5 body is read inline in the order id, label, sprite id, base action, x, y;
			// changing this order misaligns the stream.
			int id = ds.readInt();
			String name = "增加big" + id;
			String label = ds.readUTF();
			int spriteId = ds.readInt();
			short baseAction = ds.readShort();
			int x = ds.readInt();
			int y = ds.readInt();
			decoration.setHeadHeight(50);
			decoration.posX = x;
			decoration.posY = y;
			decoration.id = id;
			decoration.setAvatarId(spriteId);
			decoration.setBaseAction(baseAction);
			decoration.label = label;
			
			// The decoration takes its animation from the big-flash entry for its sprite id, loops
			// it and starts action 0.
			SpriteEntry flash = SpriteCache.getBigFlash(spriteId);
			decoration.buffer.init(flash.effects, flash.data);
			decoration.facing = 2;
			decoration.state = 0;
			decoration.buffer.setLoop(true);
			decoration.playAction(0);
		} break;
		case 7: {
			Gate gate = new Gate();
			gate.readState(ds);
			obj = gate;
		} break;
		default: obj = null; break;
		}
		System.gc();
		
		return obj;
	}
	
	/**
	 * A null is logged and skipped. Duplicates are not checked, so adding an object twice lists it
	 * twice.
	 */
	public static void addObject(SpriteBase obj) {
		if (obj == null) {
			System.out.println("增加的对象为空!!!");
		} else {
			objects.append(obj);
		}
	}
	
	/**
	 * Objects outside the camera view, padded by 10 and 20, are dropped without notice. The new
	 * object is inserted at the cursor of the first entry with a larger posY. The test is strict,
	 * so an entry with an equal posY does not end the scan.
	 */
	public static void addBigObject(SpriteBase obj) {
		int x = obj.posX;
		int y = obj.posY;
		int spaceX = 10;
		int spaceY = 20;
		if (Camera.isInView(x, y, spaceX, spaceY)) {
			bigObjects.resetCursor();
			
			SpriteBase origin;
			for (origin = bigObjects.getFirst(); origin != null; origin = bigObjects.next()) {
				if (y < origin.posY) {
					bigObjects.insertAfterCursor(obj);
					return;
				}
			}
			bigObjects.add(obj);
			
		}
	}
	
	/**
	 * 判断两个对象之间的距离
	 */
	public static boolean isWithinRange(int originX, int originY, int targetX, int targetY, int range) {
		return GfxUtil.isNear(originX, originY, 1, targetX, targetY, 1 + range);
	}
	
	/**
	 * 加入追逐对象
	 */
	public static void addChaseObject(SpriteBase obj) {
		// Types 0, 5 and 7 are never chased. Type 1 is skipped when paused or hidden, type 2 only
		// when paused, and every other type goes on to the range test.
		switch (obj.type) {
		case 0:
		case 5:
		case 7:
			return;
		case 1:
			if (obj.paused || !obj.visible) return;
			break;
		case 2:
			if (obj.paused) return;
			break;
		default:
			break;
		}
		
		int posX = obj.posX;
		int posY = obj.posY;
		int playerX = player.posX;
		int playerY = player.posY;
		
		// 超出玩家到本对象的逃跑距离区域
		if (!isWithinRange(playerX, playerY, posX, posY, Player.fleeDistance)) return;
		
		// 通过玩家思考距离由近到远排队
		int distanceToObj = GfxUtil.distanceSquared(playerX, playerY, posX, posY);
		chaseObjects.resetCursor();
		SpriteBase item;
		// Squared distances keep the same order as real distances, so no square root is needed.
		// With the player at (0,0) and entries at (3,4)=25 and (6,8)=100, a new object at (5,5)=50
		// stops the scan at the 100 entry.
		for (item = chaseObjects.getFirst(); item != null; item = chaseObjects.next())	{
			if (distanceToObj < GfxUtil.distanceSquared(playerX, playerY, item.posX, item.posY)) {
				chaseObjects.insertAfterCursor(obj);
				return;
			}
		}
		
		chaseObjects.add(obj);
	}
	/**
	 * Only sets the static player. It is not added to the object list until reset runs.
	 */
	public static Player createPlayer(ByteStream ds) {
		Player obj = new Player();
		
		obj.readFullState(ds);
		return player = obj;
	}
	
	/**
	 * All three ints are read before anything else, so the stream stays aligned even when there is
	 * no player. The player is moved only when isOutOfRange reports the new position. A missing
	 * player throws inside the try, and the exception is logged.
	 */
	public static void updatePlayer(ByteStream ds) {
		int playerId = ds.readInt();
		int posX = ds.readInt();
		int posY = ds.readInt();
		try {
			Player player = ObjectManager.player;
			if (player.isOutOfRange(posX, posY)) {
				Camera.centerOn(posX, posY);
				player.placeAt(posX, posY);
			}
		} catch (Exception e) {
			ResourceUtil.logError("更新Player出错，对象不存在" );
			e.printStackTrace();
		}
	}
	
	/**
	 * All four values are read before the null check, so a missing player still uses up its
	 * record.
	 */
	public static void updatePlayerVitals(ByteStream ds) {
		int hp = ds.readInt();
		int maxHp = ds.readInt();
		int mp = ds.readInt();
		int maxMp = ds.readInt();
		
		Player player = ObjectManager.player;
		if (player == null) {
			ResourceUtil.logError("更新Player出错，对象不存在" );
		} else {
			player.hp = hp;
			player.maxHp = maxHp;
			player.mp = mp;
			player.maxMp = maxMp;
		}
	}

	public static void setSelected(SpriteBase obj) {
	  selected = obj;
	}
	
	public static void clearSelected() {
	  selected = null;
	}
	
	public static void clearBigObjects() {
	  bigObjects.clear();
	}
	
	public static void clearChaseObjects() {
	  chaseObjects.clear();
	}
	

}
