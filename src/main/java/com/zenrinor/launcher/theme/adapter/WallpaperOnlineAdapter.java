/*
 * Shows online wallpapers in a RecyclerView grid with two thumbnails per row, and also builds and
 * binds the ad row views that AdRecyclerDelegate asks for. The row count is the wallpaper count
 * rounded up to whole rows. Each bind loads thumbnails by URL, marks wallpapers that the favorites
 * store reports, and sets a tap that opens the detail screen with the adapter's tag and the
 * wallpaper id. Ad rows are made only through createAdViewHolder and bindAdViewHolder;
 * onCreateViewHolder and onBindViewHolder here handle wallpaper rows alone.
 */
package com.zenrinor.launcher.theme.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.theme.WallpaperDetailActivity;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.nativead.AdRecyclerDelegate;
import com.zenrinor.launcher.theme.wallpaper.WallpaperDao;
import com.zenrinor.launcher.util.NetworkHelper;
import com.android.volley.toolbox.NetworkImageView;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.List;

public class WallpaperOnlineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdRecyclerDelegate {

    private final Context context;
    /**
     * Must equal the two cells the row holder finds, or bindRow would index past its lists.
     */
    private int columnCount = 2;
    private List<WallpaperBean> wallpapers;
    private Fragment fragment;
    /**
     * Sent to the detail screen as the "tag" extra on each tap.
     */
    private String tag;
    /**
     * Queried on every bind, so the favorite marks reflect the store at bind time, not at
     * construction.
     */
    private WallpaperDao favoriteStore;

    public WallpaperOnlineAdapter(Fragment fragment, String tag, List<WallpaperBean> wallpapers) {
        this.fragment = fragment;
        context = fragment.getContext();
        this.wallpapers = wallpapers;
        this.tag = tag;
        favoriteStore = WallpaperDao.getInstance(context);
    }

    @Override
    public RecyclerView.ViewHolder createAdViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.wallpaper_online_recycler_ad_item, parent, false);
        return new AdViewHolder(view);
    }

    public WallpaperViewHolder createRowHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.wallpaper_online_recycler_item, parent, false);
        return new WallpaperViewHolder(view);
    }

    @Override
    public void bindAdViewHolder(RecyclerView.ViewHolder viewHolder, FacebookNativeAdBean facebookNativeAd) {
        final AdViewHolder holder = (AdViewHolder) viewHolder;
        ImageView imageView = holder.coverImage;
        // The ad object receives the cover image's parent view, not the image itself, before the
        // cover is loaded into the image.
        facebookNativeAd.nativeAd.a((View) imageView.getParent());
        Glide.with(context).load(facebookNativeAd.coverImgUrl).into(imageView);
    }

    // Each row shows columnCount wallpapers side by side.
    public void bindRow(WallpaperViewHolder holder, int row) {
        for (int i = 0; i < columnCount; i++) {
            // Cells map row by row: with two columns, row 3, cell 0 is index 6.
            int wallpaperIndex = row * columnCount + i;
            // Cells past the end get a null URL, no listener and a hidden favorite mark, so a
            // recycled row shows nothing from an earlier row.
            if (wallpaperIndex >= wallpapers.size()) {
                holder.images.get(i).setImageUrl(null, NetworkHelper.getImageLoader());
                holder.images.get(i).setOnClickListener(null);
                holder.favoriteIcons.get(i).setVisibility(View.INVISIBLE);
                continue;
            }
            final WallpaperBean wallpaper = wallpapers.get(wallpaperIndex);
            NetworkImageView imageView = holder.images.get(i);
            imageView.setImageUrl(wallpaper.thumbnailImage, NetworkHelper.getImageLoader());
            // The listener captures the wallpaper bound in this pass, and a rebind replaces it, so
            // a tap always sends the id shown.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, WallpaperDetailActivity.class);
                    intent.putExtra("detailFrom", 0);
                    intent.putExtra("tag", tag);
                    intent.putExtra("wallpaperId", wallpaper.id);
                    ActivityLauncher.launch(fragment.getActivity(), intent, 4);
                }
            });
            ImageView favoriteView = holder.favoriteIcons.get(i);
            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift as
            // favorites change.
            if (favoriteStore.isFavorite(wallpaper.id)) {
                favoriteView.setVisibility(View.VISIBLE);
            } else {
                favoriteView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Ceiling division: 3 wallpapers give (3 + 2 - 1) / 2 = 2 rows; an empty or null list
        // gives 0.
        return wallpapers != null ? (wallpapers.size() + columnCount - 1) / columnCount : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder here builds only row holders.
        bindRow((WallpaperViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    class WallpaperViewHolder extends ThemeViewHolder {
        public ArrayList<NetworkImageView> images = new ArrayList<NetworkImageView>();
        public ArrayList<ImageView> favoriteIcons = new ArrayList<ImageView>();

        public WallpaperViewHolder(View view) {
            super(view);
            images.add((NetworkImageView) view.findViewById(R.id.niv_one));
            images.add((NetworkImageView) view.findViewById(R.id.niv_two));
            favoriteIcons.add((ImageView) view.findViewById(R.id.ic_favorite_one));
            favoriteIcons.add((ImageView) view.findViewById(R.id.ic_favorite_two));
        }
    }

    /**
     * Holds only the cover image of an ad row; bindAdViewHolder loads that image and hands its
     * parent view to the ad.
     */
    class AdViewHolder extends ThemeViewHolder {
        public ImageView coverImage;

        public AdViewHolder(View view) {
            super(view);
            coverImage = (ImageView) view.findViewById(R.id.cover_image);
        }
    }
}
