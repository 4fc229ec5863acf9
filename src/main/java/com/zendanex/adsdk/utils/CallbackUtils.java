/*
 * Delivers ad-load, category-load and ad-click callbacks through the Handler from
 * HandlerUtils.getHandler. Each listener method therefore runs later on that handler's thread, not
 * on the caller's thread. Every method does nothing when the listener is null. Arguments are
 * captured by the posted Runnable and read only when it runs, so a mutable argument such as an ads
 * list is seen in whatever state it has at that moment.
 */
package com.zendanex.adsdk.utils;

import com.zendanex.adsdk.nativeads.NativeAd;
import com.zendanex.adsdk.nativeads.listener.AdClickListener;
import com.zendanex.adsdk.nativeads.listener.AdLoadListener;
import com.zendanex.adsdk.nativeads.listener.AdsLoadListener;
import com.zendanex.adsdk.nativeads.listener.CategoryLoadListener;

import java.util.List;

/** 擴展 Callback 類 */
public final class CallbackUtils {

	/** 通過Handler回調AdsLoadListener的onLoaded方法 */
	public static void postAdsLoaded(final AdsLoadListener listener, final List<NativeAd> ads) {
		if (listener != null) {
			// post only queues the Runnable, so this method returns before onLoaded is called.
			HandlerUtils.getHandler().post(new Runnable() {

				@Override
				public void run() {
					listener.onLoaded(ads);
				}
			});
		}
	}

	/** 通過Handler回調AdsLoadListener的onLoadFailed方法 */
	public static void postAdsLoadFailed(final AdsLoadListener listener, final String msg,
			final int errorCode) {
		if (listener != null) {
			// The message and error code reach the listener unchanged; nothing here checks or maps
			// the code.
			HandlerUtils.getHandler().post(new Runnable() {

				@Override
				public void run() {
					listener.onLoadFailed(msg, errorCode);
				}
			});
		}
	}

	/** 通過Handler回調AdLoadListener的onLoaded方法 */
	public static void postAdLoaded(final AdLoadListener listener, final NativeAd ad) {
		if (listener != null) {
			HandlerUtils.getHandler().post(new Runnable() {

				@Override
				public void run() {
					listener.onLoaded(ad);
				}
			});
		}
	}

	/** 通過Handler回調AdLoadListener的onLoadFailed方法 */
	public static void postAdLoadFailed(final AdLoadListener listener, final String msg,
			final int errorCode) {
		if (listener != null) {
			HandlerUtils.getHandler().post(new Runnable() {

				@Override
				public void run() {
					listener.onLoadFailed(msg, errorCode);
				}
			});
		}
	}

	/** 通過Handler回調CategoryLoadListener的onLoaded方法 */
	public static void postCategoryLoaded(final CategoryLoadListener listener,
			final String category, final List<NativeAd> ads) {
		// The category string is handed to the listener together with the ads list.
		if (listener != null) {
			HandlerUtils.getHandler().post(new Runnable() {

				@Override
				public void run() {
					listener.onLoaded(category, ads);
				}
			});
		}
	}

	/** 通過Handler回調CategoryLoadListener的onLoadFailed方法 */
	public static void postCategoryLoadFailed(final CategoryLoadListener listener,
			final String msg, final int errorCode) {
		if (listener != null) {
			HandlerUtils.getHandler().post(new Runnable() {

				@Override
				public void run() {
					listener.onLoadFailed(msg, errorCode);
				}
			});
		}
	}

	/** 通過Handler回調AdClickListener的onAdClick方法 */
	public static void postAdClick(final NativeAd nativeAd, final AdClickListener listener) {
		if (listener != null) {
			HandlerUtils.getHandler().post(new Runnable() {

				@Override
				public void run() {
					// getClickInfo is read when the Runnable runs, not when postAdClick is called,
					// and nativeAd must be non-null whenever a listener is given.
					listener.onAdClick(nativeAd.getClickInfo());
				}
			});
		}
	}
}
