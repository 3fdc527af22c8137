package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite whose kind selects its per-tick behaviour in tick(). Kinds 0-3 are script and trigger
 * objects fired through executeAction, kind 4 is the player, and kinds 5-34 are objects that the
 * player's resolveHits reacts to. Flag bits: 1 is passed to draw, getHeight and getWidth and
 * negates table x speed; 8 marks an object idle; 16 and 64 hide it (mask 80); 128 stops the
 * animation update.
 */
public final class Fighter extends FrameSprite implements PaletteTables {
    /**
     * Reads the record at GameCanvas2.spriteFrame[slotIndex] in this order: 2 bytes skipped, kind
     * (unsigned byte), initial frame (signed byte), flags (4 bytes big-endian), 1 byte skipped,
     * link-count byte, x (2), y (2), spawn id (2), 16 bytes skipped, then 2 bytes per link id. The
     * offset must advance in exactly this order.
     */
    public final void loadFromData(int slotIndex) {
        this.slot = slotIndex;
        byte[] data = GameCanvas2.saveBytes;
        int offset = GameCanvas2.spriteFrame[slotIndex];
        offset += 2;
        this.kind = data[offset++];
        // The kind byte is read signed. Adding 256 in two steps maps -128..-1 to 128..255 (for
        // example, -1 becomes 255), so kind always ends up in 0..255.
        if (this.kind < 0) {
            this.kind += 128;
            this.kind += 128;
        }

        this.renderer = GameCanvas2.anims[this.kind];
        this.frames = new Image[this.renderer.imageIds.length];

        for (int i = 0; i < this.renderer.imageIds.length; ++i) {
            this.frames[i] = GameCanvas2.animImages[this.renderer.imageIds[i]];
        }

        int initialFrame = data[offset++];
        this.flags = GameCanvas2.readBigEndian(data, offset, 4);
        offset += 4;
        ++offset;
        // The count is the upper seven bits of its byte; for example, a byte of 8 gives 4 link
        // ids. The byte is read signed, so it must be below 128 for the array size to be valid.
        int linkCount = data[offset++] >> 1;
        this.originX = GameCanvas2.readBigEndian(data, offset, 2);
        this.homeX = this.originX;
        offset += 2;
        // The single stored y seeds frameId (the world-box base), originY (the drawn y), homeY and
        // homeZ, so all four start out equal.
        this.frameId = GameCanvas2.readBigEndian(data, offset, 2);
        this.homeY = this.frameId;
        offset += 2;
        this.originY = this.frameId;
        this.homeZ = this.originY;
        this.spawnId = GameCanvas2.readBigEndian(data, offset, 2);
        offset += 2;
        offset += 16;
        this.linkIds = new short[linkCount];

        for (int i = 0; i < linkCount; ++i) {
            this.linkIds[i] = (short)GameCanvas2.readBigEndian(data, offset, 2);
            offset += 2;
        }

        // Each slot owns four consecutive entries in both tables. slotIndex << 2 is slotIndex * 4,
        // so slot 3 copies entries 12..15.
        System.arraycopy(GameCanvas2.enemyIds, slotIndex << 2, this.localBox, 0, 4);
        System.arraycopy(GameCanvas2.bulletIds, slotIndex << 2, this.renderBox, 0, 4);
        this.targetSlot = -1;
        super.setFrame(initialFrame, true, true);
        // When bit value 2 of the renderer's flags is set, flipFlags become 0,0,1,1, written
        // after setFrame has run.
        if ((this.renderer.flags & 2) != 0) {
            this.flipFlags[0] = 0;
            this.flipFlags[1] = 0;
            this.flipFlags[2] = 1;
            this.flipFlags[3] = 1;
        }

    }

    /**
     * Builds a sprite at run time without save data. All four link ids are -1, so getLinked
     * returns null for every index. Returns this so the caller can chain calls.
     */
    public final Fighter spawnAt(int slotIndex, int kindId, int frame) {
        this.slot = slotIndex;
        this.kind = kindId;
        this.renderer = GameCanvas2.anims[kindId];
        this.frames = new Image[this.renderer.imageIds.length];

        for (int i = 0; i < this.renderer.imageIds.length; ++i) {
            this.frames[i] = GameCanvas2.animImages[this.renderer.imageIds[i]];
        }

        this.linkIds = new short[]{-1, -1, -1, -1};
        this.localBox = new short[]{-1, -1, -1, -1};
        this.renderBox = new short[]{-1, -1, -1, -1};
        this.targetSlot = -1;
        super.setFrame(frame, true, true);
        if ((this.renderer.flags & 2) != 0) {
            this.flipFlags[0] = 0;
            this.flipFlags[1] = 0;
            this.flipFlags[2] = 1;
            this.flipFlags[3] = 1;
        }

        return this;
    }

    public Fighter linkedActor;
    public short tag;
    /**
     * 类型 26 对象被触发的次数。
     */
    public int stage = 0;
    /**
     * 玩家是否与对象发生了碰撞。
     */
    public static boolean attackHit = false;
    /**
     * 当前动作阶段。
     */
    public static int actionPhase = 0;
    public int kind;
    public int flags = 0;
    /**
     * 关联对象 ID 列表，不同位置代表不同绑定目标。
     */
    public short[] linkIds;
    public int homeX;
    public int homeY;
    public int homeZ;
    public int slot;
    public int mode;
    public int scale = 1;
    /**
     * 当前交互的目标 slot。
     */
    public int targetSlot = -1;
    public short[] flipFlags = new short[4];
    public short[] hitBoxWorld = new short[4];
    public short[] localBox = new short[4];
    public short[] renderBox = new short[4];
    public short[] worldBox = new short[4];
    /**
     * 脚本驱动的水平速度。
     */
    public int shiftX;
    /**
     * 脚本驱动的垂直速度。
     */
    public int shiftY;
    /**
     * 额外速度分量。
     */
    public int velocityZ;
    public int timerA;
    public int timerB;
    public int timerC;
    /**
     * 当前脚本使用的动作 ID。
     */
    public int spawnId;
    /**
     * 动作脚本帧索引。
     */
    public int frameIndex = 0;
    public boolean spawned;
    public static int lastRoll = 0;
    /**
     * 拖拽状态的持续计数。
     */
    public int hopCounter = 0;

    /**
     * Clears the sprite so loadFromData or spawnAt can fill it again. localBox keeps its contents
     * and targetSlot becomes 0 here; both fill methods supply their own boxes and set targetSlot
     * to -1.
     */
    public final void reset2() {
        this.linkedActor = null;

        // The bound uses localBox.length, 4, to clear the other three 4-entry arrays.
        for (int i = 0; i < this.localBox.length; ++i) {
            this.renderBox[i] = 0;
            this.worldBox[i] = 0;
            this.flipFlags[i] = 0;
            this.hitBoxWorld[i] = 0;
        }

        this.slot = 0;
        this.timerA = 0;
        this.timerB = 0;
        this.timerC = 0;
        this.frameIndex = 0;
        this.mode = 0;
        this.flags = 0;
        this.scale = 1;
        this.homeX = 0;
        this.homeY = 0;
        this.homeZ = 0;
        this.linkIds = null;
        this.targetSlot = 0;
        this.dirty = false;
        // reset() runs before renderer and frames are cleared.
        this.reset();
        this.renderer = null;
        this.frames = null;
        this.loop = true;
        this.disabled = false;
        this.originX = 0;
        this.frameId = 0;
        this.originY = 0;
        this.shiftX = 0;
        this.shiftY = 0;
        this.velocityZ = 0;
    }

    /**
     * True when any bit of the mask is set; hasFlag(80) is true for bit 16 or bit 64.
     */
    public final boolean hasFlag(int mask) {
        return (this.flags & mask) != 0;
    }

    public final void setFlag(int mask, boolean on) {
        if (on) {
            this.flags |= mask;
        } else {
            this.flags &= ~mask;
        }

        // The flag word is mirrored into GameCanvas2.spriteStates only for a slot in 0..spriteCount-1,
        // and never while currentState is 24.
        if (this.slot >= 0 && this.slot < GameCanvas2.spriteCount && GameCanvas2.currentState != 24) {
            GameCanvas2.spriteStates[this.slot] = this.flags;
        }

        // Bits 16 and 64 are the hide bits that tick and render test together as mask 80. The
        // linked actor always gets them set, even when this call clears them. Bit 64 also drops
        // the link, so the bits are pushed to it only once.
        if ((mask & 16) != 0 || (mask & 64) != 0) {
            if (this.linkedActor != null) {
                this.linkedActor.setFlag(mask, true);
                if ((mask & 64) != 0) {
                    this.linkedActor = null;
                }
            }

            GameCanvas2.updateVisible();
        }

    }

    /**
     * Needs at least nine link ids. linkIds[0] is passed as a number, and entries 1, 2, 4, 6 and 8
     * are turned into strings through GameCanvas2.readString.
     */
    private void applyLinkedAction() {
        GameCanvas2.getGame().showChoices(
                this.linkIds[0], GameCanvas2.readString(this.linkIds[1]), GameCanvas2.readString(this.linkIds[2]),
                GameCanvas2.readString(this.linkIds[4]), GameCanvas2.readString(this.linkIds[6]),
                GameCanvas2.readString(this.linkIds[8]));
    }

    /**
     * Waits until the choice list has closed, then marks this object idle before acting, so it
     * runs once per firing. Choices 0..3 fire link 3, 5, 7 or 9 (2 * choice + 3). Any other choice
     * fires nothing but still leaves the object idle.
     */
    private void dispatchSpecial() {
        if (!GameCanvas2.isChoicesOpen) {
            Fighter linked = null;
            this.setFlag(8, true);
            switch (GameCanvas2.getGame().selectedChoice) {
                case 0:
                    if ((linked = this.getLinked(3)) != null) {
                        linked.executeAction();
                    }
                    break;
                case 1:
                    if ((linked = this.getLinked(5)) != null) {
                        linked.executeAction();
                    }
                    break;
                case 2:
                    if ((linked = this.getLinked(7)) != null) {
                        linked.executeAction();
                    }
                    break;
                case 3:
                    if ((linked = this.getLinked(9)) != null) {
                        linked.executeAction();
                    }
            }

        }
    }

    private void tryMoveAction() {
        // Nothing happens while the player has flag bit 4.
        if (GameCanvas2.bossSprite.hasFlag(4)) {
            return;
        }
        this.tickAction();
    }

    /**
     * The current animation frame selects the trigger mode: 0 fires on overlap, 1 on overlap plus
     * a key, 2 at once, and 3 when a watched object gains a flag bit. Link 0 is the object tested
     * (the player when absent), and link 1 is the object fired.
     */
    private void tickAction() {
        Fighter other;
        Fighter linked;
        Fighter watched;
        switch (this.getFrame()) {
            case 0:
                if ((other = this.getLinked(0)) == null) {
                    other = GameCanvas2.bossSprite;
                }

                // A targetSlot of -1 means armed. After firing it holds the fired object's slot,
                // and the trigger stays quiet until bit 32 is set and the overlap has ended.
                if (this.targetSlot == -1) {
                    if (overlaps(this.getWorldBox(), other.getWorldBox())
                            && (linked = this.getLinked(1)).hasFlag(8) && this.targetSlot == -1) {
                        // If the fired object's drawn y has drifted from its base y, it is put
                        // back at this trigger's base y and its horizontal shift is cleared.
                        if (linked.originY != linked.frameId) {
                            linked.originY = this.frameId;
                            linked.shiftX = 0;
                        }

                        linked.executeAction();
                        this.targetSlot = linked.slot;
                    }
                } else if (this.hasFlag(32) && !overlaps(this.getWorldBox(), other.getWorldBox())) {
                    this.targetSlot = -1;
                }
                break;
            case 1:
                if ((other = this.getLinked(0)) == null) {
                    other = GameCanvas2.bossSprite;
                }

                // Fires only when flagU is clear, the boxes overlap and key mask 144 is down.
                // updateKeys is called right after firing.
                if (!GameCanvas2.flagU && overlaps(this.getWorldBox(), other.getWorldBox())
                        && GameCanvas2.isKeyDown(144)) {
                    if ((linked = this.getLinked(1)).hasFlag(8) && this.targetSlot == -1) {
                        linked.executeAction();
                        if (linked.originY != linked.frameId) {
                            linked.originY = this.frameId;
                            linked.shiftX = 0;
                        }

                        this.targetSlot = linked.slot;
                        GameCanvas2.updateKeys();
                    } else if (this.hasFlag(32)) {
                        this.targetSlot = -1;
                    }
                }
                break;
            case 2:
                // targetSlot is set back to -1 below, so this check alone would let the trigger
                // fire again. What stops a second firing is bit 8, set first, because tick skips
                // the kind behaviour while bit 8 is set.
                if (this.targetSlot != this.getFrame()) {
                    this.setFlag(8, true);
                    linked = this.getLinked(1);
                    linked.executeAction();
                    this.targetSlot = -1;
                }
                break;
            case 3:
                if ((watched = this.getLinked(0)) != null) {
                    if (this.targetSlot != this.getFrame()) {
                        // Tests bit number linkIds[3] of the watched object's flags; linkIds[3] =
                        // 3 tests mask 8. After firing, targetSlot holds 3, this mode's own
                        // number, as the fired marker.
                        if ((watched.flags & 1 << this.linkIds[3]) != 0 && (linked = this.getLinked(1)) != null) {
                            if (linked.originY != linked.frameId) {
                                linked.originY = this.frameId;
                                linked.shiftX = 0;
                            }

                            linked.executeAction();
                            this.targetSlot = this.getFrame();
                        }
                    } else if (this.hasFlag(32)) {
                        this.targetSlot = -1;
                    }
                }

                return;
        }

    }

    /**
     * Kind 0 entry point. Clears bit 8 so tick runs updateSequence, sets inDialog so kind-2
     * triggers pause, and rewinds the sequence to frame 0.
     */
    private void startRound() {
        Fighter actor = null;
        this.setFlag(8, false);
        GameCanvas2.inDialog = true;
        GameCanvas2.layerDone = false;
        GameCanvas2.layerVisible = false;
        GameCanvas2.layerCount = 0;

        // If spawnId appears in several groups, the last such group wins. If it appears in none,
        // layerIndex keeps its old value. Every actor of every group is rewound, not only the
        // chosen group.
        for (int group = 0; group < GameCanvas2.actionCount; ++group) {
            for (int member = 0; member < GameCanvas2.actionFlags[group]; ++member) {
                if(GameCanvas2.actionParts[group][member] == this.spawnId && GameCanvas2.layerIndex != group) {
                    GameCanvas2.layerIndex = group;
                }

                actor = GameCanvas2.findSpriteById(GameCanvas2.actionParts[group][member]);
                // Kind -1 and kind 4 entries stand for the player.
                if (actor.kind == -1 || actor.kind == 4) {
                    actor = GameCanvas2.bossSprite;
                }

                this.timerB = 0;
                actor.frameIndex = 0;
                actor.timerB = 0;
                this.velocityZ = 0;
                actor.velocityZ = 0;
                this.shiftY = 0;
                actor.shiftY = 0;
                this.shiftX = 0;
                actor.shiftX = 0;
            }
        }

        if ((actor = this.getLinked(0)) != null) {
            GameCanvas2.followActor(actor, true);
        }

    }

    /**
     * actionIds[layerIndex] is the sequence length in frames. With layerVisible set, all remaining
     * frames play in one tick and the camera then follows this object; otherwise one frame plays
     * per tick.
     */
    private void updateSequence() {
        if (!GameCanvas2.layerDone) {
            if (GameCanvas2.layerVisible) {
                while (GameCanvas2.layerCount < GameCanvas2.actionIds[GameCanvas2.layerIndex]) {
                    this.playFrame(GameCanvas2.layerCount);
                    ++GameCanvas2.layerCount;
                }

                GameCanvas2.followActor(this, true);
            } else if (GameCanvas2.layerCount < GameCanvas2.actionIds[GameCanvas2.layerIndex]) {
                this.playFrame(GameCanvas2.layerCount);
                ++GameCanvas2.layerCount;
            }

            // At the end of the sequence this object goes idle, dialog mode ends, its step speeds
            // are cleared and link 1 is fired. If link 1 is this object, executeAction clears bit
            // 8, and setting it again keeps the object idle.
            if (GameCanvas2.layerCount >= GameCanvas2.actionIds[GameCanvas2.layerIndex]) {
                this.setFlag(8, true);
                GameCanvas2.inDialog = false;
                GameCanvas2.layerVisible = false;
                Fighter next = null;
                this.shiftY = 0;
                this.shiftX = 0;
                if ((next = this.getLinked(1)) != null) {
                    next.executeAction();
                    this.setFlag(8, true);
                }
            }

        }
    }

    /**
     * Plays sequence frame `frame` for every actor of the current group. Frame 1 starts the pulse
     * effect unless fxPaused is set; frame 0 stops it.
     */
    private void playFrame(int frame) {
        if (this.getFrame() == 1) {
            if (!GameCanvas2.fxPaused) {
                GameCanvas2.startPulse(1);
            }
        } else if (this.getFrame() == 0) {
            GameCanvas2.stopPulse();
        }

        Fighter partner;
        for (int slot = 0; slot < GameCanvas2.actionFlags[GameCanvas2.layerIndex]; ++slot) {
            short actorSlot;
            if ((partner = GameCanvas2.findSpriteById(
                    actorSlot = GameCanvas2.actionParts[GameCanvas2.layerIndex][slot])).kind == -1
                    || partner.kind == 4) {
                partner = GameCanvas2.bossSprite;
            }

            if (partner != null) {
                if (partner != null && partner.kind == 0) {
                    partner.update();
                }

                byte[] scriptData = GameCanvas2.actionData[GameCanvas2.layerIndex][slot];
                // This is the number of keyframes; for example, a 40-byte script holds 4.
                int frameCount = scriptData.length / 10;

                // Each actor's script is a run of 10-byte keyframes: bytes 0-1 hold the sequence
                // frame number, 2-3 the animation frame, 5-6 x, 7-8 y, and byte 9 flags (bit 0
                // drives flag 1, bit 1 drives flag 16). The records must be in rising frame order.
                // partner.frameIndex is the actor's cursor into them, and here it only moves
                // forward.
                for (; ; ) {
                    int base = partner.frameIndex * 10;
                    // On an exact keyframe the actor snaps to the stored frame and position, and
                    // frameId takes the same y as originY.
                    if (frame == GameCanvas2.readShort2(scriptData, base + 0)) {
                        byte flagByte = GameCanvas2.readByte(scriptData, base + 9);
                        partner.setFlag(1, (flagByte & 1) != 0);
                        partner.setFlag(16, (flagByte & 2) != 0);
                        partner.setFrame(GameCanvas2.readShort2(scriptData, base + 2), true, true);
                        partner.originX = GameCanvas2.readShort2(scriptData, base + 5);
                        partner.originY = GameCanvas2.readShort2(scriptData, base + 7);
                        partner.frameId = partner.originY;
                    } else if (frame <= GameCanvas2.readShort2(scriptData, scriptData.length - 10 + 0) &&
                            (frame <= GameCanvas2.readShort2(scriptData, base + 0)
                                    || frame >= GameCanvas2.readShort2(scriptData, base + 0 + 10))) {
                        // Once the sequence frame reaches the next record's frame number, the
                        // cursor steps forward and the loop tries again.
                        if (frame >= GameCanvas2.readShort2(scriptData, base + 0 + 10)) {
                            ++partner.frameIndex;
                        }
                        continue;
                    }
                    if (partner.frameIndex < frameCount - 1) {
                        int nextBase = base + 10;
                        short nextOrigX = GameCanvas2.readShort2(scriptData, nextBase + 5);
                        short nextOrigY = GameCanvas2.readShort2(scriptData, nextBase + 7);
                        int frameSpan = GameCanvas2.readShort2(scriptData, nextBase + 0) -
                                GameCanvas2.readShort2(scriptData, base + 0);
                        short origX = GameCanvas2.readShort2(scriptData, base + 5);
                        short origY = GameCanvas2.readShort2(scriptData, base + 7);
                        // Between keyframes the step per played frame is the change in position
                        // divided by the frame gap, truncated toward zero. Example: x goes from 10
                        // at frame 4 to 40 at frame 10, so stepX is 30 / 6 = 5 and originX gains 5
                        // per frame. A change of 7 over 4 frames gives 1 per frame, leaving 3 to
                        // be made up when the next keyframe snaps it into place.
                        int stepX = (nextOrigX - origX) / frameSpan;
                        int stepY = (nextOrigY - origY) / frameSpan;
                        partner.originX += stepX;
                        partner.originY += stepY;
                        // frameId stays at the keyframe's y while originY moves. The world box is
                        // built from frameId, so it lags the drawn position until the next
                        // keyframe.
                        partner.frameId = origY;
                        // Only the sequence owner records the step in shiftX and shiftY.
                        // updateSequence clears them when the sequence ends.
                        if (partner == this) {
                            this.shiftX = stepX;
                            this.shiftY = stepY;
                        }
                    }
                    break;
                }
            }
        }

    }

    /**
     * Kind 1 entry point, ignored while another script is playing. Clears bit 8 so checkFinish
     * polls each tick.
     */
    private void startSequence() {
        if (!GameCanvas2.animPlaying) {
            this.setFlag(8, false);
            GameCanvas2.animPlaying = true;
            GameCanvas2.commandPointer = 0;

            // lastIndexA is not reset before the search, so when spawnId is absent from animIndex
            // the previous index is used again.
            for (int i = 0; i < GameCanvas2.animIndex.length; ++i) {
                if (GameCanvas2.animIndex[i] == this.spawnId) {
                    GameCanvas2.lastIndexA = i;
                    break;
                }
            }

            if (GameCanvas2.lastIndexA >= 0) {
                GameCanvas2.startScript(GameCanvas2.lastIndexA, this.spawnId);
            }

        }
    }

    /**
     * 监控是否完成
     */
    private void checkFinish() {
        // Once the script stops, link 0 is fired and the object re-arms. The player, used only as
        // the fallback, is never fired.
        GameCanvas2.updateScript();
        if (!GameCanvas2.animPlaying) {
            Fighter linked;
            if ((linked = this.getLinked(0)) == null) {
                linked = GameCanvas2.bossSprite;
            }

            if (linked == null) {
                return;
            }

            if (linked != GameCanvas2.bossSprite) {
                linked.executeAction();
            }

            this.targetSlot = -1;
            this.setFlag(8, true);
        }

    }

    /**
     * Fires the object whose id matches and starts the script found for that id, but passes this
     * object's spawnId. As in startSequence, an id missing from animIndex leaves lastIndexA at its
     * previous value.
     */
    public final void activateSlot(int id) {
        this.setFlag(8, true);

        for (int i = 0; i < GameCanvas2.animIndex.length; ++i) {
            if (GameCanvas2.animIndex[i] == id) {
                GameCanvas2.lastIndexA = i;
                break;
            }
        }

        Fighter target = GameCanvas2.findSpriteById(id);
        target.executeAction();
        GameCanvas2.animPlaying = true;
        GameCanvas2.commandPointer = 0;
        this.targetSlot = target.slot;
        if (GameCanvas2.lastIndexA >= 0) {
            GameCanvas2.startScript(GameCanvas2.lastIndexA, this.spawnId);
        }

    }

    /**
     * Returns the shared worldBox array, refilled on every call, as left, top, right, bottom in
     * world space. localBox offsets are added to originX and frameId; for example, offsets
     * -8,-16,8,0 at (100,200) give 92,184,108,200. Results are cut to short.
     */
    private short[] getWorldBox() {
        this.worldBox[0] = (short)(this.localBox[0] + this.originX);
        this.worldBox[1] = (short)(this.localBox[1] + this.frameId);
        this.worldBox[2] = (short)(this.localBox[2] + this.originX);
        this.worldBox[3] = (short)(this.localBox[3] + this.frameId);
        return this.worldBox;
    }

    /**
     * Follows the same shared-array rule as getWorldBox. Here the offsets come from getHeight with
     * the bit-1 argument, and the y base is originY, so the hit box follows the drawn position.
     */
    private short[] getHitBox() {
        this.hitBoxWorld[0] = (short)(this.getHeight(0, this.hasFlag(1)) + this.originX);
        this.hitBoxWorld[1] = (short)(this.getHeight(1, this.hasFlag(1)) + this.originY);
        this.hitBoxWorld[2] = (short)(this.getHeight(2, this.hasFlag(1)) + this.originX);
        this.hitBoxWorld[3] = (short)(this.getHeight(3, this.hasFlag(1)) + this.originY);
        return this.hitBoxWorld;
    }

    private boolean overlaps(short[] first, short[] second) {
        return overlaps(first[0], first[1], first[2], first[3], second[0], second[1], second[2], second[3]);
    }

    /**
     * 从其他角色复制位置与关联数据
     * @param sprite sprite
     */
    private void copyStateFrom(Fighter sprite) {
        // Position and home values are copied. linkIds and localBox are shared by reference, so
        // later writes into either array show up in both sprites.
        this.originX = sprite.originX;
        this.frameId = sprite.frameId;
        this.originY = sprite.originY;
        this.homeX = sprite.homeX;
        this.homeY = sprite.homeY;
        this.homeZ = sprite.homeZ;
        this.linkIds = sprite.linkIds;
        this.localBox = sprite.localBox;
    }

    /**
     * With screenFull and mode bit 1, the frame is made odd, so 4 becomes 5. Without force,
     * applyDelta runs only if the frame after setFrame differs from the one requested. With
     * screenFull and mode 0 it never runs.
     */
    public final void applyFlag(int frame, boolean force) {
        if (GameCanvas2.screenFull) {
            if ((this.mode & 1) != 0) {
                frame |= 1;
            }
            super.setFrame(frame, force, true);
            if (!force && this.getFrame() == frame) {
                return;
            }

            if (this.mode == 0) {
                return;
            }
        } else {
            super.setFrame(frame, force, true);
            if (!force && this.getFrame() == frame) {
                return;
            }
        }

        // 读取动作表中的速度增量
        this.applyDelta();
    }

    /**
     * The delta table holds 5 signed bytes per frame: a bit mask, then x speed, y speed, z speed
     * and timerB. Bits 1, 2, 4 and 8 select which of the four are loaded, and fields whose bit is
     * clear keep their old values. Frame 3 reads bytes 15..19.
     */
    private void applyDelta() {
        byte[] table = this.renderer.deltaTable;
        int base = this.getFrame() * 5;
        byte flags;
        if (((flags = table[0 + base]) & 1) != 0) {
            this.shiftX = table[1 + base];
            // Sprites with bit 1 set get the x speed negated.
            if (this.hasFlag(1)) {
                this.shiftX = -this.shiftX;
            }
        }

        if ((flags & 2) != 0) {
            this.shiftY = table[2 + base];
        }

        if ((flags & 4) != 0) {
            this.velocityZ = table[3 + base];
        }

        if ((flags & 8) != 0) {
            this.timerB = table[4 + base];
        }

        if (!GameCanvas2.screenFull && (this.mode & 0) != 0) {
            if ((flags & 2) != 0) {
                this.shiftY = -this.shiftY;
            }

            if ((flags & 8) != 0) {
                this.timerB = -this.timerB;
            }
        }
    }

    /**
     * Returns null when there are no link ids, the index is past the end, or the stored id is
     * negative. Otherwise the id indexes GameCanvas2.objects directly.
     */
    private Fighter getLinked(int index) {
        if (this.linkIds != null && index < this.linkIds.length) {
            short id;
            return (id = this.linkIds[index]) >= 0 ? GameCanvas2.objects[id] : null;
        } else {
            return null;
        }
    }

    /**
     * A kind-4 sprite makes itself GameCanvas2.bossSprite; if several enter, the last one wins.
     */
    public final void onEnter() {
        switch (this.kind) {
            case 4:
                GameCanvas2.bossSprite = this;
        }

    }

    private void executeAction() {
        // Mask 92 is 4|8|16|64, so this clears the idle bit and both hide bits before acting.
        // Because the mask contains 16 and 64, setFlag also pushes all of 92 into a linked actor
        // as set bits, and then drops that link.
        this.setFlag(92, false);
        switch (this.kind) {
            case 0:
                this.startRound();
                break;
            case 1:
                this.startSequence();
                break;
            case 2:
                this.tryMoveAction();
                break;
            case 3:
                this.applyLinkedAction();
                break;
        }

    }

    /**
     * Spawns a sprite of kindId at this sprite's position, sharing this sprite's link ids and
     * local box.
     */
    private void linkTo(int kindId, int frame) {
        Fighter created = GameCanvas2.newSprite(kindId, frame, true);
        created.copyStateFrom(this);
    }

    /**
     * Called only for the player (kind 4). Each actor of kind 5-26, 32 or 34 is tested against the
     * player's hit box. Every hit sets attackHit. Kinds other than 20, 21 and 26 also switch the
     * motion phase to 99 and reset attackType and flashTimer.
     */
    private void resolveHits() {
        for (int i = 0; i < GameCanvas2.actorCount; ++i) {
            Fighter other = GameCanvas2.actors[i];
            if ((other.kind == 8 || other.kind == 10 || other.kind == 9 ||
                    other.kind == 14 || other.kind == 13 || other.kind == 11 ||
                    other.kind == 15 || other.kind == 12 || other.kind == 16 || other.kind == 32 ||
                    other.kind == 24 || other.kind == 22 || other.kind == 5 || other.kind == 7 ||
                    other.kind == 19 || other.kind == 18 || other.kind == 17 || other.kind == 25 ||
                    other.kind == 23 || other.kind == 6 || other.kind == 26 || other.kind == 20 ||
                    other.kind == 21 || other.kind == 34) &&
                    overlaps(this.getHitBox(), other.getHitBox())) {
                attackHit = true;
                if (other.kind != 26 && other.kind != 20 && other.kind != 21) {
                    actionPhase = 99;
                    if (!GameCanvas2.flagAi) {
                        GameCanvas2.animFrame2 = 0;
                    }

                    GameCanvas2.attackType = 0;
                    GameCanvas2.flashTimer = 0;
                }

                // Kinds 8-16 are scored. The player's frame depends on which power flag is the
                // only one active. The object gets a frame from randomRange(2, 5); tick removes
                // kinds 8-16 in frames 2-5 once they are dirty, and render adds the bonus icon in
                // those frames.
                if (other.kind == 8 || other.kind == 10 || other.kind == 14 ||
                        other.kind == 11 || other.kind == 13 || other.kind == 15 ||
                        other.kind == 9 || other.kind == 16 || other.kind == 12) {
                    if (!GameCanvas2.inventoryOpen) {
                        if (GameCanvas2.flagAc) {
                            this.setFrame(9, true, true);
                        } else if (GameCanvas2.flagAj && !GameCanvas2.flagAd && !GameCanvas2.flagAe) {
                            this.setFrame(10, true, true);
                        } else if (GameCanvas2.flagAe && !GameCanvas2.flagAj && !GameCanvas2.flagAd) {
                            this.setFrame(20, true, true);
                        } else if (GameCanvas2.flagAd && !GameCanvas2.flagAj && !GameCanvas2.flagAe) {
                            this.setFrame(17, true, true);
                        } else if (!GameCanvas2.flagAh && !GameCanvas2.exitRequested && !GameCanvas2.flagX && !GameCanvas2.flagAi) {
                            this.setFrame(2, true, false);
                        }
                    } else if (GameCanvas2.flagAc) {
                        if (!GameCanvas2.dragging) {
                            GameCanvas2.currentScene--;
                        }
                    } else if (!GameCanvas2.flagAj || GameCanvas2.flagAd || GameCanvas2.flagAe) {
                        if (!GameCanvas2.flagAe || GameCanvas2.flagAj || GameCanvas2.flagAd) {
                            if (GameCanvas2.flagAd && !GameCanvas2.flagAj && !GameCanvas2.flagAe) {
                                if (!GameCanvas2.dragging) {
                                    GameCanvas2.currentScene--;
                                }
                            } else {
                                if (!GameCanvas2.flagAh && !GameCanvas2.exitRequested && !GameCanvas2.flagX) {
                                    this.setFrame(23, false, false);
                                }
                            }
                        } else {
                            this.setFrame(29, false, true);
                        }
                    } else {
                        this.setFrame(28, false, true);
                    }

                    other.setFrame(GameCanvas2.randomRange(2, 5), true, false);
                }

                switch (other.kind) {
                    // Kinds 5, 6, 7, 17 and 23 pick a game state unless a blocking flag is set.
                    // They are then hidden with bit 64 whether or not the state changed.
                    case 5:
                        actionPhase = 99;
                        if (!GameCanvas2.flagAh && !GameCanvas2.flagX && !GameCanvas2.dialogOpen && !GameCanvas2.flagAi) {
                            GameCanvas2.setGameState(2);
                        }

                        other.setFlag(64, true);
                        break;
                    case 6:
                        GameCanvas2.phase = 0;
                        GameCanvas2.animFrame2 = 0;
                        if (!GameCanvas2.flagAh && !GameCanvas2.flagX && !GameCanvas2.dialogOpen && !GameCanvas2.flagAi) {
                            GameCanvas2.setGameState(1);
                        }

                        other.setFlag(64, true);
                        break;
                    case 7:
                        if (!GameCanvas2.flagAh && !GameCanvas2.flagX && !GameCanvas2.dialogOpen && !GameCanvas2.flagAi) {
                            GameCanvas2.setGameState(4);
                        }

                        other.setFlag(64, true);
                        break;
                    case 8:
                        // Kinds 8, 11 and 14 score 1, kinds 9, 12 and 15 score 3, and kinds 10, 13
                        // and 16 score 10; doubleBonus doubles each. bonusA counts every scored
                        // hit, while bonusH, bonusG and bonusF count each tier. Each hit spawns a
                        // kind 27-31 sprite at the player's position.
                        ++GameCanvas2.bonusA;
                        ++GameCanvas2.bonusH;
                        if (GameCanvas2.bonus3Earned) {
                            GameCanvas2.baseScore += 2;
                        } else {
                            ++GameCanvas2.baseScore;
                        }

                        this.linkTo(28, GameCanvas2.randomRange(0, 2));
                        break;
                    case 9:
                        ++GameCanvas2.bonusA;
                        ++GameCanvas2.bonusG;
                        if (GameCanvas2.bonus3Earned) {
                            GameCanvas2.baseScore += 6;
                        } else {
                            GameCanvas2.baseScore += 3;
                        }

                        this.linkTo(29, GameCanvas2.randomRange(0, 2));
                        break;
                    case 10:
                        ++GameCanvas2.bonusA;
                        ++GameCanvas2.bonusF;
                        if (GameCanvas2.bonus3Earned) {
                            GameCanvas2.baseScore += 20;
                        } else {
                            GameCanvas2.baseScore += 10;
                        }

                        this.linkTo(27, GameCanvas2.randomRange(0, 2));
                        break;
                    case 11:
                        ++GameCanvas2.bonusA;
                        ++GameCanvas2.bonusH;
                        if (GameCanvas2.bonus3Earned) {
                            GameCanvas2.baseScore += 2;
                        } else {
                            ++GameCanvas2.baseScore;
                        }

                        this.linkTo(27, GameCanvas2.randomRange(0, 2));
                        break;
                    case 12:
                        ++GameCanvas2.bonusA;
                        ++GameCanvas2.bonusG;
                        if (GameCanvas2.bonus3Earned) {
                            GameCanvas2.baseScore += 6;
                        } else {
                            GameCanvas2.baseScore += 3;
                        }

                        this.linkTo(30, GameCanvas2.randomRange(0, 2));
                        break;
                    case 13:
                        ++GameCanvas2.bonusA;
                        ++GameCanvas2.bonusF;
                        if (GameCanvas2.bonus3Earned) {
                            GameCanvas2.baseScore += 20;
                        } else {
                            GameCanvas2.baseScore += 10;
                        }

                        this.linkTo(28, GameCanvas2.randomRange(0, 2));
                        break;
                    case 14:
                        ++GameCanvas2.bonusA;
                        ++GameCanvas2.bonusH;
                        if (GameCanvas2.bonus3Earned) {
                            GameCanvas2.baseScore += 2;
                        } else {
                            ++GameCanvas2.baseScore;
                        }

                        this.linkTo(31, GameCanvas2.randomRange(0, 2));
                        break;
                    case 15:
                        ++GameCanvas2.bonusA;
                        ++GameCanvas2.bonusG;
                        if (GameCanvas2.bonus3Earned) {
                            GameCanvas2.baseScore += 6;
                        } else {
                            GameCanvas2.baseScore += 3;
                        }

                        this.linkTo(27, GameCanvas2.randomRange(0, 2));
                        break;
                    case 16:
                        ++GameCanvas2.bonusA;
                        ++GameCanvas2.bonusF;
                        if (GameCanvas2.bonus3Earned) {
                            GameCanvas2.baseScore += 20;
                        } else {
                            GameCanvas2.baseScore += 10;
                        }

                        this.linkTo(29, GameCanvas2.randomRange(0, 2));
                        break;
                    case 17:
                        if (!GameCanvas2.flagAh && !GameCanvas2.flagX && !GameCanvas2.dialogOpen && !GameCanvas2.flagAi) {
                            GameCanvas2.setGameState(3);
                        }

                        other.setFlag(64, true);
                        break;
                    // While inventoryOpen, kind 18 steps the scene back instead of changing state.
                    case 18:
                        GameCanvas2.animFrame2 = 0;
                        if (!GameCanvas2.flagAh && !GameCanvas2.flagX && !GameCanvas2.dialogOpen && !GameCanvas2.flagAi) {
                            if (GameCanvas2.inventoryOpen) {
                                actionPhase = 99;
                                GameCanvas2.animFrame2 = 0;
                                GameCanvas2.flagAc = false;
                                GameCanvas2.phase = 0;
                                --GameCanvas2.currentScene;
                            } else {
                                GameCanvas2.setGameState(8);
                            }
                        }

                        other.setFlag(64, true);
                        break;
                    case 19:
                        if (!GameCanvas2.flagAh && !GameCanvas2.flagX && !GameCanvas2.dialogOpen && !GameCanvas2.inventoryOpen) {
                            GameCanvas2.setGameState(6);
                        }

                        GameCanvas2.animFrame2 = 0;
                        other.setFlag(64, true);
                        break;
                    // Kind 20 is not hidden here. applyFlag(1, true) moves it to frame 1, and tick
                    // removes it from there once it is dirty.
                    case 20:
                        if(!GameCanvas2.flagAj && !GameCanvas2.exitRequested && !GameCanvas2.flagX && !GameCanvas2.flagAh && !GameCanvas2.inventoryOpen) {
                            if(GameCanvas2.baseScore >= 10){
                                GameCanvas2.baseScore -= 20;
                            }
                            GameCanvas2.animFrame2 = 0;
                            actionPhase = 98;
                            other.applyFlag(1, true);
                            break;
                        }
                        if (!GameCanvas2.flagX && !GameCanvas2.flagAh && !GameCanvas2.exitRequested && !GameCanvas2.dragging) {
                            if (GameCanvas2.dragging) {
                                GameCanvas2.delay = 0;
                                GameCanvas2.animFrame2 = 0;
                                actionPhase = 99;
                            } else if (!GameCanvas2.dragging) {
                                GameCanvas2.dragging = true;
                                GameCanvas2.delay = 0;
                                GameCanvas2.animFrame2 = 0;
                                actionPhase = 99;
                                --GameCanvas2.currentScene;
                            }
                        }
                        other.applyFlag(1, true);
                        break;
                    case 21:
                        // Kind 21 acts only when cameraOffset is 0 or less and hitCount has
                        // reached bonusE - 1.
                        if (GameCanvas2.cameraOffset > 0 || GameCanvas2.hitCount < GameCanvas2.bonusE - 1) {
                            break;
                        }
                        GameCanvas2.animFrame2 = 0;
                        actionPhase = 99;
                        break;
                    case 22:
                        other.setFlag(64, true);
                        actionPhase = 99;
                        break;
                    case 23:
                        if (!GameCanvas2.flagAh && !GameCanvas2.flagX && !GameCanvas2.dialogOpen && !GameCanvas2.flagAi) {
                            GameCanvas2.setGameState(0);
                        }

                        other.setFlag(64, true);
                        break;
                    case 24:
                        if (!GameCanvas2.flagAh && !GameCanvas2.flagX && !GameCanvas2.dialogOpen) {
                            if (!GameCanvas2.inventoryOpen) {
                                GameCanvas2.setGameState(5);
                            } else if (!GameCanvas2.dragging) {
                                --GameCanvas2.currentScene;
                            }
                        }

                        other.setFlag(64, true);
                        break;
                    case 25:
                        if (!GameCanvas2.flagAh && !GameCanvas2.flagX && !GameCanvas2.flagAi) {
                            if (GameCanvas2.inventoryOpen) {
                                --GameCanvas2.currentScene;
                            } else {
                                GameCanvas2.randomizeTables();
                                GameCanvas2.setGameState(7);
                            }
                        }

                        other.setFlag(64, true);
                        break;
                    // Kind 26 counts a hit only while the phase is 98, and moves the phase to 11,
                    // so the next hit waits until runScript has finished moveSteps and returned to
                    // 98. The first hit drops a sprite: kind 8 plus a levelTable entry for the
                    // stage if the roll is 80 or less, otherwise a kind from musicDurations. The
                    // second hit changes the frame. The third sets the matching actor to frame 0,
                    // resets the count and hides the object.
                    case 26:
                        if (actionPhase == 98) {
                            actionPhase = 11;
                            GameCanvas2.animFrame2 = 0;
                            ++other.stage;
                            if (other.stage == 1) {
                                lastRoll = GameCanvas2.randomRange(0, 100);
                                Fighter drop;
                                if (lastRoll <= 80) {
                                    (drop = GameCanvas2.newSprite(8 +
                                            LevelData.stageTable[GameCanvas2.stage - 1][GameCanvas2.randomRange(4, 6)], 1, true)).copyStateFrom(other);
                                    drop.spawned = true;
                                } else {
                                    (drop = GameCanvas2.newSprite(GameCanvas2.musicDurations[GameCanvas2.randomRange(0, 4)], 1, true)).copyStateFrom(other);
                                    drop.spawned = true;
                                }

                                other.setFrame(other.stage, true, false);
                            } else if (other.stage == 2) {
                                other.setFrame(other.stage, true, false);
                            } else if (other.stage == 3) {
                                if (GameCanvas2.findActor(other) != null) {
                                    GameCanvas2.findActor(other).applyFlag(0, true);
                                }

                                other.stage = 0;
                                other.setFlag(64, true);
                            }
                        }
                        break;
                    // Kind 34 starts flagX and its timer once. updateTimers clears flagX after
                    // slotCounts[5][skillLevels[5]] * 15 ticks.
                    case 34:
                        if (!GameCanvas2.flagX) {
                            actionPhase = 99;
                            GameCanvas2.flagX = true;
                            GameCanvas2.delay = 0;
                        }

                        other.setFlag(64, true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Nothing runs in state 19 or while help is shown. During fading only kind 1 runs, so scripts
     * can still finish. Hidden sprites (mask 80) do nothing. Bit 128 or flipped stops only the
     * animation update, and bit 8 stops only the kind behaviour.
     */
    public final void tick() {
        // Scene 0 always closes the inventory.
        if (GameCanvas2.currentScene == 0) {
            GameCanvas2.inventoryOpen = false;
        }

        if (GameCanvas2.currentState != 19) {
            if (!GameCanvas2.helpShown) {
                if (!GameCanvas2.fading || this.kind == 1) {
                    if (!this.hasFlag(80)) {
                        if (!this.hasFlag(128) && !this.flipped) {
                            this.update();
                        }

                        if (!this.hasFlag(8)) {
                            switch (this.kind) {
                                case 0:
                                    GameCanvas2.followActor(this, true);
                                    this.updateSequence();
                                    break;
                                case 1:
                                    this.checkFinish();
                                    break;
                                case 2:
                                    if (!GameCanvas2.inDialog) {
                                        this.tickAction();
                                    }
                                    break;
                                case 3:
                                    this.dispatchSpecial();
                                    break;
                                case 4:
                                    this.updateTimers();
                                    this.resolveHits();
                                    // Key mask 32768 calls updateKeys and ends the tick early.
                                    if (GameCanvas2.isKeyDown(32768)) {
                                        GameCanvas2.updateKeys();
                                        return;
                                    }
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                case 17:
                                case 18:
                                case 19:
                                case 21:
                                case 22:
                                case 23:
                                case 24:
                                case 25:
                                    this.clampToScreen();
                                    break;
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                case 16:
                                    this.clampToScreen();
                                    // Kinds 8-16 chase the player while flagAh or flagAe is set.
                                    if (GameCanvas2.flagAh || GameCanvas2.flagAe) {
                                        this.moveTowardTarget();
                                    }

                                    switch (this.getFrame()) {
                                        case 2:
                                            if (this.dirty) {
                                                this.setFlag(64, true);
                                            }
                                            break;
                                        case 3:
                                            if (this.dirty) {
                                                this.setFlag(64, true);
                                            }
                                            break;
                                        case 4:
                                            if (this.dirty) {
                                                this.setFlag(64, true);
                                            }
                                            break;
                                        case 5:
                                            if (this.dirty) {
                                                this.setFlag(64, true);
                                            }
                                    }
                                    break;
                                case 20:
                                    this.clampToScreen();
                                    switch (this.getFrame()) {
                                        case 1:
                                            if (this.dirty) {
                                                this.setFlag(64, true);
                                            }
                                    }
                                    break;
                                case 26:
                                    this.clampToScreen();
                                    switch (this.getFrame()) {
                                        case 0:
                                            this.clampToScreen();
                                            break;
                                        case 1:
                                            this.clampToScreen();
                                            break;
                                        case 2:
                                            this.clampToScreen();
                                            break;
                                        case 3:
                                            this.clampToScreen();
                                    }
                                    break;
                                // Kinds 27-31 are hidden as soon as they are dirty.
                                case 27:
                                case 28:
                                case 29:
                                case 30:
                                case 31:
                                    this.clampToScreen();
                                    if (this.dirty) {
                                        this.setFlag(64, true);
                                        return;
                                    }
                                    break;
                                // Kind 32 closes a stage. stage is 1-based, so counters are
                                // indexed by stage - 1. baseMultiplier follows stage up to 25.
                                case 32:
                                    if (GameCanvas2.stage == GameCanvas2.baseMultiplier && GameCanvas2.baseMultiplier < 25) {
                                        ++GameCanvas2.baseMultiplier;
                                    }

                                    // The best score stored is baseScore raised by half of bonus2
                                    // as a percent, in integer maths. With baseScore 200 and
                                    // bonus2 30 it is 200 * 115 / 100 = 230.
                                    if (GameCanvas2.baseScore * (100 + GameCanvas2.bonus2 / 2) / 100 > GameCanvas2.counters[GameCanvas2.stage - 1]) {
                                        GameCanvas2.counters[GameCanvas2.stage - 1] = GameCanvas2.baseScore * (100 + GameCanvas2.bonus2 / 2) / 100;
                                    }

                                    // Set once the player's y is at or below this object's y
                                    // value.
                                    if (GameCanvas2.bossSprite.originY <= GameCanvas2.currentSprite.originY) {
                                        GameCanvas2.countersFlags[GameCanvas2.stage - 1] = true;
                                    }
                                    break;
                                default:
                                    break;
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Works only while this sprite is in the 320-pixel band below cameraY2. Steps are fixed (10
     * with flagAh, otherwise 4), except that moving toward a smaller y goes 1 per tick, so the
     * sprite can pass the player's position and turn back.
     */
    private void moveTowardTarget() {
        if (this.originY > GameCanvas2.cameraY2 && this.originY < GameCanvas2.cameraY2 + 320) {
            if (this.originY != GameCanvas2.bossSprite.originY) {
                if (this.originY < GameCanvas2.bossSprite.originY) {
                    if (GameCanvas2.flagAh) {
                        this.originY += 10;
                    } else {
                        this.originY += 4;
                    }
                }

                if (this.originY > GameCanvas2.bossSprite.originY) {
                    --this.originY;
                }
            }

            if (this.originX != GameCanvas2.bossSprite.originX) {
                if (this.originX < GameCanvas2.bossSprite.originX) {
                    if (GameCanvas2.flagAh) {
                        this.originX += 10;
                    } else {
                        this.originX += 4;
                    }
                }

                if (this.originX > GameCanvas2.bossSprite.originX) {
                    if (GameCanvas2.flagAh) {
                        this.originX -= 10;
                    } else {
                        this.originX -= 4;
                    }
                }
            }
        }

    }

    /**
     * Hides the sprite once its y exceeds the player's by more than 200; with the player at 500
     * that means 701 or more.
     */
    private void clampToScreen() {
        if (this.originY > GameCanvas2.bossSprite.originY + 200) {
            this.setFlag(64, true);
        }

    }

    /**
     * 动画播放
     */
    private void runScript() {
        // Phase 11 plays moveSteps. Phase 98 hands over to runPhaseTwo. Phase 99 picks one move by
        // priority: flagX, flagAh, flagAi, flagAj, exitRequested, flagAb, flagAc, then
        // attackSteps. Table moves advance GameCanvas2.animFrame2 one entry per tick and return to
        // phase 98 at the end.
        Fighter hero;
        switch (actionPhase) {
            case 11:
                if (GameCanvas2.animFrame2 < LevelData.shortOffsets.length) {
                    this.originY += LevelData.shortOffsets[GameCanvas2.animFrame2];
                    ++GameCanvas2.animFrame2;
                    if(GameCanvas2.inventoryOpen) {
                        Fighter player = GameCanvas2.bossSprite;
                        // Non-forced frame changes are requested only while the player is dirty.
                        if (player.dirty) {
                            player.applyFlag(14, false);
                        }
                    } else {
                        GameCanvas2.bossSprite.applyFlag(0, true);
                    }

                    if (GameCanvas2.animFrame2 == LevelData.shortOffsets.length) {
                        if(GameCanvas2.inventoryOpen) {
                            hero = GameCanvas2.bossSprite;
                            if (hero.dirty) {
                                hero.applyFlag(22, false);
                            }
                        } else {
                            GameCanvas2.bossSprite.applyFlag(1, true);
                        }
                        actionPhase = 98;
                        GameCanvas2.animFrame2 = 0;
                    }
                }
                return;
            case 98:
                this.runPhaseTwo();
                return;
            case 99:
                // flagX, flagAh, flagAj and exitRequested change y by a fixed amount per tick
                // (-20, -35, -17 and -22) until updateTimers clears the flag.
                if (GameCanvas2.flagX) {
                    this.originY -= 20;
                    GameCanvas2.flagAg = true;
                    if(GameCanvas2.inventoryOpen) {
                        hero = GameCanvas2.bossSprite;
                        if (hero.dirty) {
                            hero.applyFlag(21, false);
                        }
                    } else {
                        hero = GameCanvas2.bossSprite;
                        if (hero.dirty) {
                            hero.applyFlag(13, false);
                        }
                    }
                } else if (GameCanvas2.flagAh) {
                    this.originY -= 35;
                    GameCanvas2.flagAg = true;
                    hero = GameCanvas2.bossSprite;
                    if (hero.dirty) {
                        hero.applyFlag(11, false);
                    }
                } else {
                    // When the jump table ends, flagAi is cleared here; the other flags are ended
                    // by their timers in updateTimers.
                    if (GameCanvas2.flagAi) {
                        if (GameCanvas2.animFrame2 < LevelData.offsetsB.length) {
                            hero = GameCanvas2.bossSprite;
                            if (hero.dirty) {
                                hero.applyFlag(0, false);
                            }

                            this.originY += LevelData.offsetsB[GameCanvas2.animFrame2];
                            ++GameCanvas2.animFrame2;
                        } else {
                            GameCanvas2.bossSprite.applyFlag(5, true);
                            if (GameCanvas2.animFrame2 == LevelData.offsetsB.length) {
                                actionPhase = 98;
                                GameCanvas2.animFrame2 = 0;
                            }
                        }

                        if (GameCanvas2.animFrame2 < LevelData.offsetsB.length) {
                            GameCanvas2.flagAf = true;
                        } else if (GameCanvas2.animFrame2 == LevelData.offsetsB.length) {
                            GameCanvas2.flagAf = false;
                        } else if (GameCanvas2.animFrame2 > LevelData.offsetsB.length) {
                            GameCanvas2.flagAg = true;
                        } else {
                            GameCanvas2.flagAg = false;
                        }

                        if (GameCanvas2.animFrame2 == LevelData.offsetsB.length) {
                            GameCanvas2.flagAi = false;
                            GameCanvas2.animFrame2 = 0;
                            actionPhase = 98;
                            GameCanvas2.bossSprite.applyFlag(0, true);
                            return;
                        }

                        return;
                    }

                    if (GameCanvas2.flagAj) {
                        this.originY -= 17;
                        GameCanvas2.flagAg = true;
                        if(GameCanvas2.inventoryOpen) {
                            hero = GameCanvas2.bossSprite;
                            if (hero.dirty) {
                                hero.applyFlag(24, false);
                            }
                        } else {
                            hero = GameCanvas2.bossSprite;
                            if (hero.dirty) {
                                hero.applyFlag(3, false);
                            }
                        }
                    } else {
                        if (GameCanvas2.exitRequested) {
                            this.originY -= 22;
                            GameCanvas2.flagAg = true;
                            if(GameCanvas2.inventoryOpen) {
                                hero = GameCanvas2.bossSprite;
                                if (hero.dirty) {
                                    hero.applyFlag(27, false);
                                }
                            } else {
                                hero = GameCanvas2.bossSprite;
                                if (hero.dirty) {
                                    hero.applyFlag(8, false);
                                }
                            }

                            if (GameCanvas2.phase > 30) {
                                GameCanvas2.exitRequested = false;
                                GameCanvas2.animFrame2 = 0;
                                GameCanvas2.phase = 0;
                                return;
                            }

                            return;
                        }

                        if (GameCanvas2.flagAb) {
                            if (GameCanvas2.animFrame2 < LevelData.offsetsA.length) {
                                if(GameCanvas2.inventoryOpen) {
                                    hero = GameCanvas2.bossSprite;
                                    if (hero.dirty) {
                                        hero.applyFlag(26, false);
                                    }
                                } else {
                                    hero = GameCanvas2.bossSprite;
                                    if (hero.dirty) {
                                        hero.applyFlag(7, false);
                                    }
                                }

                                this.originY += LevelData.offsetsA[GameCanvas2.animFrame2];
                                ++GameCanvas2.animFrame2;
                                if (GameCanvas2.animFrame2 < LevelData.offsetsA.length) {
                                    GameCanvas2.flagAf = true;
                                } else if (GameCanvas2.animFrame2 == LevelData.offsetsA.length) {
                                    GameCanvas2.flagAf = false;
                                } else if (GameCanvas2.animFrame2 > LevelData.offsetsA.length) {
                                    GameCanvas2.flagAg = true;
                                } else {
                                    GameCanvas2.flagAg = false;
                                }

                                if (GameCanvas2.animFrame2 == LevelData.offsetsA.length) {
                                    GameCanvas2.animFrame2 = 0;
                                    actionPhase = 98;
                                    GameCanvas2.bossSprite.applyFlag(1, true);
                                    return;
                                }

                                return;
                            }

                            return;
                        }

                        if (GameCanvas2.flagAc) {
                            if (GameCanvas2.animFrame2 < LevelData.introOffsets.length) {
                                hero = GameCanvas2.bossSprite;
                                if (hero.dirty) {
                                    hero.applyFlag(5, true);
                                }

                                this.originY += LevelData.introOffsets[GameCanvas2.animFrame2];
                                ++GameCanvas2.animFrame2;
                            } else {
                                GameCanvas2.bossSprite.applyFlag(5, true);
                                if (GameCanvas2.animFrame2 == LevelData.introOffsets.length) {
                                    GameCanvas2.animFrame2 = 0;
                                }
                            }

                            if (GameCanvas2.animFrame2 < LevelData.introOffsets.length) {
                                GameCanvas2.flagAf = true;
                            } else if (GameCanvas2.animFrame2 == LevelData.introOffsets.length) {
                                GameCanvas2.flagAf = false;
                            } else if (GameCanvas2.animFrame2 > LevelData.introOffsets.length) {
                                GameCanvas2.flagAg = true;
                            } else {
                                GameCanvas2.flagAg = false;
                            }

                            if (GameCanvas2.animFrame2 == LevelData.introOffsets.length) {
                                GameCanvas2.animFrame2 = 0;
                                actionPhase = 98;
                                GameCanvas2.bossSprite.applyFlag(1, true);
                                return;
                            }

                            return;
                        }

                        // The frame follows flagAe, flagAd or neither, with separate frames while
                        // inventoryOpen. The landing frame follows the same choice (19, 16 or 1).
                        if (GameCanvas2.animFrame2 < LevelData.deltaSmall.length) {
                            if (GameCanvas2.inventoryOpen) {
                                Fighter player = GameCanvas2.bossSprite;
                                switch (player.getFrame()) {
                                    case 31:
                                        if (player.dirty) {
                                            if (GameCanvas2.flagAe) {
                                                if (player.dirty) {
                                                    player.applyFlag(29, false);
                                                }
                                            } else if (GameCanvas2.flagAd) {
                                                GameCanvas2.inventoryOpen = false;
                                            } else if (player.dirty) {
                                                player.applyFlag(14, false);
                                            }
                                        }
                                        break;
                                    default:
                                        if (GameCanvas2.flagAe) {
                                            if (player.dirty) {
                                                player.applyFlag(29, false);
                                            }
                                        } else if (GameCanvas2.flagAd) {
                                            GameCanvas2.inventoryOpen = false;
                                        } else if (player.dirty) {
                                            player.applyFlag(14, false);
                                        }
                                }
                            } else {
                                Fighter player = GameCanvas2.bossSprite;
                                switch (player.getFrame()) {
                                    case 2:
                                        if (player.dirty) {
                                            if (GameCanvas2.flagAe) {
                                                player.applyFlag(18, true);
                                            } else if (GameCanvas2.flagAd) {
                                                player.applyFlag(15, true);
                                            } else {
                                                player.applyFlag(0, true);
                                            }
                                        }
                                        break;
                                    default:
                                        if (GameCanvas2.flagAe) {
                                            player.applyFlag(18, true);
                                        } else if (GameCanvas2.flagAd) {
                                            player.applyFlag(15, true);
                                        } else {
                                            player.applyFlag(0, true);
                                        }
                                }
                            }

                            this.originY += LevelData.deltaSmall[GameCanvas2.animFrame2];
                            ++GameCanvas2.animFrame2;
                            if (GameCanvas2.animFrame2 < LevelData.deltaSmall.length) {
                                GameCanvas2.flagAf = true;
                            } else if (GameCanvas2.animFrame2 == LevelData.deltaSmall.length) {
                                GameCanvas2.flagAf = false;
                            } else if (GameCanvas2.animFrame2 > LevelData.deltaSmall.length - 1) {
                                GameCanvas2.flagAg = true;
                            } else {
                                GameCanvas2.flagAg = false;
                            }

                            if (GameCanvas2.animFrame2 == LevelData.deltaSmall.length) {
                                GameCanvas2.animFrame2 = 0;
                                actionPhase = 98;
                                if (GameCanvas2.flagAe) {
                                    GameCanvas2.bossSprite.applyFlag(19, true);
                                } else if (GameCanvas2.flagAd) {
                                    GameCanvas2.bossSprite.applyFlag(16, true);
                                } else {
                                    GameCanvas2.bossSprite.applyFlag(1, true);
                                }
                                return;
                            }
                        }
                    }
                }
            default:
                return;
        }
    }

    /**
     * If the player is below groundLevel, one coin buys a large rise (phase 99 with flagAh, camera
     * offset 205); with no coins left, bonusReady is set. This check runs first, so a coin spent
     * here sends the switch below straight into runScript in the same tick.
     */
    private void runPhaseTwo() {
        if (GameCanvas2.bossSprite.originY > GameCanvas2.groundLevel) {
            GameCanvas2.inventoryOpen = false;
            if (GameCanvas2.coinCount > 0) {
                GameCanvas2.cameraOffsetY = 205;
                --GameCanvas2.coinCount;
                actionPhase = 99;
                GameCanvas2.flagAh = true;
            } else {
                GameCanvas2.bonusReady = true;
            }
        }

        switch(actionPhase) {
            case 98:
                // flagY makes a slow fall of 4 per tick.
                if (GameCanvas2.flagY) {
                    GameCanvas2.flagAg = true;
                    this.originY += 4;
                    if(GameCanvas2.inventoryOpen) {
                        Fighter hero = GameCanvas2.bossSprite;
                        if (hero.dirty) {
                            hero.applyFlag(25, false);
                        }
                    } else {
                        GameCanvas2.bossSprite.applyFlag(4, true);
                    }
                } else if (GameCanvas2.flagAc) {
                    GameCanvas2.flagAg = true;
                    if (GameCanvas2.animFrame2 < LevelData.deltaLarge.length) {
                        this.originY += LevelData.deltaLarge[GameCanvas2.animFrame2];
                        ++GameCanvas2.animFrame2;
                        if(GameCanvas2.inventoryOpen) {
                            GameCanvas2.inventoryOpen = false;
                        } else {
                            GameCanvas2.bossSprite.applyFlag(6, true);
                        }

                        // The third hop step clears attackHit and bonusA.
                        if (GameCanvas2.animFrame2 == 3) {
                            attackHit = false;
                            GameCanvas2.bonusA = 0;
                        }
                    } else {
                        GameCanvas2.flagAc = false;
                        GameCanvas2.phase = 0;
                        ++GameCanvas2.attackType;
                        if (GameCanvas2.attackType < 5) {
                            this.originY += 28;
                        } else if (GameCanvas2.attackType < 15) {
                            this.originY += 60;
                        } else if (GameCanvas2.coinCount > 0) {
                            GameCanvas2.cameraOffsetY = 205;
                            --GameCanvas2.coinCount;
                            actionPhase = 99;
                            GameCanvas2.flagAh = true;
                        } else {
                            GameCanvas2.inventoryOpen = false;
                            GameCanvas2.bonusReady = true;
                        }
                    }

                    // Only this branch caps y at groundLevel - 1, and hitting the cap restarts the
                    // hop table.
                    if (this.originY >= GameCanvas2.groundLevel - 1) {
                        this.originY = GameCanvas2.groundLevel - 1;
                        GameCanvas2.animFrame2 = 0;
                    }
                } else if (this.originY < GameCanvas2.groundLevel + 100) {
                    GameCanvas2.flagAg = true;
                    if(GameCanvas2.inventoryOpen) {
                        Fighter hero = GameCanvas2.bossSprite;
                        if (GameCanvas2.flagAe) {
                            if (hero.dirty) {
                                hero.applyFlag(30, false);
                            }
                        } else if (GameCanvas2.flagAd) {
                            GameCanvas2.inventoryOpen = false;
                        } else if (hero.dirty) {
                            hero.applyFlag(22, false);
                        }
                    } else if (GameCanvas2.flagAe) {
                        GameCanvas2.bossSprite.applyFlag(19, true);
                    } else if (GameCanvas2.flagAd) {
                        GameCanvas2.bossSprite.applyFlag(16, true);
                    } else {
                        GameCanvas2.bossSprite.applyFlag(1, true);
                    }

                    if (GameCanvas2.bossSprite.originY < GameCanvas2.groundLevel &&
                            GameCanvas2.bossSprite.originY > GameCanvas2.groundLevel) {
                        if (GameCanvas2.coinCount > 0) {
                            GameCanvas2.inventoryOpen = false;
                            GameCanvas2.isSpendConfirmOpen = true;
                        } else {
                            GameCanvas2.inventoryOpen = false;
                            GameCanvas2.bonusReady = true;
                        }
                    }

                    if (GameCanvas2.animFrame2 < LevelData.deltaLarge.length) {
                        this.originY += LevelData.deltaLarge[GameCanvas2.animFrame2];
                        ++GameCanvas2.animFrame2;
                        if (GameCanvas2.animFrame2 == 3) {
                            attackHit = false;
                            GameCanvas2.bonusA = 0;
                        }
                    } else {
                        // Once hopSteps are used up, attackType counts ticks. Starting from 0,
                        // ticks 1-4 add 28 and ticks 5-14 add 60, so 4 * 28 + 10 * 60 = 712 in
                        // total. On tick 15 a coin is spent, or bonusReady ends the run.
                        ++GameCanvas2.attackType;
                        if (GameCanvas2.attackType < 5) {
                            this.originY += 28;
                            return;
                        }

                        if (GameCanvas2.attackType < 15) {
                            this.originY += 60;
                            return;
                        }

                        if (GameCanvas2.coinCount > 0) {
                            GameCanvas2.cameraOffsetY = 205;
                            --GameCanvas2.coinCount;
                            actionPhase = 99;
                            GameCanvas2.flagAh = true;
                        } else {
                            GameCanvas2.inventoryOpen = false;
                            GameCanvas2.bonusReady = true;
                        }
                    }
                }
                break;
            case 99:
                this.runScript();
                break;
            default:
                break;
        }
    }

    /**
     * 更新玩家状态计时器与左右移动
     */
    private void updateTimers() {
        // The block below runs only for player frames 0-33; any other frame skips the timers and
        // horizontal movement. groundY takes the player's y first.
        GameCanvas2.groundY = this.originY;
        switch (this.getFrame()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
                // Dragging lasts 7 ticks of hopCounter and then resets the move table.
                if (GameCanvas2.dragging && this.hopCounter <= 7) {
                    ++this.hopCounter;
                    if (this.hopCounter == 7) {
                        GameCanvas2.dragging = false;
                        this.hopCounter = 0;
                        GameCanvas2.animFrame2 = 0;
                    }
                }

                if (GameCanvas2.inventoryOpen && GameCanvas2.dragging && GameCanvas2.bossSprite.dirty) {
                    GameCanvas2.bossSprite.applyFlag(33, true);
                }

                if (GameCanvas2.dragging && !GameCanvas2.inventoryOpen && GameCanvas2.bossSprite.dirty) {
                    GameCanvas2.bossSprite.applyFlag(32, true);
                }

                // dialogOpen closes after 120 ticks and clears every power flag.
                if (GameCanvas2.dialogOpen && GameCanvas2.delay <= 120) {
                    ++GameCanvas2.delay;
                    if (GameCanvas2.delay == 120) {
                        GameCanvas2.dialogOpen = false;
                        GameCanvas2.flagAg = false;
                        GameCanvas2.flagX = false;
                        GameCanvas2.flagAg = false;
                        GameCanvas2.flagAe = false;
                        GameCanvas2.flagAd = false;
                        GameCanvas2.flagAb = false;
                        GameCanvas2.flagAc = false;
                        GameCanvas2.flagAj = false;
                        GameCanvas2.exitRequested = false;
                        GameCanvas2.flagY = false;
                        GameCanvas2.delay = 0;
                        GameCanvas2.attackType = 0;
                        GameCanvas2.animFrame2 = 0;
                    }
                }

                // Each power flag lasts slotCounts[row][skill level] * 15 ticks; a table value of 4
                // gives 60 ticks. All of these flags share GameCanvas2.delay, and each active flag adds
                // one to it per tick.
                if (GameCanvas2.exitRequested
                        && GameCanvas2.delay < LevelData.slotCounts[GameCanvas2.frameCount][GameCanvas2.skillLevels[0]] * 15) {
                    ++GameCanvas2.delay;
                    if (GameCanvas2.delay == LevelData.slotCounts[GameCanvas2.frameCount][GameCanvas2.skillLevels[0]] * 15) {
                        GameCanvas2.flagAg = false;
                        GameCanvas2.flagAe = false;
                        GameCanvas2.flagAd = false;
                        GameCanvas2.flagAb = false;
                        GameCanvas2.flagAc = false;
                        GameCanvas2.flagAj = false;
                        GameCanvas2.exitRequested = false;
                        GameCanvas2.flagY = false;
                        GameCanvas2.attackType = 0;
                        GameCanvas2.animFrame2 = 0;
                        GameCanvas2.delay = 0;
                    }
                }

                if (GameCanvas2.flagAb
                        && GameCanvas2.delay < LevelData.slotCounts[GameCanvas2.countB][GameCanvas2.skillLevels[1]] * 15) {
                    ++GameCanvas2.delay;
                    if (GameCanvas2.delay == LevelData.slotCounts[GameCanvas2.countB][GameCanvas2.skillLevels[1]] * 15) {
                        GameCanvas2.flagAg = false;
                        GameCanvas2.flagAe = false;
                        GameCanvas2.flagAd = false;
                        GameCanvas2.flagAb = false;
                        GameCanvas2.flagAc = false;
                        GameCanvas2.flagAj = false;
                        GameCanvas2.exitRequested = false;
                        GameCanvas2.flagY = false;
                        GameCanvas2.attackType = 0;
                        GameCanvas2.animFrame2 = 0;
                        GameCanvas2.delay = 0;
                    }
                }

                if (GameCanvas2.flagY
                        && GameCanvas2.delay < LevelData.slotCounts[GameCanvas2.countC][GameCanvas2.skillLevels[2]] * 15) {
                    ++GameCanvas2.delay;
                    if (GameCanvas2.delay == LevelData.slotCounts[GameCanvas2.countC][GameCanvas2.skillLevels[2]] * 15) {
                        GameCanvas2.flagAg = false;
                        GameCanvas2.flagAe = false;
                        GameCanvas2.flagAd = false;
                        GameCanvas2.flagAb = false;
                        GameCanvas2.flagAc = false;
                        GameCanvas2.flagAj = false;
                        GameCanvas2.exitRequested = false;
                        GameCanvas2.flagY = false;
                        GameCanvas2.attackType = 0;
                        GameCanvas2.animFrame2 = 0;
                        GameCanvas2.delay = 0;
                    }
                }

                if (GameCanvas2.flagAe
                        && GameCanvas2.delay < LevelData.slotCounts[GameCanvas2.coins][GameCanvas2.skillLevels[3]] * 15) {
                    ++GameCanvas2.delay;
                    if (GameCanvas2.delay == LevelData.slotCounts[GameCanvas2.coins][GameCanvas2.skillLevels[3]] * 15) {
                        GameCanvas2.flagAg = false;
                        GameCanvas2.flagAe = false;
                        GameCanvas2.flagAd = false;
                        GameCanvas2.flagAb = false;
                        GameCanvas2.flagAc = false;
                        GameCanvas2.flagAj = false;
                        GameCanvas2.exitRequested = false;
                        GameCanvas2.flagY = false;
                        GameCanvas2.attackType = 0;
                        GameCanvas2.animFrame2 = 0;
                        GameCanvas2.delay = 0;
                    }
                }

                if (GameCanvas2.flagAj
                        && GameCanvas2.delay < LevelData.slotCounts[GameCanvas2.countE][GameCanvas2.skillLevels[4]] * 15) {
                    ++GameCanvas2.delay;
                    if (GameCanvas2.delay == LevelData.slotCounts[GameCanvas2.countE][GameCanvas2.skillLevels[4]] * 15) {
                        GameCanvas2.flagAg = false;
                        GameCanvas2.flagAe = false;
                        GameCanvas2.flagAd = false;
                        GameCanvas2.flagAb = false;
                        GameCanvas2.flagAc = false;
                        GameCanvas2.flagAj = false;
                        GameCanvas2.exitRequested = false;
                        GameCanvas2.flagY = false;
                        GameCanvas2.attackType = 0;
                        GameCanvas2.animFrame2 = 0;
                        GameCanvas2.delay = 0;
                    }
                }

                if (GameCanvas2.flagX
                        && GameCanvas2.delay < LevelData.slotCounts[5][GameCanvas2.skillLevels[5]] * 15) {
                    ++GameCanvas2.delay;
                    if (GameCanvas2.delay == LevelData.slotCounts[5][GameCanvas2.skillLevels[5]] * 15) {
                        GameCanvas2.dialogOpen = false;
                        GameCanvas2.flagAg = false;
                        GameCanvas2.flagX = false;
                        GameCanvas2.flagAg = false;
                        GameCanvas2.flagAe = false;
                        GameCanvas2.flagAd = false;
                        GameCanvas2.flagAb = false;
                        GameCanvas2.flagAc = false;
                        GameCanvas2.flagAj = false;
                        GameCanvas2.exitRequested = false;
                        GameCanvas2.flagY = false;
                        GameCanvas2.delay = 0;
                    }
                }

                // When flagAh runs out it sets flagAi, which runScript then plays as the jumpSteps
                // move.
                if (GameCanvas2.flagAh
                        && GameCanvas2.delay <= LevelData.slotCounts[6][GameCanvas2.skillLevels[6]] * 15) {
                    ++GameCanvas2.delay;
                    if (GameCanvas2.flagAh
                            && GameCanvas2.delay == LevelData.slotCounts[6][GameCanvas2.skillLevels[6]] * 15) {
                        GameCanvas2.flagAg = false;
                        GameCanvas2.flagAi = true;
                        GameCanvas2.dialogOpen = false;
                        GameCanvas2.flagX = false;
                        GameCanvas2.flagAh = false;
                        GameCanvas2.flagAe = false;
                        GameCanvas2.flagAd = false;
                        GameCanvas2.flagAb = false;
                        GameCanvas2.flagAc = false;
                        GameCanvas2.flagAj = false;
                        GameCanvas2.exitRequested = false;
                        GameCanvas2.flagY = false;
                        GameCanvas2.attackType = 0;
                        GameCanvas2.animFrame2 = 0;
                        GameCanvas2.delay = 0;
                    }
                }

                // flagAd and flagAc time out on GameCanvas2.phase after 75 ticks instead of on delay.
                if ((GameCanvas2.flagAd || GameCanvas2.flagAc) && GameCanvas2.phase <= 75) {
                    ++GameCanvas2.phase;
                    if (GameCanvas2.phase == 75) {
                        GameCanvas2.flagAg = false;
                        GameCanvas2.flagAe = false;
                        GameCanvas2.flagAd = false;
                        GameCanvas2.flagAb = false;
                        GameCanvas2.flagAc = false;
                        GameCanvas2.flagAj = false;
                        GameCanvas2.exitRequested = false;
                        GameCanvas2.flagY = false;
                        GameCanvas2.attackType = 0;
                        GameCanvas2.animFrame2 = 0;
                    }
                }

                // Motion scripts advance only while GameCanvas2.paused is set.
                if (GameCanvas2.paused) {
                    switch (actionPhase) {
                        case 11:
                        case 99:
                            this.runScript();
                            break;
                        case 98:
                            this.runPhaseTwo();
                            break;
                    }
                }

                // Key masks 1026 and 513 move x by 8 per tick, and flagAd swaps them. x wraps
                // between -15 and 255, so 250 moving right becomes 258 and then -15.
                if (GameCanvas2.isKeyHeld(1026)) {
                    if (GameCanvas2.flagAd) {
                        this.originX -= 8;
                        if (this.originX < -15) {
                            this.originX = 255;
                        }
                    } else {
                        this.originX += 8;
                        if (this.originX > 255) {
                            this.originX = -15;
                        }
                    }
                } else if (GameCanvas2.isKeyHeld(513)) {
                    if (GameCanvas2.flagAd) {
                        this.originX += 8;
                        if (this.originX > 255) {
                            this.originX = -15;
                        }
                    } else {
                        this.originX -= 8;
                        if (this.originX < -15) {
                            this.originX = 255;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws at the world position minus the camera; sprites hidden by mask 80 draw nothing.
     */
    public final void render(Graphics g) {
        if (!this.hasFlag(80)) {
            int screenX = this.originX - GameCanvas2.cameraX2;
            int screenY = this.originY - GameCanvas2.cameraY2;
            switch (this.kind) {
                case 4:
                    this.draw(g, screenX, screenY, this.hasFlag(1), this.hasFlag(2), this.flipped);
                    break;
                default:
                    this.draw(g, screenX, screenY, this.hasFlag(1), this.hasFlag(2), this.flipped);
                    if (this.kind != 26) {
                        switch (this.getFrame()) {
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                // In frames 2-5, any kind but 26 draws a second time and adds
                                // image 121 at 25 left and 15 up while doubleBonus is on.
                                if (GameCanvas2.bonus3Earned) {
                                    this.draw(g, screenX, screenY, this.hasFlag(1), this.hasFlag(2), this.flipped);
                                    Image icon = GameCanvas2.getCachedImage(121);
                                    g.drawImage(icon, screenX - 25, screenY - 15, 0);
                                }
                        }
                    }
                    break;
            }

            // With pauseFlag set, box outlines are drawn over the full 240x320 clip: red for the
            // world box, green for the hit box and blue for the getWidth box. The width and height
            // passed reduce to right - left and bottom - top.
            if (GameCanvas2.pauseFlag && this.renderer != null) {
                short boxLeft = this.getWorldBox()[0];
                short boxTop = this.getWorldBox()[1];
                short boxRight = this.getWorldBox()[2];
                short boxBottom = this.getWorldBox()[3];
                g.setClip(0, 0, 240, 320);
                g.setColor(16711680);
                g.drawRect(boxLeft - GameCanvas2.cameraX2, boxTop - GameCanvas2.cameraY2, boxRight - GameCanvas2.cameraX2 - (boxLeft - GameCanvas2.cameraX2), boxBottom - GameCanvas2.cameraY2 - (boxTop - GameCanvas2.cameraY2));
                int hitLeft = this.getHeight(0, this.hasFlag(1)) + this.originX;
                int hitTop = this.getHeight(1, this.hasFlag(1)) + this.originY;
                int hitRight = this.getHeight(2, this.hasFlag(1)) + this.originX;
                int hitBottom = this.getHeight(3, this.hasFlag(1)) + this.originY;
                g.setClip(0, 0, 240, 320);
                g.setColor(65280);
                g.drawRect(hitLeft - GameCanvas2.cameraX2, hitTop - GameCanvas2.cameraY2, hitRight - GameCanvas2.cameraX2 - (hitLeft - GameCanvas2.cameraX2), hitBottom - GameCanvas2.cameraY2 - (hitTop - GameCanvas2.cameraY2));
                int areaLeft = this.getWidth(0, this.hasFlag(1)) + this.originX;
                int areaTop = this.getWidth(1, this.hasFlag(1)) + this.originY;
                int areaRight = this.getWidth(2, this.hasFlag(1)) + this.originX;
                int areaBottom = this.getWidth(3, this.hasFlag(1)) + this.originY;
                g.setClip(0, 0, 240, 320);
                g.setColor(255);
                g.drawRect(areaLeft - GameCanvas2.cameraX2, areaTop - GameCanvas2.cameraY2, areaRight - GameCanvas2.cameraX2 - (areaLeft - GameCanvas2.cameraX2), areaBottom - GameCanvas2.cameraY2 - (areaTop - GameCanvas2.cameraY2));
            }

        }
    }
}
