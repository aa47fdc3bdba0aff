/*
 * Sends a name and password typed into a dialog as message 1900558, together with serverId, the
 * channel code and login-info entry 3, then shows the overlay and closes the activity. The name is
 * checked before the password. If one is blank, only the first blank field shows its own message
 * and nothing is sent. Cancel just closes the activity.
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

final class TradeSubmitListener extends ButtonAction {
    private ScreenMessageHandler owner;
    private final ButtonItem okButton;
    private final EditItem nameField;
    private final MessageDialog nameInvalidAction;
    private final EditItem passwordField;
    private final MessageDialog passwordInvalidAction;
    private final int serverId;
    private final ButtonItem cancelButton;

    TradeSubmitListener(ScreenMessageHandler owner, ButtonItem okButton, EditItem nameField, MessageDialog nameInvalidAction, EditItem passwordField, MessageDialog passwordInvalidAction, int serverId, ButtonItem cancelButton) {
        super();
        this.owner = owner;
        this.okButton = okButton;
        this.nameField = nameField;
        this.nameInvalidAction = nameInvalidAction;
        this.passwordField = passwordField;
        this.passwordInvalidAction = passwordInvalidAction;
        this.serverId = serverId;
        this.cancelButton = cancelButton;
    }

    @Override
    public final void onPress(ButtonItem button) {
        if (button == this.okButton) {
            // Blank means empty or spaces only; the texts are checked in trimmed form but sent as
            // typed, including any surrounding spaces.
            if (this.nameField.getText().length() != 0 && !"".equals(this.nameField.getText().trim())) {
                if (this.passwordField.getText().length() != 0 && !"".equals(this.passwordField.getText().trim())) {
                    ByteStream stream = new ByteStream((byte) 0);
                    // Wire order is int serverId, then four UTF strings: name, password, channel
                    // code and login-info entry 3.
                    stream.writeInt(this.serverId);
                    stream.writeUTF(this.nameField.getText());
                    stream.writeUTF(this.passwordField.getText());
                    stream.writeUTF(GameView.channelCode);
                    stream.writeUTF(GameView.getLoginInfo(3));
                    SocketClient.getInstance().sendMessage(1900558, stream);
                    GameView.showOverlay();
                    UIActivity.instance.finish();
                } else {
                    this.passwordInvalidAction.showMessage();
                }
            } else {
                this.nameInvalidAction.showMessage();
            }
        } else if (button == this.cancelButton) {
            UIActivity.instance.finish();
        }

    }
}
