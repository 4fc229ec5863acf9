/*
 * Wraps another RecyclerView adapter and splices native-ad rows and an optional trailing footer
 * row into its list. Ad rows sit at position 2 and then at every tenth position after it (12, 22,
 * ...), and only once at least one ad has been added. Each other row maps back to the wrapped
 * adapter by subtracting the number of ad rows at or before it. Ad rows are created and bound
 * through a cast to AdRecyclerDelegate, so the wrapped adapter must implement that interface.
 */
package com.zenrinor.launcher.news.newspage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.nativead.AdRecyclerDelegate;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.List;

public class AdInsertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RecyclerView.Adapter wrappedAdapter;
    private int firstAdPosition = 2;
    private int adInterval = 10;
    private List<FacebookNativeAdBean> ads = new ArrayList<>();
    private boolean hasFooter = false;

    public AdInsertAdapter(RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    /**
     * Counts the ad rows at or before the position, which is the shift back to the wrapped index.
     * Example: position 13 gives 1 + 11 / 10 = 2, so it shows wrapped row 11; position 5 gives 1,
     * so it shows wrapped row 4.
     */
    public int getAdSlot(int position) {
        if (position >= firstAdPosition && ads.size() > 0) {
            return 1 + (position - firstAdPosition) / adInterval;
        }
        return 0;
    }

    /**
     * The nth ad added fills the nth ad slot when ad rows are bound.
     */
    public void addAd(FacebookNativeAdBean ad) {
        ads.add(ad);
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    public boolean isAdPosition(int position) {
        return ads.size() > 0
                && (position == firstAdPosition
                || position > firstAdPosition && (position - firstAdPosition) % adInterval == 0);
    }

    @Override
    public int getItemCount() {
        int count = wrappedAdapter.getItemCount();
        // One ad row at each ad position that list rows reach: 2 and then one more every 9 rows.
        int adRows = ads.isEmpty() || count < firstAdPosition ? 0 : 1 + (count - firstAdPosition) / (adInterval - 1);
        if (hasFooter) {
            count = count + 1;
        }
        return count + adRows;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first, so the last row stays the footer even when it falls on an
        // ad position.
        if (getItemCount() - 1 == position && hasFooter) {
            return THEME_FOOTER_TYPE;
        } else if (isAdPosition(position)) {
            return ITEM_VIEW_TYPE_AD;
        }
        return wrappedAdapter.getItemViewType(position - getAdSlot(position));
    }

    /**
     * These types are checked before the wrapped adapter is asked, so its own view types must not
     * be 2 or 3.
     */
    private static final int THEME_FOOTER_TYPE = 2;
    private static final int ITEM_VIEW_TYPE_AD = 3;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        //the position in the original wrapped adapter
        int adjPosition = position - getAdSlot(position);
        switch (viewType) {
            case THEME_FOOTER_TYPE: {

                break;
            }
            case ITEM_VIEW_TYPE_AD:
                //let the wrapped adapter bind the ad bean for this slot
                int sloat = getAdSlot(position);
                int index = 0;
                // An ad row only exists while ads is non-empty, so index 0 is always valid; when
                // slots outnumber ads, each extra slot reuses the first ad. Example: one ad and
                // position 12 give slot 2, so index 0.
                if (ads.size() >= sloat) {
                    index = sloat - 1;
                } else {
                    index = 0;
                }
                ((AdRecyclerDelegate) wrappedAdapter).bindAdViewHolder(viewHolder, ads.get(index));
                break;
            default:
                wrappedAdapter.onBindViewHolder(viewHolder, adjPosition);
        }
    }

    public class FooterViewHolder extends ThemeViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case THEME_FOOTER_TYPE:
                return new FooterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.theme_listpage_footer, viewGroup, false));
            case ITEM_VIEW_TYPE_AD:
                //pass on to the provided adapter
                return ((AdRecyclerDelegate) wrappedAdapter).createAdViewHolder(viewGroup);
        }

        //the view type is not related to ads, pass to the wrapped adapter for processing
        return wrappedAdapter.onCreateViewHolder(viewGroup, viewType);
    }

}
