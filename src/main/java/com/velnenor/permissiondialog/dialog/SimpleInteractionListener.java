package com.velnenor.permissiondialog.dialog;

/**
 * A simple class implementing the interaction listener with empty methods
 * to enable overriding of only the methods you need.
 */
public class SimpleInteractionListener implements InteractionListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPermissionOkClicked(String... permissions) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onContinueToAppInfo(String... permissions) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCancelled() {
    }
}
