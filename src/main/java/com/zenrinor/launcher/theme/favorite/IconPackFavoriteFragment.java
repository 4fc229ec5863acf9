/*
 * Lists the icon packs saved as favourites in a two-column grid, with an empty-state view when
 * there are none. onResume reloads the list from IconPackDao each time, and the adapter reads the
 * favoriteList field directly, so the reload shows without rebuilding the adapter. Tapping a
 * card's image opens IconPackDetailActivity with the pack's package name.
 */
package com.zenrinor.launcher.theme.favorite;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.iconpack.IconPackDetailActivity;
import com.zenrinor.launcher.theme.nativead.IconPackUtil;
import com.zenrinor.launcher.theme.wallpaper.IconPackDao;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.List;

public class IconPackFavoriteFragment extends BaseFragment {
    /**
     * Replaced wholesale on every resume; the adapter always reads the current reference.
     */
    private List<IconPackBean> favoriteList = new ArrayList<>();
    private IconPackDao themeManager;
    private FavoriteAdapter adapter;
    private View emptyView;
    private DisplayMetrics displayMetrics;


    public static IconPackFavoriteFragment newInstance() {
        IconPackFavoriteFragment fragment = new IconPackFavoriteFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = getResources().getDisplayMetrics();
        themeManager = IconPackDao.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.icon_pack_favorite_fragment, null);
        final RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        // A fixed span count of 2 gives two cards per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new FavoriteAdapter();
        recyclerView.setAdapter(adapter);
        this.emptyView = root.findViewById(R.id.empty_list);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume so favourites changed on a detail page appear when the user
        // comes back.
        favoriteList = themeManager.getFavoriteIconPacks();
        adapter.notifyDataSetChanged();
        // A null or empty result shows the empty view.
        if (favoriteList == null || favoriteList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Logs the page view only when this fragment's menu becomes visible, as happens when a
        // pager switches to it.
        if (menuVisible) {
            EventTracker.logEvent("theme_favorite_list_page");
        }
    }

    static class FavoriteViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView iconView;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.niv_one);
            this.titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }

    class FavoriteAdapter extends RecyclerView.Adapter<FavoriteViewHolder> {
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public FavoriteViewHolder createHolder(ViewGroup parent, int viewType) {
            return new FavoriteViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.theme_favorite_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FavoriteViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        /**
         * Image source precedence: a saved local thumbnail path, then the first remote thumbnail,
         * then a bitmap that IconPackUtil builds from the package itself.
         */
        public void bindHolder(FavoriteViewHolder holder, int position) {
            final IconPackBean item = favoriteList.get(position);
            if (!TextUtils.isEmpty(item.thumbnailLocalPath)) {
                Glide.with(getContext()).load(item.thumbnailLocalPath).into(holder.iconView);
            } else if (item.thumbnails != null && item.thumbnails.size() > 0) {
                Glide.with(getContext()).load(item.thumbnails.get(0)).into(holder.iconView);
            } else {
                // The fallback passes IconPackUtil.getIconBitmap 72 dp, half the screen width in
                // pixels and 320 dp, converted with the metrics saved in onCreate.
                Bitmap iconBitmap = IconPackUtil.getIconBitmap(getContext(), item.pkgName, ActivityLauncher.dpToPx(72f, displayMetrics),
                        displayMetrics.widthPixels / 2, ActivityLauncher.dpToPx(320f, displayMetrics));
                holder.iconView.setImageBitmap(iconBitmap);
            }
            holder.titleView.setText(item.title);
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), IconPackDetailActivity.class);
                    // detailFrom 1 and the package name are the extras handed to the detail
                    // activity; the bean itself is not passed.
                    intent.putExtra("detailFrom", 1);
                    intent.putExtra("pkgName", item.pkgName);
                    getContext().startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts whatever list onResume last loaded.
            return favoriteList.size();
        }
    }
}
