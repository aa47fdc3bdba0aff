/*
 * Handles the UI packets that PacketDispatcher routes as group 2. It stores the server list and
 * loads its UI, adds a newly created player, saves the character id into the login info, or loads
 * the login UI and switches the view. Unknown ids are ignored.
 */
package com.ixvidor.dispatch;

import com.ixvidor.util.ByteStream;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.UiDataLoader;

public final class UiMessageDispatcher {
    private static UiMessageDispatcher instance = null;

    // 服务器列表
    private String[][] serverTable;

    public static UiMessageDispatcher instance() {
        if (instance == null) {
            instance = new UiMessageDispatcher();
        }
        return instance;
    }

    public final void dispatch(int packetId, ByteStream data) {
        switch (packetId) {

            // 服务器列表
            case 16908289:
                // The count byte sizes a new table that replaces the previous one; each entry is
                // three UTF strings, read before the server list UI is loaded.
                byte serverCount = data.readByte();
                serverTable = new String[serverCount][3];
                byte index = 0;

                while (index < serverCount) {
                    serverTable[index][0] = data.readUTF();
                    serverTable[index][1] = data.readUTF();
                    serverTable[index][2] = data.readUTF();
                    ++index;
                }
                // 设置服务器列表数据
                UiDataLoader.getInstance().loadResource(
                        "ui/dat/serverList.ui", 42, true,
                        "ui/dat/serverList.dat");
                break;


            // 创建英雄
            case 16908293:
                // The player is parsed from the rest of the stream and registered before the
                // overlay is hidden.
                ObjectManager.addObject(ObjectManager.createPlayer(data));
                GameView.hideOverlay();
                break;

            case 16908297 :
                // The character id is stored as text under login-info key 6 and saved right away.
                int roleId = data.readInt();
                GameView.setLoginInfo(6, String.valueOf(roleId));
                GameView.saveLoginInfo();
                break;

            case 16908298 :
                // Loads the login UI resources before switching the view to screen 4.
                UiDataLoader.getInstance().loadResource(
                        "ui/dat/login.ui", 20, true,
                        "ui/dat/login.dat");
                GameView.setScreen(4);
                break;
        }

    }
}
