package com.quatevo.leengl.wallpaper.task;

import com.quatevo.leengl.wallpaper.FrameSink;

import java.util.concurrent.Callable;

/**
 * Callable wrapper that hands the latest delay and enabled flag to its sink on each run; the
 * returned 0 carries no result.
 */
public class WallpaperTask implements Callable<Integer> {
    private long delayMillis;
    private boolean enabled;
    private final FrameSink target;
    
    public WallpaperTask(FrameSink target) {
        this.target = target;
    }
    
    @Override
    public Integer call() {
        return execute();
    }
    
    public Integer execute() {
        target.onFrame(delayMillis, enabled);
        return 0;
    }
    
    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public FrameSink getTarget() {
        return target;
    }
}
