/*
 * Extends EditTextPreference to show the entered text as its summary. It keeps the summary found
 * at construction as a fallback, shown whenever the set text is empty. Both constructors capture
 * that fallback, and the two-argument one captures it again after delegating.
 */
package com.welrovio.cloakme.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

import com.welrovio.cloakme.R;

public class SummaryEditTextPreference extends EditTextPreference {
    public CharSequence defaultSummary = getSummary();

    public SummaryEditTextPreference(Context context, AttributeSet attr) {
        this(context, attr, R.style.EditTextPreferenceStyle);
        defaultSummary = getSummary();
    }

    // Shows the entered value as summary, or the default summary when it is empty.
    @Override
    public final void setText(String text) {
        super.setText(text);
        if (text.isEmpty()) super.setSummary(defaultSummary);
        else super.setSummary(text);
    }

    public SummaryEditTextPreference(Context context, AttributeSet attr, int resId) {
        super(context, attr, resId);
    }
}
