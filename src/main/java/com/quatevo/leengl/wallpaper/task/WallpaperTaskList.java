/*
 * An ArrayList of wallpaper tasks with two removal helpers that scan from the end and remove only
 * the last task matching the given sink or sink name; a null argument or no match leaves the list
 * unchanged.
 */
package com.quatevo.leengl.wallpaper.task;

import com.quatevo.leengl.wallpaper.FrameSink;

import java.util.ArrayList;

public class WallpaperTaskList extends ArrayList<WallpaperTask> {
    
    public void removeTarget(FrameSink target) {
        if (target == null)
            return;
        
        for (int i = size() - 1; i >= 0; i--) {
            if (get(i).getTarget().equals(target)) {
                remove(i);
                return;
            }
        }
    }
    
    public void removeByName(String name) {
        if (name == null)
            return;
        
        for (int i = size() - 1; i >= 0; i--) {
            if (get(i).getTarget().getName().equals(name)) {
                remove(i);
                return;
            }
        }
    }
}
