/*
 * Handles the OK and cancel buttons of a quantity dialog. OK requires non-blank input, then takes
 * the cell under the cursor of whichever grid on the screen of type 85 has focus. It sends that
 * cell's type, code and id with the typed amount and selectedId as message 1900562, then shows the
 * overlay and closes the activity. Cancel hides the overlay and closes the activity without
 * sending.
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
import com.ixvidor.view.dialog.GridView;
import com.ixvidor.view.dialog.GuideManager;
import com.ixvidor.view.dialog.Screen;

final class SendButtonListener extends ButtonAction {
    private ScreenMessageHandler owner;
    private final ButtonItem okButton;
    private final EditItem inputField;
    private final MessageDialog invalidAction;
    private final int selectedId;
    private final ButtonItem cancelButton;

    SendButtonListener(ScreenMessageHandler owner, ButtonItem okButton, EditItem inputField, MessageDialog invalidAction, int selectedId, ButtonItem cancelButton) {
        this.owner = owner;
        this.okButton = okButton;
        this.inputField = inputField;
        this.invalidAction = invalidAction;
        this.selectedId = selectedId;
        this.cancelButton = cancelButton;
    }

    @Override
    public final void onPress(ButtonItem button) {
        if (button == this.okButton) {
            // Together the two checks reject empty and all-space input; any other text passes,
            // even if it is not a number.
            if (this.inputField.getText().length() != 0 && !"".equals(this.inputField.getText().trim())) {
                // Grid 175 is used unless grid 174 holds focus on that screen.
                Screen screen = GuideManager.getInstance().findByType(85);
                GridView grid = (GridView) screen.findChild(175);
                GridView otherGrid = (GridView) screen.findChild(174);
                // 使用当前获得焦点的格子
                if (screen.getFocused() == otherGrid) {
                    grid = otherGrid;
                }

                ByteStream stream = new ByteStream((byte) 0);
                // The cell index comes from the grid's cursor row and column and indexes its
                // parallel arrays types, slotCodes and itemIds.
                int cell = grid.findCellIndex(grid.cursorRow, grid.cursorCol);
                byte cellType = grid.types[cell];
                short cellCode = grid.slotCodes[cell];
                int cellId = grid.itemIds[cell];
                int amount = 1;

                // If the text is not a valid int, such as "abc" or " 5" with a leading space,
                // parsing throws and amount stays 1.
                try {
                    amount = Integer.parseInt(this.inputField.getText());
                } catch (Exception e) {
                    ;
                }

                // Field order on the wire is byte type, short code, int amount, int item id, then
                // int selectedId.
                stream.writeByte(cellType);
                stream.writeShort(cellCode);
                stream.writeInt(amount);
                stream.writeInt(cellId);
                stream.writeInt(this.selectedId);
                SocketClient.getInstance().sendMessage(1900562, stream);
                GameView.showOverlay();
                UIActivity.instance.finish();
            } else {
                this.invalidAction.showMessage();
            }
        } else if (button == this.cancelButton) {
            GameView.hideOverlay();
            UIActivity.instance.finish();
        }

    }
}
