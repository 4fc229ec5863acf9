/*
 * Shows the wallpapers that WallpaperDao lists as local in a two-column grid, under a header with
 * two text buttons: one opens the system image picker and passes the chosen image to CropActivity,
 * the other starts LiveWallpaperActivity. The adapter keeps no list of its own and reads the DAO's
 * local list on every count and bind, so a refresh is just notifyDataSetChanged plus toggling the
 * empty view. The lifecycle order matters: onCreate fetches the DAO, onCreateView inflates
 * rootView, and onActivityCreated builds the grid from that rootView. onResume refreshes only
 * while write-storage permission is granted, and a grant for request code 10 triggers the same
 * refresh. Tapping a thumbnail opens WallpaperLocalDetailActivity with the wallpaper's id.
 */
package com.zenrinor.launcher.theme.favorite;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.theme.LiveWallpaperActivity;
import com.zenrinor.launcher.theme.WallpaperLocalDetailActivity;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.crop.CropActivity;
import com.zenrinor.launcher.theme.wallpaper.WallpaperDao;
import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.themelauncher.pokemon.R;

import java.io.File;

public class WallpaperLocalFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Singleton from WallpaperDao.getInstance, set in onCreate; it supplies the local list, the
     * favorite flags and the refresh flag used below.
     */
    private WallpaperDao wallpaperManager;
    private RecyclerViewHeader headerView;
    private View emptyView;
    private LocalWallpaperAdapter adapter;
    private View rootView;
    private TextView localTextView;
    private TextView liveTextView;

    public static WallpaperLocalFragment newInstance(int position) {
        WallpaperLocalFragment f = new WallpaperLocalFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }

    /**
     * Depends on rootView, so it must run after onCreateView; onActivityCreated calls it, and
     * refreshEmptyState relies on adapter and emptyView having been set here.
     */
    private void initViews() {
        RecyclerView recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new LocalWallpaperAdapter();
        recyclerview.setAdapter(adapter);
        emptyView = rootView.findViewById(R.id.empty_list);
        headerView = (RecyclerViewHeader) rootView.findViewById(R.id.header);

        localTextView = (TextView) rootView.findViewById(R.id.wallpaper_local_tv);
        liveTextView = (TextView) rootView.findViewById(R.id.wallpaper_live_tv);

        // Ties the header layout to the grid so the two buttons sit above the first row of
        // wallpapers.
        headerView.attachTo(recyclerview);

        localTextView.setOnClickListener(this);
        liveTextView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wallpaperManager = WallpaperDao.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_* attributes on the layout's root are not applied, and
        // the container argument is ignored.
        rootView = inflater.inflate(R.layout.wallpaper_local_fragment, null);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 10 is handled, and only the first permission's result is checked. On a
        // grant, the DAO is flagged for refresh before the grid is redrawn and the empty view is
        // recomputed.
        switch (requestCode) {
            case 10: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    wallpaperManager.setNeedsRefresh(true);
                    refreshEmptyState();
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without the permission the grid and empty view are left untouched; they are refreshed
        // later through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            refreshEmptyState();
        }
    }

    /**
     * The grid is notified first, then the empty view is shown only when the DAO list has zero
     * entries, e.g. 0 local wallpapers gives VISIBLE and 3 gives GONE.
     */
    private void refreshEmptyState() {
        adapter.notifyDataSetChanged();
        if (wallpaperManager.getLocalWallpapers().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void openImagePicker() {
        Intent choosePictureIntent;
        // Below KitKat, ACTION_GET_CONTENT is sent with code 10011; otherwise ACTION_OPEN_DOCUMENT
        // limited to openable items is sent with 10012. onActivityResult treats both codes the
        // same.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            choosePictureIntent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*");
            startActivityForResult(choosePictureIntent, 10011);
        } else {
            choosePictureIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            choosePictureIntent
                    .addCategory(Intent.CATEGORY_OPENABLE);
            choosePictureIntent.setType("image/*");
            startActivityForResult(choosePictureIntent, 10012);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked image's Uri goes straight to CropActivity for either request code; results that
        // are not RESULT_OK are ignored.
        if (requestCode == 10011 && resultCode == Activity.RESULT_OK) {
            CropActivity.start(getActivity(), data.getData());
        } else if (requestCode == 10012 && resultCode == Activity.RESULT_OK) {
            CropActivity.start(getActivity(), data.getData());
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            EventTracker.logEvent("wallpaper_local_list_page");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallpaper_local_tv:
                openImagePicker();
                break;

            case R.id.wallpaper_live_tv:
                LiveWallpaperActivity.start(getActivity());
                break;
        }
    }

    /**
     * Each count and bind reads wallpaperManager.getLocalWallpapers() afresh, so positions always
     * index the DAO's current list.
     */
    class LocalWallpaperAdapter extends
            RecyclerView.Adapter {

        public LocalWallpaperViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new LocalWallpaperViewHolder(View.inflate(getContext(), R.layout.wallpaper_favorite_fragment_item, null));
        }

        public void bindItem(LocalWallpaperViewHolder holder, int position) {
            final WallpaperBean wallpaper = wallpaperManager.getLocalWallpapers().get(position);
            // With no stored thumbnail, the full file at localFilePath is loaded and Glide first
            // shows a preview at half the target size. Otherwise only the thumbnail file is
            // loaded.
            if (TextUtils.isEmpty(wallpaper.thumbnailLocalPath)) {
                Glide.with(getActivity())
                        .load(wallpaper.localFilePath)
                        .thumbnail(0.5f)
                        .into(holder.thumbnailView);
            } else {
                Glide.with(getActivity())
                        .load(new File(wallpaper.thumbnailLocalPath))
                        .into(holder.thumbnailView);
            }

            // INVISIBLE rather than GONE keeps the icon's space, so cells with and without
            // favorites keep the same layout.
            if (wallpaperManager.isFavorite(wallpaper.id)) {
                holder.favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.favoriteIcon.setVisibility(View.INVISIBLE);
            }

            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The wallpaper is captured as a final local, so each listener opens the
                    // detail screen for the item bound at that moment, tagged with detailFrom 1.
                    Intent intent = new Intent(getContext(), WallpaperLocalDetailActivity.class);
                    intent.putExtra("detailFrom", 1);
                    intent.putExtra("wallpaperId", wallpaper.id);
                    ActivityLauncher.startActivitySafely(getContext(), intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return wallpaperManager.getLocalWallpapers().size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // The cast holds because onCreateViewHolder only ever creates
            // LocalWallpaperViewHolder.
            bindItem((LocalWallpaperViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return createItemHolder(parent, viewType);
        }

        class LocalWallpaperViewHolder extends ThemeViewHolder {
            private final ImageView thumbnailView;
            public ImageView favoriteIcon;

            public LocalWallpaperViewHolder(View itemView) {
                super(itemView);
                thumbnailView = (ImageView) itemView.findViewById(R.id.wallpaper_favorite);
                favoriteIcon = (ImageView) itemView.findViewById(R.id.ic_favorite);
            }
        }
    }

}
