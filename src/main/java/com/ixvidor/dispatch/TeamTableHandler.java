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
                if (count < 0) {
                    break;
                }

                if (GameHud.itemCount != count) {
                    GameHud.itemNames = new String[count];
                    GameHud.itemSelected = new boolean[count];
                    GameHud.itemIcons = new int[count];
                    GameHud.itemCounts = new int[count];
                    GameHud.itemCurrent = new int[count];
                    GameHud.itemTotal = new int[count];
                    GameHud.itemAvailable = new boolean[count];
                    GameHud.itemCount = count;
                }

                for (int i = 0; i < count; i++) {
                    GameHud.itemAvailable[i] = in.readBoolean();
                    GameHud.itemNames[i] = in.readUTF();
                    GameHud.itemSelected[i] = in.readBoolean();
                    switch (in.readByte()) {
                        case 0:
                            GameHud.itemIcons[i] = 64;
                            break;
                        case 1:
                            GameHud.itemIcons[i] = 67;
                            break;
                        case 2:
                            GameHud.itemIcons[i] = 65;
                            break;
                        case 3:
                            GameHud.itemIcons[i] = 66;
                            break;
                        default:
                            GameHud.itemIcons[i] = 0;
                            break;
                    }
                    GameHud.itemCounts[i] = in.readInt();
                    GameHud.itemCurrent[i] = in.readInt();
                    GameHud.itemTotal[i] = in.readInt();
                }

                ObjectManager.player.setAutoMode(in.readBoolean());
                break;
            }
            case 18022409:
                GameHud.itemCount = 0;
                clear();
                break;
            case 18022411: {
                int len = GameHud.itemNames.length;
                String memberName = in.readUTF();
                int idx = -1;
                for (int i = 0; i < len; i++) {
                    if (GameHud.itemNames[i].equals(memberName)) {
                        idx = i;
                        break;
                    }
                }
                if (idx < 0) {
                    break;
                }
                GameHud.itemCounts[idx] = in.readInt();
                GameHud.itemTotal[idx] = in.readInt();
                GameHud.itemCurrent[idx] = in.readInt();
                break;
            }
            case 18022412: {
                int len = GameHud.itemNames.length;
                String memberName = in.readUTF();
                int idx = -1;
                for (int i = 0; i < len; i++) {
                    if (GameHud.itemNames[i].equals(memberName)) {
                        idx = i;
                        break;
                    }
                }
                if (idx < 0) {
                    break;
                }
                GameHud.itemTotal[idx] = in.readInt();
                GameHud.itemCurrent[idx] = in.readInt();
                break;
            }
        }
    }

    public static void clear() {
        GameHud.itemNames = null;
        GameHud.itemSelected = null;
        GameHud.itemIcons = null;
        GameHud.itemCounts = null;
        GameHud.itemCurrent = null;
        GameHud.itemTotal = null;
        GameHud.itemAvailable = null;
    }
}
