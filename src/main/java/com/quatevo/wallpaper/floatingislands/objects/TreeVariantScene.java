/*
 * Behaves as SmallCloudScene except that getSlotIndex subtracts five from getIndex, so index 7
 * gives slot 2 and indices below 5 give negative slots.
 */
package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.leengl.wallpaper.SceneBase;

public class TreeVariantScene extends SmallCloudScene {

    public TreeVariantScene(LeenSurfaceView surfaceView, SceneBase scene, int program, boolean large, int index, String sequenceName) {
        super(surfaceView, scene, program, large, index, sequenceName);
    }

    /**
     * Returns five less than the value getIndex returns.
     */
    @Override
    protected int getSlotIndex() {
        return getIndex() - 5;
    }

}
