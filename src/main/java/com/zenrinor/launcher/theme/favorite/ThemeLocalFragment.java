/*
 * Lists the themes stored on the device in a two-column grid, marking the one now applied and
 * those marked as favorites. reloadThemes pulls the list and favorite flags from ThemeDao and
 * toggles an empty-state view. It runs on resume only once external-storage write permission is
 * granted, and after a grant for request code 10, where ThemeDao is first told to force a reload.
 * Tapping the first entry offers to apply this app's own theme by relaunching the app with extras;
 * tapping any other entry opens ThemeLocalDetailActivity for that package. The activity, DAO and
 * current-theme manager are captured in onCreate and used by the view code after it.
 */
package com.zenrinor.launcher.theme.favorite;

import android.Manifest.permission;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.theme.ThemeLocalDetailActivity;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.wallpaper.ThemeDao;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeLocalFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private LocalThemeAdapter adapter;
    private ThemeDao themeManager;
    /**
     * Replaced, not changed in place, by reloadThemes; the adapter reads this field on every call,
     * so it sees the latest list.
     */
    private List<ThemeBean> themes = new ArrayList<>();
    public Activity activity;
    private View emptyView;
    /**
     * Reports which theme package is applied; used to draw the selection cover and to skip
     * reapplying this app's own theme.
     */
    private ThemeManager currentTheme;

    public static ThemeLocalFragment newInstance() {
        ThemeLocalFragment fragment = new ThemeLocalFragment();
        return fragment;
    }

    /**
     * Needs emptyView from onCreateView, so it must not run before the view exists; it also builds
     * an adapter if none exists yet. Example: a reload that returns no themes shows the empty view
     * and hides nothing else.
     */
    public void reloadThemes(){
        themes = themeManager.getLocalThemes();
        if(adapter == null){
            adapter = new LocalThemeAdapter();
        }

        // Favorite flags live in ThemeDao apart from the theme list, so each freshly loaded theme
        // has its flag set here.
        for (ThemeBean theme : themes) {
            theme.isFavorite = themeManager.isFavorite(theme.pkgName);
        }
        adapter.notifyDataSetChanged();
        if(themes.size()>0){
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        themeManager = ThemeDao.getInstance(getContext());
        currentTheme = LauncherApp.getInstance(activity).getThemeManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(activity, R.layout.theme_local_fragment, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.theme_pager_local);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(manager);
        adapter = new LocalThemeAdapter();
        recyclerView.setAdapter(adapter);

        emptyView = view.findViewById(R.id.empty_list);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // Sets ThemeDao's force-reload flag before pulling the list, now that the
                    // first requested permission was granted.
                    themeManager.setForceReload(true);
                    reloadThemes();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without the write permission nothing is loaded here, and the grid keeps whatever it last
        // showed.
        if (ContextCompat.checkSelfPermission(activity, permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            reloadThemes();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible){
            EventTracker.logEvent("theme_local_list_page");
        }
    }

    /**
     * Holds a grid cell's thumbnail, favorite badge, title and selection cover.
     */
    static class LocalThemeViewHolder extends ThemeViewHolder{
        public ImageView icon;
        public ImageView favorite;
        public TextView title;
        public FrameLayout selectCover;

        public LocalThemeViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.iv_icon);
            favorite = (ImageView)itemView.findViewById(R.id.ic_favorite);
            title = (TextView)itemView.findViewById(R.id.tv_title);
            selectCover = (FrameLayout)itemView.findViewById(R.id.fl_select_cover);
        }
    }

    /**
     * Reads the fragment's themes field directly, so replacing that list in reloadThemes needs
     * only a notify.
     */
    class LocalThemeAdapter extends RecyclerView.Adapter {

        public LocalThemeViewHolder createLocalViewHolder(ViewGroup parent, int viewType){
            return new LocalThemeViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.theme_local_item, parent, false));
        }

        public void bindLocalViewHolder(LocalThemeViewHolder holder, final int position){
            final ThemeBean theme = themes.get(position);

            // Loads from the theme's local thumbnail path, with Glide also requesting a
            // quarter-size preview of the same image.
            Glide.with(activity).load(theme.thumbnailLocalPath)
                    .thumbnail(0.25f)
                    .into(holder.icon);
            // INVISIBLE rather than GONE keeps the cell layout the same for selected and
            // unselected themes.
            if(theme.pkgName.equals(currentTheme.getCurrentThemePackage())){
                holder.selectCover.setVisibility(View.VISIBLE);
            } else {
                holder.selectCover.setVisibility(View.INVISIBLE);
            }
            holder.title.setText(theme.title);

            if(theme.isFavorite){
                holder.favorite.setVisibility(View.VISIBLE);
            } else {
                holder.favorite.setVisibility(View.INVISIBLE);
            }

            holder.icon.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time; tapping the first entry does
                    // nothing when this app's theme is already applied.
                    if(position == 0 && currentTheme.getCurrentThemePackage().equals(activity.getPackageName())) return;
                    // The first entry is this app's own theme; it is applied through the app's launch intent
                    if(position == 0){
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.SupportV7Dialog);
                        builder.setMessage(getResources().getString(R.string.theme__dialog_des));
                        builder.setPositiveButton(R.string.theme_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                Intent intent = activity.getPackageManager()
                                        .getLaunchIntentForPackage(activity.getPackageName());

                                // A null font choice becomes an empty string, so the extra is
                                // always a String.
                                String fontFile = LauncherPreference.getInstance().getFontChecked();
                                if(fontFile == null){
                                    fontFile = "";
                                }
                                intent.putExtra("theme_apply", activity.getPackageName());
                                intent.putExtra("com.abc.launcher.extra.FONT_FILE", fontFile);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(R.string.theme_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        // Any other entry opens the detail screen for that theme's package name.
                        Intent intent = new Intent(activity, ThemeLocalDetailActivity.class);
                        intent.putExtra("pkgName", theme.pkgName);
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }

        @Override
        public long getItemId(int position) {
            // Uses the list position as the item id.
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindLocalViewHolder((LocalThemeViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createLocalViewHolder(parent, viewType);
        }
    }
}
