package com.obbedor.onlineshop.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;

import com.obbedor.onlineshop.R;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

// Action bar titles in the app's font.
public class CustomActionBar {
    private Context context;

    public CustomActionBar(Context context) {
        this.context = context;
    }

    public CharSequence setActionBar(String title) {
        SpannableString s = new SpannableString(title);
        Typeface typeface = TypefaceUtils.load(context.getAssets(), context.getString(R.string.font_default));
        s.setSpan(new CalligraphyTypefaceSpan(typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
