/*
 * Guides the user through picking this app as the default home app by overlaying numbered tips on
 * a chooser dialog's own views. A single shared instance is given a context through
 * getInstance(context) and the dialog activity through setResolverActivity. On its first global
 * layout it scans the dialog's view tree and fills mStepInfos with the app's row, the "always"
 * control and the "allow" button. It then shows either one top banner or one floating window
 * anchored on each found view. Each shown window is kept in mGuideTipsArr, so a later handler
 * message or clear() can remove them.
 */
package com.zenrinor.setdefault;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.themelauncher.pokemon.R;
import com.zenrinor.setdefault.resolver.DefaultLauncherUtils;
import com.zenrinor.setdefault.trace.TopActivityWatcher;
import com.zenrinor.setdefault.ui.AlertWindow;
import com.zenrinor.setdefault.ui.AnimatorUtils;

public class ResolverTips implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Shared instance: created on demand by getInstance and dropped by clear().
     */
    private static ResolverTips mInstance = null;

    /**
     * When true, and the dialog has no last chosen activity, showStepTips(View) shows one top
     * banner instead of windows anchored on each control.
     */
    public static boolean isShowTopTips = false;
    /**
     * Application context, used for resources and the window manager; it stays null until
     * getInstance(context) gets a non-null context.
     */
    private Context mContext = null;
    /**
     * The context exactly as passed in, kept for the retry that the handler starts on message 1.
     */
    private Context mLauncherContext = null;
    private Activity mActivity = null;
    /**
     * Slots by role: 0 is an "always" CheckBox, 1 is this app's row in the list, 2 is an "always"
     * control that is not a CheckBox, 3 is the "allow" button; empty slots stay null and are
     * skipped.
     */
    private StepInfo[] mStepInfos = new StepInfo[4];
    /**
     * Windows currently added to the window manager, so removeAllTips can take them down;
     * showAlertWindow writes at the step index and showTopTips writes slot 0.
     */
    private View[] mGuideTipsArr = new View[3];
    private static final int ANIMATION_DURATION = 900;
    private static final int ANIMATION_DELAY = 1000;
    private static final int TIPS_AUTO_TIMEOUT = 5 * 1000;

    // resource id name and package of the "always" control on the various resolver dialogs
    private static final String[][] mSetAsDefaultResIDNameArr = new String[][] {
            new String[] { "oppo_resolver_checkbox_option", "oppo" },
            new String[] { "always_option", "android.miui" },
            new String[] { "select_bar_cb", "android" },
            new String[] { "alwaysUse", "com.lge" },
            new String[] { "alwaysUse", "android" },
            new String[] { "amigo_button_always", "amigo" },
            new String[] { "button_always", "android" },
            new String[] { "mz_alwaysUse", "flyme" },
            new String[] { "mz_alwaysUse", "android" },
            new String[] { "nubia_button_always", "nubia" },
            new String[] { "romui_v2_button_always", "lenovo" },
            new String[] { "v5_always_option", "miui" }
    };

    // resource id name and package of the "allow" button
    private static final String[][] mAllowResIDNameArr = new String[][] {
            new String[] { "allow_button", "com.lge" },
            new String[] { "allow_button", "android" }
    };

    /**
     * One tip to show: the view it is anchored on, the text it names, and flags that pick the
     * wording and icon.
     */
    private final class StepInfo {
        private View view = null;
        private CharSequence title = null;
        private boolean isLauncher = false;
        private boolean isCheckable = false;
        private boolean isHomeKey = false;

        public StepInfo(View view) {
            // Title defaults to the view's own text, or "" for a view that is not a TextView.
            this(view, getTextFromView(view));
        }

        public StepInfo(View view, CharSequence title) {
            this.view = view;
            this.title = title;
        }

        /**
         * The "select" wording needs both flags; "check" needs only isCheckable; every other step
         * is a plain "touch", even a home key step.
         */
        public int getAction() {
            int res = R.string.set_default_lead_in_touch;
            if (this.isLauncher && this.isCheckable) {
                res = R.string.set_default_lead_in_select;
            } else if (this.isCheckable) {
                res = R.string.set_default_lead_in_check;
            }
            return res;
        }

        /**
         * The checks run in order, so the first true flag wins: the app logo over the check mark,
         * and the check mark over the home key.
         */
        public int getIcon() {
            int res = R.drawable.resolver_guide_touch;
            if (this.isLauncher) {
                res = R.drawable.resolver_guide_logo;
            } else if (this.isCheckable) {
                res = R.drawable.resolver_guide_check;
            } else if (this.isHomeKey) {
                res = R.drawable.resolver_guide_homekey;
            }
            return res;
        }
    }

    /**
     * The Handler(Callback) constructor binds to the looper of the thread that builds the first
     * instance, so both messages are handled there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by the top activity watcher scheduled in startMonitor: starts the retry
                // with the caller's context, then takes the tips down.
                case 1:
                    DefaultLauncherRetry.start(mLauncherContext);

                    removeAllTips();
                    break;
                // Sent by the timeout in startMonitor: TIPS_AUTO_TIMEOUT ms after the tips appear,
                // they are removed.
                case 2:
                    removeAllTips();
                    break;
            }
            return true;
        }
    });

    /**
     * Removes any tips before dropping the instance; the next getInstance builds a new one, with
     * no context until one is given.
     */
    public static void clear() {
        if (mInstance != null) {
            mInstance.removeAllTips();
            mInstance = null;
        }
    }

    private void findViewByText(View root, String text) {
        findViewByText(root, text, 0);
    }

    /**
     * Depth-first scan of the tree. When more than one TextView matches, each match replaces slot
     * 1, so the last one reached wins.
     */
    private void findViewByText(View root, String text, int lv) {
        ViewGroup mainView = (ViewGroup) root;
        Rect rect = new Rect();

        for (int i = 0; i < mainView.getChildCount(); i++) {
            View view = mainView.getChildAt(i);

            if (view instanceof TextView) {
                CharSequence label = ((TextView) view).getText();
                if (text.equals(label)) {
                    View checkable = null;
                    View itemView = view;
                    // walk up to the list item
                    View curView = itemView;
                    // Climbs until a parent is an AbsListView, so the whole list row becomes the
                    // anchor. It stops at a null parent, at the view root, or on SDK 14 and below.
                    do {
                        if (curView.getParent() instanceof AbsListView) {
                            checkable = curView;
                            break;
                        } else if (curView.getParent() != null && Build.VERSION.SDK_INT > 14 && !(curView.getParent() instanceof ViewRootImpl)) {
                            curView = (View) curView.getParent();
                        } else {
                            break;
                        }
                    } while (true);
                    // no list item found, use the enclosing LinearLayout
                    if (checkable == null) {
                        // Falls back to the nearest LinearLayout, counting the TextView itself, as
                        // the anchor.
                        do {
                            if (itemView instanceof LinearLayout) {
                                checkable = itemView;
                                break;
                            } else {
                                itemView = (View) itemView.getParent();
                            }
                        } while (true);
                    }
                    mStepInfos[1] = new StepInfo(checkable, text);
                    // Marks the row as this app's entry; showDefault later adds isCheckable when a
                    // non-checkbox "always" control is found.
                    mStepInfos[1].isLauncher = true;
                }
            }
            view.getGlobalVisibleRect(rect);

            if (view instanceof ViewGroup) {
                // A failure inside one subtree is swallowed, so the scan goes on with the next
                // sibling.
                try {
                    findViewByText(view, text, lv + 1);
                } catch (Exception e) {
                }
            }
        }
    }

    public static ResolverTips getInstance() {
        return getInstance(null);
    }

    public static ResolverTips getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ResolverTips();
        }
        if (context != null) {
            mInstance.mContext = context.getApplicationContext();
            mInstance.mLauncherContext = context;
        }
        return mInstance;
    }

    private String getResName(View view) {
        int id = view.getId();
        String resName = (id > 0 ? mContext.getResources().getResourceName(id) : "false");
        return resName;
    }

    /**
     * Gives "" rather than null, so the title formats in setGuideViewTitle and showTopTips get no
     * null text.
     */
    private CharSequence getTextFromView(View view) {
        CharSequence txt = null;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            txt = textView.getText();
        }
        if (txt == null) {
            txt = "";
        }
        return txt;
    }

    private void setGuideViewTitle(View view, int iconResId, int formatResId, CharSequence text) {
        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        // The format string takes the step's title as its argument, and the matching step icon is
        // drawn at the start of the title.
        titleTextView.setText(String.format(mContext.getResources().getString(formatResId), text));
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
    }

    @SuppressLint("InflateParams")
    private void showAlertWindow(View targetView, CharSequence text, int index) {
        Rect targetRect = new Rect();
        int headerHeight = (int) mContext.getResources().getDimension(R.dimen.resolver_guide_header);
        int boardHeight = (int) mContext.getResources().getDimension(R.dimen.resolver_guide_board);
        targetView.getGlobalVisibleRect(targetRect);
        int[] targetLocation = new int[2];
        targetView.getLocationOnScreen(targetLocation);
        // The window box starts at the view's screen position, moved up by the header height and
        // down by the board height. Its width and height come from the visible rect. For example,
        // y=800 with header 60 and board 20 gives top 760.
        targetRect.set(targetLocation[0], targetLocation[1] - headerHeight + boardHeight, targetLocation[0] + targetRect.width(), targetLocation[1] + targetRect.height());

        Log.d(getClass().getSimpleName(), targetRect.toString());

        LayoutInflater inflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View tipsView = inflater.inflate(R.layout.resolver_guide_tips_step, null);

        // The index is the tip's position among shown tips, not its mStepInfos slot, so numbering
        // stays 1, 2, 3 when slots are empty.
        if (index == 0) {
            setGuideViewTitle(tipsView, R.drawable.resolver_guide_step1, R.string.set_default_lead_in_step1, text);
        } else if (index == 1) {
            setGuideViewTitle(tipsView, R.drawable.resolver_guide_step2, R.string.set_default_lead_in_step2, text);
        } else if (index == 2) {
            setGuideViewTitle(tipsView, R.drawable.resolver_guide_step3, R.string.set_default_lead_in_step3, text);
        }

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mGuideTipsArr[index] = tipsView;
        AlertWindow.alertWindow(wm, tipsView, targetRect);
        // Tips fade in one after another: index 0 starts after 1000 ms, index 1 after 1900 ms,
        // index 2 after 2800 ms.
        AnimatorUtils.alphaAppearance(tipsView.findViewById(R.id.title), ANIMATION_DURATION, ANIMATION_DELAY + index * ANIMATION_DURATION);
        AnimatorUtils.alphaAppearance(tipsView.findViewById(R.id.bg), ANIMATION_DURATION, ANIMATION_DELAY + index * ANIMATION_DURATION);

        Log.d(getClass().getSimpleName(), targetRect.toString());
    }

    private void showAllow(View view) {
        Resources res = mContext.getResources();
        // Tries the list in order and keeps only the first "allow" button found in the tree.
        for (int i = 0; i < mAllowResIDNameArr.length; i++) {
            String[] resIDNAME = mAllowResIDNameArr[i];
            int id = res.getIdentifier(resIDNAME[0], "id", resIDNAME[1]);
            if (id > 0) {
                View allowView = view.findViewById(id);
                if (allowView != null) {
                    mStepInfos[3] = new StepInfo(allowView);
                    break;
                }
            }
        }
    }

    private void showDefault(View root) {
        Resources res = mContext.getResources();
        // Checks each known "always" control id; ids that do not resolve, or are not in this tree,
        // are skipped.
        for (int i = 0; i < mSetAsDefaultResIDNameArr.length; i++) {
            String[] resIDName = mSetAsDefaultResIDNameArr[i];
            int id = res.getIdentifier(resIDName[0], "id", resIDName[1]);
            if (id > 0) {
                View view = root.findViewById(id);
                // On Samsung devices, when the listed id is not in the tree, the framework
                // "button2" view is used instead.
                if (view == null && Build.BRAND.equalsIgnoreCase("Samsung")) {
                    int id2 = mContext.getResources().getIdentifier("button2", "id", "android");
                    view = root.findViewById(id2);
                }
                if (view == null) {
                    continue;
                }
                // If the "always" box is already ticked, nothing more is needed, so the scan stops
                // without adding a step.
                if (view instanceof CheckBox && ((CheckBox) view).isChecked()) {
                    return;
                }

                StepInfo stepInfo = new StepInfo(view);
                if (view instanceof CheckBox) {
                    stepInfo.isCheckable = true;
                    mStepInfos[0] = stepInfo;
                } else {
                    mStepInfos[2] = stepInfo;
                    // With a separate "always" button, the user must first select this app's row,
                    // so that row is also flagged to get the "select" wording.
                    if (mStepInfos[1] != null) {
                        mStepInfos[1].isCheckable = true;
                    }
                }

                // If the framework defines "select_bar_cb", the tip is anchored on the control's
                // parent and titled from "select_bar_title", and the scan stops. Otherwise, later
                // matches in the list may replace these slots.
                if (res.getIdentifier("select_bar_cb", "id", "android") > 0) {
                    stepInfo.view = (View) view.getParent();
                    TextView textView = (TextView) root.findViewById(res.getIdentifier("select_bar_title", "id", "android"));
                    if (textView != null) {
                        stepInfo.title = textView.getText();
                    }
                    return;
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private void showTopTips(StepInfo[] infos) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View mainView = inflater.inflate(R.layout.resolver_guide_tips_top, null);
        int count = 0;
        // Rows are filled in order of non-null steps, so if only slots 0 and 2 are set, the banner
        // rows numbered 1 and 2 are used. A row whose id is not in the layout is skipped.
        for (int i = 0; i < infos.length; i++) {
            StepInfo info = infos[i];
            if (info == null) {
                continue;
            }
            count++;
            Resources res = mContext.getResources();
            int itemId = res.getIdentifier("resolver_guide_top_tips" + count, "id", mContext.getPackageName());
            int iconId = res.getIdentifier("resolver_guide_step" + count, "drawable", mContext.getPackageName());
            View itemView = mainView.findViewById(itemId);
            if (itemView != null) {
                ImageView indexView = (ImageView) itemView.findViewById(R.id.index);
                indexView.setImageResource(iconId);
                TextView actionTextView = (TextView) itemView.findViewById(R.id.action);
                actionTextView.setText(info.getAction());
                ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
                iconView.setImageResource(info.getIcon());
                TextView objectTextView = (TextView) itemView.findViewById(R.id.object);
                objectTextView.setText(info.title);
                itemView.setVisibility(View.VISIBLE);
                // Rows fade in 900 ms apart, the first after 1000 ms.
                AnimatorUtils.alphaAppearance(itemView, ANIMATION_DURATION, (count - 1) * ANIMATION_DURATION + ANIMATION_DELAY);
            }
        }
        mGuideTipsArr[0] = mainView;
        // The banner is kept in slot 0 of mGuideTipsArr, so removeAllTips takes it down like any
        // step window.
        AlertWindow.alertWindow(wm, mainView, -1, mContext.getResources().getDimensionPixelSize(R.dimen.resolver_guide_height));
    }

    private void startMonitor(String pkg, String cls) {
        // When the watcher reports multi-process mode, the tips stay until the watched component
        // sends message 1. Otherwise they are removed by a fixed timeout.
        if (TopActivityWatcher.getInstance(mContext).isMultiProcess()) {
            ComponentName cn = new ComponentName(pkg, cls);
            TopActivityWatcher.dispatch().watch(cn).schedule(mHandler, 1);
        } else {
            mHandler.sendEmptyMessageDelayed(2, TIPS_AUTO_TIMEOUT);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onGlobalLayout() {
        // Runs once: the listener is removed first, so layout passes caused by the steps below do
        // not call it again.
        View mainView = mActivity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            mainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        mainView.setVisibility(View.GONE);
        mActivity.getApplicationContext().startActivity(DefaultLauncherUtils.getHomeIntent(mActivity));
        // getInstance() without a context relies on mContext having been set earlier by
        // getInstance(context).
        getInstance().showStepTips(mainView);
        // The step views were found before this finish, while the dialog's tree still existed; the
        // tips then live in their own windows.
        mActivity.finish();
    }

    public void removeAllTips() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        for (int i = 0; i < mGuideTipsArr.length; i++) {
            if (mGuideTipsArr[i] != null) {
                AlertWindow.removeWindow(wm, mGuideTipsArr[i]);
                mGuideTipsArr[i] = null;
            }
        }
        // A fresh array, so steps from one dialog do not carry over into the next search.
        mStepInfos = new StepInfo[4];
    }

    public void setResolverActivity(Activity activity) {
        mActivity = activity;
    }

    public void showHuaweiTips() {
        Resources res = mContext.getResources();
        // No view to anchor on, so these steps are only for the top banner: first select this app,
        // then "change".
        mStepInfos[0] = new StepInfo(null, res.getText(R.string.app_name));
        mStepInfos[0].isLauncher = true;
        mStepInfos[0].isCheckable = true;
        mStepInfos[1] = new StepInfo(null, res.getText(R.string.set_default_lead_in_change));

        showTopTips(mStepInfos);
        startMonitor("com.android.settings", "com.android.settings.Settings$PreferredSettingsActivity");
    }

    public void showLollipopTips() {
        Resources res = mContext.getResources();
        mStepInfos[0] = new StepInfo(null, res.getText(R.string.app_name));
        mStepInfos[0].isLauncher = true;
        mStepInfos[0].isCheckable = true;
        // The home key step gets the home key icon but keeps the plain "touch" wording, since it
        // is not checkable.
        mStepInfos[1] = new StepInfo(null, res.getText(R.string.set_default_lead_in_home));
        mStepInfos[1].isHomeKey = true;

        showTopTips(mStepInfos);
        startMonitor("com.android.settings", "com.android.settings.Settings$HomeSettingsActivity");
    }

    public void showStepTips(View mainView) {
        // When the dialog has a last chosen activity, no row search is done and the anchored
        // windows are always used.
        boolean isLast = DefaultLauncherUtils.isLastChosenActivity(mContext);
        if (!isLast) {
            findViewByText(mainView, mainView.getResources().getString(R.string.app_name));
        }

        showDefault(mainView);
        showAllow(mainView);

        if (isShowTopTips && !isLast) {
            showTopTips(mStepInfos);
        } else {
            showStepTips(mStepInfos);
        }

        // The monitor watches the activity's superclass in the "android" package, so the dialog
        // activity must extend a framework class.
        startMonitor("android", mActivity.getClass().getSuperclass().getName());
    }

    public void showStepTips(StepInfo[] infos) {
        int index = 0;
        for (int i = 0; i < infos.length; i++) {
            StepInfo info = infos[i];
            if (info == null) {
                continue;
            }
            Log.d("showStepTips", info.view.getClass().toString());
            // On SDK 11 and below, an anchor that is not directly inside a list is replaced by its
            // parent.
            if (Build.VERSION.SDK_INT <= 11 && !(info.view.getParent() instanceof AbsListView)) {
                info.view = (View) info.view.getParent();
            }
            showAlertWindow(info.view, info.title, index);
            index++;
        }
    }
}
