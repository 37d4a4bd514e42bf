package com.velnenor.swr30.voicenote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.evernote.client.android.InvalidAuthenticationException;
import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.utils.LogUtils;
import com.velnenor.swr30.voicenote.utils.VoiceNoteConstants;
import com.velnenor.swr30.voicenote.utils.VoiceNoteUtils;

/**
 * Class to manage the creation of the Logout dialog.
*/
public class LogoutDialog {

    private AlertDialog.Builder mBuilder;

    /**
     * Construct the Builder for the Logout Dialog.
     * @param context the activity context
     */
    public LogoutDialog(final Context context) {
        // This only configures the builder; no dialog exists until getDialog() is called.
        mBuilder = new AlertDialog.Builder(context);
        mBuilder.setMessage(context.getString(R.string.VN_PREFERENCES_DIALOG_TITLE))
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int id) {
                try {
                    // If the user is still logged in after logOut, no broadcast is sent and the
                    // dialog just closes.
                    VoiceNoteUtils.getEvernoteInstance().logOut(context);
                    if (!VoiceNoteUtils.getEvernoteInstance().isLoggedIn()) {
                        // The login item is unticked first (extra false), then a second broadcast
                        // asks for the preferences to be cleared and a third for the login title.
                        Intent checkBoxIntent = new Intent();
                        checkBoxIntent.setAction(VoiceNoteConstants.INTENT_CHECK_BOX_MARKED);
                        checkBoxIntent.putExtra(VoiceNoteConstants.CHECK_BOX_LOGIN_PREFERENCE_ITEM,
                                false);
                        context.sendBroadcast(checkBoxIntent);
                        Intent clearPrefsIntent = new Intent();
                        clearPrefsIntent.setAction(VoiceNoteConstants.INTENT_CLEAR_PREFERENCES);
                        context.sendBroadcast(clearPrefsIntent);
                        context.sendBroadcast(new Intent(
                                VoiceNoteConstants.INTENT_CHANGE_LOGIN_TITLE));
                        context.sendBroadcast(new Intent(VoiceNoteConstants.LOGOUT_INTENT_FILTER));
                    }
                } catch (InvalidAuthenticationException e) {
                    // Only logged: the user sees no message and no broadcast is sent.
                    LogUtils.e(VoiceNoteConstants.LOG_TAG, "InvalidAuthenticationException: " + e);
                     }
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
                 }
               });
    }

    /**
     * Method to create the Dialog.
     * @return Dialog the dialog constructed
     */
    public Dialog getDialog() {
        // Each call creates a new Dialog from the same builder.
        return mBuilder.create();
    }
}
