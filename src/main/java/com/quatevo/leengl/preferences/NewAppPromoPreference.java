/*
 * Shows an app promotion row: an icon on the left and, to its right, a title above buttons for the
 * lite and full versions. All four values come from XML attributes in the three-argument
 * constructor, which the shorter constructors reach by delegation. Each button carries its package
 * name as a tag, and onClick passes that tag to AppInstallChecker.openMarketPage, so the layout
 * built in onCreateView and the click handling are linked only through those tags.
 */
package com.quatevo.leengl.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatevo.leengl.StringResources;
import com.quatevo.leengl.StyleResources;
import com.quatevo.leengl.ViewIds;
import com.quatevo.leengl.util.AppInstallChecker;

public class NewAppPromoPreference extends ScaledPreference implements View.OnClickListener {
    private String title;
    private Drawable icon;
    private String litePackage;
    private String fullPackage;

    public NewAppPromoPreference(Context context) {
        this(context, null);
    }

    public NewAppPromoPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewAppPromoPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleResources.NewAppPromoPreference, 0, 0);
        try {
            // The title is read from the standard android:title attribute listed in this
            // styleable.
            title = a.getString(StyleResources.NewAppPromoPreference_android_title);
            icon = a.getDrawable(StyleResources.NewAppPromoPreference_icon);
            litePackage = a.getString(StyleResources.NewAppPromoPreference_litePackage);
            fullPackage = a.getString(StyleResources.NewAppPromoPreference_fullPackage);
        } finally {
            a.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof Button) {
            Button b = (Button) v;
            // A button whose package attribute was not set has a null tag, so tapping it does
            // nothing.
            if (b.getTag() != null) {
                String appPackage = (String) b.getTag();
                AppInstallChecker.openMarketPage(getContext(), appPackage);
            }
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        RelativeLayout container = new RelativeLayout(getContext());

        ImageView iconView = new ImageView(getContext());
        // The right column's RIGHT_OF rule finds the icon through this id; without it, the column
        // would not be placed beside the icon.
        iconView.setId(ViewIds.promoImageView);

        iconView.setImageDrawable(icon);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both horizontal margins are 3.33 times c rounded to an int, and the icon is centered
        // vertically in the row.
        params.setMargins(Math.round(3.33f * c), 0, Math.round(3.33f * c), 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        iconView.setLayoutParams(params);


        container.addView(iconView);

        LinearLayout rightContainer = new LinearLayout(getContext());
        rightContainer.setOrientation(LinearLayout.VERTICAL);
        // Matching the parent width lets the title and buttons fill the space to the right of the
        // icon.
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.RIGHT_OF, ViewIds.promoImageView);
        rightContainer.setLayoutParams(rightParams);

        container.addView(rightContainer);

        TextView txtTitle = new TextView(getContext(), null, android.R.attr.textAppearanceMedium);
        txtTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        txtTitle.setText(title);
        rightContainer.addView(txtTitle);

        LinearLayout buttonContainer = new LinearLayout(getContext());
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rightContainer.addView(buttonContainer);

        Button button = new Button(getContext());
        // The lite button is added first, so it sits to the left of the full button in the
        // horizontal row.
        button.setText(StringResources.button_lite_ver);
        button.setTag(litePackage);
        button.setOnClickListener(this);
        buttonContainer.addView(button);

        // The variable is reused; the first button is already attached, so replacing the reference
        // leaves that button in place.
        button = new Button(getContext());
        button.setText(StringResources.button_full_ver);
        button.setTag(fullPackage);
        button.setOnClickListener(this);

        buttonContainer.addView(button);


        return container;
    }
}
