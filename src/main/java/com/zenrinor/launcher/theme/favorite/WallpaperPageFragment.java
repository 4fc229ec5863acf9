/*
 * Shows one online wallpaper's detail page and lets the user download it, save it, preview it, set
 * it as the wallpaper, mark it as a favorite or share it. A download is enqueued through
 * ThemeStore, and a Timer thread polls its status every 100 ms. The Timer thread posts each
 * snapshot to progressHandler, which updates the download dialog on the thread that built the
 * fragment and, on success, hands off to onDownloadFinished to store the file and run the chosen
 * follow-up action. Actions that need storage first ask for write permission, and
 * onRequestPermissionsResult resumes them. Setting the wallpaper runs on a second one-shot Timer
 * that reports back through the same handler.
 */
package com.zenrinor.launcher.theme.favorite;

import android.animation.ValueAnimator;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.bumptech.glide.Glide;
import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.customview.refreshview.SwipeRefreshGlobalLayout;
import com.zenrinor.launcher.share.ShareDialog;
import com.zenrinor.launcher.share.ShareDispatcher;
import com.zenrinor.launcher.share.ShareItem;
import com.zenrinor.launcher.share.session.ShareSession;
import com.zenrinor.launcher.theme.WallpaperCategoriesListActivity;
import com.zenrinor.launcher.theme.WallpaperPreviewActivity;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.nativead.ThemeStore;
import com.zenrinor.launcher.theme.wallpaper.WallpaperDao;
import com.zenrinor.launcher.util.LauncherUtils;
import com.zenrinor.launcher.util.NetworkHelper;
import com.zenrinor.launcher.util.PermissionUtils;
import com.themelauncher.pokemon.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Must be created through newInstance, because onCreate reads the wallpaper from the arguments
 * bundle and would fail on a null bundle.
 */
public class WallpaperPageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The wallpaper shown on this page, taken from the arguments; its isFavorite flag is changed
     * in place when the user toggles the favorite.
     */
    private WallpaperBean wallpaper;
    /**
     * Wraps the system download queue; it enqueues, queries, opens and removes downloads by
     * downloadId.
     */
    private ThemeStore wallpaperDownloader;

    private ImageView previewImageView;

    private TextView titleText;
    private TextView descriptionText;

    private TextView authorNameText;
    private TextView authorHomepageText;
    private TextView authorDescriptionText;

    private FlowLayout tagsLayout;

    private ImageView favoriteButton;

    /**
     * Id of the most recent enqueued download, used by polling, by onDownloadFinished to open the
     * file, and by cancel and failure handling to remove it.
     */
    private long downloadId;
    /**
     * Action of the download that was last started; the retry button restarts with this value.
     */
    private int postDownloadAction;
    /**
     * Action to run when the storage permission is granted later; each button sets it before
     * asking, so the grant resumes the right flow.
     */
    private int pendingPostDownloadAction = PostDownloadActions.SAVE;
    /**
     * Only the latest polling timer is kept here, so the cancel button and onDestroy stop just
     * that one.
     */
    private Timer progressTimer;
    /**
     * Used for favorite state and for checking whether the image file already exists on disk.
     */
    private WallpaperDao wallpaperStore;

    private AlertDialog downloadDialog;
    private View downloadView;
    private ProgressBar downloadProgressBar;
    private TextView percentText;
    private TextView statusText;
    private TextView retryMessageText;
    private MenuItem favoriteMenuItem;

    private ShareDispatcher shareHelper;
    private List<ShareItem> shareTargets;
    private LinearLayout shareLayout1;
    private LinearLayout shareLayout2;
    private LinearLayout shareLayout3;

    /**
     * Request code that ties onRequestPermissionsResult to the permission asks made by the three
     * action flows.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 10;
    private static final String PROGRESS_INFO = "progressInfo";
    private static final String POST_DOWNLOAD_ACTION = "postDownloadAction";
    /**
     * Message codes: PROGRESS_UPDATE carries a download snapshot, INNER_MSG_NOTIFY_SUCCESS marks
     * the end of a wallpaper set.
     */
    private static final int PROGRESS_UPDATE = 1000;
    private static final int INNER_MSG_NOTIFY_SUCCESS = 1001;

    private ShareSession shareRequest;
    private SwipeRefreshGlobalLayout refreshLayout;
    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that builds the
     * fragment; Timer threads post here so that all view updates happen on that thread.
     */
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The snapshot and the follow-up action come in the bundle, because the Timer thread
            // cannot touch views itself.
            if (msg.what == PROGRESS_UPDATE) {
                ThemeStore.DownloadInfo downloadInfo = (ThemeStore.DownloadInfo) msg.getData().getSerializable(PROGRESS_INFO);
                int postDownloadAction = msg.getData().getInt(POST_DOWNLOAD_ACTION);
                handleProgress(downloadInfo, postDownloadAction);
            } else if (msg.what == INNER_MSG_NOTIFY_SUCCESS) {
                numberProgressBar.setVisibility(View.GONE);
                checkImageView.setVisibility(View.VISIBLE);
                animateIn();
                successText.setText(R.string.theme_set_wallpaper_success);
            }

            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // here.
            return false;
        }
    });
    private AlertDialog setWallpaperDialog;
    private TextView successText;
    private View checkImageView;


    public WallpaperPageFragment() {
    }

    /**
     * The bean is passed as a Serializable argument, so the system can rebuild the fragment with
     * the same wallpaper.
     */
    public static WallpaperPageFragment newInstance(WallpaperBean wallpaper) {
        WallpaperPageFragment fragment = new WallpaperPageFragment();

        Bundle args = new Bundle();
        args.putSerializable("wallpaper", wallpaper);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Grows the check mark and the success text together from scale 0 to 1 over 350 ms; at the
     * halfway point both are drawn at scale 0.5.
     */
    private void animateIn() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                checkImageView.setScaleY(value);
                checkImageView.setScaleX(value);
                successText.setScaleX(value);
                successText.setScaleY(value);
            }
        });

        valueAnimator.setDuration(350);

        valueAnimator.setTarget(checkImageView);
        valueAnimator.start();
    }

    /**
     * Saves the action for the retry button. If the system download service is disabled, only a
     * notice dialog is shown and nothing is enqueued.
     */
    private void startDownload(int postDownloadAction) {
        this.postDownloadAction = postDownloadAction;
        EventTracker.logEvent("theme_store",
                "wallpaper_online_detail_page_action",
                "download");

        if (!wallpaperDownloader.isDownloadManagerEnabled()) {
            wallpaperDownloader.showDisabledDialog();
        } else {
            // The dialog is built before polling begins, because handleProgress writes into its
            // progress bar and text views from the first tick onward.
            showDownloadDialog();
            // The wallpaper id goes in as a string; the returned id is kept so that later polls
            // and removals target this download.
            downloadId = wallpaperDownloader.enqueueDownload(wallpaper.image, wallpaper.title, wallpaper.description, wallpaper.id + "");
            final int finalPostPreviewAction = postDownloadAction;
            // The first poll runs 100 ms after the enqueue.
            scheduleProgressPolling(100, downloadId, finalPostPreviewAction);
        }
    }

    /**
     * Polls the download every 100 ms after the first delay. Each tick posts one snapshot. The
     * timer cancels itself on the tick that sees a successful, failed or paused status, so onDownloadFinished
     * receives exactly one success message from each poll.
     */
    private void scheduleProgressPolling(final long delay, final long downloadId, final int postDownloadAction) {
        // Each call replaces the stored reference, so after a retry the older timer, which already
        // cancelled itself on failure, is no longer tracked.
        final Timer timer = new Timer();
        progressTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ThemeStore.DownloadInfo downloadInfo = wallpaperDownloader.queryDownloadInfo(downloadId);

                Message message = new Message();
                message.what = PROGRESS_UPDATE;
                Bundle bundle = new Bundle();
                bundle.putSerializable(PROGRESS_INFO, downloadInfo);
                bundle.putInt(POST_DOWNLOAD_ACTION, postDownloadAction);

                message.setData(bundle);
                progressHandler.sendMessage(message);
                // The snapshot is posted before this check, so the handler still receives the
                // final state. A paused download counts as terminal here and is treated as a
                // failure.
                if (downloadInfo.status == DownloadManager.STATUS_SUCCESSFUL
                        || downloadInfo.status == DownloadManager.STATUS_FAILED
                        || downloadInfo.status == DownloadManager.STATUS_PAUSED) {
                    timer.cancel();
                }
            }
        }, delay, 100);
    }

    /**
     * Rebuilds the tag buttons from scratch, so repeated calls from onResume do not stack
     * duplicates. A null tag list leaves the area empty.
     */
    private void populateTags(View view) {
        final WallpaperBean info = wallpaper;
        tagsLayout.removeAllViews();
        if (info.tags != null) {
            int size = info.tags.size();
            for (int i = 0; i < size; i++) {
                final String tag = info.tags.get(i);
                Button button = new Button(getContext());
                button.setAllCaps(false);

                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.button_height));

                layoutParams.setMargins((int) getResources().getDimension(R.dimen.theme_wallpaper_detail_flow_margin),
                        (int) getResources().getDimension(R.dimen.theme_wallpaper_detail_flow_margin),
                        (int) getResources().getDimension(R.dimen.theme_wallpaper_detail_flow_margin),
                        (int) getResources().getDimension(R.dimen.theme_wallpaper_detail_flow_margin));
                button.setLayoutParams(layoutParams);

                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.theme_wallpaper_detail_flow_text_size));
                button.setTextColor(getResources().getColor(R.color.wallpaper_detail_des_color));
                button.setBackgroundResource(R.drawable.theme_tag_bg_selector);
                // Each tag is shown with a leading '#'; a click opens the category list, passing
                // the raw tag as both the category and the id.
                button.setText("#" + tag);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), WallpaperCategoriesListActivity.class);
                        intent.putExtra("categories", tag);
                        intent.putExtra("id", tag);
                        EventTracker.logEvent("theme_store", "tag", tag);
                        ActivityLauncher.startActivitySafely(getContext(), intent);
                    }
                });
                // Inserting at index 0 reverses the order, so tags [a, b, c] appear as c, b, a.
                tagsLayout.addView(button, 0);
            }
        }
    }

    /**
     * Checks substrings in a fixed order, so a type such as "cc-by" gets the cc text. A type
     * matching none of the three leaves the view's current text unchanged.
     */
    private void setLicenseText(TextView lcText) {
        if (!TextUtils.isEmpty(wallpaper.licenseType)) {
            if (wallpaper.licenseType.contains("cc")) {
                lcText.setText(getString(R.string.theme_license_cc));
            } else if (wallpaper.licenseType.contains("copy")) {
                lcText.setText(getString(R.string.theme_license_copy));
            } else if (wallpaper.licenseType.contains("public")) {
                lcText.setText(getString(R.string.theme_license_public));
            }
        }
    }

    /**
     * Runs on the handler's thread for each polled snapshot. It updates the dialog, then sends
     * success or failure on to the matching handler.
     */
    private void handleProgress(ThemeStore.DownloadInfo downloadInfo, int postDownloadAction) {
        int status = downloadInfo.status;

        if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_SUCCESSFUL) {
            // Integer percent from byte counts: 512000 of 1024000 bytes gives 50, and the status
            // reads "500KB/1000KB" because the KB figures use integer division by 1024.
            int percent = (int) (downloadInfo.bytesSoFar * 100.0 / downloadInfo.totalSize);
            downloadProgressBar.setProgress(percent);
            percentText.setText(percent + "%");

            statusText.setText(downloadInfo.bytesSoFar / 1024 + "KB/" + downloadInfo.totalSize / 1024 + "KB");
        }

        // The polling timer stops after a terminal status, so in the normal case this branch runs
        // once per download.
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            onDownloadFinished(postDownloadAction);
        }

        if (status == DownloadManager.STATUS_FAILED || status == DownloadManager.STATUS_PAUSED) {
            onDownloadFailed();
        }
    }

    /**
     * Called on every resume, so favorite state changed elsewhere through the DAO is shown again
     * when the page comes back.
     */
    private void updateViews() {
        View view = getView();
        // Forces the favorite button's background to full opacity each time the page is refreshed.
        favoriteButton.getBackground().setAlpha(255);
        favoriteButton.setSelected(wallpaperStore.isFavorite(wallpaper.id));


        titleText.setText(wallpaper.title);
        descriptionText.setText(wallpaper.description);

        authorNameText.setText(wallpaper.authorName);
        authorHomepageText.setText(wallpaper.authorHomePage);
        authorDescriptionText.setText(wallpaper.authorDescription);

        populateTags(view);
        setupLicense(view);
    }

    /**
     * Closes the progress dialog, copies the downloaded stream into local storage through the DAO,
     * then runs the action picked when the download started.
     */
    private void onDownloadFinished(int postDownloadAction) {
        downloadDialog.dismiss();

        InputStream inputStream = wallpaperDownloader.openDownloadedStream(downloadId);

        // A missing stream ends the flow with a toast, and no action runs.
        if (inputStream == null) {
            if (getActivity() != null)
                Toast.makeText(getContext(), getString(R.string.theme_toast_image_download_fail), Toast.LENGTH_SHORT).show();
            return;
        }

        WallpaperDao wallpaperStore = WallpaperDao.getInstance(getContext());

        wallpaperStore.addLocalWallpaper(inputStream, wallpaper);

        // Each branch checks getActivity first, so a fragment that is no longer attached shows no
        // toast and starts no activity.
        switch (postDownloadAction) {
            case PostDownloadActions.SAVE:
                if (getActivity() != null)
                    Toast.makeText(getContext(), getString(R.string.theme_toast_has_benn_saved), Toast.LENGTH_SHORT).show();
                break;
            case PostDownloadActions.SET_AS_WALLPAPER:
                if (getActivity() != null)
                    applyWallpaper();
                break;
            case PostDownloadActions.PREVIEW:
                if (getActivity() != null) {
                    Intent intent = new Intent(getContext(), WallpaperPreviewActivity.class);
                    intent.putExtra("wallpaperInfo", wallpaper);
                    getContext().startActivity(intent);
                }
                break;
        }
    }

    /**
     * Splits the license type on '-' and shows each view whose id is "lc_" plus a part. For
     * "cc-by-sa" it looks up lc_cc, lc_by and lc_sa. Parts with no matching id give 0 from
     * getIdentifier and are skipped.
     */
    private void setupLicense(View view) {
        if (!TextUtils.isEmpty(wallpaper.licenseType)) {
            String[] parts = wallpaper.licenseType.split("-");
            for (int i = 0; i < parts.length; i++) {
                String p = parts[i];
                int id = getResources().getIdentifier("lc_" + p, "id", getContext().getPackageName());
                if (id > 0) {
                    view.findViewById(id).setVisibility(View.VISIBLE);
                }
            }
        }

        // The summary text comes from setLicenseText; the click listener sends the user to the
        // license link through onClick.
        TextView lcText = (TextView) view.findViewById(R.id.lc_text);
        setLicenseText(lcText);

        view.findViewById(R.id.license).setOnClickListener(this);
    }

    /**
     * Saving uses the SAVE action. The pending action is reset to SAVE first, so a permission
     * grant after this click saves and does not preview or set.
     */
    private void onDownloadClick() {
        EventTracker.logEvent("theme_store",
                "wallpaper_online_detail_page_action",
                "download_click");
        pendingPostDownloadAction = PostDownloadActions.SAVE;
        // An image already on disk only shows the saved toast. Otherwise checkOrRequestPermission
        // either allows the download to start now or leaves it to onRequestPermissionsResult.
        if (wallpaperStore.fileExists(wallpaper.localFilePath)) {
            Toast.makeText(getContext(), getString(R.string.theme_toast_has_benn_saved), Toast.LENGTH_SHORT).show();
        } else if (PermissionUtils.checkOrRequestPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)) {
            startDownload(PostDownloadActions.SAVE);
        }
    }

    /**
     * Previews right away when the file is already local; otherwise it downloads first, and
     * onDownloadFinished opens the preview.
     */
    private void onPreviewClick() {
        EventTracker.logEvent("theme_store",
                "wallpaper_online_detail_page_action",
                "preview");
        if (!wallpaperStore.fileExists(wallpaper.localFilePath)) {
            pendingPostDownloadAction = PostDownloadActions.PREVIEW;
            if (PermissionUtils.checkOrRequestPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)) {
                startDownload(PostDownloadActions.PREVIEW);
            }
        } else {
            Intent intent = new Intent(getContext(), WallpaperPreviewActivity.class);
            intent.putExtra("wallpaperInfo", this.wallpaper);
            getContext().startActivity(intent);
        }
    }

    /**
     * Applies the wallpaper right away when the file is already local; otherwise it downloads
     * first with SET_AS_WALLPAPER, and onDownloadFinished calls applyWallpaper.
     */
    private void onSetWallpaperClick() {
        EventTracker.logEvent("theme_store",
                "wallpaper_online_detail_page_action",
                "setting");
        if (!wallpaperStore.fileExists(wallpaper.localFilePath)) {
            pendingPostDownloadAction = PostDownloadActions.SET_AS_WALLPAPER;
            if (PermissionUtils.checkOrRequestPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)) {
                startDownload(PostDownloadActions.SET_AS_WALLPAPER);
            }
        } else {
            applyWallpaper();
        }
    }

    /**
     * Shows a blocking progress dialog, then sets the wallpaper on a Timer thread so the caller's
     * thread is not held up.
     */
    private void applyWallpaper() {
        createWallpaperDialog();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer is cancelled at the start of its first run, so the 100 ms period never
                // repeats and the body runs once.
                timer.cancel();
                try {
                    // After the wallpaper is set, the progress stays up for 1500 ms, the success
                    // state shows for 800 ms, and then the dialog closes.
                    LauncherUtils.setWallpaper(getActivity(), wallpaper.localFilePath);
                    try {
                        Thread.sleep(1500);
                        Log.e("xxx", "hhh");
                        Message message = new Message();

                        message.what = INNER_MSG_NOTIFY_SUCCESS;

                        // The view changes for the success state go through progressHandler, since
                        // this code runs on the Timer thread.
                        progressHandler.sendMessage(message);
                        Thread.sleep(800);
                        Log.e("xxx", "sleep");
                        setWallpaperDialog.dismiss();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                } catch (IOException e) {
                    // On any failure the dialog is closed without the success state.
                    e.printStackTrace();
                    setWallpaperDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    setWallpaperDialog.dismiss();
                }


            }
        }, 0, 100);
    }

    /**
     * Rebuilds the dialog views on each call and stores them in fields for the success message.
     * The dialog cannot be cancelled, so it stays until applyWallpaper dismisses it.
     */
    private void createWallpaperDialog() {
        View view = View.inflate(getContext(), R.layout.wallpaper_set_wallpaper_dialog, null);
        checkImageView = view.findViewById(R.id.check_image_view);
        successText = (TextView) view.findViewById(R.id.text);
        numberProgressBar = view.findViewById(R.id.progress);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SupportV7Dialog);
        builder.setView(view);
        builder.setCancelable(false);
        setWallpaperDialog = builder.show();
    }

    /**
     * Fetches the thumbnail through the shared Volley queue and stores it as the favorite's image;
     * network errors are ignored.
     */
    private void downloadThumbnail() {
        // Passing 0 for both maximum sizes asks Volley not to scale the decoded bitmap.
        ImageRequest imageRequest = new ImageRequest(wallpaper.thumbnailImage, new Response.Listener<Bitmap>() {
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
     * Inflates fresh views on each download, so the fields always point at the dialog that is
     * showing now.
     */
    private void showDownloadDialog() {
        downloadView = View.inflate(getContext(), R.layout.wallpaper_detail_download, null);
        downloadProgressBar = (ProgressBar) downloadView.findViewById(R.id.progress);
        percentText = (TextView) downloadView.findViewById(R.id.percent);
        statusText = (TextView) downloadView.findViewById(R.id.status);
        retryMessageText = (TextView) downloadView.findViewById(R.id.retry_message);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SupportV7Dialog);
        builder.setView(downloadView);
        builder.setNegativeButton(this.getString(
                R.string.download_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        //调用Store的cancel方法
                        progressTimer.cancel();
                        // Cancelling stops polling first, so no later snapshot reaches the closed
                        // dialog, and then removes the queued download.
                        wallpaperDownloader.removeDownload(downloadId);
                        dialog.dismiss();
                    }
                }

        );
        builder.setPositiveButton(getString(R.string.theme_download_dialog_retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Retry starts a whole new download with the last action, which opens a new dialog
                // and gets a new download id.
                startDownload(postDownloadAction);
            }
        });
        // Back cannot close the dialog, so it ends only through cancel, retry or a finished
        // download.
        builder.setCancelable(false);

        downloadDialog = builder.show();
        // The retry button stays hidden until onDownloadFailed reveals it.
        downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
    }

    private void onDownloadFailed() {
        // Removes the download before offering a retry, so a retry enqueues a new one.
        wallpaperDownloader.removeDownload(downloadId);
        retryMessageText.setVisibility(View.VISIBLE);
        downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
    }

    /**
     * Handles clicks for every view this fragment registers, including the share rows and the
     * license row.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download:
                onDownloadClick();
                break;
            case R.id.favorite:
                EventTracker.logEvent("theme_store",
                        "wallpaper_online_detail_page_action",
                        "favorite");
                // Toggling flips the button first and then mirrors its new state into the bean,
                // the menu title and the DAO. Adding a favorite also stores its thumbnail.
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
            case R.id.set_as_wallpaper:
                onSetWallpaperClick();
                break;
            // Opens the license link in whatever app handles ACTION_VIEW; errors such as a missing
            // handler are dropped.
            case R.id.license:
                try {
                    Uri uri = Uri.parse(wallpaper.licenseLink);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                }
                break;
            case R.id.framelayout_wallpaper_preview:
                onPreviewClick();
                break;
            case R.id.user_homepage:
                try {
                    Uri uri = Uri.parse(wallpaper.authorHomePage);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                }
                break;
            // The first two rows share straight to the top two sorted targets. The session is kept
            // so onDestroy can cancel it.
            case R.id.line_share1:
                shareRequest = shareHelper.shareLink(shareTargets.get(0), wallpaper.title, ShareDialog.SOURCE_WALLPAPER, wallpaper.id, wallpaper.previewImage, new Handler());
                break;
            case R.id.line_share2:
                shareRequest = shareHelper.shareLink(shareTargets.get(1), wallpaper.title, ShareDialog.SOURCE_WALLPAPER, wallpaper.id, wallpaper.previewImage, new Handler());
                break;
            case R.id.line_share3:
                // The third row opens the full share chooser dialog.
                new ShareDialog(wallpaper.previewImage, getContext(), ShareDialog.SOURCE_WALLPAPER, wallpaper.id, wallpaper.title).show();
                break;
        }
    }

    /**
     * Reads the wallpaper and sets up the DAO and downloader before any view or menu callback uses
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        wallpaperStore = WallpaperDao.getInstance(getContext());
        wallpaper = (WallpaperBean) args.getSerializable("wallpaper");
        wallpaperDownloader = new ThemeStore(getContext());

        // Without this the fragment would not receive onCreateOptionsMenu, and favoriteMenuItem
        // would stay null.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.wallpaper_detail_menu, menu);
        // Finds the favorite entry by position: the third item in the submenu of the first menu
        // item. Reordering the menu resource breaks this.
        favoriteMenuItem = menu.getItem(0).getSubMenu().getItem(2);
        if (wallpaper.isFavorite) {
            favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
        } else {
            favoriteMenuItem.setTitle(getString(R.string.action_favorite));
        }
    }

    private View numberProgressBar;

    /**
     * Inflates without a parent, wires the share rows, preview, author and action views to this
     * fragment, and loads the preview image.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallpaper_detail_viewpager_item, null);

        shareHelper = new ShareDispatcher(getContext());
        // Only the first two entries of the sorted list get their own rows.
        shareTargets = shareHelper.sortTargets(shareHelper.queryShareTargets());

        shareLayout1 = (LinearLayout) view.findViewById(R.id.line_share1);
        ImageView shareImg1 = (ImageView) view.findViewById(R.id.share_app1);
        TextView shareText1 = (TextView) view.findViewById(R.id.share_text1);

        if (shareTargets.get(0) != null) {
            shareImg1.setImageDrawable(shareTargets.get(0).getIcon());
            shareText1.setText(shareTargets.get(0).getLabel());
        }

        shareLayout2 = (LinearLayout) view.findViewById(R.id.line_share2);
        ImageView shareImg2 = (ImageView) view.findViewById(R.id.share_app2);
        TextView shareText2 = (TextView) view.findViewById(R.id.share_text2);
        if (shareTargets.get(1).getIcon() != null) {
            shareImg2.setImageDrawable(shareTargets.get(1).getIcon());
            shareText2.setText(shareTargets.get(1).getLabel());
        }

        shareLayout3 = (LinearLayout) view.findViewById(R.id.line_share3);

        shareLayout1.setOnClickListener(this);
        shareLayout2.setOnClickListener(this);
        shareLayout3.setOnClickListener(this);

        previewImageView = (ImageView) view.findViewById(R.id.previewImage);

        // Without a remote preview URL, the local file is loaded at half size.
        if (TextUtils.isEmpty(wallpaper.previewImage)) {
            Glide.with(getActivity())
                    .load(wallpaper.localFilePath)
                    .sizeMultiplier(0.5f)
                    .into(previewImageView);
        } else {
            Glide.with(getActivity())
                    .load(wallpaper.previewImage)
                    .into(previewImageView);
        }


        titleText = (TextView) view.findViewById(R.id.title);
        descriptionText = (TextView) view.findViewById(R.id.description);

        view.findViewById(R.id.set_as_wallpaper).setOnClickListener(this);

        authorNameText = (TextView) view.findViewById(R.id.user_name);
        authorHomepageText = (TextView) view.findViewById(R.id.user_homepage);
        authorHomepageText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        authorHomepageText.setText(wallpaper.authorHomePage);
        authorDescriptionText = (TextView) view.findViewById(R.id.user_description);

        favoriteButton = (ImageView) view.findViewById(R.id.favorite);
        favoriteButton.setOnClickListener(this);

        TextView downloadCountText = (TextView) view.findViewById(R.id.downloads_count);
        downloadCountText.setText(wallpaper.downloadCount + "");

        tagsLayout = (FlowLayout) view.findViewById(R.id.tags);

        view.findViewById(R.id.license).setOnClickListener(this);

        view.findViewById(R.id.download).setOnClickListener(this);
        view.findViewById(R.id.user_homepage).setOnClickListener(this);
        view.findViewById(R.id.framelayout_wallpaper_preview).setOnClickListener(this);

        refreshLayout = (SwipeRefreshGlobalLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh only stops its spinner at once; it reloads nothing.
        refreshLayout.setOnRefreshListener(new SwipeRefreshGlobalLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                stopRefresh();
            }
        });


        return view;
    }

    /**
     * Closes any open dialog before teardown; dismissal errors are logged and skipped.
     */
    @Override
    public void onDestroy() {
        try {
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
            if (setWallpaperDialog != null && setWallpaperDialog.isShowing()) {
                setWallpaperDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("WallpaperDetailFragment", "Fail dismiss dialog");
        }

        // Stops the latest polling timer so no snapshot is posted after the fragment is gone.
        if (progressTimer != null) {
            progressTimer.cancel();
        }

        if (shareRequest != null) {
            shareRequest.cancel("cancel share");
        }

        super.onDestroy();
    }

    /**
     * Menu versions of download, favorite and set-as-wallpaper. The favorite toggle here matches
     * onClick but logs no event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_download:
                onDownloadClick();
                break;
            case R.id.action_favorite:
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
            case R.id.action_set_as_wallpaper:
                onSetWallpaperClick();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the first grant result is checked, since each request asks for a single permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A grant here starts a download with the action of the button that asked for the
            // permission.
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownload(pendingPostDownloadAction);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViews();
    }

    /**
     * Logs the screen only when the page's menu is made visible.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            EventTracker.logScreen("wallpaper_online_detail_page");
        }
    }

    /**
     * Follow-up actions after a download, read by the switch in onDownloadFinished.
     */
    private class PostDownloadActions {
        static final int SAVE = 0;
        static final int SET_AS_WALLPAPER = 1;
        static final int PREVIEW = 2;
    }

    /**
     * Ends the refresh spinner that onRefresh starts.
     */
    private void stopRefresh() {
        refreshLayout.setRefreshing(false);
    }
}
