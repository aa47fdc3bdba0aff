/*
 * Keeps the team roster in GameHud's parallel static arrays in step with four packet ids: a full
 * roster, a disband, and two per-member health updates that find the member by name. All arrays
 * share one index, so a position found in teamNames addresses the same member in every other
 * array. The roster packet reallocates the arrays only when the count changes, and the disband
 * packet zeroes the size and nulls the arrays.
 */
package com.ixvidor.dispatch;

import com.ixvidor.util.ByteStream;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.dialog.GameHud;

public final class TeamTableHandler {
    private static TeamTableHandler instance = null;

    private TeamTableHandler() {}

    public static TeamTableHandler getInstance() {
        if (instance == null) instance = new TeamTableHandler();
        return instance;
    }

    public static void handlePacket(int packetId, ByteStream in) {
        switch (packetId) {
            case 18022405: {
                byte count = in.readByte();
                // A negative count leaves the roster unchanged and reads nothing more, including
                // the trailing auto-mode flag.
                if (count < 0) {
                    break;
                }

                // With an unchanged count the old arrays are reused, which works because every
                // field of each entry is rewritten below.
                if (GameHud.teamSize != count) {
                    GameHud.teamNames = new String[count];
                    GameHud.teamLeader = new boolean[count];
                    GameHud.teamIcons = new int[count];
                    GameHud.teamCounts = new int[count];
                    GameHud.teamHp = new int[count];
                    GameHud.teamMaxHp = new int[count];
                    GameHud.teamPresent = new boolean[count];
                    GameHud.teamSize = count;
                }

                for (int i = 0; i < count; i++) {
                    GameHud.teamPresent[i] = in.readBoolean();
                    GameHud.teamNames[i] = in.readUTF();
                    GameHud.teamLeader[i] = in.readBoolean();
                    // The class byte maps to an icon id out of order: 0 gives 64, 1 gives 67, 2
                    // gives 65, 3 gives 66, and anything else gives 0.
                    switch (in.readByte()) {
                        case 0:
                            GameHud.teamIcons[i] = 64;
                            break;
                        case 1:
                            GameHud.teamIcons[i] = 67;
                            break;
                        case 2:
                            GameHud.teamIcons[i] = 65;
                            break;
                        case 3:
                            GameHud.teamIcons[i] = 66;
                            break;
                        default:
                            GameHud.teamIcons[i] = 0;
                            break;
                    }
                    GameHud.teamCounts[i] = in.readInt();
                    GameHud.teamHp[i] = in.readInt();
                    GameHud.teamMaxHp[i] = in.readInt();
                }

                // The auto-mode flag follows the last entry, so it is read only after all count
                // entries.
                ObjectManager.player.setAutoMode(in.readBoolean());
                break;
            }
            case 18022409:
                // Zeroing the size makes a later roster with a count above zero allocate fresh
                // arrays.
                GameHud.teamSize = 0;
                clear();
                break;
            case 18022411: {
                int len = GameHud.teamNames.length;
                String memberName = in.readUTF();
                int idx = -1;
                for (int i = 0; i < len; i++) {
                    // The first member whose name matches is updated. An unknown name stops before
                    // the remaining ints are read.
                    if (GameHud.teamNames[i].equals(memberName)) {
                        idx = i;
                        break;
                    }
                }
                if (idx < 0) {
                    break;
                }
                // The field order here is count, max HP, then HP, which is the reverse of the
                // roster's HP and max HP order.
                GameHud.teamCounts[idx] = in.readInt();
                GameHud.teamMaxHp[idx] = in.readInt();
                GameHud.teamHp[idx] = in.readInt();
                break;
            }
            case 18022412: {
                int len = GameHud.teamNames.length;
                String memberName = in.readUTF();
                int idx = -1;
                for (int i = 0; i < len; i++) {
                    if (GameHud.teamNames[i].equals(memberName)) {
                        idx = i;
                        break;
                    }
                }
                if (idx < 0) {
                    break;
                }
                // Same lookup as above, but this packet carries no count field.
                GameHud.teamMaxHp[idx] = in.readInt();
                GameHud.teamHp[idx] = in.readInt();
                break;
            }
        }
    }

    /**
     * Only the arrays are nulled and teamSize is left as it is, so the disband case zeroes the
     * size itself before calling this.
     */
    public static void clear() {
        GameHud.teamNames = null;
        GameHud.teamLeader = null;
        GameHud.teamIcons = null;
        GameHud.teamCounts = null;
        GameHud.teamHp = null;
        GameHud.teamMaxHp = null;
        GameHud.teamPresent = null;
    }
}
