/*
 * Lays out wallpaper categories in a RecyclerView grid with two per row, where each adapter
 * position is a whole row rather than one category. getItemCount rounds the category count up to
 * whole rows. onCreateViewHolder inflates a row sized to the full screen width, and
 * onBindViewHolder fills both cells of that row from the shared list. Tapping a category image
 * opens the category list screen with that category's name and id.
 */
package com.zenrinor.launcher.theme.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.theme.WallpaperCategoriesListActivity;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.bean.WallpaperCategoryBean;
import com.zenrinor.launcher.theme.wallpaper.WallpaperDao;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.List;

public class WallpaperCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final float rowHeightDp = 92;
    /**
     * Must match the cells the row holder finds: it collects exactly two icons and two titles, so
     * a larger value would index past those lists in bindRow.
     */
    private int columnCount = 2;
    /**
     * Kept by reference, so changes the caller makes to this list appear on the next bind; a null
     * list gives zero rows.
     */
    private List<WallpaperCategoryBean> categories;
    private Fragment fragment;
    private String tag;
    private WallpaperDao favoriteStore;

    public WallpaperCategoryAdapter(Fragment fragment, String tag, List<WallpaperCategoryBean> categories) {
        this.fragment = fragment;
        // The context is read from the fragment once, so the fragment should already be attached
        // when the adapter is built.
        context = fragment.getContext();
        this.categories = categories;
        this.tag = tag;
        favoriteStore = WallpaperDao.getInstance(context);
    }

    public CategoryViewHolder createRowHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.wallpaper_category_recycler_item, parent, false);
        return new CategoryViewHolder(view);
    }

    // Each row shows columnCount categories side by side.
    public void bindRow(CategoryViewHolder holder, int row) {
        for (int i = 0; i < columnCount; i++) {
            // Cells map row by row: with two columns, row 2, cell 1 is index 2 * 2 + 1 = 5.
            int wallpaperIndex = row * columnCount + i;
            // Cells past the end of the list are cleared, so they show nothing from an earlier row.
            if (wallpaperIndex >= categories.size()) {
                Glide.clear(holder.icons.get(i));
                holder.icons.get(i).setOnClickListener(null);
                holder.titles.get(i).setText("");
                continue;
            }
            final WallpaperCategoryBean category = categories.get(wallpaperIndex);
            ImageView imageView = holder.icons.get(i);
            // A null or empty icon URL clears the view, so a recycled cell does not keep another
            // category's icon.
            if (!TextUtils.isEmpty(category.iconUrl)) {
                Glide.with(context).load(category.iconUrl).into(imageView);
            } else {
                Glide.clear(imageView);
            }

            // The listener captures the category bound in this pass, and a rebind replaces it, so
            // a tap always matches the category shown.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, WallpaperCategoriesListActivity.class);
                    intent.putExtra("detailFrom", 0);
                    intent.putExtra("categories", category.category);
                    intent.putExtra("id", category.id);
                    ActivityLauncher.startActivitySafely(fragment.getActivity(), intent);
                }
            });

            TextView textView = holder.titles.get(i);
            textView.setText(category.category);
        }
    }

    @Override
    public int getItemCount() {
        // Ceiling division: 5 categories give (5 + 2 - 1) / 2 = 3 rows, and the last row holds one
        // category and one cleared cell.
        return categories != null ? (categories.size() + columnCount - 1) / columnCount : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((CategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    /**
     * Holds a row's two cells as parallel lists, with each icon and its title at the same index.
     */
    class CategoryViewHolder extends ThemeViewHolder {
        public ArrayList<ImageView> icons = new ArrayList<ImageView>();
        public ArrayList<TextView> titles = new ArrayList<TextView>();

        public CategoryViewHolder(View view) {
            super(view);
            DisplayMetrics displayMet = context.getResources().getDisplayMetrics();
            // The inflated layout params are replaced so every row spans the full screen width and
            // is rowHeightDp tall, converted to pixels for this display.
            view.setLayoutParams(new ViewGroup.LayoutParams(displayMet.widthPixels,
                    ActivityLauncher.dpToPx(rowHeightDp, displayMet)));
            icons.add((ImageView) view.findViewById(R.id.niv_one));
            icons.add((ImageView) view.findViewById(R.id.niv_two));
            titles.add((TextView) view.findViewById(R.id.wallpaper_category_one));
            titles.add((TextView) view.findViewById(R.id.wallpaper_category_two));
        }
    }
}
