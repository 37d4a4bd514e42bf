package com.velnenor.permissiondialog.factory;

import android.content.Context;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.velnenor.permissiondialog.manager.PermissionHelper;
import com.velnenor.permissiondialog.model.Permission;

/**
 * This class provides helper methods to create Permission object(s)
 * using only a permission string(s) and an application context.
 */
public final class PermissionFactory {

    private Context    mAppContext;
    private Resources  mResources;
    private PermissionHelper mPermissionHelper;


    /**
     * The constructor of the factory to create permissions.
     *
     * @param context
     *            the context used for obtaining permission information
     */
    public PermissionFactory(Context context) {
        // The application context is kept so that the factory does not hold the caller's Activity.
        // Resources still come from the context that was passed in.
        mAppContext = context.getApplicationContext();
        mResources = context.getResources();
        mPermissionHelper = new PermissionHelper(context);
    }

    /**
     * Make one permission object.
     *
     * @param permissionName
     *            the permission name to be used
     * @return the permission object
     */
    public Permission makePermission(@NonNull String permissionName) {
        // Permission group name
        PermissionInfo permInfo = mPermissionHelper.getPermissionInfo(permissionName);
        if (permInfo == null) {
            throw new RuntimeException("No such permission: " + permissionName);
        }
        // The group label is an empty string when the package manager does not know the group.
        String groupName = mPermissionHelper.getDisplayPermissionGroupName(permInfo.group);
        // Permission description from permission constant
        int descId = mResources.getIdentifier(
                permissionName, "string", mAppContext.getPackageName());

        if (descId == 0) {
            throw new RuntimeException("No such string: " + permissionName +
                    ". Have you defined it in your strings.xml file?");
        }

        String desc = mResources.getString(descId);

        return new Permission(groupName, permissionName, desc);
    }

    /**
     * Make an array of permission object(s).
     *
     * @param permissionNames
     *            the array of permission name
     * @return the array of permission object(s)
     */
    public Permission[] makePermissionArray(@NonNull String... permissionNames) {
        // The result keeps the input order and length. If any name has no description string, the
        // exception escapes and no array is returned.
        Permission[] permissions = new Permission[permissionNames.length];
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = makePermission(permissionNames[i]);
        }
        return permissions;
    }

    /**
     * Extract the permission string out of every permission object to
     * an array.
     *
     * @param permissions
     *            to be extracted
     * @return the permission string array
     */
    public String[] toPermissionStringArray(@NonNull Permission... permissions) {
        // This is the reverse of makePermissionArray and keeps the same order. A null element
        // throws a NullPointerException.
        String[] permissionNames = new String[permissions.length];
        for (int i = 0; i < permissionNames.length; i++) {
            permissionNames[i] = permissions[i].getPermission();
        }
        return permissionNames;
    }

}
