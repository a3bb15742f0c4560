/*
 * Animates leaves that fly in straight lines from columns on an area's bottom edge toward random
 * targets. Spawners sit in a static table keyed by scene hashCode and then by name. create
 * registers one, start launches the first leaf, and onFrame moves the active leaves and launches
 * more, either from the free-slot list or in place, once spawnInterval has passed. Static getters
 * expose each leaf's position, angle and colour index, and destroy and clearAll stop spawners and
 * drop their leaves.
 */
package com.quatevo.wallpaper.floatingislands.effects;

import android.os.SystemClock;

import com.quatevo.leengl.math.Area;
import com.quatevo.leengl.math.RandomRange;
import com.quatevo.leengl.math.ScrollSlot;
import com.quatevo.leengl.math.Velocity;
import com.quatevo.leengl.math.TrigDegrees;
import com.quatevo.leengl.math.VectorMath;
import com.quatevo.leengl.wallpaper.FrameSink;
import com.quatevo.leengl.wallpaper.SceneBase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Leaves rising from fixed columns along the bottom edge of an area.
 */
public class LeafSpawner implements FrameSink {

    /**
     * Outer keys are boxed scene hashCodes and values are tables from spawner name to LeafSpawner;
     * create replaces any existing entry of the same name.
     */
    private static Hashtable spawners = new Hashtable();

    private String name;
    private Area area;
    private int capacity;
    private boolean running = false;
    private float baseRate = .0003f;

    private Leaf[] leaves;
    /**
     * Slot indices not yet launched, in shuffled order; spawnLeaf(-1, ...) takes from the front,
     * and nothing in this class puts a slot back.
     */
    private ArrayList freeSlots;
    /**
     * Time of the previous frame; it stays 0 until the first frame, which then sees dt 0.
     */
    private long lastTime = 0;
    /**
     * Earliest time the next launch may happen; it stays 0 until the first spawnLeaf, which keeps
     * onFrame from launching before start.
     */
    private long nextSpawnTime = 0;
    private long lastSpawnTime = 0;
    private long spawnInterval = 0;
    private int colorCount;

    public static LeafSpawner create(String name, SceneBase scene, Area area, int capacity, float baseRate,
                                     int colorCount, long minSpawnInterval) {
        if (!spawners.containsKey(scene.hashCode())) {
            spawners.put(scene.hashCode(), new Hashtable());
        }
        LeafSpawner spawner = new LeafSpawner(name, area, capacity, baseRate, colorCount, minSpawnInterval);
        Hashtable instances = (Hashtable) spawners.get(scene.hashCode());
        instances.put(name, spawner);
        return spawner;
    }

    public static void destroy(String name, SceneBase scene) {
        if (spawners.containsKey(scene.hashCode())) {
            Hashtable instances = (Hashtable) spawners.get(scene.hashCode());
            LeafSpawner spawner = (LeafSpawner) instances.get(name);
            if (spawner != null) {
                spawner.stop();
            }
            instances.remove(name);
        }
    }

    public static void clearAll(SceneBase scene) {
        Hashtable instances = (Hashtable) spawners.get(scene.hashCode());
        if (instances != null) {
            Iterator it = instances.values().iterator();
            while (it.hasNext()) {
                LeafSpawner s = (LeafSpawner) it.next();
                s.stop();
            }
            instances.clear();
        }
    }

    public static int getCapacity(String name, SceneBase scene) {
        LeafSpawner spawner = find(name, scene);
        if (spawner != null) {
            return spawner.capacity;
        }
        return 0;
    }

    public static LeafSpawner find(String name, SceneBase scene) {
        Hashtable instances = (Hashtable) spawners.get(scene.hashCode());
        if (instances != null) {
            return (LeafSpawner) instances.get(name);
        }
        return null;
    }

    public static void start(String name, SceneBase scene) {
        LeafSpawner spawner = find(name, scene);
        if (spawner != null && !spawner.running) {
            spawner.running = true;
            boolean allActive = true;
            for (int i = 0; i < spawner.leaves.length; ++i) {
                Leaf currentLeaf = spawner.leaves[i];
                if (!currentLeaf.active) {
                    allActive = false;
                    break;
                }
            }
            if (!allActive) {
                spawner.spawnLeaf(-1, 0);
            }
        }
    }

    /**
     * Returns the leaf's own ScrollSlot, which advance moves in place until a relaunch replaces
     * it; null when the spawner is missing or stopped.
     */
    public static ScrollSlot getLeafPosition(String name, SceneBase scene, int index) {
        LeafSpawner spawner = find(name, scene);
        ScrollSlot position = null;
        if (spawner != null) {
            if (spawner.leaves != null) {
                Leaf l = spawner.leaves[index];
                if (l != null) {
                    position = l.position;
                }
            }
        }
        return position;
    }

    /**
     * Returns NaN when the spawner is missing or stopped, so callers can tell it apart from a real
     * angle.
     */
    public static float getLeafAngle(String name, SceneBase scene, int index) {
        LeafSpawner spawner = find(name, scene);
        float angle = Float.NaN;
        if (spawner != null) {
            if (spawner.leaves != null) {
                Leaf l = spawner.leaves[index];
                if (l != null) {
                    angle = l.angle;
                }
            }
        }
        return angle;
    }

    public static int getLeafColorIndex(String name, SceneBase scene, int index) {
        LeafSpawner spawner = find(name, scene);
        int colorIndex = -1;
        if (spawner != null) {
            if (spawner.leaves != null) {
                Leaf l = spawner.leaves[index];
                if (l != null) {
                    colorIndex = l.colorIndex;
                }
            }
        }
        return colorIndex;
    }

    private void stop() {
        if (!running) {
            return;
        }
        running = false;
        leaves = null;
    }

    private void spawnLeaf(int index, float ahead) {
        // -1 means: take the next free slot
        if (index == -1) {
            if (freeSlots.size() == 0) {
                return;
            }
            // Slots come from freeSlots in its shuffled order; an explicit index instead
            // relaunches that leaf in place.
            index = (Integer) freeSlots.get(0);
            freeSlots.remove(0);
        }
        Leaf l = leaves[index];
        l.active = true;
        // The target point has x within ±area.height() and y between area.top and 0. Leaf.advance
        // tests hasPassed against it.
        float targetX = RandomRange.between(-area.height(), area.height());
        l.target = new ScrollSlot(targetX, RandomRange.between(area.top, 0));
        // The unit vector between startPos and target fixes the straight path that advance
        // follows.
        l.direction = VectorMath.normalize(VectorMath.subtract(l.startPos, l.target));
        // signed angle between the flight direction and the up vector
        Velocity upVector = new Velocity(0.f, -1.f);
        // For unit vectors the division leaves just the dot product: direction (0, -1) gives
        // cosine 1 and angle 0, and a negative direction.x flips the sign.
        float adotb = upVector.x * l.direction.x + upVector.y * l.direction.y;
        float lengths = upVector.length() * l.direction.length();
        float cosine = adotb / lengths;
        l.angle = TrigDegrees.acos(cosine);
        if (l.direction.x < 0) {
            l.angle = -l.angle;
        }
        l.colorIndex = RandomRange.randomIndex(colorCount);
        // Speed varies by up to a third around baseRate, so .0003 gives about .0002 to .0004 per
        // millisecond of dt.
        l.speed = baseRate + baseRate * RandomRange.between(-.33f, .33f);
        if (ahead != 0) {
            l.position = VectorMath.offsetBy(l.startPos, l.direction, ahead);
        }
        else {
            l.position = new ScrollSlot(l.startPos);
        }

        lastSpawnTime = SystemClock.uptimeMillis();
        nextSpawnTime = lastSpawnTime + spawnInterval;
    }

    public LeafSpawner(String name, Area area, int capacity, float baseRate, int colorCount, long minSpawnInterval) {
        this.name = name;
        this.area = new Area(area);
        this.capacity = capacity;
        this.baseRate = baseRate;
        this.colorCount = colorCount;
        leaves = new Leaf[capacity];
        freeSlots = new ArrayList(this.capacity);
        // Columns are evenly spaced from area.left: width 8 with capacity 4 gives stride 2 and
        // columns at left, left+2, left+4 and left+6.
        float stride = this.area.width() / this.capacity;
        ArrayList indices = new ArrayList(this.capacity);
        for (int i = 0; i < capacity; ++i) {
            indices.add(i);
        }

        // give every leaf a start column along the bottom edge, in shuffled order
        for (int i = 0; i < capacity; ++i) {
            int range = 0;
            // Picks at random among the remaining indices, except that with two or fewer left it
            // takes index 0, so the last two columns keep their order.
            if (indices.size() > 2) {
                range = RandomRange.randomIndex(indices.size());
            }
            int chosen = (Integer) indices.get(range);
            Leaf l = new Leaf();
            leaves[i] = l;
            // Leaf i starts at column chosen, and chosen also enters freeSlots, so launch order
            // follows the shuffled column numbers used as slot indices.
            l.startPos = new ScrollSlot(this.area.left + chosen * stride, this.area.bottom);

            l.position = new ScrollSlot(l.startPos);
            freeSlots.add(chosen);
            indices.remove(range);
        }

        // Height 3, baseRate .0003 and capacity 10 give 3 / .0003 / 10 = 1000 ms between launches,
        // unless minSpawnInterval is larger.
        spawnInterval = Math.max(Math.round( this.area.height() / this.baseRate / capacity), minSpawnInterval);
    }

    @Override
    public void onFrame(long timeInMillis, boolean paused) {
        if (running) {
            if (lastTime == 0) {
                lastTime = timeInMillis;
            }
            long dt = timeInMillis - lastTime;
            for (int i = 0; i < leaves.length; ++i) {
                Leaf l = leaves[i];
                if (l.active) {
                    // A leaf past its target is relaunched only once nextSpawnTime is reached;
                    // until then advance keeps moving it each frame.
                    if (l.advance(dt)) {
                        if (timeInMillis >= nextSpawnTime) {
                            spawnLeaf(i, 0);
                        }
                    }
                }
            }

            if (nextSpawnTime != 0) {
                if (timeInMillis >= nextSpawnTime) {
                    spawnLeaf(-1, 0);
                }
            }

            lastTime = timeInMillis;
        }
    }

    @Override
    public String getName() {
        return name;
    }
}
