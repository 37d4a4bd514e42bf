package com.velnenor.swr30.voicenote.service;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.velnenor.smartwear.swr30.ExtensionService;
import com.velnenor.swr30.voicenote.utils.VoiceNoteConstants;

/**
 * Keeps the connected watch's Bluetooth address in the default shared preferences while it is
 * connected.
 */
public class ControlExtensionService extends ExtensionService {

    /**
     * Shared preferences used to save the bluetooth address of the smartwatch
     *
     */
    private SharedPreferences mPreferences;


    /**
     * Create background service
     * Initialize prefs
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(VoiceNoteConstants.LOG_TAG, "service onCreate");
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    // On connect (status 1) save the bluetooth address of the smartwatch in shared preferences,
    // on disconnect (status 0) remove it
    @Override
    public void onConnectionStatus(int connectionStatus,
                                    String connectedDeviceAddress) {
        super.onConnectionStatus(connectionStatus, connectedDeviceAddress);
        Log.d(VoiceNoteConstants.LOG_TAG, "A3 Bluetooth Address: " + connectedDeviceAddress);
        // A null or empty address is ignored, so the stored address stays as it was.
        if (!TextUtils.isEmpty(connectedDeviceAddress)) {
            // Status values other than 1 and 0 change nothing.
            if (connectionStatus == 1) {
                // The preference edit runs in a background task, off the calling thread.
                new BluetoothSharedPreferenceTask().execute(true, connectedDeviceAddress);

            } else if (connectionStatus == 0) {
                new BluetoothSharedPreferenceTask().execute(false, connectedDeviceAddress);
            }
        }
    }

    /**
     * Task logic for saving bluetooth device address in shared preferences
     *
     */
    private class BluetoothSharedPreferenceTask extends AsyncTask<Object, Void, Void> {

        /**
         * The system calls this to perform work in the worker thread and delivers it to the
         * background.
         *
         * @param params - boolean : param[0] tells what to do with the preference (add/delete);
         *               string : param[1] is the bluetooth device address
         * @return null
         */
        @Override
        protected Void doInBackground(Object... params) {

            // Expects exactly [Boolean, String]; any other shape is ignored without a log.
            if ((params != null) && (params.length == 2) && (params[0] != null) &&
                    (params[0] instanceof Boolean) && (params[1] != null) &&
                    (params[1] instanceof String)) {

                boolean doAdd = (Boolean) params[0];

                SharedPreferences.Editor editor = mPreferences.edit();
                if (doAdd) {
                    editor.putString(VoiceNoteConstants.PREF_KEY_BLUETOOTH_ADDRESS,
                            (String) params[1]);
                    editor.apply();
                } else {
                    editor.remove(VoiceNoteConstants.PREF_KEY_BLUETOOTH_ADDRESS);
                    editor.apply();
                }
            }
            return null;
        }
    }
}
