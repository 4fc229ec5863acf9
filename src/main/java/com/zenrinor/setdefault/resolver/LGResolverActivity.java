package com.zenrinor.setdefault.resolver;

import android.os.Bundle;

import com.android.internal.app.ResolverActivityEx;

/**
 * The home chooser copy for the chooser of LG phones (see StdResolverActivity).
 */
public class LGResolverActivity extends ResolverActivityEx {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setIntent(StdResolverActivity.homeIntent());
        super.onCreate(savedInstanceState);
        StdResolverActivity.watchLayout(this);
    }
}
