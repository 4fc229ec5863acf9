/*
 * Collects free-text feedback and, when the send button is pressed, opens a mail app through a
 * mailto intent with the subject and the text filled in. The text is followed by the app version,
 * the device model and the Android release. The activity closes after a mail app is started or
 * when the toolbar's up arrow is pressed.
 */
package com.zenrinor.launcher.base;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.ActivityLauncher;

/**
 * Lets the user write feedback and hands it to a mail app, addressed to the developer, with the
 * app version and the device in the text.
 */
public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow this enables is handled in onOptionsItemSelected, which closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.feedback_title);
        contentView = (EditText) findViewById(R.id.feedback_content);
        findViewById(R.id.feedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String content = contentView.getText().toString().trim();
        // Blank or whitespace-only text shows a toast and sends nothing.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // ACTION_SENDTO with a mailto URI lets only apps that handle mailto links answer.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject, getString(R.string.app_name)));
        // A blank line separates the user's text from the device details.
        intent.putExtra(Intent.EXTRA_TEXT, content + "\n\n" + describeDevice());
        // The screen closes only when startActivitySafely reports true; otherwise the typed text
        // stays for another try.
        if (ActivityLauncher.startActivitySafely(this, intent)) {
            finish();
        }
    }

    /** App version, device and Android version, so the report can be reproduced. */
    private String describeDevice() {
        // Stays empty when the package info is null; a versionName of 2.1 with a versionCode of 21
        // gives "2.1 (21)".
        String version = "";
        PackageInfo info = ActivityLauncher.getPackageInfo(this, getPackageName());
        if (info != null) {
            version = info.versionName + " (" + info.versionCode + ")";
        }
        return getString(R.string.feedback_device_info, version,
                Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
