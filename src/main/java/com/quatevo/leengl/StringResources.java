/*
 * Re-exports three string resource ids from the app's generated R class, so the preference code in
 * this package can refer to them without importing it.
 */
package com.quatevo.leengl;

import com.quatevo.wallpaper.floatingislands.R;

/**
 * String ids the preference classes show, from res/values/settings_strings.xml.
 */
public class StringResources {
    public static final int message_email_header = R.string.message_email_header;
    public static final int button_lite_ver = R.string.button_lite_ver;
    public static final int button_full_ver = R.string.button_full_ver;
}
