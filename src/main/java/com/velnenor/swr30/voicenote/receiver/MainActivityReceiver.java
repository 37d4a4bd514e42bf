/*
 * Reacts to four broadcast actions on behalf of the main settings screen, matched by action
 * string; any other action is ignored. One sets the login check box on the activity, one resets
 * the login and notebook summaries and wipes stored preferences and pending audio files, one
 * restores the login title, and one sets the login summary from an extra. The model is held
 * strongly, while the activity is held weakly.
 */
package com.velnenor.swr30.voicenote.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.app.VoiceNoteApp;
import com.velnenor.swr30.voicenote.model.MainActivityModel;
import com.velnenor.swr30.voicenote.utils.LogUtils;
import com.velnenor.swr30.voicenote.utils.VoiceNoteConstants;
import com.velnenor.swr30.voicenote.utils.VoiceNoteUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class MainActivityReceiver extends BroadcastReceiver {

    /**
     * Weak so the receiver does not keep a closed activity in memory; the check-box action is
     * skipped once it is gone.
     */
    private WeakReference<PreferenceActivity> mMainActivity;

    private MainActivityModel mMainActivityModel;

    public MainActivityReceiver(MainActivityModel model, PreferenceActivity preferenceActivity) {
        mMainActivityModel = model;
        mMainActivity = new WeakReference<>(preferenceActivity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (VoiceNoteConstants.INTENT_CHECK_BOX_MARKED.equals(intent.getAction())) {
            // A missing extra counts as unchecked.
            boolean stateCheck = intent.getBooleanExtra(
                    VoiceNoteConstants.CHECK_BOX_LOGIN_PREFERENCE_ITEM, false);
            if (mMainActivity.get() != null) {
                VoiceNoteUtils.setCheckBoxMarked(stateCheck, mMainActivity.get());
            }
        } else if (VoiceNoteConstants.INTENT_CLEAR_PREFERENCES.equals(intent.getAction())) {
            LogUtils.d("onNewIntent:", VoiceNoteConstants.INTENT_CLEAR_PREFERENCES);
            mMainActivityModel.getLoginPreference().setSummary("");
            mMainActivityModel.getNoteBookListPreference().setSummary("");
            // The last recording's path is read before the preferences that hold it are cleared.
            File audioFile = new File(VoiceNoteUtils.getLastRecordedPath());
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                    VoiceNoteApp.getAppContext()).edit();
            editor.clear();
            // commit writes synchronously, so the defaults are cleared before the files below are
            // deleted.
            editor.commit();
            if (audioFile.exists()) {
                audioFile.delete();
            }
            // Both folders of recordings not yet uploaded are emptied as well.
            VoiceNoteUtils.deleteFilesFromDirectory(VoiceNoteUtils.getNonUploadedNetworkPath());
            VoiceNoteUtils.deleteFilesFromDirectory(VoiceNoteUtils.getNonUploadedCommonPath());
        } else if (VoiceNoteConstants.INTENT_CHANGE_LOGIN_TITLE.equals(intent.getAction())) {
            mMainActivityModel.getLoginPreference().setTitle(
                    VoiceNoteApp.getAppContext().getString(R.string.VN_PREFERENCES_LOG_IN));
        } else if (VoiceNoteConstants.INTENT_SET_SUMMARY_TEXT_PREFERENCE_LOGIN.equals(
                intent.getAction())) {
            String text = intent.getStringExtra(
                    VoiceNoteConstants.PUT_EXTRA_SUMMARY_TEXT_PREFERENCE_LOGIN);
            // A missing extra gives null, which the preference takes as no summary.
            mMainActivityModel.getLoginPreference().setSummary(text);
        }
    }
}
