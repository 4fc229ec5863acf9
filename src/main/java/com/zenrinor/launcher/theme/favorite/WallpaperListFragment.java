/*
 * Shows the detail page for one wallpaper and lets the user download it, set it as the device
 * wallpaper, preview it, mark it as a favorite and delete it. A download goes through ThemeStore,
 * and a timer thread polls its progress and hands each snapshot to a main-thread handler. That
 * handler updates the download dialog and, on success, stores the file and runs the follow-up
 * action chosen when the download started (save, apply or preview). Applying a wallpaper runs on a
 * timer thread and reports back through the same handler to animate a check mark. Deleting a theme
 * wallpaper either removes a common theme's files directly or starts a package uninstall, whose
 * completion is caught by a receiver registered in onCreate and unregistered in onDestroy.
 */
package com.zenrinor.launcher.theme.favorite;

import android.animation.ValueAnimator;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.AppConfig;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.customview.refreshview.SwipeRefreshGlobalLayout;
import com.zenrinor.launcher.font.FontManager;
import com.zenrinor.launcher.theme.OurThemeModel;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.theme.ThemeResourceHelper;
import com.zenrinor.launcher.theme.ThemeShopLocalActivity;
import com.zenrinor.launcher.theme.WallpaperPreviewActivity;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.nativead.ThemeStore;
import com.zenrinor.launcher.theme.wallpaper.ThemeDao;
import com.zenrinor.launcher.theme.wallpaper.WallpaperDao;
import com.zenrinor.launcher.util.LauncherUtils;
import com.zenrinor.launcher.util.NetworkHelper;
import com.themelauncher.pokemon.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import android.support.v7.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Every action works on the single WallpaperBean read from the arguments in onCreate, and onResume
 * redraws the page from it and from the DAO's favorite state.
 */
public class WallpaperListFragment extends BaseFragment implements View.OnClickListener {

    private ImageView previewImage;

    private TextView titleText;
    private TextView descriptionText;

    private TextView authorNameText;
    private TextView authorHomePageText;
    private TextView authorDescriptionText;

    private ImageButton favoriteButton;

    /**
     * Shared DAO fetched in onCreate, used here for favorite checks and for removing local files.
     */
    private WallpaperDao wallpaperDao;

    private ThemeStore themeStore;
    /**
     * Set once in onCreate from the "ic_wallpaper" argument; the click handlers change its
     * isFavorite flag in place.
     */
    private WallpaperBean wallpaper;

    private AlertDialog downloadDialog;
    private AlertDialog wallpaperDialog;
    /**
     * Id of the most recent enqueued download, read by the cancel button, by showRetry and by
     * onDownloadFinished to open the finished file.
     */
    private long downloadId;
    /**
     * Follow-up for the running download (0 save, 1 apply, 2 preview), kept so the retry button
     * can restart with the same action.
     */
    private int postAction;

    /**
     * These views belong to whichever download dialog was built last and are rebound each time
     * createDownloadDialog runs.
     */
    private View downloadView;
    private ProgressBar downloadProgress;
    private TextView percentText;
    private TextView statusText;
    private TextView retryMessageText;
    /**
     * Bound by createWallpaperDialog, so they only exist after applyWallpaper has started.
     */
    private View progressView;
    private View checkImageView;
    private TextView successText;
    private SwipeRefreshGlobalLayout refreshLayout;

    /**
     * Created with the current thread's looper when the fragment is constructed, so timer threads
     * use it to reach the UI. What 1000 carries is a download progress snapshot plus the
     * post-download action; what 1001 signals is that the wallpaper was applied.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1000) {
                ThemeStore.DownloadInfo info = (ThemeStore.DownloadInfo) message.getData().getSerializable("progressInfo");
                int postAction = message.getData().getInt("postDownloadAction");
                handleProgress(info, postAction);
            } else if (message.what == 1001) {
                // Swaps the spinner for the check mark and success text in the wallpaper dialog.
                checkImageView.setVisibility(View.VISIBLE);
                animateCheckmark();
                successText.setText(R.string.theme_set_wallpaper_success);
                progressView.setVisibility(View.INVISIBLE);
            }
            return false;
        }
    });

    /**
     * Packs the wallpaper under the "ic_wallpaper" key that onCreate reads back; the bean must be
     * serializable to survive in the Bundle.
     */
    public static WallpaperListFragment newInstance(int position, WallpaperBean wallpaperBean) {
        WallpaperListFragment f = new WallpaperListFragment();

        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putSerializable("ic_wallpaper", wallpaperBean);
        f.setArguments(b);

        return f;
    }

    /**
     * Scales the check mark and success text together from 0 to full size over 350 ms, so both
     * appear to pop in at once.
     */
    private void animateCheckmark() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                checkImageView.setScaleY(value);
                checkImageView.setScaleX(value);
                successText.setScaleX(value);
                successText.setScaleY(value);
            }
        });
        animator.setDuration(350);
        animator.setTarget(checkImageView);
        animator.start();
    }

    /**
     * The dialog is built before the download is queued, so the progress views exist before the
     * first poll, which runs 100 ms later.
     */
    private void startDownload(int postAction) {
        this.postAction = postAction;
        createDownloadDialog();
        final int startDelay = 100;
        // The image URL, title, description and id as a string go to ThemeStore; the returned id
        // replaces any earlier one in the field.
        downloadId =
                themeStore.enqueueDownload(wallpaper.image, wallpaper.title, wallpaper.description,
                        "" + wallpaper.id);
        scheduleProgressPolling(startDelay, downloadId, postAction);

    }

    /**
     * Polls the download every 100 ms on a timer thread and posts each snapshot to the main-thread
     * handler. The timer stops itself when the download succeeds, fails, pauses or is gone.
     */
    private void scheduleProgressPolling(long startDelay, final long downloadId, final int postAction) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                ThemeStore.DownloadInfo di = themeStore.queryDownloadInfo(downloadId);
                // A status of 0 ends polling without posting anything to the UI.
                if (di.status == 0) {
                    timer.cancel();
                    return;
                }
                Message msg = new Message();
                msg.what = 1000;
                Bundle b = new Bundle();
                b.putSerializable("progressInfo", di);
                b.putInt("postDownloadAction", postAction);
                msg.setData(b);
                messageHandler.sendMessage(msg);

                // The final snapshot is posted before the timer stops, so handleProgress still
                // sees the success, failure or pause state.
                if (di.status == DownloadManager.STATUS_SUCCESSFUL || di.status == DownloadManager.STATUS_FAILED
                        || di.status == DownloadManager.STATUS_PAUSED) {
                    timer.cancel();
                }
            }
        }, startDelay, 100);
    }

    /**
     * Builds one tag button per tag; theme wallpapers hide the tag area instead.
     */
    private void populateTags(View view) {

        WallpaperBean fullWallpaper = wallpaper;

        if (wallpaper.isThemeWallpaper) {
            view.findViewById(R.id.tags).setVisibility(View.GONE);
            return;
        }

        FlowLayout layout = (FlowLayout) view.findViewById(R.id.tags);
        // Clearing first matters because updateViews calls this on every resume, and tags would
        // otherwise pile up.
        layout.removeAllViews();
        int tagNum = 0;
        // A null tag list counts as zero tags and leaves the area empty.
        if (fullWallpaper.tags != null) tagNum = fullWallpaper.tags.size();
        for (int i = 0; i < tagNum; i++) {
            String tag = fullWallpaper.tags.get(i);
            Button tagButton = new Button(getContext());
            tagButton.setAllCaps(false);
            FlowLayout.LayoutParams flp =
                    new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (getResources().getDimension(
                            R.dimen.button_height)));
            flp.setMargins((int) getResources().getDimension(R.dimen.theme_wallpaper_detail_flow_margin),
                    (int) getResources().getDimension(R.dimen.theme_wallpaper_detail_flow_margin),
                    (int) getResources().getDimension(R.dimen.theme_wallpaper_detail_flow_margin),
                    (int) getResources().getDimension(R.dimen.theme_wallpaper_detail_flow_margin));
            tagButton.setLayoutParams(flp);

            tagButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.theme_wallpaper_detail_flow_text_size));
            tagButton.setTextColor(getResources().getColor(R.color.wallpaper_detail_des_color));
            tagButton.setBackgroundResource(R.drawable.theme_tag_bg_selector);

            tagButton.setText("#" + tag);

            // Inserting at index 0 reverses the order on screen: tags [a, b, c] become [a], then
            // [b, a], then [c, b, a].
            layout.addView(tagButton, 0);
        }
    }

    /**
     * Picks the license wording by substring, with "cc" checked first, so a type containing both
     * "cc" and "public" shows the cc text. A type matching none of the three leaves the view
     * unchanged.
     */
    private void setLicenseText(TextView textView) {

        if (TextUtils.isEmpty(wallpaper.licenseType)) {
            return;
        }

        if (wallpaper.licenseType.contains("cc")) {
            textView.setText(getString(R.string.theme_license_cc));
        } else if (wallpaper.licenseType.contains("copy")) {
            textView.setText(getString(R.string.theme_license_copy));
        } else if (wallpaper.licenseType.contains("public")) {
            textView.setText(getString(R.string.theme_license_public));
        }
    }

    /**
     * Converts one progress snapshot into dialog updates. For bytesSoFar = 512000 and totalSize =
     * 1024000 the bar shows 50, the percent text "50%" and the status "500KB/1000KB" (integer
     * division by 1024). Any other status, such as pending, changes nothing.
     */
    private void handleProgress(ThemeStore.DownloadInfo info, int postDownloadAction) {

        if (info.status == DownloadManager.STATUS_SUCCESSFUL || info.status == DownloadManager.STATUS_RUNNING) {
            int progress = (int) (info.bytesSoFar * 100.0 / info.totalSize);
            downloadProgress.setProgress(progress);
            percentText.setText(progress + "%");
            statusText.setText((info.bytesSoFar / 1024) + "KB/" + info.totalSize / 1024 + "KB");
        }

        // Success both fills the bar above and finishes the download here, in that order.
        if (info.status == DownloadManager.STATUS_SUCCESSFUL) {
            onDownloadFinished(postDownloadAction);
        }

        // A pause is treated like a failure: the download is dropped and retry is offered.
        if (info.status == DownloadManager.STATUS_FAILED || info.status == DownloadManager.STATUS_PAUSED) {
            showRetry();
        }

    }

    /**
     * Removes the wallpaper's local copy and its favorite entry from the DAO, deletes a .ttf file
     * named after the wallpaper id under the font directory if present, and marks FontManager's
     * list dirty.
     */
    private void removeWallpaperFiles() {
        wallpaperDao.removeLocalWallpaper(wallpaper);
        wallpaperDao.removeFavorite(wallpaper);

        File file = new File(AppConfig.FontPaths.FONT_DIR + wallpaper.id + ".ttf");
        if (file.exists()) {
            file.delete();
        }
        FontManager.getInstance(getActivity()).setFontListDirty(true);
    }

    /**
     * Dismisses the dialog, hands the finished download's stream to the DAO to store locally, then
     * runs the follow-up: 0 shows the saved toast, 1 applies the wallpaper, 2 opens the preview
     * screen. Any other value only stores the file.
     */
    private void onDownloadFinished(int action) {
        downloadDialog.dismiss();
        InputStream inputStream = themeStore.openDownloadedStream(downloadId);
        WallpaperDao.getInstance(getContext()).addLocalWallpaper(inputStream, wallpaper);
        Log.d("xxxx", "local ic_wallpaper path:" + wallpaper.localFilePath);

        switch (action) {
        case 0:
            Toast.makeText(getContext(), getString(R.string.theme_toast_has_benn_saved), Toast.LENGTH_SHORT).show();
            break;
        case 1:
            applyWallpaper();
            break;
        case 2:
            Intent intent = new Intent(getContext(), WallpaperPreviewActivity.class);
            intent.putExtra("wallpaperInfo", wallpaper);
            getContext().startActivity(intent);
            break;
        }
    }

    /**
     * 初始化 license icons 以及 license text
     * */
    private void setupLicense(View view) {
        // A license type such as "by-nc" is split on "-" into "by" and "nc", and views with ids
        // lc_by and lc_nc are shown. getIdentifier returns 0 for parts that have no matching id,
        // so those are skipped.
        if (!TextUtils.isEmpty(wallpaper.licenseType)) {
            String[] licenses = wallpaper.licenseType.split("-");
            for (int i = 0; i < licenses.length; i++) {
                int id = getResources().getIdentifier("lc_" + licenses[i], "id", getContext().getPackageName());
                if (id > 0) {
                    view.findViewById(id).setVisibility(View.VISIBLE);
                }
            }
        }

        setLicenseText((TextView) view.findViewById(R.id.lc_text));
        view.findViewById(R.id.license).setOnClickListener(this);
    }

    /**
     * Asks for confirmation before deleting a theme wallpaper; only the positive button calls
     * deleteWallpaper.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ThemeDialogCustom);
        String message =
                getString(R.string.wallpaper_local_detail_delete_dialog_des_one) + " \"" + wallpaper.title + "\" "
                        + getString(R.string.wallpaper_local_detail_delete_dialog_des_two);

        builder.setTitle(R.string.wallpaper_local_detail_delete_dialog_title);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.theme_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.theme_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteWallpaper();
                // Reads currentTheme, which deleteWallpaper has just set.
                if (currentTheme.isCommonTheme()) {
                    getActivity().finish();
                }
            }
        });
        builder.show();

    }

    /**
     * Null until deleteWallpaper loads the theme being removed; the delete dialog and the
     * package-removed receiver both read it.
     */
    private OurThemeModel currentTheme;

    /**
     * Loads the theme whose id equals the wallpaper id. A common theme is removed in place: its
     * file, its wallpaper files and its theme record. Any other theme is a separate package, so
     * the system uninstall screen is started instead, and packageRemovedReceiver finishes the
     * cleanup once the package is gone.
     */
    private void deleteWallpaper() {
        ThemeManager tm = LauncherApp.getInstance(getContext()).getThemeManager();

        currentTheme = (OurThemeModel) tm.loadThemeWithIconPackRefresh(wallpaper.id);
        if (currentTheme.isCommonTheme()) {
            ThemeResourceHelper.removeThemeFile(getContext(), currentTheme.getThemeId(), "theme_type_common");
            removeWallpaperFiles();
            ThemeDao.getInstance(getContext()).removeLocalTheme(currentTheme.getThemeId());
            // If the deleted theme is the active one, wallpaper change and the apply dialog are
            // suppressed, and the launcher is restarted with a "theme_apply" extra naming this
            // app's own package.
            if (tm.getCurrentThemePackage().equals(currentTheme.getThemeId())) {
                tm.suppressWallpaperChange();
                tm.setShowApplyDialog(false);
                Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
                intent.putExtra("theme_apply", getContext().getPackageName());
                startActivity(intent);
            }
            getActivity().finish();
        } else {
            Uri packageUri = Uri.parse("package:" + currentTheme.getThemeId());
            if (packageUri != null) {
                Intent uninstallIntent =
                        new Intent(Intent.ACTION_DELETE, packageUri);
                startActivity(uninstallIntent);
            }
        }

    }

    /**
     * Favorite entry in the options submenu, set in onCreateOptionsMenu; both favorite toggles
     * change its title, so they depend on the menu having been created first.
     */
    private MenuItem favoriteMenuItem;

    /**
     * Called from onResume so favorite state, texts, tags and license icons reflect changes made
     * elsewhere while the page was hidden. Favorite state comes from the DAO, not from the bean.
     */
    private void updateViews() {
        View view = getView();
        favoriteButton.getBackground().setAlpha(255);
        favoriteButton.setSelected(wallpaperDao.isFavorite(wallpaper.id));
        titleText.setText(wallpaper.title);
        descriptionText.setText(wallpaper.description);
        authorNameText.setText(wallpaper.authorName);
        authorHomePageText.setText(wallpaper.authorHomePage);
        authorDescriptionText.setText(wallpaper.authorDescription);

        populateTags(view);
        setupLicense(view);
    }

    /**
     * A non-empty localFilePath counts as already saved; otherwise the download runs with
     * follow-up 0, which only shows the saved toast.
     */
    private void onDownloadClick() {
        if (!TextUtils.isEmpty(wallpaper.localFilePath)) {
            Toast.makeText(getContext(), getString(R.string.theme_toast_has_benn_saved), Toast.LENGTH_SHORT).show();
        } else {
            startDownload(0);
        }
    }

    /**
     * With no local file, a theme wallpaper does nothing on click, while other wallpapers download
     * first with follow-up 2 to open the preview afterwards.
     */
    private void onPreviewClick() {
        if (TextUtils.isEmpty(wallpaper.localFilePath)) {
            if (!wallpaper.isThemeWallpaper) {
                startDownload(2);
            }
        } else {
            Intent intent = new Intent(getContext(), WallpaperPreviewActivity.class);
            intent.putExtra("wallpaperInfo", wallpaper);
            getContext().startActivity(intent);
        }
    }

    /**
     * Downloads first with follow-up 1 when there is no local file, so the wallpaper is applied
     * once the download succeeds.
     */
    private void onSetWallpaperClick() {
        EventTracker.track("theme_store", "wallpaper_local_detail_page_action", "setting");

        if (TextUtils.isEmpty(wallpaper.localFilePath)) {
            startDownload(1);
        } else {
            applyWallpaper();
        }
    }

    /**
     * The dialog is shown on the main thread before the timer starts. The timer task cancels
     * itself on its first run, so the 100 ms period never repeats and the work runs once off the
     * main thread.
     */
    private void applyWallpaper() {
        createWallpaperDialog();

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                timer.cancel();
                try {
                    // Runs on the timer thread. On success the spinner stays for 1500 ms, the 1001
                    // message brings in the check mark, and the dialog closes 800 ms later, about
                    // 2.3 s in all.
                    LauncherUtils.setWallpaper(getActivity(), wallpaper.localFilePath);

                    try {
                        Thread.sleep(1500);

                        Message message = new Message();
                        message.what = 1001;
                        messageHandler.sendMessage(message);

                        Thread.sleep(800);
                        wallpaperDialog.dismiss();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    wallpaperDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    wallpaperDialog.dismiss();
                }
            }
        }, 0, 100);

    }

    /**
     * Binds the three views that the 1001 message changes, so it must run before that message
     * arrives. The dialog cannot be dismissed by the user.
     */
    private void createWallpaperDialog() {
        View downloadView = View.inflate(getContext(), R.layout.wallpaper_set_wallpaper_dialog, null);

        checkImageView = downloadView.findViewById(R.id.check_image_view);
        successText = (TextView) downloadView.findViewById(R.id.text);
        progressView = downloadView.findViewById(R.id.progress);

        AlertDialog.Builder downloadDialogBuilder =
                new AlertDialog.Builder(getContext(), R.style.SupportV7Dialog);

        downloadDialogBuilder.setView(downloadView);
        downloadDialogBuilder.setCancelable(false);

        wallpaperDialog = downloadDialogBuilder.show();
    }

    /**
     * Fetches the thumbnail with Volley at full size (0 width and height mean no limit) and saves
     * it through the DAO as the favorite image. A save failure shows a toast; a failed request
     * shows nothing.
     */
    private void downloadThumbnail() {
        ImageRequest imageRequest =
                new ImageRequest(wallpaper.thumbnailImage, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        try {
                            WallpaperDao.getInstance(getContext()).saveFavoriteImage(wallpaper, response);
                        } catch (Exception e) {
                            Toast.makeText(getContext(), "Fail download thumbnail", 0).show();
                        }
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        NetworkHelper.getInstance(getContext()).addToRequestQueue(imageRequest);
    }

    /**
     * Builds a fresh download dialog each time. Cancel removes the queued download. Retry closes
     * this dialog and calls startDownload again with the same postAction, which builds a new
     * dialog and enqueues a new download.
     */
    private void createDownloadDialog() {
        downloadView = View.inflate(getContext(), R.layout.wallpaper_detail_download, null);
        downloadProgress = (ProgressBar) downloadView.findViewById(R.id.progress);
        percentText = (TextView) downloadView.findViewById(R.id.percent);
        statusText = (TextView) downloadView.findViewById(R.id.status);
        retryMessageText = (TextView) downloadView.findViewById(R.id.retry_message);

        AlertDialog.Builder downloadDialogBuilder =
                new AlertDialog.Builder(getContext(), R.style.SupportV7Dialog);
        downloadDialogBuilder.setView(downloadView);
        downloadDialogBuilder.setNegativeButton(getString(R.string.download_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        themeStore.removeDownload(downloadId);
                        dialog.dismiss();
                    }
                });

        downloadDialogBuilder.setPositiveButton(getString(R.string.theme_download_dialog_retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startDownload(postAction);
                    }
                });
        downloadDialogBuilder.setCancelable(false);
        downloadDialog = downloadDialogBuilder.show();
        // The retry button stays hidden until showRetry reveals it after a failure or pause.
        downloadDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
    }

    /**
     * The failed or paused download is removed from ThemeStore before retry is offered, so a retry
     * always enqueues a new one.
     */
    private void showRetry() {
        themeStore.removeDownload(downloadId);
        retryMessageText.setVisibility(View.VISIBLE);
        downloadDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
    }

    /**
     * The refresh listener calls this at once, so a pull gesture on this page never leaves the
     * spinner running.
     */
    private void stopRefresh() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The button's selected state is the source of truth: it flips first, and then the bean
        // flag, the menu title and the DAO follow it. Adding also fetches the thumbnail so the
        // favorite has an image.
        case R.id.favorite: {
            favoriteButton.setSelected(!favoriteButton.isSelected());
            if (favoriteButton.isSelected()) {
                wallpaper.isFavorite = true;
                favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
                WallpaperDao.getInstance(getContext()).addFavorite(wallpaper);
                downloadThumbnail();
            } else {
                wallpaper.isFavorite = false;
                favoriteMenuItem.setTitle(getString(R.string.action_favorite));
                WallpaperDao.getInstance(getContext()).removeFavorite(wallpaper);
            }

            break;
        }
        case R.id.set_as_wallpaper: {
            onSetWallpaperClick();
            break;
        }
        case R.id.license: {
            // Any exception from parsing the link or starting the viewer is caught, and the click
            // does nothing.
            try {
                Uri uri = Uri.parse(wallpaper.licenseLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
            }
            break;
        }
        case R.id.user_homepage: {
            try {
                Uri uri = Uri.parse(wallpaper.authorHomePage);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {

            }
            break;
        }
        case R.id.framelayout_wallpaper_preview: {
            onPreviewClick();
            break;
        }
        case R.id.download: {
            onDownloadClick();
            break;
        }

        }

    }

    /**
     * Arguments must contain the bean from newInstance. The package-removed receiver is registered
     * on the hosting activity here and unregistered in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        wallpaperDao = WallpaperDao.getInstance(getContext());
        wallpaper = (WallpaperBean) b.getSerializable("ic_wallpaper");
        themeStore = new ThemeStore(getContext());
        setHasOptionsMenu(true);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        getActivity().registerReceiver(packageRemovedReceiver, intentFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.wallpaper_local_detail_menu, menu);

        // Takes the second item of the first item's submenu, so the position of the favorite entry
        // in wallpaper_local_detail_menu must stay fixed.
        favoriteMenuItem = menu.getItem(0).getSubMenu().getItem(1);
        if (wallpaper.isFavorite) {
            favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
        } else {
            favoriteMenuItem.setTitle(getString(R.string.action_favorite));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the fragment manager attaches it.
        View view = inflater.inflate(R.layout.wallpaper_local_detail_viewpager_item, null);

        previewImage = (ImageView) view.findViewById(R.id.previewImage);

        // Loads the local file at half resolution for the preview.
        Glide.with(getActivity()).load(wallpaper.localFilePath).sizeMultiplier(0.5f).into(previewImage);

        titleText = (TextView) view.findViewById(R.id.title);
        descriptionText = (TextView) view.findViewById(R.id.description);
        view.findViewById(R.id.set_as_wallpaper).setOnClickListener(this);

        authorNameText = (TextView) view.findViewById(R.id.user_name);
        View user = view.findViewById(R.id.user);

        if (wallpaper.isThemeWallpaper) {
            user.setVisibility(View.GONE);
        }

        authorHomePageText = (TextView) view.findViewById(R.id.user_homepage);
        authorHomePageText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        authorHomePageText.setText(wallpaper.authorHomePage);
        authorDescriptionText = (TextView) view.findViewById(R.id.user_description);

        favoriteButton = (ImageButton) view.findViewById(R.id.favorite);
        favoriteButton.setOnClickListener(this);
        TextView downloadText = (TextView) view.findViewById(R.id.downloads_count);

        // Theme wallpapers hide the author block and the download count; other wallpapers show the
        // count as text.
        if (wallpaper.isThemeWallpaper) {
            downloadText.setVisibility(View.GONE);
        } else {
            downloadText.setText("" + wallpaper.downloadCount);
        }

        view.findViewById(R.id.license).setOnClickListener(this);
        view.findViewById(R.id.user_homepage).setOnClickListener(this);
        view.findViewById(R.id.framelayout_wallpaper_preview).setOnClickListener(this);

        refreshLayout = (SwipeRefreshGlobalLayout) view.findViewById(R.id.swipe_refresh_layout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshGlobalLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                stopRefresh();
            }
        });
        return view;
    }

    /**
     * Dismissing the open dialogs here keeps them from outliving the fragment's window. The
     * receiver registered in onCreate is unregistered, and any exception during this cleanup is
     * only logged.
     */
    @Override
    public void onDestroy() {
        try {
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
            if (wallpaperDialog != null && wallpaperDialog.isShowing()) {
                wallpaperDialog.dismiss();
            }
            if (packageRemovedReceiver != null) {
                getActivity().unregisterReceiver(packageRemovedReceiver);
            }
        } catch (Exception e) {
            Log.e("WallpaperLocalFragment", "Fail dismiss dialog");
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each case handles the item itself, and the result returned is always the superclass's.
        switch (item.getItemId()) {
        case R.id.action_set_as_wallpaper: {
            onSetWallpaperClick();
            break;
        }
        // Same toggle as the favorite button, with an analytics event first.
        case R.id.action_favorite: {
            EventTracker.track("theme_store", "wallpaper_local_detail_page_action", "favorite");
            favoriteButton.setSelected(!favoriteButton.isSelected());
            if (favoriteButton.isSelected()) {
                wallpaper.isFavorite = true;
                favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
                WallpaperDao.getInstance(getContext()).addFavorite(wallpaper);
                downloadThumbnail();
            } else {
                wallpaper.isFavorite = false;
                favoriteMenuItem.setTitle(getString(R.string.action_favorite));
                WallpaperDao.getInstance(getContext()).removeFavorite(wallpaper);
            }

            break;
        }
        case R.id.action_remove: {
            EventTracker.track("theme_store", "wallpaper_local_detail_page_action", "delete");
            // A theme wallpaper whose id is this app's package is refused with a toast. Other
            // theme wallpapers go through the confirmation dialog. A plain wallpaper loses its
            // local copy at once, and the screen closes.
            if (wallpaper.isThemeWallpaper) {
                if (wallpaper.id.equals(getActivity().getPackageName())) {
                    Toast.makeText(getActivity(), R.string.wallpaper_local_detail_can_not_delete_defaulr_wallpaper,
                            Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    showDeleteDialog();
                    break;
                }
            }
            WallpaperDao.getInstance(getContext()).removeLocalWallpaper(wallpaper);
            getActivity().finish();
            break;
        }
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Redrawing here picks up favorite or file changes made on other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateViews();

    }

    /**
     * Records a page-view event each time this fragment's menu becomes visible.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            EventTracker.track("wallpaper_local_detail_page");
        }
    }

    /**
     * Finishes a theme deletion after the system has removed its package: it drops the theme
     * record and the wallpaper files, then either relaunches the launcher, if that theme was
     * active, or opens the local theme list and closes this screen. It acts on currentTheme, not
     * on the package named in the broadcast.
     */
    private BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

                // nothing to clean up unless a theme deletion was started here
                if (currentTheme == null) {
                    return;
                }

                ThemeDao.getInstance(getContext()).removeLocalTheme(currentTheme.getThemeId());
                removeWallpaperFiles();

                if (currentTheme.getThemeId().equals
                        (LauncherApp.getInstance(getContext()).getThemeManager().getCurrentThemePackage())) {

                    Intent iAppLaunch = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity()
                            .getPackageName());
                    startActivity(iAppLaunch);

                } else {

                    Intent mintent = new Intent(getContext(), ThemeShopLocalActivity.class);
                    // The extra "theme" = 1 is passed on to ThemeShopLocalActivity, and
                    // startActivitySafely is used to start it.
                    mintent.putExtra("theme", 1);
                    ActivityLauncher.startActivitySafely(getContext(), mintent);

                    getActivity().finish();

                }


            }

        }
    };


}
