/*
 * Feeds a news RecyclerView in which row 0 is a head item showing the first article that has an
 * image, drawn with a wide image, and each later row shows one of the other articles with a square
 * thumbnail, title, summary, source and age. Later rows skip the head article by shifting indexes
 * past firstImagePosition, which is recomputed on every bind. Ids of opened articles go into
 * readTitles so their rows turn the read colour, and clicks are passed to the HeadViewListener. Ad
 * rows for AdInsertAdapter are created and bound here through AdRecyclerDelegate.
 */
package com.zenrinor.launcher.news.newspage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.news.newspage.HeadViewListener;
import com.zenrinor.launcher.news.newspage.model.NewsArticle;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.nativead.AdRecyclerDelegate;
import com.zenrinor.launcher.util.TimeAgoFormatter;
import com.facebook.ads.m;
import com.themelauncher.pokemon.R;

import java.util.List;

public class NewsFeedAdapter extends RecyclerView.Adapter implements AdRecyclerDelegate {
    private Context context;
    private final List<NewsArticle> newsList;
    private HeadViewListener articleListener;

    private int screenWidth;

    public NewsFeedAdapter(Context context, List<NewsArticle> newsList, HeadViewListener articleListener) {
        this.context = context;
        this.newsList = newsList;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        this.articleListener = articleListener;
    }

    @Override
    public RecyclerView.ViewHolder createAdViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.news_ad_recycler_item, parent, false);
        AdItemViewHolder itemViewHolder = new AdItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void bindAdViewHolder(RecyclerView.ViewHolder holder, FacebookNativeAdBean item) {
        AdItemViewHolder itemViewHolder = (AdItemViewHolder) holder;
        itemViewHolder.adTitle.setText(item.title);
        m nativeAd = item.nativeAd;
        ImageView coverImage = itemViewHolder.coverImage;
        ImageView adIcon = itemViewHolder.adIcon;
        m.a(nativeAd.f(), coverImage);
        m.a(nativeAd.e(), adIcon);
        // The view two levels above the cover image is the one handed to the native ad object, so
        // the ad layout must keep that nesting.
        nativeAd.a((View) coverImage.getParent().getParent());
    }

    class AdItemViewHolder extends ThemeViewHolder {
        public ImageView coverImage;
        public ImageView adIcon;
        public TextView adTitle;

        public AdItemViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.cover_image);
            adIcon = (ImageView) itemView.findViewById(R.id.ad_icon);
            adTitle = (TextView) itemView.findViewById(R.id.title_for_ad);
        }

    }

    /**
     * Prefixes placed before an article's imageUrl: the square one for list thumbnails, the wide
     * one for the head image.
     */
    private final String squareImageUrlPrefix = "http://img.particlenews.com/image.php?type=_445x445&url=";
    private final String wideImageUrlPrefix = "http://img.particlenews.com/image.php?type=_445x251&url=";


    @Override
    public int getItemCount() {
        // An empty list still yields one row so the head can show a default background; otherwise
        // the head plus the other articles add up to exactly newsList.size() rows.
        return newsList.size() == 0 ? 1 : newsList.size();
    }

    /**
     * Default head backgrounds, used only when the list is empty and picked at random during
     * binding.
     */
    private int[] imageSizes = new int[]{
            R.drawable.news_page_head_default_background_one,
            R.drawable.news_page_head_default_background_two,
            R.drawable.news_page_head_default_background_three,
            R.drawable.news_page_head_default_background_four,
    };

    /**
     * Index in newsList of the first article with a non-empty imageUrl. If none has one, it is 0.
     */
    private int firstImagePosition;

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the head row and the rest use the base type 0, so neither clashes with the
        // 2 and 3 that AdInsertAdapter takes for footer and ad rows.
        if (position == 0) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Log.d("xxxxxxx", "onBindViewHolder: ---->" + newsList.size());
        // Reset before the scan so a list with no image at all sends the head back to index 0.
        firstImagePosition = 0;
        for (int i = 0; i < newsList.size(); i++) {
            if (!TextUtils.isEmpty(newsList.get(i).imageUrl)) {
                firstImagePosition = i;
                break;
            }
        }
        Log.d("xxxxxx", "onBindViewHolder: mFirstImagePosition----->" + firstImagePosition);
        if (position == 0) {
            HeadViewHolder headHolder = (HeadViewHolder) holder;
            // A random value from 0 to 99 taken modulo 4 gives an index from 0 to 3 into the four
            // default backgrounds.
            int backgroundIndex = (int) (Math.random() * 100) % 4;
            if (newsList.size() > 0) {
                NewsArticle headArticle = newsList.get(firstImagePosition);
                // If no article has an image, firstImagePosition is 0 and the head shows only that
                // article's title, with no image load or click listener set here.
                if (!TextUtils.isEmpty(headArticle.imageUrl)) {
                    Glide.with(context).load(wideImageUrlPrefix + newsList.get(firstImagePosition).imageUrl).into(headHolder.headImage);
                    headHolder.headImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // firstImagePosition is read at click time, not bind time, so a later
                            // bind that moves it changes which article opens.
                            if (!newsList.get(firstImagePosition).url.isEmpty()){
                                articleListener.openNews(newsList.get(firstImagePosition).url);
                            }

                        }
                    });
                }

                headHolder.headTitle.setVisibility(View.VISIBLE);
                headHolder.headTitle.setText(headArticle.title);
            } else {
                // Reached only for an empty list; the title is hidden because there is no article
                // to name.
                headHolder.headImage.setBackground(context.getResources().getDrawable(imageSizes[backgroundIndex]));
                headHolder.headTitle.setVisibility(View.GONE);
            }
        } else {
            final NewsItemViewHolder itemHolder = (NewsItemViewHolder) holder;
            // Rows from 1 on map to articles with the head article skipped. Example:
            // firstImagePosition 2 sends rows 1, 2, 3, 4 to articles 0, 1, 3, 4.
            int newsIndex = position - 1;
            if (newsIndex >= firstImagePosition) {
                newsIndex = newsIndex + 1;
            }
            if (newsIndex < newsList.size()) {
                itemHolder.titleView.setText(newsList.get(newsIndex).title);
                // readTitles holds ids each followed by a space, and the leading space bounds the
                // first id too, so only whole ids match. Example: with "12 34 ", id 2 tests " 2 "
                // against " 12 34 " and counts as unread.
                if (readTitles != null && (" " + readTitles).contains(" " + newsList.get(newsIndex).id + " ")) {
                    itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.news_page_title_read_color));
                    itemHolder.desView.setTextColor(context.getResources().getColor(R.color.news_page_title_read_color));
                } else {
                    itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.news_page_title_not_read_color));
                    itemHolder.desView.setTextColor(context.getResources().getColor(R.color.news_page_des_not_read_color));
                }
                // Each field is set in both branches because a recycled holder would otherwise
                // keep the previous article's summary, source or image.
                if (!TextUtils.isEmpty(newsList.get(newsIndex).summary)) {
                    itemHolder.desView.setVisibility(View.VISIBLE);
                    itemHolder.desView.setText(newsList.get(newsIndex).summary);
                } else {
                    itemHolder.desView.setVisibility(View.GONE);
                }
                if (newsList.get(newsIndex).source != null) {
                    itemHolder.sourceView.setText(newsList.get(newsIndex).source);
                } else {
                    itemHolder.sourceView.setText("");
                }
                if (!TextUtils.isEmpty(newsList.get(newsIndex).imageUrl)) {
                    itemHolder.imageView.setVisibility(View.VISIBLE);
                    Glide.with(context).load(squareImageUrlPrefix + newsList.get(newsIndex).imageUrl).into(itemHolder.imageView);
                } else {
                    itemHolder.imageView.setVisibility(View.GONE);
                }
                final int articlePosition = newsIndex;
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is appended even if already present; repeats still match in the
                        // read check. Colours change directly so the row turns read without a
                        // rebind.
                        readTitles += newsList.get(articlePosition).id + " ";
                        itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.news_page_title_read_color));
                        itemHolder.desView.setTextColor(context.getResources().getColor(R.color.news_page_title_read_color));
                        // Opens only when the article has a non-empty url.
                        if (!newsList.get(articlePosition).url.isEmpty()) {
                            System.out.println("eeeeeeeee");
                            articleListener.openNews(newsList.get(articlePosition).url);

                        }
                    }
                });
                Log.d("wwww", "onBindViewHolder: 1473080728176" + System.currentTimeMillis());
                itemHolder.timeView.setText(TimeAgoFormatter.format(newsList.get(newsIndex).publishTime, context.getApplicationContext()));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // Both layouts are inflated without a parent; the item holder gives its root layout
            // params itself, while the head holder sizes only its image.
            HeadViewHolder headViewHolder = new HeadViewHolder(LayoutInflater.from(context).inflate(R.layout.news_page_news_head_item_layout, null));
            return headViewHolder;
        } else {
            NewsItemViewHolder itemViewHolder = new NewsItemViewHolder(LayoutInflater.from(context).inflate(R.layout.news_page_news_item_layout, null));
            return itemViewHolder;
        }
    }

    /**
     * Ids of opened articles, each followed by a space, kept in memory by this adapter only.
     */
    private String readTitles = "";

    class NewsItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView desView;
        public TextView sourceView;
        public TextView timeView;
        public ImageView imageView;
        public View itemView;

        public NewsItemViewHolder(final View itemView) {
            super(itemView);
            // A root inflated with no parent has no layout params, so it is given full width and
            // content height here.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            titleView = (TextView) itemView.findViewById(R.id.title);
            // This field hides ViewHolder.itemView and points at the news_item child, so the click
            // listener set during binding goes on that child rather than the row root.
            this.itemView = itemView.findViewById(R.id.news_item);
            desView = (TextView) itemView.findViewById(R.id.des);
            sourceView = (TextView) itemView.findViewById(R.id.source);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            timeView = (TextView) itemView.findViewById(R.id.time_ago);
        }

    }

    class HeadViewHolder extends RecyclerView.ViewHolder {
        public ImageView headImage;
        public TextView headTitle;

        public HeadViewHolder(View itemView) {
            super(itemView);
            headImage = (ImageView) itemView.findViewById(R.id.head_image);
            if (screenWidth != 0) {
                int imageWidth = screenWidth;
                // The height follows the screen width by a fixed ratio. Example: width 1080 gives
                // (int) (1080 * 0.5640449438202247) = 609. With screenWidth 0 the layout's own
                // size is kept.
                int imageHeight = (int) (imageWidth * 0.5640449438202247);
                FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
                headImage.setLayoutParams(imageLayoutParams);
            }
            headTitle = (TextView) itemView.findViewById(R.id.head_image_title);
        }
    }
}
