/*
 * Shows two stacked lines of text, each a header read from XML attributes followed by a colon and
 * a time string; for example, header "Sunrise" and time "06:12" give "Sunrise: 06:12". The times
 * live in fields that start as "N/A". setSunriseTime and setSunsetTime may be called before or
 * after onCreateView, because onCreateView builds its text from the stored fields and the setters
 * refresh the text views only once those views exist.
 */
package com.quatevo.leengl.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatevo.leengl.StyleResources;

public class DayTimeInfoPreference extends ScaledPreference {
    /**
     * Null until onCreateView runs; each call replaces both view fields with new views, so the
     * setters update only the most recently created pair.
     */
    TextView sunriseView;
    TextView sunsetView;
    private String sunriseHeader = "";
    private String sunsetHeader = "";
    private String sunriseTime = "N/A";
    private String sunsetTime = "N/A";

    public DayTimeInfoPreference(Context context) {
        this(context, null);
    }

    public DayTimeInfoPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayTimeInfoPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // An unset attribute keeps the empty header; getString would give null, printed as "null".
        TypedArray a = context.obtainStyledAttributes(attrs, StyleResources.DayTimeInfoPreference);
        try {
            if (a.hasValue(StyleResources.DayTimeInfoPreference_sunriseHeader))
                sunriseHeader = a.getString(StyleResources.DayTimeInfoPreference_sunriseHeader);
            if (a.hasValue(StyleResources.DayTimeInfoPreference_sunsetHeader))
                sunsetHeader = a.getString(StyleResources.DayTimeInfoPreference_sunsetHeader);
        } finally {
            a.recycle();
        }
    }

    /**
     * Stores the time for later view creation and, when the view already exists, rewrites its
     * whole line including the header.
     */
    public void setSunriseTime(String time) {
        sunriseTime = time;
        if (sunriseView != null)
            sunriseView.setText(sunriseHeader + ": " + sunriseTime);
    }

    public void setSunsetTime(String time) {
        sunsetTime = time;
        if (sunsetView != null)
            sunsetView.setText(sunsetHeader + ": " + sunsetTime);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);

        sunriseView = new TextView(getContext());
        sunriseView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The left margin is 8 times c and the right margin is 2 times c, each truncated to an int
        // by the cast.
        params.setMargins((int) (8 * c), 0, (int) (2 * c), 0);
        sunriseView.setLayoutParams(params);
        sunriseView.setText(sunriseHeader + ": " + sunriseTime);
        container.addView(sunriseView);

        sunsetView = new TextView(getContext());
        sunsetView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.setMargins((int) (8 * c), 0, (int) (2 * c), 0);
        sunsetView.setLayoutParams(params2);
        sunsetView.setText(sunsetHeader + ": " + sunsetTime);
        container.addView(sunsetView);

        return container;
    }
}
