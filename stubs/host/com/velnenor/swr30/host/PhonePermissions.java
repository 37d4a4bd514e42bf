/*
 * Stand-in for the phone's platform permission definitions (the ones Android declares in its
 * framework), which Robolectric does not know. Registers the runtime permissions the app asks
 * for, with their groups and protection levels, in the shadow package manager.
 */
package com.velnenor.swr30.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;

/**
 * Host side of the phone's permission definitions for Robolectric tests.
 */
public final class PhonePermissions {

    /** Group of the microphone permissions. */
    public static final String GROUP_MICROPHONE = "android.permission-group.MICROPHONE";

    /** Group of the storage permissions. */
    public static final String GROUP_STORAGE = "android.permission-group.STORAGE";

    private PhonePermissions() { }

    /**
     * Makes RECORD_AUDIO and WRITE_EXTERNAL_STORAGE and their groups known to the package
     * manager of the given context. Call once per test, before the app looks them up.
     *
     * @param context any context of the app under test
     */
    public static void register(Context context) {
        addGroup(context, GROUP_MICROPHONE, "Microphone");
        addGroup(context, GROUP_STORAGE, "Storage");
        addPermission(context, Manifest.permission.RECORD_AUDIO, GROUP_MICROPHONE,
                PermissionInfo.PROTECTION_DANGEROUS | PermissionInfo.PROTECTION_FLAG_INSTANT);
        addPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, GROUP_STORAGE,
                PermissionInfo.PROTECTION_DANGEROUS);
    }

    private static void addGroup(Context context, String name, String label) {
        PermissionGroupInfo group = new PermissionGroupInfo();
        group.name = name;
        group.packageName = "android";
        group.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).addPermissionGroupInfo(group);
    }

    private static void addPermission(Context context, String name, String group, int level) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.packageName = "android";
        info.group = group;
        info.protectionLevel = level;
        shadowOf(context.getPackageManager()).addPermissionInfo(info);
    }
}
