package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.leengl.wallpaper.SceneBase;

public class TreeVariantScene extends SmallCloudScene {

    public TreeVariantScene(LeenSurfaceView s, SceneBase b, int orientation, boolean landing, int layoutVariant, String layer) {
        super(s, b, orientation, landing, layoutVariant, layer);
    }

    /**
     * Returns five less than the value recalculateBounds returns.
     */
    @Override
    protected int getPrevIndex() {
        return recalculateBounds() - 5;
    }

}
