/*
 * Stand-in for the product's native worker thread, which is outside code that can't be had and is
 * not part of these sources. FloatingRenderer starts one with a code (257, 771); its run() does
 * nothing.
 */
package com.quatevo.wallpaper.utils;

import android.content.Context;

public class NativeGLThread extends Thread {

    public NativeGLThread(Context context, int code) {
    }

    @Override
    public void run() {
    }
}
