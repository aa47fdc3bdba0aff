/*
 * Holds one player character on the map. It decodes the character's state from server byte
 * streams, keeps its pixel position together with the matching tile cell, and draws the body, an
 * optional mount, a pet, name labels and effect animations. Incoming records pass through
 * readFullState and its read helpers, which fill the animation players and then call setAction.
 * setAction picks frames from the current mountMode and facing, and frames change only when it
 * runs. Each tick, update advances a small state machine, where one-shot actions fall back to idle
 * and death runs on a timer, and while moving is set it steps the position toward a target cell.
 * render chooses the on-foot or mounted drawing path by mountMode and draws the pet last.
 */
package com.ixvidor.view.actor;

import com.ixvidor.cache.SpriteCache;
import com.ixvidor.util.ActionPlayer;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.ParticleEffect;
import com.ixvidor.util.Point;
import com.ixvidor.util.SpriteEntry;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.GameHud;
import com.ixvidor.view.dialog.GuideManager;
import com.ixvidor.view.map.AStarPathFinder;
import com.ixvidor.view.map.Camera;

/**
 * Reads and writes many fields inherited from Unit, such as posX, posY, state, facing, mountMode,
 * buffer, offsetX and offsetY. offsetX holds the tile's map y and offsetY its map x, as moveBy
 * assigns them, and every cell comparison in this class relies on that swap.
 */
public class RoleSprite extends Unit
{
    /**
     * Five slots. setPrimaryAttrs overwrites all of them, and getPrimaryAttrs hands out this same
     * array, so a caller's writes change the sprite's values.
     */
    private int[] primaryAttrs = new int[5];
    /**
     * Five slots, handled the same way as primaryAttrs through setSecondaryAttrs and
     * getSecondaryAttrs.
     */
    private int[] secondaryAttrs = new int[5];
    /**
     * -1 means no pet: drawPet draws nothing and setPet leaves petAnim untouched.
     */
    private byte petType = -1;
    /**
     * Shared by every RoleSprite. setPet loads it on the first call with a type other than -1, and
     * later calls on any instance reuse it.
     */
    public static SpriteEntry petImage = null;
    /**
     * Mount animation, used only in mount modes 1 and 2. readAppearance binds it to the horse
     * sprite and nests buffer inside it.
     */
    ActionPlayer bodyAnim;
    /**
     * One-shot effect. advanceEffect starts it and drawEffectAnim draws it until it reports
     * finished.
     */
    ActionPlayer effectAnim;
    public ActionPlayer petAnim;
    /**
     * drawTrail draws it while it is unfinished, and restartTrail replays it from action 0.
     */
    private ActionPlayer trailAnim;
    /**
     * readBuffs sets its mode and attaches it to buffer at slot 800.
     */
    ParticleEffect statusEffect;
    /**
     * readHitEffect sets its mode and attaches it to buffer at slot 700.
     */
    ParticleEffect hitEffect;
    /**
     * First of this mount's four bodyAnim actions. readAppearance sets it to the mount byte times
     * 4, and playMountAction adds 0 to 3 to it.
     */
    private int baseOffset;
    /**
     * Built by walkTo and read only by moveAlongPath, so it is null until walkTo has run.
     */
    private AStarPathFinder path;
    private SpriteBase walkTarget;
    /**
     * Set by walkTo and setTarget. It is cleared on arrival, by placeAt, by clearMoving and by a
     * dead-end path. update steps the position only while it is true.
     */
    boolean moving;
    /**
     * Ticks left in death state 7 or 8. die and resetCountdown set it to 8, and updateState or
     * updateTimers count it down.
     */
    public int countdown;
    /**
     * The name and subtitle offsets are subtracted from the screen position, so a larger Y offset
     * draws the text higher. applyNameOffsets fills them.
     */
    public int nameOffsetX;
    public int nameOffsetY;
    public int subtitleOffsetX;
    public int subtitleOffsetY;
    /**
     * Screen position of the pet, which updateAnchor recomputes before each drawPet.
     */
    public int anchorX;
    public int anchorY;

    /**
     * Every animation player and particle effect is created here, so the later init, setSprite and
     * draw calls never meet a null player. The sprite starts out visible.
     */
    public RoleSprite() {
        this.visible = true;
        this.buffer = new ActionPlayer();
        this.bodyAnim = new ActionPlayer();
        this.effectAnim = new ActionPlayer();
        this.petAnim = new ActionPlayer();
        this.trailAnim = new ActionPlayer();
        this.statusEffect = new ParticleEffect();
        this.hitEffect = new ParticleEffect();
        this.type = 1;
    }

    /**
     * Selects bodyAnim action baseOffset plus offset. setAction passes 0 or 1 for most facings and
     * 2 or 3 for facing 0, with the larger value of each pair used for moving actions.
     */
    private void playMountAction(final int offset) {
        this.bodyAnim.setAction(this.baseOffset + offset);
    }

    /**
     * Draws the first of SpriteCache.shadowFrames at the given screen point. drawMountShadow draws
     * the second one for mounted units.
     */
    public static void drawShadow(final CanvasPainter canvasPainter, final int x, final int y) {
        canvasPainter.drawBitmapAligned(SpriteCache.shadowFrames[0], x, y, 3);
    }

    /**
     * Returns true when the two points differ on either axis. Callers pass the current cell and
     * the target cell, so false means the walk has arrived.
     */
    public static boolean isPositionChanged(final int x1, final int y1, final int x2, final int y2) {
        return x1 != x2 || y1 != y2;
    }

    /**
     * Returns one of the straight codes 0 to 3 that applyDirection understands. When only one axis
     * differs, that axis decides. Identical points fall into the first branch and give 2.
     */
    public static byte directionOf(final int x1, final int y1, final int x2, final int y2) {
        final int gapX = Math.abs(x1 - x2);
        final int gapY = Math.abs(y1 - y2);
        byte direction;
        if (gapX == 0) {
            if (y1 < y2) {
                direction = 3;
            }
            else {
                direction = 2;
            }
        }
        else if (gapY == 0) {
            if (x1 < x2) {
                direction = 1;
            }
            else {
                direction = 0;
            }
        }
        else {
            // Both axes differ, and the axis with the smaller gap decides. Example: from (0,0) to
            // (2,5), gapX 2 is below gapY 5 and x1 is smaller, so the result is 1. Equal gaps fail
            // the strict test, so (0,0) to (3,3) goes to the y test and gives 3.
            if (gapX < gapY) {
                if (x1 < x2) {
                    direction = 1;
                    return direction;
                }
                direction = 0;
                return direction;
            }
            else {
                if (y1 < y2) {
                    direction = 3;
                    return direction;
                }
                direction = 2;
                return direction;
            }
        }
        return direction;
    }

    public static void drawMountShadow(final CanvasPainter canvasPainter, final int x, final int y) {
        canvasPainter.drawBitmapAligned(SpriteCache.shadowFrames[1], x, y, 3);
    }

    public final int getBaseOffset() {
        return this.baseOffset;
    }

    /**
     * With no subtitle, the name sits 10 pixels above the sprite top. With a subtitle, the
     * subtitle takes the 10 pixel slot and the name rises GameView.lineHeight pixels further.
     * The subtitle offsets are left unchanged when there is no subtitle, since they are only read
     * when one exists.
     */
    public final void applyNameOffsets() {
        // A null subtitle and an empty one are both treated as absent, which is the same test that
        // drawSubtitle and drawSubtitleOutline use.
        if (this.subtitle == null || this.subtitle.equals("")) {
            this.nameOffsetX = 0;
            this.nameOffsetY = 10;
        }
        else {
            this.subtitleOffsetX = 0;
            this.subtitleOffsetY = 10;
            this.nameOffsetX = 0;
            this.nameOffsetY = GameView.lineHeight + 10;
        }
    }

    /**
     * The type is stored first, so passing -1 hides the pet at the next drawPet even though
     * petAnim keeps its state. Any other type loads the shared pet image once and binds petAnim to
     * it only while petAnim has no sprites. The type number is then used directly as the looping
     * petAnim action.
     */
    public void setPet(final byte petType) {
        this.petType = petType;
        if (petType != -1) {
            if (RoleSprite.petImage == null) {
                RoleSprite.petImage = SpriteCache.loadSprite("pet/pet_", 0);
            }
            if (this.petAnim.getSprites() == null) {
                this.petAnim.init(RoleSprite.petImage.effects, RoleSprite.petImage.data);
            }
            this.petAnim.setLoop(true);
            this.petAnim.setAction(petType);
        }
    }

    /**
     * The HUD effect is placed at the world position posX, posY, not at a screen position.
     */
    public final void applyAction(final byte action, final int value) {
        // The HUD effect is always added. Only actions 0 to 4 also start the spark, and
        // only 1 and 3 shake the screen.
        GameHud.addEffect(value, action, this.posX, this.posY);
        switch (action) {
            case 0:
            case 2:
            case 4: {
                this.startSpark();
                break;
            }
            case 1:
            case 3: {
                this.startSpark();
                GameHud.startShake();
                break;
            }
        }
    }

    @Override
    public void render(final CanvasPainter canvasPainter) {
        // Mode 0 draws through drawOnFoot and modes 1 and 2 through drawMounted. The pet is drawn
        // after them so it appears on top.
        if (this.visible) {
            // A mount mode outside 0 to 2 skips the body, name and effects, but the pet below is
            // still drawn.
            switch (this.mountMode) {
                case 0: {
                    this.drawOnFoot(canvasPainter);
                    break;
                }
                case 1:
                case 2: {
                    this.drawMounted(canvasPainter);
                    break;
                }
            }
            this.drawPet(canvasPainter);
        }
    }

    /**
     * This reuses buffer, the same player that draws the body on the map, so buffer keeps these
     * mirror and position values until another draw sets them.
     */
    public final void drawAnimation(final CanvasPainter canvasPainter, final int x, final int y, final int frameOffset, final boolean mirrored) {
        // The frame is relative to baseAction. For example, a baseAction of 10 with renderAt's
        // offset of 26 draws frame 36.
        final int frame = this.baseAction + frameOffset;
        this.buffer.setMirrored(mirrored);
        this.buffer.setX(x);
        this.buffer.setY(y);
        this.buffer.drawFrame(canvasPainter, frame);
    }

    @Override
    public void renderAt(final CanvasPainter canvasPainter, final int x, final int y, final boolean mirrored) {
        if (this.visible) {
            this.drawAnimation(canvasPainter, x, y, 26, mirrored);
        }
    }

    /**
     * Decodes a full player record, reading fields in wire order. The order is player id, name,
     * title, color index, avatar id, level, x, y, hp, max hp, mp, max mp, facing byte, step size
     * and pet byte, followed by the skin, appearance, buff and hit effect blocks. Reading in any
     * other order shifts every later field.
     */
    public void readFullState(final ByteStream byteStream) {
        final int playerId = byteStream.readInt();
        final String logText = "\u589e\u52a0OtherPlayer" + playerId;
        final String nameText = byteStream.readUTF();
        final String titleText = byteStream.readUTF();
        final byte colorIndex = byteStream.readByte();
        final byte avatarId = byteStream.readByte();
        final short level = byteStream.readShort();
        final int x = byteStream.readInt();
        final int y = byteStream.readInt();
        final int hp = byteStream.readInt();
        final int maxHp = byteStream.readInt();
        final int mp = byteStream.readInt();
        final int maxMp = byteStream.readInt();
        final byte frame = byteStream.readByte();
        final byte stepSize = byteStream.readByte();
        // The pet byte is applied as soon as it is read, before the blocks that follow it in the
        // stream.
        this.setPet(byteStream.readByte());
        // facing must be set before readAppearance, because that call runs setAction, which
        // picks frames by facing.
        this.facing = frame;
        // The avatar is loaded before the skin, buff and hit effect blocks because those attach
        // sprites and effects to buffer, which loadAvatar has just bound to the avatar's sprite
        // data.
        this.setAvatarId(avatarId);
        this.loadAvatar(avatarId);
        this.readSkins(byteStream);
        this.readAppearance(byteStream);
        this.readBuffs(byteStream);
        this.readHitEffect(byteStream);
        // The position is assigned directly rather than through moveBy, so the cell is refreshed
        // separately just below.
        this.setLevel(level);
        this.posX = x;
        this.posY = y;
        // The cell the first step starts from.
        this.moveBy(0, 0);
        // Maximum values are applied before the current values.
        this.setMaxHp(maxHp);
        this.setMaxMp(maxMp);
        this.setHp(hp);
        this.setMp(mp);
        // id holds the player id read first, while the avatar id read later goes to setAvatarId.
        this.id = playerId;
        // The step byte becomes size, the pixel distance applyDirection moves for each straight
        // step.
        this.size = stepSize;
        this.label = nameText;
        this.subtitle = titleText;
        this.setColorIndex(colorIndex);
        // Runs for every full record, binding effectAnim and trailAnim to the shared aura sprites.
        this.loadEffects();
        // Must follow the subtitle assignment above, because applyNameOffsets chooses its layout
        // from subtitle.
        this.applyNameOffsets();
    }

    /**
     * Copies exactly five values, so the array needs at least five entries and any entries past
     * the fifth are ignored. A null or shorter array throws during the copy pass, after the
     * zeroing pass, so some slots may already hold new values and the rest hold zero.
     */
    public final void setPrimaryAttrs(final int[] array) {
        for (int length = this.primaryAttrs.length, i = 0; i < length; ++i) {
            this.primaryAttrs[i] = 0;
        }
        for (int length = this.primaryAttrs.length, j = 0; j < length; ++j) {
            this.primaryAttrs[j] = array[j];
        }
    }

    /**
     * One tick. Mode 0 runs updateState and modes 1 and 2 run updateTimers, and the two have
     * identical bodies. Any other mode skips the state machine but still moves. Movement here goes
     * through updateMovement, which heads straight for the target; moveAlongPath is not called
     * from this method.
     */
    public void update() {
        switch (this.mountMode) {
            case 0: {
                this.updateState();
                break;
            }
            case 1:
            case 2: {
                this.updateTimers();
                break;
            }
        }
        if (this.moving) {
            this.updateMovement();
        }
    }

    /**
     * Changes only the stored type. Unlike setPet, it neither loads the pet image nor sets
     * petAnim's action, so a type other than -1 set this way draws whatever petAnim already holds.
     */
    public final void setPetType(final byte petType) {
        this.petType = petType;
    }

    /**
     * Binds buffer to the avatar's cached sprite data. readFullState calls it before any block
     * that attaches parts to buffer.
     */
    public void loadAvatar(final int avatarId) {
        final SpriteEntry player = SpriteCache.getPlayer(avatarId);
        this.buffer.init(player.effects, player.data);
    }

    /**
     * Moves by a pixel delta, then recomputes the tile cell from the new position, storing the
     * cell's y in offsetX and its x in offsetY. A zero delta changes only the cell, which is how
     * readFullState syncs the cell after assigning posX and posY directly.
     */
    public final void moveBy(final int dx, final int dy) {
        final int newX = this.posX + dx;
        final int newY = this.posY + dy;
        final Point mapPoint = Camera.tileAt(newX, newY);
        this.setOffsetX(mapPoint.y);
        this.setOffsetY(mapPoint.x);
        this.posX = newX;
        this.posY = newY;
    }

    /**
     * A position the server sets: the cell follows it, and a walk in progress ends there.
     */
    public final void placeAt(final int x, final int y) {
        // Passing the difference makes moveBy land exactly on x, y. path and the target cell are
        // left as they were.
        this.moveBy(x - this.posX, y - this.posY);
        if (this.moving) {
            this.setAction((byte)0);
            this.moving = false;
        }
    }

    /**
     * Skipped when there is no pet or while GuideManager reports active. updateAnchor runs first
     * to place the pet beside the body for the current mount mode and facing, and nextFrame after
     * the draw advances the pet one frame per render call.
     */
    public void drawPet(final CanvasPainter canvasPainter) {
        if (this.petType != -1 && !GuideManager.getInstance().isActive()) {
            this.updateAnchor();
            this.petAnim.setMirrored(this.mirrored);
            this.petAnim.setX(this.anchorX);
            this.petAnim.setY(this.anchorY);
            this.petAnim.draw(canvasPainter);
            this.petAnim.nextFrame();
        }
    }

    /**
     * Reads hp, max hp, mp and max mp in that order and writes the fields directly, without the
     * setters that readFullState uses.
     */
    public void readStats(final ByteStream byteStream) {
        final int hpValue = byteStream.readInt();
        final int maxHpValue = byteStream.readInt();
        final int mpValue = byteStream.readInt();
        final int maxMpValue = byteStream.readInt();
        this.hp = hpValue;
        this.maxHp = maxHpValue;
        this.mp = mpValue;
        this.maxMp = maxMpValue;
    }

    public final void setWalkTarget(final SpriteBase walkTarget) {
        this.walkTarget = walkTarget;
    }

    public final void setSecondaryAttrs(final int[] array) {
        for (int length = this.secondaryAttrs.length, i = 0; i < length; ++i) {
            this.secondaryAttrs[i] = 0;
        }
        for (int length = this.secondaryAttrs.length, j = 0; j < length; ++j) {
            this.secondaryAttrs[j] = array[j];
        }
    }

    public void handleInput() {
    }

    /**
     * Maps server action codes 0 to 3 onto animation states 3 to 6. Code 0 is ignored while state
     * 4, 5 or 6 is playing, so that one-shot animation is not cut short. Codes outside 0 to 3
     * change nothing.
     */
    public final void onActionChanged(final byte action) {
        switch (action) {
            case 0: {
                switch (this.state) {
                    case 4:
                    case 5:
                    case 6: {
                        return;
                    }
                    default: {
                        this.setAction((byte)3);
                        return;
                    }
                }
            }
            case 1: {
                this.setAction((byte)4);
                break;
            }
            case 2: {
                this.setAction((byte)5);
                break;
            }
            case 3: {
                this.setAction((byte)6);
                break;
            }
        }
    }

    // Steps one move in the given direction (0-3 straight, 4-7 diagonal, 8 fixed nudge).
    public void applyDirection(final int direction) {
        // dy starts at -1, so direction 8, which sets only dx, moves one pixel left and one pixel
        // up. The default case zeroes dy and moves nothing, though moveBy still refreshes the
        // cell.
        int dy = -1;
        int dx = 0;
        switch (direction) {
            case 0: {
                dy = -this.size;
                break;
            }
            case 1: {
                dy = this.size;
                break;
            }
            case 2: {
                dx = -this.size;
                dy = 0;
                break;
            }
            case 3: {
                dx = this.size;
                dy = 0;
                break;
            }
            // Diagonals move three quarters of size on each axis using integer division. Size 8
            // gives 6, and size 5 gives 3, since -15 / 4 truncates to -3.
            case 4: {
                dx = -this.size * 3 / 4;
                dy = -this.size * 3 / 4;
                break;
            }
            case 5: {
                dx = -this.size * 3 / 4;
                dy = this.size * 3 / 4;
                break;
            }
            case 6: {
                dx = this.size * 3 / 4;
                dy = -this.size * 3 / 4;
                break;
            }
            case 7: {
                dx = this.size * 3 / 4;
                dy = this.size * 3 / 4;
                break;
            }
            case 8: {
                dx = -1;
                break;
            }
            default: {
                dy = 0;
                break;
            }
        }
        this.moveBy(dx, dy);
    }

    /**
     * Builds a fresh path from the current cell to the cell under pixel point x, y. The current
     * cell is passed as offsetY then offsetX, so both ends are in map x, map y order. Each call
     * discards the previous path, and the walk animation starts only if the sprite is not already
     * moving, so retargeting mid-walk does not restart it.
     */
    public final void walkTo(final int x, final int y) {
        final Point mapPoint = Camera.tileAt(x, y);
        this.path = new AStarPathFinder(this.offsetY, this.offsetX, mapPoint.x, mapPoint.y, Camera.tileGrid.grid);
        // The target is stored swapped as well: targetOffsetX holds map y and targetOffsetY holds
        // map x.
        this.targetOffsetX = mapPoint.y;
        this.targetOffsetY = mapPoint.x;
        if (!this.moving) {
            this.moving = true;
            this.setAction((byte)10);
        }
    }

    /**
     * Layers are drawn in call order, so the name and effects appear over the body. States 8 and 9
     * draw drawBurst in place of the body, and only states 0 to 6 and 10 add the trail. Any state
     * outside these cases draws nothing.
     */
    public void drawOnFoot(final CanvasPainter canvasPainter) {
        switch (this.state) {
            case 7: {
                this.drawBodyOnFoot(canvasPainter);
                this.drawNameLabel(canvasPainter);
                this.drawSpark(canvasPainter);
                this.drawEffectAnim(canvasPainter);
                break;
            }
            case 8: {
                this.drawBurst(canvasPainter);
                this.drawNameLabel(canvasPainter);
                this.drawGlow(canvasPainter);
                break;
            }
            case 9: {
                this.drawBurst(canvasPainter);
                this.drawNameLabel(canvasPainter);
                break;
            }
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 10: {
                this.drawBodyOnFoot(canvasPainter);
                this.drawNameLabel(canvasPainter);
                this.drawSpark(canvasPainter);
                this.drawEffectAnim(canvasPainter);
                this.drawTrail(canvasPainter);
                break;
            }
        }
    }

    /**
     * buffer is nested in bodyAnim, so drawing bodyAnim also draws the rider. buffer is not drawn
     * separately but still gets nextFrame here so the rider animates. The anchor is set after the
     * draw and uses world coordinates, not the screen ones.
     */
    public final void drawMount(final CanvasPainter canvasPainter, final int x, final int y) {
        this.bodyAnim.setMirrored(this.mirrored);
        this.bodyAnim.setX(x);
        this.bodyAnim.setY(y);
        this.bodyAnim.draw(canvasPainter);
        this.bodyAnim.nextFrame();
        this.buffer.nextFrame();
        this.bodyAnim.setAnchorX(this.posX);
        this.bodyAnim.setAnchorY(this.posY);
    }

    /**
     * Wire order is target id int, action byte, effect byte and facing byte, then an int that is
     * read and discarded. While paused, nothing is read from the stream. The effect plays on the
     * target through advanceEffect, while the facing and the action apply to this sprite.
     */
    public void onAttackPacket(final ByteStream byteStream) {
        if (!this.paused) {
            final int targetId = byteStream.readInt();
            final byte action = byteStream.readByte();
            final byte effect = byteStream.readByte();
            final byte frame = byteStream.readByte();
            byteStream.readInt();
            // findById may return null, and a null value passes through the cast, so the null
            // check below handles a missing target. In that case a message is printed and this
            // sprite is left unchanged.
            final RoleSprite roleSprite = (RoleSprite)ObjectManager.findById(targetId);
            if (roleSprite == null) {
                System.out.println("\u653b\u51fb\u7684\u76ee\u6807\u4e3a\u7a7a\uff01\uff01\uff01");
            }
            else {
                if (effect != -1) {
                    roleSprite.advanceEffect(effect);
                }
                this.facing = frame;
                this.onActionChanged(action);
            }
        }
    }

    // Picks the body frames for the new action, depending on the mount mode and facing.
    public void setAction(final byte action) {
        // state is stored before the mode switch, so getActionCode and the state machines see the
        // new action even when no frame change follows. Action 9, for example, has no case in any
        // mode, and drawOnFoot and drawMounted then draw the burst for it.
        this.state = action;
        switch (this.getMountMode()) {
            case 0: {
                // Mode 0 drives only buffer. Modes 1 and 2 also pick a bodyAnim action through
                // playMountAction. A mode outside 0 to 2 changes nothing but state.
                switch (action) {
                    case 0:
                        this.buffer.setLoop(true);
                        // Facing 0 and facing 1 each have their own frame. Facings 2 and 3 reuse
                        // facing 1's frame and differ only by the mirror flag, and facing 1 keeps
                        // whatever flag was set last. facing values above 3 leave the frame
                        // unchanged.
                        switch (this.facing) {
                            case 0:
                                this.playAction(1);
                                break;
                            case 1:
                                this.playAction(0);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(0);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(0);
                                break;
                        }
                        break;
                    case 1:
                        this.buffer.setLoop(true);
                        switch (this.facing) {
                            case 0:
                                this.playAction(5);
                                break;
                            case 1:
                                this.playAction(4);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(4);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(4);
                                break;
                        }
                        break;
                    // Actions 2, 10 and 11 share one looping frame pair, 3 and 2.
                    case 2:
                    case 10:
                    case 11:
                        this.buffer.setLoop(true);
                        switch (this.facing) {
                            case 0:
                                this.playAction(3);
                                break;
                            case 1:
                                this.playAction(2);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(2);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(2);
                                break;
                        }
                        break;
                    case 3:
                        // Actions 3 to 6 play buffer once instead of looping. updateState waits on
                        // isActionDone() before leaving them.
                        this.buffer.setLoop(false);
                        switch (this.facing) {
                            case 0:
                                this.playAction(9);
                                break;
                            case 1:
                                this.playAction(6);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(6);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(6);
                                break;
                        }
                        break;
                    case 4:
                        this.buffer.setLoop(false);
                        switch (this.facing) {
                            case 0:
                                this.playAction(10);
                                break;
                            case 1:
                                this.playAction(7);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(7);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(7);
                                break;
                        }
                        break;
                    case 5:
                        this.buffer.setLoop(false);
                        switch (this.facing) {
                            case 0:
                                this.playAction(11);
                                break;
                            case 1:
                                this.playAction(8);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(8);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(8);
                                break;
                        }
                        break;
                    case 6:
                        this.buffer.setLoop(false);
                        switch (this.facing) {
                            case 0:
                                this.playAction(13);
                                break;
                            case 1:
                                this.playAction(12);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(12);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(12);
                                break;
                        }
                        break;
                    // Action 7 loops the idle frames 1 and 0.
                    case 7:
                        this.buffer.setLoop(true);
                        switch (this.facing) {
                            case 0:
                                this.playAction(1);
                                break;
                            case 1:
                                this.playAction(0);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(0);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(0);
                                break;
                        }
                        break;
                    // Action 8 leaves the body frames alone and only starts the glow, which the
                    // draw methods show in state 8.
                    case 8:
                        this.startGlow();
                        break;
                }
                break;
            }
            case 1: {
                // Mode 1 drives the rider from its own frame range, 14 to 25, while bodyAnim plays
                // the mount.
                switch (action) {
                    case 0:
                        this.buffer.setLoop(true);
                        this.bodyAnim.setLoop(true);
                        switch (this.facing) {
                            case 0:
                                this.playAction(15);
                                // playMountAction picks one of four bodyAnim slots past baseOffset:
                                // +2 for facing 0, +0 for the other facings, and one more for moving
                                // actions. For example, a mount byte of 2 gives baseOffset 8, so
                                // walking while facing 0 selects bodyAnim action 11.
                                this.playMountAction(2);
                                break;
                            case 1:
                                this.playAction(14);
                                this.playMountAction(0);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(14);
                                this.playMountAction(0);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(14);
                                this.playMountAction(0);
                                break;
                        }
                        break;
                    case 1:
                        this.buffer.setLoop(true);
                        this.bodyAnim.setLoop(true);
                        switch (this.facing) {
                            case 0:
                                this.playAction(17);
                                this.playMountAction(2);
                                break;
                            case 1:
                                this.playAction(16);
                                this.playMountAction(0);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(16);
                                this.playMountAction(0);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(16);
                                this.playMountAction(0);
                                break;
                        }
                        break;
                    // For actions 2, 10 and 11 the rider keeps the idle frames 15 and 14, and only
                    // the mount switches to its moving slot, +3 or +1.
                    case 2:
                    case 10:
                    case 11:
                        this.buffer.setLoop(true);
                        this.bodyAnim.setLoop(true);
                        switch (this.facing) {
                            case 0:
                                this.playAction(15);
                                this.playMountAction(3);
                                break;
                            case 1:
                                this.playAction(14);
                                this.playMountAction(1);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(14);
                                this.playMountAction(1);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(14);
                                this.playMountAction(1);
                                break;
                        }
                        break;
                    // From action 3 on, the rider plays once while bodyAnim keeps looping, so the
                    // mount stays in its idle slot under a one-shot rider action.
                    case 3:
                        this.buffer.setLoop(false);
                        this.bodyAnim.setLoop(true);
                        switch (this.facing) {
                            case 0:
                                this.playAction(21);
                                this.playMountAction(2);
                                break;
                            case 1:
                                this.playAction(18);
                                this.playMountAction(0);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(18);
                                this.playMountAction(0);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(18);
                                this.playMountAction(0);
                                break;
                        }
                        break;
                    case 4:
                        this.buffer.setLoop(false);
                        this.bodyAnim.setLoop(true);
                        switch (this.facing) {
                            case 0:
                                this.playAction(22);
                                this.playMountAction(2);
                                break;
                            case 1:
                                this.playAction(19);
                                this.playMountAction(0);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(19);
                                this.playMountAction(0);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(19);
                                this.playMountAction(0);
                                break;
                        }
                        break;
                    case 5:
                        this.buffer.setLoop(false);
                        this.bodyAnim.setLoop(true);
                        switch (this.facing) {
                            case 0:
                                this.playAction(23);
                                this.playMountAction(2);
                                break;
                            case 1:
                                this.playAction(20);
                                this.playMountAction(0);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(20);
                                this.playMountAction(0);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(20);
                                this.playMountAction(0);
                                break;
                        }
                        break;
                    case 6:
                        this.buffer.setLoop(false);
                        this.bodyAnim.setLoop(true);
                        switch (this.facing) {
                            case 0:
                                this.playAction(25);
                                this.playMountAction(2);
                                break;
                            case 1:
                                this.playAction(24);
                                this.playMountAction(0);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(24);
                                this.playMountAction(0);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(24);
                                this.playMountAction(0);
                                break;
                        }
                        break;
                    case 7:
                        this.buffer.setLoop(true);
                        this.bodyAnim.setLoop(true);
                        switch (this.facing) {
                            case 0:
                                this.playAction(15);
                                this.playMountAction(2);
                                break;
                            case 1:
                                this.playAction(14);
                                this.playMountAction(0);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(14);
                                this.playMountAction(0);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(14);
                                this.playMountAction(0);
                                break;
                        }
                        break;
                    case 8:
                        this.startGlow();
                        break;
                }
                break;
            }
            case 2: {
                // Mode 2 uses the on-foot frame numbers 0 to 13 for the rider, paired with the
                // same bodyAnim slots as mode 1.
                switch (action) {
                    case 0:
                        this.buffer.setLoop(true);
                        this.bodyAnim.setLoop(true);
                        switch (this.facing) {
                            case 0:
                                this.playAction(1);
                                this.playMountAction(2);
                                break;
                            case 1:
                                this.playAction(0);
                                this.playMountAction(0);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(0);
                                this.playMountAction(0);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(0);
                                this.playMountAction(0);
                                break;
                        }
                        break;
                    case 1:
                        this.buffer.setLoop(true);
                        this.bodyAnim.setLoop(true);
                        switch (this.facing) {
                            case 0:
                                this.playAction(5);
                                this.playMountAction(2);
                                break;
                            case 1:
                                this.playAction(4);
                                this.playMountAction(0);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(4);
                                this.playMountAction(0);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(4);
                                this.playMountAction(0);
                                break;
                        }
                        break;
                    // As in mode 1, the rider keeps the idle frames 1 and 0 while the mount
                    // switches to its moving slot.
                    case 2:
                    case 10:
                    case 11:
                        this.buffer.setLoop(true);
                        this.bodyAnim.setLoop(true);
                        switch (this.facing) {
                            case 0:
                                this.playAction(1);
                                this.playMountAction(3);
                                break;
                            case 1:
                                this.playAction(0);
                                this.playMountAction(1);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(0);
                                this.playMountAction(1);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(0);
                                this.playMountAction(1);
                                break;
                        }
                        break;
                    case 3:
                        this.buffer.setLoop(false);
                        this.bodyAnim.setLoop(true);
                        switch (this.facing) {
                            case 0:
                                this.playAction(9);
                                this.playMountAction(2);
                                break;
                            case 1:
                                this.playAction(6);
                                this.playMountAction(0);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(6);
                                this.playMountAction(0);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(6);
                                this.playMountAction(0);
                                break;
                        }
                        break;
                    case 4:
                        this.buffer.setLoop(false);
                        this.bodyAnim.setLoop(true);
                        switch (this.facing) {
                            case 0:
                                this.playAction(10);
                                this.playMountAction(2);
                                break;
                            case 1:
                                this.playAction(7);
                                this.playMountAction(0);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(7);
                                this.playMountAction(0);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(7);
                                this.playMountAction(0);
                                break;
                        }
                        break;
                    case 5:
                        this.buffer.setLoop(false);
                        this.bodyAnim.setLoop(true);
                        switch (this.facing) {
                            case 0:
                                this.playAction(11);
                                this.playMountAction(2);
                                break;
                            case 1:
                                this.playAction(8);
                                this.playMountAction(0);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(8);
                                this.playMountAction(0);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(8);
                                this.playMountAction(0);
                                break;
                        }
                        break;
                    case 6:
                        this.buffer.setLoop(false);
                        this.bodyAnim.setLoop(true);
                        switch (this.facing) {
                            case 0:
                                this.playAction(13);
                                this.playMountAction(2);
                                break;
                            case 1:
                                this.playAction(12);
                                this.playMountAction(0);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(12);
                                this.playMountAction(0);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(12);
                                this.playMountAction(0);
                                break;
                        }
                        break;
                    case 7:
                        this.buffer.setLoop(true);
                        this.bodyAnim.setLoop(true);
                        switch (this.facing) {
                            case 0:
                                this.playAction(1);
                                this.playMountAction(2);
                                break;
                            case 1:
                                this.playAction(0);
                                this.playMountAction(0);
                                break;
                            case 2:
                                this.setMirrored(false);
                                this.playAction(0);
                                this.playMountAction(0);
                                break;
                            case 3:
                                this.setMirrored(true);
                                this.playAction(0);
                                this.playMountAction(0);
                                break;
                        }
                        break;
                    case 8:
                        this.startGlow();
                        break;
                }
                break;
            }
        }
    }

    /**
     * Starts the given effectAnim action, which drawEffectAnim shows until the action is finished.
     */
    public final void advanceEffect(final int action) {
        this.effectAnim.setAction(action);
    }

    public final void setTarget(final int x, final int y) {
        // The target cell is stored swapped, as in walkTo, so it compares directly with offsetX
        // and offsetY.
        final Point mapPoint = Camera.tileAt(x, y);
        this.targetOffsetX = mapPoint.y;
        this.targetOffsetY = mapPoint.x;
        // Same rule as walkTo, but no path is built. update() then walks straight toward this
        // target through updateMovement.
        if (!this.moving) {
            this.moving = true;
            this.setAction((byte)10);
        }
    }

    /**
     * Same layout as drawOnFoot, but the body is drawn through drawBodyMounted, so the mount and
     * its shadow are used.
     */
    public void drawMounted(final CanvasPainter canvasPainter) {
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 10: {
                this.drawBodyMounted(canvasPainter);
                this.drawNameLabel(canvasPainter);
                this.drawSpark(canvasPainter);
                this.drawEffectAnim(canvasPainter);
                this.drawTrail(canvasPainter);
                break;
            }
            case 7: {
                this.drawBodyMounted(canvasPainter);
                this.drawNameLabel(canvasPainter);
                this.drawSpark(canvasPainter);
                this.drawEffectAnim(canvasPainter);
                break;
            }
            case 8: {
                this.drawBurst(canvasPainter);
                this.drawNameLabel(canvasPainter);
                this.drawGlow(canvasPainter);
                break;
            }
            case 9: {
                this.drawBurst(canvasPainter);
                this.drawNameLabel(canvasPainter);
                break;
            }
        }
    }

    /**
     * Wire order is an x int and a y int, then a byte that is read and discarded. While paused,
     * nothing is read.
     */
    public void onMoveResult(final ByteStream byteStream) {
        if (!this.paused) {
            final int x = byteStream.readInt();
            final int y = byteStream.readInt();
            byteStream.readByte();
            this.setTarget(x, y);
        }
    }

    /**
     * Only stores the mode. Frames are re-picked at the next setAction, as readAppearance does
     * right after calling this.
     */
    public void setMountMode(final byte mode) {
        this.mountMode = mode;
    }

    public void setLevel(final int level) {
        // getLevel returns this value.
        this.level = level;
    }

    /**
     * Converts world coordinates to screen coordinates by subtracting the camera position. The
     * shadow, the highlight and the body through syncBuffer are drawn in that order, each over the
     * previous one.
     */
    public void drawBodyOnFoot(final CanvasPainter canvasPainter) {
        final int x = this.posX - Camera.getCameraX();
        final int y = this.posY - Camera.getCameraY();
        canvasPainter.setColor(0);
        drawShadow(canvasPainter, x, y);
        this.drawHighlight(canvasPainter, x, y);
        this.syncBuffer(canvasPainter, x, y);
    }

    /**
     * Wire format is an entry count byte, then for each entry a slot byte, an image count byte and
     * that many image id ints. A negative entry count reads no entries, and a negative image count
     * throws when the array is created.
     */
    public final void readSkins(final ByteStream byteStream) {
        for (int count = byteStream.readByte(), i = 0; i < count; ++i) {
            final byte slot = byteStream.readByte();
            final String logText = "\u300a\u300a\u6536\u5230\u6362\u88c5\u6570\u636e\u300b\u300b" + slot;
            final byte imageCount = byteStream.readByte();
            final int[] imageIds = new int[imageCount];
            for (int j = 0; j < imageCount; ++j) {
                imageIds[j] = byteStream.readInt();
            }
            // The ids become image names, are registered with SpriteCache, and are bound into
            // buffer under the slot's group ids, so each entry rebinds one slot's parts.
            final int[] groupIds = SpriteTable.getGroupIds(slot);
            final String[] imageNames = SpriteTable.toImageNames(imageIds);
            SpriteCache.registerEquips(imageNames);
            this.buffer.bindSprites(groupIds, SpriteCache.equipCache, imageNames);
        }
    }

    /**
     * Starts the timed death sequence. paused makes updateMovement, onAttackPacket and
     * onMoveResult do nothing. State 7 with countdown 8 moves to state 8 after 8 ticks, then to
     * state 9 after 8 more, and state 9 holds until revive.
     */
    public void die() {
        this.countdown = 8;
        this.paused = true;
        this.setAction((byte)7);
        // Compared by identity: only when this sprite is the selected object are the selection and
        // the chase objects cleared.
        if (ObjectManager.getSelected() == this) {
            ObjectManager.clearSelected();
            ObjectManager.clearChaseObjects();
        }
    }

    /**
     * Uses the same screen conversion and layering as drawBodyOnFoot, but with the mount shadow
     * and drawMount for the body.
     */
    public void drawBodyMounted(final CanvasPainter canvasPainter) {
        final int x = this.posX - Camera.getCameraX();
        final int y = this.posY - Camera.getCameraY();
        canvasPainter.setColor(0);
        drawMountShadow(canvasPainter, x, y);
        this.drawHighlight(canvasPainter, x, y);
        this.drawMount(canvasPainter, x, y);
    }

    /**
     * Reads a boolean. When it is true, three more bytes follow: mount type, horse id and the
     * index of the mount's bodyAnim slot group. An unmounted record consumes only the boolean.
     */
    public final void readAppearance(final ByteStream byteStream) {
        if (!byteStream.readBoolean()) {
            // setMountMode must come before setAction, because setAction picks frames by the
            // current mode.
            this.setMountMode((byte)0);
            this.setAction((byte)0);
            // headHeight is subtracted from every label y, so a mounted unit (65) has its labels
            // drawn 25 pixels higher than an unmounted one (40).
            this.setHeadHeight(40);
        }
        else {
            this.setHeadHeight(65);
            final byte mountMode = SpriteTable.getMountMode(byteStream.readByte());
            final byte horseId = byteStream.readByte();
            // Each mount owns four consecutive bodyAnim actions, hence the factor 4. For example,
            // index 3 starts at action 12.
            this.baseOffset = byteStream.readByte() * 4;
            final SpriteEntry horse = SpriteCache.getHorse(horseId);
            // bodyAnim is rebound to the horse's data on every mounted appearance record.
            this.bodyAnim.init(horse.effects, horse.data);
            // Attaches buffer to bodyAnim at slot 100. This is why drawMount also advances buffer
            // when the mount is drawn.
            this.bodyAnim.setSprite(100, this.buffer);
            // The mode is set only after bodyAnim is bound and holds buffer, so the setAction
            // below drives a ready mount.
            this.setMountMode(mountMode);
            this.setAction((byte)0);
        }
    }

    @Override
    public void renderOverlay(final CanvasPainter canvasPainter) {
        // Draws the outlined name first, then the outlined subtitle. Neither checks the traffic
        // mode that drawNameLabel uses.
        this.drawOutline(canvasPainter);
        this.drawSubtitleOutline(canvasPainter);
    }

    public final void readBuffs(final ByteStream byteStream) {
        // Byte values 0 to 3 become the status effect mode unchanged, and any other value keeps
        // the previous mode. statusEffect is attached to buffer slot 800 in every case.
        switch (byteStream.readByte()) {
            case 0: {
                this.statusEffect.setMode(0);
                break;
            }
            case 1: {
                this.statusEffect.setMode(1);
                break;
            }
            case 2: {
                this.statusEffect.setMode(2);
                break;
            }
            case 3: {
                this.statusEffect.setMode(3);
                break;
            }
        }
        this.buffer.setSprite(800, this.statusEffect);
    }

    public final byte getPetType() {
        return this.petType;
    }

    @Override
    public void drawNameLabel(final CanvasPainter canvasPainter) {
        // Traffic modes 1 and 2 hide the name, and the subtitle too, since drawSubtitle is called
        // only from the default branch.
        switch (GameHud.getTrafficMode()) {
            case 1:
            case 2: {
                break;
            }
            default: {
                final int x = this.posX - Camera.getCameraX() - this.nameOffsetX;
                // For example, posY 200, camera y 50, headHeight 40 and nameOffsetY 10 put the
                // name at y 100.
                final int y = this.posY - Camera.getCameraY() - this.getHeadHeight() - this.nameOffsetY;
                // Entry 0 of a color pair is the text color, and entry 1 is the border color that
                // the outline methods draw behind it.
                canvasPainter.setColor(Unit.colorPairs[this.colorIndex][0]);
                canvasPainter.drawText(this.label, x, y, 33);
                this.drawSubtitle(canvasPainter);
                break;
            }
        }
    }

    public final void readHitEffect(final ByteStream byteStream) {
        // Byte 0 maps to mode 0, and bytes 1 to 4 map to 3 times the byte plus 1, so byte 3 gives
        // mode 10. Other values keep the previous mode. hitEffect is attached to buffer slot 700
        // in every case.
        switch (byteStream.readByte()) {
            case 0: {
                this.hitEffect.setMode(0);
                break;
            }
            case 1: {
                this.hitEffect.setMode(4);
                break;
            }
            case 2: {
                this.hitEffect.setMode(7);
                break;
            }
            case 3: {
                this.hitEffect.setMode(10);
                break;
            }
            case 4: {
                this.hitEffect.setMode(13);
                break;
            }
        }
        this.buffer.setSprite(700, this.hitEffect);
    }

    /**
     * Both players take their sprite data from SpriteCache's shared aura entries.
     */
    public final void loadEffects() {
        this.effectAnim.init(SpriteCache.primaryAuraEffect.effects, SpriteCache.primaryAuraEffect.data);
        this.trailAnim.init(SpriteCache.secondaryAuraEffect.effects, SpriteCache.secondaryAuraEffect.data);
    }

    /**
     * The subtitle uses its own offsets, which applyNameOffsets places in the slot below the name.
     */
    public void drawSubtitle(final CanvasPainter canvasPainter) {
        if (this.subtitle != null && !this.subtitle.equals("")) {
            final int x = this.posX - Camera.getCameraX() - this.subtitleOffsetX;
            final int y = this.posY - Camera.getCameraY() - this.getHeadHeight() - this.subtitleOffsetY;
            canvasPainter.setColor(Unit.colorPairs[this.colorIndex][0]);
            canvasPainter.drawText(this.subtitle, x, y, 33);
        }
    }

    /**
     * Clears paused and dead and returns to idle, which ends the hold in state 9. countdown is
     * left as it is, because die resets it.
     */
    public final void revive() {
        this.paused = false;
        this.dead = false;
        this.setAction((byte)0);
    }

    /**
     * Draws the name in the border color one pixel left, right, up and down, then in the text
     * color on top, giving a one-pixel border. The position is the same one drawNameLabel
     * computes.
     */
    public final void drawOutline(final CanvasPainter canvasPainter) {
        final int x = this.posX - Camera.getCameraX() - this.nameOffsetX;
        final int y = this.posY - Camera.getCameraY() - this.getHeadHeight() - this.nameOffsetY;
        canvasPainter.setColor(Unit.colorPairs[this.colorIndex][1]);
        canvasPainter.drawText(this.label, x - 1, y, 33);
        canvasPainter.drawText(this.label, x + 1, y, 33);
        canvasPainter.drawText(this.label, x, y - 1, 33);
        canvasPainter.drawText(this.label, x, y + 1, 33);
        canvasPainter.setColor(Unit.colorPairs[this.colorIndex][0]);
        canvasPainter.drawText(this.label, x, y, 33);
    }

    /**
     * Same body as updateState, but used in mount modes 1 and 2. Example: after die, 8 calls take
     * state 7 to state 8 and reset countdown to 8, and 8 more calls take it to state 9.
     */
    public final void updateTimers() {
        switch (this.state) {
            case 3: {
                if (this.isActionDone()) {
                    this.setAction((byte)1);
                    break;
                }
                break;
            }
            case 4:
            case 5: {
                if (this.isActionDone()) {
                    this.setAction((byte)1);
                    break;
                }
                break;
            }
            case 6: {
                if (this.isActionDone()) {
                    this.setAction((byte)0);
                    break;
                }
                break;
            }
            case 7: {
                // The decrement comes before the test, so a countdown of 8 switches on the eighth
                // tick, and a value already at or below zero switches on the next tick.
                --this.countdown;
                if (this.countdown <= 0) {
                    this.setAction((byte)8);
                    this.countdown = 8;
                    break;
                }
                break;
            }
            case 8: {
                --this.countdown;
                if (this.countdown <= 0) {
                    this.setAction((byte)9);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Same as drawOutline, but the border copies sit on the four diagonals instead.
     */
    public final void drawSubtitleOutline(final CanvasPainter canvasPainter) {
        if (this.subtitle != null && !this.subtitle.equals("")) {
            final int x = this.posX - Camera.getCameraX() - this.subtitleOffsetX;
            final int y = this.posY - Camera.getCameraY() - this.getHeadHeight() - this.subtitleOffsetY;
            canvasPainter.setColor(Unit.colorPairs[this.colorIndex][1]);
            canvasPainter.drawText(this.subtitle, x - 1, y - 1, 33);
            canvasPainter.drawText(this.subtitle, x + 1, y + 1, 33);
            canvasPainter.drawText(this.subtitle, x - 1, y + 1, 33);
            canvasPainter.drawText(this.subtitle, x + 1, y - 1, 33);
            canvasPainter.setColor(Unit.colorPairs[this.colorIndex][0]);
            canvasPainter.drawText(this.subtitle, x, y, 33);
        }
    }

    /**
     * The state machine run in mode 0; updateTimers does the same in modes 1 and 2. States 3 to 5
     * fall back to 1, and state 6 to 0, once isActionDone() returns true. States 7 and 8 each last
     * countdown ticks, and state 9 stays until revive.
     */
    public final void updateState() {
        switch (this.state) {
            case 3: {
                if (this.isActionDone()) {
                    this.setAction((byte)1);
                    break;
                }
                break;
            }
            case 4:
            case 5: {
                if (this.isActionDone()) {
                    this.setAction((byte)1);
                    break;
                }
                break;
            }
            case 6: {
                if (this.isActionDone()) {
                    this.setAction((byte)0);
                    break;
                }
                break;
            }
            case 7: {
                --this.countdown;
                if (this.countdown <= 0) {
                    this.setAction((byte)8);
                    // countdown is refilled on the way into state 8, so state 8 lasts as many
                    // ticks as state 7.
                    this.countdown = 8;
                    break;
                }
                break;
            }
            case 8: {
                --this.countdown;
                if (this.countdown <= 0) {
                    this.setAction((byte)9);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Draws at the sprite's screen point and advances one frame per call. Once finished, it is
     * skipped until advanceEffect starts a new action.
     */
    public final void drawEffectAnim(final CanvasPainter canvasPainter) {
        final int x = this.posX - Camera.getCameraX();
        final int y = this.posY - Camera.getCameraY();
        if (!this.effectAnim.isFinished()) {
            this.effectAnim.setX(x);
            this.effectAnim.setY(y);
            this.effectAnim.draw(canvasPainter);
            this.effectAnim.nextFrame();
        }
    }

    // Follows the path towards the target; direction 8 means no usable step is left.
    public final void moveAlongPath() {
        // Requires a prior walkTo call, since that is the only place path is assigned. The
        // method stops when the cell already equals the target or when the path runs out first. A
        // waypoint is dropped only once the cell matches it, so several ticks can steer toward the
        // same waypoint.
        if (isPositionChanged(this.offsetX, this.offsetY, this.targetOffsetX, this.targetOffsetY)) {
            int direction;
            while (true) {
                if (!this.path.hasNext()) {
                    direction = 8;
                    break;
                }
                // offsetX holds map y and offsetY map x, so dx compares against the waypoint's y
                // and dy against its x. Example: a cell with offsetX 4 and offsetY 2 and a
                // waypoint at x 5, y 3 gives dx -1 and dy 3, hence direction 6. applyDirection
                // turns that into +3/4 size on posX and -3/4 size on posY.
                final int dx = this.path.getY() - this.offsetX;
                final int dy = this.path.getX() - this.offsetY;
                if (dy == 0 && dx == 0) {
                    this.path.advance();
                    continue;
                }
                if (dy > 0) {
                    if (dx > 0) {
                        direction = 7;
                    }
                    else if (dx < 0) {
                        direction = 6;
                    }
                    else {
                        direction = 3;
                    }
                    break;
                }
                if (dy < 0) {
                    if (dx > 0) {
                        direction = 5;
                    }
                    else if (dx < 0) {
                        direction = 4;
                    }
                    else {
                        direction = 2;
                    }
                    break;
                }
                if (dx > 0) {
                    direction = 1;
                    break;
                }
                if (dx < 0) {
                    direction = 0;
                    break;
                }
            }
            // A dead end stops the walk, returns to idle and prints a message, so applyDirection
            // is never called with 8 from here.
            if (direction == 8) {
                this.setAction((byte)0);
                this.moving = false;
                System.out.println("A\u661f\u6307\u5411\u70b9\u4e0d\u80fd\u79fb\u52a8\uff01\uff01\uff01");
                return;
            }
            // facing also receives the diagonal codes 4 to 7 here. setAction and updateAnchor
            // act only on 0 to 3, so after a diagonal the previous facing frames and pet anchor
            // stay as they were.
            if (this.facing != direction) {
                this.facing = direction;
                this.setAction((byte)10);
            }
            // The step is taken from facing after it has been updated, so the facing and the
            // move always agree.
            this.applyDirection(this.facing);
        }
        else {
            this.setAction((byte)0);
            this.moving = false;
        }
    }

    /**
     * Hidden while GuideManager is active, even if the trail is unfinished. It advances one frame
     * per call.
     */
    public final void drawTrail(final CanvasPainter canvasPainter) {
        if (!this.trailAnim.isFinished() && !GuideManager.getInstance().isActive()) {
            final int x = this.posX - Camera.getCameraX();
            final int y = this.posY - Camera.getCameraY();
            this.trailAnim.setX(x);
            this.trailAnim.setY(y);
            this.trailAnim.draw(canvasPainter);
            this.trailAnim.nextFrame();
        }
    }

    public final SpriteBase getWalkTarget() {
        return this.walkTarget;
    }

    /**
     * Stops the walk without changing the action, unlike placeAt and arrival, which also return to
     * idle.
     */
    public final void clearMoving() {
        this.moving = false;
    }

    /**
     * Each tick picks a straight direction with directionOf from the current and target cells and
     * steps size pixels that way. setAction(10) runs only when the facing changes, so the walk
     * animation is not restarted on every step. Example: cell offsetX 2, offsetY 2 with target
     * offsetX 2, offsetY 6 gives direction 3, a +size move on posX each tick.
     */
    public void updateMovement() {
        if (!this.paused) {
            if (!isPositionChanged(this.offsetX, this.offsetY, this.targetOffsetX, this.targetOffsetY)) {
                this.setAction((byte)0);
                this.moving = false;
            }
            else {
                final byte direction = directionOf(this.offsetX, this.offsetY, this.targetOffsetX, this.targetOffsetY);
                if (this.facing != direction) {
                    this.facing = direction;
                    this.setAction((byte)10);
                }
                this.applyDirection(this.facing);
            }
        }
    }

    /**
     * Replays the trail from action 0, and drawTrail shows it until it is finished.
     */
    public final void restartTrail() {
        this.trailAnim.setAction(0);
    }

    public byte getActionCode() {
        return this.state;
    }

    /**
     * Places the pet beside the body in screen coordinates: 30 pixels to the side and 15 up when
     * mounted, 25 and 5 on foot. Facing 2 puts it to the right and facing 3 to the left with the
     * mirror flag set. Facing 0 changes only anchorY, and facing 1 sets anchorX only while it is
     * still 0, so both keep an earlier x. Example: on foot at screen x 100 facing 3 gives anchorX
     * 75.
     */
    public final void updateAnchor() {
        final int x = this.posX - Camera.getCameraX();
        final int y = this.posY - Camera.getCameraY();
        switch (this.getMountMode()) {
            case 1:
            case 2: {
                switch (this.facing) {
                    case 0: {
                        this.anchorY = y - 15;
                        break;
                    }
                    case 1: {
                        if (this.anchorX == 0) {
                            this.anchorX = x + 30;
                        }
                        this.anchorY = y - 15;
                        break;
                    }
                    case 2: {
                        this.anchorX = x + 30;
                        this.anchorY = y - 15;
                        this.setMirrored(false);
                        break;
                    }
                    case 3: {
                        this.anchorX = x - 30;
                        this.anchorY = y - 15;
                        this.setMirrored(true);
                        break;
                    }
                }
                break;
            }
            case 0: {
                switch (this.facing) {
                    case 0: {
                        this.anchorY = y - 5;
                        break;
                    }
                    case 1: {
                        if (this.anchorX == 0) {
                            this.anchorX = x + 25;
                        }
                        this.anchorY = y - 5;
                        break;
                    }
                    case 2: {
                        this.anchorX = x + 25;
                        this.anchorY = y - 5;
                        this.setMirrored(false);
                        break;
                    }
                    case 3: {
                        this.anchorX = x - 25;
                        this.anchorY = y - 5;
                        this.setMirrored(true);
                        break;
                    }
                }
                break;
            }
        }
    }

    public byte getMountMode() {
        return this.mountMode;
    }

    @Override
    public final int[] getPrimaryAttrs() {
        return this.primaryAttrs;
    }

    @Override
    public final int[] getSecondaryAttrs() {
        return this.secondaryAttrs;
    }

    @Override
    public int getLevel() {
        return this.level;
    }

    public ActionPlayer getBodyAnim() {
        return this.bodyAnim;
    }

    @Override
    public ActionPlayer getTextureSet() {
        return this.buffer;
    }

    /**
     * Sets the same 8 ticks that die uses for each death state.
     */
    public final void resetCountdown() {
        this.countdown = 8;
    }
}
