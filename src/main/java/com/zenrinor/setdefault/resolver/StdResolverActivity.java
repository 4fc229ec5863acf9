package com.zenrinor.setdefault.resolver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.internal.app.ResolverActivity;
import com.zenrinor.setdefault.ResolverTips;

/**
 * A copy of the system's home chooser, opened in this app so that ResolverTips can read where the
 * chooser shows this app and its "always" and "allow" controls, then open the real chooser with
 * tips laid over those places.
 */
public class StdResolverActivity extends ResolverActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setIntent(homeIntent());
        super.onCreate(savedInstanceState);
        watchLayout(this);
    }

    /**
     * The chooser lists the handlers of its intent, so it is given the home intent.
     */
    static Intent homeIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        return intent;
    }

    /**
     * Hands the chooser to ResolverTips, which reads it once it is laid out.
     */
    static void watchLayout(Activity activity) {
        ResolverTips.getInstance(activity).setResolverActivity(activity);
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(ResolverTips.getInstance());
    }
}
