/*
 * Re-exports one view id from the app's generated R class under this package.
 */
package com.quatevo.leengl;

import com.quatevo.wallpaper.floatingislands.R;

/**
 * View ids the preference classes give their views, from res/values/ids.xml.
 */
public class ViewIds {
    public static final int promoImageView = R.id.promoImageView;
}
