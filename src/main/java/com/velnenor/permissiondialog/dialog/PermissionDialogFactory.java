/*
 * Builds AlertDialogs for the two dialog types. Each one shows a PermissionDialogView that lists
 * the given permissions under a title with the application name, and its buttons report back to an
 * InteractionListener. The ask dialog has only an OK button, which passes the permissions on as
 * strings. The continue dialog has a continue button that passes the same strings to
 * onContinueToAppInfo and a Cancel button that calls onCancelled. Both builders share the context
 * and PermissionFactory held by the factory.
 */
package com.velnenor.permissiondialog.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velnenor.permissiondialog.factory.PermissionFactory;
import com.velnenor.permissiondialog.model.Permission;
import com.velnenor.permissiondialog.util.AppUtils;

import permissiondialog.sonymobile.com.permissiondialog.R;

/**
 * Factory that constructs the app specific dialogs. The available
 * dialogs are based on PermissionDialog.Type.
 */
public class PermissionDialogFactory {
    private final Context mContext;

    /**
     * Used only inside the button callbacks, to turn the Permission objects into the string array
     * handed to the listener.
     */
    private PermissionFactory mPermissionFactory;

    /**
     * Constructs a PermissionDialogFactory.
     *
     * @param context context to use
     */
    public PermissionDialogFactory(Context context) {
        mContext = context;
        mPermissionFactory = new PermissionFactory(context);
    }

    /**
     * Build the view for requesting a permission.
     *
     * @return Dialog with "request permission" type view.
     */
    public Dialog buildAskPermissionDialog(final InteractionListener listener, final Permission... permissions) {
        PermissionDialog.Type dialogType = PermissionDialog.Type.ASK_PERMISSION;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        PermissionDialogView contentView = new PermissionDialogView(mContext, dialogType);
        contentView.setDisplayedPermissions(permissions);
        builder.setTitle(getDialogTitle(dialogType));

        builder.setView(contentView);

        // OK is the only button on this dialog, so closing it any other way never reaches
        // onPermissionOkClicked from here.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // The conversion runs at click time, over the same varargs array the content
                    // view was filled from.
                    listener.onPermissionOkClicked(mPermissionFactory.toPermissionStringArray(permissions));
                }
            }
        });
        return builder.create();
    }

    /**
     * Build the details dialog used for continuing to app info.
     *
     * @param listener interaction listener
     * @param permissions permissions that should be displayed
     *
     * @return Dialog with "continue to app info" type view.
     */
    public Dialog buildContinueDialog(final InteractionListener listener, final Permission... permissions) {
        PermissionDialog.Type dialogType = PermissionDialog.Type.CONTINUE;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        PermissionDialogView contentView = new PermissionDialogView(mContext, dialogType);
        contentView.setDisplayedPermissions(permissions);
        builder.setTitle(getDialogTitle(dialogType));

        builder.setView(contentView);

        builder.setPositiveButton(R.string.runtimepermission_strings_somc_dialog2_continue_btn_txt,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onContinueToAppInfo(mPermissionFactory.toPermissionStringArray(permissions));
                        }
                    }
                });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // Unlike the ask dialog, this dialog has a negative button that notifies the
                    // listener directly.
                    listener.onCancelled();
                }
            }
        });

        return builder.create();
    }

    private String getDialogTitle(PermissionDialog.Type dialogType) {
        // ASK_PERMISSION picks the first title string; any other type, which means CONTINUE in the
        // enum, picks the second.
        int titleRes = (dialogType.equals(PermissionDialog.Type.ASK_PERMISSION))
                ? R.string.runtimepermission_strings_somc_dialog1_title_txt
                : R.string.runtimepermission_strings_somc_dialog2_title_txt;

        String appName = AppUtils.getApplicationName(mContext);

        // The resource string is used as a format pattern with the application name as its only
        // argument, so a pattern with one %s gets the name put in its place.
        return String.format(mContext.getString(titleRes), appName);
    }

}
