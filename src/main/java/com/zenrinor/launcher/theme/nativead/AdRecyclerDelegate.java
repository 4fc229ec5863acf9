/*
 * Contract a recycler adapter uses to create ad rows and fill them from a loaded
 * FacebookNativeAdBean.
 */
package com.zenrinor.launcher.theme.nativead;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;

public interface AdRecyclerDelegate {
    RecyclerView.ViewHolder createAdViewHolder(ViewGroup parent);
    void bindAdViewHolder(RecyclerView.ViewHolder holder, FacebookNativeAdBean facebookNativeAdBean);
}
