package com.zenrinor.launcher.theme.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenrinor.launcher.news.newspage.adapter.AdInsertAdapter;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.themelauncher.pokemon.R;

/**
 * The store lists' AdInsertAdapter: ad rows among the wrapped rows, and a footer row that shows
 * either "loading more" or "no more data".
 */
public class AdWrapperAdapter extends AdInsertAdapter {
    private boolean footerShown;
    private boolean noMoreData;

    public AdWrapperAdapter(RecyclerView.Adapter wrappedAdapter) {
        super(wrappedAdapter);
    }

    public void setNativeAd(FacebookNativeAdBean ad) {
        addAd(ad);
        notifyDataSetChanged();
    }

    /** Shows or hides the "loading more" footer. */
    public void setLoadingMore(boolean loading) {
        footerShown = loading;
        noMoreData = false;
        setHasFooter(loading);
        notifyDataSetChanged();
    }

    /** Shows the "no more data" footer for good. */
    public void setNoMoreData() {
        footerShown = true;
        noMoreData = true;
        setHasFooter(true);
        notifyDataSetChanged();
    }

    public void removeLoadMore() {
        footerShown = false;
        noMoreData = false;
        setHasFooter(false);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (footerShown && position == getItemCount() - 1) {
            View progress = viewHolder.itemView.findViewById(R.id.footer_progress);
            TextView text = (TextView) viewHolder.itemView.findViewById(R.id.footer_text);
            progress.setVisibility(noMoreData ? View.GONE : View.VISIBLE);
            text.setText(noMoreData ? R.string.theme_list_no_more : R.string.theme_list_loading_more);
            return;
        }
        super.onBindViewHolder(viewHolder, position);
    }
}
