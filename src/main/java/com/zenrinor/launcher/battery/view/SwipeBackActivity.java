package com.zenrinor.launcher.battery.view;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.ActivityLauncher;

/**
 * Base of the lock screens: the layout from getLayoutId is put into a SwipeBackLayout, so the
 * whole screen can be swiped away, and initViews then sets it up.
 */
public abstract class SwipeBackActivity extends AppCompatActivity {
    private SwipeBackLayout mSwipeBackLayout;
    private ImageView mCameraView;

    public abstract int getLayoutId();

    public abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = new SwipeBackLayout(this);
        mSwipeBackLayout.setContentView(getLayoutInflater().inflate(getLayoutId(), mSwipeBackLayout, false));
        setContentView(mSwipeBackLayout);
        initViews();
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    public void setSwipeDirection(SwipeConstants.SwipeDirection direction) {
        mSwipeBackLayout.setDirection(direction);
    }

    /**
     * The camera shortcut in the bottom corner that a drag away from the dismiss direction
     * uncovers. It is added the first time it is asked for.
     */
    public View getCameraView() {
        if (mCameraView == null) {
            int margin = getResources().getDimensionPixelSize(R.dimen.swipe_camera_margin);
            mCameraView = new ImageView(this);
            mCameraView.setImageResource(R.drawable.simple_locker_camera);
            mCameraView.setScaleType(ImageView.ScaleType.CENTER);
            int size = getResources().getDimensionPixelSize(R.dimen.swipe_camera_size);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.LEFT);
            lp.setMargins(margin, margin, margin, margin);
            mSwipeBackLayout.addView(mCameraView, lp);
        }
        return mCameraView;
    }

    /**
     * Opens the camera when the screen has a camera shortcut; the screen stays under it.
     */
    void openCamera() {
        if (mCameraView == null) {
            return;
        }
        // The secure camera opens over the lock screen; without one the plain camera opens.
        Intent secure = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
        if (secure.resolveActivity(getPackageManager()) != null) {
            startActivity(secure);
        } else {
            ActivityLauncher.startActivitySafely(this, new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        }
    }
}
