/*
 * Lists the apps that accept a plain-text ACTION_SEND, sorts them so that preferred apps come
 * first, and sends share content to the app the user picks. shareLink and shareWithDialog make the
 * same three-way choice. Facebook on KitKat or older gets a fixed web link from
 * shareFacebookLegacy. The home category gets a fixed link through shareToComponent. Any other
 * category gets a deep link that BranchHelper builds, and its callback sends the share intent. The
 * end of a share is reported by sending MSG_SHARE_FINISHED to the caller's Handler, and
 * shareWithDialog also dismisses its dialog.
 */
package com.zenrinor.launcher.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ActivityLauncher;
import com.themelauncher.pokemon.R;

import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ShareDispatcher {

    private static final String TAG = "ContentValues";

    private Context context;
    private Intent shareIntent;
    /**
     * Reused by each query and cleared before it is filled again.
     */
    private List<ResolveInfo> resolveInfos = new ArrayList<>();
    /**
     * A single helper serves every share, so setContent is called again before each link is made.
     */
    private BranchHelper branch;

    /**
     * Preferred apps sort first, in the order getPreferredApps lists them. Any two other apps
     * compare equal, and because Collections.sort is stable they keep the order the package
     * manager gave.
     */
    private static final Comparator<ShareItem> priorityComparator = new Comparator<ShareItem>() {
        public int compareItems(ShareItem o1, ShareItem o2) {
            // compare(WhatsApp picker at index 3, Twitter composer at index 1) finds both in the
            // list; 3 < 1 is false, so it returns 4 and WhatsApp goes after Twitter.
            // compare(Messenger at index 2, an unlisted app) returns -3.
            return getPreferredApps().contains(o1.getActivityName()) && getPreferredApps().contains(o2.getActivityName()) ? (getPreferredApps().indexOf(o1.getActivityName()) < getPreferredApps().indexOf(o2.getActivityName()) ? -getPreferredApps().indexOf(o1.getActivityName()) - 1 : getPreferredApps().indexOf(o1.getActivityName()) + 1) : (getPreferredApps().contains(o1.getActivityName()) ? -getPreferredApps().indexOf(o1.getActivityName()) - 1 : (getPreferredApps().contains(o2.getActivityName()) ? getPreferredApps().indexOf(o2.getActivityName()) + 1 : 0));
        }

        @Override
        public int compare(ShareItem o1, ShareItem o2) {
            return this.compareItems(o1, o2);
        }
    };

    /**
     * The context is stored as given and is used for resources, the package manager and starting
     * activities.
     */
    public ShareDispatcher(Context context) {
        this.context = context;
        branch = new BranchHelper(null, null, null, null);
    }

    /**
     * category must not be null, because a switch on a null String throws. Theme and wallpaper
     * shares log an event and add the localized suffix after the title, home uses the launcher
     * text alone, and any other category gives an empty string. For the theme event the package
     * prefix is removed from the id.
     */
    private String buildShareText(String share_id, String category, String short_title) {
        String text = "";
        switch (category) {
            case "theme_share":
                EventTracker.track("abcshare", "share_theme", share_id != null ? share_id.replace("com.zenrinor.theme.", "") : share_id);
                text = short_title + context.getResources().getString(R.string.share_theme_text);
                break;
            case "wallpaper_share":
                EventTracker.track("abcshare", "share_wallpaper", short_title);
                text = short_title + context.getResources().getString(R.string.share_wallpaper_text);
                break;
            case "home_share":
                text = context.getResources().getString(R.string.share_launcher_text);
                break;
            default:
                break;

        }
        return text;
    }

    /**
     * With a null share_id the tag falls back to the category, and feature and utm_content are
     * null. A theme id such as "com.zenrinor.theme.x" becomes "x".
     */
    private HashMap<String, String> buildLinkParams(String channel, String title, String share_text, String category, String share_id, String image_url) {
        // channel is the chosen app's label passed in by the caller, and campaign and utm_source
        // both carry the category. The image size is always sent as 300 by 300, whatever image_url
        // points to.
        HashMap<String, String> parameters = new HashMap<>();
        if (share_id != null) {
            if (share_id.contains("com.zenrinor.theme.")) {
                // Only the local copy changes, so the caller's id keeps its prefix.
                share_id = share_id.replace("com.zenrinor.theme.", "");
            }
        }
        if (share_id == null) {
            parameters.put("tag", category);
        } else {
            parameters.put("tag", share_id);
        }
        parameters.put("channel", channel);
        parameters.put("feature", share_id);
        parameters.put("campaign", category);
        parameters.put("utm_source", category);
        parameters.put("utm_content", share_id);

        parameters.put("$og_title", title);
        parameters.put("$og_description", share_text);
        parameters.put("$og_image_url", image_url);
        parameters.put("$og_image_width", "300");
        parameters.put("$og_image_height", "300");
        return parameters;
    }

    /**
     * Sends the same fixed link text to the exact component that was picked, whatever was being
     * shared. It is used for the home category.
     */
    private void shareToComponent(ComponentName componentName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.setComponent(componentName);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://share-link.example/UHUfODvO5y");
        ActivityLauncher.startActivitySafely(context, shareIntent);
    }

    /**
     * Called once at the top of both share methods, before the path is chosen.
     */
    public static void trackShareStart(Context context) {
        io.branch.referral.d.a(context.getApplicationContext()).a("Share Started");
    }

    /**
     * Called from the link callbacks, both after a link is made while the callback is active and
     * on an error.
     */
    public static void trackShareComplete(Context context) {
        io.branch.referral.d.a(context.getApplicationContext()).a("Share Completed");
    }

    /**
     * Builds a new list on each call. The order is the priority, so index 0 sorts first.
     */
    private static ArrayList<String> getPreferredApps() {
        ArrayList<String> preferredApps = new ArrayList();
        preferredApps.add("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
        preferredApps.add("com.twitter.android.composer.ComposerActivity");
        preferredApps.add("com.facebook.messenger.intents.ShareIntentHandler");
        preferredApps.add("com.whatsapp.ContactPicker");
        return preferredApps;
    }


    /**
     * Returns the link callback only on the BranchHelper path, and null on the two direct paths.
     * The handler is used on every path. On the direct paths the finish message is sent at once,
     * and on the BranchHelper path it is sent later, from onLinkCreated.
     */
    public BranchHelper.LinkCallback shareLink(final ShareItem item, final String cardName, final String category, final String share_id, final String image_url, final Handler handler) {
        BranchHelper.LinkCallback linkCallback = null;
        trackShareStart(context);
        final ComponentName chosenName = new ComponentName(item.getPackageName(), item.getActivityName());
        final String shareText = buildShareText(share_id, category, cardName);
        if (shareFacebookLegacy(chosenName, share_id, category)) {
            handler.sendEmptyMessage(ShareDialog.MSG_SHARE_FINISHED);
        } else if (ShareDialog.SOURCE_HOME.equals(category)) {
            shareToComponent(chosenName);
            handler.sendEmptyMessage(ShareDialog.MSG_SHARE_FINISHED);
        } else {
            linkCallback = new BranchHelper.LinkCallback() {
                // Cleared by onLinkError, so a later onLinkCreated sends only the finish message
                // and starts no activity.
                private boolean active = true;
                private Intent shareIntent;

                @Override
                public void onLinkCreated(String url) {
                    if (active) {
                        Log.d(TAG, "onShortUrlCreate: " + url);
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.setComponent(chosenName);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                        trackShareComplete(context);
                        ActivityLauncher.startActivitySafely(context, shareIntent);
                    }
                    handler.sendEmptyMessage(ShareDialog.MSG_SHARE_FINISHED);
                }

                @Override
                public void onLinkError(String error) {
                    // No finish message is sent here.
                    active = false;
                    trackShareComplete(context);
                }
            };
            // Builds a path such as "pokemonlauncher/wallpaper_share/home" when share_id is null.
            String PathStart = "pokemonlauncher/" + category + "/";
            String PathEnd;
            if (share_id == null) {
                PathEnd = "home";
            } else {
                PathEnd = share_id;
            }
            String path = PathStart + PathEnd;
            // The content has to be set on the shared helper before the properties are made and
            // the link is generated.
            branch.setContent(path, cardName, shareText, image_url);
            HashMap<String, String> parameters = buildLinkParams((String) item.getLabel(), cardName, shareText, category, share_id, image_url);
            LinkProperties linkProperties = branch.createProperties(parameters);
            // Receives the chosen app's label.
            linkProperties.d((String) item.getLabel());
            branch.generateLink(context, linkProperties, linkCallback);
        }
        return linkCallback;
    }

    /**
     * Follows the same choice as shareLink, but the dialog is dismissed on every outcome, and on
     * the BranchHelper path an error also sends the finish message. The method returns null on
     * every path.
     */
    public ShareCallback shareWithDialog(final ShareDialog dialog, final ShareItem item, final String cardName, final String category, final String share_id, final String image_url, final Handler handler) {
        trackShareStart(context);
        final ComponentName chosenName = new ComponentName(item.getPackageName(), item.getActivityName());
        final String shareText = buildShareText(share_id, category, cardName);
        Log.d(TAG, "dialog share: chosenName" + chosenName);
        if (shareFacebookLegacy(chosenName, share_id, category)) {
            handler.sendEmptyMessage(ShareDialog.MSG_SHARE_FINISHED);
            dialog.dismiss();
        } else if (ShareDialog.SOURCE_HOME.equals(category)) {
            shareToComponent(chosenName);
            handler.sendEmptyMessage(ShareDialog.MSG_SHARE_FINISHED);
            dialog.dismiss();
        } else {
            BranchHelper.LinkCallback linkCallback = new BranchHelper.LinkCallback() {
                private boolean active = true;
                private Intent shareIntent;

                @Override
                public void onLinkCreated(String url) {
                    if (active) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        String packageName = chosenName.getPackageName();
                        // Both the package and the exact component are set to the app that was
                        // picked.
                        shareIntent.setPackage(packageName);
                        shareIntent.setComponent(chosenName);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                        trackShareComplete(context);
                        ActivityLauncher.startActivitySafely(context, shareIntent);
                    }
                    dialog.dismiss();
                    handler.sendEmptyMessage(ShareDialog.MSG_SHARE_FINISHED);
                }

                @Override
                public void onLinkError(String error) {
                    active = false;
                    trackShareComplete(context);
                    handler.sendEmptyMessage(ShareDialog.MSG_SHARE_FINISHED);
                    dialog.dismiss();
                }
            };
            // This path starts with "zenrinor/", while shareLink uses "pokemonlauncher/".
            String PathStart = "zenrinor/" + category + "/";
            String PathEnd;
            if (share_id == null) {
                PathEnd = "home";
            } else {
                PathEnd = share_id;
            }
            String path = PathStart + PathEnd;
            branch.setContent(path, cardName, shareText, image_url);
            HashMap<String, String> parameters = buildLinkParams((String) item.getLabel(), cardName, shareText, category, share_id, image_url);
            LinkProperties linkProperties = branch.createProperties(parameters);
            linkProperties.d((String) item.getLabel());
            branch.generateLink(context, linkProperties, linkCallback);
        }
        return null;
    }

    /**
     * Probes with a plain-text send intent whose extra is a single space, and keeps that intent in
     * the field. Each matching activity becomes a ShareItem with its label, icon, package and
     * class name, in the order the package manager returns them.
     */
    public List<ShareItem> queryShareTargets() {
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, " ");

        PackageManager pm = context.getPackageManager();
        resolveInfos.clear();
        resolveInfos.addAll(pm.queryIntentActivities(shareIntent, 0));
        ArrayList<ShareItem> Info = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfos) {
            ShareItem item = new ShareItem(resolveInfo.loadLabel(pm), resolveInfo.loadIcon(pm), resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            Log.d(TAG, "scanShreaApp: getAppName" + item.getLabel() + "resolveInfo" + resolveInfo.activityInfo.packageName + "name" + resolveInfo.activityInfo.name);
            Info.add(item);
        }
        return Info;
    }

    /**
     * Sorts the given list in place and returns the same list, so the caller's list is changed and
     * must be modifiable.
     */
    public List<ShareItem> sortTargets(List<ShareItem> Info) {
        Collections.sort(Info, priorityComparator);
        return Info;
    }

    public boolean shareFacebookLegacy(ComponentName chosenName, String share_id, String category) {
        Log.d(TAG, "shareFaceBookUnderJellyBean: " + chosenName + "\n" + share_id + ", " + category + "\n" + Build.VERSION.SDK_INT + "," + (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN));
        // Only a package name containing "facebook" on API level 19 or lower takes this path;
        // every other case returns false so the caller goes on to its other paths.
        if (chosenName.getPackageName().contains("facebook") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            String PathStart;
            String PathEnd;
            int case_int;
            // Turns the category into 0 for home, 1 for theme, 2 for wallpaper and -1 for anything
            // else.
            switch (category) {
                case "home_share":
                    case_int = 0;
                    break;
                case "theme_share":
                    case_int = 1;
                    break;
                case "wallpaper_share":
                    case_int = 2;
                    break;
                default:
                    case_int = -1;
                    break;
            }
            switch (case_int) {
                case 0: {
                    PathStart = "http://www.share-site.example/appLinkPageHome?themeId=pokemon";
                    PathEnd = "";
                    break;
                }
                case 1: {
                    PathStart = "http://www.share-site.example/appLinkPageTheme/?themeId=pokemon";
                    if (share_id != null) {
                        // A theme id such as "com.zenrinor.theme.x" adds only "x" to the link.
                        PathEnd = share_id.replace("com.zenrinor.theme.", "");
                    } else {
                        PathEnd = share_id;
                    }
                    break;
                }
                case 2: {
                    PathStart = "http://www.share-site.example/appLinkPageWallpaper/?themeId=pokemon";
                    // The wallpaper id is added as it is. A null id would be joined into the link
                    // as the text "null".
                    PathEnd = share_id;
                    break;
                }
                default:
                    PathStart = null;
                    PathEnd = null;
            }
            if (PathStart != null) {
                String sharelink = PathStart + PathEnd;
                Log.d(TAG, "shareFaceBookUnderJellyBean: " + sharelink);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.setComponent(chosenName);
                shareIntent.putExtra(Intent.EXTRA_TEXT, sharelink);
                ActivityLauncher.startActivitySafely(context, shareIntent);
            }
            // Handled by the legacy Facebook path even when no link was built
            return true;
        }
        return false;
    }

}
