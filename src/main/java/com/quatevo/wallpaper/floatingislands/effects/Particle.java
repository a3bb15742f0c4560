package com.quatevo.wallpaper.floatingislands.effects;

import com.quatevo.leengl.math.ScrollSlot;
import com.quatevo.leengl.math.Velocity;
import com.quatevo.leengl.math.VectorMath;

/**
 * One particle. The owning system supplies speed for movement.
 */
class Particle {

    final ParticleSystem owner;
    public ScrollSlot startPos;
    public ScrollSlot endPos;
    public ScrollSlot position;
    public Velocity direction;
    public float size;
    public float[] color;
    public long spawnTime;
    public long endTime;
    public float alpha;
    public long fadeDuration;

    Particle(ParticleSystem system) {
        owner = system;
        alpha = 1.0f;
    }

    public boolean advance(long timeInMillis, long dt) {
        boolean expired = false;

        // fade out near the end of life
        if (endTime - timeInMillis <= fadeDuration) {
            // Goes from 1 to 0 over the last fadeDuration ms: 150 ms left of 300 gives 0.5.
            alpha = (endTime - timeInMillis) / (float) fadeDuration;
        }

        // fade in right after spawning
        long elapsed = timeInMillis - spawnTime;
        // Checked after the fade-out, so it wins when both windows overlap.
        if (elapsed <= fadeDuration) {
            alpha = Math.min(elapsed / (float) fadeDuration, 1.0f);
        }

        // An expired particle stops moving. The true result asks the system to respawn it.
        if (timeInMillis >= endTime) {
            expired = true;
        }

        else {
            // Step length is speed * dt along direction.
            position = VectorMath.offsetBy(position, direction, owner.speed * dt);
        }

        return expired;
    }

}
