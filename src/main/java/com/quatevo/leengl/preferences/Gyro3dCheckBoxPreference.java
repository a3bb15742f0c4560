/*
 * Extends the image checkbox preference with one extra string. The string is read from its own
 * attribute set after the parent's constructor has loaded the image and dependency values, and
 * getNotSupportedMessage returns it unchanged.
 */
package com.quatevo.leengl.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.quatevo.leengl.StyleResources;

public class Gyro3dCheckBoxPreference extends ImageCheckBoxPreference {
    private String notSupportedMessage;

    /**
     * Reads no attributes, so the message stays null here.
     */
    public Gyro3dCheckBoxPreference(Context context) {
        super(context);
    }

    public Gyro3dCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadNotSupportedMessage(context, attrs);
    }

    public Gyro3dCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadNotSupportedMessage(context, attrs);
    }

    /**
     * Runs after the parent's loadDependencies, which its constructor calls.
     */
    private void loadNotSupportedMessage(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleResources.Gyro3dCheckBoxPreference);
        try {
            // Null when the attribute is absent from the XML.
            notSupportedMessage = a.getString(StyleResources.Gyro3dCheckBoxPreference_notSupportedMessage);
        } finally {
            a.recycle();
        }
    }

    public String getNotSupportedMessage() {
        return notSupportedMessage;
    }
}
