/*
 * Shows the user's favourite themes as a two-column grid, with a placeholder view when there are
 * none. The list is reloaded from the theme store on every resume, so favourites changed on the
 * detail screen show up when the user returns. The inner adapter reads the fragment's
 * favoriteThemes field directly, so replacing that field and calling notifyDataSetChanged is how
 * new data reaches the grid. Tapping a thumbnail opens the theme detail screen for that package,
 * and a page view is logged whenever this fragment becomes the visible page.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.theme.ThemeDetailActivity;
import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.wallpaper.ThemeDao;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.List;

public class FavoriteThemeFragment extends BaseFragment {
    private FavoriteAdapter adapter;
    private View emptyView;
    /**
     * Starts empty so getItemCount can run before the first onResume; after that it is replaced
     * wholesale by the list the store returns.
     */
    private List<ThemeBean> favoriteThemes = new ArrayList<ThemeBean>();

    private ThemeDao favoriteStore;

    public static FavoriteThemeFragment newInstance() {
        FavoriteThemeFragment fragment = new FavoriteThemeFragment();
        return fragment;
    }

    public FavoriteThemeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate because onResume reads it, and the fragment lifecycle runs onCreate
        // before onResume.
        this.favoriteStore = ThemeDao.getInstance(getContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.theme_favorite_fragment, null);

        // A span count of 2 puts two thumbnails on each row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        RecyclerView recyclerView = ((RecyclerView) rootView.findViewById(R.id.recyclerview));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FavoriteAdapter();
        recyclerView.setAdapter(adapter);
        emptyView = rootView.findViewById(R.id.empty_list);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume so favourites toggled elsewhere appear here; the adapter is then
        // told to redraw every row from the new list.
        favoriteThemes = favoriteStore.getFavoriteThemes();
        adapter.notifyDataSetChanged();
        // A null result and an empty result both show the placeholder.
        if (favoriteThemes == null || favoriteThemes.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // A true value means this fragment is now the page the user sees, for example when a pager
        // selects it, so the page is logged only then.
        if (menuVisible) {
            EventTracker.logPage("theme_favorite_list_page");
        }
    }

    static class FavoriteViewHolder extends com.zenrinor.launcher.theme.ThemeViewHolder {
        public ImageView thumbnail;
        public TextView title;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            thumbnail = ((ImageView) itemView.findViewById(R.id.niv_one));
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

    /**
     * Declared with the raw adapter type, so onBindViewHolder has to cast; every holder comes from
     * createHolder, which keeps that cast valid.
     */
    class FavoriteAdapter extends RecyclerView.Adapter {

        public FavoriteViewHolder createHolder(ViewGroup parent, int viewType) {
            FavoriteViewHolder holder = new FavoriteViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.theme_favorite_item, parent, false));
            return holder;
        }

        public void bindHolder(FavoriteViewHolder holder, int position) {
            // position indexes the same list that getItemCount measured, so both must read
            // favoriteThemes.
            final ThemeBean theme = favoriteThemes.get(position);
            // Prefer the local thumbnail, then the cover, then the first remote thumbnail
            if (!TextUtils.isEmpty(theme.thumbnailLocalPath)) {
                Glide.with(getContext()).load(theme.thumbnailLocalPath).into(holder.thumbnail);
            } else if (!TextUtils.isEmpty(theme.themeCover)) {
                Glide.with(getContext()).load(theme.themeCover).into(holder.thumbnail);
            } else {
                Glide.with(getContext()).load(theme.thumbnails.get(0)).into(holder.thumbnail);
            }

            holder.title.setText(theme.title);
            // A new listener is set on each bind, and it captures theme as final, so a click opens
            // the item bound at that moment rather than an earlier one from a recycled row.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ThemeDetailActivity.class);
                    // detailFrom 2 marks where the detail screen was opened from, and pkgName
                    // tells it which theme to load.
                    intent.putExtra("detailFrom", 2);
                    intent.putExtra("pkgName", theme.pkgName);
                    getContext().startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return favoriteThemes.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so an item's id changes when the list is reloaded in a
            // different order.
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((FavoriteViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

}
