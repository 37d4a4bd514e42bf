/*
 * Checks the permission dialog flow in the preferences activity when it receives the open-dialog
 * intent, either at launch or as a new intent to a running single-top instance. The first dialog
 * lists each requested permission, and its positive button makes the system request with code 100.
 * A partial refusal that arrives while paused only takes effect on resume. A second dialog then
 * lists the refused permission and sends the user to the app's settings page.
 */
package com.velnenor.swr30.voicenote.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.LinearLayout;

import com.velnenor.swr30.host.PhonePermissions;
import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.activity.VoiceNotePreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DialogHandlerTest {

    /**
     * The order matters: the system request must carry the permissions in this same order.
     */
    private static final String[] PERMS = {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void openDialogIntentAsksAndSecondRefusalOffersAppSettings() {
        Application app = RuntimeEnvironment.getApplication();
        PhonePermissions.register(app);
        // Launched straight from the open-dialog intent, so the dialog is shown during setup.
        ActivityController<VoiceNotePreferenceActivity> controller = Robolectric
                .buildActivity(VoiceNotePreferenceActivity.class, openDialogIntent(app)).setup();
        VoiceNotePreferenceActivity activity = controller.get();
        idle();

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.runtimepermission_strings_somc_dialog1_title_txt,
                activity.getString(R.string.VN_APP_NAME)), shadowOf(ask).getTitle().toString());
        // One row per requested permission.
        assertEquals(2, ((LinearLayout) ask.findViewById(R.id.permission_container)).getChildCount());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 100 is passed back to onRequestPermissionsResult below.
        assertEquals(100, request.requestCode);
        assertArrayEquals(PERMS, request.requestedPermissions);

        // The system's permission screen pauses the activity; the refusal arrives before resume.
        controller.pause();
        // Audio granted, storage refused: a partial refusal.
        activity.onRequestPermissionsResult(100, PERMS, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        idle();
        // While paused, the refusal changes no dialog; the follow-up waits for resume.
        assertSame(ask, ShadowDialog.getLatestDialog());
        controller.resume();
        idle();

        AlertDialog cont = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the refused storage permission is listed now.
        assertEquals(1, ((LinearLayout) cont.findViewById(R.id.permission_container)).getChildCount());
        cont.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is opened for this app's own package.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void openDialogIntentReachesTheRunningScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhonePermissions.register(app);
        // The watch and the notifications send it to the screen on top, not to a new one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().getActivityInfo(
                new ComponentName(app, VoiceNotePreferenceActivity.class), 0).launchMode);
        ActivityController<VoiceNotePreferenceActivity> controller =
                Robolectric.buildActivity(VoiceNotePreferenceActivity.class).setup();
        idle();

        // The intent goes to the running instance as a new intent rather than starting a second
        // screen.
        controller.newIntent(openDialogIntent(app));
        idle();

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, ((LinearLayout) ask.findViewById(R.id.permission_container)).getChildCount());
    }

    private static Intent openDialogIntent(Application app) {
        // The action and extra name are written out here, so they must stay equal to the strings
        // the activity checks.
        return new Intent(app, VoiceNotePreferenceActivity.class)
                .setAction("com.velnenor.swr30.voicenote.OPEN_DIALOG_PERMISSION")
                .putStringArrayListExtra("com.velnenor.swr30.voicenote.permissions_requested",
                        new ArrayList<>(Arrays.asList(PERMS)));
    }

    private static void idle() {
        // Dialogs and requests are posted to the main looper, so tests run it before reading them.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
