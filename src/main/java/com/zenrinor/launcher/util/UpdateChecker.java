/*
 * Checks a remote endpoint for a newer build and, depending on the reply, shows an update dialog,
 * an up-to-date dialog or a failure toast, then opens the Play Store or downloads and installs the
 * package. checkForUpdate and checkForUpdateWithCallback enqueue a Volley GET through
 * NetworkHelper. Its listeners compare version codes and post messages to a Handler, which shows
 * dialogs and reports completion to an optional UpdateCallback. After startDownload the same
 * Handler polls DownloadManager until the file is ready to install. create must run first, because
 * it sets the static preferences used to read and store a skipped version.
 */
package com.zenrinor.launcher.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.hideapps.PressedImageView;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.themelauncher.pokemon.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
    /**
     * Static, so it is shared by all instances, and the flag from the most recent check governs
     * every pending response.
     */
    private static boolean showProgressDialog;
    /**
     * Set by create and read by response handling and by the skip button; null until create has
     * been called.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    /**
     * Base endpoint. buildUpdateRequest compares against this exact string to decide whether
     * device query parameters still need appending.
     */
    private String checkUrl = "https://update.sampleapp.example/update/v2/?themeId=pokemon";
    private Context context;
    /**
     * Stays 1 when the package lookup in the constructor fails.
     */
    private int localVersionCode = 1;
    private int onlineVersionCode;
    private String updateType;
    private String updateTitle;
    private String updateDescription;
    private String playStoreUrl;
    private String downloadUrl;
    /**
     * Last status read by the polling handler; keeps its old value when the query finds no row.
     */
    private int downloadStatus;
    private Uri downloadUri;
    /**
     * Id of the download to install, set by startDownload or by queryDownloadState when it finds a
     * recent finished package file.
     */
    private long downloadId;
    private DownloadManager downloadManager;
    private PackageInfo packageInfo;
    private String localFilePath;
    private ProgressDialog progressDialog;
    private Dialog updateDialog;
    private Dialog latestVersionDialog;
    private UpdateCallback updateListener;
    /**
     * Set by the host through setActive; together with showProgressDialog it suppresses the result
     * dialogs in the handler.
     */
    private boolean isActive;

    /**
     * Reads versionCode from the installed package; packageInfo stays null if the lookup fails.
     */
    private UpdateChecker(Context context) {
        this.context = context;
        try {
            packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(),
                    0);
            localVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also replaces the shared static preferences and editor, so every instance uses those of the
     * activity that called create last.
     */
    public static UpdateChecker create(Activity activity) {
        prefs = activity.getSharedPreferences(LauncherApp.getPreferencesName(), 0);
        prefsEditor = prefs.edit();
        return new UpdateChecker(activity.getApplicationContext());
    }

    private void enqueueRequest() {
        NetworkHelper.getInstance(context).addToRequestQueue(buildUpdateRequest());
    }

    private void showProgressIfNeeded() {
        if (showProgressDialog) {
            showProgress();
        }
    }

    /**
     * The dialog is built once and reused on later checks.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Checking..");
        }
        progressDialog.show();
    }

    private JsonObjectRequest buildUpdateRequest() {
        // Parameters are appended only on the first request. Once checkUrl holds the extended URL
        // it no longer equals the base, so later requests reuse it, including its random value.
        if (checkUrl.equals("https://update.sampleapp.example/update/v2/?themeId=pokemon")) {
            String checkUpUrl = buildCheckUrl();
            if (checkUpUrl != null) {
                checkUrl = checkUpUrl;
            }
        }
        // The empty map yields an empty JSON body object.
        HashMap<String, String> hashMap = new HashMap<>();
        JSONObject parameters = new JSONObject(hashMap);
        JsonObjectRequest mJsonObjectRequest;
        mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, checkUrl,
                parameters, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                try {
                    Log.d("CheckUpdateUtils", "onResponse: -->");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    onlineVersionCode = (int) response.get("version_code");
                    // -1 means no version has been skipped.
                    int skipCheckUpVersionCode = prefs.getInt("check_up_version_code", -1);
                    Log.d("update", "onResponse2: local--->" + localVersionCode + "online--->" + onlineVersionCode);
                    // Only a manual check (progress allowed) reports being up to date. An
                    // automatic check with no newer version falls through and just finishes.
                    if (showProgressDialog && onlineVersionCode <= localVersionCode) {
                        Log.d("update", "onResponse: send message return");
                        handler.sendEmptyMessageDelayed(HandlerMessage.CHECK_UP_NETWORK_LATEST_VERSION, 0);
                    } else {
                        Log.d("update", "onResponse: " +
                                "local--->" + localVersionCode + "online--->" + onlineVersionCode);
                        // Example: local 5, online 7, skipped 7. An automatic check stays silent,
                        // but a manual one still offers the update because showProgressDialog
                        // overrides the skip.
                        if ((showProgressDialog || skipCheckUpVersionCode != onlineVersionCode) && (onlineVersionCode > localVersionCode)) {
                            updateType = (String) response.get("update_type");
                            updateTitle = (String) response.get("title");
                            updateDescription = (String) response.get("descript");
                            playStoreUrl = (String) response.get("play_store");
                            downloadUrl = (String) response.get("url");
                            // A delay of 0 still defers the dialog to a later turn of the
                            // handler's looper.
                            handler.sendEmptyMessageDelayed(HandlerMessage.CHECK_UP_NETWORK_NEW_VERSION, 0);
                        } else if (updateListener != null) {
                            updateListener.onCheckFinished();
                        }
                    }
                } catch (JSONException e) {
                    Log.d("CheckUpdateUtils", "onResponse: -->");
                    e.printStackTrace();
                    if (updateListener != null) {
                        updateListener.onCheckFinished();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("CheckUpdateUtils", "onErrorResponse: ---->");
                // Only manual checks show the failure toast; automatic ones finish silently.
                if (showProgressDialog) {
                    Log.d("CheckUpdateUtils", "onErrorResponse: ");
                    handler.sendEmptyMessageDelayed(HandlerMessage.CHECK_UP_NETWORK_FAILED, 0);
                } else if (updateListener != null) {
                    updateListener.onCheckFinished();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                error.printStackTrace();
            }
        });
        return mJsonObjectRequest;
    }

    /**
     * Shows the installed versionName prefixed with v, e.g. v2.3, with close and team-page buttons
     * that both dismiss the dialog.
     */
    private void showLatestVersionDialog() {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(context, R.style.NormalDialogStyle);
        View view = View.inflate(context, R.layout.check_update_using_latest_version, null);
        ViewStyler.applyStyle((ViewGroup) view);
        TextView text = (TextView) view.findViewById(R.id.check_update_latest_version);
        PressedImageView close = (PressedImageView) view.findViewById(R.id.close_dialog);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                latestVersionDialog.dismiss();
            }
        });
        view.findViewById(R.id.go_to_our_team).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFacebookPage();
                latestVersionDialog.dismiss();
            }
        });
        text.setText("v" + packageInfo.versionName);
        dialogBuilder.setView(view);
        latestVersionDialog = dialogBuilder.show();
    }

    private void openFacebookPage() {
        try {
            int versionCode = context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            Uri uri;
            // Facebook app builds with a version code at or above this threshold get a
            // facewebmodal URI wrapping the web page; older builds get a page URI.
            if (versionCode >= 3002850) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/"
                        + "sampleapp/");
            } else {
                uri = Uri.parse("fb://page/" + "sampleapp");
            }
            Intent likeIntent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(likeIntent);
        } catch (Exception e) {
            Log.e("AboutUsFragment", "Fail find facebook app");
            Uri uri = Uri.parse("https://www.facebook.com/" + "sampleapp/");
            Intent likeIntent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(likeIntent);
        }
    }

    /**
     * Builds the base URL plus version name, version code, manufacturer, brand, a fixed alias,
     * language, country and a random number. Returns null on any exception, so the caller keeps
     * the base URL.
     */
    private String buildCheckUrl() {
        String checkUpUrl = null;
        try {
            String ver = packageInfo.versionName;
            String factroy = Build.MANUFACTURER;
            String brand = Build.BRAND;
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            double random = Math.random();
            checkUpUrl = checkUrl + "&ver=" + ver + "&os=" + localVersionCode + "&facturer=" + factroy + "&brand=" + brand + "&alias=" + "gp" + "&lang=" + language + "&country=" + country + "&r=" + random;
        } catch (Exception e) {
            Log.d("message packageInfo", "getUrl: " + e.getMessage());
            e.printStackTrace();
        }
        return checkUpUrl;
    }

    /**
     * The confirm button picks an action from the current download state. If nothing is downloaded
     * it opens the Play Store, falling back to a direct download if that throws. A recent finished
     * file is installed, and a running download only shows a toast.
     */
    private void showUpdateDialog() {
        if (context == null) {
            return;
        }
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(context, R.style.NormalDialogStyle);
        View view = View.inflate(context, R.layout.preference_check_update_dialog_layout, null);
        ViewStyler.applyStyle((ViewGroup) view);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView description = (TextView) view.findViewById(R.id.description);
        title.setText(updateTitle);
        description.setText(updateDescription);
        dialogBuilder.setView(view);
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (queryDownloadState()) {
                    case HandlerMessage.DOWNLOAD_STATE_NOT_DOWNLOADED: {
                        try {
                            openPlayStore();
                        } catch (Exception e) {
                            startDownload();
                        }
                        break;
                    }
                    case HandlerMessage.DOWNLOAD_STATE_DOWNLOADED: {
                        installDownloadedApk();
                        break;
                    }
                    case HandlerMessage.DOWNLOAD_STATE_DOWNLOADING: {
                        Toast.makeText(context, context.getResources().getString(R.string.downloading), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }

            }
        });
        // Only the default update type gets a skip button, which records the online version so
        // automatic checks stop offering it.
        if (updateType.equals("default")) {
            dialogBuilder.setNegativeButton(context.getResources().getString(R.string.skip_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    prefsEditor.putInt("check_up_version_code", onlineVersionCode);
                    prefsEditor.commit();
                }
            });
        }
        updateDialog = dialogBuilder.show();
    }

    /**
     * downloadManager is set by queryDownloadState or startDownload, one of which runs before
     * every call here. A null URI, e.g. for a failed download, launches nothing.
     */
    private void installDownloadedApk() {
        downloadUri = downloadManager.getUriForDownloadedFile(downloadId);
        if (downloadUri != null) {
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent.setDataAndType(downloadUri, "application/vnd.android.package-archive");
            context.startActivity(newIntent);
        }
    }

    private DownloadManager getDownloadManager() {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Created on the thread that builds the checker, so each message below, with its dialogs and
     * toasts, runs on that thread's looper.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == HandlerMessage.QUERY_DOWNLOAD_STATE) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                // An empty cursor leaves downloadStatus as it was. Any status other than success,
                // including failure, schedules another poll after 2000 ms.
                if (c.moveToFirst()) {
                    downloadStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
                c.close();
                if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                    installDownloadedApk();
                } else {
                    handler.sendEmptyMessageDelayed(HandlerMessage.QUERY_DOWNLOAD_STATE, 2000);
                }
            } else if (msg.what == HandlerMessage.CHECK_UP_NETWORK_FAILED) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, context.getResources().getString(R.string.failed_check), Toast.LENGTH_SHORT).show();
                if (updateListener != null) {
                    updateListener.onCheckFinished();
                }
            } else if (msg.what == HandlerMessage.CHECK_UP_NETWORK_LATEST_VERSION) {
                Log.d("message", "handleMessage: " + ((updateListener != null) ? true : false) + isActive);
                if (updateListener != null) {
                    updateListener.onCheckFinished();
                }
                // This message is sent only when showProgressDialog is true, so the dialog appears
                // exactly when the host is not active.
                if (showProgressDialog && isActive) {
                } else {
                    Log.d("message ", "handleMessage: show dialog");
                    showLatestVersionDialog();
                }
            } else if (msg.what == HandlerMessage.CHECK_UP_NETWORK_NEW_VERSION) {
                if (updateListener != null) {
                    updateListener.onCheckFinished();
                }
                // For an automatic check the update dialog always shows; a manual check shows it
                // only when the host is not active.
                if (showProgressDialog && isActive) {
                } else {
                    showUpdateDialog();
                }
            }
            return true;
        }
    });

    /**
     * Shows the progress dialog only when canShowProgress is true, then enqueues the request.
     * context is replaced so later dialogs attach to the caller's context.
     */
    public void checkForUpdate(Context context, boolean canShowProgress) {
        showProgressDialog = canShowProgress;
        this.context = context;
        showProgressIfNeeded();
        enqueueRequest();
    }

    /**
     * Unlike checkForUpdate, this never shows the progress dialog. A null listener keeps any
     * callback set earlier, and onCheckStarted fires before the request is queued.
     */
    public void checkForUpdateWithCallback(Context context, boolean canShowProgress,
                                           UpdateCallback updateListener) {
        showProgressDialog = canShowProgress;
        this.context = context;
        if (updateListener != null) {
            this.updateListener = updateListener;
            updateListener.onCheckStarted();
        }
        enqueueRequest();
    }

    public void setActive(boolean active) {
        this.isActive = active;
    }

    public Dialog getUpdateDialog() {
        return updateDialog;
    }

    public Dialog getLatestVersionDialog() {
        return latestVersionDialog;
    }

    /**
     * playStoreUrl comes from the last response. If no store app handles the intent, startActivity
     * throws and the update dialog falls back to startDownload.
     */
    public void openPlayStore() {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
        intent.setPackage("com.android.vending");
        context.startActivity(intent);
    }

    /**
     * Saves to the public download directory and polls the status 100 ms after enqueueing; the
     * poll repeats until success and then installs.
     */
    public void startDownload() {
        downloadManager = getDownloadManager();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setTitle("Sample App");
        request.setDescription("Downloading Sample App");
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalPublicDir("download", "sampleapp.apk");
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);
        downloadId = downloadManager.enqueue(request);
        handler.sendEmptyMessageDelayed(HandlerMessage.QUERY_DOWNLOAD_STATE, 100);
    }

    /**
     * Scans every DownloadManager entry for a local file matching the app's file-name pattern
     * ending in apk. A pending or running match wins at once. A successful match counts only if it
     * was modified under 300 seconds ago and is still on disk, and its id then becomes downloadId.
     */
    public int queryDownloadState() {
        int result = HandlerMessage.DOWNLOAD_STATE_NOT_DOWNLOADED;
        downloadManager = getDownloadManager();
        DownloadManager.Query q = new DownloadManager.Query();
        Pattern p = Pattern.compile(".*sampleapp.*apk$");
        Cursor c = downloadManager.query(q);
        while (c.moveToNext()) {
            // Holds the last row read, so after the loop it may name a file that did not match.
            localFilePath = c.getString(c
                    .getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
            int state = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

            long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
            long lastChangeTime = c.getLong(c
                    .getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP));

            if (localFilePath != null && p.matcher(localFilePath).matches()) {
                if ((state == DownloadManager.STATUS_PENDING) || (state == DownloadManager.STATUS_RUNNING)) {
                    result = HandlerMessage.DOWNLOAD_STATE_DOWNLOADING;
                    break;
                } else if (state == DownloadManager.STATUS_SUCCESSFUL) {
                    // Example: finished 120 s ago gives diffseconds 120, so the file is installed;
                    // at 400 s it is ignored and the scan continues.
                    int diffseconds = (int) ((System.currentTimeMillis() - lastChangeTime) / 1000);
                    File file = new File(localFilePath);
                    if (diffseconds < 300 && file.exists()) {
                        result = HandlerMessage.DOWNLOAD_STATE_DOWNLOADED;
                        downloadId = id;
                        break;
                    }
                }
            }
        }
        c.close();
        return result;
    }

    /**
     * Returns -1 if the app's own package cannot be found.
     */
    public int getVersionCode() {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Compares the installed version with the one stored in preferences. The first call stores the
     * current version and returns false. The stored value is not updated again here, so once the
     * installed version is newer, every call returns true.
     */
    public boolean isUpdateAvailable() {
        boolean updateResult = false;
        int lastVersionCode = LauncherPreference.getInstance().getLastVersionCode();
        int currVersionCode = getVersionCode();
        if (lastVersionCode == -1) {
            LauncherPreference.getInstance().setLastVersionCode(currVersionCode);
        } else {
            if (currVersionCode > lastVersionCode) {
                updateResult = true;
            } else {
                updateResult = false;
            }
        }
        return updateResult;
    }

    /**
     * onCheckStarted fires only from checkForUpdateWithCallback; onCheckFinished fires on each
     * outcome of a check, whether or not a dialog follows.
     */
    public interface UpdateCallback {
        void onCheckStarted();

        void onCheckFinished();
    }

    /**
     * Handler message codes are 101–103 and 0, while queryDownloadState returns the download-state
     * values 1–3; the handler only receives the former.
     */
    private static class HandlerMessage {
        public static final int CHECK_UP_NETWORK_LATEST_VERSION = 103;
        public static final int CHECK_UP_NETWORK_NEW_VERSION = 102;
        public static final int CHECK_UP_NETWORK_FAILED = 101;
        public static final int QUERY_DOWNLOAD_STATE = 0;
        public static final int DOWNLOAD_STATE_NOT_DOWNLOADED = 3;
        public static final int DOWNLOAD_STATE_DOWNLOADED = 2;
        public static final int DOWNLOAD_STATE_DOWNLOADING = 1;
    }
}
