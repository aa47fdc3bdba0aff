/*
 * Handles two packets. One stores a mode byte and, when the mode is nonzero, shows a fixed message
 * that carries a one-byte payload. The other reads a layout into a screen chosen by a type byte.
 * Both end by hiding the overlay.
 */
package com.ixvidor.dispatch;

import com.ixvidor.util.ByteStream;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.CharacterCreatePanel;
import com.ixvidor.view.dialog.GameHud;
import com.ixvidor.view.dialog.GuideManager;
import com.ixvidor.view.dialog.Screen;
import com.ixvidor.view.dialog.UiDataLoader;

public final class ViewTypeHandler {

    private static ViewTypeHandler instance = null;

    public static ViewTypeHandler getInstance() {
        if (instance == null) {
            instance = new ViewTypeHandler();
        }
        return instance;
    }

    private byte viewMode = 0;
    private String tipText = null;

    public final void handlePacket(int packetId, ByteStream input) {
        switch (packetId) {
            case 17825798:
                // Any nonzero mode triggers the message. The payload holds the current
                // CharacterCreatePanel choice value and is passed with 0x14 and 1048581 to
                // showMessage.
                viewMode = input.readByte();
                if (viewMode != 0) {
                    ByteStream payload = new ByteStream((byte) 0);
                    payload.writeByte(CharacterCreatePanel.choice.value);
                    GameHud.getInstance().showMessage("强化中，请按返回键打断！", 0x14, 1048581, payload);
                }
                GameView.hideOverlay();
                break;

            case 17825800: {
                byte uiType = input.readByte();

                int screenType;
                // Types 1 and 2 map to screen 16, and 3 and 4 map to 24. Any other value, such as
                // 5, falls to screen 0.
                switch (uiType) {
                    case 1:
                    case 2:
                        screenType = 16;
                        break;

                    case 3:
                    case 4:
                        screenType = 24;
                        break;

                    default:
                        screenType = 0;
                        break;
                }

                Screen screen = GuideManager.getInstance().findByType(screenType);
                UiDataLoader.getInstance().readLayout(input, screen);
                GameView.hideOverlay();
                break;
            }
            default:
                break;
        }

    }

}
