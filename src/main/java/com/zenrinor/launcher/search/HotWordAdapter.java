/*
 * Shows one page of up to five hot words from HotWordsManager in a RecyclerView. Each row is a
 * title with an icon and a divider, and tapping a row logs an event and starts a web search for
 * its text. The adapter keeps its own list of words, filled at construction and replaced by
 * refresh(). bindHolder reads that list at the current offset, and rotate() moves offset on one
 * page and redraws every row. Both refresh() and rotate() put offset back to 0 when a full page no
 * longer fits in the list.
 */
package com.zenrinor.launcher.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.search.item.TextResult;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows five hot words at a time, read from words by pages of five; row i uses words[offset * 5 + i]
 * and icons[i].
 */
public class HotWordAdapter extends RecyclerView.Adapter {

    /**
     * Filled from HotWordsManager.getWords(), which returns a new list each time, so words from a
     * later load reach the rows only through refresh().
     */
    private List<TextResult> words;
    /**
     * Page index. The page's first word is words[offset * 5].
     */
    private int offset = 0;
    private Context context;
    /**
     * Indexed by row position, not by word, so rows 0 to 4 show the same five icons on every page.
     */
    private static final int[] icons = {
            R.drawable.r1, R.drawable.r2, R.drawable.r3, R.drawable.r4, R.drawable.r5};

    public HotWordAdapter(Context context) {
        List<TextResult> result = HotWordsManager.getInstance().getWords();
        words = new ArrayList<TextResult>(result);
        this.context = context;
    }

    private void applyIcon(TextView title, int position) {
        // setCompoundDrawables draws a drawable at its own bounds, so they are set to the
        // intrinsic size first. Without that the icon would have no size.
        Drawable icon = context.getResources().getDrawable(icons[position]);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        title.setCompoundDrawables(icon, null, null, null);
    }

    public HotWordViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_pot, parent, false);
        return new HotWordViewHolder(view);
    }

    /**
     * Replaces the list's contents in place. With 7 words at offset 1, (1 + 1) * 5 = 10 > 7, so
     * the page goes back to 0. No rows are redrawn here; that is left to the caller.
     */
    public void refresh() {
        List<TextResult> result = HotWordsManager.getInstance().getWords();
        if (words == null) {
            words = result;
        } else {
            words.clear();
            words.addAll(result);
        }
        if ((offset + 1) * 5 > words.size()) {
            offset = 0;
        }
    }

    public void bindHolder(final HotWordViewHolder holder, int position) {
        // The offset checks in refresh and rotate keep this index inside the list: with 12 words,
        // offset 1 and position 4, it reads index 9.
        TextResult word = words.get(offset * 5 + position);
        holder.title.setText(word.titleText);
        // Only the last row hides its divider. With 3 words, the row at position 2 is the last.
        if (position == getItemCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        applyIcon(holder.title, position);
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query is the title as the row shows it, trimmed.
                String word = holder.title.getText().toString().trim();
                EventTracker.sendEvent("search_category", "search_hot_word", "page");
                SearchPageAdapter.startWebSearch(word);
            }
        });
    }

    // Moves on to the next page of five words, wrapping back to the start.
    public void rotate() {
        if (words == null) {
            words = HotWordsManager.getInstance().getWords();
        }
        offset++;
        // offset moves one page of five per call. With 12 words, offset 1 stays (10 ≤ 12); offset 2 gives
        // 15 > 12 and goes back to 0.
        if ((offset + 1) * 5 > words.size()) {
            offset = 0;
        }
        // Redraws each visible row rather than the whole data set. The row count does not change,
        // because it depends only on the list size.
        for (int i = 0; i < getItemCount(); i++) {
            notifyItemChanged(i);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HotWordViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Five rows once a list exists, or fewer when fewer words are known.
        return words == null ? 0 : Math.min(5, words.size());
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public class HotWordViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public View divider;

        /**
         * Looks up the two views once, so bindHolder does no view lookups.
         */
        public HotWordViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.item_hot_pot_title);
            divider = view.findViewById(R.id.item_hot_pot_divider);
        }
    }
}
