package com.velnenor.permissiondialog.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * The class is a util class that provides static helper methods
 * which mainly used for retrieving information about your application.
 */
public final class AppUtils {

    /**
     * The private constructor for hiding the implicit one.
     */
    private AppUtils() { }

    /**
     * Retrieve the current application name.
     *
     * @param context
     *            the context
     * @return the application name
     */
    public static String getApplicationName(Context context) {
        Context appContext = context.getApplicationContext();
        PackageManager packMan = appContext.getPackageManager();
        // Stays null when the package lookup fails, so callers can receive null.
        String appName = null;

        try {
            ApplicationInfo info = packMan.getApplicationInfo(
                    appContext.getPackageName(),
                    0);
            appName = info.loadLabel(packMan).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // Ignored
        }

        return appName;
    }

    /**
     * Find a string from the string resource file(s) of the
     * current application.
     *
     * @param context
     *            the context
     * @param resName
     *            the string resource to be find
     * @return the string
     */
    public static String getStringResourceFromName(Context context, String resName) {
        Context appContext = context.getApplicationContext();
        Resources appResources = appContext.getResources();

        // Resources come from the application context, so only this app's package is searched.
        int resId = appResources.getIdentifier(
                resName,
                "string",
                appContext.getPackageName());

        // getIdentifier returns 0 when no string with this name exists. A missing resource is
        // treated as a setup error.
        if (resId == 0) {
            throw new RuntimeException("String resource not found: "
                    + resName
                    + ". Have you"
                    + "declared it on your strings.xml file?");
        }

        return appResources.getString(resId);
    }
}
