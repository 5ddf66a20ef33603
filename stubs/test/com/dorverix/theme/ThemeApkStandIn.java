// Stand-in, on the test path, for an installed theme package.
package com.dorverix.theme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for an installed theme package: builds stubs/test/theme-blue into an APK with aapt
 * (once) and installs it as com.dorverix.theme.blue in Robolectric's package manager, with an
 * activity answering the theme action, as a theme APK from the store would.
 */
public final class ThemeApkStandIn {
    public static final String PACKAGE = "com.dorverix.theme.blue";

    public static void install(Context context) throws Exception {
        File apk = new File("target/theme-blue.apk");
        if (!apk.exists()) {
            Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", "stubs/test/theme-blue/AndroidManifest.xml",
                    "-S", "stubs/test/theme-blue/res", "-I", "/usr/share/android-framework-res/framework-res.apk",
                    "-F", apk.getPath()).inheritIO().start();
            if (aapt.waitFor() != 0) {
                throw new IllegalStateException("aapt failed");
            }
        }
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        shadowOf(context.getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = PACKAGE;
        resolve.activityInfo.name = PACKAGE + ".ThemeActivity";
        resolve.activityInfo.nonLocalizedLabel = "Blue";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("com.smskk.theme.action"), resolve);
    }
}
