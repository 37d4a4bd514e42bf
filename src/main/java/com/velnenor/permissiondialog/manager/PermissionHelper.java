package com.velnenor.permissiondialog.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class provides helper methods to retrieve information about
 * the runtime permission.
 * Some of the methods of this class are wrapper of those of PackageManager,
 * in which some throws NameNotFoundException that is just annoying to handle at
 * every use.
 */
public final class PermissionHelper  {

    /** The application context */
    private final Context mAppContext;

    /**
     * The constructor of the class.
     *
     * @param context
     *            the context
     */
    public PermissionHelper(@NonNull Context context) {
        // @NonNull is not checked at runtime, so a null context is rejected here.
        if (context == null) {
            throw new RuntimeException("Context cannot be null");
        }

        // Only the application context is kept, so the helper never holds on to the caller's
        // Activity.
        mAppContext = context.getApplicationContext();
    }

    /**
     * Check whether a permission is granted or not.
     *
     * @param permission
     *            to be checked
     * @return true if the permission is granted, otherwise false
     */
    public boolean isPermissionGranted(@NonNull String permission) {
        int result = ActivityCompat.checkSelfPermission(mAppContext, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check whether all of the permissions are granted or not.
     *
     * @param permissions
     *            to be checked
     * @return true if all permissions are granted; otherwise false
     */
    public boolean isAllPermissionsGranted(@NonNull String... permissions) {

        // An empty argument list yields an empty denied array, so this returns true.
        return getDeniedPermissions(permissions).length == 0;
    }

    /**
     * Retrieve the permission from an array of permissions that are not granted.
     *
     * @param permissions
     *            to be checked
     * @return an array of permissions denied
     */
    public String[] getDeniedPermissions(@NonNull String... permissions) {
        // A HashSet drops duplicate names. The returned order does not follow the input order.
        Set<String> deniedPermissions = new HashSet<String>(permissions.length);
        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                deniedPermissions.add(permission);
            }
        }

        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    /**
     * Retrieve a runtime permission from the manifest that is not granted.
     *
     * @return an array of permissions denied
     */
    public String[] getDeniedPermissions() {
        // Only dangerous permissions declared in the manifest are checked here.
        String[] manifestPermissions = this.getPermissionsFromManifest(true);
        Set<String> deniedPermissions = new HashSet<String>(manifestPermissions.length);
        for (String permission : manifestPermissions) {
            if (!isPermissionGranted(permission)) {
                deniedPermissions.add(permission);
            }
        }

        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    /**
     * Retrieve every permission defined in the manifest.
     *
     * @param listDangerousOnly
     *            true if the returned array listing only runtime permission declared
     *            in the manifest
     * @return an array of permissions
     */
    public String[] getPermissionsFromManifest(boolean listDangerousOnly) {
        // This stays null when the package manager cannot find this app's own package.
        String[] permissions = null;

        try {
            PackageManager packMan = mAppContext.getPackageManager();
            PackageInfo packInfo = packMan.getPackageInfo(
                    mAppContext.getPackageName(), PackageManager.GET_PERMISSIONS);

            // A manifest that requests no permissions gives none, not null.
            permissions = packInfo.requestedPermissions != null
                    ? packInfo.requestedPermissions : new String[0];
            if (listDangerousOnly) {
                List<String> dangerousPermissions = new ArrayList<>();
                for (String permission : permissions) {
                    PermissionInfo permInfo = getPermissionInfo(permission);
                    // Permissions unknown to the system have no info; flags such as instant
                    // are masked off the level
                    if (permInfo != null
                            && (permInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
                            == PermissionInfo.PROTECTION_DANGEROUS) {
                        dangerousPermissions.add(permission);
                    }
                }
                permissions = dangerousPermissions.toArray(new String[dangerousPermissions.size()]);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Ignored
        }
        return permissions;
    }

    /**
     * Retrieve all of the information we know about a particular
     * permission.
     *
     * @param permissionName
     *            to be retrieved its information
     * @return the permission info
     */
    public PermissionInfo getPermissionInfo(String permissionName) {
        // Returns null for a permission name the system does not know, after logging the error.
        PermissionInfo info = null;

        try {
            info = mAppContext.getPackageManager()
                    .getPermissionInfo(permissionName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(getClass().getSimpleName(), "getPermissionInfo: " + e.toString());
        }
        return info;
    }

    /**
     * Retrieve all of the information we know about a particular permission group.
     *
     * @param permissionGroup
     *            the name of the permission group
     * @return the display name of the permission group
     */
    public String getDisplayPermissionGroupName(String permissionGroup) {
        // An unknown group leaves the result as an empty string.
        String displayName = "";
        try {
            PackageManager packMan = mAppContext.getPackageManager();
            PermissionGroupInfo groupInfo = packMan.getPermissionGroupInfo(
                    permissionGroup, PackageManager.GET_META_DATA);
            displayName = groupInfo.loadLabel(packMan).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // Ignored
        }

        return displayName;
    }

    /**
     * Check whether the permission rationale should be displayed or not.
     *
     * @param activity
     *            the activity to be used
     * @param permission
     *            to be checked
     * @return true if the permission rationale should be shown, otherwise false
     */
    public boolean showPermissionRationale(Activity activity, String permission) {

        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Filter the permissions whose rationale should be shown.
     *
     * @param activity
     *            within the permission rationale is shown
     * @param permissions
     *            to be checked
     * @return an array of permission whose rationale should be shown
     */
    public String[] filterShowRationalePermissions(Activity activity, String... permissions) {
        // A list is used, so input order and duplicates are kept, unlike in getDeniedPermissions.
        List<String> permissionList = new ArrayList<String>();
        for (String permission : permissions) {
            if (showPermissionRationale(activity, permission)) {
                permissionList.add(permission);
            }
        }

        return permissionList.toArray(new String[permissionList.size()]);
    }

    /**
     * Requests the runtime permissions.
     *
     * @param activity
     *            the activity
     * @param requestCode
     *            the request code
     * @param permissions
     *            to be requested
     */
    public void requestPermissions (Activity activity, int requestCode, String... permissions) {

        // ActivityCompat takes the request code last. The results go to the activity's permission
        // result callback under this code.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Compose an intent having an action for opening every setting
     * options related with your application.
     *
     * @param packageName
     *            the package name of the current application
     * @return the new intent object
     */
    public Intent createSettingAppInfoViewIntent(String packageName) {
        // The "package:" URI picks which app's details screen Settings opens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + packageName));
        // CLEAR_TASK only works together with NEW_TASK. NEW_TASK also lets the intent be started
        // from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Check whether the runtime permission is available on the current platform.
     *
     * @return true if the platform supports the runtime permission, otherwise false
     */
    public static boolean isApi23OrAbove() {
        // Runtime permissions exist from API 23 (M) onward. Below that, permissions are granted at
        // install.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }
 }
