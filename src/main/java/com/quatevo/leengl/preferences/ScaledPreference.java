/*
 * Base preference that reads the display density once, in whichever constructor runs, for
 * subclasses to multiply their pixel sizes by.
 */
package com.quatevo.leengl.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Preference that knows the screen density, so subclasses building their own views can scale
 * their pixel sizes by c.
 */
public class ScaledPreference extends Preference {
    /**
     * Screen density (1 on a 160 dpi screen).
     */
    protected float c;

    public ScaledPreference(Context context) {
        super(context);
        // Example: 48 times c is 48 pixels on a 160 dpi screen and 96 at density 2.
        c = context.getResources().getDisplayMetrics().density;
    }

    public ScaledPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        c = context.getResources().getDisplayMetrics().density;
    }

    public ScaledPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        c = context.getResources().getDisplayMetrics().density;
    }
}
