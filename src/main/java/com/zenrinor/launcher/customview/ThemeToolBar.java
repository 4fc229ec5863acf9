/*
 * A Toolbar whose text titles are wrapped in a span so the whole title draws in the sans-serif
 * family. Titles set by resource id go unchanged to the superclass.
 */
package com.zenrinor.launcher.customview;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;

public class ThemeToolBar extends Toolbar {


    public ThemeToolBar(Context context) {
        super(context);
    }

    public ThemeToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTitle(int resId) {
        super.setTitle(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Null or empty titles skip the span and pass through as given, so clearing the title
        // still works.
        if(!TextUtils.isEmpty(title)) {
            SpannableString s = new SpannableString(title);
            // The range 0 to length covers every character, so a five-character title gets one
            // span from 0 to 5.
            s.setSpan(new TypefaceSpan("sans-serif"), 0, s.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Update the toolbar title with the TypefaceSpan instance
            super.setTitle(s);
        }else{
            super.setTitle(title);
        }
    }
}
