package com.velnenor.swr30.voicenote.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.evernote.client.android.LocalNoteStore;
import com.evernote.edam.type.Note;
import com.velnenor.smartwear.swr30.Control;
import com.velnenor.swr30.host.WatchHeadset;
import com.velnenor.swr30.host.WatchHost;
import com.velnenor.swr30.host.WatchMicrophone;
import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.dialog.LogoutDialog;
import com.velnenor.swr30.voicenote.utils.VoiceNoteConstants;
import com.velnenor.swr30.voicenote.utils.VoiceNoteUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The watch screens: main screen, recording, its end by tap, call or sign-out, and the error screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WatchMicrophone.class, WatchHeadset.class, WatchHeadset.Adapter.class})
public class VoiceNoteWatchTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    private final WatchHost mHost = new WatchHost();

    private LocalNoteStore mStore;

    @Before
    public void setUp() {
        mStore = LocalNoteStore.getInstance(mApp);
        mStore.reset();
        mStore.signIn("walker");
    }

    @After
    public void tearDown() {
        mHost.stop();
    }

    private Control current() {
        return mHost.getControlManager().getCurrentControl();
    }

    private String errorMessage() {
        assertTrue(current() instanceof VoiceNoteErrorControl);
        return ((TextView) ((VoiceNoteErrorControl) current()).findViewById(R.id.error_message))
                .getText().toString();
    }

    /**
     * Starts a recording on the main screen and lets it run past the two seconds before it may be
     * stopped: the timer ticks every two seconds, and here the clock is exact, so the tick after
     * 2000 ms allows it.
     */
    private String record() {
        mHost.tap();
        assertTrue(current() instanceof VoiceNoteRecordingControl);
        String path = ((VoiceNoteRecordingControl) current()).getIntent()
                .getStringExtra(VoiceNoteConstants.AUDIO_INTENT_NAME);
        mHost.idleFor(4500);
        return path;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsMainScreen() {
        mHost.start();

        assertTrue(current() instanceof VoiceNoteMainControl);
        Bitmap screen = mHost.getLastImage();
        assertEquals(296, screen.getWidth());
        assertEquals(128, screen.getHeight());
        assertEquals(Color.WHITE, screen.getPixel(2, 2));
        assertTrue(screen.getPixel(148, 64) != Color.WHITE);
    }

    @Test
    public void tapRecordsAndTapAfterTwoSecondsUploads() throws Exception {
        mHost.start();
        String path = record();
        assertTrue(path.contains(File.separator + VoiceNoteConstants.VOICENOTE_PATH
                + File.separator));
        // The phone stays awake while it records.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        byte[] first = uploadedOnTap(path, 1);

        // File names carry the wall-clock second, so the next recording starts a second later,
        // on the watch's clock and the real one, and the microphone hears other sound.
        File sound = new File(mApp.getCacheDir(), "second.wav");
        Files.write(sound.toPath(), Arrays.copyOf(first, first.length / 2));
        WatchMicrophone.setInput(sound);
        mHost.idleFor(1000);
        Thread.sleep(1000);
        String second = record();
        assertFalse(second.equals(path));

        assertArrayEquals(Files.readAllBytes(sound.toPath()), uploadedOnTap(second, 2));
    }

    /**
     * Taps to end the recording at the path and waits for the note of that file.
     *
     * @return the bytes of the note's audio
     */
    private byte[] uploadedOnTap(String path, int notes) {
        mHost.tap();
        mHost.idleFor(200);

        assertTrue(current() instanceof VoiceNoteMainControl);
        assertTrue(new File(path).length() > 2048);
        assertTrue(mHost.idleUntil(() -> mStore.getNotes().size() == notes));
        Note note = mStore.getNotes().get(notes - 1);
        assertTrue(note.getTitle().contains(new File(path).getName()));
        assertEquals(new File(path).length(), note.getResources().get(0).getData().getSize());
        return note.getResources().get(0).getData().getBody();
    }

    @Test
    public void ringingCallEndsRecording() {
        mHost.start();
        record();

        mHost.ring("5550100");
        mHost.idleFor(200);

        assertTrue(current() instanceof VoiceNoteMainControl);
        assertTrue(mHost.idleUntil(() -> mStore.getNotes().size() == 1));

        // The call listener ends with the recorder service.
        assertEquals(PhoneStateListener.LISTEN_NONE,
                shadowOf(mApp.getSystemService(TelephonyManager.class)).getEventFlags());
    }

    @Test
    public void signOutDiscardsRecording() {
        mHost.start();
        String path = record();
        Activity activity = Robolectric.setupActivity(Activity.class);
        signOut(activity);

        assertTrue(current() instanceof VoiceNoteMainControl);
        assertTrue(mStore.getNotes().isEmpty());
        assertFalse(path.equals(VoiceNoteUtils.getLastRecordedPath()));
        File nonUploaded = new File(android.os.Environment.getExternalStorageDirectory(),
                VoiceNoteConstants.VOICENOTE_PATH + "/" + VoiceNoteConstants.VOICENOTE_NON_UPLOADED_PATH);
        String[] kept = nonUploaded.list();
        assertTrue(kept == null || kept.length == 0);

        // Signed out while the headset link is still set up: the link is dropped, no error.
        mStore.signIn("walker");
        mHost.setHeadsetAnswers(false);
        mHost.tap();
        signOut(activity);
        mHost.idleFor(3000);
        assertTrue(current() instanceof VoiceNoteMainControl);
        assertFalse(WatchHeadset.isVoiceRecognitionStarted());
    }

    private void signOut(Activity activity) {
        AlertDialog dialog = (AlertDialog) new LogoutDialog(activity).getDialog();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.idleFor(1000);
    }

    @Test
    public void failedHeadsetLinkShowsErrorThenMainScreen() {
        mHost.start();
        mHost.setHeadsetAnswers(false);
        mHost.tap();

        mHost.idleFor(3100);

        assertEquals(mApp.getString(R.string.VN_ERROR_BLUETOOTH_CONTROL_MESSAGE), errorMessage());
        // The failed link is released: the headset's voice recognition is stopped.
        assertFalse(WatchHeadset.isVoiceRecognitionStarted());
        mHost.idleFor(VoiceNoteConstants.RETURN_MAIN_CONTROL_TIME);
        assertTrue(current() instanceof VoiceNoteMainControl);

        // The failed recording's five-minute limit ends with its screen: a recording started four
        // minutes later still runs when that limit would have passed.
        mHost.setHeadsetAnswers(true);
        mHost.idleFor(240000);
        record();
        mHost.idleFor(60000);
        assertTrue(current() instanceof VoiceNoteRecordingControl);
    }

    @Test
    public void tapShowsWhyItCannotRecord() {
        mHost.start();
        mStore.signOut();
        mHost.tap();
        assertEquals(mApp.getString(R.string.VN_ERROR_LOGIN_CONTROL_MESSAGE), errorMessage());
        mHost.tap();
        assertTrue(current() instanceof VoiceNoteMainControl);

        mStore.signIn("walker");
        shadowOf(mApp).denyPermissions(Manifest.permission.RECORD_AUDIO);
        mHost.tap();
        assertEquals(mApp.getString(R.string.ERROR_EUGENE_CHECK_PERMISSIONS), errorMessage());
        Intent asked = shadowOf(mApp).getNextStartedActivity();
        assertEquals(VoiceNoteConstants.INTENT_OPEN_DIALOG_PERMISSION, asked.getAction());
        List<String> requested =
                asked.getStringArrayListExtra(VoiceNoteConstants.PERMISSIONS_REQUESTED);
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), requested);
        mHost.idleFor(VoiceNoteConstants.RETURN_MAIN_CONTROL_TIME);

        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mHost.setFreeSpace(10L * 1024 * 1024);
        mHost.tap();
        assertEquals(mApp.getString(R.string.VN_ERROR_MEMORY_FULL_CONTROL_MESSAGE),
                errorMessage());
    }
}
