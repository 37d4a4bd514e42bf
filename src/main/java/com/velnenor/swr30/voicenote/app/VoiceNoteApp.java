package com.velnenor.swr30.voicenote.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.swr30.voicenote.recorder.AudioRecorderAPI;
import com.velnenor.swr30.voicenote.recorder.BluetoothManager;

/**
 * The application of VoiceNote. It keeps the application context and the single recorder and
 * Bluetooth handles that the watch controls, the services and the phone screens share.
 */
public class VoiceNoteApp extends Application {

    private static Context sAppContext;

    private static AudioRecorderAPI sRecorderApi;

    private static BluetoothManager sBluetoothManager;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        sRecorderApi = new AudioRecorderAPI();
        sBluetoothManager = new BluetoothManager(sAppContext);
    }

    /**
     * @return The application context.
     */
    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * @return The one client of the audio recorder service.
     */
    public static AudioRecorderAPI getRecorderApi() {
        return sRecorderApi;
    }

    /**
     * @return The one manager of the Bluetooth headset link.
     */
    public static BluetoothManager getBluetoothManager() {
        return sBluetoothManager;
    }

    /**
     * @return The default shared preferences, where the app keeps its settings.
     */
    public static SharedPreferences getMainPreference() {
        return PreferenceManager.getDefaultSharedPreferences(sAppContext);
    }
}
