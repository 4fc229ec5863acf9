package com.zenrinor.setdefault.resolver;

import android.os.Bundle;

import com.android.internal.app.MzResolverActivity;

/**
 * The home chooser copy for the chooser of Meizu phones (see StdResolverActivity).
 */
public class MZResolverActivity extends MzResolverActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setIntent(StdResolverActivity.homeIntent());
        super.onCreate(savedInstanceState);
        StdResolverActivity.watchLayout(this);
    }
}
