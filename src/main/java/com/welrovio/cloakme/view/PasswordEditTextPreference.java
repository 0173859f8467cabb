package com.welrovio.cloakme.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

public class PasswordEditTextPreference extends EditTextPreference {
    /**
     * Reassigned in the two-argument constructor once the chained constructor has returned.
     */
    public CharSequence defaultSummary = b();

    public PasswordEditTextPreference(Context context, AttributeSet attr) {
        this(context, attr, 2132017504);
        defaultSummary = b();
    }

    // Shows the value masked with asterisks, or the default summary when it is empty.
    @Override
    public final void m(CharSequence summary) {
        // summary must not be null. An empty value falls back to defaultSummary instead of showing
        // nothing.
        if (summary.toString().isEmpty()) super.m(defaultSummary);
        else {
            StringBuilder s = new StringBuilder();
            int l = summary.toString().length();
            // One asterisk per character, so "abc" shows as "***". Only the length of the value is
            // visible.
            for (int i = 0; i < l; i++) {
                s.append("*");
            }
            super.m(s.toString());
        }
    }

    @Override
    public final void o(String text) {
        super.o(text);
        // Routes the new text through m so the masking above applies on every set.
        m(text);
    }

    public PasswordEditTextPreference(Context context, AttributeSet attr, int resId) {
        super(context, attr, resId);
    }
}
