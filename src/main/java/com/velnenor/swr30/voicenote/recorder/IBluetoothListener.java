/*
 * Callbacks the BluetoothManager gives a requester when a headset link connects, drops or fails.
 */
package com.velnenor.swr30.voicenote.recorder;

public interface IBluetoothListener {

    void onBluetoothConnected();

    void onBluetoothDisconnected();

    void onBluetoothConnectionFailed();
}
