package com.ixvidor.dispatch;

/**
 * Handler of group-7 packets (NPC). The client sends 0x00070001 in this group and the server
 * answers through group-11 screens, so no group-7 packet carries anything to read and
 * PacketDispatcher only creates the object.
 */
public final class ClientStateHandler {
    private static ClientStateHandler instance = null;

    public static ClientStateHandler getInstance() {
        if (instance == null) {
            instance = new ClientStateHandler();
        }
        return instance;
    }
}
