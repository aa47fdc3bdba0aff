/*
 * Models one slot of a shortcut bar, which is an item, a skill or a fixed command depending on
 * mode, with an icon, a count, cooldown overlays and flashing borders. The state field drives both
 * update and draw: 0 is ready, 1 draws nothing, 2 is a charge counting remaining down from
 * maxCount, and 3 is a 12-tick cast. When either countdown reaches zero the slot returns to 0 and
 * flashes yellow. Timers only move in update, while draw reads them to size overlays and pick
 * border colours. executeAction reacts to a press by sending socket requests, moving the player or
 * opening menus, or by flashing red when the slot is busy or out of items.
 */
package com.ixvidor.view.actor;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.FrameDrawer;
import com.ixvidor.view.dialog.GameHud;
import com.ixvidor.view.dialog.MenuActions;
import com.ixvidor.view.dialog.MessageBox;
import com.ixvidor.view.dialog.UiDataLoader;
import com.ixvidor.view.dialog.UiImages;
import com.ixvidor.view.map.MapManager;

public final class SkillSlot {
    private boolean enabled;
    private boolean redFlash;
    private boolean greenFlash;
    private boolean yellowFlash;
    /**
     * Holds an item id in mode 0, a skill id in modes 1 and 3, and a command number from 1 to 17
     * in mode 2.
     */
    private int skillId;
    /**
     * Index into UiImages.itemIcons for the icon drawn at the slot position.
     */
    private int iconIndex;
    /**
     * Ticks left in a charge; draw sizes the overlay as remaining * 42 / maxCount.
     */
    private int remaining;
    private int maxCount;
    /**
     * Items left: 0 or less greys out the icon and blocks use in mode 0, and exactly 1 shows no
     * number.
     */
    private int count;
    private int range;
    /**
     * Each flash timer starts at 4, and draw alternates the border colour on even and odd values,
     * so a flash blinks for about four updates.
     */
    private int yellowTimer;
    private int redTimer;
    private int greenTimer;
    private int posX;
    private int posY;
    private boolean autoRepeat;
    /**
     * Ticks left in a cast; startSpell sets it to 12 and the overlay divides by that same 12.
     */
    private int castTimer;
    /**
     * 0 ready, 1 hidden, 2 charging, 3 casting; every draw, update and press branches on it.
     */
    private int state;
    /**
     * Chooses how executeAction treats skillId: 0 item, 1 or 3 skill, 2 shortcut command.
     */
    private int mode = 0;

    private void drawIcon(CanvasPainter ctx, int x, int y) {
        ctx.drawBitmapAligned(UiImages.itemIcons[this.iconIndex], x, y, 20);
    }

    private void drawCount(CanvasPainter ctx, int x, int y) {
        // A count of zero or less covers the whole 42x42 cell with the tiled fill, exactly 1 draws
        // nothing, and larger counts draw the number near the lower right corner.
        if (this.count <= 0) {
            FrameDrawer.drawTiledFill(ctx, x, y, 42, 42);
        } else if (this.count != 1) {
            String countText = (new StringBuilder(String.valueOf(this.count))).toString();
            // The text size is lowered to 12 for the number and set back to 20 right after drawing
            // it.
            GameView.textMeter.setTextSize(12);
            ctx.setColor(16777215);
            ctx.drawText(countText, (x + 44) - 10, (y + 36) - 3, 0);
            GameView.textMeter.setTextSize(20);
        }
    }

    private void startYellowFlash() {
        this.yellowFlash = true;
        // A yellow flash marks a slot that has just become ready again.
        this.yellowTimer = 4;
    }

    public final void update() {
        switch(this.state) {
            case 0:
            case 1:
            default:
                break;
            case 2:
                // A charge ends once remaining reaches zero, so a maxCount of 0 ends on the first
                // update.
                --this.remaining;
                if (this.remaining <= 0) {
                    this.state = 0;
                    this.startYellowFlash();
                }
                break;
            case 3:
                --this.castTimer;
                if (this.castTimer <= 0) {
                    this.state = 0;
                    this.startYellowFlash();
                }
        }

        // The yellow timer counts down on every update even with no flash running, because
        // startYellowFlash resets it to 4 before each new flash.
        --this.yellowTimer;
        if (this.yellowTimer <= 0) {
            this.yellowFlash = false;
        }

        if (this.redFlash) {
            --this.redTimer;
            if (this.redTimer <= 0) {
                this.redFlash = false;
            }
        }

        if (this.greenFlash) {
            --this.greenTimer;
            if (this.greenTimer <= 0) {
                this.greenFlash = false;
            }
        }

    }

    public final void setSkillId(int skillId) {
        this.skillId = skillId;
    }

    public final void draw(CanvasPainter ctx) {
        int x;
        int y;
        // States 0, 2 and 3 draw the icon and count; 2 and 3 add a tiled fill that starts at the
        // slot's top edge and shrinks as the countdown falls.
        switch(this.state) {
            case 0:
                x = this.posX;
                y = this.posY;
                this.drawIcon(ctx, x, y);
                this.drawCount(ctx, x, y);
                break;
            case 1:
            default:
                break;
            case 2:
                // A maxCount of 0 skips the slot so the division is never by zero; with maxCount
                // 30 and remaining 15 the fill is 15 * 42 / 30 = 21 px tall.
                if (this.maxCount != 0) {
                    x = this.posX;
                    y = this.posY;
                    this.drawIcon(ctx, x, y);
                    this.drawCount(ctx, x, y);
                    FrameDrawer.drawTiledFill(ctx, x, y, 42, this.remaining * 42 / this.maxCount);
                }
                break;
            case 3:
                x = this.posX;
                y = this.posY;
                this.drawIcon(ctx, x, y);
                this.drawCount(ctx, x, y);
                // With castTimer 6 the fill is 6 * 42 / 12 = 21 px, half the cell.
                FrameDrawer.drawTiledFill(ctx, x, y, 42, this.castTimer * 42 / 12);
        }

        // Borders are drawn red, then yellow, then green, so a later flash covers an earlier one
        // in the same frame.
        if (this.redFlash) {
            x = this.posX;
            y = this.posY;
            if (this.redTimer % 2 == 0) {
                ctx.setColor(16711680);
            } else {
                ctx.setColor(16777215);
            }

            ctx.strokeRect(x, y, 42, 42);
        }

        if (this.yellowFlash) {
            x = this.posX;
            y = this.posY;
            if (this.yellowTimer % 2 == 0) {
                ctx.setColor(16776960);
            } else {
                ctx.setColor(16777215);
            }

            ctx.strokeRect(x, y, 42, 42);
        }

        if (this.greenFlash) {
            x = this.posX;
            y = this.posY;
            if (this.greenTimer % 2 == 0) {
                ctx.setColor(65280);
            } else {
                ctx.setColor(16777215);
            }

            ctx.strokeRect(x, y, 42, 42);
        }

    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void startRedFlash() {
        this.redTimer = 4;
        this.redFlash = true;
    }

    public final void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }

    public final void setAutoRepeat(boolean autoRepeat) {
        this.autoRepeat = autoRepeat;
    }

    /**
     * Starts the charge from full in any state, whereas startSpell is ignored while a countdown
     * runs.
     */
    public final void startCharge() {
        this.remaining = this.maxCount;
        this.state = 2;
    }

    /**
     * Ends a running charge or cast, so the slot is ready again. A hidden slot stays hidden.
     */
    public final void resetCooldown() {
        switch(this.state) {
            case 2:
            case 3:
                this.remaining = 0;
                this.castTimer = 0;
                this.state = 0;
                break;
            default:
                break;
        }
    }

    public final void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * A running charge or cast is left alone, so pressing again cannot restart either timer.
     */
    public final void startSpell() {
        switch(this.state) {
            case 2:
            case 3:
                break;
            default:
                this.castTimer = 12;
                this.state = 3;
                break;
        }
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void startGreenFlash() {
        this.greenTimer = 4;
        this.greenFlash = true;
    }

    public final void setPosX(int posX) {
        this.posX = posX;
    }

    /**
     * Only a ready slot acts; a hidden slot ignores the press.
     */
    public final void executeAction() {
        switch(this.state) {
            case 0:
                int skill;
                switch(this.mode) {
                    case 0: {
                        // Item slot: use the item, or flash red when none are left
                        skill = this.skillId;
                        if (this.count <= 0) {
                            this.startRedFlash();
                        } else {
                            // A bare message goes out first, then a request carrying the item id;
                            // the request stream is released once it has been sent.
                            SocketClient.getInstance().send(2031623);
                            ByteStream request = new ByteStream((byte)0);
                            request.writeInt(skill);
                            SocketClient.getInstance().sendMessage(1376260, request);
                            request.release();
                        }
                        break;
                    }
                    case 1:
                    case 3: {
                        // Skill slot: sync the player's position, then cast on the selected target
                        skill = this.skillId;
                        // Auto-repeat is started before the requests are built, so it also runs
                        // for this first cast.
                        if (this.autoRepeat) {
                            GameHud.startAutoRepeatCasts();
                        }

                        ByteStream moveRequest = new ByteStream((byte)0);
                        // This needs a selected target, since target.id is read directly.
                        SpriteBase target = ObjectManager.getSelected();
                        Player player = ObjectManager.getPlayer();
                        // Position and facing go out first, then the skill request, and the player's
                        // auto-selection is turned off between the two.
                        moveRequest.writeInt(player.posX);
                        moveRequest.writeInt(player.posY);
                        moveRequest.writeByte(player.facing);
                        SocketClient.getInstance().sendMessage(262146, moveRequest);
                        ByteStream skillRequest = new ByteStream((byte)0);
                        player.setAutoSelect(false);
                        int facing = player.facing;
                        int targetId = target.id;
                        String logText = " 使用技能ID" + skill;
                        // The skill request layout is target id, skill id, then the facing
                        // byte.
                        skillRequest.writeInt(targetId);
                        skillRequest.writeInt(skill);
                        skillRequest.writeByte(facing);
                        SocketClient.getInstance().sendMessage(262147, skillRequest);
                        break;
                    }
                    case 2:
                        // Shortcut slot: skillId selects a facing or a menu action
                        switch(this.skillId) {
                            // Ids 1 to 4 turn the player to facing 0 to 3, make sure action 2 is
                            // running, then call step with that facing.
                            case 1:
                                if (ObjectManager.getPlayer().facing != 0) {
                                    ObjectManager.getPlayer().facing = 0;
                                }

                                if (ObjectManager.getPlayer().getActionCode() != 2) {
                                    ObjectManager.getPlayer().setAction((byte)2);
                                }

                                ObjectManager.getPlayer().step(0);
                                break;
                            case 2:
                                if (ObjectManager.getPlayer().facing != 1) {
                                    ObjectManager.getPlayer().facing = 1;
                                    ObjectManager.getPlayer().setAction((byte)2);
                                }

                                if (ObjectManager.getPlayer().getActionCode() != 2) {
                                    ObjectManager.getPlayer().setAction((byte)2);
                                }

                                ObjectManager.getPlayer().step(1);
                                break;
                            case 3:
                                if (ObjectManager.getPlayer().facing != 2) {
                                    ObjectManager.getPlayer().facing = 2;
                                    ObjectManager.getPlayer().setAction((byte)2);
                                }

                                if (ObjectManager.getPlayer().getActionCode() != 2) {
                                    ObjectManager.getPlayer().setAction((byte)2);
                                }

                                ObjectManager.getPlayer().step(2);
                                break;
                            case 4:
                                if (ObjectManager.getPlayer().facing != 3) {
                                    ObjectManager.getPlayer().facing = 3;
                                    ObjectManager.getPlayer().setAction((byte)2);
                                }

                                if (ObjectManager.getPlayer().getActionCode() != 2) {
                                    ObjectManager.getPlayer().setAction((byte)2);
                                }

                                ObjectManager.getPlayer().step(3);
                                break;
                            case 5:
                                // Commands 5, 6, 8, 9 and 12 show the overlay and then send a bare
                                // message; command 6 first moves MapManager to its home index.
                                GameView.showOverlay();
                                SocketClient.getInstance().send(983047);
                                break;
                            case 6:
                                MapManager.getInstance().moveTo(MapManager.getInstance().getHomeIndex(), true);
                                GameView.showOverlay();
                                SocketClient.getInstance().send(1572865);
                                break;
                            case 7:
                                // Opens the NPC list UI from its .ui and .dat resource files; no
                                // message is sent.
                                UiDataLoader.getInstance().loadResource("ui/dat/NPCList.ui", 62, true, "ui/dat/NPCList.dat");
                                break;
                            case 8:
                                GameView.showOverlay();
                                SocketClient.getInstance().send(393217);
                                break;
                            case 9:
                                GameView.showOverlay();
                                SocketClient.getInstance().send(1245194);
                                break;
                            case 10:
                                // Two labels are passed with two codes in the same order.
                                GameHud.showMenu(new String[]{"邮件发送", "邮件接收"}, new int[]{589843, 589829});
                                break;
                            case 11:
                                MessageBox.show("此功能尚未开放", "确定", "", 0, 0);
                                break;
                            case 12:
                                GameView.showOverlay();
                                SocketClient.getInstance().send(1179652);
                                break;
                            case 13:
                                // A guild id of 0 only shows a message box; otherwise a request
                                // with a 0 byte and the guild id is sent.
                                if (ObjectManager.player.getGuildId() == 0) {
                                    MessageBox.show("您没有帮会，请先加入帮会。", "确定", null, 0, 0);
                                } else {
                                    ByteStream request = new ByteStream((byte)0);
                                    request.writeByte(0);
                                    request.writeInt(ObjectManager.player.getGuildId());
                                    SocketClient.getInstance().sendMessage(917516, request);
                                }
                                break;
                            case 14: {
                                // Commands 14 and 15 select panel row 1 or 0 and send that same
                                // row number as the only request byte.
                                GameHud.selectPanelRow(1);
                                ByteStream request = new ByteStream((byte)0);
                                request.writeByte(1);
                                SocketClient.getInstance().sendMessage(1376264, request);
                                break;
                            }
                            case 15: {
                                GameHud.selectPanelRow(0);
                                ByteStream request = new ByteStream((byte)0);
                                request.writeByte(0);
                                SocketClient.getInstance().sendMessage(1376264, request);
                                break;
                            }
                            case 16:
                                // Commands 16 and 17 only touch the HUD and send nothing from
                                // here.
                                GameHud.cycleTargetMode();
                                break;
                            case 17:
                                GameHud.showMenu(MenuActions.settingsLabels, MenuActions.settingsCodes);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
            default:
                break;
            case 2:
            case 3:
                // A press during a charge or cast only flashes red.
                this.startRedFlash();
        }

    }

    public final void setPosY(int posY) {
        this.posY = posY;
    }

    public final int getMode() {
        return this.mode;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final int getRange() {
        return this.range;
    }

    public final void setRange(int range) {
        this.range = range;
    }

    public final int getSkillId() {
        return this.skillId;
    }

    public final boolean isAutoRepeat() {
        return this.autoRepeat;
    }
}
