// Stand-in server (not part of the app): 村长's quest, kept per character (offered, accepted, reached,
// done). His 任务 row (see Talk) opens the quest screen (task.ui, 13) or the turn-in screen (14); the
// app's menus accept (0x000F0001 / 0x000F000A with the walk to him), hand in (0x000F0002 → the
// completion screen 82, 0x000F0009 its choice), and the HUD menu's 任务 cell (0x000F0007) asks for the
// quest list (state 15, stubs/screens/taskList.ui) whose rows' menus find the way, tell, give up.
// The mark over 村长 (0x010F0001) follows the quest. A created character's first entry gets the novice
// screen 65 (stubs/screens/novice.ui), whose confirm opens the app's own lesson noviceMM (102); its row
// (0x000200AA) starts the quest guide (TutorialManager), or first the walking practice (screen 86,
// stubs/screens/noviceMove.ui), whose end, the app's screen 87, asks (0x001E0003) for the guide on the
// novice screens: 村长's talk (88, 90: stubs/screens/noviceTalk.ui) and the quest (89, 92:
// noviceTask.ui), a row each. A novice's completed quest brings the screen 93 (stubs/screens/noviceMenu.ui),
// whose back opens the app's menu and noviceMenuSelect (94), whose bag is the novice bag (95,
// stubs/screens/noviceBag.ui): an item put on (0x001E0006) and its back (0x001E0007) bring 96 (noviceMenu.ui
// again), then by the app's 97 the bag on its mounts (98), whose back (0x001E000A) ends the guide. A novice
// who took the lesson's first row is led by TutorialManager: mode 0 through the quest, then modes 1
// (0x010B0046, the bag) and 2 (0x010B0047, the mount) on the pack screen.
package com.ixvidor.standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

final class Quests {
	static final int PICK = 0x000F0004;
	static final int PICK_DONE = 0x000F0005;
	static final int ACCEPT = 0x000F0001;
	static final int HAND_IN = 0x000F0002;
	static final int GIVE_UP = 0x000F0003;
	static final int DETAILS = 0x000F0006;
	static final int LIST = 0x000F0007;
	static final int FIND_WAY = 0x000F0009;
	static final int ACCEPT_WALK = 0x000F000A;
	static final int VIEW = 0x000F000C;
	/** The novice guide's first step (TutorialManager mode 0): 村长's dialog is asked for. */
	static final int GUIDE_TALK = 0x001E0003;
	/** The one quest 村长 gives; its id is the data of his row. */
	static final int QUEST = 1;

	private static final int OFFER = 0x010B0027;
	private static final int TURN_IN = 0x010B0028;
	private static final int COMPLETE = 0x010B002D;
	private static final int LIST_REFRESH = 0x010B002B;
	private static final int MARKS = 0x010F0001;
	private static final int WALK_TO = 0x01040010;
	/** Starts the novice guide of the quest (TutorialManager mode 0). */
	private static final int GUIDE_START = 0x010B0048;
	/** The novice's first screen (stubs/screens/novice.ui, its ListPanel 163: b what confirming does, 1 the app's own noviceMM). */
	private static final int NOVICE_STATE = 65;
	/** The lesson is over (noviceMM's rows, data 1: the quest guide; data 2: the walking practice, then the guide). */
	static final int LESSON_DONE = 0x000200AA;
	/** The walking practice (stubs/screens/noviceMove.ui): its arrows lead to the app's noviceTipsNPC (87). */
	private static final int MOVE_STATE = 86;
	/** After a novice's quest is done (stubs/screens/noviceMenu.ui): its back opens the menu and the app's noviceMenuSelect (94). */
	private static final int MENU_STATE = 93;
	/** The novice bag (stubs/screens/noviceBag.ui: the pack screen with Npcs 197-199), on its equipment (95) or mounts (98). */
	private static final int BAG_STATE = 95;
	private static final int MOUNT_STATE = 98;
	private static final int MOUNT_MENU_STATE = 96;
	/** TutorialManager modes 1 (the bag) and 2 (the mount). */
	private static final int BAG_GUIDE = 0x010B0046;
	private static final int MOUNT_GUIDE = 0x010B0047;
	/** The guide's requests: put on {b bag} (modes 1, 2) or {s slot, i id, b count, b bag} (95, 98); the bag, the mount done. */
	static final int GUIDE_EQUIP = 0x001E0006;
	static final int GUIDE_BAG_DONE = 0x001E0007;
	static final int GUIDE_MOUNT_DONE = 0x001E000A;
	/** The guide's stages after the quest (STATE's second value). */
	private static final int GEAR = 3;
	private static final int MOUNT = 4;
	private static final int LIST_STATE = 15;
	/** The quest screens' text (task.ui child 0) and the list (taskList.ui child 1), by the layout ids the app reads. */
	private static final int TEXT_CHILD = 0;
	private static final int TEXT_ID = 14;
	private static final int LIST_CHILD = 1;
	private static final int LIST_ID = 7;
	/** Mark flags (QuestMarkHandler): 1 "!" a quest to take, 2 "?" one under way. */
	private static final int[] MARK = { 1, 2, 2, 0 };
	/** The reward the completion screen offers (its icon id), which the app sends back. */
	private static final int REWARD = 3;

	private static final int OFFERED = 0;
	private static final int ACCEPTED = 1;
	/** Accepted and 村长 reached again: it can be handed in. */
	private static final int REACHED = 2;
	private static final int DONE = 3;
	private static final String[] STATES = { "offered", "accepted", "reached", "done" };

	private static final String NAME = "\u62dc\u89c1\u6751\u957f"; // 拜见村长
	private static final String TEXT = "\u3010" + NAME + "\u3011\n\u6751\u957f\uff1a\u521d\u6765\u4e4d\u5230\uff0c\u5148\u719f\u6089" // 【拜见村长】 村长：初来乍到，先熟悉
			+ "\u4e00\u4e0b\u8def\uff0c\u518d\u56de\u6765\u89c1\u6211\u3002\n\u5956\u52b1\uff1a\u94dc\u94b1100"; // 一下路，再回来见我。 奖励：铜钱100

	/**
	 * Each character's quest state, its novice guide (1 still to start, 2 the quest, GEAR, MOUNT, 0 none
	 * or done) and the lesson's row taken (1 TutorialManager, 2 the novice screens) (characters are the
	 * stand-in's own objects, one per character).
	 */
	private static final Map<StandIn.Role, int[]> STATE = Collections.synchronizedMap(new WeakHashMap<>());

	private final GameConnection c;
	private final File screens;
	/** The completion screen is up: 0x000F0009 is its choice, not the way to the quest. */
	private boolean completing;
	/** The walking practice was sent: screen 87's 0x001E0003 locked the input, which the answer unlocks. */
	private boolean practising;

	Quests(GameConnection c, File screens) {
		this.c = c;
		this.screens = screens;
	}

	private int[] of(StandIn.Role r) {
		return STATE.computeIfAbsent(r, k -> new int[3]);
	}

	/**
	 * A character made with the create form gets the novice guide on its first entry (quick-start
	 * characters go without it).
	 */
	void created(StandIn.Role r) {
		if (r != null) {
			of(r)[1] = 1;
		}
	}

	/** After the objects of the world: the marks, and the novice screen on a created character's first entry. */
	void entered(StandIn.Role r) throws IOException {
		marks(r);
		if (of(r)[1] == 1) {
			of(r)[1] = 2;
			c.send(Dialogs.SCREEN, Skills.screen(c, NOVICE_STATE, "novice.ui", new Wire.Out().i(-1).b(1).b(0).s(163).b(1)
					.u("\u6b22\u8fce\u6765\u5230\u6751\u5b50\uff01\u5148\u542c\u94f6\u74f6\u513f\u8bb2\u8bb2\u64cd\u4f5c\u3002") // 欢迎来到村子！先听银瓶儿讲讲操作。
					.bytes()), "screen state 65 (novice.ui): the operations lesson next");
		}
	}

	/** 0x000200AA {i data}: the lesson is over; the quest guide starts, or (data 2) the walking practice. */
	void lessonDone(String in, int data) throws IOException {
		c.log(in + "novice lesson done {" + data + "}");
		c.send(Dialogs.CLOSE_ALL, new byte[0], "close the lesson");
		if (c.role() != null) {
			of(c.role())[2] = data;
		}
		if (data == 2) {
			practising = true;
			screen(MOVE_STATE, "noviceMove", "the walking practice");
		} else {
			c.send(GUIDE_START, new byte[0], "novice guide starts (the quest, TutorialManager mode 0)");
		}
		c.ack();
	}

	/** A novice screen of stubs/screens, its .ui and .dat as they are. */
	private void screen(int state, String name, String what) throws IOException {
		byte[] dat = Files.readAllBytes(new File(screens, name + ".dat").toPath());
		c.send(Dialogs.SCREEN, Skills.screen(c, state, name + ".ui", new Wire.Out().i(-1).raw(dat).bytes()),
				"screen state " + state + " (" + name + ".ui): " + what);
	}

	/** 0x001E0003: 村长's dialog; after the walking practice (screen 87 locked the input) the unlock and his talk on the novice screens (88). */
	void guideTalk(String in, String kept) throws IOException {
		if (!practising) {
			Talk.talk(c, in, World.NPC_ID, kept);
			return;
		}
		practising = false;
		c.log(in + "walking practice done");
		c.send(InputLock.LOCK, new Wire.Out().z(false).bytes(), "input unlocked (after screen 87)");
		talkScreen(88, PICK);
	}

	/** 村长's talk on the novice screens (88 the quest to take, 90 to hand in): his greeting and the row 任务. */
	private void talkScreen(int state, int command) throws IOException {
		novice(state, "noviceTalk", Talk.GREETING, "\u4efb\u52a1", command); // 任务
	}

	/** A novice screen of stubs/screens with a text and one row (caption, command, the quest), in place of the one before (screens 88-92 do not hide it). */
	private void novice(int state, String name, String text, String caption, int command) throws IOException {
		c.send(Dialogs.CLOSE_ALL, new byte[0], "close the novice screen before");
		byte[] dat = Files.readAllBytes(new File(screens, name + ".dat").toPath());
		c.send(Dialogs.SCREEN, Skills.screen(c, state, name + ".ui", new Wire.Out().i(-1).raw(dat).u(text).b(1).b(0).u(caption)
				.i(command).i(QUEST).z(true).bytes()), "screen state " + state + " (" + name + ".ui): " + caption + " " + Wire.hex(command));
	}

	/** 0x00060001 on the novice screens' way: the novice bag (95, or 98 on the mounts); false for the plain bag. */
	boolean bag(String in) throws IOException {
		StandIn.Role r = c.role();
		int[] s = r == null ? null : of(r);
		if (s == null || s[2] != 2 || s[1] != GEAR && s[1] != MOUNT) {
			return false;
		}
		int state = s[1] == GEAR ? BAG_STATE : MOUNT_STATE;
		c.log(in + "open the bag (novice guide)");
		byte[] dat = Files.readAllBytes(new File(screens, "noviceBag.dat").toPath());
		c.send(Dialogs.SCREEN, Skills.screen(c, state, "noviceBag.ui", r.bag.screen(new Wire.Out().i(-1).raw(dat))),
				"screen state " + state + " (noviceBag.ui): " + r.bag.describe());
		return true;
	}

	/** The guide's bag steps: an item put on, then the bag done (the mount next), then the mount done (the guide's end). */
	void guide(String in, int id, Wire.In p, int length) throws IOException {
		StandIn.Role r = c.role();
		if (r == null) {
			c.ack();
			return;
		}
		int[] s = of(r);
		Bag b = r.bag;
		if (id == GUIDE_EQUIP) {
			int bag = length == 1 ? p.b() : -1;
			int slot = 0;
			if (bag < 0) {
				slot = p.s();
				p.i();
				p.b();
				bag = p.b();
			} else {
				while (slot < Bag.CAPACITY - 1 && (b.get(bag, slot) == null || b.get(bag, slot).wear < 0)) {
					slot++;
				}
			}
			Bag.Item it = b.wear(bag, slot);
			c.log(in + "novice guide: put on bag=" + bag + " slot=" + slot + (it == null ? " (nothing to wear)" : " " + it.name));
			if (s[2] == 2) {
				b.refreshOn(c, s[1] == MOUNT ? MOUNT_STATE : BAG_STATE);
				b.sendWorn(c);
			} else {
				b.refresh(c, false, true);
			}
		} else if (id == GUIDE_BAG_DONE && s[1] == GEAR) {
			s[1] = MOUNT;
			c.log(in + "novice guide: the bag done");
			if (s[2] == 1) {
				c.send(MOUNT_GUIDE, new byte[0], "novice guide: the mount (TutorialManager mode 2)");
			} else {
				c.send(Dialogs.CLOSE_ALL, new byte[0], "close the novice bag");
				screen(MOUNT_MENU_STATE, "noviceMenu", "the novice's mount: open the menu");
			}
		} else if (id == GUIDE_MOUNT_DONE && s[1] == MOUNT) {
			s[1] = 0;
			c.log(in + "novice guide: the mount done, the guide ends");
			c.send(Dialogs.CLOSE_ALL, new byte[0], "close the novice bag");
		} else {
			c.log(in + "novice guide " + Wire.hex(id) + " (not its step)");
		}
		c.ack();
	}

	/** 0x00070001: a talk with 村长 reaches him for an accepted quest; on the novice screens' way that talk is 90. */
	void talk(String in, int npc, String kept) throws IOException {
		StandIn.Role r = c.role();
		if (r != null && npc == World.NPC_ID && of(r)[0] == ACCEPTED) {
			set(r, of(r), REACHED);
			if (of(r)[1] == 2 && of(r)[2] == 2) {
				c.log(in + "talk npc=" + npc + " (novice screens)");
				talkScreen(90, PICK_DONE);
				return;
			}
		}
		Talk.talk(c, in, npc, kept);
	}

	void handle(String in, int id, Wire.In p, int length) throws IOException {
		StandIn.Role r = c.role();
		int quest = length >= 4 ? p.i() : QUEST;
		c.log(in + "quest " + Wire.hex(id) + " {" + (length >= 4 ? quest : "") + "}" + (r == null ? "" : " state "
				+ STATES[of(r)[0]]));
		if (r == null || quest != QUEST && !(id == FIND_WAY && completing)) {
			c.ack();
			return;
		}
		int[] s = of(r);
		switch (id) {
		case PICK:
		case PICK_DONE:
		case VIEW:
		case DETAILS:
			if (s[0] == DONE || id == VIEW || id == DETAILS) {
				told(s[0] == DONE ? "\u4efb\u52a1\u5df2\u5b8c\u6210" : TEXT); // 任务已完成
			} else if (s[1] == 2 && s[2] == 2) {
				novice(s[0] == OFFERED ? 89 : 92, "noviceTask", TEXT, s[0] == OFFERED ? "\u63a5\u53d7\u5e76\u5bfb\u8def" : "\u4ea4\u4efb\u52a1", // 接受并寻路 交任务
						s[0] == OFFERED ? ACCEPT_WALK : HAND_IN);
			} else {
				c.send(s[0] == OFFERED ? OFFER : TURN_IN, new Wire.Out().i(0).b(1).b(TEXT_CHILD).s(TEXT_ID).u(TEXT).bytes(),
						s[0] == OFFERED ? "quest screen 13 (offer)" : "quest screen 14 (turn in)");
			}
			break;
		case ACCEPT:
		case ACCEPT_WALK:
			if (s[0] == OFFERED) {
				set(r, s, ACCEPTED);
			}
			c.send(Dialogs.CLOSE_ALL, new byte[0], "close the quest screens");
			marks(r);
			if (id == ACCEPT_WALK) {
				walkTo();
			}
			c.ack();
			break;
		case FIND_WAY:
			if (completing) {
				completing = false;
				set(r, s, DONE);
				c.send(Dialogs.CLOSE_ALL, new byte[0], "close the completion screen");
				marks(r);
				told("\u4efb\u52a1\u5b8c\u6210\uff1a" + NAME + "\n\u83b7\u5f97" + (quest == REWARD ? "\u94dc\u94b1100" : "\u5956\u52b1" + quest)); // 任务完成： 获得铜钱100
				if (s[1] == 2) {
					s[1] = GEAR;
					if (s[2] == 1) {
						c.send(BAG_GUIDE, new byte[0], "novice guide: the bag (TutorialManager mode 1)");
					} else {
						screen(MENU_STATE, "noviceMenu", "the novice's reward: open the menu");
					}
				}
			} else {
				c.send(Dialogs.CLOSE_ALL, new byte[0], "close the quest list");
				walkTo();
				c.ack();
			}
			break;
		case HAND_IN:
			c.send(Dialogs.CLOSE_ALL, new byte[0], "close the turn-in screen");
			if (s[0] != REACHED) {
				told("\u8fd8\u6ca1\u6709\u56de\u6765\u89c1\u6751\u957f"); // 还没有回来见村长
				break;
			}
			completing = true;
			c.send(COMPLETE, new Wire.Out().z(s[1] == 2).u(NAME).i(REWARD).bytes(), "completion screen 82, reward " + REWARD);
			break;
		case GIVE_UP:
			if (s[0] == ACCEPTED || s[0] == REACHED) {
				set(r, s, OFFERED);
			}
			marks(r);
			c.send(LIST_REFRESH, list(r).bytes(), "quest list refreshed");
			c.ack();
			break;
		default:
			c.ack();
			break;
		}
	}

	/** 0x000F0007: the quest list screen, one row a quest not done; a row's command says which menu it has. */
	void list(String in) throws IOException {
		c.log(in + "quest list");
		StandIn.Role r = c.role();
		if (r == null) {
			c.ack();
			return;
		}
		byte[] ui = Files.readAllBytes(new File(screens, "taskList.ui").toPath());
		c.send(Dialogs.SCREEN, new Wire.Out().i(LIST_STATE).raw(ui).raw(list(r).bytes()).bytes(), "screen state " + LIST_STATE
				+ " (taskList.ui), quest " + STATES[of(r)[0]]);
	}

	/** The list's layout: i -1, its one entry, the rows (b type, U caption, i command, i quest, z shown). */
	private Wire.Out list(StandIn.Role r) {
		int s = of(r)[0];
		Wire.Out out = new Wire.Out().i(-1).b(1).b(LIST_CHILD).s(LIST_ID).b(s == DONE ? 0 : 1);
		if (s != DONE) {
			int[] commands = { ACCEPT_WALK, FIND_WAY, HAND_IN };
			String[] tags = { "\uff08\u53ef\u63a5\uff09", "\uff08\u8fdb\u884c\u4e2d\uff09", "\uff08\u53ef\u4ea4\uff09" }; // （可接） （进行中） （可交）
			out.b(0).u(NAME + tags[s]).i(commands[s]).i(QUEST).z(true);
		}
		return out;
	}

	private void set(StandIn.Role r, int[] s, int state) {
		s[0] = state;
		c.log("   quest " + QUEST + " of " + r.name + ": " + STATES[state]);
	}

	private void marks(StandIn.Role r) throws IOException {
		int mark = MARK[of(r)[0]];
		Wire.Out out = mark == 0 ? new Wire.Out().i(0) : new Wire.Out().i(1).i(World.NPC_ID).b(mark);
		c.send(MARKS, out.bytes(), mark == 0 ? "marks cleared" : "mark " + mark + " over " + World.NPC_ID);
	}

	private void walkTo() throws IOException {
		c.send(WALK_TO, new Wire.Out().i(World.NPC_ID).i(World.NPC_X).i(World.NPC_Y).bytes(), "walk to " + World.NPC_ID);
	}

	private void told(String text) throws IOException {
		c.send(Dialogs.BOX_MESSAGE, new Wire.Out().b(0).u(text).u("\u786e\u5b9a").u("").i(0).i(0).bytes(), "box flag 0: " + text);
	}
}
