/*
 * Reacts to a change of the login checkbox on a preference screen. When the new value is true, it
 * checks for an active network: with none it shows an alert on the activity, otherwise it starts
 * Evernote authentication from it. When the value is false and reactions are allowed, it shows the
 * logout dialog. The activity is held weakly, so each UI step is skipped once it has been
 * collected.
 */
package com.velnenor.swr30.voicenote.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceActivity;

import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.app.VoiceNoteApp;
import com.velnenor.swr30.voicenote.dialog.LogoutDialog;

import java.lang.ref.WeakReference;

public class LoginRunnable implements Runnable {

    /**
     * Cast to Boolean in run, so it must be a Boolean: another type throws ClassCastException, and
     * null throws NullPointerException on unboxing.
     */
    private Object mNewValue;

    /**
     * Gates only the logout dialog on unchecking; checking ignores it.
     */
    private boolean mAllowReact;

    /**
     * Weak so that a queued runnable does not keep a finished activity alive; get() is checked
     * before each use.
     */
    private WeakReference<PreferenceActivity> mPreferenceActivity;

    public LoginRunnable(Object newValue, PreferenceActivity preferenceActivity, boolean allowReact) {
        mNewValue = newValue;
        mPreferenceActivity = new WeakReference<PreferenceActivity>(preferenceActivity);
        mAllowReact = allowReact;
    }

    @Override
    public void run() {
        Boolean checkboxValue = (Boolean) mNewValue;
        if (checkboxValue) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) VoiceNoteApp.getAppContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A network counts only if it is both available and connected or connecting; a null
            // active network means there is none.
            if ((networkInfo == null)
                    || !(networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting())) {
                String title =
                        VoiceNoteApp.getAppContext().getString(
                                R.string.VN_ERROR_NO_INTERNET_CONNECTION_TITLE);
                String content =
                        VoiceNoteApp.getAppContext().getString(
                                R.string.VN_ERROR_NO_INTERNET_CONNECTION_MESSAGE);
                if (mPreferenceActivity.get() != null) {
                    new AlertDialog.Builder(mPreferenceActivity.get())
                            .setTitle(title)
                            .setMessage(
                                    content)
                            .setPositiveButton(
                                    android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        // Empty, so the button only dismisses the alert.
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                }
            }
            else if (mPreferenceActivity.get() != null) {
                VoiceNoteUtils.getEvernoteInstance().authenticate(mPreferenceActivity.get());
            }
        }
        else {
            if (mAllowReact && (mPreferenceActivity.get() != null)) {
                new LogoutDialog(mPreferenceActivity.get()).getDialog().show();
            }
        }

    }
}
