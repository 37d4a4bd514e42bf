/*
 * Stand-in for the watch's Bluetooth headset under Robolectric: Robolectric's headset, whose
 * voice-recognition link can be told never to report audio connected. Register it with
 * @Config(shadows = WatchHeadset.class) to show a failed link.
 */
package com.velnenor.swr30.host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothHeadset;

/**
 * Headset whose voice-recognition link answers (audio connected) or stays silent.
 */
@Implements(BluetoothHeadset.class)
public class WatchHeadset extends ShadowBluetoothHeadset {

    private static volatile boolean sLinkAnswers = true;

    /**
     * @param answers false to accept voice recognition without ever connecting its audio
     */
    public static void setLinkAnswers(boolean answers) {
        sLinkAnswers = answers;
    }

    @Override
    @Implementation
    protected boolean startVoiceRecognition(BluetoothDevice device) {
        if (sLinkAnswers) {
            return super.startVoiceRecognition(device);
        }
        return getConnectedDevices().contains(device);
    }
}
