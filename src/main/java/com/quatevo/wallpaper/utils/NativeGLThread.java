package com.quatevo.wallpaper.utils;

import android.content.Context;

/**
 * Plain stand-in for the product's native worker thread, which is not part of these sources.
 * FloatingRenderer starts one with a code (257, 771); its run() does nothing.
 */
public class NativeGLThread extends Thread {

    public NativeGLThread(Context context, int code) {
    }

    @Override
    public void run() {
    }
}
