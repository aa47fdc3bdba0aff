/*
 * Controls the locally played character: it turns keys, taps and the view's direction state into
 * tile-checked moves, picks and acts on nearby targets, sends moves and actions as messages
 * through SocketClient, applies incoming packets, and draws itself by state and mount mode. Each
 * frame, handleInput chooses a movement routine by state. Then update keeps ObjectManager's
 * selection in step with the autoSelect flag, sends position changes and finishes an action when a
 * walk reaches its target, and render draws body, pet and path. A tap goes through searchTarget
 * and handleAction, which either act at once on a target in reach or start a walk that update
 * completes. ObjectManager's selection, autoSelect and afkMode are shared by all these paths, and
 * update clears chaseObjects at the end of every call.
 */
package com.ixvidor.view.actor;

import com.ixvidor.core.event.SocketClient;
import com.ixvidor.cache.SpriteCache;
import com.ixvidor.util.ActionPlayer;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.GfxUtil;
import com.ixvidor.util.ParticleEffect;
import com.ixvidor.util.Point;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.GameHud;
import com.ixvidor.view.dialog.GuideManager;
import com.ixvidor.view.dialog.UiImages;
import com.ixvidor.view.map.Camera;

public final class Player extends RoleSprite {

    /**
     * Per-axis distance used by isOutOfRange; a point counts as out of range once either axis
     * reaches this value.
     */
    private static int chaseRange = 50;
    public static int fleeDistance = 120;
    /**
     * update selects an auto-picked candidate only within this distance. It is smaller than
     * retreatRange, so a target picked at 90 is kept until it passes 125.
     */
    private static int engageRange = 90;
    /**
     * When the selected object lies beyond this distance, update drops the selection back to the
     * player and turns auto-pick on again.
     */
    private static int retreatRange = 125;
    /**
     * Reach for targets handled by distance (pick-up, gathering, interaction by colour index 0,
     * 2 and 4).
     */
    private static int attackRange = 30;
    private static int idleRange = 50;

    /**
     * Step used by step when sliding along a slideable tile.
     */
    private static int stepSize = 3;
    public static int[] pathCache = null;
    /**
     * Holds the alpha byte from the most recent readFullState.
     */
    private static byte lastState = 0;

    private boolean autoMode;
    /**
     * Together with currentAction, gates applyDirectionalMove: a direction counts only while this
     * is true and currentAction equals that direction.
     */
    private boolean actionPending;
    private int currentAction;
    private int frameCount = 0;
    /**
     * Set by triggerEffect; drawPet draws the pet effect frames and clears the flag after drawing
     * the third.
     */
    private boolean showEffect = false;
    /**
     * While true, update re-picks a target each frame. Explicit choices (tap, target cycling,
     * attack packet, interaction) set it false. It returns to true when the selection is empty, is
     * the player, or leaves retreatRange.
     */
    private boolean autoSelect = true;
    public boolean afkMode = false;
    /**
     * Values of the full player record (readFullState) that nothing else stores; their meaning
     * is open.
     */
    private int layerValue;
    private int speedValue;
    private int rotationValue;
    private int alphaValue;
    private byte directionValue;
    private int spriteFlag;

    /**
     * Each Player gets its own animation players and particle effects. Type 0 is the type that
     * searchTarget skips and that handleAction answers with a panel reset.
     */
    public Player() {
        this.visible = true;
        this.buffer = new ActionPlayer();
        this.bodyAnim = new ActionPlayer();
        this.effectAnim = new ActionPlayer();
        this.statusEffect = new ParticleEffect();
        this.hitEffect = new ParticleEffect();
        this.effectPlayer = new ParticleEffects();
        this.type = 0;
    }

    /**
     * Used in states 0 and 1. Directions are checked up, down, left, right in that order, so only
     * one direction moves per frame, and facing codes 0 to 3 match step's direction codes. Action
     * 2 is set on every step, not only on a turn. Key 14 also focuses the HUD panel and acts on
     * the current selection, even on a frame with no movement.
     */
    private void applyKeyMove() {
        if (isKeyDown(11) || GameView.isUp()) {
            if (facing != 0) {
                facing = 0;
            }
            step(0);
            setAction((byte) 2);
        } else if (isKeyDown(13) || GameView.isDown()) {
            if (facing != 1) {
                facing = 1;
            }
            step(1);
            setAction((byte) 2);
        } else if (isKeyDown(10) || GameView.isLeft()) {
            if (facing != 2) {
                facing = 2;
            }
            step(2);
            setAction((byte) 2);
        } else if (isKeyDown(12) || GameView.isRight()) {
            if (facing != 3) {
                facing = 3;
            }
            step(3);
            setAction((byte) 2);
        }

        if (isKeyHeld(14)) {
            GameHud.setCurrentPanel(GameHud.getFocusedPanel());
            handleAction(ObjectManager.getSelected());
        }
    }

    /**
     * State 2 variant. Action 2 is set only when the facing changes, and a frame with no direction
     * sets action 0, so the walk action stops as soon as input stops.
     */
    private void applyKeyMoveSync() {
        if (isKeyDown(11) || GameView.isUp()) {
            if (facing != 0) {
                facing = 0;
                setAction((byte) 2);
            }
            step(0);
        } else if (isKeyDown(13) || GameView.isDown()) {
            if (facing != 1) {
                facing = 1;
                setAction((byte) 2);
            }
            step(1);
        } else if (isKeyDown(10) || GameView.isLeft()) {
            if (facing != 2) {
                facing = 2;
                setAction((byte) 2);
            }
            step(2);
        } else if (isKeyDown(12) || GameView.isRight()) {
            if (facing != 3) {
                facing = 3;
                setAction((byte) 2);
            }
            step(3);
        } else {
            setAction((byte) 0);
        }
    }

    /**
     * State 11 variant. It takes its direction from isActionSelected instead of keys or the view's
     * direction state, and keeps the same facing and idle rules as applyKeyMoveSync.
     */
    private void applyDirectionalMove() {
        if (isActionSelected(0)) {
            if (facing != 0) {
                facing = 0;
                setAction((byte) 2);
            }
            step(0);
        } else if (isActionSelected(1)) {
            if (facing != 1) {
                facing = 1;
                setAction((byte) 2);
            }
            step(1);
        } else if (isActionSelected(2)) {
            if (facing != 2) {
                facing = 2;
                setAction((byte) 2);
            }
            step(2);
        } else if (isActionSelected(3)) {
            if (facing != 3) {
                facing = 3;
                setAction((byte) 2);
            }
            step(3);
        } else {
            setAction((byte) 0);
        }
    }

    /**
     * State 3 variant. It turns and steps without touching the action, and leaves the action
     * unchanged when no direction is given.
     */
    private void applyMoveSilent() {
        if (isKeyDown(11) || GameView.isUp()) {
            if (facing != 0) {
                facing = 0;
            }
            step(0);
        } else if (isKeyDown(13) || GameView.isDown()) {
            if (facing != 1) {
                facing = 1;
            }
            step(1);
        } else if (isKeyDown(10) || GameView.isLeft()) {
            if (facing != 2) {
                facing = 2;
            }
            step(2);
        } else if (isKeyDown(12) || GameView.isRight()) {
            if (facing != 3) {
                facing = 3;
            }
            step(3);
        }
    }

    /**
     * Variant for states 4 and 5, with the same turn-and-step handling and no change to the
     * action.
     */
    private void applyMoveNormal() {
        if (isKeyDown(11) || GameView.isUp()) {
            if (facing != 0) {
                facing = 0;
            }
            step(0);
        } else if (isKeyDown(13) || GameView.isDown()) {
            if (facing != 1) {
                facing = 1;
            }
            step(1);
        } else if (isKeyDown(10) || GameView.isLeft()) {
            if (facing != 2) {
                facing = 2;
            }
            step(2);
        } else if (isKeyDown(12) || GameView.isRight()) {
            if (facing != 3) {
                facing = 3;
            }
            step(3);
        }
    }

    /**
     * State 6 variant. Only the logical keys count here; GameView's direction state is ignored.
     */
    private void applyStatusMove() {
        if (isKeyDown(11)) {
            if (facing != 0) {
                facing = 0;
            }
            step(0);
        } else if (isKeyDown(13)) {
            if (facing != 1) {
                facing = 1;
            }
            step(1);
        } else if (isKeyDown(10)) {
            if (facing != 2) {
                facing = 2;
            }
            step(2);
        } else if (isKeyDown(12)) {
            if (facing != 3) {
                facing = 3;
            }
            step(3);
        }
    }

    /**
     * Colour indexes 0, 2 and 4 need attackRange. Index 3 uses panel proximity instead. Any other
     * index never interacts. interactWith must handle the same indexes.
     */
    private boolean canInteract(SpriteBase sprite) {
        switch (sprite.getColorIndex()) {
            case 0:
            case 4:
                if (inAttackRange(sprite)) {
                    return true;
                }
                break;
            case 2:
                if (inAttackRange(sprite)) {
                    return true;
                }
                break;
            case 3:
                if (GameHud.isInCurrentPanelRange(sprite)) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Reach this only after canInteract agreed for the same colour index. Indexes 0 and 4 open the
     * trade menu and index 2 the battle menu, all with action 0; index 3 uses the current panel
     * with action 1. Any other index does nothing.
     */
    private void interactWith(SpriteBase sprite) {
        switch (sprite.getColorIndex()) {
            case 0:
            case 4:
                setAction((byte) 0);
                GameHud.openTradeMenu();
                break;
            case 2:
                setAction((byte) 0);
                GameHud.openBattleMenu();
                break;
            case 3:
                setAction((byte) 1);
                GameHud.useCurrentPanel();
                break;
        }
    }

    /**
     * Measures from this player's position to the sprite's, with the attackRange limit of 30.
     */
    private boolean inAttackRange(SpriteBase sprite) {
        return ObjectManager.isWithinRange(this.posX, this.posY, sprite.posX, sprite.posY, attackRange);
    }

    /**
     * The sprite's id field is what gets sent.
     */
    private static void sendPickEvent(SpriteBase sprite) {
        int id = sprite.id;
        ByteStream bs = new ByteStream((byte) 0);
        bs.writeInt(id);
        SocketClient.getInstance().sendMessage(458753, bs);
        GameView.showOverlay();
    }

    /**
     * The sprite must be a Material, or the cast throws. The message carries the selected object's
     * id, not the argument's, so callers select the target before calling.
     */
    private void startGathering(SpriteBase sprite) {
        // The gather time is read first, so a non-Material argument throws before the action is
        // set or any message is sent.
        int gatherTime = ((Material) sprite).getGatherTime();
        setAction((byte) 6);

        ByteStream bs = new ByteStream((byte) 0);
        bs.writeInt(ObjectManager.getSelected().id);
        // The message carries the selected id, a zero int and the facing byte, in that order.
        bs.writeInt(0);
        bs.writeByte(this.facing);
        SocketClient.getInstance().sendMessage(262147, bs);
        // gatherTime from the Material is passed on to the HUD message.
        GameHud.getInstance().showMessage("采集中", gatherTime, -1, null);
    }

    /**
     * Anchored above the head: screen y minus getHeadHeight() and 10 more. For example, posY 300,
     * view y 100 and getHeadHeight() 60 give 130.
     */
    private void drawOverhead(CanvasPainter painter) {
        int screenX = this.posX - Camera.getCameraX();
        int screenY = this.posY - Camera.getCameraY() - getHeadHeight() - 10;
        GameHud.drawMessageBar(painter, screenX, screenY);
    }

    /**
     * Uses the same overhead anchor as drawOverhead; only state 10 draws it.
     */
    private void drawMarker(CanvasPainter painter) {
        int screenX = this.posX - Camera.getCameraX();
        int screenY = this.posY - Camera.getCameraY() - getHeadHeight() - 10;
        painter.drawBitmapAligned(UiImages.autoMove, screenX, screenY, 33);
    }

    /**
     * Wrapper over GameView.consumeKeyAction, used here for keys 14, 15 and 0.
     */
    private static boolean isKeyHeld(int keyCode) {
        return GameView.consumeKeyAction(keyCode);
    }

    /**
     * Drawn at the overhead anchor after every state's layers, and only while afkMode is set.
     */
    private void drawAfkIcon(CanvasPainter painter) {
        if (!afkMode) return;
        int screenX = this.posX - Camera.getCameraX();
        int screenY = this.posY - Camera.getCameraY() - getHeadHeight() - 10;
        painter.drawBitmapAligned(UiImages.guaji, screenX, screenY, 33);
    }

    /**
     * Wrapper over GameView.consumeKeyPressed. The movement code pairs keys 11, 13, 10 and 12 with
     * up, down, left and right.
     */
    private static boolean isKeyDown(int logicalKey) {
        return GameView.consumeKeyPressed(logicalKey);
    }

    private boolean isActionSelected(int actionId) {
        if (!actionPending) {
            return false;
        }
        return currentAction == actionId;
    }

    /**
     * Only raises the flag. drawPet draws the effect on later frames, and only while a pet is
     * shown.
     */
    public final void triggerEffect() {
        showEffect = true;
    }

    /**
     * A petType of -1 means no pet: the type is still stored, so drawPet skips drawing. Otherwise
     * the pet sprite is loaded on first use only, the animation is initialised once, and it then
     * loops on the action matching petType.
     */
    @Override
    public final void setPet(byte petType) {
        setPetType(petType);
        if (petType != -1) {
            if (this.petImage == null) {
                this.petImage = SpriteCache.loadSprite("pet/pet_", 0);
            }
            if (this.petAnim.getSprites() == null) {
                this.petAnim.init(this.petImage.effects, this.petImage.data);
            }
            this.petAnim.setLoop(true);
            this.petAnim.setAction(petType);
        }
    }

    /**
     * A null target selects this unit. Type 0 only resets the panel and never walks. Types 1 to 4
     * act at once when in reach, and set autoSelect false so update does not replace the selection.
     * Anything out of reach, or of another type, falls through to walking the player toward it.
     */
    public final void handleAction(SpriteBase sprite) {
        if (sprite == null) {
            ObjectManager.setSelected(this);
            return;
        }
        switch (sprite.type) {
            case 0:
                GameHud.resetCurrentPanel();
                return;
            case 1:
                if (canInteract(sprite)) {
                    interactWith(sprite);
                    autoSelect = false;
                    return;
                }
                break;
            case 2:
                if (GameHud.isInCurrentPanelRange(sprite)) {
                    GameHud.useCurrentPanel();
                    // With afkMode on, using a type 2 target in reach also sends that target's id.
                    if (afkMode) {
                        ByteStream bs = new ByteStream((byte) 0);
                        bs.writeInt(sprite.id);
                        SocketClient.getInstance().sendMessage(2031624, bs);
                    }
                    return;
                }
                break;
            case 3:
                if (inAttackRange(sprite)) {
                    setAction((byte) 0);
                    sendPickEvent(sprite);
                    autoSelect = false;
                    return;
                }
                break;
            case 4:
                if (inAttackRange(sprite)) {
                    autoSelect = false;
                    startGathering(sprite);
                    return;
                }
                break;
        }
        // Out of reach: let the player walk toward the target
        // The walk target is set so update's arrival check can finish the action once the player is
        // in reach.
        ObjectManager.getPlayer().setWalkTarget(sprite);
        // The walk is issued on ObjectManager's player, not on this instance.
        ObjectManager.getPlayer().walkTo(sprite.posX, sprite.posY);
    }

    /**
     * Direction codes are 0 up, 1 down, 2 left, 3 right, and each probes one size ahead. The tile
     * under the probe point decides the move: outside the map or solid blocks it, open moves the
     * full size, and empty slides stepSize toward the neighbour that findOpenNeighbor reports.
     * Example: with size 8 and direction 2, the probe is at posX-8, and an open tile there moves
     * the player -8 on x. An unknown direction probes the current tile with zero offsets.
     */
    public final void step(int direction) {
        int offsetX = 0;
        int offsetY = 0;
        switch (direction) {
            case 0:
                offsetY = -this.size;
                break;
            case 1:
                offsetY = this.size;
                break;
            case 2:
                offsetX = -this.size;
                break;
            case 3:
                offsetX = this.size;
                break;
        }

        Point point = Camera.tileAt(posX + offsetX, posY + offsetY);
        // Camera takes row then column, so point.y is passed first.
        if (Camera.isInMap(point.y, point.x) && !Camera.isSolid(point.y, point.x)) {
            if (Camera.isOpen(point.y, point.x)) {
                moveBy(offsetX, offsetY);
            } else if (Camera.isEmpty(point.y, point.x)) {
                // Slide along the obstacle by a small step
                int dx = 0;
                int dy = 0;
                // Results 0 to 3 map to left, right, up and down by stepSize. Any other result
                // leaves dx and dy at 0, so moveBy(0, 0) is called.
                switch (Camera.findOpenNeighbor(direction, point.y, point.x)) {
                    case 0:
                        dx = -stepSize;
                        break;
                    case 1:
                        dx = stepSize;
                        break;
                    case 2:
                        dy = -stepSize;
                        break;
                    case 3:
                        dy = stepSize;
                        break;
                }
                moveBy(dx, dy);
            }
        }
    }

    /**
     * mountMode 0 draws on foot, 1 and 2 draw mounted, and any other value draws no body. Pet and
     * path follow in every case, and GfxUtil.advance runs after drawPath, so the path is drawn
     * before it advances.
     */
    @Override
    public final void render(CanvasPainter painter) {
        switch (mountMode) {
            case 0:
                drawOnFoot(painter);
                break;
            case 1:
            case 2:
                drawMounted(painter);
                break;
        }
        drawPet(painter);
        GfxUtil.drawPath(painter);
        GfxUtil.advance();
    }

    /**
     * Fields are read in a fixed wire order that must match the sender: id, label, a skipped byte,
     * avatar, level, alpha, position, offsets, rotation, layer, alpha value, speed, direction and
     * sprite flag, then three bytes, the last of which goes to setPet. Skins, appearance, buffs
     * and hit effect then read the rest of the stream. Fields are assigned only after all reads,
     * and the camera is centred on the new position last.
     */
    @Override
    public final void readFullState(ByteStream bs) {
        int id = bs.readInt();
        String label = bs.readUTF();
        bs.readByte();
        byte avatarId = bs.readByte();
        short level = bs.readShort();
        byte alpha = bs.readByte();
        int x = bs.readInt();
        int y = bs.readInt();
        int offsetY = bs.readInt();
        int offsetX = bs.readInt();
        int rotation = bs.readInt();
        int layer = bs.readInt();
        int alphaF = bs.readInt();
        int speed = bs.readInt();
        byte direction = bs.readByte();
        int spriteFlag = bs.readInt();
        byte petType = bs.readByte();
        byte size = bs.readByte();

        setPet(bs.readByte());

        loadAvatar(avatarId);

        readSkins(bs);
        readAppearance(bs);
        readBuffs(bs);
        readHitEffect(bs);

        this.id = id;
        this.alpha = alpha;
        Player.lastState = alpha;
        setLevel(level);
        this.posX = x;
        this.posY = y;
        setOffsetX(offsetX);
        setOffsetY(offsetY);
        // Facing is always reset to 1 rather than taken from the stream.
        facing = 1;
        setAvatarId(avatarId);
        this.label = label;
        setLayer(layer);
        setSpeedValue(speed);
        setRotationValue(rotation);
        setAlphaValue(alphaF);
        setDirectionValue(direction);
        this.size = size;
        loadEffects();
        setSpriteFlag(spriteFlag);
        Camera.centerOn(x, y);
    }

    /**
     * Reads four ints in the order hp, maxHp, mp, maxMp and stores them unchanged.
     */
    @Override
    public final void readStats(ByteStream bs) {
        int hp = bs.readInt();
        int maxHp = bs.readInt();
        int mp = bs.readInt();
        int maxMp = bs.readInt();
        this.hp = hp;
        this.maxHp = maxHp;
        this.mp = mp;
        this.maxMp = maxMp;
    }

    /**
     * Handles per-frame input. The movement variant depends on state.
     * States 7 to 10 get no movement.
     */
    @Override
    public final void handleInput() {
        // Movement runs only for mountMode 0 to 2; any other mount mode goes straight to the key
        // checks below.
        switch (mountMode) {
            case 0:
            case 1:
            case 2:
                switch (state) {
                    case 0:
                        applyKeyMove();
                        break;
                    case 1:
                        applyKeyMove();
                        break;
                    case 2:
                        applyKeyMoveSync();
                        break;
                    case 3:
                        applyMoveSilent();
                        break;
                    case 4:
                    case 5:
                        applyMoveNormal();
                        break;
                    case 6:
                        applyStatusMove();
                        break;
                    case 11:
                        applyDirectionalMove();
                        break;
                }
                break;
        }

        if (isKeyHeld(15)) {
            nextTarget();
        }

        // Key 0 sends one of two message ids depending on afkMode. afkMode itself is not changed
        // here; only setAfkMode or update's arrival branch changes it.
        if (this.afkMode) {
            if (isKeyHeld(0)) {
                System.out.println("C_解除挂机");
                SocketClient.getInstance().send(2031623);
            }
        } else {
            if (isKeyHeld(0)) {
                System.out.println("C_请求挂机");
                SocketClient.getInstance().send(2031622);
            }
        }
    }

    /**
     * States 8 and 9 draw bursts without the body. State 7 draws the body without overhead or
     * trail, and state 10 adds the marker. Any state not listed draws only the AFK icon.
     */
    @Override
    public final void drawOnFoot(CanvasPainter painter) {
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 11:
                drawBodyOnFoot(painter);
                drawSpark(painter);
                drawEffectAnim(painter);
                drawOverhead(painter);
                drawTrail(painter);
                break;
            case 7:
                drawBodyOnFoot(painter);
                drawSpark(painter);
                drawEffectAnim(painter);
                break;
            case 8:
                drawBurst(painter);
                drawGlow(painter);
                break;
            case 9:
                drawBurst(painter);
                break;
            case 10:
                drawBodyOnFoot(painter);
                drawSpark(painter);
                drawEffectAnim(painter);
                drawOverhead(painter);
                drawMarker(painter);
                drawTrail(painter);
                break;
        }
        drawAfkIcon(painter);
    }

    /**
     * Ignored while paused, which die sets. Wire order is target id int, skill byte, effect index
     * byte, facing byte, then slot id int.
     */
    @Override
    public final void onAttackPacket(ByteStream bs) {
        if (paused) {
            return;
        }
        int targetId = bs.readInt();
        byte skillId = bs.readByte();
        byte effectIdx = bs.readByte();
        byte action = bs.readByte();
        int slotId = bs.readInt();

        // The found object is cast to RoleSprite, so an id naming another kind of object throws
        // here.
        RoleSprite target = (RoleSprite) ObjectManager.findById(targetId);
        if (target == null) {
            System.out.println("攻击的目标为空！！！");
            return;
        }

        // An attack on another object makes it the selection and stops update from re-picking; an
        // attack on self leaves the selection alone.
        if (target != this) {
            ObjectManager.setSelected(target);
            autoSelect = false;
        }
        // An effect index of -1 means there is no effect to advance.
        if (effectIdx != -1) {
            target.advanceEffect(effectIdx);
        }

        // The action byte becomes the facing directly, so it uses step's 0 to 3 codes.
        this.facing = action;
        onActionChanged(skillId);

        // When the slot id matches a panel, its cooldown is reset and charging starts.
        SkillSlot slot = GameHud.findPanel(slotId);
        if (slot != null) {
            slot.resetCooldown();
            slot.startCharge();
        }
    }

    public final void setAfkMode(boolean afk) {
        this.afkMode = afk;
    }

    /**
     * consumeTouchIn gets 0, 0, layoutWidth minus 90, and layoutHeight minus the game bar height
     * minus 6. Example: a 480x320 layout with a 40 px bar passes 390 and 274. Without a consumed
     * touch, nothing happens.
     */
    public final void searchTarget() {
        boolean consumed = GameView.consumeTouchIn(0, 0,
                GameView.layoutWidth - 90,
                GameView.layoutHeight - UiImages.gameBar.getHeight() - 6);

        if (!consumed) return;

        // In AFK mode a tap only sends the message id that key 0 sends in AFK; it neither walks
        // nor selects.
        if (afkMode) {
            SocketClient.getInstance().send(2031623);
            return;
        }

        // The screen touch plus the camera offset gives map coordinates.
        int mapX = GameView.touchScreenX + Camera.getCameraX();
        int mapY = GameView.touchScreenY + Camera.getCameraY();

        int range = 10;
        SpriteBase found = null;

        // Scans bigObjects in list order and keeps the first object within range. Types 0, 5 and 7
        // are skipped, and a type 3 object raises the range from 10 to 20.
        ObjectManager.bigObjects.resetCursor();
        SpriteBase cur = ObjectManager.bigObjects.getFirst();
        while (cur != null) {
            switch (cur.type) {
                case 0:
                    cur = ObjectManager.bigObjects.next();
                    continue;
                case 3:
                    range = 20;
                    break;
                case 5:
                    cur = ObjectManager.bigObjects.next();
                    continue;
                case 7:
                    cur = ObjectManager.bigObjects.next();
                    continue;
            }

            if (ObjectManager.isWithinRange(cur.posX, cur.posY, mapX, mapY, range)) {
                found = cur;
                break;
            }
            cur = ObjectManager.bigObjects.next();
        }

        // A tap on empty ground clears the walk target and walks to the tapped map point.
        if (found == null) {
            this.setWalkTarget(null);
            this.walkTo(mapX, mapY);
            GameHud.showMoveMarker(mapX, mapY);
        } else {
            // A tapped object counts as an explicit choice: auto-pick stops, the focused panel
            // becomes current, the object is selected, and handleAction acts on it or walks toward
            // it.
            this.autoSelect = false;
            GameHud.setCurrentPanel(GameHud.getFocusedPanel());
            ObjectManager.setSelected(found);
            handleAction(found);
        }
    }

    /**
     * Same layering as drawOnFoot, with drawBodyMounted in place of drawBodyOnFoot.
     */
    @Override
    public final void drawMounted(CanvasPainter painter) {
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 11:
                drawBodyMounted(painter);
                drawSpark(painter);
                drawEffectAnim(painter);
                drawOverhead(painter);
                drawTrail(painter);
                break;
            case 7:
                drawBodyMounted(painter);
                drawSpark(painter);
                drawEffectAnim(painter);
                break;
            case 8:
                drawBurst(painter);
                drawGlow(painter);
                break;
            case 9:
                drawBurst(painter);
                break;
            case 10:
                drawBodyMounted(painter);
                drawSpark(painter);
                drawEffectAnim(painter);
                drawOverhead(painter);
                drawMarker(painter);
                drawTrail(painter);
                break;
        }
        drawAfkIcon(painter);
    }

    /**
     * Cycles through chaseObjects. A selection not in the list (index -1) jumps to the first
     * entry; otherwise the next entry is taken with wrap-around. Example: with 3 entries and the
     * selection at index 2, (2+1)%3 gives 0, the first entry again.
     */
    public final void nextTarget() {
        SpriteBase selected = ObjectManager.selected;
        int idx = ObjectManager.chaseObjects.indexOf(selected);
        if (idx == -1) {
            ObjectManager.setSelected(ObjectManager.chaseObjects.getFirst());
            autoSelect = false;
        } else {
            int total = ObjectManager.chaseObjects.getSize();
            idx = (idx + 1) % total;
            ObjectManager.setSelected(ObjectManager.chaseObjects.get(idx));
            autoSelect = false;
        }
    }

    /**
     * Converts map to screen coordinates by subtracting the camera position, sets colour 0, then
     * draws shadow, highlight and buffer in that order at the same screen point.
     */
    @Override
    public final void drawBodyOnFoot(CanvasPainter painter) {
        int screenX = this.posX - Camera.getCameraX();
        int screenY = this.posY - Camera.getCameraY();
        painter.setColor(0);
        drawShadow(painter, screenX, screenY);
        drawHighlight(painter, screenX, screenY);
        syncBuffer(painter, screenX, screenY);
    }

    /**
     * Same screen conversion as drawBodyOnFoot, with the mount shadow drawn before the mount.
     */
    @Override
    public final void drawBodyMounted(CanvasPainter painter) {
        int screenX = this.posX - Camera.getCameraX();
        int screenY = this.posY - Camera.getCameraY();
        painter.setColor(0);
        drawMountShadow(painter, screenX, screenY);
        drawMount(painter, screenX, screenY);
    }

    @Override
    public final void renderOverlay(CanvasPainter painter) {
    }

    /**
     * Sets paused so onAttackPacket ignores later packets, shows action 7, and stops any walk.
     */
    @Override
    public final void die() {
        resetCountdown();
        paused = true;
        setAction((byte) 7);
        clearMoving();
    }

    public final boolean getAutoMode() {
        return autoMode;
    }

    /**
     * Runs once per frame in this order: keep or reset the selection, auto-pick, AFK action, state
     * or timer update by mount mode, position sync, walk arrival, camera pan, and finally clearing
     * chaseObjects.
     */
    @Override
    public final void update() {
        int mode;

        // An empty selection, or the player itself, turns auto-pick on. A target that
        // isWithinRange rejects at retreatRange is dropped back to the player.
        if (ObjectManager.getSelected() == null) {
            ObjectManager.setSelected(this);
            autoSelect = true;
        } else if (ObjectManager.getSelected() == this) {
            autoSelect = true;
        } else if (!ObjectManager.isWithinRange(posX, posY,
                ObjectManager.getSelected().posX, ObjectManager.getSelected().posY,
                retreatRange)) {
            ObjectManager.setSelected(this);
            autoSelect = true;
        }

        // Tab page 0 takes any candidate. Page 1 takes types 2 to 4. Page 2 takes type 1 with colour
        // index 3. If none matches, the list's current entry is used, and it is selected only
        // within engageRange.
        if (autoSelect) {
            // Pick the first candidate matching the current tab page
            ObjectManager.chaseObjects.resetCursor();
            SpriteBase cur = ObjectManager.chaseObjects.getFirst();
            SpriteBase found = null;
            while (cur != null) {
                // The tab page is read again for every candidate.
                mode = GameHud.getTargetMode();
                switch (mode) {
                    case 0:
                        found = cur;
                        break;
                    case 1:
                        switch (cur.type) {
                            case 2:
                            case 3:
                            case 4:
                                found = cur;
                                break;
                        }
                        break;
                    case 2:
                        if (cur.type == 1 && cur.getColorIndex() == 3) {
                            found = cur;
                        }
                        break;
                }
                if (found != null) {
                    break;
                }
                cur = ObjectManager.chaseObjects.next();
            }
            // With no match, the first entry is still tried, so pages 1 and 2 can select an object
            // of another kind when it lies within engageRange.
            if (found == null) {
                found = ObjectManager.chaseObjects.getFirst();
            }
            if (found != null && ObjectManager.isWithinRange(posX, posY,
                    found.posX, found.posY, engageRange)) {
                ObjectManager.setSelected(found);
            }
        }

        // While AFK, a type 2 selection is acted on every frame through handleAction.
        if (this.afkMode) {
            SpriteBase selected = ObjectManager.getSelected();
            if (selected != null && selected.type == 2) {
                GameHud.setCurrentPanel(GameHud.getFocusedPanel());
                handleAction(selected);
            }
        }

        // mountMode 0 runs updateState, while modes 1 and 2 run only updateTimers.
        switch (this.mountMode) {
            case 0:
                updateState();
                break;
            case 1:
            case 2:
                updateTimers();
                break;
        }

        // Sends the position only when offsetX or offsetY differs from the copy kept in sentOffsetX
        // and sentOffsetY. The copy is updated first, so each change is sent once.
        if (this.sentOffsetY != this.offsetY || this.sentOffsetX != this.offsetX) {
            this.sentOffsetX = this.offsetX;
            this.sentOffsetY = this.offsetY;
            ByteStream bs = new ByteStream((byte) 0);
            // The body holds the current position and facing, even though the trigger is the
            // offset change; the stream is released after sending.
            bs.writeInt(this.posX);
            bs.writeInt(this.posY);
            bs.writeByte(this.facing);
            SocketClient.getInstance().sendMessage(262146, bs);
            bs.release();
        }

        // Arrival handling mirrors handleAction per walk target type. Reaching a type 2 target also
        // enters AFK locally and sends the AFK request.
        if (this.moving) {
            boolean handled = false;
            if (getWalkTarget() != null) {
                switch (getWalkTarget().type) {
                    case 1:
                        if (canInteract(getWalkTarget())) {
                            ObjectManager.setSelected(getWalkTarget());
                            autoSelect = false;
                            interactWith(getWalkTarget());
                            handled = true;
                        }
                        break;
                    case 2:
                        if (GameHud.isInCurrentPanelRange(getWalkTarget())) {
                            setAction((byte) 1);
                            ObjectManager.setSelected(getWalkTarget());
                            autoSelect = false;
                            GameHud.useCurrentPanel();
                            afkMode = true;
                            SocketClient.getInstance().send(2031622);
                            handled = true;
                        }
                        break;
                    case 3:
                        if (inAttackRange(getWalkTarget())) {
                            setAction((byte) 0);
                            ObjectManager.setSelected(getWalkTarget());
                            autoSelect = false;
                            sendPickEvent(getWalkTarget());
                            handled = true;
                        }
                        break;
                    case 4:
                        if (inAttackRange(getWalkTarget())) {
                            ObjectManager.setSelected(getWalkTarget());
                            autoSelect = false;
                            startGathering(getWalkTarget());
                            handled = true;
                        }
                        break;
                }
            }
            // A handled arrival stops the walk. Otherwise the path advances, and any key or
            // direction input cancels the walk, sets action 0 and sends a message with no body.
            if (handled) {
                clearMoving();
            } else {
                moveAlongPath();
                if (GameView.consumeAnyKey() || GameView.hasDirection()) {
                    setAction((byte) 0);
                    clearMoving();
                    SocketClient.getInstance().send(262166);
                }
            }
        }

        // The camera follows this frame's final position; chaseObjects is cleared after the
        // auto-pick above has read it.
        Camera.panTo(this.posX, this.posY);
        ObjectManager.clearChaseObjects();
    }

    /**
     * Skipped when there is no pet or while the guide is active. The pet animation follows the
     * anchor from updateAnchor and this sprite's mirroring, and advances one frame per draw.
     */
    @Override
    public final void drawPet(CanvasPainter painter) {
        if (getPetType() == -1 || GuideManager.getInstance().isActive()) {
            return;
        }
        updateAnchor();
        this.petAnim.setMirrored(this.mirrored);
        this.petAnim.setX(this.anchorX);
        this.petAnim.setY(this.anchorY);
        this.petAnim.draw(painter);
        this.petAnim.nextFrame();
        // The effect shows frame frameCount % 3 and clears after frame 2. If frameCount rises by
        // one per draw, a trigger at count 4 draws frame 1, then frame 2 at count 5, and stops, so
        // the effect lasts one to three draws depending on the starting count.
        if (showEffect) {
            int frame = GameView.frameCount % 3;
            switch (frame) {
                case 0:
                    painter.drawBitmapAligned(UiImages.petEffect0, this.anchorX, this.anchorY - 40, 3);
                    break;
                case 1:
                    painter.drawBitmapAligned(UiImages.petEffect1, this.anchorX, this.anchorY - 40, 3);
                    break;
                case 2:
                    painter.drawBitmapAligned(UiImages.petEffect2, this.anchorX, this.anchorY - 40, 3);
                    showEffect = false;
                    break;
            }
        }
    }

    public final void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }

    /**
     * Uses a square rather than a circle: each axis is compared separately against chaseRange.
     * Example with chaseRange 50: player at (100,100) and point (140,160) give dx 40 and dy 60, so
     * the point is out of range.
     */
    public final boolean isOutOfRange(int mapX, int mapY) {
        int dx = Math.abs(mapX - this.posX);
        int dy = Math.abs(mapY - this.posY);
        return dx >= chaseRange || dy >= chaseRange;
    }

    public final void setAutoMode(boolean auto) {
        this.autoMode = auto;
    }

    public final void setLayer(int layer) {
        this.layerValue = layer;
    }

    public final void setSpeedValue(int speed) {
        this.speedValue = speed;
    }

    public final void setRotationValue(int rotation) {
        this.rotationValue = rotation;
    }

    public final void setAlphaValue(int alpha) {
        this.alphaValue = alpha;
    }

    public final void setDirectionValue(byte direction) {
        this.directionValue = direction;
    }

    public final void setSpriteFlag(int spriteFlag) {
        this.spriteFlag = spriteFlag;
    }
}
