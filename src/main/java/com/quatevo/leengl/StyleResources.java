/*
 * Re-exports styleable arrays and attribute indexes from the app's generated R class. Each int[]
 * is the attribute set a preference passes to obtainStyledAttributes, and each int after it is
 * that attribute's position in the array, used to read its value from the returned TypedArray. An
 * index is valid only with its own array.
 */
package com.quatevo.leengl;

import com.quatevo.wallpaper.floatingislands.R;

/**
 * The styleables and attribute indexes the preference classes read, as aapt generates them from
 * res/values/attrs.xml.
 */
public class StyleResources {
    /**
     * Both header indexes read from the one TypedArray obtained with this array.
     */
    public static final int[] DayTimeInfoPreference = R.styleable.DayTimeInfoPreference;
    public static final int DayTimeInfoPreference_sunriseHeader = R.styleable.DayTimeInfoPreference_sunriseHeader;
    public static final int DayTimeInfoPreference_sunsetHeader = R.styleable.DayTimeInfoPreference_sunsetHeader;

    public static final int[] EmailPreference = R.styleable.EmailPreference;
    public static final int EmailPreference_subject = R.styleable.EmailPreference_subject;

    public static final int[] Gyro3dCheckBoxPreference = R.styleable.Gyro3dCheckBoxPreference;
    public static final int Gyro3dCheckBoxPreference_notSupportedMessage = R.styleable.Gyro3dCheckBoxPreference_notSupportedMessage;

    public static final int[] ImageCheckBoxPreference = R.styleable.ImageCheckBoxPreference;
    public static final int ImageCheckBoxPreference_image = R.styleable.ImageCheckBoxPreference_image;

    /**
     * LargePromoImagePreference_image and ImageCheckBoxPreference_image share a name but index
     * different styleables, so they are not interchangeable.
     */
    public static final int[] LargePromoImagePreference = R.styleable.LargePromoImagePreference;
    public static final int LargePromoImagePreference_image = R.styleable.LargePromoImagePreference_image;
    public static final int LargePromoImagePreference_uriString = R.styleable.LargePromoImagePreference_uriString;

    public static final int[] NewAppPromoPreference = R.styleable.NewAppPromoPreference;
    /**
     * The android_ prefix marks a framework attribute, here android:title, read through this
     * styleable beside the custom ones.
     */
    public static final int NewAppPromoPreference_android_title = R.styleable.NewAppPromoPreference_android_title;
    public static final int NewAppPromoPreference_icon = R.styleable.NewAppPromoPreference_icon;
    public static final int NewAppPromoPreference_litePackage = R.styleable.NewAppPromoPreference_litePackage;
    public static final int NewAppPromoPreference_fullPackage = R.styleable.NewAppPromoPreference_fullPackage;

    public static final int[] RadioGroupPreference = R.styleable.RadioGroupPreference;
    /**
     * android:entries and android:entryValues are framework attributes; the four indexes after
     * them are custom attributes of the same styleable.
     */
    public static final int RadioGroupPreference_android_entries = R.styleable.RadioGroupPreference_android_entries;
    public static final int RadioGroupPreference_android_entryValues = R.styleable.RadioGroupPreference_android_entryValues;
    public static final int RadioGroupPreference_icons = R.styleable.RadioGroupPreference_icons;
    public static final int RadioGroupPreference_summaries = R.styleable.RadioGroupPreference_summaries;
    public static final int RadioGroupPreference_enableStates = R.styleable.RadioGroupPreference_enableStates;
    public static final int RadioGroupPreference_radioGroupValueDependency = R.styleable.RadioGroupPreference_radioGroupValueDependency;
}
