/*
 * Keeps client state set by three packets: a new-mail flag, a layout read into the screen of type
 * 28, and a countdown snapshot. Each packet's fields are read from the ByteStream in the order the
 * case expects. The results stay in public fields for other code to read, and nothing in this
 * class updates them afterwards.
 */
package com.ixvidor.dispatch;

import com.ixvidor.util.ByteStream;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.GuideManager;
import com.ixvidor.view.dialog.Screen;
import com.ixvidor.view.dialog.UiDataLoader;

public final class CountdownHandler {

    /**
     * Created on the first getInstance call; every later call returns the same object.
     */
    private static CountdownHandler instance = null;

    public static CountdownHandler getInstance() {
        if (instance == null) {
            instance = new CountdownHandler();
        }
        return instance;
    }

    public boolean hasNewMail;
    public boolean active = false;
    public byte phase = -1;
    public byte stage = -1;
    public long startTime = 0L;
    public long lastUpdate = 0L;
    public int minutes = 0;
    public int seconds = 0;

    /**
     * Ids not matched by a case are ignored, and their input is left unread.
     */
    public final void handlePacket(int packetId, ByteStream input) {
        switch (packetId) {

            case 17367041: {
                byte flag = input.readByte();
                // Any byte other than 1 clears the flag, not just 0.
                if (flag == 1) {
                    this.hasNewMail = true;
                } else {
                    this.hasNewMail = false;
                }
                break;
            }

            case 17367062: {
                Screen screen = GuideManager.getInstance().findByType(28);
                UiDataLoader.getInstance().readLayout(input, screen);
                GameView.hideOverlay();
                break;
            }
            case 17367072: {
                this.active = true;
                this.phase = input.readByte();
                this.stage = input.readByte();
                int totalSeconds = input.readInt();
                // The seconds are split with integer division, so 125 gives 2 minutes and 5
                // seconds; a negative total such as -75 gives -1 and -15, because Java truncates
                // toward zero.
                this.minutes = totalSeconds / 60;
                this.seconds = totalSeconds % 60;
                // Both timestamps come from one clock reading, so elapsed time starts at exactly
                // zero.
                this.lastUpdate = System.currentTimeMillis();
                this.startTime = this.lastUpdate;
                break;
            }
        }

    }
}
