/*
 * Reads a gatherable map object from a stream and draws it with sprites from the enemy sprite
 * cache. readFullState fills the shared actor fields, keeps the gather time, loads sprites through
 * loadAvatar and starts the looping action 0 through setAction and playAction. render then draws
 * an optional framed hint, the selection marker and the current animation frame through
 * syncBuffer. Per-tick logic, input and mounting are empty, so the object only animates and waits
 * to be selected.
 */
package com.ixvidor.view.actor;

import com.ixvidor.cache.SpriteCache;
import com.ixvidor.util.ActionPlayer;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.SpriteEntry;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.FrameDrawer;
import com.ixvidor.view.dialog.GameHud;
import com.ixvidor.view.map.Camera;

/**
 * Map actor built from an enemy sprite entry. The constructor fixes type 4 and colorIndex 2, and
 * update and handleInput do nothing.
 */
public final class Material extends RoleSprite {
    /**
     * Raw stream value divided by 120, read back through getGatherTime.
     */
    private int gatherTime;
    /**
     * Set only by readFullState when the name matches one of two fixed names, and it makes render
     * draw the hint box; readFullState never sets it back to false.
     */
    private boolean showHint;

    @Override
    public final void renderAt(CanvasPainter ctx, int x, int y, boolean mirrored) {
        // The mirror flag comes from the actor's own field, and frame 3 is drawn at the given
        // point without advancing the animation, unlike syncBuffer.
        this.buffer.setMirrored(this.mirrored);
        this.buffer.setX(x);
        this.buffer.setY(y);
        this.buffer.drawFrame(ctx, 3);
    }

    @Override
    public final void readFullState(ByteStream stream) {
        // The stream is read in this fixed order: id, name, avatar id, base action, level, x, y,
        // then raw gather time, so the sender must write the same layout.
        int id = stream.readInt();
        String materialText = "增加材料" + id;
        String name = stream.readUTF();
        int avatarId = stream.readInt();
        short baseAction = stream.readShort();
        short level = stream.readShort();
        String levelText = "level " + level;
        int posX = stream.readInt();
        int posY = stream.readInt();
        // Integer division truncates, so a raw 250 gives gather time 2 and anything below 120
        // gives 0.
        int gatherTime = stream.readInt() / 120;
        // Materials get a head height of 30 and a one-point HP bar with no MP maximum, whatever
        // the stream held.
        this.setHeadHeight(30);
        this.level = level;
        this.posX = posX;
        this.posY = posY;
        this.setMaxHp(1);
        this.setMaxMp(0);
        this.setHp(1);
        this.setMp(1);
        this.id = id;
        this.gatherTime = gatherTime;
        this.setAvatarId(avatarId);
        this.setBaseAction(baseAction);
        this.label = name;
        this.loadAvatar(avatarId);
        if ("密信残片".equals(name) || "断肠草".equals(name)) {
            this.showHint = true;
        }

        // Facing is always 2 for a material, whatever was read.
        this.facing = 2;
        // This must stay after setBaseAction and loadAvatar. Action 0 selects buffer action
        // baseAction + 0 on the sprites just loaded.
        this.setAction((byte)0);
    }

    @Override
    public final void update() {
    }

    @Override
    public final void loadAvatar(int avatarId) {
        // The entry's effects and data arrays initialise the buffer, replacing any sprites it had.
        SpriteEntry sprites = SpriteCache.getEnemy(avatarId);
        this.buffer.init(sprites.effects, sprites.data);
    }

    @Override
    public final void handleInput() {
    }

    public Material() {
        this.visible = true;
        this.type = 4;
        this.buffer = new ActionPlayer();
        this.setColorIndex((byte)2);
    }

    @Override
    public final void drawHighlight(CanvasPainter ctx, int x, int y) {
        // Only the selected object gets a marker, and it is always the friendly one whatever
        // colorIndex holds, unlike the Unit version.
        if (ObjectManager.getSelected() == this) {
            GameHud.drawFriendlyMarker(ctx, x, y);
        }

    }

    @Override
    public final void setMountMode(byte mountMode) {
    }

    @Override
    public final ActionPlayer getTextureSet() {
        return this.buffer;
    }

    @Override
    public final void setLevel(int level) {
        // This shares the level field with readFullState, so getLevel returns whichever of the two
        // wrote last.
        this.level = level;
    }

    @Override
    public final byte getActionCode() {
        return this.state;
    }

    @Override
    public final int getLevel() {
        return this.level;
    }

    @Override
    public final byte getMountMode() {
        return 0;
    }

    public final int getGatherTime() {
        return this.gatherTime;
    }

    @Override
    public final ActionPlayer getBodyAnim() {
        // A material has no separate body animation, so callers get null.
        return null;
    }

    @Override
    public final void render(CanvasPainter ctx) {
        if (this.showHint) {
            // Outlined hint in a frame above collectable items
            int x = this.posX - Camera.getCameraX();
            // The box bottom sits 10 px below the head-height line: with head height 30 and camera
            // at 0, posY 200 gives y = 200 - 30 + 10 = 180.
            int y = this.posY - Camera.getCameraY() - this.getHeadHeight() + 10;
            String hint = "采我啊";
            // The width adds 8 px of padding on each side, and the box is centred on x by
            // subtracting half of that width.
            int boxWidth = GameView.textMeter.measure(hint) + 16;
            int boxHeight = GameView.lineHeight + 4;
            FrameDrawer.drawFrameStyle(ctx, 13, x - (boxWidth >> 1), y - boxHeight, boxWidth, boxHeight);
            // Two black copies, one shifted right and one shifted down, form a shadow before the
            // main text is drawn on top.
            ctx.setColor(0);
            ctx.drawText(hint, x + 1, y - 2, 33);
            ctx.drawText(hint, x, y + 1 - 2, 33);
            ctx.setColor(16776960);
            ctx.drawText(hint, x, y - 2, 33);
        }

        int x = this.posX - Camera.getCameraX();
        int y = this.posY - Camera.getCameraY();
        ctx.setColor(0);
        // The marker is drawn before the sprite, so the sprite covers it where they overlap.
        this.drawHighlight(ctx, x, y);
        this.syncBuffer(ctx, x, y);
    }

    @Override
    public final void setAction(byte action) {
        // Any action byte is stored and returned by getActionCode, but only 0 changes the
        // animation; other values leave the buffer playing what it had.
        this.state = action;
        switch(action) {
            case 0:
                this.buffer.setLoop(true);
                this.playAction(0);
                break;
            default:
                break;
        }

    }
}
