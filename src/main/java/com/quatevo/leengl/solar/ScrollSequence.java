/*
 * Moves a row of slots sideways across a band from origin to endPos once per frame, with speed and
 * heading driven by Oscillator. create registers each sequence in a static table keyed first by
 * the scene's hashCode and then by key, and getSlot reads slot positions back from that table. The
 * first onFrame places one slot at the entry edge. Later calls move every slot and add a new slot
 * each time the newest one has travelled one gap. They also move slots that leave at one edge back
 * in at the other. clearAll empties a scene's table.
 */
package com.quatevo.leengl.solar;

import com.quatevo.leengl.math.RandomRange;
import com.quatevo.leengl.math.ScrollSlot;
import com.quatevo.leengl.wallpaper.FrameSink;
import com.quatevo.leengl.wallpaper.SceneBase;

import java.util.Hashtable;

public class ScrollSequence implements FrameSink {
    private static Hashtable<Integer, Hashtable<String, ScrollSequence>> cache = new Hashtable();
    /**
     * Index of the newest slot, whose distance from the entry edge decides when the next slot
     * appears. It becomes -1 once every entry is filled, which stops further additions.
     */
    private int activeIndex;
    private float baseOrigin;
    private float baseSpan;
    private float endPos;
    private String key;
    private float minPos;
    private float maxPos;
    private float origin;
    private float scale = 1.0F;
    private float scaleSpeed = 0.001F;
    private boolean scaling = false;
    private float slotGap;
    private float[] slotSpeeds;
    private ScrollSlot[] slots;
    private float span;
    private float speed = 0.003F;

    private long startTime = 0L;
    private long lastTime = 0L;

    private float targetScale;

    private int slotCount = 0;

    /**
     * Returns ScrollSlot.zero() when the scene or key has no sequence.
     */
    public static ScrollSlot getSlot(String key, SceneBase scene, int index) {
        Hashtable<String, ScrollSequence> table = cache.get(scene.hashCode());
        ScrollSequence sequence;
        if (table == null) {
            sequence = null;
        } else {
            sequence = table.get(key);
        }
        return sequence == null ? ScrollSlot.zero() : sequence.slotAt(index);
    }

    public static ScrollSequence create(String key, SceneBase scene, int count, float span, float origin, float minPos, float maxPos, float speed) {
        if (!cache.containsKey(scene.hashCode())) {
            cache.put(scene.hashCode(), new Hashtable<String, ScrollSequence>());
        }
        ScrollSequence sequence = new ScrollSequence();
        sequence.key = key;
        sequence.slotCount = count;
        sequence.span = span;
        sequence.origin = origin;
        sequence.baseSpan = sequence.span;
        sequence.baseOrigin = sequence.origin;
        sequence.endPos = (sequence.origin + span);
        sequence.minPos = minPos;
        sequence.maxPos = maxPos;
        sequence.lastTime = 0L;
        sequence.speed = speed;
        // slotGap is span divided by count, so a span of 1.2 with count 4 spaces the slots 0.3
        // apart.
        sequence.slotGap = (sequence.span / count);
        sequence.slots = new ScrollSlot[count];
        sequence.slotSpeeds = new float[count];
        // A sequence created again under the same key and scene replaces the earlier one in the
        // table.
        cache.get(scene.hashCode()).put(key, sequence);
        return sequence;
    }

    public static void clearAll(SceneBase scene) {
        Hashtable<String, ScrollSequence> table = cache.get(scene.hashCode());
        if (table == null) {
            return;
        }
        for (ScrollSequence sequence : table.values()) {
            sequence.clearSlots();
        }
        // Afterwards getSlot returns ScrollSlot.zero() for every key of this scene.
        table.clear();
    }

    public ScrollSlot slotAt(int index) {
        if (this.slots[index] == null) {
            // An unfilled entry reports a fresh slot at the vertical midpoint of the edge where
            // slots enter: origin when the direction is positive, endPos otherwise. This slot is
            // not stored.
            float x = Oscillator.getDirection() > 0 ? this.origin : this.endPos;
            return new ScrollSlot(x, (this.minPos + this.maxPos) / 2.0F);
        }
        return this.slots[index];
    }

    public void clearSlots() {
        this.slots = null;
        this.slotSpeeds = null;
    }

    // index -1 places a new slot into the first free entry and makes it the active one
    public void placeSlot(int index, float base, float offset) {
        // Every placement, new or recycled, gets a fresh y drawn with bounds minPos and maxPos.
        // Its speed is the base speed plus a jitter drawn with bounds -speed/3 and speed/1.5.
        float y = RandomRange.between(this.minPos, this.maxPos);
        float speedJitter = RandomRange.between(-this.speed / 3.0F, this.speed / 1.5F);
        if (index == -1) {
            boolean full = true;
            // When all count entries are already filled, activeIndex becomes -1 and no slot is
            // added.
            for (int n = 0; n < this.slotCount; n++) {
                if (this.slots[n] == null) {
                    full = false;
                    break;
                }
            }
            if (full) {
                this.activeIndex = -1;
                return;
            }
            int n = 0;
            while (n < this.slotCount) {
                if (this.slots[n] == null) {
                    this.slots[n] = new ScrollSlot(base + offset, y);
                    this.slotSpeeds[n] = (this.speed + speedJitter);
                    this.activeIndex = n;
                    return;
                }
                n += 1;
            }
            return;
        }
        // With an explicit index, the entry is overwritten in place and activeIndex is kept.
        this.slots[index] = new ScrollSlot(base + offset, y);
        this.slotSpeeds[index] = (this.speed + speedJitter);
    }

    @Override
    public void onFrame(long gameTime, boolean skyChanged) {
        if (this.lastTime != 0L) {
            if (this.scaling) {
                this.scale += (startTime - lastTime) * this.scaleSpeed;
                if (((this.scaleSpeed > 0.0F) && (this.scale >= this.targetScale)) || ((this.scaleSpeed < 0.0F) && (this.scale <= this.targetScale))) {
                    this.scale = this.targetScale;
                    this.scaling = false;
                }
                this.span = (this.baseSpan * this.scale);
                this.origin = (this.baseOrigin * this.scale);
                this.endPos = (this.origin + this.span);
            }

            long gameTimeDelta = gameTime - lastTime;
            int i = 0;
            while (i < this.slotCount) {
                ScrollSlot slot = this.slots[i];
                if (slot != null) {
                    float slotSpeed = this.slotSpeeds[i];
                    // The step is the slot's speed times the elapsed game time times
                    // Oscillator.getValue() times its direction. For example, 0.003 x 16 x 0.5
                    // gives 0.024 units, moving right when the direction is positive.
                    slot.x = (slot.x + slotSpeed * gameTimeDelta * Oscillator.getValue() * Oscillator.getDirection());
                    if (i == this.activeIndex) {
                        // The next slot enters once the newest has moved slotGap from the entry
                        // edge, so slots arrive one gap apart. Each slot has its own speed, so the
                        // gaps change afterwards.
                        if ((Oscillator.getDirection() > 0) && (slot.x >= this.origin + this.slotGap)) {
                            placeSlot(-1, this.origin, 0.0F);
                        }
                        if ((Oscillator.getDirection() < 0) && (slot.x <= this.endPos - this.slotGap)) {
                            placeSlot(-1, this.endPos, 0.0F);
                        }
                    }
                    // A slot past either edge re-enters at the other, keeping its overshoot modulo
                    // span. With a span of 1.0, an overshoot of 0.25 or 1.25 beyond endPos both
                    // give origin + 0.25, and 0.1 below origin gives endPos - 0.1.
                    if (slot.x >= this.endPos) {
                        float overshoot = slot.x - this.endPos;
                        float fraction = overshoot / this.span - (float) Math.floor(overshoot / this.span);
                        placeSlot(i, this.origin, this.span * fraction);
                    } else if (slot.x <= this.origin) {
                        float overshoot = this.origin - slot.x;
                        float fraction = overshoot / this.span - (float) Math.floor(overshoot / this.span);
                        placeSlot(i, this.endPos, -this.span * fraction);
                    }
                }
                i += 1;
            }

            lastTime = gameTime;
            return;
        }
        // The first frame only records the time and places the first slot at the entry edge for
        // the current direction.
        lastTime = gameTime;
        if (Oscillator.getDirection() > 0) {
            placeSlot(-1, this.origin, 0.0F);
            return;
        }
        placeSlot(-1, this.endPos, 0.0F);
    }

    @Override
    public String getName() {
        // The key given to create serves as this frame sink's name.
        return this.key;
    }
}
