package com.zenrinor.launcher.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of the launcher's settings-like screens. onCreate sets the layout, then calls the hooks in
 * order: toolbar, views, data. Subclasses handle their clicks in onClick.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        initToolbar();
        initViews();
        initData();
    }

    /** The screen's layout. */
    protected abstract int getLayoutResId();

    /** Sets up the toolbar found in the layout. */
    protected abstract void initToolbar();

    /** Finds and wires the views. */
    public abstract void initViews();

    /** Reads the intent and loads what the views show. */
    public abstract void initData();
}
