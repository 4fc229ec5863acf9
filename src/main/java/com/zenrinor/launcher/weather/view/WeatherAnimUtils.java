/*
 * Plays a frame-by-frame animation on an ImageView. resetElements supplies the view and drawable
 * ids and rewinds the index. Each startAnim call shows one frame, advances, and posts a message
 * whose handler calls startAnim again while frames remain.
 */
package com.zenrinor.launcher.weather.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public class WeatherAnimUtils {
	private ImageView mImageView;
	public int mIndex;
	private int[] mResIds;
	private Context mContext;
	private static final int UPDATE_RES = 1;
	private static WeatherAnimUtils sWeatherAnimUtils;
	
	public Handler sHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_RES:
				
				if (null != mResIds && mIndex < mResIds.length ) {
					startAnim();
				}
				break;

			default:
				break;
			}
			return false;
		}
	});
	
	public WeatherAnimUtils(Context context) {
		mContext = context;
	}
	
	//初始化
	public void resetElements(ImageView imageView, int[] resIds) {
		mIndex = 0;
		mImageView = imageView;
		mResIds = resIds;
	}
	
	/**
	 * Frames are 60 ms apart. With a 4-id array, frames 0 to 3 show, then mIndex is 4 and the
	 * handler stops posting.
	 */
	public void startAnim() {
		mImageView.setImageDrawable(mContext.getResources().getDrawable(mResIds[mIndex]));
		++mIndex;
		sHandler.sendEmptyMessageDelayed(UPDATE_RES, 60);
	}
	
}
