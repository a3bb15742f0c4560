/*
 * A checkbox preference that inserts an image before the standard checkbox row and exposes a list
 * of dependency values through getEntries. Both are read from XML attributes in the two
 * attribute-taking constructors; the one-argument constructor reads nothing, which leaves the
 * image and the values null.
 */
package com.quatevo.leengl.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quatevo.leengl.StyleResources;

public class ImageCheckBoxPreference extends CheckBoxPreference implements EntriesProvider {
    private Drawable image;
    private CharSequence[] dependencyValues;

    public ImageCheckBoxPreference(Context context) {
        super(context);
    }

    public ImageCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadDependencies(context, attrs);
        loadImage(context, attrs);
    }

    public ImageCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadDependencies(context, attrs);
        loadImage(context, attrs);
    }

    private void loadDependencies(Context context, AttributeSet attrs) {
        // The dependency attribute is read from the RadioGroupPreference styleable rather than
        // from this class's own.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleResources.RadioGroupPreference);
        try {
            // If the attribute is absent, getTextArray returns null and the field keeps that null;
            // the catch covers the case of a single value.
            dependencyValues = a.getTextArray(StyleResources.RadioGroupPreference_radioGroupValueDependency);
        } catch (Resources.NotFoundException nfe) {
            // the attribute holds a single value instead of an array
            String value = a.getString(StyleResources.RadioGroupPreference_radioGroupValueDependency);
            if (value != null) {

                dependencyValues = new String[1];
                dependencyValues[0] = value;
            }
        } finally {
            a.recycle();
        }
    }

    private void loadImage(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleResources.ImageCheckBoxPreference);
        try {
            image = a.getDrawable(StyleResources.ImageCheckBoxPreference_image);
        } finally {
            a.recycle();
        }
    }

    @Override
    public CharSequence[] getEntries() {
        // Returns the dependency values, possibly null, rather than display entries.
        return dependencyValues;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The cast assumes the parent's view root is a LinearLayout; any other root type would
        // throw ClassCastException.
        LinearLayout container = (LinearLayout) super.onCreateView(parent);
        final ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(this.image);

        // Index 0 places the image before the parent's own children.
        container.addView(imageView, 0);
        return container;
    }
}
