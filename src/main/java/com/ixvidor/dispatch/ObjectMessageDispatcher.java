/*
 * Applies server packets about the player and the skill panels to ObjectManager and GameHud, with
 * one static switch over the command id. Several commands build SkillSlot objects from the stream
 * and hand them to GameHud. 17039373 sets a focused slot that 17039374 appends after the full
 * skill list, so the order of those two packets shapes the panel list. Each case reads its fields
 * in a fixed order, and unknown ids are ignored without reading.
 */
package com.ixvidor.dispatch;

import com.ixvidor.util.ByteStream;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.actor.Player;
import com.ixvidor.view.actor.SkillSlot;
import com.ixvidor.view.actor.SpriteBase;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.GameHud;
import com.ixvidor.view.dialog.GuideManager;

public final class ObjectMessageDispatcher {
    private static ObjectMessageDispatcher instance = null;

    public static ObjectMessageDispatcher instance() {
        if (instance == null) {
            instance = new ObjectMessageDispatcher();
        }
        return instance;
    }

    /**
     * Static, so the instance returned by instance() is not needed to call it.
     */
    public static void dispatch(int command, ByteStream stream) {
        Player player;
        switch (command) {
            case 17039361:
                ObjectManager.updatePlayer(stream);
                break;
            case 17039365:
                ObjectManager.updatePlayerVitals(stream);
                break;
            case 17039370: {
                // Clearing first leaves cells empty for panels absent from the packet. Layout is a
                // row count, then per row a column count and pairs of an int panel id and a byte
                // column, then a final byte selecting the active row.
                GameHud.clearPanelGrid();
                byte rowCount = stream.readByte();
                for (int row = 0; row < rowCount; ++row) {
                    byte columnCount = stream.readByte();
                    for (int column = 0; column < columnCount; ++column) {
                        int panelId = stream.readInt();
                        SkillSlot panel = GameHud.findPanel(panelId);
                        // The column comes from the stream, not from the loop counter, so entries
                        // within a row may arrive in any order.
                        GameHud.setPanelAt(row, stream.readByte(), panel);
                    }
                }
                GameHud.selectPanelRow(stream.readByte());
                break;
            }

            case 17039372 :
                player = ObjectManager.getPlayer();
                // The guild id precedes the player's role in the guild.
                player.setGuildId(stream.readInt());
                player.setGuildRole(stream.readByte());
                break;
                // 技能状态更新
            case 17039373: {
                int skillId = stream.readInt();
                int iconIndex = stream.readInt();
                int maxValue = stream.readInt();
                byte range = stream.readByte();

                SkillSlot slot = new SkillSlot();
                slot.setEnabled(true);
                slot.setMode(1);
                slot.setIconIndex(iconIndex);
                slot.setSkillId(skillId);
                // The raw value is divided by 120 with integer truncation, so 600 gives 5 and 250
                // gives 2.
                slot.setMaxCount(maxValue / 120);
                slot.setRange(range);
                slot.setCount(1);
                // This slot is not added to the panel list here; 17039374 appends the focused
                // panel at the end of its list.
                GameHud.setFocusedPanel(slot);
                break;
            }
            case 17039374: {
                // Panels are cleared first, so this packet fully replaces the list.
                GameHud.clearPanels();
                // 技能个数
                byte skillCount = stream.readByte();
                for (int i = 0; i < skillCount; ++i) {
                    int skillId = stream.readInt();
                    SkillSlot slot = new SkillSlot();
                    byte slotType = stream.readByte();
                    // The mode is the raw type byte, even for types outside 0 to 3.
                    slot.setMode(slotType);
                    slot.setEnabled(true);

                    // Type 0 tail is icon, max and a short count. Types 1 and 3 add a range byte
                    // and an auto-repeat byte, where 1 means on. Type 2 sends only an icon. Other
                    // types read no tail, and the slot keeps only its mode and enabled flag.
                    switch (slotType) {
                        case 0: {
                            int iconIndex = stream.readInt();
                            int maxCount = stream.readInt() / 120;
                            short count = stream.readShort();
                            slot.setSkillId(skillId);
                            slot.setIconIndex(iconIndex);
                            slot.setMaxCount(maxCount);
                            slot.setCount(count);
                            break;
                        }
                        case 1:
                        case 3: {
                            int iconIndex = stream.readInt();
                            int maxCount = stream.readInt() / 120;
                            byte range = stream.readByte();
                            byte autoRepeat = stream.readByte();
                            // Reset to false first, so a reused value never carries over and only
                            // an explicit 1 turns auto-repeat on.
                            slot.setAutoRepeat(false);
                            if (autoRepeat == 1) {
                                slot.setAutoRepeat(true);
                            }
                            slot.setSkillId(skillId);
                            slot.setIconIndex(iconIndex);
                            slot.setMaxCount(maxCount);
                            slot.setRange(range);
                            slot.setCount(1);
                            break;
                        }
                        case 2: {
                            int iconIndex = stream.readInt();
                            slot.setSkillId(skillId);
                            slot.setIconIndex(iconIndex);
                            slot.setCount(1);
                        }
                    }

                    GameHud.addPanel(slot);
                }
                // Appends the slot GameHud holds as focused, such as the one 17039373 sets, after
                // all listed skills.
                GameHud.addPanel(GameHud.getFocusedPanel());
                break;
            }
            case 17039375: {
                byte updateCount = stream.readByte();
                for (int i = 0; i < updateCount; ++i) {
                    int panelId = stream.readInt();
                    byte count = stream.readByte();
                    boolean charging = stream.readBoolean();
                    SkillSlot panel = GameHud.findPanel(panelId);
                    // A count of -1 leaves the panel's count unchanged, so an entry can start a
                    // charge without touching the count.
                    if (count != -1) {
                        panel.setCount(count);
                    }
                    if (charging) {
                        panel.startCharge();
                    }
                }
                break;
            }
            case 17039376: {
                // targetId is looked up among known objects; when none matches, the player walks
                // to the given point instead.
                int targetId = stream.readInt();
                int targetX = stream.readInt();
                int targetY = stream.readInt();//Y坐标
                // Any move order ends AFK mode before the target is looked up.
                ObjectManager.getPlayer().setAfkMode(false);
                SpriteBase target = ObjectManager.findById(targetId);
                if (target == null) {
                    // The walk target is cleared before walkTo, so the move goes to the point
                    // alone.
                    ObjectManager.getPlayer().setWalkTarget((SpriteBase) null);
                    ObjectManager.getPlayer().walkTo(targetX, targetY);
                    GuideManager.getInstance().clear();
                    GameHud.resetMenus();
                } else {
                    // With a target found, the focused panel becomes the current panel before
                    // handleAction acts on the target.
                    GameHud.setCurrentPanel(GameHud.getFocusedPanel());
                    ObjectManager.getPlayer().handleAction(target);
                    GameHud.resetMenus();
                    GuideManager.getInstance().clear();
                    GameView.hideOverlay();
                }
                break;
            }
            case 17039377:
                GameHud.setExpProgress(stream.readShort());
                break;

            case 17039379 :
                byte state = stream.readByte();
                player = ObjectManager.getPlayer();
                // Logs and skips when no player exists; the state byte is already read, so the
                // stream stays aligned either way.
                if (player == null) {
                    ResourceUtil.logError("更新Player出错，对象不存在");
                    break;
                }
                player.setColorIndex(state);
                break;
            case 17039380:
                byte iconState = stream.readByte();
                // Only states 0 to 4 are applied; any other value leaves the icon state unchanged.
                switch (iconState) {
                    case 0:
                        GameHud.getInstance().setIconState(0);
                        break;
                    case 1:
                        GameHud.getInstance().setIconState(1);
                        break;
                    case 2:
                        GameHud.getInstance().setIconState(2);
                        break;
                    case 3:
                        GameHud.getInstance().setIconState(3);
                        break;
                    case 4:
                        GameHud.getInstance().setIconState(4);
                }
                break;
            case 17039381:
                GameHud.getInstance().cancelMessage();
                break;
            case 17039392:
                // 17039392 turns AFK mode on and 17039394 turns it off.
                ObjectManager.getPlayer().setAfkMode(true);
                break;
            case 17039393:
                ObjectManager.getPlayer().nextTarget();
                break;
            case 17039394:
                ObjectManager.getPlayer().setAfkMode(false);
                break;
            case 17039395:
                boolean hidden = stream.readBoolean();
                GameHud.getInstance().setHideFlag(hidden);
                break;
            case 17039396:
                byte tabPage = stream.readByte();
                GameHud.setTargetMode(tabPage);
                break;

            case 17039633:
                // These cases reach the player through the ObjectManager.player field and let it
                // parse its own section of the stream.
                ObjectManager.player.readSkins(stream);
                break;
            case 17039634:
                ObjectManager.player.readAppearance(stream);
                break;
            case 17039635:
                ObjectManager.player.readBuffs(stream);
                break;
            case 17039636:
                ObjectManager.player.readHitEffect(stream);
                break;
            case 17039637:
                byte petType = stream.readByte();
                ObjectManager.player.setPet(petType);
        }
    }
}
