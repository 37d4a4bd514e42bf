package com.velnenor.swr30.voicenote.dialog;

import android.app.Fragment;
import android.content.Intent;
import android.os.Message;

import com.velnenor.permissiondialog.dialog.PermissionDialog;
import com.velnenor.permissiondialog.dialog.SimpleInteractionListener;
import com.velnenor.permissiondialog.factory.PermissionFactory;
import com.velnenor.permissiondialog.manager.PermissionHelper;
import com.velnenor.permissiondialog.model.Permission;
import com.velnenor.permissiondialog.util.QueuableHandler;
import com.velnenor.swr30.voicenote.activity.VoiceNotePreferenceActivity;
import com.velnenor.swr30.voicenote.app.VoiceNoteApp;
import com.velnenor.swr30.voicenote.utils.VoiceNoteConstants;

import java.lang.ref.WeakReference;

/**
 * Handler which manage messages to open PermissionDialogs.
 * This permits to queue the request to open the dialogs.
 *
 */
public class DialogHandler extends QueuableHandler {

    /**
     * Held weakly so a queued message cannot keep a destroyed activity alive; every use reads it
     * again and skips the work when it is gone.
     */
    private WeakReference<VoiceNotePreferenceActivity> mActivity;
    private PermissionHelper mPermissionHelper;
    /**
     * Set by a MESSAGE_ASK_PERMISSION message or by onConfigChanged, and read only later when the
     * user presses OK in a dialog.
     */
    private int mPermissionAskedRequestCode;
    private SimpleInteractionListener mGenericInteractionListener;

    /**
     * Constructor which initialize the member variables.
     * @param activity current that shows the dialog
     * @param permissionHelper utility used to check the permission status and open to Application Info Screen
     */
    public DialogHandler(VoiceNotePreferenceActivity activity, PermissionHelper permissionHelper) {
        mActivity = new WeakReference<VoiceNotePreferenceActivity>(activity);
        mPermissionHelper = permissionHelper;
        // One listener is shared by every dialog this handler opens, so onConfigChanged can attach
        // the same one to a dialog that the fragment manager restored.
        mGenericInteractionListener = new SimpleInteractionListener() {

            @Override
            public void onContinueToAppInfo(String... permissions) {
                super.onContinueToAppInfo(permissions);

                VoiceNotePreferenceActivity activity = mActivity.get();
                if (activity != null) {
                    Intent intent = mPermissionHelper.createSettingAppInfoViewIntent(activity.getPackageName());
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onPermissionOkClicked(String... permissions) {
                super.onPermissionOkClicked(permissions);
                // Uses the request code from the latest MESSAGE_ASK_PERMISSION message or
                // onConfigChanged, not necessarily the one current when this dialog opened.
                mPermissionHelper.requestPermissions(mActivity.get(), mPermissionAskedRequestCode,
                        permissions);
            }
        };
    }

    /**
     * Every message is accepted for storage, whatever its what value.
     */
    @Override
    protected boolean storeMessage(Message message) {
        return true;
    }

    @Override
    protected void processMessage(Message msg) {
        VoiceNotePreferenceActivity activity = mActivity.get();
        if (activity != null) {
            // MESSAGE_ASK_PERMISSION needs obj as a String[] of permission names and arg1 as the
            // request code; MESSAGE_CONTINUE_SETTINGS needs only the String[]. Other values are
            // dropped, and so is every message once the activity is gone.
            switch (msg.what) {
                case VoiceNoteConstants.MESSAGE_ASK_PERMISSION:
                    String[] permissionName = (String[]) msg.obj;
                    mPermissionAskedRequestCode = msg.arg1;
                    showPermissionRationaleDialog(permissionName);
                    break;

                case VoiceNoteConstants.MESSAGE_CONTINUE_SETTINGS:
                    String[] permissionNames = (String[]) msg.obj;
                    showContinueToSettingsDialog(permissionNames);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Create the dialog based on the current state of the applications.
     * If it is the first time that the app ask for permission it will be show the dialog to ask the permission.
     * If the user declined one or more permission and then open the app it will be show the dialog to
     * encourage to use the permission.
     *
     * @param permission, arrays of the permissions related to the current dialog
     */
    private void showPermissionRationaleDialog(String... permission) {
        // The flag is read before it is set below, so only the first call with a non-empty
        // permission set shows ASK_PERMISSION; every later call shows CONTINUE.
        boolean isAdded = VoiceNoteApp.getMainPreference()
                .getBoolean(VoiceNoteConstants.SHARED_PREFERENCE_APPLICATION_ADDED, false);
        PermissionDialog dialog;
        VoiceNotePreferenceActivity activity = mActivity.get();
        if (activity != null) {
            Permission[] perms = new PermissionFactory(activity).makePermissionArray(permission);
            // A null or empty result opens no dialog and leaves the flag unset.
            if (perms != null && perms.length > 0) {
                if (!isAdded) {
                    VoiceNoteApp.getMainPreference().edit()
                            .putBoolean(VoiceNoteConstants.SHARED_PREFERENCE_APPLICATION_ADDED, true).apply();
                    dialog = PermissionDialog.newInstance(PermissionDialog.Type.ASK_PERMISSION,
                            mGenericInteractionListener, perms);
                } else {
                    dialog = PermissionDialog.newInstance(PermissionDialog.Type.CONTINUE, mGenericInteractionListener,
                            perms);

                }

                // The tag is the dialog class name, so a request made while such a dialog is
                // showing is dropped, though the flag above is already set by then.
                Fragment fragmentDialog = activity.getFragmentManager().findFragmentByTag(dialog.getClass().getName());
                if (fragmentDialog == null) {
                    dialog.show(activity.getFragmentManager(), dialog.getClass().getName());
                }
            }
        }
    }

    /**
     * Create a dialog which ask the user to go to Setting screen of the App and activate the permission.
     * Send a broadcast intent to permit to the application to refresh the view and make active the
     * switch button waiting for the user active permission from the settings app.
     *
     * @param permissionNames of the specific permission related to the open dialog
     *
     */
    private void showContinueToSettingsDialog(String... permissionNames) {
        VoiceNotePreferenceActivity activity = mActivity.get();
        if (activity != null) {
            PermissionFactory permFactory = new PermissionFactory(activity);
            Permission[] permissions = permFactory.makePermissionArray(permissionNames);
            // Unlike the rationale dialog, this one is shown without checking for an existing
            // fragment with the same tag.
            PermissionDialog dialog = PermissionDialog.newInstance(PermissionDialog.Type.CONTINUE,
                    mGenericInteractionListener, permissions);
            dialog.show(activity.getFragmentManager(), dialog.getClass()
                    .getName());

            // Sent whenever the activity is still alive, right after show() is called.
            Intent setDialogOpened = new Intent();
            setDialogOpened.setAction(VoiceNoteConstants.INTENT_PERMISSION_CONFIGURED);
            VoiceNoteApp.getAppContext().sendBroadcast(setDialogOpened);
        }
    }

    /**
     * Call after the activity is recreated: it restores the request code and reattaches the shared
     * listener, so OK and settings clicks reach this handler again.
     */
    public void onConfigChanged(int requestCode) {
        mPermissionAskedRequestCode = requestCode;
        VoiceNotePreferenceActivity activity = mActivity.get();
        if (activity != null) {
            PermissionDialog dialog = (PermissionDialog) activity.getFragmentManager()
                    .findFragmentByTag(PermissionDialog.class.getName());
            if (dialog != null) {
                dialog.setInteractionListener(mGenericInteractionListener);
            }
        }
    }
}
