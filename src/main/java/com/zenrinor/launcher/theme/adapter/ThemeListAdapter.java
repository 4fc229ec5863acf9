package com.zenrinor.launcher.theme.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.theme.ThemeDetailActivity;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.nativead.AdRecyclerDelegate;
import com.themelauncher.pokemon.R;

import java.util.List;

/**
 * One row per online theme: its cover, title and download count, with a mark on favorites. A tap
 * opens the theme's detail pager over the list cached under the category. Also builds the native
 * ad rows that AdWrapperAdapter inserts.
 */
public class ThemeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdRecyclerDelegate {
    private final Context context;
    private final Fragment fragment;
    private final String category;
    private final List<ThemeBean> themes;

    public ThemeListAdapter(Fragment fragment, String category, List<ThemeBean> themes) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.category = category;
        this.themes = themes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.theme_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemHolder holder = (ItemHolder) viewHolder;
        final ThemeBean theme = themes.get(position);
        String cover = !TextUtils.isEmpty(theme.themeCover) ? theme.themeCover
                : (theme.thumbnails != null && !theme.thumbnails.isEmpty() ? theme.thumbnails.get(0) : null);
        if (cover != null) {
            Glide.with(context).load(cover).into(holder.cover);
        } else {
            Glide.with(context).load((String) null).into(holder.cover);
            holder.cover.setImageDrawable(null);
        }
        holder.title.setText(theme.title);
        holder.downloads.setText(theme.downloadNum);
        holder.favorite.setVisibility(theme.isFavorite ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ThemeDetailActivity.class);
                intent.putExtra("detailFrom", 0);
                intent.putExtra("tag", category);
                intent.putExtra("pkgName", theme.pkgName);
                ActivityLauncher.launch(fragment.getActivity(), intent, 4);
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes != null ? themes.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder createAdViewHolder(ViewGroup parent) {
        return new AdHolder(LayoutInflater.from(context).inflate(R.layout.wallpaper_online_recycler_ad_item, parent, false));
    }

    @Override
    public void bindAdViewHolder(RecyclerView.ViewHolder holder, FacebookNativeAdBean ad) {
        ImageView cover = ((AdHolder) holder).cover;
        ad.nativeAd.a((View) cover.getParent());
        Glide.with(context).load(ad.coverImgUrl).into(cover);
    }

    class ItemHolder extends ThemeViewHolder {
        final ImageView cover;
        final TextView title;
        final TextView downloads;
        final ImageView favorite;

        ItemHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.theme_cover);
            title = (TextView) view.findViewById(R.id.title);
            downloads = (TextView) view.findViewById(R.id.downloads_count);
            favorite = (ImageView) view.findViewById(R.id.ic_favorite);
        }
    }

    class AdHolder extends ThemeViewHolder {
        final ImageView cover;

        AdHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.cover_image);
        }
    }
}
