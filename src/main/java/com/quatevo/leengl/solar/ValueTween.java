/*
 * Each call to advance moves value toward target by speed per unit of time, starting once present
 * reaches startTime. setTarget fixes both the target and the origin a repeat returns to, and picks
 * the direction from which side of end the target lies on. Reaching the target either turns back
 * toward end when pingPong is set, or counts a repeat. advance returns true when the last repeat
 * completes.
 */
package com.quatevo.leengl.solar;

import com.quatevo.leengl.math.ScrollSlot;

public class ValueTween {
    public ScrollSlot anchor;
    private boolean pingPong = false;
    private int repeatCount = 1;
    private int cycle = 1;
    private boolean running = true;
    private float speed;
    public long startTime;
    public float value;
    private int direction = -1;
    private float end;
    private float origin = 0.0F;
    private float target = 0.0F;

    public ValueTween(float end, float speed) {
        this.end = end;
        this.speed = speed;
    }

    public int getDirection() {
        return this.direction;
    }

    public void setEnd(float end) {
        this.end = end;
    }

    // returns true once the last repeat has reached its target
    public boolean advance(long present, long lastTime) {
        if (present >= this.startTime && this.running) {
            // Nothing moves before startTime or while stopped. The step is speed times (present -
            // lastTime) times direction.
            value += speed * (present - lastTime) * direction;
            if ((direction == 1 && value >= target)) {
                value = target;
                if ((!pingPong || target == end)) {
                    // A repeatCount of -1 repeats without end. Otherwise, after the last cycle,
                    // cycle resets to 1 for the next run and true is returned.
                    if (cycle < repeatCount || repeatCount == -1) {
                        cycle++;
                        setTarget(origin);
                    } else {
                        cycle = 1;
                        return true;
                    }
                } else {
                    // With pingPong, the first arrival turns toward end, and only arriving at end
                    // counts the cycle.
                    target = end;
                    direction = -direction;
                }
            } else if ((direction == -1 && value <= target)) {
                value = target;
                if ((!pingPong || target == end)) {
                    if (cycle < repeatCount || repeatCount == -1) {
                        cycle++;
                        setTarget(origin);
                    } else {
                        cycle = 1;
                        return true;
                    }
                } else {
                    target = end;
                    direction = -direction;
                }
            }
        }

        return false;

    }


    public float getTarget() {
        return this.target;
    }

    public void setTarget(float target) {
        this.target = target;
        this.origin = target;
        // A target below end gives direction -1, so value is expected to start on the end side.
        // For example, end 1 and target 0 make value fall, by 0.016 per call at speed 0.001 and a
        // step of 16.
        this.direction = this.target < this.end ? -1 : 1;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
