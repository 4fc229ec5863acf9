/*
 * Wraps the system DownloadManager to download package archives into the public download
 * directory. The id that enqueueDownload returns is the key for queryDownloadInfo,
 * openDownloadedStream and removeDownload. Callers can first check isDownloadManagerEnabled and
 * call showDisabledDialog when it is off. That dialog sends the user to the downloads provider's
 * settings page.
 */
package com.zenrinor.launcher.theme.nativead;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;

public class ThemeStore {

    private Context context;
    private DownloadManager downloadManager;

    public ThemeStore(Context context) {
        this.context = context;
        // Looked up once and shared by every instance method.
        downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * The dialog can't be cancelled, so its only exit is the button that opens the settings. The
     * text view gets 50 px of horizontal and 30 px of vertical spacing.
     */
    private static AlertDialog buildDisabledDialog(final Context context) {
        AppCompatTextView tv = new AppCompatTextView(context);
        tv.setTextSize(16);
        tv.setText(
                "DownloadManager is disabled. Please enable it.");

        return new AlertDialog.Builder(
                context).setView(tv,
                50, 30,
                50, 30).setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openDownloadSettings(context);
            }
        }).setCancelable(false).create();
    }

    /**
     * Tries the app details page of the downloads provider. If no activity handles that, it falls
     * back to the general list of installed apps.
     */
    private static void openDownloadSettings(Context c) {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:com.android.providers.downloads"));
            c.startActivity(intent);
        } catch (ActivityNotFoundException e1) {
            e1.printStackTrace();
            c.startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
        }
    }

    public long enqueueDownload(String downloadUrl, String title, String description, String filePath) {
        Log.d("xxxxx", "start download url:" + downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setTitle(title);
        request.setDescription(description);
        request.setMimeType("application/vnd.android.package-archive");

        // Only the file name from filePath is kept. For example, "/sdcard/x/theme.apk" is saved as
        // "download/theme.apk" under public external storage.
        String downloadFileName = new File(filePath).getName();
        request.setDestinationInExternalPublicDir("download", downloadFileName);
        // Allows mobile or Wi-Fi networks, but not roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);

        long downloadId = downloadManager.enqueue(request);

        return downloadId;
    }

    public DownloadInfo queryDownloadInfo(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        DownloadInfo downloadInfo = new DownloadInfo();
        query.setFilterById(downloadId);
        // Filtering by a single id means at most the first row is read.
        Cursor cur = downloadManager.query(query);
        if (cur != null) {
            if (cur.moveToFirst()) {
                downloadInfo.status = cur.getInt(cur.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                downloadInfo.totalSize = cur.getInt(cur.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                downloadInfo.bytesSoFar = cur.getInt(cur.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            }
        }
        // The cursor is closed whether or not a row was found. If there was no row, all three
        // fields stay 0.
        if (cur != null) {
            cur.close();
        }

        return downloadInfo;
    }

    public boolean isDownloadManagerEnabled() {
        final int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        // From API 19 on, the disabled-until-used state also counts as disabled. The default state
        // counts as enabled.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED &&
                    state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER &&
                    state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } else {
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED &&
                    state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
        }
    }

    public void showDisabledDialog() {
        AlertDialog dialog = buildDisabledDialog(context);
        dialog.show();
    }

    public static class DownloadInfo implements Serializable {

        /**
         * Holds a DownloadManager STATUS_ value, or 0 when the id was not found.
         */
        public int status;
        public int totalSize;
        public int bytesSoFar;

    }

    public void removeDownload(long id) {
        downloadManager.remove(id);
    }
    /**
     * Opens the download through its file descriptor; the AutoCloseInputStream closes that
     * descriptor when the stream is closed. If the file is not found, it falls back to the content
     * URI of the download. If both fail, it returns null.
     */
    public InputStream openDownloadedStream(long id) {
        InputStream inputStream = null;
        try {
            ParcelFileDescriptor downloadedPfd = downloadManager.openDownloadedFile(id);
            if (downloadedPfd != null)
                inputStream = new ParcelFileDescriptor.AutoCloseInputStream(downloadedPfd);
        } catch (FileNotFoundException e) {
            try {
                inputStream = context.getContentResolver().openInputStream(downloadManager.getUriForDownloadedFile(id));
            } catch (Exception ee) {
                // ignore
            }
        }

        return inputStream;
    }
}
