/*
 * Shows the saved favorite wallpapers in a two-column grid and opens a detail screen when one is
 * tapped. The shared WallpaperDao is fetched in onCreate, the grid and its adapter are built in
 * onCreateView, and each onResume reloads the favorites, shows or hides the empty placeholder and
 * refreshes the adapter. The adapter asks the store for the list on every count and bind instead
 * of using the fragment's cached field. A tracking event is sent each time the page becomes the
 * visible menu page.
 */
package com.zenrinor.launcher.theme.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.theme.WallpaperDetailActivity;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.wallpaper.WallpaperDao;
import com.themelauncher.pokemon.R;

import java.io.File;
import java.util.List;

public class WallpaperFavoriteFragment extends BaseFragment {
    private WallpaperDao favoriteStore;
    /**
     * Refreshed on each resume and used only to decide whether the empty placeholder shows; the
     * adapter does not read it.
     */
    private List<WallpaperBean> favorites;
    private FavoriteAdapter adapter;
    private View emptyView;

    public static WallpaperFavoriteFragment newInstance() {
        return new WallpaperFavoriteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favoriteStore = WallpaperDao.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wallpaper_favorite_fragment, null);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        // Two items per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new FavoriteAdapter();
        recyclerView.setAdapter(adapter);
        emptyView = rootView.findViewById(R.id.empty_list);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets changes made while another screen was in front show up on
        // return.
        favorites = favoriteStore.getFavorites();
        // A null list is treated like an empty one, so the placeholder appears; the adapter is
        // still notified below.
        if (favorites == null || favorites.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Only the visible transition is tracked, so returning to this page later sends the event
        // again.
        if (menuVisible) {
            EventTracker.track("wallpaper_favorite_list_page");
        }
    }

    class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {

        @Override
        public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(FavoriteViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public FavoriteViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getContext(), R.layout.wallpaper_favorite_fragment_item, null);
            return new FavoriteViewHolder(view);
        }

        public void bindHolder(FavoriteViewHolder holder, int position) {
            // The list is fetched again for each bind, and position indexes into it, so it must
            // match the size reported by getItemCount.
            final WallpaperBean wallpaper = favoriteStore.getFavorites().get(position);
            // Image source order is local thumbnail file, then thumbnailImage, then localFilePath;
            // for example, with no local thumbnail but a thumbnailImage set, thumbnailImage is
            // loaded.
            if (TextUtils.isEmpty(wallpaper.thumbnailLocalPath)) {
                if (TextUtils.isEmpty(wallpaper.thumbnailImage)) {
                    Glide.with(getActivity()).load(wallpaper.localFilePath).into(holder.wallpaperImage);
                } else {
                    Glide.with(getActivity()).load(wallpaper.thumbnailImage).into(holder.wallpaperImage);
                }
            } else {
                Glide.with(getActivity()).load(new File(wallpaper.thumbnailLocalPath)).into(holder.wallpaperImage);
            }
            // Every item here is a favorite, so the marker is always shown.
            holder.favoriteIcon.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind because holders are recycled; it captures the
            // wallpaper bound at this position.
            holder.wallpaperImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), WallpaperDetailActivity.class);
                    intent.putExtra("detailFrom", 2);
                    intent.putExtra("wallpaperId", wallpaper.id);
                    ActivityLauncher.startActivitySafely(getContext(), intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Count comes from the same store call that bindHolder indexes.
            return favoriteStore.getFavorites().size();
        }

        /**
         * Looks up the two image views once per inflated item so binds can reuse them.
         */
        class FavoriteViewHolder extends RecyclerView.ViewHolder {
            private final ImageView wallpaperImage;
            public ImageView favoriteIcon;

            public FavoriteViewHolder(View itemView) {
                super(itemView);
                wallpaperImage = (ImageView) itemView.findViewById(R.id.wallpaper_favorite);
                favoriteIcon = (ImageView) itemView.findViewById(R.id.ic_favorite);
            }
        }
    }
}
