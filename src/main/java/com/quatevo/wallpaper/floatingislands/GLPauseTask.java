/*
 * Queued on the GL thread by RendererCallback when the license result is negative or an error; it
 * calls NativeGL.f.
 */
package com.quatevo.wallpaper.floatingislands;

import com.quatevo.wallpaper.utils.NativeGL;

class GLPauseTask implements Runnable {
    @Override
    public void run() {
        NativeGL.f();
    }
}
