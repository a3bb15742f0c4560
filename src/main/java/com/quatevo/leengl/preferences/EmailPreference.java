/*
 * Displays a label and a colored address in one row; tapping the address opens a chooser for
 * sending a message to that fixed address, with a subject taken from the subject attribute.
 * onCreateView tags the address view with "email" and registers this object as its listener, and
 * onClick acts only on a view carrying that tag.
 */
package com.quatevo.leengl.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatevo.leengl.StringResources;
import com.quatevo.leengl.StyleResources;

public class EmailPreference extends ScaledPreference implements View.OnClickListener {
    private String subject;

    /**
     * This constructor reads no attributes, so subject stays null.
     */
    public EmailPreference(Context context) {
        super(context);
    }

    public EmailPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        subject = readSubject(context, attrs);
    }

    public EmailPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        subject = readSubject(context, attrs);
    }

    /**
     * Returns null when the subject attribute is not set; the typed array is recycled even if
     * reading throws.
     */
    private String readSubject(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleResources.EmailPreference);
        try {
            return a.getString(StyleResources.EmailPreference_subject);
        } finally {
            a.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the address view carries the "email" tag, so clicks on any other view are ignored.
        if (v.getTag() != null && v.getTag().toString().equals("email")) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/html");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    "support@mail.example"
            });
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            // The chooser lets the user pick the sending app; its title comes from a string
            // resource.
            getContext().startActivity(Intent.createChooser(i, getContext().getString(StringResources.message_email_header)));
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);

        TextView lblAddressText = new TextView(getContext());
        lblAddressText.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        // Each padding value is a multiple of c, rounded to the nearest int.
        lblAddressText.setPadding(Math.round(12 * c), Math.round(8 * c), Math.round(8 * c), Math.round(8 * c));
        lblAddressText.setText("Mail to:");

        container.addView(lblAddressText);

        TextView lnkAddressText = new TextView(getContext());
        lnkAddressText.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        lnkAddressText.setPadding(0, Math.round(8 * c), Math.round(8 * c), Math.round(12 * c));
        lnkAddressText.setTextColor(Color.parseColor("#2C82EB"));
        lnkAddressText.setText("support@mail.example");

        lnkAddressText.setTag("email");
        lnkAddressText.setOnClickListener(this);
        container.addView(lnkAddressText);

        return container;
    }
}
