package com.velnenor.permissiondialog.dialog;

/**
 * Receives the user's answers from the permission dialogs.
 */
public interface InteractionListener {

    /**
     * Called when the user accepts the ask permission dialog.
     *
     * @param permissions the names of the permissions shown in the dialog
     */
    void onPermissionOkClicked(String... permissions);

    /**
     * Called when the user chooses to continue to the application info screen.
     *
     * @param permissions the names of the permissions shown in the dialog
     */
    void onContinueToAppInfo(String... permissions);

    /**
     * Called when the user cancels the dialog.
     */
    void onCancelled();
}
