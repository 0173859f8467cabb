package com.welrovio.cloakme.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

public class SummaryEditTextPreference extends EditTextPreference {
    public CharSequence defaultSummary = b();

    public SummaryEditTextPreference(Context context, AttributeSet attr) {
        this(context, attr, 2132017504);
        defaultSummary = b();
    }

    // Shows the entered value as summary, or the default summary when it is empty.
    @Override
    public final void o(String text) {
        super.o(text);
        // text must not be null. An empty value falls back to defaultSummary, and any other value
        // is shown unchanged.
        if (text.toString().isEmpty()) super.m(defaultSummary);
        else super.m(text);
    }

    public SummaryEditTextPreference(Context context, AttributeSet attr, int resId) {
        super(context, attr, resId);
    }
}
