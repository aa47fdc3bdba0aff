/*
 * Shared base for animated map actors: it holds the animation buffer, action numbering, colour and
 * guild data and a particle effect player, and draws them relative to the camera. Screen positions
 * here are posX and posY minus the camera offset, with the label and spark lifted by
 * getHeadHeight(). syncBuffer draws the current frame and advances one frame on each call, then
 * stores the world position as the buffer's anchor.
 */
package com.ixvidor.view.actor;

import com.ixvidor.util.ActionPlayer;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.view.dialog.GameHud;
import com.ixvidor.view.map.Camera;

/**
 * The buffer is not created here, so subclasses must assign it before any draw or action call.
 */
public abstract class Unit extends SpriteBase {
    /**
     * Each row is a fill and outline colour pair picked by colorIndex, so colorIndex must stay
     * between 0 and 4 wherever the label is drawn.
     */
    public static final int[][] colorPairs = new int[][]{{8716164, 3759883}, {65535, 420274}, {16775837, 9918720}, {16733011, 7208995}, {12578815, 35723}};
    boolean mirrored;
    ActionPlayer buffer;
    /**
     * Base buffer action number that playAction adds its offset to.
     */
    public int baseAction;
    int avatarId;
    public int headTip;
    public byte colorIndex;
    private int spriteScale = 1;
    private int tickCount = 0;
    private int guildId = 0;
    private int spareValue;
    private byte guildRole = 0;
    /**
     * Created in the constructor, so the spark, glow and burst helpers can use it on any instance.
     */
    ParticleEffects effectPlayer;

    @Override
    public final int getMaxHp() {
        return this.maxHp;
    }

    @Override
    public final int getMaxMp() {
        return this.maxMp;
    }

    @Override
    public final int getMp() {
        return this.mp;
    }

    @Override
    public final int getColorIndex() {
        return this.colorIndex;
    }

    @Override
    public final int getHeadTip() {
        return this.headTip;
    }

    public final void startSpark() {
        this.effectPlayer.startSpark();
    }

    public final void startGlow() {
        this.effectPlayer.startGlow();
    }

    public final boolean isActionDone() {
        return this.buffer.isFinished();
    }

    public final int getSpareValue() {
        return this.spareValue;
    }

    public final int getGuildId() {
        return this.guildId;
    }

    public final byte getGuildRole() {
        return this.guildRole;
    }

    /**
     * Colour indexes 0, 1, 2 and 4 get the friendly marker, 3 the hostile one, and any other value
     * gets none.
     */
    public void drawHighlight(CanvasPainter ctx, int x, int y) {
        if (ObjectManager.getSelected() == this) {
            switch(this.colorIndex) {
                case 0:
                case 1:
                case 2:
                case 4:
                    GameHud.drawFriendlyMarker(ctx, x, y);
                    return;
                case 3:
                    GameHud.drawHostileMarker(ctx, x, y);
                default:
            }
        }
    }

    public final void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public final void syncBuffer(CanvasPainter ctx, int x, int y) {
        // Mirror flag and screen position must be set before draw, and nextFrame runs after it, so
        // the frame shown is the one chosen before this call.
        this.buffer.setMirrored(this.mirrored);
        this.buffer.setX(x);
        this.buffer.setY(y);
        this.buffer.draw(ctx);
        this.buffer.nextFrame();
        // The anchor is the world position, not the screen point passed in.
        this.buffer.setAnchorX(this.posX);
        this.buffer.setAnchorY(this.posY);
    }

    @Override
    public final void setColorIndex(byte colorIndex) {
        this.colorIndex = colorIndex;
    }

    public final void setGuildRole(byte guildRole) {
        this.guildRole = guildRole;
    }

    @Override
    public void renderOverlay(CanvasPainter ctx) {
        if (this.visible) {
            int x = this.posX - Camera.getCameraX();
            // The label sits 10 px above the getHeadHeight() offset from the position, shifted by
            // the camera.
            int y = this.posY - Camera.getCameraY() - this.getHeadHeight() - 10;
            // The outline colour is drawn at four 1 px offsets and the fill colour on top, giving
            // a one-pixel outline around the name.
            ctx.setColor(colorPairs[this.colorIndex][1]);
            ctx.drawText(this.label, x - 1, y, 33);
            ctx.drawText(this.label, x + 1, y, 33);
            ctx.drawText(this.label, x, y - 1, 33);
            ctx.drawText(this.label, x, y + 1, 33);
            ctx.setColor(colorPairs[this.colorIndex][0]);
            ctx.drawText(this.label, x, y, 33);
        }
    }

    public void drawNameLabel(CanvasPainter ctx) {
        if (this.visible) {
            int x = this.posX - Camera.getCameraX();
            // Same placement as renderOverlay but a single pass in the fill colour with no
            // outline.
            int y = this.posY - Camera.getCameraY() - this.getHeadHeight() - 10;
            ctx.setColor(colorPairs[this.colorIndex][0]);
            ctx.drawText(this.label, x, y, 33);
        }
    }

    @Override
    public final void setHeadTip(int headTip) {
        this.headTip = headTip;
    }

    public final void playAction(int offset) {
        // The buffer action index is an offset from baseAction, so baseAction 3 with offset 2 plays
        // action 5.
        int action = this.baseAction + offset;
        this.buffer.setAction(action);
    }

    public final void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }

    public final void setMaxHp(int maxHp) {
        this.maxHp = maxHp;
    }

    public final void setMaxMp(int maxMp) {
        this.maxMp = maxMp;
    }

    public final void setHp(int hp) {
        this.hp = hp;
    }

    public void drawExtra(CanvasPainter ctx) {
    }

    public final void setMp(int mp) {
        this.mp = mp;
    }

    public final void drawSpark(CanvasPainter ctx) {
        if (this.effectPlayer.isSparkActive()) {
            int x = this.posX - Camera.getCameraX();
            // The spark is placed half the getHeadHeight() offset above posY, so an offset of 40
            // puts it 20 px up.
            int y = this.posY - Camera.getCameraY() - (this.getHeadHeight() >> 1);
            this.effectPlayer.drawSpark(ctx, x, y);
        }
    }

    public final void setSpareValue(int spareValue) {
        this.spareValue = spareValue;
    }

    public final void drawBurst(CanvasPainter ctx) {
        // The burst is drawn at the actor's foot position, and this method does no active check
        // before handing over.
        int x = this.posX - Camera.getCameraX();
        int y = this.posY - Camera.getCameraY();
        this.effectPlayer.drawBurst(ctx, x, y);
    }

    public final void setGuildId(int guildId) {
        this.guildId = guildId;
    }

    public final void drawGlow(CanvasPainter ctx) {
        if (this.effectPlayer.isGlowActive()) {
            // The glow centres on the foot position, while the spark is lifted by half the head
            // height.
            int x = this.posX - Camera.getCameraX();
            int y = this.posY - Camera.getCameraY();
            this.effectPlayer.drawGlow(ctx, x, y);
        }
    }

    public final void setBaseAction(int baseAction) {
        this.baseAction = baseAction;
    }

    @Override
    public int[] getPrimaryAttrs() {
        // A plain Unit has no attribute arrays, so callers get null unless a subclass overrides
        // this.
        return null;
    }

    @Override
    public int[] getSecondaryAttrs() {
        return null;
    }

    public Unit() {
        // Actors start visible, which renderOverlay and drawNameLabel require before drawing
        // anything.
        this.visible = true;
        this.effectPlayer = new ParticleEffects();
    }

    @Override
    public final int getHp() {
        return this.hp;
    }
}
