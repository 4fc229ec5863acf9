/*
 * Shows one theme's detail page: a swipeable preview pager, the description, a control button
 * whose label follows a download/apply/in-use state, favoriting, share shortcuts and three
 * randomly picked recommended themes. The theme arrives serialized in the fragment arguments.
 * onCreate builds the preview image views either from remote thumbnail URLs or from a locally
 * loaded theme model, and onCreateView binds them and the rest of the layout. Downloading first
 * tries to open the theme's store page. If that throws, it falls back to a system download that a
 * Timer polls every 100 ms and hands to a Handler, which updates the dialog and, on success, saves
 * the file, the wallpaper and a local record. onResume refreshes the control state and fetches
 * recommendations while none are loaded.
 */
package com.zenrinor.launcher.theme.favorite;

import android.Manifest;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.AppConfig;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.customview.refreshview.SwipeRefreshGlobalLayout;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.share.ShareDialog;
import com.zenrinor.launcher.share.ShareDispatcher;
import com.zenrinor.launcher.share.ShareItem;
import com.zenrinor.launcher.share.session.ShareSession;
import com.zenrinor.launcher.theme.OurThemeModel;
import com.zenrinor.launcher.theme.ThemeDetailActivity;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.theme.ThemePageTransformer;
import com.zenrinor.launcher.theme.ThemeResourceHelper;
import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.nativead.RandomUtil;
import com.zenrinor.launcher.theme.nativead.ThemeStore;
import com.zenrinor.launcher.theme.view.ThemeViewPager;
import com.zenrinor.launcher.theme.wallpaper.ThemeDao;
import com.zenrinor.launcher.theme.wallpaper.WallpaperDao;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so every clickable view registered in onCreateView is
 * dispatched by id through the single onClick switch.
 */
public class ThemeDetailFragment extends BaseFragment implements View.OnClickListener {
    private static String promoteUrl = "https://api.themes.example:3001/promote";
    /**
     * Every newInstance call stores the endpoint under the theme's tag in this static map, which
     * all instances share. loadThemes looks the endpoint up by tag, so a tag that never went
     * through newInstance yields a null URL.
     */
    public static HashMap<String, String> promoteUrls = new HashMap<>();

    private static final int PERMISSION_REQUEST_CODE_STORAGE = 10;
    /**
     * Post-download actions travel through the polling timer and the handler message to
     * onDownloadFinished. NONE only switches the button to apply, while APPLY relaunches the app
     * with the theme.
     */
    private static final int POST_DOWNLOAD_ACTION_NONE = 0;
    private static final int POST_DOWNLOAD_ACTION_APPLY = 1;

    /**
     * Built once in onCreate and shared with PreviewPagerAdapter, so the same view objects are
     * added to and removed from the pager.
     */
    private ArrayList<View> previewViews;
    private ViewPager viewPager;
    private TextView titleView;
    private TextView descriptionView;
    private TextView controlButton;
    private ImageButton favoriteButton;
    private MenuItem favoriteMenuItem;
    private SwipeRefreshGlobalLayout swipeRefreshLayout;
    private ProgressBar previewProgress;
    private CheckBox showShareCheck;
    private Button cancelShareButton;
    private Button shareButton;
    private FrameLayout shareBottomLayout;
    /**
     * Kept so that onDestroy can cancel a share started from the first two share lines.
     */
    ShareSession shareSession;
    private ImageView recommendedOne;
    private ImageView recommendedTwo;
    private ImageView recommendedThree;
    private LinearLayout shareLine1;
    private LinearLayout shareLine2;
    private LinearLayout shareLine3;
    private View recommendedDes;
    private View downloadView;
    private TextView retryMessage;
    private ProgressBar downloadProgress;
    private TextView percentView;
    private TextView statusView;
    private android.support.v7.app.AlertDialog downloadDialog;
    private ShareDispatcher shareManager;
    private List<ShareItem> shareTargets;
    private ThemeBean currentTheme;
    /**
     * Used for every enqueue, progress query, stream open and removal, each keyed by downloadId.
     */
    private ThemeStore themeDownloader;

    private ThemeDao themeStore;
    private ThemeManager themeManager;
    private View recommendedContainer;
    /**
     * Holds the last non-empty recommendation batch. randomPicks indexes into it, and onResume
     * reloads only while it is empty.
     */
    private ArrayList<ThemeBean> themeList = new ArrayList<ThemeBean>();
    /**
     * Drives controlButton and the menu actions, with values 0 to 4 as listed in setActionState.
     * It is only ever changed through setActionState.
     */
    private int actionState = 0;
    /**
     * Id of the most recently enqueued download. The cancel button, showRetry and extractApk all
     * act on this value, so a new download replaces the one they refer to.
     */
    private long downloadId;
    /**
     * Holds the most recently scheduled polling timer. Each fallback download creates a new one,
     * and only this latest one is cancelled by the dialog's cancel button or by onDestroy.
     */
    private Timer progressTimer;
    /**
     * Set and cleared by handler messages 1 and 2. While it is true, onClick treats the page as
     * busy and ignores favorite, control and share-line taps.
     */
    private boolean downloading = false;
    private String tag;   //the tag of the theme
    /**
     * Slot i of these three arrays forms one recommended card, which bindRecommended fills from
     * themeList at randomPicks[i].
     */
    private ImageView[] recommendedImages = new ImageView[3];
    private TextView[] recommendedTitles = new TextView[3];
    private TextView[] recommendedDownloads = new TextView[3];
    private ArrayList<Integer> randomPickList = new ArrayList<>();
    /**
     * Indices into themeList for the recommended cards. There are four slots because
     * pickRecommended draws one more index than the card count, but only the first three are read.
     */
    private int[] randomPicks = new int[4];

    /**
     * The theme is passed through the arguments bundle so it survives fragment recreation. Its tag
     * is registered in promoteUrls before the fragment is returned.
     */
    public static ThemeDetailFragment newInstance(int position, ThemeBean theme) {
        ThemeDetailFragment f = new ThemeDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("theme", theme);
        f.setArguments(args);

        promoteUrls.put(theme.tag, promoteUrl);
        return f;
    }

    /**
     * Maps each element of the response's data array to a ThemeBean. Every field is read with
     * getString or getJSONArray, so any missing key throws JSONException and discards the whole
     * batch; loadThemes turns that into hiding the recommendations.
     */
    private ArrayList<ThemeBean> parseThemes(JSONObject response)throws JSONException{
        JSONArray themesJSON = response.getJSONArray("data");
        int length = themesJSON.length();
        ArrayList<ThemeBean> themes = new ArrayList<ThemeBean>();
        for(int i=0;i<length;i++){
            ThemeBean theme = new ThemeBean();

            JSONObject themeJSON = themesJSON.getJSONObject(i);
            theme.title = themeJSON.getString("title");
            theme.themeCover = themeJSON.getString("promoteImg");
            theme.pkgName = themeJSON.getString("pname");
            theme.author = themeJSON.getString("author");
            theme.summary = themeJSON.getString("summary");
            theme.logo = themeJSON.getString("logo");
            theme.img = themeJSON.getString("timg");
            theme.gpUrl = themeJSON.getString("gpurl");
            theme.zipUrl = themeJSON.getString("zipurl");
            theme.downloadNum = themeJSON.getString("dcount");
            JSONArray thumnails = themeJSON.getJSONArray("dimg");
            theme.tag = themeJSON.getString("tag");

            ArrayList<String> thumnailsToBeShown = new ArrayList<String>();
            for (int j = 0;j<thumnails.length();j++){
                String thumnail = thumnails.getString(j);
                // Rewrites each preview URL by replacing the substring original.jpg with a fixed
                // different file name. URLs without that substring pass through unchanged.
                thumnail = thumnail.replace("original.jpg", "360x640x100x0x0x1.jpg");
                thumnailsToBeShown.add(thumnail);
            }

            theme.thumbnails = thumnailsToBeShown;
            // The favorite flag comes from the local DAO by package name, not from the server.
            theme.isFavorite = themeStore.isFavorite(theme.pkgName);
            themes.add(theme);
        }

        return themes;
    }

    /**
     * Polls the download on a Timer thread every 100 ms after the given initial delay. That thread
     * cannot touch views, so each result is packed into a Message and handed to handler, which
     * calls updateProgress.
     */
    private void scheduleProgressPolling(long delay, final long id, final int postDownloadAction){
        final Timer timer = new Timer();
        progressTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ThemeStore.DownloadInfo info = themeDownloader.queryDownloadInfo(id);

                Message msg = new Message();
                msg.what = DOWNLOAD_PROGRESS_UPDATE;

                Bundle data = new Bundle();
                data.putSerializable("progressInfo", info);
                data.putInt("postDownloadAction", postDownloadAction);
                msg.setData(data);
                // The message is sent before the terminal-status check, so the final successful,
                // failed or paused state still reaches updateProgress before the timer stops.
                handler.sendMessage(msg);

                // Paused counts as terminal along with success and failure, and updateProgress
                // shows the retry UI for it.
                if(info.status == DownloadManager.STATUS_SUCCESSFUL || info.status == DownloadManager.STATUS_FAILED
                        || info.status == DownloadManager.STATUS_PAUSED){
                    timer.cancel();
                }
            }
        }, delay, 100);
    }

    private static final int DOWNLOAD_PROGRESS_UPDATE = 1001;
    private static final int DOWNLOAD_REQUEST_SENT = 1;
    private static final int DOWNLOAD_REQUEST_FINISHED = 2;
    /**
     * Bound to the looper of the thread that constructs the fragment. Code 1001 carries download
     * progress from the timer, while codes 1 and 2 set and clear downloading. This same handler is
     * also passed to shareLink in onClick.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == DOWNLOAD_PROGRESS_UPDATE){
                ThemeStore.DownloadInfo info = (ThemeStore.DownloadInfo)msg.getData().getSerializable("progressInfo");
                int postAction = msg.getData().getInt("postDownloadAction");
                updateProgress(info, postAction);
            }
            if(msg.what == DOWNLOAD_REQUEST_SENT){
                downloading = true;
            }
            if(msg.what == DOWNLOAD_REQUEST_FINISHED){
                downloading = false;
            }
            // Returning false lets Handler's own handleMessage run as well, which does nothing for
            // a plain Handler.
            return false;
        }
    });

    /**
     * Must run after showDownloadDialog, since it writes into that dialog's views. Example: 512000
     * of 2048000 bytes gives (int)(100.0*512000/2048000) = 25, shown as 25% and 500KB/2000KB. The
     * KB figures use integer division, so 1500 bytes shows as 1KB.
     */
    private void updateProgress(ThemeStore.DownloadInfo info, int postAction){
        if(info.status == DownloadManager.STATUS_RUNNING ||info.status == DownloadManager.STATUS_SUCCESSFUL){
            int percent = (int)(100.0*info.bytesSoFar/info.totalSize);
            downloadProgress.setProgress(percent);

            percentView.setText(percent + "%");
            statusView.setText(info.bytesSoFar/1024 + "KB/" + info.totalSize/1024 + "KB");
        }

        // On success the bar is first set to its final value by the block above, and then the
        // install steps run.
        if(info.status == DownloadManager.STATUS_SUCCESSFUL){
            onDownloadFinished(postAction);
        }

        if(info.status == DownloadManager.STATUS_FAILED || info.status == DownloadManager.STATUS_PAUSED){
            showRetry();
        }
    }

    /**
     * Reads the theme from the arguments and builds all preview views before the layout exists, so
     * onCreateView only hands previewViews to the pager adapter. Remote thumbnails are loaded
     * lazily by Glide. A theme without thumbnails is loaded locally, its preview resources are
     * scaled to 320 dp tall, and any preview that returns no drawable is skipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentTheme = (ThemeBean) getArguments().getSerializable("theme");
        tag = currentTheme.tag;
        themeStore = ThemeDao.getInstance(getContext());
        themeDownloader = new ThemeStore(getContext());
        previewViews = new ArrayList<View>();
        themeManager = LauncherApp.getInstance().getThemeManager();

        if(currentTheme.thumbnails != null && currentTheme.thumbnails.size() >0 ){
            for(int i=0, count = currentTheme.thumbnails.size(); i<count; i++){
                ImageView item = new ImageView(getContext());
                // Captured per iteration so the Glide callback knows which preview it belongs to.
                final int index = i;
                item.setLayoutParams(new ViewGroup.LayoutParams((int)getResources()
                        .getDimension(R.dimen.theme_preview_width), (int)getResources().getDimension(R.dimen.theme_preview_height)));
                item.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(getContext())
                        .load(currentTheme.thumbnails.get(i))
                        .into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(item){
                            @Override
                            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                                super.onResourceReady(resource, transition);
                                // hide the progress once the last preview is loaded
                                if(previewProgress != null && index == count -1){
                                    previewProgress.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                previewViews.add(item);
            }
        }else{
            // Fallback for themes with no remote thumbnails: the previews come from the theme's
            // own resources through the theme manager.
            OurThemeModel theme = (OurThemeModel) themeManager.loadThemeWithIconPackRefresh(currentTheme.pkgName);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            for(int i = 0;i <theme.loadPreviewIds().size();i++){
                ImageView item = new ImageView(getContext());
                Drawable previewDraw = theme.getScaledDrawable(theme.loadPreviewIds().get(i), 0, ActivityLauncher.dpToPx(320.0F, dm));
                if(previewDraw != null) {
                    // The width follows the drawable's intrinsic width, so the scaled aspect ratio
                    // is kept at a fixed 320 dp height.
                    item.setLayoutParams(new LinearLayout.LayoutParams(previewDraw.getIntrinsicWidth(), ActivityLauncher.dpToPx(320.0F, dm)));
                    item.setImageDrawable(previewDraw);
                    previewViews.add(item);
                }
            }
        }

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Relies on the menu resource's structure: the favorite entry is the third item in the submenu
     * of the first top-level item. Its title is set from the current favorite state, and
     * toggleFavorite later updates this same item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.theme_detail_menu, menu);

        favoriteMenuItem = menu.getItem(0).getSubMenu().getItem(2);
        if(currentTheme.isFavorite) {
            favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
        }else{
            favoriteMenuItem.setTitle(getString(R.string.action_favorite));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root; the fragment framework attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.theme_detail_activity_content, null);

        favoriteButton = (ImageButton)rootView.findViewById(R.id.favorite);
        favoriteButton.setOnClickListener(this);
        favoriteButton.getBackground().setAlpha(255);
        // The selected state mirrors the favorite flag, and toggleFavorite flips it and reads it
        // back.
        favoriteButton.setSelected(currentTheme.isFavorite);

        shareBottomLayout = (FrameLayout)rootView.findViewById(R.id.share_bottom_layout);
        showShareCheck = (CheckBox)shareBottomLayout.findViewById(R.id.show_share_check);
        cancelShareButton = (Button)shareBottomLayout.findViewById(R.id.btn_cancel_share);
        shareButton = (Button)shareBottomLayout.findViewById(R.id.btn_share);

        showShareCheck.setOnClickListener(this);
        cancelShareButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        shareManager = new ShareDispatcher(getContext());
        // Share targets are queried and sorted once per view creation. The first two fill the
        // quick share lines, and the third line opens the full ShareDialog instead.
        shareTargets = shareManager.sortTargets(shareManager.queryShareTargets());

        //get the first target app info.
        shareLine1 = (LinearLayout) rootView.findViewById(R.id.line_share1);
        ImageView appICon1 = (ImageView) rootView.findViewById(R.id.share_app1);
        TextView appLabel1 = (TextView) rootView.findViewById(R.id.share_text1);
        // Reading indexes 0 and 1 requires the sorted list to hold at least two targets.
        if (shareTargets.get(0) != null) {
            appICon1.setImageDrawable(shareTargets.get(0).getIcon());
            appLabel1.setText(shareTargets.get(0).getLabel());
        }

        //get the second target app info.
        shareLine2 = (LinearLayout) rootView.findViewById(R.id.line_share2);
        ImageView appICon2 = (ImageView) rootView.findViewById(R.id.share_app2);
        TextView appLabel2 = (TextView) rootView.findViewById(R.id.share_text2);
        if (shareTargets.get(1).getIcon() != null) {
            appICon2.setImageDrawable(shareTargets.get(1).getIcon());
            appLabel2.setText(shareTargets.get(1).getLabel());
        }

        shareLine3 = (LinearLayout) rootView.findViewById(R.id.line_share3);

        shareLine1.setOnClickListener(this);
        shareLine2.setOnClickListener(this);
        shareLine3.setOnClickListener(this);

        recommendedDes = rootView.findViewById(R.id.recommended_des);

        recommendedOne = (ImageView) rootView.findViewById(R.id.theme_recommended_one);
        recommendedTwo = (ImageView) rootView.findViewById(R.id.theme_recommended_two);
        recommendedThree = (ImageView) rootView.findViewById(R.id.theme_recommended_three);
        recommendedTitles[0] = (TextView) rootView.findViewById(R.id.title_one);
        recommendedTitles[1] = (TextView) rootView.findViewById(R.id.title_two);
        recommendedTitles[2] = (TextView) rootView.findViewById(R.id.title_three);
        recommendedDownloads[0] = (TextView) rootView.findViewById(R.id.download_one);
        recommendedDownloads[1] = (TextView) rootView.findViewById(R.id.download_two);
        recommendedDownloads[2] = (TextView) rootView.findViewById(R.id.download_three);
        recommendedContainer = rootView.findViewById(R.id.recommended_container);

        recommendedOne.setOnClickListener(this);
        recommendedTwo.setOnClickListener(this);
        recommendedThree.setOnClickListener(this);

        recommendedImages[0] = recommendedOne;
        recommendedImages[1] = recommendedTwo;
        recommendedImages[2] = recommendedThree;

        // The layout's pager is a ThemeViewPager, held here through its ViewPager type.
        viewPager = (ThemeViewPager)rootView.findViewById(R.id.viewpager);
        titleView = (TextView)rootView.findViewById(R.id.title);
        previewProgress = (ProgressBar) rootView.findViewById(R.id.preview_progress);
        titleView.setText(currentTheme.title);

        descriptionView = (TextView)rootView.findViewById(R.id.theme_description);
        descriptionView.setText(currentTheme.summary);
        TextView downloadsCount = (TextView)rootView.findViewById(R.id.downloads_count);
        downloadsCount.setText(currentTheme.downloadNum);

        controlButton = (TextView)rootView.findViewById(R.id.controlBtn);
        controlButton.setOnClickListener(this);

        // The adapter wraps the previewViews list built in onCreate, so each page is one of those
        // same ImageView instances rather than a new view.
        viewPager.setPageMargin((int)getResources().getDimension(R.dimen.theme_detail_viewpager_pager_margin));
        viewPager.setAdapter(new PreviewPagerAdapter(previewViews));

        swipeRefreshLayout = (SwipeRefreshGlobalLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // Pulling to refresh only stops the spinner straight away; no reload is started.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshGlobalLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // The transformer is applied without reversing the drawing order of the pages.
        viewPager.setPageTransformer(false, new ThemePageTransformer());
        //if there are three preview images, show the second preview image first.
        if (previewViews.size() == 3) {
            viewPager.setCurrentItem(1);
        }

        return rootView;
    }

    /**
     * Dismisses any download dialog, cancels an active share session, then stops the polling timer
     * so no more progress messages are queued after the fragment is gone. The dismissal is wrapped
     * so that a failure there is only logged and does not skip the later steps.
     */
    @Override
    public void onDestroy() {
        try{
            if(downloadDialog != null && downloadDialog.isShowing()){
                downloadDialog.dismiss();
            }
        }catch (Exception e){
            Log.e("ThemeDetailFragment", "Fail dismiss dialog");
        }
        if (shareSession != null) {
            shareSession.cancel("cancel share");
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The download item is a second route into handleApplyAction. States 2, 3 and 4 only toast
     * that the theme is already downloaded, state 0 starts a download, and state 1 reaches
     * handleApplyAction, which does nothing for it. The super result is returned for every item,
     * handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.action_apply_theme:
                handleApplyAction();
                break;

            case R.id.action_download:
                if(actionState != 2 && actionState != 3){
                    if(actionState == 4){
                        Toast.makeText(getContext(), getString(R.string.theme_the_theme_have_done_download), Toast.LENGTH_SHORT).show();
                    }else{
                        handleApplyAction();
                    }
                }else{
                    Toast.makeText(getContext(), getString(R.string.theme_the_theme_have_done_download), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.action_favorite:
                toggleFavorite();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Completes the request made by handleApplyAction when storage permission was not yet held. A
     * denial, or an empty result from a cancelled request, leaves the page in state 0 with nothing
     * started.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case PERMISSION_REQUEST_CODE_STORAGE:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    startDownload(POST_DOWNLOAD_ACTION_NONE);
                }
        }
    }

    /**
     * Needs getView, so it is called from onResume. The root view takes focus so that it receives
     * key events. Releasing back hides a visible share sheet and consumes the event; any other key
     * or state returns false, so the activity handles it normally.
     */
    private void setupBackKeyListener() {
        View frag_view = getView();
        frag_view.setFocusableInTouchMode(true);
        frag_view.requestFocus();
        frag_view.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (shareBottomLayout.getVisibility() == View.VISIBLE) {
                            shareBottomLayout.setVisibility(View.INVISIBLE);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }


    /**
     * Fills the three recommended cards from themeList using indices from pickRecommended,
     * preferring the theme's cover image and falling back to its first thumbnail. The getContext
     * checks cover a network response that arrives after the fragment has detached.
     */
    private void bindRecommended(int listSize) {
        pickRecommended(listSize);
        for (int i =0 ;i<recommendedImages.length;i++) {
            ThemeBean theme = themeList.get(randomPicks[i]);
            if(!TextUtils.isEmpty(theme.themeCover)) {
                if (getContext() != null) {
                    Glide.with(getContext()).load(theme.themeCover).into(recommendedImages[i]);
                }
            }
            else {
                if (getContext() != null) {
                    Glide.with(getContext())
                            .load(theme.thumbnails.get(0))
                            .into(recommendedImages[i]);
                }
            }
            recommendedDownloads[i].setText(theme.downloadNum);
            recommendedTitles[i].setText(theme.title);
        }
    }

    /**
     * Opens the store URL restricted to a single app package. An empty URL throws
     * IllegalArgumentException, and startActivity throws when nothing in that package handles the
     * intent. startDownload relies on either exception to fall back to a direct download.
     */
    private void openGooglePlay(String gpUrl){
        if(!TextUtils.isEmpty(gpUrl)){
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(gpUrl));
            i.setPackage("com.android.vending");
            startActivity(i);
        }else{
            throw new IllegalArgumentException("gpUrl is null:" + gpUrl);
        }
    }

    /**
     * Requests the recommendation list from the endpoint registered for this tag in newInstance. A
     * non-empty parse caches the batch under the current package name, replaces themeList and
     * binds the cards. An empty list changes nothing, while a parse error or a network error hides
     * the whole recommended section.
     */
    private void loadThemes(){
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ArrayList<ThemeBean> tempList = parseThemes(response);
                    if(tempList.size() > 0) {
                        themeStore.cacheThemes(currentTheme.pkgName, tempList);
                        themeList.clear();
                        themeList.addAll(tempList);
                        Log.d("ThemeDetailFragment", "onResponse: size---->" + themeList.size());
                        bindRecommended(tempList.size());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    recommendedContainer.setVisibility(View.GONE);
                    recommendedDes.setVisibility(View.GONE);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                recommendedContainer.setVisibility(View.GONE);
                recommendedDes.setVisibility(View.GONE);
                Log.e("ThemeDetailFragment", "fail get themes:" + error.getMessage());
            }
        };

        JSONObject requestParams = buildRequestParams();
        themeStore.requestTheme(1, getActivity().getClass().getSimpleName(), promoteUrls.get(tag), requestParams, responseListener, errorListener);
    }

    /**
     * Draws one more distinct index than there are cards, so the current theme can be dropped and
     * three still remain. Example: with listSize 10 and a draw of [7, 2, 5, 0] where themeList[2]
     * is the current theme, position 1 is removed and randomPicks starts 7, 5, 0. If the current
     * theme is not drawn, all four indices are copied and the fourth is never shown.
     */
    private void pickRecommended(int listSize) {
        randomPickList = RandomUtil.getRandomDistinctIntegers(listSize, recommendedImages.length + 1);
        int index = -1;
        for (int i = 0; i < randomPickList.size(); i++) {
            // Matching is by package name. If several drawn entries match, the last one wins, and
            // only that one is removed.
            if (themeList.get(randomPickList.get(i).intValue()).pkgName.equals(currentTheme.pkgName)) {
                index = i;
            }
        }
        if (index != -1) {
            randomPickList.remove(index);
        }
        for (int i = 0; i < randomPickList.size(); i++) {
            randomPicks[i] = randomPickList.get(i).intValue();
        }

        Log.d("ThemeDetailFragment", "RandomUtil: " +
                randomPicks[0] + "----" + randomPicks[1] + "------" + randomPicks[2]);
    }

    /**
     * Builds the request body from the locale's language code (for example en), the theme's tag,
     * and num fixed at 10.
     */
    private JSONObject buildRequestParams(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("language", getResources().getConfiguration().locale.getLanguage());
        params.put("tag", tag);
        params.put("num", 10);
        JSONObject o = new JSONObject(params);
        Log.d("ThemeDetailFragment", "getUrlParams: " + params);
        return o;
    }

    /**
     * Logs the event, then tries the store page first. Only when that throws does it fall back to
     * a direct download, and only if the system download manager is enabled. The fallback sets
     * state 1 and opens the progress dialog before polling starts, so updateProgress has views to
     * write to; the file name is the last path segment of the package name, e.g. com.a.b stays
     * com.a.b.
     */
    private void startDownload(int postAction){
        EventTracker.logEvent("theme_online_detail_page_action", "download");
        try {
            openGooglePlay(currentTheme.gpUrl);
        } catch(Exception e){
            if(!themeDownloader.isDownloadManagerEnabled()){
                themeDownloader.showDisabledDialog();
            }else{
                setActionState(1);
                showDownloadDialog();
                downloadId = themeDownloader.enqueueDownload(currentTheme.zipUrl, currentTheme.title, currentTheme.summary, new File(currentTheme.pkgName).getName());
                scheduleProgressPolling(100, downloadId, postAction);
            }
        }
    }

    /**
     * Dispatches on actionState. State 0 starts a download once storage permission is held;
     * otherwise it requests the permission and onRequestPermissionsResult resumes the download.
     * States 2 and 3 apply the theme, and states 1 and 4 do nothing.
     */
    private void handleApplyAction(){
        switch (actionState){
            case 0: //download
                if(PermissionUtils.checkOrRequestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQUEST_CODE_STORAGE)) {
                    startDownload(POST_DOWNLOAD_ACTION_NONE);
                }
                break;

            case 2: //apply
            case 3:
                applyTheme();
                break;
        }
    }

    /**
     * Runs on the handler's thread after a poll reports success. It dismisses the dialog, copies
     * the download out as <pkgName>.apk, records the theme locally and saves its wallpaper. NONE
     * then switches the button to apply, and APPLY relaunches the app.
     */
    private void onDownloadFinished(int postAction){
        downloadDialog.dismiss();
        extractApk(currentTheme.pkgName);
        themeStore.addLocalTheme(currentTheme);
        saveThemeWallpaper();

        switch (postAction){
            case POST_DOWNLOAD_ACTION_NONE:
                setActionState(2);
                break;

            case POST_DOWNLOAD_ACTION_APPLY:
                // Same relaunch as applyTheme: this app's own launch intent carries the package
                // name in the theme_apply extra, and the current activity finishes.
                PackageManager pm = getActivity().getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(getActivity().getPackageName());
                intent.putExtra ("theme_apply", currentTheme.pkgName);
                startActivity(intent);
                getActivity().finish();
                break;
        }
    }

    /**
     * Applies the theme by starting this app's own launch intent with the theme's package name in
     * the theme_apply extra, then finishing the detail activity.
     */
    private void applyTheme(){
        EventTracker.logEvent("theme_online_detail_page_action", "apply");
        PackageManager pm = getActivity().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(getActivity().getPackageName());
        intent.putExtra ("theme_apply", currentTheme.pkgName);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * The button's selected state is the source of truth: it is flipped first, and the branch
     * reads the new value. Adding stores the favorite, caches a thumbnail through loadThumbnail
     * and shows the share sheet if the preference still allows it. Removing resets the menu title
     * and deletes the favorite.
     */
    private void toggleFavorite(){
        EventTracker.logEvent("theme_online_detail_page_action", "favorite");
        favoriteButton.setSelected(!favoriteButton.isSelected());
        if(favoriteButton.isSelected()){
            currentTheme.isFavorite = true;
            favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
            ThemeDao.getInstance(getContext()).addFavorite(currentTheme);
            loadThumbnail();
            if (LauncherPreference.getInstance().isShowShareCheck())
                shareBottomLayout.setVisibility(View.VISIBLE);
        }else{
            currentTheme.isFavorite = false;
            favoriteMenuItem.setTitle(getString(R.string.action_favorite));
            ThemeDao.getInstance(getContext()).removeFavorite(currentTheme, true);
        }
    }

    /**
     * Builds a fresh dialog view on each call and reassigns the progress fields, so updateProgress
     * always writes into the latest dialog. The dialog is not cancelable, so only its buttons
     * close it. Cancel stops polling, removes the download and returns to state 0; retry dismisses
     * the dialog and calls startDownload, which opens a new one.
     */
    private void showDownloadDialog(){
        downloadView = View.inflate(getContext(), R.layout.wallpaper_detail_download, null);
        downloadProgress = (ProgressBar)downloadView.findViewById(R.id.progress);
        percentView = (TextView)downloadView.findViewById(R.id.percent);
        statusView = (TextView)downloadView.findViewById(R.id.status);
        retryMessage = (TextView)downloadView.findViewById(R.id.retry_message);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext(), R.style.SupportV7Dialog);

        builder.setView(downloadView)
                .setNegativeButton(getString(R.string.download_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (progressTimer != null) {
                            progressTimer.cancel();
                        }
                        themeDownloader.removeDownload(downloadId);
                        setActionState(0);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.theme_download_dialog_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startDownload(POST_DOWNLOAD_ACTION_NONE);
                    }
                })

                .setCancelable(false);
        // AlertDialog creates its buttons only when it is shown, so the retry button can be hidden
        // only after show() returns.
        downloadDialog = builder.show();
        // the retry button only shows once a download has failed
        downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
    }

    /**
     * Caches a thumbnail for a newly added favorite. A maxWidth and maxHeight of 0 ask Volley for
     * the image at full size, and network errors are ignored.
     */
    private void loadThumbnail() {
        String thumbnail= currentTheme.thumbnails == null || currentTheme.thumbnails.isEmpty() ? null : currentTheme.thumbnails.get(0);
        // Prefers the cover, then the first thumbnail, then nothing. Unlike onClick, which only
        // checks the cover for null, this treats an empty cover string as missing.
        String url = TextUtils.isEmpty(currentTheme.themeCover)? thumbnail: currentTheme.themeCover;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                try {
                    ThemeDao.getInstance(getContext()).saveThumbnail(currentTheme, response);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "Fail download thumbnail", Toast.LENGTH_SHORT).show();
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
     * Called for a failed or paused download. It removes the download from the queue, reveals the
     * retry message and button in the still-open dialog, and resets to state 0 so the control
     * button offers download again.
     */
    private void showRetry(){
        themeDownloader.removeDownload(downloadId);
        retryMessage.setVisibility(View.VISIBLE);
        downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        setActionState(0);
    }

    /**
     * Stores the theme's built-in wallpaper as a local wallpaper entry keyed by package name. It
     * is skipped when the theme manager returns no model.
     */
    private void  saveThemeWallpaper(){
        WallpaperDao wallpaperStore = WallpaperDao.getInstance(getActivity());
        OurThemeModel theme = (OurThemeModel)themeManager.loadThemeWithIconPackRefresh(currentTheme.pkgName);
        if(theme != null){
            WallpaperBean wallpaper = new WallpaperBean();
            int wallpaperId = theme.getWallpaperId();
            InputStream is = theme.getThemeResources().openRawResource(wallpaperId);
            // Integer.decode accepts decimal, 0x hex and leading-zero octal, so a count of 1200
            // gives 1200, while non-numeric text throws NumberFormatException.
            wallpaper.downloadCount = Integer.decode(currentTheme.downloadNum);
            wallpaper.title = currentTheme.title;
            wallpaper.id = currentTheme.pkgName;
            wallpaper.isThemeWallpaper = true;
            wallpaperStore.addLocalWallpaper(is, wallpaper);
        }
    }

    /**
     * Called from onResume to pick up changes made elsewhere. The theme in use gives state 4;
     * otherwise an installed theme file or installed package gives 3. In any other case the state
     * is left as it was, such as 0 at first or 2 after a download.
     */
    public void refreshActionState() {
        if (LauncherApp.getInstance(getContext()).getThemeManager().getCurrentThemePackage().equals(currentTheme.pkgName)) {
            setActionState(4);
        } else if (ThemeResourceHelper.isThemeInstalled(getContext(), currentTheme.pkgName, "theme_type_common")
                    || ActivityLauncher.isPackageInstalled(getContext(), currentTheme.pkgName)) {
            setActionState(3);
        }
    }

    /**
     * States 2 and 3 restyle the button with white text and a selector background, while 0, 1 and
     * 4 only change the text, so styling from an earlier 2 or 3 stays in place.
     */
    public void setActionState(int state) {
        actionState = state;
        // 0:download, 1:downloading, 2:apply, 3: apply when the theme has both of downloaded and installed, but haven't used yet, 4:using
        switch (actionState) {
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
        }
    }

    /**
     * Copies the finished download named by downloadId into the common theme directory as
     * name.apk. A null stream means nothing is written.
     */
    public void extractApk(String name) {
        InputStream is = themeDownloader.openDownloadedStream(downloadId);
        if(is != null) {
            FileUtils.saveStreamToFile(is, AppConfig.ThemePaths.COMMON_THEME_DIR, name + ".apk");
        }
    }

    /**
     * Computes two values on every click. isShareShow is true while the share sheet is shown or
     * downloading is set, and it splits the actions into two groups. thumnail is the cover when
     * non-null, else the first thumbnail, else null, and it is passed to the share flows.
     */
    @Override
    public void onClick(View v) {
        boolean isShareShow = shareBottomLayout.isShown() || downloading;
        String thumnail = currentTheme.themeCover != null
                ? currentTheme.themeCover
                : (currentTheme.thumbnails != null && !currentTheme.thumbnails.isEmpty() ? currentTheme.thumbnails.get(0) : null);
        Log.d("ThemeDetailFragment", "onClick:isShareShow " + isShareShow);
        switch (v.getId()) {
            case R.id.favorite:
                // Favorite, control and share-line taps are ignored while the share sheet is up or
                // downloading is set; the sheet's own controls act only in that state.
                if (!isShareShow)
                    toggleFavorite();
                break;
            case R.id.controlBtn:
                if (!isShareShow)
                    handleApplyAction();
                break;
            case R.id.show_share_check:
                if (isShareShow) {
                    boolean isCheck = ((CheckBox)v).isChecked();
                    showShareCheck.setChecked(isCheck);
                }
                break;
            case R.id.btn_share:
                if (isShareShow) {
                    // A checked box turns the share prompt off for later favorites; toggleFavorite
                    // reads it through isShowShareCheck.
                    if (showShareCheck.isChecked())
                        LauncherPreference.getInstance().setShowShareCheck(false);
                    shareBottomLayout.setVisibility(View.GONE);
                    ShareDialog shareDialog = new ShareDialog(thumnail, getContext(), ShareDialog.SOURCE_THEME, currentTheme.pkgName, currentTheme.title);
                    shareDialog.show();
                }
                break;
            case R.id.btn_cancel_share:
                if (isShareShow) {
                    if (showShareCheck.isChecked())
                        LauncherPreference.getInstance().setShowShareCheck(false);
                    shareBottomLayout.setVisibility(View.GONE);
                }
                break;
            // Each recommended card opens another detail page for the theme in its randomPicks
            // slot, passing detailFrom 3 and the current package name as tag. The empty-list guard
            // covers taps made before the recommendations load.
            case R.id.theme_recommended_one: {
                if (themeList.isEmpty())
                    break;
                EventTracker.logEvent("theme_online_detail_page_action", "promote", themeList.get(randomPicks[0]).pkgName);
                Intent detailIntent = new Intent(getContext(), ThemeDetailActivity.class);
                detailIntent.putExtra("detailFrom", 3);
                detailIntent.putExtra("tag", currentTheme.pkgName);
                detailIntent.putExtra("pkgName", themeList.get(randomPicks[0]).pkgName);
                getContext().startActivity(detailIntent);
                break;
            }
            case R.id.theme_recommended_two: {
                if (themeList.isEmpty())
                    break;
                Intent detailIntent = new Intent(getContext(), ThemeDetailActivity.class);
                detailIntent.putExtra("detailFrom", 3);
                detailIntent.putExtra("tag", currentTheme.pkgName);
                detailIntent.putExtra("pkgName", themeList.get(randomPicks[1]).pkgName);
                EventTracker.logEvent("theme_online_detail_page_action", "promote", themeList.get(randomPicks[1]).pkgName);
                getContext().startActivity(detailIntent);
                break;
            }
            case R.id.theme_recommended_three: {
                if (themeList.isEmpty())
                    break;
                Intent detailIntent = new Intent(getContext(), ThemeDetailActivity.class);
                detailIntent.putExtra("detailFrom", 3);
                detailIntent.putExtra("tag", currentTheme.pkgName);
                detailIntent.putExtra("pkgName", themeList.get(randomPicks[2]).pkgName);
                EventTracker.logEvent("theme_online_detail_page_action", "promote", themeList.get(randomPicks[2]).pkgName);
                getContext().startActivity(detailIntent);
                break;
            }
            case R.id.line_share1:
                // The returned session is kept so onDestroy can cancel it. The handler passed here
                // is the same one that sets and clears downloading.
                if (!isShareShow)
                    shareSession = shareManager.shareLink(shareTargets.get(0), currentTheme.title, ShareDialog.SOURCE_THEME, currentTheme.pkgName, thumnail, handler);
                break;
            case R.id.line_share2:
                if (!isShareShow)
                    shareSession = shareManager.shareLink(shareTargets.get(1), currentTheme.title, ShareDialog.SOURCE_THEME, currentTheme.pkgName, thumnail, handler);
                break;
            case R.id.line_share3:
                if (!isShareShow) {
                    ShareDialog shareDialog = new ShareDialog(thumnail, getContext(), ShareDialog.SOURCE_THEME, currentTheme.pkgName, currentTheme.title);
                    shareDialog.show();
                }
                break;
        }
    }

    /**
     * Recommendations are fetched only while themeList is empty, so once loaded they are not
     * fetched again on each resume. The back-key listener is attached here because getView is
     * available by this point.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshActionState();
        if(themeList.size() == 0){
            loadThemes();
        }
        Log.d("ThemeDetailFragment", "onResume: " + themeList.size());
        setupBackKeyListener();
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
    }

    /**
     * Pages are the prebuilt preview views. instantiateItem adds the view for that position to the
     * pager and returns it as its own key, so isViewFromObject is an identity check. destroyItem
     * only removes the view, so it can be added again later.
     */
    class PreviewPagerAdapter extends PagerAdapter{
        private ArrayList<View> views;

        public PreviewPagerAdapter(ArrayList<View> views){
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return views == null? 0 : views.size();
        }

        /**
         * A width of 1f makes each preview take the full pager width.
         */
        @Override
        public float getPageWidth(int position) {
            return 1f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager)container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
