/*
 * Checks a confirm dialog's text fields in order. When every checked field passes, it sends their
 * trimmed texts and the channel code to the server as message 1769478, shows the overlay and
 * closes the activity. Checking and writing happen in one pass, so a failing field stops the press
 * before anything is sent. The cancel button only closes the activity, and any other button does
 * nothing.
 */
package com.ixvidor.dispatch;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.userinterface.ButtonAction;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.MessageDialog;
import com.ixvidor.userinterface.UIActivity;
import com.ixvidor.util.ByteStream;
import com.ixvidor.view.canvas.GameView;

final class ConfirmInputListener extends ButtonAction {
    private ScreenMessageHandler owner;
    private final ButtonItem okButton;
    /**
     * Number of leading entries in fields and minLengths that are checked and sent, so both arrays
     * need at least this many entries.
     */
    private final int fieldCount;
    private final EditItem[] fields;
    private final MessageDialog emptyAction;
    private final byte[] minLengths;
    private final MessageDialog shortAction;
    private final ButtonItem cancelButton;

    ConfirmInputListener(ScreenMessageHandler owner, ButtonItem okButton, int fieldCount, EditItem[] fields, MessageDialog emptyAction, byte[] minLengths, MessageDialog shortAction, ButtonItem cancelButton) {
        super();
        this.owner = owner;
        this.okButton = okButton;
        this.fieldCount = fieldCount;
        this.fields = fields;
        this.emptyAction = emptyAction;
        this.minLengths = minLengths;
        this.shortAction = shortAction;
        this.cancelButton = cancelButton;
    }

    @Override
    public final void onPress(ButtonItem button) {
        if (button == this.okButton) {
            ByteStream stream = new ByteStream((byte) 0);
            for (int i = 0; i < this.fieldCount; ++i) {
                // Trimming comes before both checks and the write, so a field of only spaces
                // counts as empty and "  ab " is sent as "ab".
                String text = this.fields[i].getText().trim();
                int length = text.length();
                if (length == 0) {
                    this.emptyAction.showMessage();
                    return;
                }
                // With minLengths[i] of 3, "ab" (length 2) fails here, and the message body is
                // rebuilt with that minimum on each failure.
                if (length < this.minLengths[i]) {
                    this.shortAction.setBody("输入内容不能小于" + this.minLengths[i] + "个字符,请重新操作!");
                    this.shortAction.showMessage();
                    return;
                }

                stream.writeUTF(text);
            }

            // 参数写入
            int padding = 3 - this.fieldCount;
            // At least three text fields must precede the channel code: with fieldCount 1, two
            // empty strings are added; with 3 or more, none are added.
            if (padding > 0) {
                for (int i = 0; i < padding; ++i) {
                    stream.writeUTF("");
                }
            }
            stream.writeUTF(GameView.channelCode);
            SocketClient.getInstance().sendMessage(1769478, stream);
            GameView.showOverlay();
            UIActivity.instance.finish();
        } else if (button == this.cancelButton) {
            UIActivity.instance.finish();
        }

    }
}
