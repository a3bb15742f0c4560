/*
 * Keeps one static volatile flag shared by the renderer and the callers of w and f. It can be
 * flipped from any thread, and render sees the change on its next frame.
 */
package com.quatevo.wallpaper.utils;

import android.content.Context;

import com.quatevo.leengl.wallpaper.LeenRenderer;
import com.quatevo.leengl.wallpaper.SceneBase;

/**
 * The drawing gate of the licence check. init closes it; only w() opens it, when the check allows,
 * and f() closes it again when the check refuses. While open, render draws the scene; while closed
 * it draws the two notice layers instead and returns false.
 */
public class NativeGL {
    private static volatile boolean open;

    public static void init(Context context, LeenRenderer renderer) {
        // Every init starts closed, so the scene stays hidden until w is called again.
        open = false;
    }

    /**
     * Returns what the scene's drawFrame returns while open, false while closed.
     */
    public static boolean render(Context context, SceneBase scene, SO1 background, SO2 notice) {
        if (open) {
            return scene.drawFrame();
        }

        // The back layer is drawn first, then the notice over it.
        background.draw();
        notice.draw();
        return false;
    }

    /**
     * Not licensed: closes the gate.
     */
    public static void f() {
        open = false;
    }

    /**
     * Licensed: opens the gate.
     */
    public static void w() {
        open = true;
    }
}
