/*
 * Receives the size a ParticleSystem picks for each particle spawned in the registered slot.
 */
package com.quatevo.wallpaper.floatingislands.effects;

public interface SizeListener {
    void onSizeChanged(float newSize);
}
