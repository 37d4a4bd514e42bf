/*
 * Stand-in for the watch's Bluetooth headset under Robolectric: Robolectric's headset, whose
 * voice-recognition link can be told never to report audio connected, and the phone's adapter,
 * which serves the headset profile for as long as the headset is connected. Register them with
 * @Config(shadows = {WatchHeadset.class, WatchHeadset.Adapter.class}).
 */
package com.velnenor.swr30.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothHeadset;

/**
 * Headset whose voice-recognition link answers (audio connected) or stays silent.
 */
@Implements(BluetoothHeadset.class)
public class WatchHeadset extends ShadowBluetoothHeadset {

    private static volatile boolean sLinkAnswers = true;

    private static volatile boolean sVoiceRecognition;

    /**
     * @param answers false to accept voice recognition without ever connecting its audio
     */
    public static void setLinkAnswers(boolean answers) {
        sLinkAnswers = answers;
    }

    /**
     * @return whether voice recognition was started and not stopped since, as the headset keeps it
     */
    public static boolean isVoiceRecognitionStarted() {
        return sVoiceRecognition;
    }

    @Override
    @Implementation
    protected boolean startVoiceRecognition(BluetoothDevice device) {
        sVoiceRecognition = true;
        if (sLinkAnswers) {
            return super.startVoiceRecognition(device);
        }
        return getConnectedDevices().contains(device);
    }

    @Override
    @Implementation
    protected boolean stopVoiceRecognition(BluetoothDevice device) {
        sVoiceRecognition = false;
        return super.stopVoiceRecognition(device);
    }

    /**
     * The phone's Bluetooth adapter: closing a headset proxy leaves the headset served to later
     * proxy requests while it has a connected device, as a phone does.
     */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {

        @Override
        @Implementation
        protected void closeProfileProxy(int profile, BluetoothProfile proxy) {
            super.closeProfileProxy(profile, proxy);
            if (proxy instanceof BluetoothHeadset && !proxy.getConnectedDevices().isEmpty()) {
                setProfileProxy(profile, proxy);
            }
        }
    }
}
