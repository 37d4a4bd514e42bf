/*
 * Stand-in for the watch host app and the devices around the phone under Robolectric: it starts
 * ControlExtensionService and reports the watch connection, runs VoiceNoteControlManager and
 * sends it taps, keeps the last image the watch is shown, and plays the parts
 * of Android the app needs from the system: it starts and stops the app's services, gives the
 * phone a connected Bluetooth headset at the watch's address, storage and incoming calls.
 */
package com.velnenor.swr30.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.velnenor.smartwear.swr30.Control;
import com.velnenor.smartwear.swr30.ExtensionService;
import com.velnenor.swr30.voicenote.control.VoiceNoteControlManager;
import com.velnenor.swr30.voicenote.service.ControlExtensionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The watch and the phone's surroundings for one Robolectric test. Typical use: start(), tap(),
 * idleFor(ms), getLastImage(), stop().
 */
public class WatchHost {

    /** Bluetooth address of the watch and its headset. */
    public static final String WATCH_ADDRESS = "6C:0E:0D:5A:30:01";

    /** Id the host gives the control it runs. */
    public static final String CONTROL_INSTANCE_ID = "swr30-control-1";

    private static final long STEP_MS = 10;

    private static final int BLOCK_SIZE = 4096;

    private static final int SAMPLE_RATE = 8000;

    private final Application mApp = RuntimeEnvironment.getApplication();

    private Bitmap mLastImage;

    private final Map<String, ServiceController<? extends Service>> mServices =
            new LinkedHashMap<>();

    private ServiceController<ControlExtensionService> mExtensionService;

    private Messenger mExtensionMessenger;

    private VoiceNoteControlManager mControlManager;

    private int mStartId;

    /**
     * Sets up the phone (app permissions granted, 1 GB free storage, the headset connected, the
     * microphone hearing a one-second tone), starts ControlExtensionService, reports the watch
     * connected and starts the VoiceNote control, which shows its first screen.
     */
    public void start() {
        // AsyncTasks run at once on the calling thread, so the host knows when they are done.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(mApp).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        setFreeSpace(1024L * 1024 * 1024);
        WatchMicrophone.setInput(writeTone(new File(mApp.getCacheDir(), "microphone.wav")));
        WatchHeadset.setLinkAnswers(true);
        connectHeadset();

        mExtensionService = Robolectric.buildService(ControlExtensionService.class).create();
        mExtensionMessenger = new Messenger(mExtensionService.get()
                .onBind(new Intent(mApp, ControlExtensionService.class)));
        connect();

        Handler watch = new Handler(Looper.getMainLooper(), this::onWatchMessage);
        mControlManager = new VoiceNoteControlManager(mApp, CONTROL_INSTANCE_ID,
                new Messenger(watch));
        mControlManager.onAdded();
        mControlManager.onStart();
        idle();
    }

    /**
     * Stops the control and every service the host started.
     */
    public void stop() {
        mControlManager.onStop();
        mControlManager.onRemoved();
        idle();
        for (ServiceController<? extends Service> service : mServices.values()) {
            service.destroy();
        }
        mServices.clear();
        mExtensionService.destroy();
        idle();
    }

    /**
     * Taps the watch display.
     */
    public void tap() {
        mControlManager.onTap(SystemClock.uptimeMillis());
        idle();
    }

    /** Reports the watch connected. */
    public void connect() {
        reportConnection(1);
    }

    /** Reports the watch disconnected. */
    public void disconnect() {
        reportConnection(0);
    }

    /**
     * @param answers false to let the headset's voice-recognition link never report audio
     *            connected (needs the WatchHeadset shadow)
     */
    public void setHeadsetAnswers(boolean answers) {
        WatchHeadset.setLinkAnswers(answers);
    }

    /**
     * Sets the free space of the phone's external storage.
     */
    public void setFreeSpace(long bytes) {
        int blocks = (int) (bytes / BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(),
                Math.max(blocks, 1024 * 1024), blocks, blocks);
    }

    /**
     * Lets the phone ring with an incoming call.
     */
    public void ring(String number) {
        TelephonyManager telephony = mApp.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        mApp.sendBroadcast(intent);
        idle();
    }

    /**
     * @return The control the watch runs.
     */
    public VoiceNoteControlManager getControlManager() {
        return mControlManager;
    }

    /**
     * @return The last image the watch was shown, or null.
     */
    public Bitmap getLastImage() {
        return mLastImage;
    }

    /**
     * Runs what is due now on the main thread, the app's worker threads and services.
     */
    public void idle() {
        idleFor(0);
    }

    /**
     * Lets the given time pass in small steps, running everything that falls due.
     */
    public void idleFor(long millis) {
        settle();
        for (long passed = 0; passed < millis; passed += STEP_MS) {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(Math.min(STEP_MS,
                    millis - passed)));
            settle();
        }
    }

    /**
     * Idles until the condition holds, letting real time pass for work on plain threads.
     *
     * @return whether the condition held within ten seconds
     */
    public boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            idle();
        }
        return true;
    }

    private boolean onWatchMessage(Message msg) {
        if (msg.what != Control.MSG_SHOW_IMAGE) {
            return false;
        }
        mLastImage = (Bitmap) msg.obj;
        return true;
    }

    private void reportConnection(int status) {
        Message message = Message.obtain(null, ExtensionService.MSG_CONNECTION_STATUS, status, 0);
        message.getData().putString(ExtensionService.EXTRA_ADDRESS, WATCH_ADDRESS);
        try {
            mExtensionMessenger.send(message);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    private void connectHeadset() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice(WATCH_ADDRESS));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
    }

    /**
     * Runs the main thread and the loopers of worker threads until nothing changes.
     */
    private void settle() {
        boolean changed = true;
        for (int round = 0; changed && round < 50; round++) {
            idleWorkerLoopers();
            ShadowLooper.shadowMainLooper().idle();
            changed = pumpServices() || !ShadowLooper.shadowMainLooper().isIdle();
        }
    }

    private void idleWorkerLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                try {
                    shadowOf(looper).idle();
                } catch (RuntimeException e) {
                    // The looper quit meanwhile.
                }
            }
        }
    }

    /**
     * Does what Android does with the app's services: stops those stopped, starts those started.
     *
     * @return whether anything was done
     */
    private boolean pumpServices() {
        boolean changed = false;
        Iterator<ServiceController<? extends Service>> services = mServices.values().iterator();
        while (services.hasNext()) {
            ServiceController<? extends Service> service = services.next();
            if (shadowOf(service.get()).isStoppedBySelf()) {
                services.remove();
                destroy(service);
                changed = true;
            }
        }
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service =
                    mServices.remove(intent.getComponent().getClassName());
            if (service != null) {
                destroy(service);
                changed = true;
            }
        }
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            if (intent.getComponent() != null) {
                deliver(intent);
                changed = true;
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private void deliver(Intent intent) {
        ComponentName component = intent.getComponent();
        ServiceController<? extends Service> service = mServices.get(component.getClassName());
        if (service == null) {
            try {
                Class<? extends Service> serviceClass = (Class<? extends Service>) Class
                        .forName(component.getClassName());
                service = Robolectric.buildService(serviceClass, intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // create() already runs the main thread, where the app may bind at once: the binder
            // is handed out first (the app's services build it with the service object).
            IBinder binder = service.get().onBind(intent);
            if (binder != null) {
                shadowOf(mApp).setComponentNameAndServiceForBindService(component, binder);
            }
            service.create();
            mServices.put(component.getClassName(), service);
        }
        service.withIntent(intent).startCommand(0, ++mStartId);
    }

    /**
     * Destroys the service; like Android, it tells the app's bound connections they lost it (the
     * app binds to one service only).
     */
    private void destroy(ServiceController<? extends Service> service) {
        ComponentName component = new ComponentName(mApp, service.get().getClass());
        service.destroy();
        Set<ServiceConnection> connections = Collections.newSetFromMap(new IdentityHashMap<>());
        connections.addAll(shadowOf(mApp).getBoundServiceConnections());
        for (ServiceConnection connection : connections) {
            mApp.unbindService(connection);
            connection.onServiceDisconnected(component);
        }
    }

    /**
     * Writes a one-second 440 Hz tone as a 16-bit mono PCM WAV file.
     */
    private static File writeTone(File wav) {
        int samples = SAMPLE_RATE;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(wav))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples * 2));
            for (int i = 0; i < samples; i++) {
                short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE));
                out.writeShort(Short.reverseBytes(value));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return wav;
    }
}
