package com.zenrinor.launcher.theme;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

/**
 * Test support for the host: the system's download service, which Robolectric lacks. Robolectric's DownloadManager
 * keeps the requests; complete() fetches each pending one from its URL (the stand-in servers) into its destination
 * and marks it done, and the "downloads" provider (package com.android.providers.downloads) opens the file, as
 * DownloadManager.openDownloadedFile asks.
 */
public class SystemDownloads extends ContentProvider {

    public static void install() {
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = provider.packageName;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(provider);
        Robolectric.setupContentProvider(SystemDownloads.class, "downloads");
    }

    private static Map<Long, DownloadManager.Request> requests() {
        return ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
    }

    /** Runs every download that is still pending; returns how many it ran. */
    public static int complete() throws Exception {
        int done = 0;
        for (DownloadManager.Request request : requests().values()) {
            ShadowDownloadManager.ShadowRequest r = Shadow.extract(request);
            if (r.getStatus() == DownloadManager.STATUS_SUCCESSFUL) continue;
            File file = new File(r.getDestination().getPath());
            file.getParentFile().mkdirs();
            long size = 0;
            try (InputStream in = new URL(r.getUri().toString()).openStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; size += n) out.write(buf, 0, n);
            }
            r.setTotalSize(size);
            r.setBytesSoFar(size);
            r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            done++;
        }
        return done;
    }

    /**
     * The app targets SDK 25, so a device keeps legacy storage for it, where any public directory name is taken
     * ("download" here); Robolectric's request checks the SDK-29 rule for every app. Use with @Config(shadows=...).
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request real;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return real;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        DownloadManager.Request request = requests().get(ContentUris.parseId(uri));
        if (request == null) throw new FileNotFoundException(uri.toString());
        ShadowDownloadManager.ShadowRequest r = Shadow.extract(request);
        return ParcelFileDescriptor.open(new File(r.getDestination().getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
