/*
 * Shows the share targets that ShareDispatcher queries and sorts as a paged grid, six per page in
 * three columns, with a circle indicator bound to the pager. onCreate inflates the layout and
 * builds every page up front. Tapping a cell starts a background thread that may log an analytics
 * event and then hands the chosen item, url, source, title and text to the dispatcher. The
 * dispatcher also receives a handler that toggles the progress view. The callback the dispatcher
 * returns is notified whenever the dialog is dismissed, whether by the cancel button, the back key
 * or any other dismiss() call.
 */
package com.zenrinor.launcher.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.share.ShareIndicator.IndicatorBinder;
import com.zenrinor.launcher.share.ShareIndicator.ShareIndicator;
import com.zenrinor.launcher.share.ShareIndicator.navigator.CircleNavigator;
import com.themelauncher.pokemon.R;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {

    public static String SOURCE_HOME = "home_share";
    public static String SOURCE_THEME = "theme_share";
    public static String SOURCE_WALLPAPER = "wallpaper_share";
    public static int MODE_PRIMARY = 0x01;
    public static int MODE_SECONDARY = 0x02;
    /**
     * Same value as the handler case that hides the progress view.
     */
    public static final int MSG_SHARE_FINISHED = 0x02;
    private List<ShareItem> shareItems;
    private Context context;
    private TextView cancelButton;
    /**
     * Number of pages built by initViews, counting a trailing partial page; also used as the
     * indicator's circle count.
     */
    private int pageCount = 0;
    private ShareIndicator indicator;
    private ViewPager viewPager;
    private ShareDispatcher itemProvider;
    /**
     * Null until shareItem runs, and replaced on every share, so only the callback from the latest
     * share is notified on dismiss.
     */
    private ShareCallback callback;
    private String url;
    private String source;
    private String title;
    private String text;
    private ArrayList<RecyclerView> pages;
    private LinearLayout progressView;
    /**
     * Stays null when the five-argument constructor is used; it is only sent to EventTracker for
     * home-sourced shares.
     */
    private String statsTag;
    /**
     * Created without an explicit Looper, so messages are handled on the thread that built the
     * dialog. This lets the background share thread change progress visibility: what 0x01 shows
     * the view, 0x02 hides it, and any other value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x01:
                    progressView.setVisibility(View.VISIBLE);
                    break;
                case 0x02:
                    progressView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Registers the dialog as its own key listener so the back key is routed through onKey.
     */
    public ShareDialog(String text, Context context, String source, String title, String url) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.source = source;
        this.title = title;
        this.url = url;
        this.text = text;
        this.setOnKeyListener(this);
    }

    public ShareDialog(String text, Context context, String source, String title, String url, String statsTag) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.source = source;
        this.title = title;
        this.url = url;
        this.statsTag = statsTag;
        this.text = text;
        this.setOnKeyListener(this);
    }

    /**
     * Must run after setContentView, because every findViewById here reads the inflated layout.
     */
    private void initViews() {
        cancelButton = (TextView) findViewById(R.id.share_cancel);
        cancelButton.setOnClickListener(this);

        indicator = (ShareIndicator) findViewById(R.id.share_indicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        progressView = (LinearLayout) findViewById(R.id.share_progress);

        itemProvider = new ShareDispatcher(context);
        shareItems = itemProvider.sortTargets(itemProvider.queryShareTargets());
        pages = new ArrayList<>();
        // Integer division counts only full pages of six. For example, 14 targets give 2 full
        // pages here and 2 leftover items.
        pageCount = shareItems.size() / 6;
        if (pageCount > 0) {
            for (int i = 0; i < pageCount; i++) {
                ShareGridAdapter adapter = new ShareGridAdapter();
                adapter.setRange(6, i);
                RecyclerView recyclerView = new RecyclerView(getContext());
                GridLayoutManager manager = new GridLayoutManager(context, 3);
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(adapter);
                pages.add(recyclerView);
            }
        }
        // The leftover items get one more page. Its offset is the current pageCount, which still
        // equals the number of full pages, so with 14 items it becomes page 2 holding 2 cells, and
        // pageCount rises to 3. With no targets no page is built and the indicator gets zero
        // circles.
        if (shareItems.size() % 6 > 0) {
            ShareGridAdapter adapter = new ShareGridAdapter();
            adapter.setRange(shareItems.size() % 6, pageCount);
            RecyclerView recyclerView = new RecyclerView(getContext());
            GridLayoutManager manager = new GridLayoutManager(context, 3);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
            pages.add(recyclerView);
            pageCount++;
        }
        viewPager.setAdapter(new SharePagerAdapter());
        CircleNavigator circleNavigator = new CircleNavigator(getContext());
        circleNavigator.setCircleCount(pageCount);
        circleNavigator.circleColor = getContext().getResources().getColor(R.color.share_indicator_color);
        indicator.setNavigator(circleNavigator);
        // Binding happens after the pager has its adapter and the navigator has its circle count.
        IndicatorBinder.bind(indicator, viewPager);
    }


    /**
     * Called from the background thread started by a cell click; position is an absolute index
     * into shareItems, not a grid position.
     */
    public void shareItem(int position) {
        callback = itemProvider.shareWithDialog(this, shareItems.get(position), url, source, title, text, handler);
    }


    /**
     * The callback is only notified if a share has produced one; dismissing before any share just
     * closes the dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (null != callback) {
            callback.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_cancel:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.select_share_layout);
        initViews();
    }


    /**
     * Only the first back-key event dismisses and consumes the key. Repeated events from a held
     * key return false and get default handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dismiss();
            return true;
        }
        return false;
    }


    /**
     * One adapter per pager page, showing a contiguous slice of shareItems set by setRange.
     */
    class ShareGridAdapter extends RecyclerView.Adapter {

        private int itemCount;
        private int pageOffset;

        /**
         * The second argument is the view type passed on by onCreateViewHolder, and it is unused
         * along with parent. The cell is inflated with no parent.
         */
        public ShareItemHolder createHolder(ViewGroup parent, int pageIndex) {
            View itemView = View.inflate(context, R.layout.share_dailog_item, null);
            return new ShareItemHolder(itemView);
        }

        /**
         * itemCount is the number of cells on this page (six, or fewer on the last page);
         * pageOffset is the page's index.
         */
        public void setRange(int itemCount, int pageOffset) {
            this.itemCount = itemCount;
            this.pageOffset = pageOffset;
        }

        /**
         * Maps a cell to its item as pageOffset * 6 + position; for example, page 2, cell 1 gives
         * item 13.
         */
        public void bindHolder(ShareItemHolder holder, int pageIndex) {
            final int itemIndex = pageOffset * 6 + pageIndex;
            holder.icon.setImageDrawable(shareItems.get(itemIndex).getIcon());
            holder.label.setText(shareItems.get(itemIndex).getLabel());
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share runs off the UI thread, and progress changes come back through the
                    // handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (SOURCE_HOME.equals(source)) {
                                EventTracker.track("abcshare", statsTag, "share_launcher");
                            }
                            shareItem(itemIndex);
                        }
                    }).start();
                }
            });
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ShareItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }


        /**
         * Caches the cell's container, icon and label views so binding does not search the layout
         * again.
         */
        class ShareItemHolder extends RecyclerView.ViewHolder {
            public LinearLayout container;
            public ImageView icon;
            public TextView label;

            public ShareItemHolder(View itemView) {
                super(itemView);
                container = (LinearLayout) itemView.findViewById(R.id.share_dialog);
                icon = (ImageView) itemView.findViewById(R.id.image);
                label = (TextView) itemView.findViewById(R.id.text);
            }
        }

    }

    /**
     * Serves the prebuilt RecyclerView pages. instantiateItem adds the stored view and returns it
     * as its key, and isViewFromObject matches by identity. destroyItem only detaches the view, so
     * the same instance can be re-added later.
     */
    class SharePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            // pages is null until initViews runs, so the pager reports no pages before then.
            return null == pages ? 0 : pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
