/*
 * Content view shared by both permission dialogs: it inflates one layout into itself, fills the
 * body text according to the dialog type, and shows one row per permission. The type must be set
 * before initialize runs, because setupDialogInfo reads it to choose the texts.
 * setDisplayedPermissions can then be called again and again, and each call replaces the rows.
 */
package com.velnenor.permissiondialog.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenor.permissiondialog.model.Permission;
import com.velnenor.permissiondialog.util.AppUtils;

import permissiondialog.sonymobile.com.permissiondialog.R;

/**
 * View used to display the permissions in the dialog.
 */
class PermissionDialogView extends RelativeLayout {

    /**
     * The constructor overwrites this default before initialize reads it; a null type passed there
     * would fail in setupDialogInfo.
     */
    private PermissionDialog.Type mType = PermissionDialog.Type.ASK_PERMISSION;

    private LinearLayout mPermissionContainer;
    private TextView mTopText;
    private TextView mBottomText;

    /**
     * @param context the context
     * @param type    what permission dialog type this view is used for.
     */
    public PermissionDialogView(Context context, PermissionDialog.Type type) {
        super(context);
        mType = type;
        initialize();
    }

    private void initialize() {
        // Passing this view as root attaches the layout to it, so the returned view is this
        // RelativeLayout itself, and the padding and lookups below apply to it.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.permission_dialog, this);
        float scale = getResources().getDisplayMetrics().density;
        // Converts 10 dp to pixels with the display density and truncates; at density 1.5 this
        // gives 15 px, and at 2.625 it gives 26 px.
        int dpAsPixels = (int) (10 * scale);
        contentView.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);

        mPermissionContainer = contentView.findViewById(R.id.permission_container);
        mTopText = contentView.findViewById(R.id.dialog_body_1);
        mBottomText = contentView.findViewById(R.id.dialog_body_2);

        setupDialogInfo();
    }

    private void setupDialogInfo() {
        String appName = AppUtils.getApplicationName(getContext());
        String topTextFormat = getContext().getString(mType.equals(PermissionDialog.Type.ASK_PERMISSION) ?
                        R.string.runtimepermission_strings_somc_dialog1_body1_txt :
                        R.string.runtimepermission_strings_somc_dialog2_body1_txt);
        mTopText.setText(String.format(topTextFormat, appName));

        // The second body text is filled in and made visible only for CONTINUE; for ASK_PERMISSION
        // it keeps whatever visibility the layout gives it.
        if (mType.equals(PermissionDialog.Type.CONTINUE)) {
            String bottomTextFormat = getContext().getString(R.string.runtimepermission_strings_somc_dialog2_body2_txt);
            mBottomText.setText(String.format(bottomTextFormat, appName));
            mBottomText.setVisibility(VISIBLE);
        }
    }

    /**
     * Updates the permissions displayed in the content view.
     *
     * @param permissions permissions to set
     */
    public void setDisplayedPermissions(Permission... permissions) {
        // Clear any previously displayed permissions.
        mPermissionContainer.removeAllViews();

        for (Permission permission : permissions) {
            // Each row is inflated into a throwaway LinearLayout given as root, so the returned
            // view is that wrapper, and the wrapper is what gets added to the container.
            View permissionEntry = View.inflate(getContext(), R.layout.permission_list_item,
                    new LinearLayout(getContext()));
            PermissionViewHolder holder = new PermissionViewHolder(permissionEntry);
            // The permission group becomes the row title, and the description becomes the
            // rationale line under it.
            holder.mPermissionName.setText(permission.getPermissionGroup());
            holder.mRationaleText.setText(permission.getDescription());

            mPermissionContainer.addView(permissionEntry);
        }
    }

    /**
     * Holds the two text views of a single row; one is made per row and not kept after the loop.
     */
    static class PermissionViewHolder {
        TextView mPermissionName;
        TextView mRationaleText;

        public PermissionViewHolder(View rootView) {
            mPermissionName = rootView.findViewById(R.id.permission_name);
            mRationaleText = rootView.findViewById(R.id.permission_rationale);
        }

    }
}
