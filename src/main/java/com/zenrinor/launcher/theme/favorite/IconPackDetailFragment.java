/*
 * Shows one icon pack's detail page: swipeable preview images, title, summary, download count, and
 * a control button and menu that act according to the integer state field. In state 0 the control
 * button first tries to open the pack's store URL. If that throws, it enqueues a direct download,
 * shows a progress dialog and polls the download with a Timer. The Timer posts each snapshot to a
 * Handler, which updates the dialog. A successful download copies the file into the icon pack
 * folder, registers the pack locally, and then either marks it ready to apply or applies it at
 * once. onResume re-derives the installed or in-use state each time the page returns.
 */
package com.zenrinor.launcher.theme.favorite;

import android.Manifest;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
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
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.theme.ThemePageTransformer;
import com.zenrinor.launcher.theme.ThemeResourceHelper;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.nativead.ThemeStore;
import com.zenrinor.launcher.theme.view.ThemeViewPager;
import com.zenrinor.launcher.theme.wallpaper.IconPackDao;
import com.zenrinor.launcher.util.FileUtils;
import com.zenrinor.launcher.util.NetworkHelper;
import com.zenrinor.launcher.util.PermissionUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.themelauncher.pokemon.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class IconPackDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Only setState writes this. refreshState can raise it to 3 or 4 but never lowers it, so a
     * running download keeps state 1 across resumes.
     */
    private int state = 0; //0 download, 1 downloading, 2 downloaded, 3 installed, 4 in use
    private TextView controlButton;
    private IconPackBean iconPack;
    private ImageButton favoriteButton;
    private ArrayList<View> previewViews;
    private ViewPager viewPager;
    /**
     * Holds the IconPackDao instance, not the launcher's ThemeManager; onDownloadSuccess uses it
     * to register the pack and store its thumbnails.
     */
    private IconPackDao themeManager;

    private ThemeStore downloader;
    /**
     * DownloadManager id of the latest enqueue. The progress timer, the cancel and retry handlers
     * and saveApk all act on whatever id is stored here when they run.
     */
    private long downloadId;
    private AlertDialog downloadDialog;
    private TextView retryMessageView;
    private ProgressBar downloadProgress;
    private TextView percentView;
    private TextView statusView;
    private View downloadView;
    private TextView titleView;
    private SwipeRefreshGlobalLayout swipeRefreshLayout;
    private TextView descriptionView;
    private MenuItem favoriteMenuItem;
    private ProgressBar previewProgress;

    /**
     * Message code that the progress timer posts and the handler below recognises; other codes are
     * ignored.
     */
    private static final int MSG_PROGRESS_UPDATE = 1001;

    /**
     * Only the bean goes into the arguments bundle, so IconPackBean must be Serializable; onCreate
     * reads it back, which also covers fragment recreation.
     */
    public static IconPackDetailFragment newInstance(int from, IconPackBean iconPackBean) {
        IconPackDetailFragment fragment = new IconPackDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("iconPack", iconPackBean);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Polls the DownloadManager entry every 100 ms after an initial delay of internal ms, on the
     * Timer's own background thread. Each snapshot and the postAction travel in a Message to
     * handler, so the UI updates run on the handler's looper. Every call creates a separate Timer.
     */
    private void startProgressTimer(long internal, final long id, final int postAction) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final ThemeStore.DownloadInfo info = downloader.queryDownloadInfo(id);
                Message m = new Message();
                m.what = MSG_PROGRESS_UPDATE;
                Bundle bundle = new Bundle();
                bundle.putSerializable("progressInfo", info);
                bundle.putInt("postDownloadAction", postAction);
                m.setData(bundle);
                handler.sendMessage(m);
                // Cancels after the final message is sent, so the handler still sees the final
                // update.
                if (info.status != DownloadManager.STATUS_RUNNING
                        && info.status != DownloadManager.STATUS_PENDING) {
                    timer.cancel();
                }
            }
        }, internal, 100);
    }

    /**
     * Runs on the handler's thread. Example: bytesSoFar 512000 and totalSize 2048000 give
     * (100.0*512000)/2048000 = 25, shown as "25%" and "500KB/2000KB" because the byte counts are
     * integer-divided by 1024.
     */
    private void updateProgress(ThemeStore.DownloadInfo info, int postAction) {
        if (info.status == DownloadManager.STATUS_SUCCESSFUL
                || info.status == DownloadManager.STATUS_RUNNING) {
            int progress = (int) ((100.0 * info.bytesSoFar) / info.totalSize);
            downloadProgress.setProgress(progress);
            percentView.setText(progress + "%");
            statusView.setText((info.bytesSoFar / 1024) + "KB/" + (info.totalSize / 1024) + "KB");
        }

        // A successful status has already stopped the timer, because it is neither running nor
        // pending, so this branch fires once per download.
        if (info.status == DownloadManager.STATUS_SUCCESSFUL) {
            Log.d("ppppp", "download success");
            onDownloadSuccess(postAction);
        }

        // Paused is handled like failed. The timer has also stopped polling it, so the download
        // would never be seen again unless the user retries.
        if (info.status == DownloadManager.STATUS_FAILED
                || info.status == DownloadManager.STATUS_PAUSED) {
            showRetry();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favorite:
                toggleFavorite();
                break;
            case R.id.controlBtn:
                performControlAction();
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on state: 0 starts a download once storage permission is held, 1 ignores taps, 2
     * and 3 apply the pack, and 4 (in use) or any other value does nothing.
     */
    private void performControlAction() {
        switch (state) {
            case 0:
                //starDownload
                if (!PermissionUtils.checkOrRequestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 10)) {
                    return;
                }
                startDownload(0);
                break;
            case 1:
                //downloading
                break;
            case 2:
            case 3:
                //apply theme
                applyTheme();
                break;
            default:
                break;
        }
    }

    /**
     * Prefers handing off to the store app. The direct download, with its state change, dialog and
     * polling, happens only when that hand-off throws.
     */
    private void startDownload(int postAction) {
        try {
            openGooglePlay(iconPack.gpUrl);
        } catch (Exception e) {
            // The hand-off throws for an empty gpUrl, or from startActivity when no app matches
            // the store intent.
            if (!downloader.isDownloadManagerEnabled()) {
                downloader.showDisabledDialog();
            } else {
                setState(1);
                showDownloadDialog();
                // The file name is the last path segment of pkgName, as File.getName returns it;
                // for a plain package name that is the whole string.
                downloadId = downloader.enqueueDownload(iconPack.zipUrl, iconPack.title, iconPack.summary,
                        new File(iconPack.pkgName).getName());
                // The first poll comes 100 ms after enqueueing.
                startProgressTimer(100, downloadId, postAction);
            }
        }
    }

    /**
     * setPackage pins the ACTION_VIEW intent to the Play Store package, so startActivity throws
     * ActivityNotFoundException when that app is absent instead of falling back to a browser.
     */
    private void openGooglePlay(String gpUrl) {
        if (TextUtils.isEmpty(gpUrl)) {
            throw new IllegalArgumentException("gpUrl is null:" + gpUrl);
        }
        Intent gpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gpUrl));
        gpIntent.setPackage("com.android.vending");
        startActivity(gpIntent);
    }

    /**
     * Applies the pack by relaunching this app's own launch intent with a theme_apply extra naming
     * the pack, then finishing the hosting activity so the launcher comes to the front.
     */
    private void applyTheme() {
        EventTracker.logEvent("theme_online_detail_page_action", "apply");
        PackageManager localPackageManager = getActivity().getPackageManager();
        Intent launcherIntent = localPackageManager.getLaunchIntentForPackage(getActivity().getPackageName());
        launcherIntent.putExtra("theme_apply", iconPack.pkgName);
        startActivity(launcherIntent);
        getActivity().finish();
    }

    /**
     * The dialog is dismissed first, then the downloaded file is copied and the pack registered,
     * so the local record exists before any state change or apply.
     */
    private void onDownloadSuccess(int postAction) {
        downloadDialog.dismiss();
        // saveApk reads the file through the current downloadId, so it must run before any new
        // download replaces that id.
        saveApk(iconPack.pkgName);
        themeManager.addLocalIconPack(iconPack);

        ThemeManager launcherTheme = LauncherApp.getInstance(getActivity()).getThemeManager();
        // When the app has no ThemeManager, the thumbnails are neither pushed to it nor stored in
        // the DAO, but the pack is still registered above.
        if (launcherTheme != null) {
            launcherTheme.setIconPackIcons(iconPack.pkgName, iconPack.thumbnails);
            themeManager.setThumbnails(iconPack.pkgName, iconPack.thumbnails);
        }

        // postAction 0 leaves the user on this page in the ready-to-apply state. 1 applies at
        // once, the same way applyTheme does. Any other value only saves and registers.
        switch (postAction) {
            case 0:
                setState(2);
                break;
            case 1:
                PackageManager localPackageManager = getActivity().getPackageManager();
                Intent launcherIntent = localPackageManager.getLaunchIntentForPackage(getActivity().getPackageName());
                launcherIntent.putExtra("theme_apply", iconPack.pkgName);
                startActivity(launcherIntent);
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * Flips the button's selected flag and mirrors the new value into the bean, the menu title and
     * the DAO. Adding a favourite also fetches the first thumbnail for local storage. It needs
     * favoriteMenuItem, which onCreateOptionsMenu assigns.
     */
    private void toggleFavorite() {
        EventTracker.logEvent("theme_online_detail_page_action", "favorite");
        favoriteButton.setSelected(!favoriteButton.isSelected());
        if (favoriteButton.isSelected()) {
            iconPack.isFavorite = true;
            favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
            IconPackDao.getInstance(getContext()).addFavorite(iconPack);
            loadThumbnail();
        } else {
            iconPack.isFavorite = false;
            favoriteMenuItem.setTitle(getString(R.string.action_favorite));
            IconPackDao.getInstance(getContext()).removeFavorite(iconPack, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance.
        iconPack = (IconPackBean) getArguments().getSerializable("iconPack");
        themeManager = IconPackDao.getInstance(getContext());
        downloader = new ThemeStore(getContext());
        previewViews = new ArrayList<>();
        // Preview views are built here, before any layout exists, so the pager adapter created in
        // onCreateView receives an already filled list. Null or empty thumbnails leave the pager
        // empty.
        if (iconPack.thumbnails != null && iconPack.thumbnails.size() > 0) {
            final int count = iconPack.thumbnails.size();
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.theme_preview_width),
                        (int) getResources().getDimension(R.dimen.theme_preview_height)));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Copied into a final local so the Glide callback can compare it with the last
                // index.
                final int index = i;
                Glide.with(getContext()).load(iconPack.thumbnails.get(i))
                        .into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageView) {
                            @Override
                            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                                super.onResourceReady(resource, transition);
                                // hide the loading indicator once the last preview is in
                                if (previewProgress != null && index == count - 1) {
                                    previewProgress.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                previewViews.add(imageView);
            }
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.iconpack_detail_menu, menu);
        // Depends on the menu resource's layout: the third entry inside the submenu of the first
        // top-level item.
        favoriteMenuItem = menu.getItem(0).getSubMenu().getItem(2);
        if (iconPack.isFavorite) {
            favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
        } else {
            favoriteMenuItem.setTitle(getString(R.string.action_favorite));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.icon_pack_detail_activity_content, null);
        favoriteButton = (ImageButton) view.findViewById(R.id.favorite);
        favoriteButton.setOnClickListener(this);
        // Forces the button background drawable to full opacity.
        favoriteButton.getBackground().setAlpha(255);
        favoriteButton.setSelected(iconPack.isFavorite);
        viewPager = (ThemeViewPager) view.findViewById(R.id.viewpager);
        titleView = (TextView) view.findViewById(R.id.title);
        previewProgress = (ProgressBar) view.findViewById(R.id.preview_progress);
        titleView.setText(iconPack.title);
        descriptionView = (TextView) view.findViewById(R.id.theme_description);
        ((TextView) view.findViewById(R.id.downloads_count)).setText(iconPack.downloadNum);
        descriptionView.setText(iconPack.summary);
        controlButton = (TextView) view.findViewById(R.id.controlBtn);
        controlButton.setOnClickListener(this);
        // getDimension already returns pixels for the current density.
        final int margin = (int) getResources().getDimension(R.dimen.theme_detail_viewpager_pager_margin);
        viewPager.setPageMargin(margin);
        // The adapter receives the same list that onCreate filled, not a copy.
        viewPager.setAdapter(new PreviewPagerAdapter(previewViews));
        swipeRefreshLayout = (SwipeRefreshGlobalLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshGlobalLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads nothing here; it only stops the spinner straight away.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        viewPager.setPageTransformer(false, new ThemePageTransformer());
        // With exactly three previews, the pager opens on the middle one instead of the first.
        if (previewViews.size() == 3) {
            viewPager.setCurrentItem(1);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        try {
            // Dismissing a dialog that is still showing before the activity goes away avoids
            // leaking its window. Any exception here is logged and swallowed so super.onDestroy
            // still runs.
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("ThemeDetailFragment", "Fail dismiss dialog");
        }
        super.onDestroy();
    }

    /**
     * Builds a new dialog on every call and reassigns the progress, percent, status and retry
     * views that updateProgress and showRetry write to.
     */
    private void showDownloadDialog() {
        downloadView = View.inflate(getContext(), R.layout.wallpaper_detail_download, null);
        downloadProgress = (ProgressBar) downloadView.findViewById(R.id.progress);
        percentView = (TextView) downloadView.findViewById(R.id.percent);
        statusView = (TextView) downloadView.findViewById(R.id.status);
        retryMessageView = (TextView) downloadView.findViewById(R.id.retry_message);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SupportV7Dialog);
        builder.setView(downloadView);
        builder.setNegativeButton(getString(R.string.download_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Stop download
                downloader.removeDownload(downloadId);
                //Back to 0
                setState(0);
                dialog.dismiss();
            }
        });
        // Retry closes this dialog and calls startDownload again, which builds a fresh dialog and
        // a new poller.
        builder.setPositiveButton(getString(R.string.theme_download_dialog_retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startDownload(0);
            }
        });

        // The dialog cannot be cancelled with back or by touching outside, so only its buttons,
        // onDownloadSuccess or onDestroy close it.
        builder.setCancelable(false);
        downloadDialog = builder.show();
        // getButton only returns a button after show(). The retry button stays hidden until
        // showRetry reveals it.
        Button reDownloadButton = downloadDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        reDownloadButton.setVisibility(View.GONE);
    }

    /**
     * Fetches the first remote thumbnail with Volley and has the DAO save the bitmap for the
     * favourite. A pack without thumbnails is skipped.
     */
    private void loadThumbnail() {
        if (iconPack.thumbnails == null || iconPack.thumbnails.isEmpty()) {
            return;
        }
        // A max width and height of 0 tell Volley's ImageRequest to decode the image without
        // downscaling.
        NetworkHelper.getInstance(getContext()).addToRequestQueue(new ImageRequest(iconPack.thumbnails.get(0),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        try {
                            IconPackDao.getInstance(getContext()).saveThumbnail(iconPack, response);
                        } catch (Exception e) {
                            // A failure while saving only shows a toast. The favourite entry added
                            // before this call stays in place.
                            Toast.makeText(getContext(), "Fail download thumbnail", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Apply and download both route through performControlAction, so they follow the same
        // state rules as the control button.
        switch (item.getItemId()) {
            case R.id.action_apply_theme:
                performControlAction();
                break;
            case R.id.action_download:
                // States 2, 3 and 4 all mean the pack is already on the device and only show a
                // toast. States 0 and 1 go to performControlAction.
                if (state == 2 || state == 3) {
                    Toast.makeText(getContext(), getString(R.string.theme_the_icon_pack_have_done_download), Toast.LENGTH_SHORT).show();
                } else if (state == 4) {
                    Toast.makeText(getContext(), getString(R.string.theme_the_icon_pack_have_done_download), Toast.LENGTH_SHORT).show();
                } else {
                    performControlAction();
                }
                break;
            case R.id.action_favorite:
                toggleFavorite();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when a download fails or pauses. It removes that DownloadManager entry, shows the
     * retry message and button, and resets the state to 0, so a retry enqueues a brand-new
     * download.
     */
    private void showRetry() {
        downloader.removeDownload(downloadId);
        retryMessageView.setVisibility(View.VISIBLE);
        Button reDownloadButton = downloadDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        reDownloadButton.setVisibility(View.VISIBLE);
        setState(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Matches the request code passed to checkOrRequestPermission in performControlAction.
            case 10: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownload(0);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshState();
    }

    /**
     * The in-use check comes first, so a pack that is both installed and current shows state 4. If
     * neither check matches, state is left as it was.
     */
    public void refreshState() {
        if (LauncherApp.getInstance(getContext()).getThemeManager().getCurrentThemePackage().equals(iconPack.pkgName)) {
            setState(4);
        } else if (ThemeResourceHelper.isThemeInstalled(getContext(), iconPack.pkgName, "theme_type_icon_pack")
                || ActivityLauncher.isPackageInstalled(getContext(), iconPack.pkgName)) {
            setState(3);
        }
    }

    /**
     * Stores the state and restyles controlButton to match, so it must not run before onCreateView
     * assigns that button. States 2 and 3 look identical, and 0, 1 and 4 change only the text.
     */
    public void setState(int state) {
        this.state = state;
        switch (this.state) {
            case 0:
                controlButton.setText(R.string.theme_control_download);
                break;
            case 1:
                controlButton.setText(R.string.theme_control_downloading);
                break;
            case 2:
                controlButton.setText(R.string.theme_control_apply);
                controlButton.setTextColor(Color.WHITE);
                controlButton.setBackgroundResource(R.drawable.theme_detail_page_set_wallpaper_btn_selector);
                break;
            case 3:
                controlButton.setText(R.string.theme_control_apply);
                controlButton.setTextColor(Color.WHITE);
                controlButton.setBackgroundResource(R.drawable.theme_detail_page_set_wallpaper_btn_selector);
                break;
            case 4:
                controlButton.setText(R.string.theme_control_using);
                break;
            default:
                break;
        }
    }

    /**
     * Pages over the prebuilt preview views instead of inflating them per position. Each view is
     * added to the pager when it is instantiated and removed again when destroyed.
     */
    class PreviewPagerAdapter extends PagerAdapter {
        private ArrayList<View> pages;

        public PreviewPagerAdapter(ArrayList<View> pages) {
            this.pages = pages;
        }

        @Override
        public float getPageWidth(int position) {
            return 1f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Copies the finished download into the icon pack directory as packageName + ".apk". Nothing
     * is written when the download cannot be opened.
     */
    public void saveApk(String packageName) {
        InputStream inputStream = downloader.openDownloadedStream(downloadId);
        if (inputStream != null) {
            FileUtils.saveStreamToFile(inputStream, AppConfig.ThemePaths.ICON_PACK_DIR, packageName + ".apk");
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. It turns the timer's
     * messages back into updateProgress calls.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_PROGRESS_UPDATE) {
                ThemeStore.DownloadInfo info = (ThemeStore.DownloadInfo) msg.getData().getSerializable("progressInfo");
                int postAction = msg.getData().getInt("postDownloadAction");
                updateProgress(info, postAction);
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }
}
