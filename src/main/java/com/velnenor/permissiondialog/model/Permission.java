package com.velnenor.permissiondialog.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A runtime permission as shown in a permission dialog: its name, the display name of its
 * group and the description telling why the application needs it.
 */
public class Permission implements Parcelable {

    /** Recreates permissions from parcels. */
    public static final Creator<Permission> CREATOR = new Creator<Permission>() {

        @Override
        public Permission createFromParcel(Parcel in) {
            return new Permission(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Permission[] newArray(int size) {
            return new Permission[size];
        }
    };

    private final String mPermissionGroup;
    private final String mPermission;
    private final String mDescription;

    /**
     * Creates a permission.
     *
     * @param permissionGroup the display name of the permission group
     * @param permission the permission name, e.g. android.permission.RECORD_AUDIO
     * @param description why the application needs the permission
     */
    public Permission(String permissionGroup, String permission, String description) {
        mPermissionGroup = permissionGroup;
        mPermission = permission;
        mDescription = description;
    }

    /**
     * @return the permission name
     */
    public String getPermission() {
        return mPermission;
    }

    /**
     * @return the display name of the permission group
     */
    public String getPermissionGroup() {
        return mPermissionGroup;
    }

    /**
     * @return the description of the permission
     */
    public String getDescription() {
        return mDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPermissionGroup);
        dest.writeString(mPermission);
        dest.writeString(mDescription);
    }
}
