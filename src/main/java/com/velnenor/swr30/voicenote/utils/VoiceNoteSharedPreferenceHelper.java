/*
 * Saves the last audio path off the main thread. Given exactly one string, it writes that string
 * under the last-audio-path key in the default shared preferences and returns it. Any other
 * argument count writes nothing and returns null.
 */
package com.velnenor.swr30.voicenote.utils;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.app.VoiceNoteApp;

public class VoiceNoteSharedPreferenceHelper extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        if (params != null) {
            if (params.length == 1) {
                result = params[0];
                SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(
                                VoiceNoteApp.getAppContext()).edit();
                editor.putString(VoiceNoteApp.getAppContext().getString(
                        R.string.VN_PREFERENCE_KEY_SAVE_LAST_AUDIO_PATH),
                        result);
                // apply queues the disk write, so the call does not wait on I/O.
                editor.apply();
            }
        }
        return result;
    }

}
