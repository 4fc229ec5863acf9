/*
 * Shows one locally available icon pack: swipeable preview images, its title and description, a
 * state-driven apply button and favorite controls, plus menu actions to apply, favorite or
 * uninstall it. The package name from the arguments is loaded into an IconPackThemeModel in
 * onCreate, which also builds the preview views up front. onCreateView then puts those views into
 * a ViewPager and registers a package-removal receiver that onDestroy unregisters. controlState,
 * refreshed on every resume, decides both the button label and what a tap on the button does.
 */
package com.zenrinor.launcher.theme.favorite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.analytics.EventTracker;
import com.bumptech.glide.Glide;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.customview.refreshview.SwipeRefreshGlobalLayout;
import com.zenrinor.launcher.theme.IconPackThemeModel;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.theme.ThemePageTransformer;
import com.zenrinor.launcher.theme.ThemeResourceHelper;
import com.zenrinor.launcher.theme.ThemeShopLocalActivity;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.wallpaper.IconPackDao;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;

public class IconPackLocalDetailFragment extends BaseFragment implements View.OnClickListener {

    private static final String KEY_ICON_PACK = "iconPack";

    /**
     * Button states held in controlState; updateControlState maps each to a label and onClick maps
     * each to an action. The shown code sets only INSTALLED and USING, and the field starts at 0,
     * NOT_INSTALLED.
     */
    private static final int STATE_NOT_INSTALLED = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_APPLY = 2;
    private static final int STATE_INSTALLED = 3;
    private static final int STATE_USING = 4;

    private ViewPager viewPager;
    private TextView titleView;
    private TextView descriptionView;
    private TextView controlButton;
    private ImageButton favoriteButton;

    private ArrayList<View> previewViews;
    private SwipeRefreshGlobalLayout refreshLayout;

    private IconPackThemeModel iconPack;
    private String pkgName;
    private ThemeManager themeManager;

    private int controlState = 0;
    private MenuItem favoriteMenuItem;

    /**
     * Reacts to package removals. Updates, where EXTRA_REPLACING is true, are ignored, as is the
     * removal of any other package, while a broadcast with no data is handled as this pack's. The
     * pack's local record is then dropped. If it was the applied theme the launcher is relaunched;
     * otherwise the local theme shop is opened and the host activity finishes.
     */
    private BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    return;
                }
                // ignore removals of other packages
                Uri data = intent.getData();
                // The scheme-specific part of a package: URI is the bare package name, which is
                // what gets compared with the theme id.
                if (data != null && !iconPack.getThemeId().equals(data.getSchemeSpecificPart())) {
                    return;
                }
                IconPackDao.getInstance(getContext()).removeLocalIconPack(iconPack.getThemeId());
                if (iconPack.getThemeId().equals(themeManager.getCurrentThemePackage())) {
                    Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
                    startActivity(launchIntent);
                } else {
                    Intent shop = new Intent(getContext(), ThemeShopLocalActivity.class);
                    shop.putExtra("theme", 1);
                    ActivityLauncher.startActivitySafely(getContext(), shop);
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * Only the pack's package name is put in the arguments; onCreate reads it back under
     * KEY_ICON_PACK and loads the model again from ThemeManager.
     */
    public static IconPackLocalDetailFragment newInstance(int currentState, IconPackBean iconPack) {
        IconPackLocalDetailFragment fragment = new IconPackLocalDetailFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ICON_PACK, iconPack.pkgName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes the theme id to the launcher by starting the app's own launch intent with a
     * theme_apply extra, then finishes the host activity so the user lands on the launcher.
     */
    private void applyTheme() {
        EventTracker.sendEvent("theme_store", "icon_pack_local_detail_page_action", "apply");
        Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
        launchIntent.putExtra("theme_apply", iconPack.getThemeId());
        startActivity(launchIntent);
        getActivity().finish();
    }

    /**
     * The button's selected state is flipped first, then read back as the new favorite value. If
     * the DAO has no record for this package, one is built from the loaded model so the pack can
     * still be stored as a favorite. favoriteMenuItem is assigned in onCreateOptionsMenu, so the
     * menu must exist before this runs; its title is switched to the opposite action.
     */
    private void toggleFavorite() {
        EventTracker.sendEvent("theme_store", "icon_pack_local_detail_page_action", "favorite");
        favoriteButton.setSelected(!favoriteButton.isSelected());
        IconPackBean iconPackBean = IconPackDao.getInstance(getContext()).getIconPackByPkg(iconPack.getThemeId());
        if (iconPackBean == null) {
            iconPackBean = new IconPackBean();
            iconPackBean.pkgName = iconPack.getThemeId();
            iconPackBean.title = iconPack.getTitle();
            iconPackBean.summary = iconPack.getAppDescription();
            iconPackBean.thumbnailLocalPath = iconPack.getPreviewPath();
        }
        if (favoriteButton.isSelected()) {
            iconPackBean.isFavorite = true;
            favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
            IconPackDao.getInstance(getContext()).addFavorite(iconPackBean);
        } else {
            iconPackBean.isFavorite = false;
            favoriteMenuItem.setTitle(getString(R.string.action_favorite));
            IconPackDao.getInstance(getContext()).removeFavorite(iconPackBean, false);
        }
    }

    /**
     * A common theme is stored as files the launcher manages and is deleted directly; any other
     * pack is a separate app and is handed to the system uninstaller through ACTION_DELETE. In
     * that second case this method does not finish the screen; packageRemovedReceiver acts once
     * the removal happens.
     */
    private void uninstallIconPack() {
        EventTracker.sendEvent("theme_store", "icon_pack_local_detail_page_action", "uninstall");
        if (iconPack.isCommonTheme()) {
            ThemeResourceHelper.removeThemeFile(getContext(), iconPack.getThemeId(), "theme_type_icon_pack");
            IconPackDao.getInstance(getContext()).removeLocalIconPack(iconPack.getThemeId());
            ThemeManager themeManager = LauncherApp.getInstance(getContext()).getThemeManager();
            // If the deleted pack was the applied theme, the theme manager's wallpaper change and
            // apply dialog are turned off first, then the launcher is restarted with its own
            // package name as the theme to apply.
            if (themeManager.getCurrentThemePackage().equals(iconPack.getThemeId())) {
                themeManager.suppressWallpaperChange();
                themeManager.setShowApplyDialog(false);
                Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
                launchIntent.putExtra("theme_apply", getContext().getPackageName());
                startActivity(launchIntent);
            }
            getActivity().finish();
        } else {
            Uri packageUri = Uri.parse("package:" + iconPack.getThemeId());
            if (packageUri != null) {
                Intent deleteIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                startActivity(deleteIntent);
            }
        }
    }

    /**
     * The applied theme is checked before installation, so an applied pack shows USING even though
     * it is installed too. Installed means either theme files are present or the package is
     * installed as an app; if neither holds, controlState keeps its previous value.
     */
    public void refreshControlState() {
        if (themeManager.getCurrentThemePackage().equals(iconPack.getThemeId())) {
            updateControlState(STATE_USING);
        } else if (ThemeResourceHelper.isThemeInstalled(getContext(), iconPack.getThemeId(), "theme_type_icon_pack") || ActivityLauncher.isPackageInstalled(getContext(), iconPack.getThemeId())) {
            updateControlState(STATE_INSTALLED);
        }
    }

    /**
     * INSTALLED and APPLY share the same label and styling; the other states change only the text
     * and leave the colors as they were.
     */
    public void updateControlState(int newState) {
        controlState = newState;
        switch (controlState) {
            case STATE_NOT_INSTALLED:
                controlButton.setText(R.string.theme_control_download);
                break;
            case STATE_DOWNLOADING:
                controlButton.setText(R.string.theme_control_downloading);
                break;
            case STATE_INSTALLED:
                controlButton.setText(R.string.theme_control_apply);
                controlButton.setTextColor(Color.WHITE);
                controlButton.setBackgroundResource(R.drawable.theme_detail_page_set_wallpaper_btn_selector);
                break;
            case STATE_APPLY:
                controlButton.setText(R.string.theme_control_apply);
                controlButton.setTextColor(Color.WHITE);
                controlButton.setBackgroundResource(R.drawable.theme_detail_page_set_wallpaper_btn_selector);
                break;
            case STATE_USING:
                controlButton.setText(R.string.theme_control_using);
                break;
        }
    }

    /**
     * The control button is routed by controlState, so it applies the theme in INSTALLED or APPLY
     * and does nothing in the other states; the favorite button toggles the favorite.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.controlBtn:
                switch (controlState) {
                    case STATE_NOT_INSTALLED:
                        break;
                    case STATE_INSTALLED:
                        // INSTALLED also logs a theme_local_detail_page_action event before
                        // applyTheme logs its own.
                        EventTracker.sendEvent("theme_store", "theme_local_detail_page_action", "apply");
                        applyTheme();
                        break;
                    case STATE_DOWNLOADING:
                        //do nothing
                        break;
                    case STATE_APPLY:
                        applyTheme();
                        break;
                    case STATE_USING:
                        //do nothing
                        break;
                }
                break;
            case R.id.favorite:
                toggleFavorite();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires that the model loaded for this package is an IconPackThemeModel.
        pkgName = getArguments().getString(KEY_ICON_PACK);
        themeManager = LauncherApp.getInstance(getContext()).getThemeManager();
        iconPack = (IconPackThemeModel) themeManager.loadThemeWithIconPackRefresh(pkgName);
        previewViews = new ArrayList<>();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Previews come from the pack's own preview resources when it lists any, scaled to 320dp
        // high; otherwise from its thumbnail URLs, which Glide loads asynchronously into empty
        // ImageViews. A preview whose drawable comes back null is skipped, so previewViews can
        // hold fewer entries than the id list.
        if (iconPack.getPreviewIds().size() > 0) {
            for (int i = 0; i < iconPack.getPreviewIds().size(); i++) {
                ImageView imageView = new ImageView(getContext());
                Drawable drawable = iconPack.getScaledDrawable(iconPack.getPreviewIds().get(i), 0, ActivityLauncher.dpToPx(320f, metrics));
                if (drawable != null) {
                    int width = (int) ((drawable.getIntrinsicWidth() * 1.0f / drawable.getIntrinsicHeight()) * ActivityLauncher.dpToPx(320f, metrics));
                    // Resource previews are shown at the fixed theme_preview_width by
                    // theme_preview_height size, stretched to fill it with FIT_XY.
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.theme_preview_width), (int) getResources().getDimension(R.dimen.theme_preview_height));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setImageDrawable(drawable);
                    previewViews.add(imageView);
                }
            }
        } else if (iconPack.getIconPack().thumbnails != null) {
            IconPackBean iconPackBean = iconPack.getIconPack();
            if (iconPackBean.thumbnails.size() > 0) {
                for (int i = 0, size = iconPackBean.thumbnails.size(); i < size; i++) {
                    ImageView imageView = new ImageView(getContext());
                    Glide.with(getContext()).load(iconPackBean.thumbnails.get(i)).into(imageView);
                    previewViews.add(imageView);
                }
            }
        }
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.iconpack_local_detail_menu, menu);
        // Expects the menu's first item to hold a submenu whose second entry is the favorite
        // action; toggleFavorite updates this reference.
        SubMenu submenu = menu.getItem(0).getSubMenu();
        favoriteMenuItem = submenu.getItem(1);
        if (IconPackDao.getInstance(getContext()).isFavorite(iconPack.getThemeId())) {
            favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.icon_pack_local_detail_activity_content, null);
        favoriteButton = (ImageButton) rootView.findViewById(R.id.favorite);
        favoriteButton.setOnClickListener(this);
        // The initial selection mirrors the stored favorite flag, because toggleFavorite treats
        // the button state as the current value.
        favoriteButton.setSelected(IconPackDao.getInstance(getContext()).isFavorite(iconPack.getThemeId()));
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText(iconPack.getTitle());
        descriptionView = (TextView) rootView.findViewById(R.id.theme_description);
        descriptionView.setText(iconPack.getAppDescription());
        controlButton = (TextView) rootView.findViewById(R.id.controlBtn);
        controlButton.setOnClickListener(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The dimension is already in pixels.
        viewPager.setPageMargin((int) getResources().getDimension(R.dimen.theme_detail_viewpager_pager_margin));
        // The adapter keeps the list built in onCreate, so each preview view is created once and
        // reused as pages change.
        viewPager.setAdapter(new PreviewPagerAdapter(previewViews));
        viewPager.setPageTransformer(false, new ThemePageTransformer());
        refreshLayout = (SwipeRefreshGlobalLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshGlobalLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh has nothing to reload here, so the spinner is stopped as soon as
                // it starts.
                refreshLayout.setRefreshing(false);
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so the filter needs this scheme to match them
        // at all.
        filter.addDataScheme("package");
        // Registered on the activity; onDestroy unregisters it from the same activity.
        getActivity().registerReceiver(packageRemovedReceiver, filter);
        rootView.findViewById(R.id.preview_progress).setVisibility(View.INVISIBLE);
        if (iconPack.getPreviewIds().size() == 3) {
            // start on the middle page when there are three previews
            viewPager.setCurrentItem(1);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (packageRemovedReceiver != null) {
            getActivity().unregisterReceiver(packageRemovedReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_remove:
                uninstallIconPack();
                break;
            case R.id.action_apply_theme:
                applyTheme();
                break;
            case R.id.action_favorite:
                toggleFavorite();
                break;
        }
        // The selected action runs first, then the superclass supplies the return value.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on each resume so the button reflects changes made while away, such as a
        // return from the system uninstaller.
        refreshControlState();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            EventTracker.sendScreen("theme_local_detail_page");
        }
    }

    /**
     * Serves prebuilt views: instantiateItem adds the view at a position to the pager and returns
     * that same view as the page key, isViewFromObject matches by identity, and destroyItem
     * removes the view from the pager while it stays in the list for reuse.
     */
    class PreviewPagerAdapter extends PagerAdapter {

        private ArrayList<View> views;

        public PreviewPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public float getPageWidth(int position) {
            return 1f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
