/*
 * Shows one locally installed theme: a pager of preview images, its title and description, a
 * favourite toggle, an apply button, share shortcuts, and a menu to apply, favourite or remove it.
 * newInstance packs the package name and a share image URL into the arguments. onCreate loads the
 * theme model and builds the preview views, and onCreateView wires up the UI and registers a
 * package-removal receiver. onResume then sets the button's mode, which decides what a click does.
 * When the theme is removed, its store entries, wallpapers and font are cleared and the screen is
 * left.
 */
package com.zenrinor.launcher.theme.favorite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.AppConfig;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.customview.refreshview.SwipeRefreshGlobalLayout;
import com.zenrinor.launcher.font.FontManager;
import com.zenrinor.launcher.share.ShareDialog;
import com.zenrinor.launcher.share.ShareDispatcher;
import com.zenrinor.launcher.share.ShareItem;
import com.zenrinor.launcher.share.session.ShareSession;
import com.zenrinor.launcher.theme.OurThemeModel;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.theme.ThemePageTransformer;
import com.zenrinor.launcher.theme.ThemeResourceHelper;
import com.zenrinor.launcher.theme.ThemeShopLocalActivity;
import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.wallpaper.ThemeDao;
import com.zenrinor.launcher.theme.wallpaper.WallpaperDao;
import com.themelauncher.pokemon.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeDetailFragment2 extends BaseFragment implements View.OnClickListener {
    /**
     * These are the button modes kept in controlState; only DOWNLOADED and INSTALLED make a click
     * apply the theme, and updateControlState here only moves to USING or INSTALLED.
     */
    private static final int STATE_NULL = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_DOWNLOADED = 2;
    private static final int STATE_INSTALLED = 3;
    private static final int STATE_USING = 4;
    /**
     * Created in the constructor so it exists before onCreateView registers it; onDestroy
     * unregisters it.
     */
    private BroadcastReceiver packageReceiver;
    private ImageButton favoriteButton;
    private TextView controlButton;
    private int controlState;
    private ViewPager viewPager;
    private TextView descriptionView;
    /**
     * Built in onCreate, before any view exists, and handed to the pager adapter, which keeps the
     * same list.
     */
    private ArrayList<View> previews;
    private SwipeRefreshGlobalLayout refreshLayout;
    /**
     * Package name read from the arguments and used to load localTheme.
     */
    private String themePkg;
    private OurThemeModel localTheme;
    private MenuItem favoriteMenuItem;
    private TextView titleView;
    private ThemeManager currentTheme;
    private ShareDispatcher shareManager;
    private List<ShareItem> shareApps;
    /**
     * Kept so onDestroy can cancel a share that is still running when the screen goes away.
     */
    ShareSession shareTask;
    private LinearLayout shareLine1;
    private LinearLayout shareLine2;
    private LinearLayout shareLine3;
    /**
     * Image sent with shares; newInstance chooses it.
     */
    private String imageUrl;

    public ThemeDetailFragment2() {
        // Starts in STATE_NULL until onResume works out the real state.
        this.controlState = ThemeDetailFragment2.STATE_NULL;
        this.packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    // EXTRA_REPLACING is set when a package is being updated rather than removed,
                    // so updates are ignored.
                    if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                        return;
                    }
                    // The data is a package: URI whose scheme-specific part is the package name;
                    // an intent with no data skips the check below and is handled as this theme's
                    // removal.
                    Uri removedPackage = intent.getData();
                    // Only react to the removal of the theme shown here
                    if (removedPackage != null && !localTheme.getThemeId().equals(removedPackage.getSchemeSpecificPart())) {
                        return;
                    }
                    // The store entry, the wallpaper records and the font are all cleared before
                    // the screen is left.
                    ThemeDao.getInstance(getContext()).removeLocalTheme(localTheme.getThemeId());
                    removeThemeFiles();
                    // If the removed theme was the active one, this app's main activity is
                    // started; otherwise the local theme shop opens and this activity finishes.
                    if (localTheme.getThemeId().equals(currentTheme.getCurrentThemePackage())) {
                        Intent homeIntent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
                        startActivity(homeIntent);
                    } else {
                        Intent intent2 = new Intent(getContext(), ThemeShopLocalActivity.class);
                        intent2.putExtra("theme", 1);
                        ActivityLauncher.startActivitySafely(getContext(), intent2);
                        getActivity().finish();
                    }
                }
            }
        };
    }

    /**
     * currentIndex is not read. The share image prefers the cover, then the first remote
     * thumbnail, then the local thumbnail path; for example, a bean with a null cover and
     * thumbnails [a, b] yields a. Only null is tested for the cover, so an empty cover string is
     * still chosen.
     */
    public static ThemeDetailFragment2 newInstance(int currentIndex, ThemeBean theme) {
        ThemeDetailFragment2 fragment = new ThemeDetailFragment2();
        Bundle args = new Bundle();
        args.putString("themeModel", theme.pkgName);
        String imgUrl;
        if (theme.themeCover != null) {
            imgUrl = theme.themeCover;
        } else if (theme.thumbnails != null && theme.thumbnails.size() != 0) {
            imgUrl = theme.thumbnails.get(0);
        } else {
            imgUrl = theme.thumbnailLocalPath;
        }
        args.putString("imageUrl", imgUrl);
        fragment.setArguments(args);
        return fragment;
    }

    private void applyTheme() {
        EventTracker.logEvent("theme_store", "theme_local_detail_page_action", "apply");
        // Relaunches this app's main activity with theme_apply set to the theme id, leaving the
        // applying to that activity, and then closes this screen.
        Intent launchIntent = this.getActivity().getPackageManager().getLaunchIntentForPackage(this.getActivity().getPackageName());
        launchIntent.putExtra("theme_apply", this.localTheme.getThemeId());
        this.startActivity(launchIntent);
        this.getActivity().finish();
    }

    private void toggleFavorite() {
        EventTracker.logEvent("theme_store", "theme_local_detail_page_action", "favorite");
        // The selected flag is flipped first and then read back below as the new favourite state.
        favoriteButton.setSelected(!favoriteButton.isSelected());
        // A stored bean is reused when one exists, so its other fields are kept; otherwise a bean
        // is built from the loaded model, with the preview path as its thumbnail.
        ThemeBean theme = ThemeDao.getInstance(this.getContext()).getThemeByPkg(this.localTheme.getThemeId());
        if (theme == null) {
            theme = new ThemeBean();
            theme.pkgName = this.localTheme.getThemeId();
            theme.title = this.localTheme.getTitle();
            theme.summary = this.localTheme.getAppDescription();
            theme.thumbnailLocalPath = this.localTheme.getPreviewPath();
        }

        if (favoriteButton.isSelected()) {
            theme.isFavorite = true;
            // favoriteMenuItem is only assigned in onCreateOptionsMenu, so the menu must exist
            // before this runs.
            favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
            ThemeDao.getInstance(this.getContext()).addFavorite(theme);
        } else {
            theme.isFavorite = false;
            this.favoriteMenuItem.setTitle(getString(R.string.action_favorite));
            ThemeDao.getInstance(this.getContext()).removeFavorite(theme, false);
        }

    }

    private void uninstallTheme() {
        EventTracker.logEvent("theme_store", "theme_local_detail_page_action", "uninstall");
        // A common theme is a set of files the app manages, so they are deleted directly; any
        // other theme is a separate package, so the system uninstall screen is opened for it.
        if (this.localTheme.isCommonTheme()) {
            ThemeResourceHelper.removeThemeFile(this.getContext(), this.localTheme.getThemeId(), "theme_type_common");
            removeThemeFiles();
            ThemeDao.getInstance(this.getContext()).removeLocalTheme(this.localTheme.getThemeId());
            ThemeManager themeManager = LauncherApp.getInstance(this.getContext()).getThemeManager();
            // When the active theme is removed, wallpaper change and the apply dialog are
            // suppressed, and the launcher is relaunched with the app's own package as
            // theme_apply.
            if (themeManager.getCurrentThemePackage().equals(this.localTheme.getThemeId())) {
                themeManager.suppressWallpaperChange();
                themeManager.setShowApplyDialog(false);
                Intent launchIntent = this.getContext().getPackageManager().getLaunchIntentForPackage(this.getContext().getPackageName());
                launchIntent.putExtra("theme_apply", this.getContext().getPackageName());
                this.startActivity(launchIntent);
            }

            this.getActivity().finish();
        } else {
            // An ACTION_DELETE intent with a package: URI asks the system to uninstall that
            // package; the receiver handles the cleanup once the removal happens.
            Uri packageUri = Uri.parse("package:" + this.localTheme.getThemeId());
            if (packageUri != null) {
                this.startActivity(new Intent("android.intent.action.DELETE", packageUri));
            }
        }

    }

    private void removeThemeFiles() {
        WallpaperDao wallpaperStore = WallpaperDao.getInstance(getActivity());
        // A bean with only its id set lets the wallpaper store find this theme's entries.
        WallpaperBean localtheme = new WallpaperBean();
        localtheme.id = this.localTheme.getThemeId();
        wallpaperStore.removeLocalWallpaper(localtheme);
        wallpaperStore.removeFavorite(localtheme);
        // Fonts are stored at FONT_DIR plus the theme id plus .ttf; a missing file is skipped.
        File font = new File(AppConfig.FontPaths.FONT_DIR + localtheme.id + ".ttf");
        if (font.exists()) {
            font.delete();
        }

        // The font list is flagged dirty even when no font file existed.
        FontManager.getInstance(getActivity()).setFontListDirty(true);
    }

    public void updateControlState() {
        // Being in use takes priority over being installed; if neither is true, controlState and
        // the button stay as they were.
        if (this.currentTheme.getCurrentThemePackage().equals(this.localTheme.getThemeId())) {
            this.setControlState(STATE_USING);
        } else if (ThemeResourceHelper.isThemeInstalled(this.getContext(), this.localTheme.getThemeId(), "theme_type_common") || ActivityLauncher.isPackageInstalled(this.getContext(), this.localTheme.getThemeId())) {
            this.setControlState(STATE_INSTALLED);
        }
    }

    /**
     * Sets the button text for each mode; DOWNLOADED and INSTALLED also switch to white text (-1
     * is opaque white) and the apply background, and only those two modes change the colour or the
     * background.
     */
    public void setControlState(int controlState) {
        this.controlState = controlState;
        switch (this.controlState) {
            case STATE_NULL:
                this.controlButton.setText(R.string.theme_control_download);
                break;
            case STATE_DOWNLOADING:
                this.controlButton.setText(R.string.theme_control_downloading);
                break;
            case STATE_DOWNLOADED:
                this.controlButton.setText(R.string.theme_control_apply);
                this.controlButton.setTextColor(-1);
                this.controlButton.setBackgroundResource(R.drawable.theme_detail_page_set_wallpaper_btn_selector);
                break;
            case STATE_INSTALLED:
                this.controlButton.setText(R.string.theme_control_apply);
                this.controlButton.setTextColor(-1);
                this.controlButton.setBackgroundResource(R.drawable.theme_detail_page_set_wallpaper_btn_selector);
                break;
            case STATE_USING:
                this.controlButton.setText(R.string.theme_control_using);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.favorite:
                this.toggleFavorite();
                return;
            case R.id.controlBtn:
                // Both DOWNLOADED and INSTALLED apply the theme, with the DOWNLOADED case running
                // on into the break below after applying; every other state does nothing.
                switch (this.controlState) {
                    case STATE_DOWNLOADED:
                        this.applyTheme();
                    case STATE_NULL:
                    default:
                        break;
                    case STATE_INSTALLED:
                        this.applyTheme();
                }
                return;

            case R.id.line_share1:
                // The first two share rows send straight to the top two sorted targets, and the
                // third opens the full share dialog; the returned session is kept so onDestroy can
                // cancel it.
                shareTask = this.shareManager.shareLink(shareApps.get(0), this.localTheme.getTitle(), ShareDialog.SOURCE_THEME, localTheme.getThemeId(), imageUrl, new Handler());
                break;
            case R.id.line_share2:
                shareTask = this.shareManager.shareLink(shareApps.get(1), this.localTheme.getTitle(), ShareDialog.SOURCE_THEME, localTheme.getThemeId(), imageUrl, new Handler());
                break;
            case R.id.line_share3:
                ShareDialog shareDialog = new ShareDialog(imageUrl, this.getContext(), ShareDialog.SOURCE_THEME, localTheme.getThemeId(), localTheme.getTitle());
                shareDialog.show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        // The arguments come from newInstance, so creating this fragment without them makes this
        // line fail.
        this.themePkg = arguments.getString("themeModel");
        this.imageUrl = arguments.getString("imageUrl");
        this.currentTheme = LauncherApp.getInstance(this.getContext()).getThemeManager();
        // The cast expects the theme manager to return an OurThemeModel for this package.
        this.localTheme = (OurThemeModel) this.currentTheme.loadThemeWithIconPackRefresh(this.themePkg);
        this.previews = new ArrayList();
        DisplayMetrics ds = this.getResources().getDisplayMetrics();

        // Each entry of loadPreviewIds() yields one preview scaled to 320dp. Entries with no
        // drawable are skipped, so the page count can be lower than the list size.
        for (int imageView = 0; imageView < this.localTheme.loadPreviewIds().size(); ++imageView) {
            ImageView drawable = new ImageView(this.getContext());
            Drawable drawable1 = this.localTheme.getScaledDrawable(this.localTheme.loadPreviewIds().get(imageView), 0, ActivityLauncher.dpToPx(320.0F, ds));
            if (drawable1 != null) {
                int previewWidth = (int) ((float) drawable1.getIntrinsicWidth() * 1.0F / (float) drawable1.getIntrinsicHeight() * ActivityLauncher.dpToPx(320.0F, ds));
                // Each preview gets a fixed size from dimension resources and the FIT_XY scale
                // type, so the image is stretched to that box whatever its aspect ratio.
                ViewGroup.LayoutParams previewParams = new ViewGroup.LayoutParams((int) this.getResources().getDimension(R.dimen.theme_preview_width),
                        (int) this.getResources().getDimension(R.dimen.theme_preview_height));
                drawable.setScaleType(ImageView.ScaleType.FIT_XY);
                drawable.setLayoutParams(previewParams);
                drawable.setImageDrawable(drawable1);
                this.previews.add(drawable);
            }
        }

        // Without this, onCreateOptionsMenu is not called for this fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // When the theme is this app's own package, a different menu resource is used.
        if (this.themePkg.equals(this.getActivity().getPackageName())) {
            inflater.inflate(R.menu.theme_local_default_detail_menu, menu);
        } else {
            inflater.inflate(R.menu.theme_local_detail_menu, menu);
        }

        // Both menu resources must have a submenu as their first item, whose second item is the
        // favourite entry.
        this.favoriteMenuItem = menu.getItem(0).getSubMenu().getItem(1);
        if (ThemeDao.getInstance(this.getContext()).isFavorite(this.localTheme.getThemeId())) {
            this.favoriteMenuItem.setTitle(this.getString(R.string.action_remove_favorite));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.theme_local_detail_activity_content, null);
        this.favoriteButton = (ImageButton) rootView.findViewById(R.id.favorite);
        this.favoriteButton.setOnClickListener(this);
        // The button's selected state mirrors the stored favourite flag, and toggleFavorite relies
        // on that.
        this.favoriteButton.setSelected(ThemeDao.getInstance(this.getContext()).isFavorite(this.localTheme.getThemeId()));
        this.viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        this.titleView = (TextView) rootView.findViewById(R.id.title);
        this.titleView.setText(this.localTheme.getTitle());
        this.descriptionView = (TextView) rootView.findViewById(R.id.theme_description);
        this.descriptionView.setText(this.localTheme.getAppDescription());
        this.controlButton = (TextView) rootView.findViewById(R.id.controlBtn);
        this.controlButton.setOnClickListener(this);
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        float density = metrics.density;
        // getDimension already returns pixels, so the value is used as is.
        this.viewPager.setPageMargin((int) this.getResources().getDimension(R.dimen.theme_detail_viewpager_pager_margin));
        // The adapter shares the previews list built in onCreate.
        this.viewPager.setAdapter(new ThemeDetailFragment2.PreviewPagerAdapter(this.previews));
        this.viewPager.setPageTransformer(false, new ThemePageTransformer());
        this.refreshLayout = (SwipeRefreshGlobalLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshGlobalLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh has nothing to load, so the indicator is stopped at once.
                ThemeDetailFragment2.this.refreshLayout.setRefreshing(false);
            }
        });
        rootView.findViewById(R.id.preview_progress).setVisibility(View.INVISIBLE);
        // With exactly three preview ids, the middle page is shown first.
        if (this.localTheme.loadPreviewIds().size() == 3) {
            this.viewPager.setCurrentItem(1);
        }

        IntentFilter filter = new IntentFilter();
        // Package removals arrive with a package: data URI, so the filter needs that scheme or
        // nothing matches.
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addDataScheme("package");
        this.getActivity().registerReceiver(this.packageReceiver, filter);
        this.shareManager = new ShareDispatcher(this.getContext());
        // The share rows below read entries 0 and 1 of this sorted list, so it needs at least two
        // targets.
        this.shareApps = this.shareManager.sortTargets(this.shareManager.queryShareTargets());
        this.shareLine1 = (LinearLayout) rootView.findViewById(R.id.line_share1);
        ImageView shareImage = (ImageView) rootView.findViewById(R.id.share_app1);
        TextView label = (TextView) rootView.findViewById(R.id.share_text1);
        if (this.shareApps.get(0) != null) {
            shareImage.setImageDrawable(this.shareApps.get(0).getIcon());
            label.setText(this.shareApps.get(0).getLabel());
        }

        this.shareLine2 = (LinearLayout) rootView.findViewById(R.id.line_share2);
        ImageView shareImage2 = (ImageView) rootView.findViewById(R.id.share_app2);
        TextView label2 = (TextView) rootView.findViewById(R.id.share_text2);
        if (this.shareApps.get(1).getIcon() != null) {
            shareImage2.setImageDrawable(this.shareApps.get(1).getIcon());
            label2.setText(this.shareApps.get(1).getLabel());
        }

        this.shareLine3 = (LinearLayout) rootView.findViewById(R.id.line_share3);
        this.shareLine1.setOnClickListener(this);
        this.shareLine2.setOnClickListener(this);
        this.shareLine3.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver that onCreateView registered.
        if (this.packageReceiver != null) {
            this.getActivity().unregisterReceiver(this.packageReceiver);
        }

        if (this.shareTask != null) {
            // Cancels an unfinished share so it does not outlive the screen.
            this.shareTask.cancel("cancel share");
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu choices run the same actions as the on-screen buttons, and the base class result is
        // returned even after an action runs.
        switch (item.getItemId()) {
            case R.id.action_remove:
                this.uninstallTheme();
                break;
            case R.id.action_apply_theme:
                this.applyTheme();
                break;
            case R.id.action_favorite:
                this.toggleFavorite();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on each resume, since the theme may have been applied or installed while the
        // user was away.
        this.updateControlState();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            EventTracker.logPage("theme_local_detail_page");
        }

    }

    /**
     * Each page is one of the prebuilt preview views: instantiateItem adds the view at that
     * position and returns it as the page key, so isViewFromObject is an identity check.
     */
    class PreviewPagerAdapter extends PagerAdapter {
        private ArrayList<View> previews;

        public PreviewPagerAdapter(ArrayList<View> previews) {
            this.previews = previews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(this.previews.get(position));
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return this.previews == null ? 0 : this.previews.size();
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes the full width of the pager.
            return 1.0F;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(this.previews.get(position));
            return this.previews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
    }
}
