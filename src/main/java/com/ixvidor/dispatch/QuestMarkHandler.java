/*
 * Clears the head marker on every known object, then sets markers from a server list of object id
 * and flag pairs. Only one packet id is handled and any other is ignored. Because the reset comes
 * first, objects missing from the list end with marker 0.
 */
package com.ixvidor.dispatch;

import com.ixvidor.util.ByteStream;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.actor.SpriteBase;

public final class QuestMarkHandler {

    private static QuestMarkHandler instance = null;

    public static QuestMarkHandler getInstance() {
        if (instance == null) instance = new QuestMarkHandler();
        return instance;
    }

    public static void handlePacket(int packetId, ByteStream in) {
        switch (packetId) {
            case 17760257: {
                int i = 0;
                for (; i < ObjectManager.objects.getSize(); i++) {
                    ObjectManager.objects.get(i).setHeadTip(0);
                }
                i = 0;
                // A count of zero or less stops after this read and leaves every marker at 0.
                int size = in.readInt();
                while (true) {
                    if (i < size) {
                        int objectId = in.readInt();
                        SpriteBase obj = ObjectManager.findById(objectId);
                        // the flag belongs to the entry even when the object is unknown
                        byte flag = in.readByte();
                        if (obj != null) {
                            // Flags map to markers out of order: flag 2 sets 4, flag 3 sets 2 and
                            // flag 4 sets 5. A flag outside 1 to 6 leaves the reset value 0.
                            switch (flag) {
                                case 1:
                                    obj.setHeadTip(1);
                                    break;
                                case 2:
                                    obj.setHeadTip(4);
                                    break;
                                case 3:
                                    obj.setHeadTip(2);
                                    break;
                                case 4:
                                    obj.setHeadTip(5);
                                    break;
                                case 5:
                                    obj.setHeadTip(3);
                                    break;
                                case 6:
                                    obj.setHeadTip(6);
                                    break;
                            }
                        }
                        // The index advances even for unknown objects, so the loop always consumes
                        // exactly size entries.
                        i++;
                    } else {
                        break;
                    }
                }
                break;
            }
        }
    }
}
