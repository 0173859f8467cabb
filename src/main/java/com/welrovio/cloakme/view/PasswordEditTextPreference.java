package com.welrovio.cloakme.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

import com.welrovio.cloakme.R;

public class PasswordEditTextPreference extends EditTextPreference {
    /**
     * Reassigned in the two-argument constructor once the chained constructor has returned.
     */
    public CharSequence defaultSummary = getSummary();

    public PasswordEditTextPreference(Context context, AttributeSet attr) {
        this(context, attr, R.style.EditTextPreferenceStyle);
        defaultSummary = getSummary();
    }

    // Shows the value masked with asterisks, or the default summary when it is empty.
    @Override
    public final void setSummary(CharSequence summary) {
        // summary must not be null. An empty value falls back to defaultSummary instead of showing
        // nothing.
        if (summary.toString().isEmpty()) super.setSummary(defaultSummary);
        else {
            StringBuilder s = new StringBuilder();
            int l = summary.toString().length();
            // One asterisk per character, so "abc" shows as "***". Only the length of the value is
            // visible.
            for (int i = 0; i < l; i++) {
                s.append("*");
            }
            super.setSummary(s.toString());
        }
    }

    @Override
    public final void setText(String text) {
        super.setText(text);
        // Routes the new text through setSummary so the masking above applies on every set.
        setSummary(text);
    }

    public PasswordEditTextPreference(Context context, AttributeSet attr, int resId) {
        super(context, attr, resId);
    }
}
