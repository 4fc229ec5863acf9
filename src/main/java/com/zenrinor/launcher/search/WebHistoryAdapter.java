/*
 * Shows the saved web search queries in a RecyclerView, one row per query. The adapter takes
 * SearchHistory's own list once, in its constructor, so it reads the same ArrayList that addQuery
 * and clearHistory change. Each row shows the query in the launcher's custom font when one is set,
 * sizes its image to the launcher icon size, and starts a web search for the row's text when
 * tapped.
 */
package com.zenrinor.launcher.search;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.util.FontManager;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;

/**
 * The raw adapter type is the reason the two overrides at the bottom cast to HistoryViewHolder and
 * pass the work on to the typed helpers.
 */
public class WebHistoryAdapter extends RecyclerView.Adapter {

    private ArrayList<String> history;

    public WebHistoryAdapter(Context context) {
        history = SearchHistory.getInstance(context).getHistory();
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        public TextView title;
        public ImageView image;
        public View divider;

        public HistoryViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.search_listview_item_websearch_history);
            title = (TextView) view.findViewById(R.id.search_title);
            image = (ImageView) view.findViewById(R.id.search_image);
            divider = view.findViewById(R.id.search_web_divider);
            // The typeface comes from FontManager, and the layout's default font stays when it
            // returns null.
            Typeface typeface = FontManager.getInstance(LauncherApp.getInstance().getContext()).getTypeface();
            if (typeface != null) {
                title.setTypeface(typeface);
            }
        }
    }

    public HistoryViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_listview_item_websearch_history, parent, false);
        HistoryViewHolder vh = new HistoryViewHolder(v);
        return vh;
    }

    public void bindHolder(final HistoryViewHolder holder, int position) {
        // position indexes the shared history list directly, so index 0 is the newest query.
        String item = history.get(position);
        if(holder != null) {
            if(item != null)
                holder.title.setText(item);
        }
        // Holders are recycled, so a holder that last showed the final row must have its divider
        // made visible again. Only the last row hides it.
        if(position == getItemCount()-1){
            holder.divider.setVisibility(View.INVISIBLE);
        }else if(!holder.divider.isShown()){
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Any exception here leaves the image with the layout params it already had.
        try {
            int iconsize = LauncherApp.getInstance().getLauncher().getDeviceProfile().getIconSizePx();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconsize, iconsize);
            holder.image.setLayoutParams(lp);
        } catch (Exception ignored) {
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query is read back from the shown title and trimmed, not taken from the
                // list.
                String query = holder.title.getText().toString().trim();
                EventTracker.track("search_category", "search_click", "web history");
                SearchPageAdapter.startWebSearch(query);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Gives 0 for a missing or empty list and the list size otherwise.
        return history == null || history.size() == 0 ? 0 : history.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

}
