/*
 * Shows the details of one CleanItem in a title-less dialog. All views are filled once in onCreate
 * from the item passed to the constructor, and the OK button dismisses the dialog.
 */
package com.zenrinor.launcher.tools.cpucooler.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.launcher.tools.cpucooler.model.CleanItem;
import com.themelauncher.pokemon.R;

/**
 * Details of one process from the cooler list: name, icon, heat level, memory, process id, state
 * and thread count. The OK button closes it.
 */
public class CpuProcessDialog extends Dialog {
    private final CleanItem mItem;

    public CpuProcessDialog(Context context, CleanItem item) {
        super(context);
        mItem = item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android refuses window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cpu_process);
        // Each string resource is a format with one slot filled from the item.
        Context context = getContext();
        ((ImageView) findViewById(R.id.cpu_process_icon)).setImageDrawable(mItem.icon);
        ((TextView) findViewById(R.id.cpu_process_name)).setText(mItem.name);
        ((TextView) findViewById(R.id.cpu_process_level)).setText(
                context.getString(R.string.cpu_process_level, Math.max(mItem.coolLevel, 1)));
        ((TextView) findViewById(R.id.cpu_process_memory)).setText(
                context.getString(R.string.cpu_process_memory, Formatter.formatShortFileSize(context, mItem.memorySize)));
        ((TextView) findViewById(R.id.cpu_process_pid)).setText(
                context.getString(R.string.cpu_process_pid, mItem.processId));
        ((TextView) findViewById(R.id.cpu_process_state)).setText(
                context.getString(R.string.cpu_process_state, mItem.category));
        ((TextView) findViewById(R.id.cpu_process_threads)).setText(
                context.getString(R.string.cpu_process_threads, mItem.tag));
        findViewById(R.id.cpu_process_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
