/*
 * Draws a list of radio choices, one row per entry value, each with an optional icon and either a
 * plain label or a title and summary, and keeps the chosen value persisted as a string. The
 * constructor reads parallel arrays from XML; onCreateView builds the rows and fills radioButtons,
 * which onBindView and onCheckedChanged then use, so view creation must come before binding. Each
 * RadioButton sits inside its own row layout rather than directly in the RadioGroup, so the group
 * does not enforce single selection and onCheckedChanged unchecks the other buttons itself.
 */
package com.quatevo.leengl.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quatevo.leengl.StyleResources;

import java.lang.ref.WeakReference;

public class RadioGroupPreference extends ScaledPreference implements View.OnClickListener, RadioButton.OnCheckedChangeListener {
    private String selectedValue;
    /**
     * Icons, entries, summaries and enable states are indexed in step with entryValues, so each of
     * these arrays that is not null must have at least as many items as entryValues.
     */
    private int[] icons;
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private CharSequence[] summaries;
    private boolean[] enableStates;
    private RadioButton[] radioButtons;
    /**
     * Held weakly, so this preference does not keep the listener alive; getListener returns null
     * once the listener is collected.
     */
    private WeakReference listenerRef;

    public RadioGroupPreference(Context context) {
        this(context, null);
    }

    public RadioGroupPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioGroupPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, StyleResources.RadioGroupPreference, 0, 0);
        try {

            entries = a.getTextArray(StyleResources.RadioGroupPreference_android_entries);
            entryValues = a.getTextArray(StyleResources.RadioGroupPreference_android_entryValues);
            CharSequence[] iconsSeq = a.getTextArray(StyleResources.RadioGroupPreference_icons);
            summaries = a.getTextArray(StyleResources.RadioGroupPreference_summaries);
            CharSequence[] enableStates = a.getTextArray(StyleResources.RadioGroupPreference_enableStates);

            if (enableStates != null) {
                this.enableStates = new boolean[enableStates.length];

                for (int i = 0; i < enableStates.length; i++) {
                    // Only the text "true", in any letter case, enables an entry; any other value
                    // disables it.
                    this.enableStates[i] = Boolean.parseBoolean((String) enableStates[i]);
                }
            }

            if (iconsSeq != null && iconsSeq.length != 0) {
                icons = new int[iconsSeq.length];

                for (int i = 0; i < iconsSeq.length; i++) {
                    String name;
                    // icon paths are resolved to drawable ids by their file name without extension
                    String path = (String) iconsSeq[i];
                    // For example, "res/drawable/sun.png" has its last slash before "sun" and its
                    // last dot before "png", giving "sun"; a path without a dot, such as
                    // "icons/moon", keeps everything after the slash, giving "moon".
                    int slashIndex = path.lastIndexOf('/');
                    int dotIndex = path.lastIndexOf('.');

                    if (dotIndex == -1)
                        name = path.substring(slashIndex + 1);
                    else
                        name = path.substring(slashIndex + 1, dotIndex);

                    // getIdentifier returns 0 when no drawable of that name exists in this
                    // package.
                    icons[i] = a.getResources().getIdentifier(name, "drawable", context.getPackageName());
                }
            }
        } finally {
            a.recycle();
        }
    }

    public PreferenceListener getListener() {
        return listenerRef == null ? null : (PreferenceListener) listenerRef.get();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, a missing persisted value falls back to "0"; otherwise the XML default
        // string from onGetDefaultValue is used, and it may be null.
        selectedValue = restoreValue ? getPersistedString("0") : (String) defaultValue;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        boolean selected = false;

        // Relies on onCreateView having filled radioButtons; checking the button whose tag equals
        // the stored value fires onCheckedChanged, which persists that value again.
        for (RadioButton rb : radioButtons) {
            if (rb.getTag().equals(selectedValue)) {
                rb.setChecked(true);
                selected = true;
                break;
            }
        }

        // When nothing matches, such as a null stored value, the first button is checked, and
        // through onCheckedChanged its value becomes the persisted selection.
        if (!selected) // make default checked
            radioButtons[0].setChecked(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            final RadioButton rb = (RadioButton) buttonView;
            // Unchecking the other buttons fires this method again with isChecked false, which
            // does nothing.
            for (RadioButton r : radioButtons) {
                if (r.equals(rb)) {
                    continue;
                }
                r.setChecked(false);
            }
            final String last = selectedValue;
            selectedValue = (String) rb.getTag();
            // The tag is the entry value set in onCreateView, so the stored string is one of
            // entryValues.
            persistString(selectedValue);
            if (getListener() != null) {
                final String current = selectedValue;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof TextView) {
            // Only title and summary views register this listener, and each is tagged with its
            // row's RadioButton.
            RadioButton b = (RadioButton) v.getTag();
            // Disabled entries were made non-clickable, so tapping their text does not select
            // them.
            if (b.isClickable())
                b.setChecked(true);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {

        final RadioGroup group = new RadioGroup(getContext());

        // The array is rebuilt on every call, so later binding and check handling use the buttons
        // of the latest view.
        radioButtons = new RadioButton[entryValues.length];

        for (int i = 0; i < entryValues.length; i++) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);

            if (icons != null) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(icons[i]);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                icon.setLayoutParams(params);
                icon.setPadding(Math.round(8 * c), Math.round(2 * c), 0, Math.round(2 * c));
                layout.addView(icon);
            }

            RadioButton rb = new RadioButton(getContext());
            rb.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // A disabled entry stays visible but greyed, and setClickable(false) blocks direct
            // taps on the button.
            if (enableStates != null && !enableStates[i]) {
                rb.setClickable(false);
                rb.setTextColor(Color.DKGRAY);

            }

            rb.setTag(entryValues[i]);
            rb.setOnCheckedChangeListener(this);
            radioButtons[i] = rb;
            layout.addView(rb);

            // A null or empty summary puts the label on the button itself; otherwise a separate
            // title and summary column is added, and both texts forward taps to the button.
            if (summaries == null || summaries[i] == null || summaries[i].equals("")) {
                rb.setText(entries[i]);
            } else {
                LinearLayout summaryLayout = new LinearLayout(getContext());
                summaryLayout.setOrientation(LinearLayout.VERTICAL);
                summaryLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                final TextView title = new TextView(getContext());
                title.setText(entries[i]);
                title.setTag(rb);
                title.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
                title.setTextColor(Color.WHITE);
                title.setHighlightColor(Color.WHITE);
                title.setGravity(Gravity.CENTER_VERTICAL);
                title.setOnClickListener(this);
                if (enableStates != null && !enableStates[i]) {
                    title.setTextColor(Color.DKGRAY);
                }
                final TextView summary = new TextView(getContext());
                summary.setText(summaries[i]);
                summary.setTag(rb);
                summary.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
                summary.setTextColor(Color.LTGRAY);
                summary.setHighlightColor(Color.LTGRAY);
                summary.setGravity(Gravity.CENTER_VERTICAL);
                summary.setOnClickListener(this);
                if (enableStates != null && !enableStates[i]) {
                    summary.setTextColor(Color.DKGRAY);
                }
                summaryLayout.addView(title);
                summaryLayout.addView(summary);

                layout.addView(summaryLayout);
            }


            group.addView(layout);
        }

        return group;
    }
}
