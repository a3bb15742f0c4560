/*
 * Holds one leaf's flight state; advance moves position in place by speed times dt along direction
 * and reports whether it has passed target, which LeafSpawner uses to relaunch the leaf.
 */
package com.quatevo.wallpaper.floatingislands.effects;

import com.quatevo.leengl.math.ScrollSlot;
import com.quatevo.leengl.math.Velocity;

/**
 * One leaf. target holds the point that advance checks against.
 */
class Leaf {

    public ScrollSlot startPos;
    public ScrollSlot target;
    public float angle;
    public ScrollSlot position;
    public Velocity direction;
    public int colorIndex;
    public float speed;
    public boolean active = false;

    Leaf() {
    }

    public boolean advance(long dt) {
        position.x += speed * dt * direction.x;
        position.y += speed * dt * direction.y;
        return position.hasPassed(target, direction);
    }

}
