package com.zenrinor.launcher.theme.adapter;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The live wallpapers installed on the phone. A tap opens the system's preview to set it.
 */
public class LiveWallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<WallpaperInfo> wallpapers = new ArrayList<>();

    public LiveWallpaperAdapter(Context context) {
        this.context = context;
    }

    /** Reads every live wallpaper service on the phone. */
    public void loadData() {
        wallpapers.clear();
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> services = pm.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE),
                PackageManager.GET_META_DATA);
        for (ResolveInfo info : services) {
            try {
                wallpapers.add(new WallpaperInfo(context, info));
            } catch (Exception e) {
                Log.w("LiveWallpaperAdapter", "skip " + info.serviceInfo.name + ": " + e);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.live_wallpaper_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemHolder holder = (ItemHolder) viewHolder;
        final WallpaperInfo info = wallpapers.get(position);
        PackageManager pm = context.getPackageManager();
        holder.thumbnail.setImageDrawable(info.loadThumbnail(pm) != null ? info.loadThumbnail(pm) : info.loadIcon(pm));
        holder.title.setText(info.loadLabel(pm));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, info.getComponent());
                ActivityLauncher.startActivitySafely(context, intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    class ItemHolder extends ThemeViewHolder {
        final ImageView thumbnail;
        final TextView title;

        ItemHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            title = (TextView) view.findViewById(R.id.title);
        }
    }
}
