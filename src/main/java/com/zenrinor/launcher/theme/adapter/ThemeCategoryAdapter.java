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
import com.zenrinor.launcher.theme.ThemeCategoriesListActivity;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.bean.ThemeCategoryBean;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme categories, two per row; a tap opens the theme list of that category.
 */
public class ThemeCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final int columnCount = 2;
    private final Fragment fragment;
    private final List<ThemeCategoryBean> categories;

    public ThemeCategoryAdapter(Fragment fragment, String category, List<ThemeCategoryBean> categories) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.wallpaper_category_recycler_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int row) {
        RowHolder holder = (RowHolder) viewHolder;
        for (int i = 0; i < columnCount; i++) {
            int index = row * columnCount + i;
            ImageView icon = holder.icons.get(i);
            TextView title = holder.titles.get(i);
            if (index >= categories.size()) {
                icon.setVisibility(View.INVISIBLE);
                title.setText(null);
                continue;
            }
            final ThemeCategoryBean category = categories.get(index);
            icon.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(category.iconUrl)) {
                Glide.with(context).load(category.iconUrl).into(icon);
            } else {
                Glide.with(context).load((String) null).into(icon);
            }
            title.setText(category.category);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ThemeCategoriesListActivity.class);
                    intent.putExtra("categories", category.category);
                    intent.putExtra("id", category.id);
                    ActivityLauncher.startActivitySafely(fragment.getActivity(), intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return categories != null ? (categories.size() + columnCount - 1) / columnCount : 0;
    }

    class RowHolder extends ThemeViewHolder {
        final List<ImageView> icons = new ArrayList<>();
        final List<TextView> titles = new ArrayList<>();

        RowHolder(View view) {
            super(view);
            icons.add((ImageView) view.findViewById(R.id.niv_one));
            icons.add((ImageView) view.findViewById(R.id.niv_two));
            titles.add((TextView) view.findViewById(R.id.wallpaper_category_one));
            titles.add((TextView) view.findViewById(R.id.wallpaper_category_two));
        }
    }
}
