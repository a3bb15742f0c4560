/*
 * Shows one horizontally centered image; tapping it opens a store page whose path comes from the
 * uriString attribute. The image and path are read once in the three-argument constructor, to
 * which the shorter constructors delegate. onClick chooses between the market scheme and the web
 * store address, depending on whether either of two store apps is installed.
 */
package com.quatevo.leengl.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quatevo.leengl.StyleResources;
import com.quatevo.leengl.util.AppInstallChecker;

public class LargePromoImagePreference extends ScaledPreference implements View.OnClickListener {
    private Drawable image;
    private String uriString;

    public LargePromoImagePreference(Context context) {
        this(context, null);
    }

    public LargePromoImagePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LargePromoImagePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleResources.LargePromoImagePreference);
        try {
            image = a.getDrawable(StyleResources.LargePromoImagePreference_image);
            uriString = a.getString(StyleResources.LargePromoImagePreference_uriString);
        } finally {
            a.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        // A missing or empty path makes the tap do nothing, instead of opening a bare store
        // address.
        if (uriString == null || uriString.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The path is appended unchanged to either prefix, so the same attribute value, such as a
        // details query, works for both the market scheme and the web address.
        if (AppInstallChecker.isPackageInstalled(getContext().getPackageManager(), "com.android.vending")
                || AppInstallChecker.isPackageInstalled(getContext().getPackageManager(), "de.androidpit.app"))
            intent.setData(Uri.parse("market://" + uriString));
        else
            intent.setData(Uri.parse("http://play.google.com/store/" + uriString));

        getContext().startActivity(intent);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The gravity applies within the vertical parent and centers the image across its width.
        params.gravity = Gravity.CENTER_HORIZONTAL;

        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(params);
        imageView.setImageDrawable(image);
        imageView.setOnClickListener(this);
        container.addView(imageView);
        return container;
    }
}
