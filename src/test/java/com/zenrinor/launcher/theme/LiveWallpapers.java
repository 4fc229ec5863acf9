package com.zenrinor.launcher.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.service.wallpaper.WallpaperService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support for the host: a live wallpaper installed on the phone. A device reads a live wallpaper's description
 * from its own package's resources, which Robolectric has not got for another package: the shadow takes the service
 * as it is (its label and icon). Use with @Config(shadows = LiveWallpapers.Info.class).
 */
public final class LiveWallpapers {
    private LiveWallpapers() {
    }

    /** Installs a package with one live wallpaper service. */
    public static ComponentName install(String packageName, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName service = new ComponentName(packageName, packageName + ".LiveWallpaper");
        ServiceInfo si = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        si.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(service, new IntentFilter(WallpaperService.SERVICE_INTERFACE));
        return service;
    }

    @Implements(WallpaperInfo.class)
    public static class Info {
        @RealObject
        private WallpaperInfo real;

        @Implementation
        protected void __constructor__(Context context, ResolveInfo service) {
            ReflectionHelpers.setField(real, "mService", service);
        }
    }
}
