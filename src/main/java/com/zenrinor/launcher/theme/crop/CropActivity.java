/*
 * Lets the user crop an image given by URI and set it as the wallpaper, then relaunches the app.
 * The crop view loads the URI and reports the chosen ratio through onProgress. The two mode
 * buttons and that callback both keep the selected button and cropMode in step. Tapping
 * set-wallpaper asks the crop view for a bitmap, which arrives in onBitmapReady, opens a modal
 * progress dialog and passes the bitmap to a background thread. That thread saves the wallpaper
 * using cropMode, then posts two timed messages that CropHandler runs on the main thread: first
 * the success check, then the restart.
 */
package com.zenrinor.launcher.theme.crop;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.theme.view.cropview.CropImageView;
import com.zenrinor.launcher.theme.view.cropview.callback.BitmapCropCallback;
import com.zenrinor.launcher.theme.view.cropview.callback.CropStateListener;
import com.zenrinor.launcher.theme.view.cropview.callback.ProgressListener;
import com.zenrinor.launcher.util.LauncherUtils;
import com.themelauncher.pokemon.R;

import java.lang.ref.WeakReference;

public class CropActivity extends AppCompatActivity implements View.OnClickListener, BitmapCropCallback, ProgressListener, CropStateListener {

    private Toolbar toolbar;
    private CropImageView cropImageView;
    private TextView fixedModeText;
    private TextView scrollModeText;
    private TextView setWallpaperText;

    /**
     * 1 when the 9:16 fixed ratio is chosen and 0 for the 9:8 scroll ratio. The worker thread
     * reads it when saving. It stays at the default 0 until a button or onProgress sets it.
     */
    private int cropMode;

    /**
     * Built once in initDialog as non-cancelable, so it stays up for the whole save and is closed
     * only by restartLauncher.
     */
    private AlertDialog progressDialog;
    private View checkImageView;
    private TextView successText;
    private View progressView;

    /**
     * Created along with the activity instance on the main thread, so its messages are handled on
     * the main looper. It holds only a weak reference back to the activity.
     */
    protected CropHandler cropHandler = new CropHandler(this);

    /**
     * Message codes the worker thread posts to cropHandler. SHOW_SUCCESS_ANIM comes first and
     * RESTART_LAUNCHER follows 800 ms later.
     */
    private static final int RESTART_LAUNCHER = 1002;
    private static final int SHOW_SUCCESS_ANIM = 1001;

    /**
     * Does nothing on a null URI. Otherwise the URI travels as the intent data and initViews reads
     * it back with getIntent().getData().
     */
    public static void start(Context ctx, Uri uri) {
        if (uri != null) {
            Intent intent = new Intent(ctx, CropActivity.class);
            intent.setData(uri);
            ctx.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_crop_imge);

        initViews();
    }

    private void startWallpaperTask(Bitmap bitmap) {
        // The dialog is shown before the thread starts, so the screen is blocked while the save
        // runs. Each call starts a new thread.
        progressDialog.show();

        WallpaperSetThread task = new WallpaperSetThread(CropActivity.this, bitmap);
        task.start();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.crop_toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);

        cropImageView = (CropImageView) findViewById(R.id.crop_iv);
        fixedModeText = (TextView) findViewById(R.id.crop_fixed_mode_tv);
        scrollModeText = (TextView) findViewById(R.id.crop_scroll_mode_tv);
        setWallpaperText = (TextView) findViewById(R.id.crop_set_wallpaper_tv);

        Uri imageUri = getIntent().getData();
        cropImageView.setImageUri(imageUri, this);
        cropImageView.setCropModeCallBack(this);

        fixedModeText.setOnClickListener(this);
        scrollModeText.setOnClickListener(this);
        setWallpaperText.setOnClickListener(this);

        // The dialog is built up front so that startWallpaperTask can show it at once.
        initDialog();
    }

    private void initDialog() {
        // checkImageView and successText are the views the success animation scales. progressView
        // is hidden once the save finishes.
        View view = View.inflate(this, R.layout.wallpaper_set_wallpaper_dialog, null);
        checkImageView = view.findViewById(R.id.check_image_view);
        successText = (TextView)view.findViewById(R.id.text);
        progressView = view.findViewById(R.id.progress);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SupportV7Dialog);
        builder.setView(view);
        builder.setCancelable(false);
        progressDialog = builder.create();
    }

    /**
     * Runs the save and the timed UI steps off the main thread.
     */
    private static class WallpaperSetThread extends Thread {
        private WeakReference<CropActivity> activityRef = null;
        private Bitmap bitmap = null;
        public WallpaperSetThread(CropActivity activity, Bitmap bitmap) {
            activityRef = new WeakReference<CropActivity>(activity);
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // If the activity has already been collected, nothing is saved. Once fetched, the
            // local variable keeps the activity reachable until run ends.
            CropActivity activity = activityRef.get();
            if (activity != null) {
                LauncherUtils.saveBitmapAsWallpaper(activity, bitmap, activity.cropMode);
                // The sleeps only pace the UI: the check appears 1500 ms after the save, and the
                // app restarts 800 ms after that.
                SystemClock.sleep(1500);
                activity.cropHandler.sendEmptyMessage(SHOW_SUCCESS_ANIM);
                SystemClock.sleep(800);
                activity.cropHandler.sendEmptyMessage(RESTART_LAUNCHER);
            }
        }
    }

    private void playSuccessAnimation() {
        // Animates from 0 to 1 over 350 ms. The same value is applied to the X and Y scale of both
        // the check icon and the text, so they grow together from nothing.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float scale = (Float) animation.getAnimatedValue();
                checkImageView.setScaleY(scale);
                checkImageView.setScaleX(scale);
                successText.setScaleX(scale);
                successText.setScaleY(scale);
            }
        });
        animator.setDuration(350);
        animator.setTarget(checkImageView);
        animator.start();

    }
    /**
     * Called from CropHandler on the main thread. It swaps the spinner for the check and the
     * success text inside the dialog, which is still open.
     */
    private void showSuccess() {
        checkImageView.setVisibility(View.VISIBLE);
        playSuccessAnimation();
        successText.setText(R.string.theme_set_wallpaper_success);
        progressView.setVisibility(View.INVISIBLE);
    }

    private void restartLauncher() {
        progressDialog.dismiss();
        // Uses the launch intent of this app's own package, so the entry activity starts again
        // before this one finishes.
        Intent launcherIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
        startActivity(launcherIntent);
        finish();
    }

    @Override
    public void onStateChanged() {

    }

    @Override
    public void onProgress(final int progress) {
        // Posted with runOnUiThread so the view updates run on the main thread. A value that
        // matches neither ratio leaves the buttons and cropMode unchanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress == CropImageView.CropRatio.RATIO_9_16.getValue()) {
                    fixedModeText.setSelected(true);
                    scrollModeText.setSelected(false);
                    cropMode = 1;
                } else if (progress == CropImageView.CropRatio.RATIO_9_8.getValue()) {
                    fixedModeText.setSelected(false);
                    scrollModeText.setSelected(true);
                    cropMode = 0;
                }
            }
        });
    }

    @Override
    public void onDone() {

    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        startWallpaperTask(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_set_wallpaper_tv:
                // The result comes back through onBitmapReady, which starts the save.
                cropImageView.cropAndSave(this);
                break;
            case R.id.crop_fixed_mode_tv:
                fixedModeText.setSelected(true);
                scrollModeText.setSelected(false);
                // Uses the same mapping as onProgress: 9:16 gives mode 1 and 9:8 gives mode 0.
                cropImageView.setCropMode(CropImageView.CropRatio.RATIO_9_16);
                cropMode = 1;
                break;
            case R.id.crop_scroll_mode_tv:
                fixedModeText.setSelected(false);
                scrollModeText.setSelected(true);
                cropImageView.setCropMode(CropImageView.CropRatio.RATIO_9_8);
                cropMode = 0;
                break;
        }
    }

    /**
     * Runs the worker's messages on the main thread and drops them if the activity is gone.
     */
    private static class CropHandler extends Handler {
        private WeakReference<CropActivity> activityRef = null;
        public CropHandler(CropActivity activity) {
            activityRef = new WeakReference<CropActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CropActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case SHOW_SUCCESS_ANIM:
                        activity.showSuccess();
                        break;
                    case RESTART_LAUNCHER:
                        activity.restartLauncher();
                        break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar back arrow finishes the activity, and the item is still passed to
                // super.
                this.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logged on every resume, not only on the first open.
        EventTracker.trackPage("crop_wallpaper_page");
    }
}
