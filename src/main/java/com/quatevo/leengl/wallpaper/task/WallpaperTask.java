package com.quatevo.leengl.wallpaper.task;

import com.quatevo.leengl.wallpaper.FrameSink;

import java.util.concurrent.Callable;

/**
 * Callable wrapper that hands the latest frame time and sky-changed flag to its sink on each run;
 * the returned 0 carries no result.
 */
public class WallpaperTask implements Callable<Integer> {
    private long frameTime;
    private boolean skyChanged;
    private final FrameSink target;
    
    public WallpaperTask(FrameSink target) {
        this.target = target;
    }
    
    @Override
    public Integer call() {
        return execute();
    }
    
    public Integer execute() {
        target.onFrame(frameTime, skyChanged);
        return 0;
    }
    
    public void setFrameTime(long frameTime) {
        this.frameTime = frameTime;
    }
    
    public void setSkyChanged(boolean skyChanged) {
        this.skyChanged = skyChanged;
    }
    
    public FrameSink getTarget() {
        return target;
    }
}
