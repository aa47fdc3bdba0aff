package com.ixvidor.dispatch;

/**
 * Handler of group-7 packets (NPC). The client sends 0x00070001 in this group and the server
 * answers through group-11 screens, so no group-7 packet carries anything to read and
 * PacketDispatcher only creates the object.
 */
public final class NpcHandler {
    private static NpcHandler instance = null;

    public static NpcHandler getInstance() {
        if (instance == null) {
            instance = new NpcHandler();
        }
        return instance;
    }
}
