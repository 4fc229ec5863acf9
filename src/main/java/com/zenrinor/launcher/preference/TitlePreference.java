/*
 * A Preference whose two-argument constructor reads one custom styled attribute into titleResId
 * and titleText. The one- and three-argument constructors skip that step, so the fields keep their
 * defaults of 0 and null. Binding and view creation defer to Preference.
 */
package com.zenrinor.launcher.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrinor.launcher.Styleables;
import com.themelauncher.pokemon.R;

public class TitlePreference extends Preference {
    private final String tag = getClass().getSimpleName();

    private String titleText;
    private int titleResId;

    public TitlePreference(Context context) {
        super(context);
    }

    public TitlePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // getIndexCount counts only attributes actually set, so the loop visits just those, in
        // reverse; only styleable index 0 is handled.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.StyleAttributes.TitlePreference);
        final int N = a.getIndexCount();
        for (int i = N - 1; i >= 0; i--) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0:
                    // getResourceId yields 0 when the value is not a reference, while getString
                    // returns the text either way.
                    titleResId = a.getResourceId(attr, 0);
                    titleText = a.getString(attr);
                    break;
            }
        }
        // The TypedArray must be recycled after reading and cannot be used afterwards.
        a.recycle();
        Log.d(tag, "TitlePreference: ");
    }

    public TitlePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        TextView title = (TextView) view.findViewById(R.id.title);
        if (title != null) {
        }
        return view;
    }
}
