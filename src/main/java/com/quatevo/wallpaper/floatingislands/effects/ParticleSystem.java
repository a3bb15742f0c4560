/*
 * Spawns particles that drift in straight lines between two random points of an area while fading
 * in and out. Systems sit in a static table keyed by scene hashCode and then by name. start fills
 * the first slot. Each onFrame advances every particle and respawns expired ones in their own
 * slot; until every slot has been filled, it also adds one to the first empty slot once
 * nextSpawnTime passes. stop clears the particles, reset also drops the listeners, and a
 * SizeListener registered for a slot hears each size spawned there.
 */
package com.quatevo.wallpaper.floatingislands.effects;

import android.os.SystemClock;

import com.quatevo.leengl.math.Area;
import com.quatevo.leengl.math.RandomRange;
import com.quatevo.leengl.math.ScrollSlot;
import com.quatevo.leengl.math.VectorMath;
import com.quatevo.leengl.wallpaper.FrameSink;
import com.quatevo.leengl.wallpaper.SceneBase;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class ParticleSystem implements FrameSink {

    private String name;
    private Area area;
    /**
     * Guards startEmitting and stopEmitting so that repeated calls do nothing; onFrame works only
     * while it is set.
     */
    private boolean started = false;
    private long lastTime = 0;
    /**
     * Set when no empty slot is found, which stops onFrame from searching again; stopEmitting
     * clears it.
     */
    private boolean exhausted = false;

    private float minSize;
    private float maxSize;
    private int count;
    /**
     * Package-visible because Particle.advance reads it through its owner to size each step.
     */
    float speed;
    private int lifetime;
    private long nextSpawnTime = 0;

    private Particle[] particles;

    /**
     * Each spawn stores a reference to one randomly chosen row, so particles share these arrays.
     */
    private float[][] colors = {
            { 0.38f, 0.78f, 0.38f },
            { 1.0f, 1.0f, 0.57f },
            { 0.58f, 1.0f, 1.0f },
            { 1.0f, 0.78f, 0.78f }
    };

    /**
     * Maps a slot index to a WeakReference to its SizeListener, so registering a listener does not
     * keep it alive.
     */
    private Hashtable listeners = new Hashtable();

    /**
     * Any other string gives 0; a system created with count 0 marks itself exhausted on start and
     * spawns nothing.
     */
    public static int countForSize(String size) {
        if (size.equals("small")) {
            return 4;
        }
        if (size.equals("moderate")) {
            return 7;
        }
        if (size.equals("large")) {
            return 13;
        }

        return 0;
    }

    public static ParticleSystem create(String name, SceneBase scene, Area area, float minSize, float maxSize, int count, float speed, int lifetime) {
        if (!systems.containsKey(scene.hashCode())) {
            systems.put(scene.hashCode(), new Hashtable());
        }
        ParticleSystem system = new ParticleSystem(name, area, minSize, maxSize, count, speed, lifetime);
        Hashtable instances = (Hashtable) systems.get(scene.hashCode());
        instances.put(name, system);
        return system;
    }

    /**
     * Resets the system, dropping its particles and listeners, before removing it from the scene's
     * table.
     */
    public static void destroy(String name, SceneBase scene) {
        if (systems.containsKey(scene.hashCode())) {
            Hashtable instances = (Hashtable) systems.get(scene.hashCode());
            ParticleSystem system = (ParticleSystem) instances.get(name);
            if (system != null) {
                system.reset();
            }
            instances.remove(name);
        }
    }

    public static void removeListener(String name, SceneBase scene, int index) {
        ParticleSystem system = find(name, scene);
        if (system != null) {
            system.unregisterListener(index);
        }
    }

    public static void addListener(String name, SceneBase scene, int index, SizeListener listener) {
        ParticleSystem system = find(name, scene);
        system.registerListener(index, listener);
    }

    /**
     * Returns the position of the slot's particle at call time, or null while the slot is empty or
     * the system is stopped.
     */
    public static ScrollSlot getParticlePosition(String name, SceneBase scene, int index) {
        ParticleSystem system = find(name, scene);
        ScrollSlot pos = null;
        if (system.particles != null) {
            Particle p = system.particles[index];
            if (p != null) {
                pos = p.position;
            }
        }
        return pos;
    }

    public static float getParticleAlpha(String name, SceneBase scene, int index) {
        float alpha = Float.NaN;
        ParticleSystem system = ParticleSystem.find(name, scene);
        Particle p = system.particles[index];
        if (p != null) {
            alpha = p.alpha;
        }
        return alpha;
    }

    private static Hashtable systems = new Hashtable();

    public static ParticleSystem find(String name, SceneBase scene) {
        Hashtable instances = (Hashtable) systems.get(scene.hashCode());
        if (instances != null) {
            return (ParticleSystem) instances.get(name);
        }
        return null;
    }

    private void spawnParticle(int index) {
        // -1 means: take the first free slot
        if (index == -1) {
            if (particles == null) {
                particles = new Particle[count];
            }
            for (int i = 0; i < particles.length; ++i) {
                if (particles[i] == null) {
                    index = i;
                    break;
                }
            }
        }
        if (index == -1) {
            exhausted = true;
            return;
        }
        long now = SystemClock.uptimeMillis();
        Particle p = new Particle(this);
        particles[index] = p;

        p.startPos = new ScrollSlot(RandomRange.between(area.left, area.right),
                RandomRange.between(area.top, area.bottom));
        p.endPos = new ScrollSlot(RandomRange.between(area.left, area.right),
                RandomRange.between(area.top, area.bottom));
        p.direction = VectorMath.normalize(VectorMath.subtract(p.startPos, p.endPos));
        p.position = new ScrollSlot(p.startPos);
        p.size = RandomRange.between(minSize, maxSize);

        // The listener for this slot, if it is still reachable, learns the new size before the
        // rest of the particle is set up.
        WeakReference listenerRef = (WeakReference) listeners.get(index);
        if (listenerRef != null) {
            SizeListener listener = (SizeListener) listenerRef.get();
            if (listener != null) {
                listener.onSizeChanged(p.size);
            }
        }

        p.spawnTime = now;
        // Lifetime varies by a third either way, using integer division: lifetime 3000 gives an
        // end 2000 to 4000 ms after now.
        p.endTime = RandomRange.between(lifetime - (lifetime / 3), lifetime + (lifetime / 3)) + now;
        p.fadeDuration = 300l;
        p.color = colors.length > 1 ?
                colors[RandomRange.randomIndex(colors.length)] : colors[0];
        // Starting at alpha 0 lets advance fade the particle in over fadeDuration, which is 300
        // ms.
        p.alpha = 0.0f;

        // Every spawn, including respawns of expired slots, moves the next fill of an empty slot
        // 300 to 600 ms ahead.
        nextSpawnTime = now + RandomRange.between(300, 600);
    }

    public static void start(String name, SceneBase scene) {
        ParticleSystem system = find(name, scene);
        if (system != null) {
            system.startEmitting();
        }
    }

    public static float[] getParticleColor(String name, SceneBase scene, int index) {
        ParticleSystem system = find(name, scene);
        float[] rgb = null;
        if (system.particles != null) {
            Particle p = system.particles[index];
            if (p != null) {
                rgb = p.color;
            }
        }
        return rgb;
    }

    public static void stop(String name, SceneBase scene) {
        ParticleSystem system = find(name, scene);
        if (system != null) {
            system.stopEmitting();
        }
    }

    public ParticleSystem(String name, Area area, float minSize, float maxSize, int count, float speed, int lifetime) {
        this.name = name;
        this.area = area;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.count = count;
        this.speed = speed;
        this.lifetime = lifetime;
    }

    /**
     * Does nothing while already started; after a stop, exhausted is false again, so a restart
     * begins by filling slot 0.
     */
    protected void startEmitting() {
        if (started) {
            return;
        }
        started = true;
        if (!exhausted) {
            spawnParticle(-1);
        }
    }

    protected void unregisterListener(int index) {
        WeakReference existingListener = (WeakReference) listeners.get(index);
        if (existingListener != null) {
            existingListener.clear();
            listeners.remove(index);
        }
    }

    protected void registerListener(int index, SizeListener listener) {
        listeners.put(index, new WeakReference(listener));
    }

    /**
     * lastTime is reset at the end of each frame, so dt is the time since the previous frame and
     * 0 on the first. Expired particles respawn in their own slot.
     */
    @Override
    public void onFrame(long timeInMillis, boolean paused) {
        if (started) {
            if (lastTime == 0) {
                lastTime = timeInMillis;
            }
            long dt = timeInMillis - lastTime;
            for (int i = 0; i < particles.length; ++i) {
                Particle p = particles[i];
                if (p != null) {
                    if (p.advance(timeInMillis, dt)) {
                        spawnParticle(i);
                    }
                }
            }
            // Once exhausted is set, only respawns of expired particles create new ones.
            if (!exhausted) {
                if (timeInMillis >= nextSpawnTime) {
                    spawnParticle(-1);
                }
            }
            lastTime = timeInMillis;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    protected void stopEmitting() {
        if (started) {
            started = false;
            // Setting lastTime back to 0 gives dt 0 on the first frame after a restart, and the
            // null array makes the next start allocate fresh slots.
            particles = null;
            exhausted = false;
            lastTime = 0;
        }
    }

    /**
     * Used by destroy; unlike stopEmitting, it also forgets every listener.
     */
    public void reset() {
        stopEmitting();
        listeners.clear();
    }

}
