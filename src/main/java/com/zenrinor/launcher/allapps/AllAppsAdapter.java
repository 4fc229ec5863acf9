/*
 * Feeds the all-apps grid from an AppListModel. getItemCount and getItemViewType read the model's
 * adapter items, createAppViewHolder builds an icon, spacer or empty-search view for each type,
 * and bindAppViewHolder fills it from the entry at the same position. SpanLookup makes app and
 * prediction cells one span wide, while every other type and the lone empty-search item fill a
 * whole row. SectionDecoration draws one divider under the first prediction row and, when no
 * filter is active, circled section labels beside app rows. setSpanCount keeps spanCount and the
 * layout manager in step; while spanCount is zero the decoration draws nothing.
 */
package com.zenrinor.launcher.allapps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.allapps.AppListModel.AppEntry;
import com.zenrinor.launcher.allapps.AppListModel.Section;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.themelauncher.pokemon.R;

import java.util.HashMap;
import java.util.List;

class AllAppsAdapter extends RecyclerView.Adapter {
    /**
     * Copied in by setPadding; its left and right edges bound the divider line, and its left edge
     * anchors the section labels.
     */
    final Rect padding = new Rect();
    private LauncherPreference prefs;
    private Context context;
    private LayoutInflater inflater;
    AppListModel model;
    /**
     * Text shown by the single empty-search item; set through setEmptyText.
     */
    private String emptyText;
    /**
     * When true, section labels are placed in a column at the right edge instead of the left.
     */
    boolean rightToLeft;
    private View.OnTouchListener touchListener;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private SpanLookup spanSizeLookup;
    /**
     * Mirrors the layout manager's span count. Full-row items use it as their span size, and the
     * decoration draws nothing while it is zero.
     */
    int spanCount;
    private GridLayoutManager layoutManager;
    private SectionDecoration sectionDecoration;
    /**
     * Width of the column that holds section labels. Labels are centred in it, and none are drawn
     * unless it is positive.
     */
    int sectionStartMargin;
    /**
     * Added to a label's height to give the minimum vertical gap before the next label.
     */
    int sectionYOffset;
    Paint sectionTextPaint;
    Paint sectionCirclePaint;
    /**
     * Radius of the circle behind a label, and half the side of the square clock drawable.
     */
    int sectionCircleSize;
    Paint dividerPaint;
    /**
     * Vertical shift of the divider below the bottom of the prediction row.
     */
    int dividerOffset;

    public AllAppsAdapter(Context context, AppListModel model, View.OnTouchListener touchListener, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.context = context;
        Resources r = context.getResources();
        this.model = model;
        this.spanSizeLookup = new SpanLookup();
        // Starts with one span until setSpanCount supplies the real column count.
        this.layoutManager = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        this.layoutManager.setSpanSizeLookup(this.spanSizeLookup);
        this.sectionDecoration = new SectionDecoration();
        this.inflater = LayoutInflater.from(context);
        this.touchListener = touchListener;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.sectionStartMargin = r.getDimensionPixelSize(R.dimen.all_apps_grid_view_start_margin);
        this.sectionYOffset = r.getDimensionPixelSize(R.dimen.all_apps_grid_section_y_offset);
        this.sectionTextPaint = new Paint();
        this.sectionCirclePaint = new Paint();
        this.sectionTextPaint.setTextSize((float) r.getDimensionPixelSize(R.dimen.all_apps_grid_section_text_size));
        this.sectionTextPaint.setColor(r.getColor(R.color.all_apps_grid_section_text_color));
        this.sectionCirclePaint.setColor(r.getColor(R.color.all_apps_grid_section_text_color));

        this.sectionTextPaint.setAntiAlias(true);
        this.sectionCirclePaint.setAntiAlias(true);
        this.sectionCircleSize = (int) r.getDimension(R.dimen.all_apps_grid_section_text_circle_size);
        this.dividerPaint = new Paint();
        // The stroke is one density-independent pixel, converted to pixels for this display.
        this.dividerPaint.setStrokeWidth(ActivityLauncher.pxFromDp(1.0f, r.getDisplayMetrics()));
        this.dividerPaint.setColor(503316480);
        this.dividerPaint.setAntiAlias(true);
        // Half the difference between the two paddings, with integer division. For example, icon
        // padding 8 and prediction bottom padding 4 give (−4 + 8) / 2 = 2 px.
        this.dividerOffset = (-r.getDimensionPixelSize(R.dimen.all_apps_prediction_icon_bottom_padding)
                + r.getDimensionPixelSize(R.dimen.all_apps_icon_top_bottom_padding)) / 2;
        prefs = LauncherPreference.getInstance();
    }

    public GridLayoutManager getLayoutManager() {
        return this.layoutManager;
    }

    /**
     * App and prediction cells get the same three listeners. View type 3 is the empty-search item
     * that getItemViewType returns when the filter matches nothing, and any unknown type throws.
     */
    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case AppListModel.VIEW_TYPE_SPACER:
                return new AppViewHolder(new View(parent.getContext()));
            case AppListModel.VIEW_TYPE_APP:
                BubbleTextView icon = (BubbleTextView) this.inflater.inflate(R.layout.all_apps_icon, parent, false);
                icon.setOnTouchListener(this.touchListener);
                icon.setOnClickListener(this.clickListener);
                icon.setOnLongClickListener(this.longClickListener);
                // Only when the layout isn't locked is the long-press timeout set to the system
                // default; otherwise the icon keeps its own timeout.
                if (!LauncherPreference.getInstance().isLayoutLocked()) {
                    icon.setLongPressTimeout(ViewConfiguration.get(parent.getContext()).getLongPressTimeout());
                }
                icon.setFocusable(true);
                return new AppViewHolder(icon);
            case AppListModel.VIEW_TYPE_PREDICTION:
                BubbleTextView predictionIcon = (BubbleTextView) this.inflater.inflate(R.layout.all_apps_prediction_bar_icon, parent, false);
                predictionIcon.setOnTouchListener(this.touchListener);
                predictionIcon.setOnClickListener(this.clickListener);
                predictionIcon.setOnLongClickListener(this.longClickListener);
                if (!LauncherPreference.getInstance().isLayoutLocked()) {
                    predictionIcon.setLongPressTimeout(ViewConfiguration.get(parent.getContext()).getLongPressTimeout());
                }
                predictionIcon.setFocusable(true);
                return new AppViewHolder(predictionIcon);
            case 3:
                return new AppViewHolder(this.inflater.inflate(R.layout.all_apps_empty_search, parent, false));
            default:
                throw new RuntimeException("Unexpected view type");
        }
    }

    /**
     * Both values must change together, because SpanLookup and onDraw read spanCount while the
     * layout manager lays out columns.
     */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        this.layoutManager.setSpanCount(spanCount);
    }

    public void setPadding(Rect newPadding) {
        this.padding.set(newPadding);
    }

    public void bindAppViewHolder(AppViewHolder holder, int position) {
        LauncherApp.getInstance().getLauncher().getDeviceProfile();
        switch (holder.getItemViewType()) {
            case AppListModel.VIEW_TYPE_APP:
                // App and prediction cells bind the same way, from the model entry at this adapter
                // position.
                AppInfo info = this.model.getAdapterItems().get(position).appInfo;
                ((BubbleTextView) holder.view).allappsFromApplicationInfo(info);
                return;
            case AppListModel.VIEW_TYPE_PREDICTION:
                AppInfo appInfo = this.model.getAdapterItems().get(position)
                        .appInfo;
                ((BubbleTextView) holder.view).allappsFromApplicationInfo(appInfo);
                return;
            case 3:
                ((TextView) holder.view.findViewById(R.id.empty_text)).setText(this.emptyText);
                return;
            default:
                return;
        }
    }

    public void setEmptyText(String text) {
        this.emptyText = text;
    }

    public void setRightToLeft(boolean isRtl) {
        this.rightToLeft = isRtl;
    }

    public RecyclerView.ItemDecoration getSectionDecoration() {
        return this.sectionDecoration;
    }

    public int getItemCount() {
        // A search without results shows a single "empty" item
        return model.hasNoFilteredResults() ? 1 : model.getAdapterItems().size();
    }

    /**
     * Must agree with getItemCount: while there are no filtered results, the only position is
     * typed 3, so the model list is never indexed.
     */
    public int getItemViewType(int position) {
        return this.model.hasNoFilteredResults() ? 3 : this.model.getAdapterItems().get(position).viewType;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAppViewHolder((AppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }

    /**
     * With the span index cache enabled, GridLayoutManager reuses the span positions it has
     * computed instead of recomputing them on every layout.
     */
    public class SpanLookup extends GridLayoutManager.SpanSizeLookup {
        public SpanLookup() {
            setSpanIndexCacheEnabled(true);
        }

        /**
         * For example, with spanCount 5 an app cell takes 1 span, while a spacer takes 5 and so
         * occupies a row of its own.
         */
        public int getSpanSize(int position) {
            int spanSize;
            if (AllAppsAdapter.this.model.hasNoFilteredResults()) {
                spanSize = AllAppsAdapter.this.spanCount;
            } else {
                switch (AllAppsAdapter.this.model.getAdapterItems().get(position).viewType) {
                    case AppListModel.VIEW_TYPE_APP:
                    case AppListModel.VIEW_TYPE_PREDICTION:
                        spanSize = 1;
                        break;
                    default:
                        spanSize = AllAppsAdapter.this.spanCount;
                        break;
                }

            }
            return spanSize;
        }
    }

    public class SectionDecoration extends RecyclerView.ItemDecoration {
        /**
         * Label sizes keyed by label text, kept for the decoration's lifetime. x is the advance
         * width from measureText, and y is the height of the text bounds.
         */
        private HashMap<String, PointF> labelSizeCache = new HashMap<>();
        private Rect textBounds = new Rect();

        /**
         * Returns the cached PointF instance itself, so callers share it and must only read it.
         */
        private PointF measureLabel(String label) {
            PointF labelSize = this.labelSizeCache.get(label);
            if (labelSize != null) {
                return labelSize;
            }
            AllAppsAdapter.this.sectionTextPaint.getTextBounds(label, 0, label.length(), this.textBounds);
            labelSize = new PointF(AllAppsAdapter.this.sectionTextPaint.measureText(label),
                    (float) this.textBounds.height());
            this.labelSizeCache.put(label, labelSize);
            return labelSize;
        }

        /**
         * An app entry starts a section block when it directly follows a spacer. When position is
         * 0, it counts as a start without that check.
         */
        private boolean isSectionLabel(AppViewHolder holder, int position, List<AppEntry> apps) {
            boolean isLabel = true;
            int pos = holder.getPosition();
            AppEntry appEntry = apps.get(pos);
            if (appEntry.viewType != AppListModel.VIEW_TYPE_APP) {
                return false;
            }
            if (position != 0) {
                isLabel = apps.get(pos - 1).viewType == AppListModel.VIEW_TYPE_SPACER;
            }
            return isLabel;
        }

        /**
         * Skips views being removed, views without a holder and positions outside the model list,
         * so stale rows don't index the list.
         */
        private boolean isValidChild(AppViewHolder child, View v, List<AppEntry> apps) {
            if (((GridLayoutManager.LayoutParams) v.getLayoutParams()).isItemRemoved()) {
                return false;
            }
            if (child == null) {
                return false;
            }
            int pos = child.getPosition();
            if (pos < 0 || pos >= apps.size()) {
                return false;
            }
            return true;
        }

        /**
         * Any prediction entry qualifies; onDraw draws the divider only for the first such child
         * it meets.
         */
        private boolean isDivider(AppViewHolder child, List<AppEntry> apps) {
            return apps.get(child.getPosition()).viewType == AppListModel.VIEW_TYPE_PREDICTION;
        }

        /**
         * Walks the attached children in order. The first prediction child gets a divider. For
         * each child that starts a section block, the loop steps through the section's remaining
         * entries, draws a label wherever the name changes, and then skips the child index past
         * that section.
         */
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (model.hasFilter() || AllAppsAdapter.this.spanCount == 0) {
                return;
            }
            List<AppEntry> apps = model.getAdapterItems();
            // Holds the vertical space taken by the last label drawn (its height plus
            // sectionYOffset); zero means no label has been drawn yet in this frame.
            int prevSectionEndIndex = 0;
            int prevSectionEndY = 0;
            boolean drawSections = sectionStartMargin > 0;
            int childCount = parent.getChildCount();
            // Set to 1 after the first divider, so each frame draws at most one.
            int dividerDrawn = 0;
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                AppViewHolder holder = (AppViewHolder) parent.getChildViewHolder(child);
                if (isValidChild(holder, child, apps)) {
                    if (isDivider(holder, apps) && dividerDrawn == 0) {
                        // Bottom of the child plus the offset. For example, top 100, height 120
                        // and offset 2 give y = 222.
                        int y = child.getTop() + child.getHeight()
                                + AllAppsAdapter.this.dividerOffset;
                        c.drawLine((float) AllAppsAdapter.this.padding.left, (float) y,
                                (float) (parent.getWidth() - AllAppsAdapter.this.padding.right),
                                (float) y, AllAppsAdapter.this.dividerPaint);
                        dividerDrawn = 1;
                    } else if (drawSections && isSectionLabel(holder, i, apps)) {
                        int paddingTop = child.getPaddingTop();
                        int pos = holder.getPosition();
                        AppEntry appEntry = apps.get(pos);
                        Section section = appEntry.sectionInfo;
                        String sectionLabel = appEntry.sectionName;
                        // j and pos advance together through the section, starting at this row's
                        // sectionAppIndex; the loop stops early if an entry belongs to another
                        // section.
                        for (int j = appEntry.sectionAppIndex; j < section.numApps; j++) {
                            AppEntry entry = apps.get(pos);
                            String appLabel = entry.sectionName;
                            if (entry.sectionInfo != section) {
                                break;
                            }
                            // A label is drawn for the first entry and for each later entry whose
                            // name differs from the last label drawn. For example, names A, A, B
                            // produce labels at the first and third entries.
                            if (j <= appEntry.sectionAppIndex || !appLabel.equals(sectionLabel)) {
                                PointF p = measureLabel(appLabel);
                                // labelY is relative to the child: its top padding plus the text
                                // height.
                                int labelY = (int) (paddingTop + p.y);
                                int labelX = padding.left;
                                if (rightToLeft) {
                                    labelX = (parent.getWidth() - padding.left)
                                            - sectionStartMargin;
                                }

                                // Centres the label in the margin column. For example,
                                // padding.left 16, margin 48 and width 20 give 16 + 14 = 30. In
                                // right-to-left layout with width 1080, the value is 1080 − 16 −
                                // 48 + 14 = 1030.
                                labelX += (int) (((float) sectionStartMargin - p.x) / 2.0f);
                                int drawY = child.getTop() + labelY;
                                // Pin the label to the top while the next row still shows the same label
                                if (appLabel.equals((apps.get(Math.min(
                                        apps.size() - 1,
                                        (AllAppsAdapter.this.spanCount
                                                + pos)
                                                - ((apps
                                                .get(pos)).sectionAppIndex % AllAppsAdapter.this.spanCount)))).sectionName)) {
                                    // The index is the first entry of the next grid row, clamped
                                    // to the list end. For example, with spanCount 4,
                                    // sectionAppIndex 6 and pos 20, it is 20 + 4 − 2 = 22. If the
                                    // row's top has scrolled above the list, max keeps the label
                                    // at labelY.
                                    drawY = Math.max(labelY, drawY);
                                }
                                // Push the label down so it does not overlap the previous one
                                if (prevSectionEndIndex > 0 && drawY <= prevSectionEndY + prevSectionEndIndex) {
                                    // This simplifies to drawY = prevSectionEndY +
                                    // prevSectionEndIndex. For example, a previous label at 200
                                    // using 40 px puts this one at 240.
                                    drawY += (prevSectionEndY - drawY) + prevSectionEndIndex;
                                }
                                // Empty and "∙" labels draw nothing, but the spacing state below
                                // is still updated for them.
                                if (!TextUtils.isEmpty(appLabel) && !"∙".equals(appLabel)) {
                                    // Alpha is reapplied on every draw, overriding the alpha of
                                    // the resource colour set in the constructor.
                                    AllAppsAdapter.this.sectionCirclePaint.setAlpha(70);
                                    // A single-space label draws the clock drawable instead. It is
                                    // a square of side twice the circle size, centred horizontally
                                    // on the label and with its top at drawY.
                                    if (appLabel.equals(" ")) {
                                        int leftX = (int) ((((float) labelX) + (p.x / 2)) - AllAppsAdapter.this.sectionCircleSize);
                                        Drawable clock = AllAppsAdapter.this.context.getResources().getDrawable(R.drawable.sort_list_clock);
                                        clock.setBounds(leftX, drawY, leftX + (AllAppsAdapter.this.sectionCircleSize * 2), drawY + (AllAppsAdapter.this.sectionCircleSize * 2));
                                        clock.draw(c);
                                    } else {
                                        // The circle is centred on the label's horizontal middle.
                                        // The text baseline sits one circle radius below drawY.
                                        c.drawCircle((((float) labelX) + (p.x / 2)), ((float) (AllAppsAdapter.this.sectionCircleSize + drawY)) - (p.y / 2), (float) AllAppsAdapter.this.sectionCircleSize, AllAppsAdapter.this.sectionCirclePaint);
                                        c.drawText(appLabel, (float) labelX, (float) (AllAppsAdapter.this.sectionCircleSize + drawY), AllAppsAdapter.this.sectionTextPaint);
                                    }

                                }
                                // Records this label's space and position so the next label can be
                                // pushed below it, and remembers its name so repeated names are
                                // skipped.
                                prevSectionEndIndex = (int) (p.y + ((float) AllAppsAdapter.this.sectionYOffset));
                                prevSectionEndY = drawY;
                                sectionLabel = appLabel;
                            }
                            pos++;
                        }
                        // Advances the child index past the section's remaining entries, assuming
                        // one child per entry. For example, sectionAppIndex 2 in a 10-app section
                        // skips 8 children on top of the loop's own increment.
                        i += section.numApps - appEntry.sectionAppIndex;
                    }
                }
            }
        }

        /**
         * outRect is left unchanged, so no extra space is reserved around any item.
         */
        public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
        }
    }

    /**
     * Keeps the item view in a public field so binding code can cast it directly.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
        }
    }
}
