/*
 * Shows the locally stored icon packs in a two-column grid and opens a detail screen when one is
 * tapped. On creation the fragment asks for permission to write to external storage, with request
 * code 10. The list is loaded from IconPackDao in onResume once that permission is held, and again
 * when a grant for code 10 arrives. loadIconPacks replaces the shared iconPacks list, sets each
 * entry's favorite flag and tells the adapter to redraw, while the inner adapter reads that same
 * field for its count and rows.
 */
package com.zenrinor.launcher.theme.favorite;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.analytics.EventTracker;
import com.bumptech.glide.Glide;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.iconpack.IconPackLocalDetailActivity;
import com.zenrinor.launcher.theme.nativead.IconPackUtil;
import com.zenrinor.launcher.theme.wallpaper.IconPackDao;
import com.zenrinor.launcher.util.PermissionUtils;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.List;

public class IconPackFragment extends BaseFragment {

    private DisplayMetrics displayMetrics;
    private IconPackDao favoriteStore;
    public Activity activity;
    /**
     * Shared with IconPackAdapter, which reads this field directly; loadIconPacks swaps in a new
     * list rather than changing this one, so the adapter must be notified after each swap.
     */
    private List<IconPackBean> iconPacks = new ArrayList<>();
    private IconPackAdapter adapter;
    private RecyclerView recyclerView;
    private ThemeManager themeManager;
    private View emptyView;

    public static IconPackFragment newInstance() {
        IconPackFragment fragment = new IconPackFragment();
        return fragment;
    }

    /**
     * Reads every icon pack the DAO returns, then asks the DAO for each package whether it is a
     * favorite, so the badge follows favorites stored apart from the pack list. A null or empty
     * result still notifies the adapter, which then reports zero rows, and the empty view is
     * shown. emptyView is assigned in onCreateView, so this must run after the view exists.
     */
    public void loadIconPacks() {
        iconPacks = favoriteStore.getIconPacks();
        if (adapter == null) {
            adapter = new IconPackAdapter();
        }
        if (iconPacks != null && iconPacks.size() > 0) {
            for (IconPackBean bean : iconPacks) {
                bean.isFavorite = favoriteStore.isFavorite(bean.pkgName);
            }
        }
        adapter.notifyDataSetChanged();
        if (iconPacks == null || iconPacks.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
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
        favoriteStore = IconPackDao.getInstance(getContext());
        themeManager = LauncherApp.getInstance(activity).getThemeManager();
        displayMetrics = getResources().getDisplayMetrics();
        // Request code 10 must match the case handled in onRequestPermissionsResult.
        PermissionUtils.requestPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 10);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(activity, R.layout.icon_pack_local_fragment, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.theme_pager_local);
        // Two columns; bindIconPack sizes generated thumbnails to half the screen width to match.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new IconPackAdapter();
        recyclerView.setAdapter(adapter);
        emptyView = rootView.findViewById(R.id.empty_list);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10: {
                // An empty grantResults array, as after a cancelled request, skips loading; only
                // the first result is checked because a single permission is requested under this
                // code.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadIconPacks();
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading depends on the storage permission; without it the grid keeps whatever it last
        // showed, or stays empty.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadIconPacks();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // The screen event is sent only when the fragment is reported visible, not when it is
            // hidden.
            EventTracker.sendScreen("icon_pack_local_list_page");
        }
    }

    class IconPackAdapter extends RecyclerView.Adapter<IconPackViewHolder> {

        @Override
        public IconPackViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createIconPackHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(IconPackViewHolder holder, int i) {
            bindIconPack(holder, i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the adapter position as the id, so an id follows the position rather than the
            // pack.
            return i;
        }

        @Override
        public int getItemCount() {
            // A null list from the DAO yields zero rows.
            return iconPacks == null ? 0 : iconPacks.size();
        }

        public IconPackViewHolder createIconPackHolder(ViewGroup parent, int viewType) {
            return new IconPackViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.theme_local_item, parent, false));
        }

        public void bindIconPack(IconPackViewHolder holder, int position) {
            final IconPackBean bean = iconPacks.get(position);
            // Image source order: the first remote thumbnail, then a local thumbnail path, and
            // only when neither exists a bitmap drawn from the installed package. thumbnail(0.25f)
            // makes Glide show a quarter-size version while the full image loads.
            if (bean.thumbnails != null && bean.thumbnails.size() > 0) {
                Glide.with(activity).load(bean.thumbnails.get(0)).thumbnail(0.25f).into(holder.iconView);
            } else if (!TextUtils.isEmpty(bean.thumbnailLocalPath)) {
                Glide.with(activity).load(bean.thumbnailLocalPath).thumbnail(0.25f).into(holder.iconView);
            } else {
                // The sizes requested are 72dp, half the screen width (540 px on a 1080 px wide
                // display, one grid column) and 320dp, with the dp values converted using the
                // current display metrics.
                Bitmap bitmap = IconPackUtil.getIconBitmap(getContext(), bean.pkgName, ActivityLauncher.dpToPx(72f, displayMetrics), displayMetrics.widthPixels / 2, ActivityLauncher.dpToPx(320f, displayMetrics));
                holder.iconView.setImageBitmap(bitmap);
            }
            holder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Both branches must set visibility because holders are recycled; INVISIBLE rather
            // than GONE keeps the row layout the same whether or not this pack is the applied
            // theme.
            if (bean.pkgName.equals(themeManager.getCurrentThemePackage())) {
                holder.selectCover.setVisibility(View.VISIBLE);
            } else {
                holder.selectCover.setVisibility(View.INVISIBLE);
            }
            holder.titleView.setText(bean.title);
            if (bean.isFavorite) {
                holder.favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.favoriteIcon.setVisibility(View.INVISIBLE);
            }
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen gets only the package name, under the pkgName extra, and
                    // looks the pack up itself.
                    Intent intent = new Intent(activity, IconPackLocalDetailActivity.class);
                    intent.putExtra("pkgName", bean.pkgName);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Caches the four views of a theme_local_item row so binding avoids repeated lookups.
     */
    static class IconPackViewHolder extends ThemeViewHolder {
        public ImageView iconView;
        public ImageView favoriteIcon;
        public TextView titleView;
        public FrameLayout selectCover;

        public IconPackViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.ic_favorite);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            selectCover = (FrameLayout) itemView.findViewById(R.id.fl_select_cover);
        }
    }
}
