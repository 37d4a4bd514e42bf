/*
 * Sets up and tears down a headset voice-recognition audio link, tracked by a four-state machine.
 * requestBluetoothConnection moves DISCONNECTED to CONNECTING, starts a 3000 ms timer, registers
 * for headset audio-state broadcasts and asks for the headset profile proxy, whose callback starts
 * voice recognition on the device with the stored address. An audio-connected broadcast sets
 * CONNECTED and calls the connection listeners. An audio-disconnected broadcast, a release request
 * or a timer expiry without CONNECTED stops voice recognition, closes the proxy, unregisters the
 * receiver and returns to DISCONNECTED. Each listener list is emptied after its notification.
 */
package com.velnenor.swr30.voicenote.recorder;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;

import com.velnenor.swr30.voicenote.app.VoiceNoteApp;

import java.util.ArrayList;
import java.util.List;

public class BluetoothManager {

    /**
     * Milliseconds the link has to reach CONNECTED. The tick interval equals the duration, so only
     * onFinish matters.
     */
    private static final long BLUETOOTH_CONNECTION_TIMEOUT = 3000;

    private BluetoothState mState;

    private String mBluetoothAddress;

    BluetoothProfile.ServiceListener mHeadsetServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public synchronized void onServiceConnected(int profile, BluetoothProfile proxy) {
            // A proxy that arrives after the attempt was released or timed out is closed unused.
            if (mState != BluetoothState.CONNECTING) {
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
                return;
            }
            mHeadset = (BluetoothHeadset) proxy;
            // Voice recognition starts only on the first connected device whose address matches
            // the stored one, ignoring case. If none matches, for example when no address was set,
            // the audio link never opens and the timer reports failure after 3000 ms.
            for (BluetoothDevice device : mHeadset.getConnectedDevices()) {
                if (device.getAddress().equalsIgnoreCase(mBluetoothAddress)) {
                    mHeadset.startVoiceRecognition(device);
                    break;
                }
            }
        }

        @Override
        public synchronized void onServiceDisconnected(int profile) {
            mHeadset = null;
        }
    };

    private BluetoothHeadset mHeadset;

    private final BroadcastReceiver mHeadsetStateReceiver = new BroadcastReceiver() {

        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after the receiver was unregistered are ignored.
            if(mRegistered) {
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothHeadset.STATE_AUDIO_CONNECTED:
                        // CONNECTED before the listeners are notified, so one of them may release
                        // the link at once.
                        mState = BluetoothState.CONNECTED;
                        notifyBluetoothConnected();
                        break;
                    case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
                        // From CONNECTED this stops voice recognition, closes the proxy and
                        // notifies the disconnection listeners, so the notify call on the next
                        // line finds an empty list.
                        requestBluetoothRelease(null);
                        notifyBluetoothDisconnected();
                        mState = BluetoothState.DISCONNECTED;
                        if (mRegistered) {
                            VoiceNoteApp.getAppContext().unregisterReceiver(this);
                            mRegistered = false;
                        }
                        break;
                }
            }
        }
    };

    /**
     * Each connection request starts this timer, and a success does not cancel it, so onFinish has
     * to check the state.
     */
    private CountDownTimer mTimer = new CountDownTimer(BLUETOOTH_CONNECTION_TIMEOUT,
            BLUETOOTH_CONNECTION_TIMEOUT) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (mState != BluetoothState.CONNECTED) {
                // A link still CONNECTING is released: voice recognition stops, the proxy closes.
                requestBluetoothRelease(null);
                // The release above passed null and removed no listener, so the requester still
                // waiting for the connection is the one told of the failure.
                notifyBluetoothFailed();
                mState = BluetoothState.DISCONNECTED;
                if (mRegistered) {
                    VoiceNoteApp.getAppContext().unregisterReceiver(mHeadsetStateReceiver);
                    mRegistered = false;
                }
            }
        }
    };

    private boolean mRegistered;

    private final List<IBluetoothListener> mConnectionListeners;

    private final List<IBluetoothListener> mDisconnectionListeners;

    public BluetoothManager(Context context) {
        mState = BluetoothState.DISCONNECTED;
        mConnectionListeners = new ArrayList<IBluetoothListener>();
        mDisconnectionListeners = new ArrayList<IBluetoothListener>();
        mRegistered = false;
    }

    public synchronized void requestBluetoothConnection(IBluetoothListener listener) {
        // Only a DISCONNECTED manager starts an attempt. In any other state the call is ignored
        // and the listener is not recorded.
        if (mState == BluetoothState.DISCONNECTED) {
            mState = BluetoothState.CONNECTING;
            if (listener != null) {
                mConnectionListeners.add(listener);
            }
            // The timer starts before the attempt. If getProfileProxy returns false, the release
            // puts the state back to DISCONNECTED, and 3000 ms later onFinish, finding no
            // CONNECTED, still reports the failure to the listener.
            mTimer.start();
            startBluetoothConnection();
        }
    }

    public synchronized void requestBluetoothRelease(IBluetoothListener listener) {
        if (mState == BluetoothState.CONNECTED || mState == BluetoothState.CONNECTING) {
            mState = BluetoothState.DISCONNECTING;
            // A listener that releases no longer waits for the connection.
            mConnectionListeners.remove(listener);
            if (listener != null) {
                // releaseBluetoothConnection below notifies this listener of the disconnection
                // before this method returns.
                mDisconnectionListeners.add(listener);
            }
            releaseBluetoothConnection();
        }
    }

    private synchronized void startBluetoothConnection() {
        if (mState == BluetoothState.CONNECTING) {
            // The guard keeps the same receiver from being registered twice across attempts.
            if (!mRegistered) {
                VoiceNoteApp.getAppContext().registerReceiver(mHeadsetStateReceiver,
                        new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED));
                mRegistered = true;
            }
            openVoiceRecognitionAudioStream();
        }
    }

    private synchronized void releaseBluetoothConnection() {
        if (mState == BluetoothState.DISCONNECTING) {
            // closeVoiceRecognitionAudioStream sets DISCONNECTED before the listeners are
            // notified.
            closeVoiceRecognitionAudioStream();
            if (mRegistered) {
                VoiceNoteApp.getAppContext().unregisterReceiver(mHeadsetStateReceiver);
                mRegistered = false;
            }
            notifyBluetoothDisconnected();
        }
    }

    public synchronized void setBluetoothAddress(String bluetoothAddress) {
        mBluetoothAddress = bluetoothAddress;
    }

    private synchronized void notifyBluetoothDisconnected() {
        for (IBluetoothListener listener : mDisconnectionListeners) {
            listener.onBluetoothDisconnected();
        }
        // Clearing after the loop means a listener hears about a request once and must register
        // again for the next one.
        mDisconnectionListeners.clear();
    }

    private synchronized void notifyBluetoothConnected() {
        for (IBluetoothListener listener : mConnectionListeners) {
            listener.onBluetoothConnected();
        }
        mConnectionListeners.clear();
    }

    private synchronized void openVoiceRecognitionAudioStream() {
        if (mState == BluetoothState.CONNECTING) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            boolean result = bluetoothAdapter.getProfileProxy(VoiceNoteApp.getAppContext(),
                    mHeadsetServiceListener, BluetoothProfile.HEADSET);
            if (!result) {
                requestBluetoothRelease(null);
            }
        }
    }

    private synchronized void closeVoiceRecognitionAudioStream() {
        // Voice recognition is stopped only while releasing and only on the device that matches
        // the stored address. The proxy is closed either way.
        if (mHeadset != null && mState == BluetoothState.DISCONNECTING) {
            for (BluetoothDevice device : mHeadset.getConnectedDevices()) {
                if (device.getAddress().equalsIgnoreCase(mBluetoothAddress)) {
                    mHeadset.stopVoiceRecognition(device);
                    break;
                }
            }
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mHeadset);
        mState = BluetoothState.DISCONNECTED;
    }

    /**
     * Normal cycle: DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING, then DISCONNECTED again. A
     * failed or timed-out attempt skips CONNECTED.
     */
    public static enum BluetoothState {
        DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING,
    }

    private synchronized void notifyBluetoothFailed() {
        for (IBluetoothListener listener : mConnectionListeners) {
            listener.onBluetoothConnectionFailed();
        }
        mConnectionListeners.clear();
    }

    public BluetoothState getBluetoothState() {
        return mState;
    }

}
