/*
 * Queued on the GL thread by RendererCallback after a positive license result; it calls
 * NativeGL.w.
 */
package com.quatevo.wallpaper.floatingislands;

import com.quatevo.wallpaper.utils.NativeGL;

class GLResumeTask implements Runnable {
    @Override
    public void run() {
        NativeGL.w();
    }
}
