package com.zenrinor.setdefault.resolver;

import android.os.Bundle;

import com.amigo.internal.app.AmigoResolverActivity;

/**
 * The home chooser copy for the chooser of Gionee phones (see StdResolverActivity).
 */
public class GineeResolverActivity extends AmigoResolverActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setIntent(StdResolverActivity.homeIntent());
        super.onCreate(savedInstanceState);
        StdResolverActivity.watchLayout(this);
    }
}
