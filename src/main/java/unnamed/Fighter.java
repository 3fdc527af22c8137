package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite whose kind selects its per-tick behaviour in tick(). Kinds 0-3 are script and trigger
 * objects fired through executeAction, kind 4 is the player, and kinds 5-34 are objects that the
 * player's resolveHits reacts to. Flag bits: 1 is passed to draw, hitBoxCorner and areaBoxCorner and
 * negates table x speed; 8 marks an object idle; 16 and 64 hide it (mask 80); 128 stops the
 * animation update.
 */
public final class Fighter extends FrameSprite implements PaletteTables {
    /**
     * Reads one sprite record from canvas.saveBytes, starting at canvas.spriteFrame[slotIndex].
     * Measured from that start, bytes 0-1 are skipped, byte 2 is the kind, byte 3 the initial
     * frame, bytes 4-7 the flags, byte 8 is skipped, byte 9 holds twice the link count, bytes
     * 10-11 x, 12-13 y, 14-15 spawnId, 16-31 are skipped, and the link ids follow from byte 32,
     * two bytes each. applyDelta reads renderer.deltaTable, which is only available once this
     * method or spawnAt has set renderer.
     */
    public final void loadFromData(int slotIndex) {
        this.slot = slotIndex;
        byte[] data = canvas.saveBytes;
        int offset = canvas.spriteFrame[slotIndex];
        offset += 2;
        this.kind = data[offset++];
        // A Java byte is signed, so stored kinds above 127 arrive negative; the two additions add
        // 256 in total, so a stored -1 becomes 255 and -128 becomes 128, giving the 0-255 range
        // used to index canvas.anims.
        if (this.kind < 0) {
            this.kind += 128;
            this.kind += 128;
        }

        // frames[i] holds the image named by renderer.imageIds[i], so frames follows the
        // renderer's own image numbering; only references to the Image objects in
        // canvas.animImages are stored, the images themselves are not copied.
        this.renderer = canvas.anims[this.kind];
        this.frames = new Image[this.renderer.imageIds.length];

        for (int i = 0; i < this.renderer.imageIds.length; ++i) {
            this.frames[i] = canvas.animImages[this.renderer.imageIds[i]];
        }

        int initialFrame = data[offset++];
        // The four stored bytes become the flag bits described on the class, so a record can start
        // a sprite hidden (16 or 64) or idle (8).
        this.flags = canvas.readBigEndian(data, offset, 4);
        offset += 4;
        ++offset;
        // The shift halves the stored byte: a stored 8 gives four link ids, read as eight bytes
        // from byte 32 on.
        int linkCount = data[offset++] >> 1;
        // The stored x seeds originX, the x that getWorldBox, getHitBox and render all add their
        // offsets to, and homeX.
        this.originX = canvas.readBigEndian(data, offset, 2);
        this.homeX = this.originX;
        offset += 2;
        // The single stored y seeds baseY (the world-box base), originY (the drawn y), homeY and
        // homeZ, so all four start out equal.
        this.baseY = canvas.readBigEndian(data, offset, 2);
        this.homeY = this.baseY;
        offset += 2;
        this.originY = this.baseY;
        this.homeZ = this.originY;
        // spawnId names this sprite to the script system: startOwnScript and activateSlot look it
        // up in canvas.animIndex, and beginSequence matches it against canvas.actionParts to
        // choose the sequence group.
        this.spawnId = canvas.readBigEndian(data, offset, 2);
        offset += 2;
        // Sixteen bytes of the record are not read, which is why the link ids start 32 bytes after
        // the record start.
        offset += 16;
        this.linkIds = new short[linkCount];

        for (int i = 0; i < linkCount; ++i) {
            this.linkIds[i] = (short)canvas.readBigEndian(data, offset, 2);
            offset += 2;
        }

        // Each slot owns four consecutive entries in the canvas tables, so slot 3 copies entries
        // 12 to 15. localBox holds the left, top, right and bottom offsets that getWorldBox adds
        // to the position; renderBox gets its four values from canvas.bulletIds.
        System.arraycopy(canvas.enemyIds, slotIndex << 2, this.localBox, 0, 4);
        System.arraycopy(canvas.bulletIds, slotIndex << 2, this.renderBox, 0, 4);
        // -1 means no trigger latch; tickAction fires its link only while targetSlot is -1, or in
        // modes 2 and 3 while it differs from the mode number.
        this.targetSlot = -1;
        super.setFrame(initialFrame, true, true);
        // When bit value 2 of the renderer's flags is set, sortBox become 0,0,1,1, written
        // after setFrame has run.
        if ((this.renderer.flags & 2) != 0) {
            this.sortBox[0] = 0;
            this.sortBox[1] = 0;
            this.sortBox[2] = 1;
            this.sortBox[3] = 1;
        }

    }

    /**
     * Sets up a sprite created at run time rather than from saveBytes. Renderer and frames are
     * built as in loadFromData, but position, flags and spawnId keep whatever values they had, and
     * the link and box arrays become four -1 entries each. Returning this lets a caller chain a
     * call such as copyStateFrom onto the new sprite.
     */
    public final Fighter spawnAt(int slotIndex, int kindId, int frame) {
        this.slot = slotIndex;
        this.kind = kindId;
        this.renderer = canvas.anims[kindId];
        this.frames = new Image[this.renderer.imageIds.length];

        for (int i = 0; i < this.renderer.imageIds.length; ++i) {
            this.frames[i] = canvas.animImages[this.renderer.imageIds[i]];
        }

        // With every link id at -1, getLinked returns null for indexes 0-3, and its length check
        // returns null past them, so a fresh sprite fires no links until linkIds is replaced, for
        // example by copyStateFrom.
        this.linkIds = new short[]{-1, -1, -1, -1};
        // A localBox of -1 offsets gives a one-point world box at (originX - 1, baseY - 1) until
        // copyStateFrom shares the source's localBox.
        this.localBox = new short[]{-1, -1, -1, -1};
        this.renderBox = new short[]{-1, -1, -1, -1};
        this.targetSlot = -1;
        super.setFrame(frame, true, true);
        if ((this.renderer.flags & 2) != 0) {
            this.sortBox[0] = 0;
            this.sortBox[1] = 0;
            this.sortBox[2] = 1;
            this.sortBox[3] = 1;
        }

        return this;
    }

    /**
     * The game's canvas, set by its constructor. Fighter reads the canvas's static members through it.
     */
    public static GameCanvas2 canvas;
    /**
     * Whenever setFlag is called with a mask containing 16 or 64, this sprite gets setFlag(mask,
     * true); a mask containing 64 then clears the reference. clearForReuse also clears it.
     */
    public Fighter linkedActor;
    public short tag;
    /**
     * 类型 26 对象被触发的次数。
     */
    public int timesHit = 0;
    /**
     * 玩家是否与对象发生了碰撞。
     */
    public static boolean attackHit = false;
    /**
     * 当前动作阶段。
     */
    public static int actionPhase = 0;
    /**
     * Index into canvas.anims and the switch value for tick, executeAction and resolveHits.
     * playFrame and beginSequence treat a sprite of kind -1 or 4 as the player and use
     * canvas.bossSprite in its place.
     */
    public int kind;
    /**
     * setFlag is the path that also copies the value into canvas.spriteStates and refreshes the
     * visible list; clearForReuse writes the field directly, which skips both.
     */
    public int flags = 0;
    /**
     * 关联对象 ID 列表，不同位置代表不同绑定目标。
     */
    public short[] linkIds;
    /**
     * Home coordinates come from the record's x and y in loadFromData and travel with
     * copyStateFrom; apart from that, only clearForReuse touches them here.
     */
    public int homeX;
    public int homeY;
    public int homeZ;
    /**
     * Index into canvas.spriteStates for setFlag, whose mirror write happens only while the value
     * lies in 0..spriteCount-1. loadFromData and spawnAt set it, and clearForReuse sets 0.
     */
    public int slot;
    /**
     * Only bit 1 is read. Under canvas.screenFull it forces odd frame numbers in applyFrame,
     * otherwise it makes applyDelta negate the y speed and timer values. Mode 0 under screenFull
     * also stops applyFrame before applyDelta.
     */
    public int mode;
    public int scale = 1;
    /**
     * 当前交互的目标 slot。
     */
    public int targetSlot = -1;
    /**
     * sortBox is set to 0,0,1,1 for renderers with flag 2 and zeroed by clearForReuse; no other
     * code here writes it.
     */
    public short[] sortBox = new short[4];
    /**
     * Scratch arrays: getHitBox refills hitBoxWorld and getWorldBox refills worldBox on every call
     * and each returns the array itself, so a caller holding the result sees it change on the next
     * call.
     */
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
    /**
     * timerB is filled from the fifth byte of a delta-table record by applyDelta and cleared by
     * beginSequence; timerA and timerC are only zeroed in clearForReuse.
     */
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
    /**
     * Set on the drop sprites that a first kind-26 hit creates in resolveHits.
     */
    public boolean spawned;
    /**
     * Shared by all sprites: the last 0-100 roll made on a first kind-26 hit. A roll of 80 or less
     * draws the drop kind from the stage table, a higher one from canvas.musicDurations.
     */
    public static int lastRoll = 0;
    /**
     * 拖拽状态的持续计数。
     */
    public int dragTicks = 0;

    /**
     * Returns the sprite to a blank state so it can be loaded or spawned again. The loop length
     * comes from localBox, but localBox itself is left as it is, while renderBox, worldBox,
     * sortBox and hitBoxWorld are zeroed in place. linkIds becomes null, so getLinked returns null
     * until the next load, and targetSlot ends as 0 until loadFromData or spawnAt sets -1 again.
     */
    public final void clearForReuse() {
        this.linkedActor = null;

        for (int i = 0; i < this.localBox.length; ++i) {
            this.renderBox[i] = 0;
            this.worldBox[i] = 0;
            this.sortBox[i] = 0;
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
        this.animFinished = false;
        this.reset();
        this.renderer = null;
        this.frames = null;
        this.loop = true;
        this.disabled = false;
        this.originX = 0;
        this.baseY = 0;
        this.originY = 0;
        this.shiftX = 0;
        this.shiftY = 0;
        this.velocityZ = 0;
    }

    /**
     * True when any bit of mask is set, not all of them: hasFlag(80) is true for a sprite with
     * only 16 or only 64.
     */
    public final boolean hasFlag(int mask) {
        return (this.flags & mask) != 0;
    }

    /**
     * Sets or clears the mask bits, mirrors the whole flag word into canvas.spriteStates, and for
     * masks touching 16 or 64 passes the mask to linkedActor and rebuilds the visible list through
     * canvas.updateVisible. The linked actor receives setFlag(mask, true) whichever way on points.
     * For example setFlag(64, true) hides this sprite and its linked actor and then drops the
     * link.
     */
    public final void setFlag(int mask, boolean on) {
        if (on) {
            this.flags |= mask;
        } else {
            this.flags &= ~mask;
        }

        // No mirror write happens for a slot outside 0..spriteCount-1 or while canvas.currentState
        // is 24; the local flags change in every case.
        if (this.slot >= 0 && this.slot < canvas.spriteCount && canvas.currentState != 24) {
            canvas.spriteStates[this.slot] = this.flags;
        }

        // Mask 92 from executeAction also enters here, since it contains both 16 and 64.
        if ((mask & 16) != 0 || (mask & 64) != 0) {
            if (this.linkedActor != null) {
                this.linkedActor.setFlag(mask, true);
                if ((mask & 64) != 0) {
                    this.linkedActor = null;
                }
            }

            canvas.updateVisible();
        }

    }

    /**
     * Kind-3 action: shows a choice box with linkIds[0] as the first argument and the strings for
     * link ids 1, 2, 4, 6 and 8. The odd entries 3, 5, 7 and 9 are the sprites dispatchChoice
     * fires, one per answer, so this call reads indexes up to 8 directly, and answer 3 fires index
     * 9 only when it exists.
     */
    private void openChoices() {
        canvas.getGame().showChoices(
                this.linkIds[0], canvas.readString(this.linkIds[1]), canvas.readString(this.linkIds[2]),
                canvas.readString(this.linkIds[4]), canvas.readString(this.linkIds[6]),
                canvas.readString(this.linkIds[8]));
    }

    /**
     * Runs each tick of a kind-3 sprite until the box closes, then acts once: it marks itself idle
     * (bit 8), so tick stops calling it, and fires the link paired with
     * canvas.getGame().selectedChoice. Answer 0 fires link 3, 1 fires 5, 2 fires 7 and 3 fires 9.
     * Any other answer, or a -1 link, fires nothing but still leaves the sprite idle.
     */
    private void dispatchChoice() {
        if (!canvas.isChoicesOpen) {
            Fighter linked = null;
            this.setFlag(8, true);
            switch (canvas.getGame().selectedChoice) {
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

    /**
     * Kind-2 action. Unlike the per-tick path in tick, which waits while canvas.inDialog is set,
     * this runs tickAction at once when fired, unless the player sprite has flag bit 4.
     */
    private void tryTrigger() {
        if (canvas.bossSprite.hasFlag(4)) {
            return;
        }
        this.tickAction();
    }

    /**
     * Trigger logic, with the current animation frame picking the rule. Frame 0 fires link 1 when
     * this sprite's world box overlaps link 0's (or the player's), frame 1 adds a key check, frame
     * 2 fires link 1 at once, and frame 3 fires when the watched sprite has the flag bit numbered
     * by linkIds[3]. targetSlot latches after a fire so the same condition does not refire each
     * tick; flag bit 32 lets the latch clear again. Other frame numbers do nothing.
     */
    private void tickAction() {
        Fighter other;
        Fighter linked;
        Fighter watched;
        switch (this.getFrame()) {
            case 0:
                if ((other = this.getLinked(0)) == null) {
                    other = canvas.bossSprite;
                }

                if (this.targetSlot == -1) {
                    // Link 1 fires only while it is idle (bit 8), so a sequence or script that is
                    // still running is not restarted.
                    if (overlaps(this.getWorldBox(), other.getWorldBox())
                            && (linked = this.getLinked(1)).hasFlag(8) && this.targetSlot == -1) {
                        // When the target's drawn y and base y differ, as playFrame leaves them
                        // between keyframes, the target's drawn y is set to this trigger's base y
                        // and its shiftX cleared before it starts.
                        if (linked.originY != linked.baseY) {
                            linked.originY = this.baseY;
                            linked.shiftX = 0;
                        }

                        linked.executeAction();
                        // Latching the fired sprite's slot blocks another fire until the latch is
                        // cleared below.
                        this.targetSlot = linked.slot;
                    }
                } else if (this.hasFlag(32) && !overlaps(this.getWorldBox(), other.getWorldBox())) {
                    // With bit 32 the latch clears once the boxes no longer overlap, so leaving
                    // and re-entering fires again; without it the trigger fires only once until
                    // targetSlot is reset elsewhere.
                    this.targetSlot = -1;
                }
                break;
            case 1:
                if ((other = this.getLinked(0)) == null) {
                    other = canvas.bossSprite;
                }

                // Fires only when keyTriggersBlocked is clear, the boxes overlap and key mask 144
                // is down. updateKeys is called right after firing.
                if (!canvas.keyTriggersBlocked && overlaps(this.getWorldBox(), other.getWorldBox())
                        && canvas.isKeyDown(144)) {
                    // In this mode the latch clears only while the boxes still overlap and the key
                    // is down, only with bit 32, and only when link 1 is busy or a fire is already
                    // latched.
                    if ((linked = this.getLinked(1)).hasFlag(8) && this.targetSlot == -1) {
                        linked.executeAction();
                        if (linked.originY != linked.baseY) {
                            linked.originY = this.baseY;
                            linked.shiftX = 0;
                        }

                        this.targetSlot = linked.slot;
                        canvas.updateKeys();
                    } else if (this.hasFlag(32)) {
                        this.targetSlot = -1;
                    }
                }
                break;
            case 2:
                // This branch leaves targetSlot at -1, so the check passes on each run. Going idle
                // is what stops a repeat: tick only calls tickAction while bit 8 is clear, and
                // executeAction clears it again on the next fire.
                if (this.targetSlot != this.getFrame()) {
                    this.setFlag(8, true);
                    linked = this.getLinked(1);
                    linked.executeAction();
                    this.targetSlot = -1;
                }
                break;
            case 3:
                // Mode 3 watches link 0's flags. With linkIds[3] = 5 it tests watched.flags & 32.
                // After a fire targetSlot holds 3; with bit 32 the next call clears it, so while
                // the watched bit stays set the link fires on every second call.
                if ((watched = this.getLinked(0)) != null) {
                    if (this.targetSlot != this.getFrame()) {
                        if ((watched.flags & 1 << this.linkIds[3]) != 0 && (linked = this.getLinked(1)) != null) {
                            if (linked.originY != linked.baseY) {
                                linked.originY = this.baseY;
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
     * Kind-0 action: starts a scripted sequence. It un-idles itself, sets canvas.inDialog, which
     * holds back kind-2 triggers in tick, rewinds the layer counters and walks every group in
     * canvas.actionParts. Every member of every group, with kind -1 or 4 replaced by the player,
     * has frameIndex, timerB, velocityZ, shiftX and shiftY zeroed, so playFrame starts each script
     * from its first record.
     */
    private void beginSequence() {
        Fighter actor = null;
        this.setFlag(8, false);
        canvas.inDialog = true;
        canvas.layerDone = false;
        canvas.layerVisible = false;
        canvas.layerCount = 0;

        for (int group = 0; group < canvas.actionCount; ++group) {
            for (int member = 0; member < canvas.actionFlags[group]; ++member) {
                // If spawnId appears in several groups the last one wins; if it appears in none,
                // layerIndex keeps its previous value.
                if(canvas.actionParts[group][member] == this.spawnId && canvas.layerIndex != group) {
                    canvas.layerIndex = group;
                }

                actor = canvas.findSpriteById(canvas.actionParts[group][member]);
                if (actor.kind == -1 || actor.kind == 4) {
                    actor = canvas.bossSprite;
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

        // Link 0, when present, gets the camera at the start; during playback tick and
        // updateSequence follow this sprite instead.
        if ((actor = this.getLinked(0)) != null) {
            canvas.followActor(actor, true);
        }

    }

    /**
     * Per-tick playback for a kind-0 sprite. canvas.actionIds[layerIndex] is the group's frame
     * count and canvas.layerCount the next frame to play. Normally one frame plays per tick, so a
     * 40-frame group takes 40 ticks; with canvas.layerVisible set, all remaining frames play in
     * one tick. At the end the sprite goes idle, clears inDialog and its own speeds and fires link
     * 1. While canvas.layerDone is true nothing plays.
     */
    private void updateSequence() {
        if (!canvas.layerDone) {
            if (canvas.layerVisible) {
                while (canvas.layerCount < canvas.actionIds[canvas.layerIndex]) {
                    this.playFrame(canvas.layerCount);
                    ++canvas.layerCount;
                }

                canvas.followActor(this, true);
            } else if (canvas.layerCount < canvas.actionIds[canvas.layerIndex]) {
                this.playFrame(canvas.layerCount);
                ++canvas.layerCount;
            }

            if (canvas.layerCount >= canvas.actionIds[canvas.layerIndex]) {
                this.setFlag(8, true);
                canvas.inDialog = false;
                canvas.layerVisible = false;
                Fighter next = null;
                this.shiftY = 0;
                this.shiftX = 0;
                if ((next = this.getLinked(1)) != null) {
                    next.executeAction();
                    // Idle is set again after link 1 is fired, so this sprite ends idle even if
                    // the fired chain cleared its bits.
                    this.setFlag(8, true);
                }
            }

        }
    }

    /**
     * Moves every member of the current group to the sequence frame given by frame. Each member's
     * script is canvas.actionData[layerIndex][member], made of 10-byte records: bytes 0-1 the
     * sequence frame, 2-3 the animation frame, 5-6 x, 7-8 y and 9 a flag byte whose bit value 1
     * maps to flag 1 and 2 to flag 16; byte 4 is not read. partner.frameIndex is the member's
     * cursor into these records, and between keyframes positions move by a fixed step per frame.
     */
    private void playFrame(int frame) {
        // The sequence sprite's own animation frame controls the pulse effect: frame 1 starts it
        // unless canvas.fxPaused, frame 0 stops it, and other frames leave it as it is. This runs
        // for every played frame, so a skip through several frames repeats it.
        if (this.getFrame() == 1) {
            if (!canvas.fxPaused) {
                canvas.startPulse(1);
            }
        } else if (this.getFrame() == 0) {
            canvas.stopPulse();
        }

        Fighter partner;
        for (int member = 0; member < canvas.actionFlags[canvas.layerIndex]; ++member) {
            if ((partner = canvas.findSpriteById(
                    canvas.actionParts[canvas.layerIndex][member])).kind == -1
                    || partner.kind == 4) {
                partner = canvas.bossSprite;
            }

            if (partner != null) {
                // Kind-0 members get an extra animation update for each played sequence frame,
                // besides any update tick gives them.
                if (partner.kind == 0) {
                    partner.update();
                }

                byte[] scriptData = canvas.actionData[canvas.layerIndex][member];
                // Integer division, so trailing bytes short of a full record are ignored.
                int frameCount = scriptData.length / 10;

                // The loop only repeats through continue, when the cursor steps to the next
                // record; every other path breaks after at most one snap and one step.
                for (; ; ) {
                    int base = partner.frameIndex * 10;
                    // On an exact keyframe the actor snaps to the stored frame and position, and
                    // baseY takes the same y as originY.
                    if (frame == canvas.readShort2(scriptData, base + 0)) {
                        byte flagByte = canvas.readByte(scriptData, base + 9);
                        partner.setFlag(1, (flagByte & 1) != 0);
                        partner.setFlag(16, (flagByte & 2) != 0);
                        partner.setFrame(canvas.readShort2(scriptData, base + 2), true, true);
                        partner.originX = canvas.readShort2(scriptData, base + 5);
                        partner.originY = canvas.readShort2(scriptData, base + 7);
                        partner.baseY = partner.originY;
                    } else if (frame <= canvas.readShort2(scriptData, scriptData.length - 10 + 0) &&
                            (frame <= canvas.readShort2(scriptData, base + 0)
                                    || frame >= canvas.readShort2(scriptData, base + 0 + 10))) {
                        // Before the record's frame number the actor waits. Once the sequence
                        // frame reaches the next record's frame number, the cursor steps forward
                        // and the loop tries again.
                        if (frame < canvas.readShort2(scriptData, base + 0)) {
                            break;
                        }
                        ++partner.frameIndex;
                        continue;
                    }
                    // The last record has no successor, so once the cursor sits there the member
                    // holds its position until its frame number is hit exactly.
                    if (partner.frameIndex < frameCount - 1) {
                        int nextBase = base + 10;
                        short nextOrigX = canvas.readShort2(scriptData, nextBase + 5);
                        short nextOrigY = canvas.readShort2(scriptData, nextBase + 7);
                        int frameSpan = canvas.readShort2(scriptData, nextBase + 0) -
                                canvas.readShort2(scriptData, base + 0);
                        short origX = canvas.readShort2(scriptData, base + 5);
                        short origY = canvas.readShort2(scriptData, base + 7);
                        // The step is an integer division, truncating toward zero. Records at
                        // frame 0 with x 100 and at frame 10 with x 150 give a step of 5; the
                        // keyframe tick snaps to 100 and then adds one step, so frame 0 shows 105,
                        // frame 9 reaches 150 and frame 10 snaps to 150. A 7-pixel move over 10
                        // frames gives a step of 0, so x stays put until the snap.
                        int stepX = (nextOrigX - origX) / frameSpan;
                        int stepY = (nextOrigY - origY) / frameSpan;
                        partner.originX += stepX;
                        partner.originY += stepY;
                        // baseY stays at the keyframe's y while originY moves. The world box is
                        // built from baseY, so it lags the drawn position until the next
                        // keyframe.
                        partner.baseY = origY;
                        // Only the sequence sprite itself records the step as its speed; other
                        // members just move.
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
     * Kind-1 action: starts the script whose canvas.animIndex entry equals spawnId, unless a
     * script is already playing. In that case nothing starts, but executeAction has already
     * cleared bit 8, so checkFinish still runs each tick for this sprite and fires link 0 when the
     * playing script ends.
     */
    private void startOwnScript() {
        if (!canvas.animPlaying) {
            this.setFlag(8, false);
            canvas.animPlaying = true;
            canvas.commandPointer = 0;

            // currentScript is not reset before the search, so when spawnId is absent from animIndex
            // the previous index is used again.
            for (int i = 0; i < canvas.animIndex.length; ++i) {
                if (canvas.animIndex[i] == this.spawnId) {
                    canvas.currentScript = i;
                    break;
                }
            }

            if (canvas.currentScript >= 0) {
                canvas.startScript(canvas.currentScript, this.spawnId);
            }

        }
    }

    /**
     * 监控是否完成
     */
    private void checkFinish() {
        // Each tick of an active kind-1 sprite advances the shared script through
        // canvas.updateScript; once canvas.animPlaying is false it fires link 0 unless that
        // resolves to the player, clears its latch and goes idle. Several active kind-1 sprites
        // each call updateScript, so the shared script advances once per such sprite per tick.
        canvas.updateScript();
        if (!canvas.animPlaying) {
            Fighter linked;
            if ((linked = this.getLinked(0)) == null) {
                linked = canvas.bossSprite;
            }

            if (linked == null) {
                return;
            }

            if (linked != canvas.bossSprite) {
                linked.executeAction();
            }

            this.targetSlot = -1;
            this.setFlag(8, true);
        }

    }

    /**
     * Fires the object whose id matches and starts the script found for that id, but passes this
     * object's spawnId. As in startOwnScript, an id missing from animIndex leaves currentScript at its
     * previous value.
     */
    public final void activateSlot(int id) {
        // Going idle first stops this sprite's own tick work while the fired sprite and the shared
        // script run.
        this.setFlag(8, true);

        for (int i = 0; i < canvas.animIndex.length; ++i) {
            if (canvas.animIndex[i] == id) {
                canvas.currentScript = i;
                break;
            }
        }

        // The target fires before animPlaying is set, so a kind-1 target can still start its own
        // script inside executeAction; the startScript call below then runs again with
        // currentScript and this sprite's spawnId. targetSlot keeps the target's slot.
        Fighter target = canvas.findSpriteById(id);
        target.executeAction();
        canvas.animPlaying = true;
        canvas.commandPointer = 0;
        this.targetSlot = target.slot;
        if (canvas.currentScript >= 0) {
            canvas.startScript(canvas.currentScript, this.spawnId);
        }

    }

    /**
     * Returns the shared worldBox array, refilled on every call, as left, top, right, bottom in
     * world space. localBox offsets are added to originX and baseY; for example, offsets
     * -8,-16,8,0 at (100,200) give 92,184,108,200. Results are cut to short.
     */
    private short[] getWorldBox() {
        this.worldBox[0] = (short)(this.localBox[0] + this.originX);
        this.worldBox[1] = (short)(this.localBox[1] + this.baseY);
        this.worldBox[2] = (short)(this.localBox[2] + this.originX);
        this.worldBox[3] = (short)(this.localBox[3] + this.baseY);
        return this.worldBox;
    }

    /**
     * Follows the same shared-array rule as getWorldBox. Here the offsets come from hitBoxCorner with
     * the bit-1 argument, and the y base is originY, so the hit box follows the drawn position.
     */
    private short[] getHitBox() {
        this.hitBoxWorld[0] = (short)(this.hitBoxCorner(0, this.hasFlag(1)) + this.originX);
        this.hitBoxWorld[1] = (short)(this.hitBoxCorner(1, this.hasFlag(1)) + this.originY);
        this.hitBoxWorld[2] = (short)(this.hitBoxCorner(2, this.hasFlag(1)) + this.originX);
        this.hitBoxWorld[3] = (short)(this.hitBoxCorner(3, this.hasFlag(1)) + this.originY);
        return this.hitBoxWorld;
    }

    /**
     * Both arrays are read in this one call. Two different sprites each fill their own arrays;
     * passing the same sprite twice would pass one array twice.
     */
    private boolean overlaps(short[] first, short[] second) {
        return overlaps(first[0], first[1], first[2], first[3], second[0], second[1], second[2], second[3]);
    }

    /**
     * 从其他角色复制位置与关联数据
     * @param source sprite
     */
    private void copyStateFrom(Fighter source) {
        this.originX = source.originX;
        this.baseY = source.baseY;
        this.originY = source.originY;
        this.homeX = source.homeX;
        this.homeY = source.homeY;
        this.homeZ = source.homeZ;
        // linkIds and localBox are shared by reference, so the new sprite and the source use the
        // same arrays and a change made through one shows in the other. Flags, kind and frame are
        // not copied.
        this.linkIds = source.linkIds;
        this.localBox = source.localBox;
    }

    /**
     * Changes the animation frame and, unless stopped early, loads the frame's speeds through
     * applyDelta. Under canvas.screenFull, mode bit 1 turns the request into an odd frame, and a
     * sprite with mode 0 never reaches applyDelta. A request with force false that leaves the
     * sprite on the requested frame returns without touching speeds; a forced one goes on to
     * applyDelta.
     */
    public final void applyFrame(int frame, boolean force) {
        if (canvas.screenFull) {
            if ((this.mode & 1) != 0) {
                // For example 14 becomes 15 and 15 stays 15.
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
     * Loads speeds for the current frame from renderer.deltaTable, five bytes per frame: mask, x,
     * y, z and timer, so frame 3 reads bytes 15-19. Mask bit 1 sets shiftX, 2 shiftY, 4 velocityZ
     * and 8 timerB; a value whose bit is clear keeps its old value. Flag bit 1 negates x, and
     * outside screenFull mode bit 1 negates y and the timer. Mask 3 with x 4 and y -2 on a sprite
     * with flag 1 gives shiftX -4 and shiftY -2.
     */
    private void applyDelta() {
        byte[] table = this.renderer.deltaTable;
        int base = this.getFrame() * 5;
        byte mask;
        if (((mask = table[0 + base]) & 1) != 0) {
            this.shiftX = table[1 + base];
            if (this.hasFlag(1)) {
                this.shiftX = -this.shiftX;
            }
        }

        if ((mask & 2) != 0) {
            this.shiftY = table[2 + base];
        }

        if ((mask & 4) != 0) {
            this.velocityZ = table[3 + base];
        }

        if ((mask & 8) != 0) {
            this.timerB = table[4 + base];
        }

        if (!canvas.screenFull && (this.mode & 1) != 0) {
            if ((mask & 2) != 0) {
                this.shiftY = -this.shiftY;
            }

            if ((mask & 8) != 0) {
                this.timerB = -this.timerB;
            }
        }
    }

    /**
     * Resolves a link index to a sprite in canvas.objects, using the stored id as a direct array
     * index. It returns null when linkIds is null, the index is past the end or the stored id is
     * negative, so -1 marks an empty link.
     */
    private Fighter getLinked(int index) {
        if (this.linkIds != null && index < this.linkIds.length) {
            short id;
            return (id = this.linkIds[index]) >= 0 ? canvas.objects[id] : null;
        } else {
            return null;
        }
    }

    /**
     * A kind-4 sprite makes itself canvas.bossSprite; if several enter, the last one wins.
     */
    public final void onEnter() {
        switch (this.kind) {
            case 4:
                canvas.bossSprite = this;
        }

    }

    /**
     * Starts this sprite's behaviour. Clearing mask 92 (bits 4, 8, 16 and 64) makes it active and
     * visible first; since 92 contains 16 and 64, setFlag also sets all of mask 92 on any
     * linkedActor and detaches it. Kinds 0-3 then start a sequence, a script, a trigger check or a
     * choice box; any other kind is only shown and un-idled.
     */
    private void executeAction() {
        this.setFlag(92, false);
        switch (this.kind) {
            case 0:
                this.beginSequence();
                break;
            case 1:
                this.startOwnScript();
                break;
            case 2:
                this.tryTrigger();
                break;
            case 3:
                this.openChoices();
                break;
        }

    }

    /**
     * Creates a sprite of kindId with the given frame through canvas.newSprite and places it on
     * this sprite's position with copyStateFrom, so it also shares this sprite's link and box
     * arrays.
     */
    private void spawnHere(int kindId, int frame) {
        canvas.newSprite(kindId, frame, true).copyStateFrom(this);
    }

    /**
     * Player collision pass. Each actor in canvas.actors up to actorCount whose kind is listed is
     * tested hit box against hit box, and every overlap is handled in turn within the same tick,
     * so when two objects are hit at once the later one's frame and state changes win. Any hit
     * sets attackHit; then kinds 8-16 pick player frames and the per-kind switch applies scores,
     * powers, state changes and hiding.
     */
    private void resolveHits() {
        for (int i = 0; i < canvas.actorCount; ++i) {
            Fighter other = canvas.actors[i];
            // The list holds every kind from 5 to 26 plus 32 and 34; kinds 27-31 and 33 never
            // collide. Kind 32 has no case in the switch below, so it only gets the shared
            // effects.
            if ((other.kind == 8 || other.kind == 10 || other.kind == 9 ||
                    other.kind == 14 || other.kind == 13 || other.kind == 11 ||
                    other.kind == 15 || other.kind == 12 || other.kind == 16 || other.kind == 32 ||
                    other.kind == 24 || other.kind == 22 || other.kind == 5 || other.kind == 7 ||
                    other.kind == 19 || other.kind == 18 || other.kind == 17 || other.kind == 25 ||
                    other.kind == 23 || other.kind == 6 || other.kind == 26 || other.kind == 20 ||
                    other.kind == 21 || other.kind == 34) &&
                    overlaps(this.getHitBox(), other.getHitBox())) {
                attackHit = true;
                // Except for kinds 20, 21 and 26, a hit sets phase 99 so runMotion picks a new
                // move, resets attackType and flashTimer, and rewinds moveStep unless
                // longJumpActive keeps its place in offsetsB.
                if (other.kind != 26 && other.kind != 20 && other.kind != 21) {
                    actionPhase = 99;
                    if (!canvas.longJumpActive) {
                        canvas.moveStep = 0;
                    }

                    canvas.attackType = 0;
                    canvas.flashTimer = 0;
                }

                // Kinds 8-16 are scored. The player's frame depends on which power flag is the only
                // one active. The object gets a frame from randomRange(2, 5); tick removes kinds
                // 8-16 in frames 2-5 once their animation has finished, and render adds the bonus
                // icon in those frames.
                if (other.kind == 8 || other.kind == 10 || other.kind == 14 ||
                        other.kind == 11 || other.kind == 13 || other.kind == 15 ||
                        other.kind == 9 || other.kind == 16 || other.kind == 12) {
                    // Without a shield, jumpLowered wins with frame 9; otherwise kiteActive alone
                    // gives 10, fruitMagnetActive alone 20, controlsReversed alone 17, and any
                    // other mix gives frame 2 unless revive, fireball, whirlwind or long jump is
                    // active. With a shield, jumpLowered or controlsReversed alone uses up one
                    // shieldHitsLeft unless dragging, kiteActive alone gives frame 28,
                    // fruitMagnetActive alone 29, and any other mix gives 23 unless revive,
                    // fireball or whirlwind is active.
                    if (!canvas.shieldActive) {
                        if (canvas.jumpLowered) {
                            this.setFrame(9, true, true);
                        } else if (canvas.kiteActive && !canvas.controlsReversed && !canvas.fruitMagnetActive) {
                            this.setFrame(10, true, true);
                        } else if (canvas.fruitMagnetActive && !canvas.kiteActive && !canvas.controlsReversed) {
                            this.setFrame(20, true, true);
                        } else if (canvas.controlsReversed && !canvas.kiteActive && !canvas.fruitMagnetActive) {
                            this.setFrame(17, true, true);
                        } else if (!canvas.reviveActive && !canvas.fireballActive && !canvas.whirlwindActive && !canvas.longJumpActive) {
                            this.setFrame(2, true, false);
                        }
                    } else if (canvas.jumpLowered) {
                        if (!canvas.dragging) {
                            canvas.shieldHitsLeft--;
                        }
                    } else if (!canvas.kiteActive || canvas.controlsReversed || canvas.fruitMagnetActive) {
                        if (!canvas.fruitMagnetActive || canvas.kiteActive || canvas.controlsReversed) {
                            if (canvas.controlsReversed && !canvas.kiteActive && !canvas.fruitMagnetActive) {
                                if (!canvas.dragging) {
                                    canvas.shieldHitsLeft--;
                                }
                            } else {
                                if (!canvas.reviveActive && !canvas.fireballActive && !canvas.whirlwindActive) {
                                    this.setFrame(23, false, false);
                                }
                            }
                        } else {
                            this.setFrame(29, false, true);
                        }
                    } else {
                        this.setFrame(28, false, true);
                    }

                    other.setFrame(canvas.randomRange(2, 5), true, false);
                }

                switch (other.kind) {
                    // Kinds 5, 6, 7, 17 and 23 follow one pattern: they change the canvas game
                    // state (to 2, 1, 4, 3 and 0) unless reviveActive, whirlwindActive,
                    // juiceSplashActive or longJumpActive is set, and hide the object either way
                    // so it acts once.
                    case 5:
                        actionPhase = 99;
                        if (!canvas.reviveActive && !canvas.whirlwindActive && !canvas.juiceSplashActive && !canvas.longJumpActive) {
                            canvas.setGameState(2);
                        }

                        other.setFlag(64, true);
                        break;
                    case 6:
                        // Kind 6 also rewinds canvas.phase, the counter that ends controlsReversed
                        // and jumpLowered after 75 ticks.
                        canvas.phase = 0;
                        canvas.moveStep = 0;
                        if (!canvas.reviveActive && !canvas.whirlwindActive && !canvas.juiceSplashActive && !canvas.longJumpActive) {
                            canvas.setGameState(1);
                        }

                        other.setFlag(64, true);
                        break;
                    case 7:
                        if (!canvas.reviveActive && !canvas.whirlwindActive && !canvas.juiceSplashActive && !canvas.longJumpActive) {
                            canvas.setGameState(4);
                        }

                        other.setFlag(64, true);
                        break;
                    case 8:
                        // Kinds 8, 11 and 14 score 1, kinds 9, 12 and 15 score 3, and kinds 10, 13
                        // and 16 score 10; doubleBonus doubles each. combo counts every scored hit,
                        // while smallFruitCount, mediumFruitCount and largeFruitCount count each
                        // tier. Each hit spawns a kind 27-31 sprite at the player's position.
                        ++canvas.combo;
                        ++canvas.smallFruitCount;
                        if (canvas.bonus3Earned) {
                            canvas.baseScore += 2;
                        } else {
                            ++canvas.baseScore;
                        }

                        // randomRange(0, 2) picks the spawned sprite's starting frame. Each scored
                        // kind spawns a fixed one of kinds 27-31; here kind 8 spawns 28.
                        this.spawnHere(28, canvas.randomRange(0, 2));
                        break;
                    case 9:
                        ++canvas.combo;
                        ++canvas.mediumFruitCount;
                        if (canvas.bonus3Earned) {
                            canvas.baseScore += 6;
                        } else {
                            canvas.baseScore += 3;
                        }

                        this.spawnHere(29, canvas.randomRange(0, 2));
                        break;
                    case 10:
                        ++canvas.combo;
                        ++canvas.largeFruitCount;
                        if (canvas.bonus3Earned) {
                            canvas.baseScore += 20;
                        } else {
                            canvas.baseScore += 10;
                        }

                        this.spawnHere(27, canvas.randomRange(0, 2));
                        break;
                    case 11:
                        ++canvas.combo;
                        ++canvas.smallFruitCount;
                        if (canvas.bonus3Earned) {
                            canvas.baseScore += 2;
                        } else {
                            ++canvas.baseScore;
                        }

                        this.spawnHere(27, canvas.randomRange(0, 2));
                        break;
                    case 12:
                        ++canvas.combo;
                        ++canvas.mediumFruitCount;
                        if (canvas.bonus3Earned) {
                            canvas.baseScore += 6;
                        } else {
                            canvas.baseScore += 3;
                        }

                        this.spawnHere(30, canvas.randomRange(0, 2));
                        break;
                    case 13:
                        ++canvas.combo;
                        ++canvas.largeFruitCount;
                        if (canvas.bonus3Earned) {
                            canvas.baseScore += 20;
                        } else {
                            canvas.baseScore += 10;
                        }

                        this.spawnHere(28, canvas.randomRange(0, 2));
                        break;
                    case 14:
                        ++canvas.combo;
                        ++canvas.smallFruitCount;
                        if (canvas.bonus3Earned) {
                            canvas.baseScore += 2;
                        } else {
                            ++canvas.baseScore;
                        }

                        this.spawnHere(31, canvas.randomRange(0, 2));
                        break;
                    case 15:
                        ++canvas.combo;
                        ++canvas.mediumFruitCount;
                        if (canvas.bonus3Earned) {
                            canvas.baseScore += 6;
                        } else {
                            canvas.baseScore += 3;
                        }

                        this.spawnHere(27, canvas.randomRange(0, 2));
                        break;
                    case 16:
                        ++canvas.combo;
                        ++canvas.largeFruitCount;
                        if (canvas.bonus3Earned) {
                            canvas.baseScore += 20;
                        } else {
                            canvas.baseScore += 10;
                        }

                        this.spawnHere(29, canvas.randomRange(0, 2));
                        break;
                    case 17:
                        if (!canvas.reviveActive && !canvas.whirlwindActive && !canvas.juiceSplashActive && !canvas.longJumpActive) {
                            canvas.setGameState(3);
                        }

                        other.setFlag(64, true);
                        break;
                    // While shieldActive, kind 18 steps the scene back instead of changing state.
                    case 18:
                        canvas.moveStep = 0;
                        if (!canvas.reviveActive && !canvas.whirlwindActive && !canvas.juiceSplashActive && !canvas.longJumpActive) {
                            // With the shield, the hit costs one shieldHitsLeft and ends
                            // jumpLowered; tick ends the shield when the count reaches 0.
                            if (canvas.shieldActive) {
                                actionPhase = 99;
                                canvas.moveStep = 0;
                                canvas.jumpLowered = false;
                                canvas.phase = 0;
                                --canvas.shieldHitsLeft;
                            } else {
                                canvas.setGameState(8);
                            }
                        }

                        other.setFlag(64, true);
                        break;
                    case 19:
                        // Kind 19 is guarded by shieldActive instead of longJumpActive, so a
                        // shield blocks state 6 but a long jump does not.
                        if (!canvas.reviveActive && !canvas.whirlwindActive && !canvas.juiceSplashActive && !canvas.shieldActive) {
                            canvas.setGameState(6);
                        }

                        canvas.moveStep = 0;
                        other.setFlag(64, true);
                        break;
                    // Kind 20 is not hidden here. applyFrame(1, true) moves it to frame 1, and tick
                    // removes it from there once its animation has finished.
                    case 20:
                        // With none of these five flags set, the hit takes 20 points when at least
                        // 20 are held (35 becomes 15, 12 stays 12) and sets phase 98 so the player
                        // falls. Otherwise, without whirlwind, revive or fireball and when not
                        // already dragging, dragging starts with delay 0 and one shieldHitsLeft is
                        // used; updateTimers ends dragging after seven dragTicks.
                        if(!canvas.kiteActive && !canvas.fireballActive && !canvas.whirlwindActive && !canvas.reviveActive && !canvas.shieldActive) {
                            if(canvas.baseScore >= 20){
                                canvas.baseScore -= 20;
                            }
                            canvas.moveStep = 0;
                            actionPhase = 98;
                            other.applyFrame(1, true);
                            break;
                        }
                        if (!canvas.whirlwindActive && !canvas.reviveActive && !canvas.fireballActive && !canvas.dragging) {
                            if (canvas.dragging) {
                                canvas.delay = 0;
                                canvas.moveStep = 0;
                                actionPhase = 99;
                            } else if (!canvas.dragging) {
                                canvas.dragging = true;
                                canvas.delay = 0;
                                canvas.moveStep = 0;
                                actionPhase = 99;
                                --canvas.shieldHitsLeft;
                            }
                        }
                        other.applyFrame(1, true);
                        break;
                    case 21:
                        // Kind 21 acts only when cameraOffset is 0 or less and hitCount has
                        // reached jumpHeight - 1.
                        if (canvas.cameraOffset > 0 || canvas.hitCount < canvas.jumpHeight - 1) {
                            break;
                        }
                        canvas.moveStep = 0;
                        actionPhase = 99;
                        break;
                    case 22:
                        // Kind 22 only hides itself and restarts the move choice; no power guards
                        // against it and no state changes.
                        other.setFlag(64, true);
                        actionPhase = 99;
                        break;
                    case 23:
                        if (!canvas.reviveActive && !canvas.whirlwindActive && !canvas.juiceSplashActive && !canvas.longJumpActive) {
                            canvas.setGameState(0);
                        }

                        other.setFlag(64, true);
                        break;
                    case 24:
                        // Kind 24 ignores longJumpActive. With a shield the hit costs one
                        // shieldHitsLeft unless dragging, and state 5 is not entered.
                        if (!canvas.reviveActive && !canvas.whirlwindActive && !canvas.juiceSplashActive) {
                            if (!canvas.shieldActive) {
                                canvas.setGameState(5);
                            } else if (!canvas.dragging) {
                                --canvas.shieldHitsLeft;
                            }
                        }

                        other.setFlag(64, true);
                        break;
                    case 25:
                        // Kind 25 ignores juiceSplashActive. A shield absorbs it at the cost of
                        // one shieldHitsLeft; otherwise canvas.randomizeTables runs before state 7
                        // is entered.
                        if (!canvas.reviveActive && !canvas.whirlwindActive && !canvas.longJumpActive) {
                            if (canvas.shieldActive) {
                                --canvas.shieldHitsLeft;
                            } else {
                                canvas.randomizeTables();
                                canvas.setGameState(7);
                            }
                        }

                        other.setFlag(64, true);
                        break;
                    // Kind 26 counts a hit only while the phase is 98, and moves the phase to 11,
                    // so the next hit waits until runMotion has finished shortOffsets and returned to
                    // 98. The first hit drops a sprite: kind 8 plus a levelTable entry for the
                    // stage if the roll is 80 or less, otherwise a kind from musicDurations. The
                    // second hit changes the frame. The third sets the matching actor to frame 0,
                    // resets the count and hides the object.
                    case 26:
                        if (actionPhase == 98) {
                            actionPhase = 11;
                            canvas.moveStep = 0;
                            ++other.timesHit;
                            if (other.timesHit == 1) {
                                lastRoll = canvas.randomRange(0, 100);
                                Fighter drop;
                                // The stage row uses canvas.stage - 1, so stage 1 reads the first
                                // row; the entry picked by randomRange(4, 6) is added to 8, so an
                                // entry of 2 drops kind 10. Either drop starts on frame 1 and
                                // takes the box's position and arrays.
                                if (lastRoll <= 80) {
                                    (drop = canvas.newSprite(8 +
                                            LevelData.stageTable[canvas.stage - 1][canvas.randomRange(4, 6)], 1, true)).copyStateFrom(other);
                                    drop.spawned = true;
                                } else {
                                    (drop = canvas.newSprite(canvas.musicDurations[canvas.randomRange(0, 4)], 1, true)).copyStateFrom(other);
                                    drop.spawned = true;
                                }

                                // The box shows its hit count as its frame: 1 after the first hit,
                                // 2 after the second.
                                other.setFrame(other.timesHit, true, false);
                            } else if (other.timesHit == 2) {
                                other.setFrame(other.timesHit, true, false);
                            } else if (other.timesHit == 3) {
                                if (canvas.findActor(other) != null) {
                                    canvas.findActor(other).applyFrame(0, true);
                                }

                                // timesHit returns to 0 before the box hides, so a box shown again
                                // by executeAction starts over at its first-hit drop.
                                other.timesHit = 0;
                                other.setFlag(64, true);
                            }
                        }
                        break;
                    // Kind 34 starts whirlwindActive and its timer once. updateTimers clears
                    // whirlwindActive after slotCounts[5][skillLevels[5]] * 15 ticks.
                    case 34:
                        if (!canvas.whirlwindActive) {
                            actionPhase = 99;
                            canvas.whirlwindActive = true;
                            canvas.delay = 0;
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
     * Per-frame update for every sprite. Nothing beyond the shield check runs in canvas state 19,
     * while help is shown, or while the sprite is hidden (bit 16 or 64), and during a fade only
     * kind 1 continues. A visible sprite advances its animation unless bit 128 is set or it is
     * flipped, and the per-kind step runs only while bit 8 (idle) is clear.
     */
    public final void tick() {
        // This check runs for every sprite before any other test, so the shield ends on the first
        // tick after shieldHitsLeft reaches exactly 0, whichever sprite ticks.
        if (canvas.shieldHitsLeft == 0) {
            canvas.shieldActive = false;
        }

        if (canvas.currentState != 19) {
            if (!canvas.helpShown) {
                // Letting kind 1 through during canvas.fading keeps the shared script advancing,
                // since checkFinish calls canvas.updateScript.
                if (!canvas.fading || this.kind == 1) {
                    if (!this.hasFlag(80)) {
                        if (!this.hasFlag(128) && !this.flipped) {
                            this.update();
                        }

                        if (!this.hasFlag(8)) {
                            switch (this.kind) {
                                case 0:
                                    // The camera follows the sequence sprite before playback, and
                                    // updateSequence may follow it again after skipping frames.
                                    canvas.followActor(this, true);
                                    this.updateSequence();
                                    break;
                                case 1:
                                    this.checkFinish();
                                    break;
                                case 2:
                                    if (!canvas.inDialog) {
                                        this.tickAction();
                                    }
                                    break;
                                case 3:
                                    this.dispatchChoice();
                                    break;
                                case 4:
                                    // x movement and the power timers run before the collision
                                    // pass, so hits are tested at this tick's x.
                                    this.updateTimers();
                                    this.resolveHits();
                                    if (canvas.isKeyDown(32768)) {
                                        canvas.updateKeys();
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
                                    // These kinds only check their distance to the player;
                                    // clampToScreen hides them once their y is more than 200
                                    // greater than the player's.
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
                                    // Kinds 8-16 chase the player while reviveActive or
                                    // fruitMagnetActive is set.
                                    if (canvas.reviveActive || canvas.fruitMagnetActive) {
                                        this.moveTowardTarget();
                                    }

                                    switch (this.getFrame()) {
                                        case 2:
                                            if (this.animFinished) {
                                                this.setFlag(64, true);
                                            }
                                            break;
                                        case 3:
                                            if (this.animFinished) {
                                                this.setFlag(64, true);
                                            }
                                            break;
                                        case 4:
                                            if (this.animFinished) {
                                                this.setFlag(64, true);
                                            }
                                            break;
                                        case 5:
                                            if (this.animFinished) {
                                                this.setFlag(64, true);
                                            }
                                    }
                                    break;
                                case 20:
                                    this.clampToScreen();
                                    switch (this.getFrame()) {
                                        case 1:
                                            if (this.animFinished) {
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
                                // Kinds 27-31 are hidden as soon as their animation has finished.
                                case 27:
                                case 28:
                                case 29:
                                case 30:
                                case 31:
                                    this.clampToScreen();
                                    if (this.animFinished) {
                                        this.setFlag(64, true);
                                        return;
                                    }
                                    break;
                                case 32:
                                    // baseMultiplier rises by one only while it equals
                                    // canvas.stage and is below 25: at stage 3 with value 3 it
                                    // becomes 4 on the first tick, and the next tick no longer
                                    // matches, so it grows at most once per stage and never past
                                    // 25.
                                    if (canvas.stage == canvas.baseMultiplier && canvas.baseMultiplier < 25) {
                                        ++canvas.baseMultiplier;
                                    }

                                    // The best score stored is baseScore raised by half of bestCombo
                                    // as a percent, in integer maths. With baseScore 200 and
                                    // bestCombo 30 it is 200 * 115 / 100 = 230.
                                    if (canvas.baseScore * (100 + canvas.bestCombo / 2) / 100 > canvas.counters[canvas.stage - 1]) {
                                        // This runs each tick while the sprite is active, but the
                                        // stored value only ever rises, so repeated ticks with the
                                        // same score change nothing.
                                        canvas.counters[canvas.stage - 1] = canvas.baseScore * (100 + canvas.bestCombo / 2) / 100;
                                    }

                                    // The stage's flag is set while the player's originY is not
                                    // greater than canvas.currentSprite's originY; it is never
                                    // cleared here.
                                    if (canvas.bossSprite.originY <= canvas.currentSprite.originY) {
                                        canvas.countersFlags[canvas.stage - 1] = true;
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
     * Works only while this sprite is in the 320-pixel band below viewY. Steps are fixed (10
     * with reviveActive, otherwise 4), except that moving toward a smaller y goes 1 per tick, so the
     * sprite can pass the player's position and turn back.
     */
    private void moveTowardTarget() {
        if (this.originY > canvas.viewY && this.originY < canvas.viewY + 320) {
            if (this.originY != canvas.bossSprite.originY) {
                // With the sprite at y 100 and the player at y 102 without reviveActive, y goes to
                // 104 and then back to 103 in the same tick; the next tick brings it to 102, where
                // it stops.
                if (this.originY < canvas.bossSprite.originY) {
                    if (canvas.reviveActive) {
                        this.originY += 10;
                    } else {
                        this.originY += 4;
                    }
                }

                if (this.originY > canvas.bossSprite.originY) {
                    --this.originY;
                }
            }

            if (this.originX != canvas.bossSprite.originX) {
                if (this.originX < canvas.bossSprite.originX) {
                    if (canvas.reviveActive) {
                        this.originX += 10;
                    } else {
                        this.originX += 4;
                    }
                }

                // x uses the same step both ways, so when the gap is smaller than the step the two
                // tests cancel: x 100 against 103 without reviveActive goes to 104 and back to
                // 100, leaving x unchanged that tick.
                if (this.originX > canvas.bossSprite.originX) {
                    if (canvas.reviveActive) {
                        this.originX -= 10;
                    } else {
                        this.originX -= 4;
                    }
                }
            }
        }

    }

    /**
     * Hides the sprite (bit 64) once its originY is more than 200 greater than the player's: with
     * the player at 1000, y 1201 hides and y 1200 stays. It never moves the sprite.
     */
    private void clampToScreen() {
        if (this.originY > canvas.bossSprite.originY + 200) {
            this.setFlag(64, true);
        }

    }

    /**
     * 动画播放
     */
    private void runMotion() {
        // Phase 11 plays shortOffsets. Phase 98 hands over to runFall. Phase 99 picks one move by
        // priority: whirlwindActive, reviveActive, longJumpActive, kiteActive, fireballActive,
        // flyingShoesActive, jumpLowered, then deltaSmall. Table moves advance canvas.moveStep one
        // entry per tick and return to phase 98 at the end.
        Fighter hero;
        switch (actionPhase) {
            case 11:
                // Phase 11 adds one shortOffsets entry per tick; the tick that uses the last entry
                // also sets the landing frame and switches to phase 98 with moveStep rewound. If
                // moveStep is already at or past the table's end on entry, nothing happens.
                if (canvas.moveStep < LevelData.shortOffsets.length) {
                    this.originY += LevelData.shortOffsets[canvas.moveStep];
                    ++canvas.moveStep;
                    if(canvas.shieldActive) {
                        Fighter player = canvas.bossSprite;
                        // Non-forced frame changes are requested only once the player's animation
                        // has finished.
                        if (player.animFinished) {
                            player.applyFrame(14, false);
                        }
                    } else {
                        canvas.bossSprite.applyFrame(0, true);
                    }

                    if (canvas.moveStep == LevelData.shortOffsets.length) {
                        if(canvas.shieldActive) {
                            hero = canvas.bossSprite;
                            if (hero.animFinished) {
                                hero.applyFrame(22, false);
                            }
                        } else {
                            canvas.bossSprite.applyFrame(1, true);
                        }
                        actionPhase = 98;
                        canvas.moveStep = 0;
                    }
                }
                return;
            case 98:
                this.runFall();
                return;
            case 99:
                // whirlwindActive, reviveActive, kiteActive and fireballActive change y by a fixed
                // amount per tick (-20, -35, -17 and -22) until updateTimers clears the flag.
                if (canvas.whirlwindActive) {
                    this.originY -= 20;
                    canvas.flyingOrFalling = true;
                    if(canvas.shieldActive) {
                        hero = canvas.bossSprite;
                        if (hero.animFinished) {
                            hero.applyFrame(21, false);
                        }
                    } else {
                        hero = canvas.bossSprite;
                        if (hero.animFinished) {
                            hero.applyFrame(13, false);
                        }
                    }
                } else if (canvas.reviveActive) {
                    this.originY -= 35;
                    canvas.flyingOrFalling = true;
                    hero = canvas.bossSprite;
                    if (hero.animFinished) {
                        hero.applyFrame(11, false);
                    }
                } else {
                    // When the jump table ends, longJumpActive is cleared here; the other flags are
                    // ended by their timers in updateTimers.
                    if (canvas.longJumpActive) {
                        // The long jump adds one offsetsB entry per tick. The tick that uses the
                        // last entry also meets the check below, which clears longJumpActive,
                        // rewinds moveStep and returns to phase 98 with frame 0; the else branch
                        // here only runs when moveStep was already at or past the end on entry.
                        if (canvas.moveStep < LevelData.offsetsB.length) {
                            hero = canvas.bossSprite;
                            if (hero.animFinished) {
                                hero.applyFrame(0, false);
                            }

                            this.originY += LevelData.offsetsB[canvas.moveStep];
                            ++canvas.moveStep;
                        } else {
                            canvas.bossSprite.applyFrame(5, true);
                            if (canvas.moveStep == LevelData.offsetsB.length) {
                                actionPhase = 98;
                                canvas.moveStep = 0;
                            }
                        }

                        // jumpRising stays true while offsetsB entries remain and turns false on
                        // the final one.
                        if (canvas.moveStep < LevelData.offsetsB.length) {
                            canvas.jumpRising = true;
                        } else if (canvas.moveStep == LevelData.offsetsB.length) {
                            canvas.jumpRising = false;
                        } else if (canvas.moveStep > LevelData.offsetsB.length) {
                            canvas.flyingOrFalling = true;
                        } else {
                            canvas.flyingOrFalling = false;
                        }

                        if (canvas.moveStep == LevelData.offsetsB.length) {
                            canvas.longJumpActive = false;
                            canvas.moveStep = 0;
                            actionPhase = 98;
                            canvas.bossSprite.applyFrame(0, true);
                            return;
                        }

                        return;
                    }

                    if (canvas.kiteActive) {
                        this.originY -= 17;
                        canvas.flyingOrFalling = true;
                        if(canvas.shieldActive) {
                            hero = canvas.bossSprite;
                            if (hero.animFinished) {
                                hero.applyFrame(24, false);
                            }
                        } else {
                            hero = canvas.bossSprite;
                            if (hero.animFinished) {
                                hero.applyFrame(3, false);
                            }
                        }
                    } else {
                        if (canvas.fireballActive) {
                            this.originY -= 22;
                            canvas.flyingOrFalling = true;
                            if(canvas.shieldActive) {
                                hero = canvas.bossSprite;
                                if (hero.animFinished) {
                                    hero.applyFrame(27, false);
                                }
                            } else {
                                hero = canvas.bossSprite;
                                if (hero.animFinished) {
                                    hero.applyFrame(8, false);
                                }
                            }

                            // Besides its delay timer in updateTimers, the fireball also ends here
                            // once canvas.phase passes 30, which rewinds phase and moveStep.
                            if (canvas.phase > 30) {
                                canvas.fireballActive = false;
                                canvas.moveStep = 0;
                                canvas.phase = 0;
                                return;
                            }

                            return;
                        }

                        if (canvas.flyingShoesActive) {
                            // Flying shoes add one offsetsA entry per tick and hand over to phase
                            // 98 with frame 1 on the last one; a moveStep already at or past the
                            // end on entry does nothing, leaving the phase at 99.
                            if (canvas.moveStep < LevelData.offsetsA.length) {
                                if(canvas.shieldActive) {
                                    hero = canvas.bossSprite;
                                    if (hero.animFinished) {
                                        hero.applyFrame(26, false);
                                    }
                                } else {
                                    hero = canvas.bossSprite;
                                    if (hero.animFinished) {
                                        hero.applyFrame(7, false);
                                    }
                                }

                                this.originY += LevelData.offsetsA[canvas.moveStep];
                                ++canvas.moveStep;
                                if (canvas.moveStep < LevelData.offsetsA.length) {
                                    canvas.jumpRising = true;
                                } else if (canvas.moveStep == LevelData.offsetsA.length) {
                                    canvas.jumpRising = false;
                                } else if (canvas.moveStep > LevelData.offsetsA.length) {
                                    canvas.flyingOrFalling = true;
                                } else {
                                    canvas.flyingOrFalling = false;
                                }

                                if (canvas.moveStep == LevelData.offsetsA.length) {
                                    canvas.moveStep = 0;
                                    actionPhase = 98;
                                    canvas.bossSprite.applyFrame(1, true);
                                    return;
                                }

                                return;
                            }

                            return;
                        }

                        if (canvas.jumpLowered) {
                            // jumpLowered plays introOffsets the same way and lands on frame 1.
                            // The forced frame 5 is requested only after the current animation has
                            // finished.
                            if (canvas.moveStep < LevelData.introOffsets.length) {
                                hero = canvas.bossSprite;
                                if (hero.animFinished) {
                                    hero.applyFrame(5, true);
                                }

                                this.originY += LevelData.introOffsets[canvas.moveStep];
                                ++canvas.moveStep;
                            } else {
                                canvas.bossSprite.applyFrame(5, true);
                                if (canvas.moveStep == LevelData.introOffsets.length) {
                                    canvas.moveStep = 0;
                                }
                            }

                            if (canvas.moveStep < LevelData.introOffsets.length) {
                                canvas.jumpRising = true;
                            } else if (canvas.moveStep == LevelData.introOffsets.length) {
                                canvas.jumpRising = false;
                            } else if (canvas.moveStep > LevelData.introOffsets.length) {
                                canvas.flyingOrFalling = true;
                            } else {
                                canvas.flyingOrFalling = false;
                            }

                            if (canvas.moveStep == LevelData.introOffsets.length) {
                                canvas.moveStep = 0;
                                actionPhase = 98;
                                canvas.bossSprite.applyFrame(1, true);
                                return;
                            }

                            return;
                        }

                        // The frame follows fruitMagnetActive, controlsReversed or neither, with
                        // separate frames while shieldActive. The landing frame follows the same
                        // choice (19, 16 or 1).
                        if (canvas.moveStep < LevelData.deltaSmall.length) {
                            if (canvas.shieldActive) {
                                Fighter player = canvas.bossSprite;
                                switch (player.getFrame()) {
                                    case 31:
                                        if (player.animFinished) {
                                            if (canvas.fruitMagnetActive) {
                                                if (player.animFinished) {
                                                    player.applyFrame(29, false);
                                                }
                                            } else if (canvas.controlsReversed) {
                                                canvas.shieldActive = false;
                                            } else if (player.animFinished) {
                                                player.applyFrame(14, false);
                                            }
                                        }
                                        break;
                                    default:
                                        if (canvas.fruitMagnetActive) {
                                            if (player.animFinished) {
                                                player.applyFrame(29, false);
                                            }
                                        } else if (canvas.controlsReversed) {
                                            canvas.shieldActive = false;
                                        } else if (player.animFinished) {
                                            player.applyFrame(14, false);
                                        }
                                }
                            } else {
                                Fighter player = canvas.bossSprite;
                                switch (player.getFrame()) {
                                    case 2:
                                        if (player.animFinished) {
                                            if (canvas.fruitMagnetActive) {
                                                player.applyFrame(18, true);
                                            } else if (canvas.controlsReversed) {
                                                player.applyFrame(15, true);
                                            } else {
                                                player.applyFrame(0, true);
                                            }
                                        }
                                        break;
                                    default:
                                        if (canvas.fruitMagnetActive) {
                                            player.applyFrame(18, true);
                                        } else if (canvas.controlsReversed) {
                                            player.applyFrame(15, true);
                                        } else {
                                            player.applyFrame(0, true);
                                        }
                                }
                            }

                            // Each tick of the default jump adds one deltaSmall entry; on the last
                            // one moveStep is rewound and phase 98 takes over with the landing
                            // frame.
                            this.originY += LevelData.deltaSmall[canvas.moveStep];
                            ++canvas.moveStep;
                            if (canvas.moveStep < LevelData.deltaSmall.length) {
                                canvas.jumpRising = true;
                            } else if (canvas.moveStep == LevelData.deltaSmall.length) {
                                canvas.jumpRising = false;
                            } else if (canvas.moveStep > LevelData.deltaSmall.length - 1) {
                                canvas.flyingOrFalling = true;
                            } else {
                                canvas.flyingOrFalling = false;
                            }

                            if (canvas.moveStep == LevelData.deltaSmall.length) {
                                canvas.moveStep = 0;
                                actionPhase = 98;
                                if (canvas.fruitMagnetActive) {
                                    canvas.bossSprite.applyFrame(19, true);
                                } else if (canvas.controlsReversed) {
                                    canvas.bossSprite.applyFrame(16, true);
                                } else {
                                    canvas.bossSprite.applyFrame(1, true);
                                }
                                return;
                            }
                        }
                    }
                }
            // Any other actionPhase does nothing, and case 99 also ends here when no move applies.
            default:
                return;
        }
    }

    /**
     * If the player is below groundLevel, one coin buys a large rise (phase 99 with reviveActive,
     * camera offset 205); with no coins left, bonusReady is set. This check runs first, so a coin
     * spent here sends the switch below straight into runMotion in the same tick.
     */
    private void runFall() {
        if (canvas.bossSprite.originY > canvas.groundLevel) {
            canvas.shieldActive = false;
            if (canvas.coinCount > 0) {
                canvas.cameraOffsetY = 205;
                --canvas.coinCount;
                actionPhase = 99;
                canvas.reviveActive = true;
            } else {
                canvas.bonusReady = true;
            }
        }

        switch(actionPhase) {
            case 98:
                // slowFallActive makes a slow fall of 4 per tick.
                if (canvas.slowFallActive) {
                    canvas.flyingOrFalling = true;
                    this.originY += 4;
                    if(canvas.shieldActive) {
                        Fighter hero = canvas.bossSprite;
                        if (hero.animFinished) {
                            hero.applyFrame(25, false);
                        }
                    } else {
                        canvas.bossSprite.applyFrame(4, true);
                    }
                } else if (canvas.jumpLowered) {
                    // jumpLowered falls along deltaLarge and ends the shield on its first step;
                    // without a shield the frame is 6. After the table, attackType adds 28 or 60
                    // per tick as in the normal fall below.
                    canvas.flyingOrFalling = true;
                    if (canvas.moveStep < LevelData.deltaLarge.length) {
                        this.originY += LevelData.deltaLarge[canvas.moveStep];
                        ++canvas.moveStep;
                        if(canvas.shieldActive) {
                            canvas.shieldActive = false;
                        } else {
                            canvas.bossSprite.applyFrame(6, true);
                        }

                        // The third hop step clears attackHit and combo.
                        if (canvas.moveStep == 3) {
                            attackHit = false;
                            canvas.combo = 0;
                        }
                    } else {
                        canvas.jumpLowered = false;
                        canvas.phase = 0;
                        ++canvas.attackType;
                        if (canvas.attackType < 5) {
                            this.originY += 28;
                        } else if (canvas.attackType < 15) {
                            this.originY += 60;
                        } else if (canvas.coinCount > 0) {
                            canvas.cameraOffsetY = 205;
                            --canvas.coinCount;
                            actionPhase = 99;
                            canvas.reviveActive = true;
                        } else {
                            canvas.shieldActive = false;
                            canvas.bonusReady = true;
                        }
                    }

                    // y is capped at groundLevel - 1 and moveStep rewound, so the deltaLarge table
                    // restarts: with groundLevel 500, a y of 520 becomes 499.
                    if (this.originY >= canvas.groundLevel - 1) {
                        this.originY = canvas.groundLevel - 1;
                        canvas.moveStep = 0;
                    }
                } else if (this.originY < canvas.groundLevel + 100) {
                    // The normal fall runs only while y is less than groundLevel + 100; at that
                    // depth or beyond nothing moves here, and the check at the top of runFall
                    // handles the player.
                    canvas.flyingOrFalling = true;
                    if(canvas.shieldActive) {
                        Fighter hero = canvas.bossSprite;
                        if (canvas.fruitMagnetActive) {
                            if (hero.animFinished) {
                                hero.applyFrame(30, false);
                            }
                        } else if (canvas.controlsReversed) {
                            canvas.shieldActive = false;
                        } else if (hero.animFinished) {
                            hero.applyFrame(22, false);
                        }
                    } else if (canvas.fruitMagnetActive) {
                        canvas.bossSprite.applyFrame(19, true);
                    } else if (canvas.controlsReversed) {
                        canvas.bossSprite.applyFrame(16, true);
                    } else {
                        canvas.bossSprite.applyFrame(1, true);
                    }

                    if (canvas.bossSprite.originY < canvas.groundLevel &&
                            canvas.bossSprite.originY > canvas.groundLevel) {
                        if (canvas.coinCount > 0) {
                            canvas.shieldActive = false;
                            canvas.isSpendConfirmOpen = true;
                        } else {
                            canvas.shieldActive = false;
                            canvas.bonusReady = true;
                        }
                    }

                    // deltaLarge supplies the first fall steps; the third step clears attackHit
                    // and combo, so a hit streak ends shortly after a fall starts.
                    if (canvas.moveStep < LevelData.deltaLarge.length) {
                        this.originY += LevelData.deltaLarge[canvas.moveStep];
                        ++canvas.moveStep;
                        if (canvas.moveStep == 3) {
                            attackHit = false;
                            canvas.combo = 0;
                        }
                    } else {
                        // Once deltaLarge is used up, attackType counts ticks. Starting from 0,
                        // ticks 1-4 add 28 and ticks 5-14 add 60, so 4 * 28 + 10 * 60 = 712 in
                        // total. On tick 15 a coin is spent, or bonusReady ends the run.
                        ++canvas.attackType;
                        if (canvas.attackType < 5) {
                            this.originY += 28;
                            return;
                        }

                        if (canvas.attackType < 15) {
                            this.originY += 60;
                            return;
                        }

                        if (canvas.coinCount > 0) {
                            canvas.cameraOffsetY = 205;
                            --canvas.coinCount;
                            actionPhase = 99;
                            canvas.reviveActive = true;
                        } else {
                            canvas.shieldActive = false;
                            canvas.bonusReady = true;
                        }
                    }
                }
                break;
            case 99:
                this.runMotion();
                break;
            default:
                break;
        }
    }

    /**
     * 更新玩家状态计时器与左右移动
     */
    private void updateTimers() {
        // canvas.groundY receives the player's y at the start of each player tick.
        canvas.groundY = this.originY;
        // Only animation frames 0-33 run the body; on any other frame no timer counts and no key
        // moves the player.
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
                // Dragging lasts 7 ticks of dragTicks and then resets the move table.
                if (canvas.dragging && this.dragTicks <= 7) {
                    ++this.dragTicks;
                    // dragTicks counts 1 to 7; on 7 dragging ends and moveStep rewinds, so the
                    // current move table restarts.
                    if (this.dragTicks == 7) {
                        canvas.dragging = false;
                        this.dragTicks = 0;
                        canvas.moveStep = 0;
                    }
                }

                // While dragging, the player is held on frame 33 with a shield and 32 without,
                // re-applied each time its animation finishes.
                if (canvas.shieldActive && canvas.dragging && canvas.bossSprite.animFinished) {
                    canvas.bossSprite.applyFrame(33, true);
                }

                if (canvas.dragging && !canvas.shieldActive && canvas.bossSprite.animFinished) {
                    canvas.bossSprite.applyFrame(32, true);
                }

                // juiceSplashActive closes after 120 ticks and clears every power flag.
                if (canvas.juiceSplashActive && canvas.delay <= 120) {
                    ++canvas.delay;
                    if (canvas.delay == 120) {
                        canvas.juiceSplashActive = false;
                        canvas.flyingOrFalling = false;
                        canvas.whirlwindActive = false;
                        canvas.flyingOrFalling = false;
                        canvas.fruitMagnetActive = false;
                        canvas.controlsReversed = false;
                        canvas.flyingShoesActive = false;
                        canvas.jumpLowered = false;
                        canvas.kiteActive = false;
                        canvas.fireballActive = false;
                        canvas.slowFallActive = false;
                        canvas.delay = 0;
                        canvas.attackType = 0;
                        canvas.moveStep = 0;
                    }
                }

                // Each power flag lasts slotCounts[row][skill level] * 15 ticks; a table value of 4
                // gives 60 ticks. All of these flags share canvas.delay, and each active flag adds
                // one to it per tick.
                if (canvas.fireballActive
                        && canvas.delay < LevelData.slotCounts[canvas.fireballSkill][canvas.skillLevels[0]] * 15) {
                    // With a table value of 4 the fireball ends on the tick delay reaches 60.
                    // Ending it clears the fireball, flying shoes, slow fall, fruit magnet, kite,
                    // controls-reversed and jumpLowered flags together, and rewinds attackType and
                    // moveStep.
                    ++canvas.delay;
                    if (canvas.delay == LevelData.slotCounts[canvas.fireballSkill][canvas.skillLevels[0]] * 15) {
                        canvas.flyingOrFalling = false;
                        canvas.fruitMagnetActive = false;
                        canvas.controlsReversed = false;
                        canvas.flyingShoesActive = false;
                        canvas.jumpLowered = false;
                        canvas.kiteActive = false;
                        canvas.fireballActive = false;
                        canvas.slowFallActive = false;
                        canvas.attackType = 0;
                        canvas.moveStep = 0;
                        canvas.delay = 0;
                    }
                }

                if (canvas.flyingShoesActive
                        && canvas.delay < LevelData.slotCounts[canvas.flyingShoesSkill][canvas.skillLevels[1]] * 15) {
                    ++canvas.delay;
                    if (canvas.delay == LevelData.slotCounts[canvas.flyingShoesSkill][canvas.skillLevels[1]] * 15) {
                        canvas.flyingOrFalling = false;
                        canvas.fruitMagnetActive = false;
                        canvas.controlsReversed = false;
                        canvas.flyingShoesActive = false;
                        canvas.jumpLowered = false;
                        canvas.kiteActive = false;
                        canvas.fireballActive = false;
                        canvas.slowFallActive = false;
                        canvas.attackType = 0;
                        canvas.moveStep = 0;
                        canvas.delay = 0;
                    }
                }

                if (canvas.slowFallActive
                        && canvas.delay < LevelData.slotCounts[canvas.slowFallSkill][canvas.skillLevels[2]] * 15) {
                    ++canvas.delay;
                    if (canvas.delay == LevelData.slotCounts[canvas.slowFallSkill][canvas.skillLevels[2]] * 15) {
                        canvas.flyingOrFalling = false;
                        canvas.fruitMagnetActive = false;
                        canvas.controlsReversed = false;
                        canvas.flyingShoesActive = false;
                        canvas.jumpLowered = false;
                        canvas.kiteActive = false;
                        canvas.fireballActive = false;
                        canvas.slowFallActive = false;
                        canvas.attackType = 0;
                        canvas.moveStep = 0;
                        canvas.delay = 0;
                    }
                }

                if (canvas.fruitMagnetActive
                        && canvas.delay < LevelData.slotCounts[canvas.fruitMagnetSkill][canvas.skillLevels[3]] * 15) {
                    ++canvas.delay;
                    if (canvas.delay == LevelData.slotCounts[canvas.fruitMagnetSkill][canvas.skillLevels[3]] * 15) {
                        canvas.flyingOrFalling = false;
                        canvas.fruitMagnetActive = false;
                        canvas.controlsReversed = false;
                        canvas.flyingShoesActive = false;
                        canvas.jumpLowered = false;
                        canvas.kiteActive = false;
                        canvas.fireballActive = false;
                        canvas.slowFallActive = false;
                        canvas.attackType = 0;
                        canvas.moveStep = 0;
                        canvas.delay = 0;
                    }
                }

                if (canvas.kiteActive
                        && canvas.delay < LevelData.slotCounts[canvas.kiteSkill][canvas.skillLevels[4]] * 15) {
                    ++canvas.delay;
                    if (canvas.delay == LevelData.slotCounts[canvas.kiteSkill][canvas.skillLevels[4]] * 15) {
                        canvas.flyingOrFalling = false;
                        canvas.fruitMagnetActive = false;
                        canvas.controlsReversed = false;
                        canvas.flyingShoesActive = false;
                        canvas.jumpLowered = false;
                        canvas.kiteActive = false;
                        canvas.fireballActive = false;
                        canvas.slowFallActive = false;
                        canvas.attackType = 0;
                        canvas.moveStep = 0;
                        canvas.delay = 0;
                    }
                }

                // Whirlwind's end also clears juiceSplashActive, but it leaves attackType and
                // moveStep as they are.
                if (canvas.whirlwindActive
                        && canvas.delay < LevelData.slotCounts[5][canvas.skillLevels[5]] * 15) {
                    ++canvas.delay;
                    if (canvas.delay == LevelData.slotCounts[5][canvas.skillLevels[5]] * 15) {
                        canvas.juiceSplashActive = false;
                        canvas.flyingOrFalling = false;
                        canvas.whirlwindActive = false;
                        canvas.flyingOrFalling = false;
                        canvas.fruitMagnetActive = false;
                        canvas.controlsReversed = false;
                        canvas.flyingShoesActive = false;
                        canvas.jumpLowered = false;
                        canvas.kiteActive = false;
                        canvas.fireballActive = false;
                        canvas.slowFallActive = false;
                        canvas.delay = 0;
                    }
                }

                // When reviveActive runs out it sets longJumpActive, which runMotion then plays as the
                // offsetsB move.
                if (canvas.reviveActive
                        && canvas.delay <= LevelData.slotCounts[6][canvas.skillLevels[6]] * 15) {
                    // moveStep is rewound so the long jump starts from the first offsetsB entry;
                    // this timer uses slotCounts row 6.
                    ++canvas.delay;
                    if (canvas.reviveActive
                            && canvas.delay == LevelData.slotCounts[6][canvas.skillLevels[6]] * 15) {
                        canvas.flyingOrFalling = false;
                        canvas.longJumpActive = true;
                        canvas.juiceSplashActive = false;
                        canvas.whirlwindActive = false;
                        canvas.reviveActive = false;
                        canvas.fruitMagnetActive = false;
                        canvas.controlsReversed = false;
                        canvas.flyingShoesActive = false;
                        canvas.jumpLowered = false;
                        canvas.kiteActive = false;
                        canvas.fireballActive = false;
                        canvas.slowFallActive = false;
                        canvas.attackType = 0;
                        canvas.moveStep = 0;
                        canvas.delay = 0;
                    }
                }

                // controlsReversed and jumpLowered time out on canvas.phase after 75 ticks instead
                // of on delay.
                if ((canvas.controlsReversed || canvas.jumpLowered) && canvas.phase <= 75) {
                    ++canvas.phase;
                    if (canvas.phase == 75) {
                        canvas.flyingOrFalling = false;
                        canvas.fruitMagnetActive = false;
                        canvas.controlsReversed = false;
                        canvas.flyingShoesActive = false;
                        canvas.jumpLowered = false;
                        canvas.kiteActive = false;
                        canvas.fireballActive = false;
                        canvas.slowFallActive = false;
                        canvas.attackType = 0;
                        canvas.moveStep = 0;
                    }
                }

                // When canvas.paused is set, the player's motion step runs from here: phases 11
                // and 99 go to runMotion, phase 98 to runFall, and other phases do nothing.
                if (canvas.paused) {
                    switch (actionPhase) {
                        case 11:
                        case 99:
                            this.runMotion();
                            break;
                        case 98:
                            this.runFall();
                            break;
                    }
                }

                // Key masks 1026 and 513 move x by 8 per tick, and controlsReversed swaps them. x
                // wraps between -15 and 255, so 250 moving right becomes 258 and then -15.
                if (canvas.isKeyHeld(1026)) {
                    if (canvas.controlsReversed) {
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
                } else if (canvas.isKeyHeld(513)) {
                    if (canvas.controlsReversed) {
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
     * Draws the sprite unless it is hidden. World coordinates become screen coordinates by
     * subtracting the view origin, so x 130 with viewX 10 draws at 120. For any kind but 4 and 26
     * in frames 2-5 with bonus3Earned, the sprite is drawn a second time and cached image 121 is
     * drawn 25 pixels left of and 15 above it. While canvas.pauseFlag is set, the world, hit and
     * area boxes are outlined on top.
     */
    public final void render(Graphics g) {
        if (!this.hasFlag(80)) {
            int screenX = this.originX - canvas.viewX;
            int screenY = this.originY - canvas.viewY;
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
                                if (canvas.bonus3Earned) {
                                    this.draw(g, screenX, screenY, this.hasFlag(1), this.hasFlag(2), this.flipped);
                                    g.drawImage(canvas.getCachedImage(121), screenX - 25, screenY - 15, 0);
                                }
                        }
                    }
                    break;
            }

            if (canvas.pauseFlag && this.renderer != null) {
                // getWorldBox refills the shared worldBox on each of these four calls with the
                // same values, since the position does not change in between.
                short boxLeft = this.getWorldBox()[0];
                short boxTop = this.getWorldBox()[1];
                short boxRight = this.getWorldBox()[2];
                short boxBottom = this.getWorldBox()[3];
                // The clip is set to 240 by 320 before each outline, replacing whatever clip the
                // drawing left behind.
                g.setClip(0, 0, 240, 320);
                g.setColor(16711680);
                // Width and height are right minus left and bottom minus top once the view offset
                // cancels, so a world box from 92 to 108 is 16 wide.
                g.drawRect(boxLeft - canvas.viewX, boxTop - canvas.viewY, boxRight - canvas.viewX - (boxLeft - canvas.viewX), boxBottom - canvas.viewY - (boxTop - canvas.viewY));
                // The hit box is worked out as in getHitBox but into locals, leaving hitBoxWorld
                // untouched.
                int hitLeft = this.hitBoxCorner(0, this.hasFlag(1)) + this.originX;
                int hitTop = this.hitBoxCorner(1, this.hasFlag(1)) + this.originY;
                int hitRight = this.hitBoxCorner(2, this.hasFlag(1)) + this.originX;
                int hitBottom = this.hitBoxCorner(3, this.hasFlag(1)) + this.originY;
                g.setClip(0, 0, 240, 320);
                g.setColor(65280);
                g.drawRect(hitLeft - canvas.viewX, hitTop - canvas.viewY, hitRight - canvas.viewX - (hitLeft - canvas.viewX), hitBottom - canvas.viewY - (hitTop - canvas.viewY));
                // areaBoxCorner gives a third box with the same flag-1 argument, offset from
                // originX and originY like the hit box.
                int areaLeft = this.areaBoxCorner(0, this.hasFlag(1)) + this.originX;
                int areaTop = this.areaBoxCorner(1, this.hasFlag(1)) + this.originY;
                int areaRight = this.areaBoxCorner(2, this.hasFlag(1)) + this.originX;
                int areaBottom = this.areaBoxCorner(3, this.hasFlag(1)) + this.originY;
                g.setClip(0, 0, 240, 320);
                g.setColor(255);
                g.drawRect(areaLeft - canvas.viewX, areaTop - canvas.viewY, areaRight - canvas.viewX - (areaLeft - canvas.viewX), areaBottom - canvas.viewY - (areaTop - canvas.viewY));
            }

        }
    }
}
