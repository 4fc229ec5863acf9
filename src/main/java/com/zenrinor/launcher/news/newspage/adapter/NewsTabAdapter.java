/*
 * Fills a tab menu RecyclerView in which row 0 is a header with nothing bound and each later row
 * shows one tab's icon and title from news_page_tabs. List rows run one ahead of tab indexes, so
 * both selection and clicks shift by one: setSelectedPosition takes a tab index, and a click
 * reports the tab index to NewsTabListener.openPage.
 */
package com.zenrinor.launcher.news.newspage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.launcher.news.newspage.NewsTabListener;
import com.themelauncher.pokemon.R;

public class NewsTabAdapter extends RecyclerView.Adapter {
    private Context context;
    private NewsTabListener listener;
    private String[] tabTitles;

    public NewsTabAdapter(Context context, NewsTabListener listener) {
        this.context = context;
        this.listener = listener;
        tabTitles = context.getResources().getStringArray(R.array.news_page_tabs);
    }

    /**
     * Stored as a list row, not a tab index; the default 1 highlights the first tab.
     */
    private int selectedPosition = 1;

    public void setSelectedPosition(int selectedPosition) {
        // Example: tab 0 becomes row 1. The whole list is rebound so the old row loses its
        // highlight.
        this.selectedPosition = selectedPosition + 1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tabTitles.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * One icon per tab in the same order as news_page_tabs; there must be at least as many icons
     * as titles, or binding the last rows goes out of bounds.
     */
    private int[] tabIcons = new int[]{
            R.drawable.news_menu_item_hot,
            R.drawable.news_menu_item_entertainment,
            R.drawable.news_menu_item_sports,
            R.drawable.news_menu_item_technology,
            R.drawable.news_menu_item_games,
            R.drawable.news_menu_item_economy,
            R.drawable.news_menu_item_science,
            R.drawable.news_menu_item_politics,
            R.drawable.news_menu_item_health,
            R.drawable.news_menu_item_food,
            R.drawable.news_menu_item_movies
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (position != 0) {
            TabViewHolder tabViewHolder = (TabViewHolder) holder;
            tabViewHolder.iconView.setImageResource(tabIcons[position - 1]);
            tabViewHolder.desView.setText(tabTitles[position - 1]);
            // Set both ways because a recycled holder would keep the selected state of a previous
            // row.
            if (position == selectedPosition) {
                tabViewHolder.itemLayout.setSelected(true);
            } else {
                tabViewHolder.itemLayout.setSelected(false);
            }
            tabViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Converts the row back to its tab index, so row 3 opens tab 2.
                        listener.openPage(position - 1);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // Inflated with no parent, so these rows take no layout params from the RecyclerView.
            return new NavHeaderViewHolder(View.inflate(context, R.layout.news_page_nav_header_layout, null));
        } else {
            return new TabViewHolder(View.inflate(context, R.layout.news_page_nac_item_layout, null));
        }
    }

    class TabViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView desView;
        public LinearLayout itemLayout;

        public TabViewHolder(View itemView) {
            super(itemView);
            desView = (TextView) itemView.findViewById(R.id.menu_des);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.menu_item);
            iconView = (ImageView) itemView.findViewById(R.id.menu_icon);
        }
    }

    class NavHeaderViewHolder extends RecyclerView.ViewHolder {
        public NavHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
