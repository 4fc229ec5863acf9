/*
 * Settings screen that lists scanned font files under a "default font" header row, lets the user
 * pick one, and restarts the launcher with that choice. A scan runs as warning dialog, then scan
 * dialog, then animation; starting the animator starts FontManager's search. The search reports
 * back through onFontFound and onSearchFinished, which post to the main handler to show the
 * current path and reload the list. fontList is the list FontManager returns and is changed in
 * place; each FontInfo's selected flag is the single source of the checkmarks. onPause saves the
 * list on a new thread and cancels any running search.
 */
package com.zenrinor.launcher.font;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.util.ViewStyler;
import com.themelauncher.pokemon.R;

import java.util.List;

public class FontScanFragment extends Fragment implements OnClickListener, FontManager.FontSearchListener {

    private static final String TAG = FontScanFragment.class.getSimpleName();

    private FontManager fontManager;
    private List<FontInfo> fontList;
    private RecyclerView recyclerView;
    private Button scanButton;
    private Dialog scanDialog;
    private ImageView scanningIcon;
    private TextView filePathView;
    private ValueAnimator scanAnimator;
    private AlertDialog warningDialog;
    private AlertDialog confirmDialog;
    private FontListAdapter adapter;
    private Handler handler = new Handler();

    /**
     * Row 0 is a header with view type 1; every other row uses the default type and maps to
     * fontList[position - 1].
     */
    class FontListAdapter extends RecyclerView.Adapter<ViewHolder> {

        class HeaderViewHolder extends ThemeViewHolder{

            public LinearLayout itemLayout;
            public TextView defaultLabel;
            public ImageView checkedIcon;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_font);
                defaultLabel = (TextView) itemView.findViewById(R.id.font_default);
                checkedIcon = (ImageView) itemView.findViewById(R.id.font_checked);
            }
        }

        class FontViewHolder extends ThemeViewHolder{

            public LinearLayout itemLayout;
            public TextView nameView;
            public ImageView checkedIcon;

            public FontViewHolder(View itemView) {
                super(itemView);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_font);
                nameView = (TextView) itemView.findViewById(R.id.font_name);
                checkedIcon = (ImageView) itemView.findViewById(R.id.font_checked);
            }
        }

        /**
         * Only reached when the tapped row is not already checked. The dialog is kept in
         * confirmDialog so onDestroy can dismiss it.
         */
        private void showConfirmDialog(final int position) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.font_scan_tip_message);
            builder.setNegativeButton(R.string.theme_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.theme_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    applyFont(position);
                }
            });

            confirmDialog = builder.show();
        }

        // Position 0 is the default font header; other positions map to fontList[position - 1].
        private void applyFont(int position) {
            if (position == 0) {
                // No index equals -1, so every font's selected flag is cleared and the header
                // becomes the checked row.
                selectFont(-1);
                notifyDataSetChanged();
                // Relaunches this package's launch intent with the chosen font in the FONT_FILE
                // extra, records the same value in LauncherPreference, then finishes the current
                // activity.
                Intent mStartActivity = getActivity().getPackageManager()
                                .getLaunchIntentForPackage(getActivity().getPackageName());
                mStartActivity.putExtra("com.abc.launcher.extra.FONT_FILE", "DEFAULT_FONT");
                LauncherPreference.getInstance().setFontChecked("DEFAULT_FONT");
                startActivity(mStartActivity);
                getActivity().finish();
            } else {
                selectFont(position - 1);
                notifyDataSetChanged();
                Intent mStartActivity = getActivity().getPackageManager()
                        .getLaunchIntentForPackage(getActivity().getPackageName());
                mStartActivity.putExtra("com.abc.launcher.extra.FONT_FILE", fontList.get(position - 1).fontPath);
                LauncherPreference.getInstance().setFontChecked(fontList.get(position - 1).fontPath);
                startActivity(mStartActivity);
                getActivity().finish();
            }
        }

        @Override
        public int getItemCount() {
            // The extra row is the default-font header.
            return fontList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // onCreateViewHolder checks for 1 to pick the header layout.
            if (position == 0)
                return 1;
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            if (position == 0) {
                final HeaderViewHolder header = (HeaderViewHolder) viewHolder;
                // The header counts as selected only while no font in the list is flagged.
                if (isDefaultSelected()) {
                    header.checkedIcon.setVisibility(View.VISIBLE);
                } else {
                    header.checkedIcon.setVisibility(View.INVISIBLE);
                }

                header.itemLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the already-checked row asks nothing, but the analytics event
                        // is still sent on every tap.
                        if (header.checkedIcon.getVisibility() != View.VISIBLE) {
                            showConfirmDialog(position);
                        }
                        EventTracker.track("font_scan", "font_scan_setting");
                    }
                });
            } else {
                final FontViewHolder fontHolder = (FontViewHolder) viewHolder;
                final FontInfo fontInfo = fontList.get(position - 1);

                // createFromFile throws for a file it cannot load; the name is then still shown,
                // in the default typeface.
                try {
                    Typeface mFont = Typeface.createFromFile(fontInfo.fontPath);
                    fontHolder.nameView.setTypeface(mFont);
                    fontHolder.nameView.setText(fontInfo.fontName);
                } catch (Exception e) {
                    Log.w(TAG, "Fail create font type face for path:" + fontInfo.fontPath);
                    fontHolder.nameView.setText(fontInfo.fontName);
                }

                if (fontInfo.selected) {
                    fontHolder.checkedIcon.setVisibility(View.VISIBLE);
                } else {
                    fontHolder.checkedIcon.setVisibility(View.INVISIBLE);
                }

                fontHolder.itemLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fontInfo.selected == false) {
                            showConfirmDialog(position);
                        }
                        EventTracker.track("font_scan", "font_scan_setting");
                    }
                });
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType ==  1) {
                // Inflated without a parent, so layout params from the row XML's root are not
                // applied.
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.font_scan_item_header_layout,null);
                return new HeaderViewHolder(v);
            } else {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.font_scan_item_layout,null);
                return new FontViewHolder(v);
            }
        }
    }

    /**
     * The adapter reads the fontList field directly, so the list must be assigned before the
     * adapter is attached. The scan button shows only when no fonts are known yet; otherwise the
     * list shows.
     */
    private void setupViews(View v) {
        fontManager = FontManager.getInstance(getActivity());
        fontList = fontManager.getFonts();
        scanButton = (Button) v.findViewById(R.id.btn_scan_font);
        scanButton.setOnClickListener(this);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FontListAdapter();
        recyclerView.setAdapter(adapter);

        if (fontList != null && fontList.size() > 0) {
            scanButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            scanButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The Handler is created during field initialisation, so posted work runs on the looper of the
     * thread that constructed the fragment.
     */
    private void postToHandler(Runnable r) {
        if (null != r)
            handler.post(r);
    }

    /**
     * Refills the same list object instead of replacing it, so the adapter keeps reading the
     * current contents; the refresh is posted to run after the current message.
     */
    private void reloadFonts() {
        fontList.clear();
        fontList.addAll(fontManager.getFonts());
        postToHandler(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Leaves the screen in the "results" state: list visible, scan button hidden, and the scan
     * dialog and animation stopped if still active.
     */
    private void refreshAfterScan() {
        adapter.notifyDataSetChanged();
        scanButton.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (null != scanDialog && scanDialog.isShowing()) {
            scanDialog.dismiss();
        }
        if (null != scanAnimator && scanAnimator.isRunning())
            scanAnimator.cancel();
    }

    private void startScanAnimation() {
        // Animates over three keyframes with PointEvaluator; the update listener casts each value
        // to a Point and uses it as the scanning icon's translation.
        scanAnimator = ValueAnimator.ofObject(new PointEvaluator(), 0.0f, 360.0f, 720.0f);
        scanAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The search is started from onAnimationStart, so it begins only once the animator
                // actually starts.
                fontManager.startSearch(FontScanFragment.this);
            }
        });
        scanAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point point = (Point) animation.getAnimatedValue();
                scanningIcon.setTranslationX(point.x);
                scanningIcon.setTranslationY(point.y);
            }
        });
        scanAnimator.setInterpolator(new LinearInterpolator());
        scanAnimator.setTarget(this.scanningIcon);
        // One linear 60-second run; the animation is cancelled earlier when the scan finishes or
        // the user cancels.
        scanAnimator.setDuration(60000);
        scanAnimator.start();
    }

    /**
     * Must run before startScanAnimation, because the update listener uses scanningIcon and
     * onFontFound writes to filePathView.
     */
    private void showScanDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View scanView = View.inflate(getActivity(), R.layout.font_scan_dialog_layout, null);
        scanningIcon = (ImageView) scanView.findViewById(R.id.scanning_icon);
        scanningIcon.setColorFilter(Color.parseColor("#808080"));
        filePathView = (TextView) scanView.findViewById(R.id.scan_file_path);
        builder.setView(scanView);
        builder.setNegativeButton(R.string.theme_dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (null != scanAnimator && scanAnimator.isRunning())
                    scanAnimator.cancel();
                // Cancel stops both the animation and the FontManager search.
                fontManager.cancelSearch();
            }
        });
        // Back and outside taps cannot close the dialog, so the Cancel button is the only way to
        // stop a scan by hand.
        builder.setCancelable(false);
        scanDialog = builder.show();
    }

    /**
     * Shown before a first scan. OK hides the scan button and starts the same
     * dialog-then-animation sequence as a rescan.
     */
    private void showWarningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.font_scan_warn_title);
        builder.setMessage(R.string.font_scan_warn_message);
        builder.setNegativeButton(R.string.theme_dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.theme_dialog_ok, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                scanButton.setVisibility(View.GONE);
                showScanDialog();
                startScanAnimation();
            }
        });

        warningDialog = builder.show();
    }

    /**
     * Also returns true for an empty list.
     */
    private boolean isDefaultSelected() {
        for (FontInfo font : fontList) {
            if (font.selected) {
                return false;
            }
        }
        return true;
    }

    public FontScanFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pref_hont_scan_layout, null);
        ViewStyler.applyStyle((ViewGroup) view);
        setupViews(view);
        return view;
    }

    /**
     * Dismisses whichever of the three dialogs is still showing so none outlives the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != confirmDialog && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (null != scanDialog && scanDialog.isShowing()) {
            scanDialog.dismiss();
        }
        if (null != warningDialog && warningDialog.isShowing()) {
            warningDialog.dismiss();
        }
    }

    /**
     * Clears every flag except the one at position; -1 or any out-of-range value clears them all.
     */
    public void selectFont(int position) {
        for (int i = 0; i < fontList.size(); i++) {
            if (i == position) {
                fontList.get(i).selected = true;
            } else {
                fontList.get(i).selected = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the rescan action.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.font_scan_fragment_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_rescan:
                // With fonts already listed, a rescan empties the list and scans straight away
                // without the warning. With none, it goes through the warning dialog. The
                // analytics event is sent in both cases.
                if (fontList != null && fontList.size() > 0) {
                    recyclerView.setVisibility(View.GONE);
                    fontList.clear();
                    showScanDialog();
                    startScanAnimation();
                } else {
                    showWarningDialog();
                }
                EventTracker.track("font_scan", "font_scan_rescan");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves on a separate thread while the same list object stays reachable from this
        // fragment; the search is cancelled either way.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fontManager.saveFontList(fontList);
            }
        }).start();
        fontManager.cancelSearch();
    }

    /**
     * Called by FontManager for each font found; only the path label is updated, and the list is
     * refreshed when the search finishes.
     */
    @Override
    public void onFontFound(final FontInfo font) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                filePathView.setText(font.fontPath);
            }
        });
    }

    @Override
    public void onSearchFinished() {
        // Reloads the list from FontManager first, then switches the views and stops the dialog
        // and animation.
        postToHandler(new Runnable() {
            @Override
            public void run() {
                reloadFonts();
                refreshAfterScan();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // The only click this fragment handles is the scan button, which always starts with the
        // warning dialog.
        switch (v.getId()) {
            case R.id.btn_scan_font:
                showWarningDialog();
                EventTracker.track("font_scan", "font_scan_button");
                break;
            default:
                break;
        }
    }
}
