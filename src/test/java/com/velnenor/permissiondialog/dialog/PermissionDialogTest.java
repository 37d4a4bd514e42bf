/*
 * Tests the platform-fragment permission dialog for two permissions, microphone and storage. setUp
 * builds a set-up activity and a PermissionHelper. show creates a dialog of the given type through
 * the activity's FragmentManager, flushes the transaction and the looper, and returns the latest
 * AlertDialog. The first test checks the ask dialog's title, one row per permission with name and
 * rationale, the hidden second body, and that OK requests the permissions with code 7. The second
 * checks that continue opens this app's details settings and that both the cancel button and
 * cancelling the ask dialog reach onCancelled.
 */
package com.velnenor.permissiondialog.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.permissiondialog.factory.PermissionFactory;
import com.velnenor.permissiondialog.manager.PermissionHelper;
import com.velnenor.swr30.host.PhonePermissions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import permissiondialog.sonymobile.com.permissiondialog.R;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    /**
     * Order matters, because both the dialog rows and the requested array follow it.
     */
    private static final String[] PERMS = {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Activity mActivity;
    private PermissionHelper mHelper;
    /**
     * Counts onCancelled calls across all dialogs shown in one test.
     */
    private int mCancelled;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        PhonePermissions.register(mActivity);
        mHelper = new PermissionHelper(mActivity);
    }

    private AlertDialog show(PermissionDialog.Type type, InteractionListener listener) {
        PermissionDialog.newInstance(type, listener,
                new PermissionFactory(mActivity).makePermissionArray(PERMS))
                .show(mActivity.getFragmentManager(), "perm");
        mActivity.getFragmentManager().executePendingTransactions();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void askDialogListsPermissionsAndOkRequestsThem() {
        AlertDialog dialog = show(PermissionDialog.Type.ASK_PERMISSION, new SimpleInteractionListener() {
            @Override
            public void onPermissionOkClicked(String... permissions) {
                mHelper.requestPermissions(mActivity, 7, permissions);
            }
        });
        assertEquals("Permissions for VoiceNote", shadowOf(dialog).getTitle().toString());
        LinearLayout list = dialog.findViewById(R.id.permission_container);
        assertEquals(2, list.getChildCount());
        assertEquals("Microphone", text(list.getChildAt(0), R.id.permission_name));
        // The rationale is compared against the voicenote module's string resource rather than a
        // literal.
        assertEquals(mActivity.getString(com.velnenor.swr30.voicenote.R.string.android_permission_RECORD_AUDIO),
                text(list.getChildAt(0), R.id.permission_rationale));
        assertEquals("Storage", text(list.getChildAt(1), R.id.permission_name));
        // The second body is hidden in the ask dialog and visible in the continue dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_body_2).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        // assertArrayEquals also checks order, so the request keeps the order of PERMS.
        assertArrayEquals(PERMS, request.requestedPermissions);
    }

    @Test
    public void continueDialogOpensAppSettingsAndCancelReachesListener() {
        InteractionListener listener = new SimpleInteractionListener() {
            @Override
            public void onContinueToAppInfo(String... permissions) {
                mActivity.startActivity(mHelper.createSettingAppInfoViewIntent(mActivity.getPackageName()));
            }

            @Override
            public void onCancelled() {
                mCancelled++;
            }
        };
        AlertDialog dialog = show(PermissionDialog.Type.CONTINUE, listener);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_body_2).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data URI is package: followed by this app's package name, which points the settings
        // intent at this app.
        assertEquals("package:" + mActivity.getPackageName(), intent.getDataString());
        // Opening settings from the positive button does not count as a cancel.
        assertEquals(0, mCancelled);

        // The cancel button, then a back press on the ask dialog (which has no cancel button).
        show(PermissionDialog.Type.CONTINUE, listener).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, mCancelled);
        show(PermissionDialog.Type.ASK_PERMISSION, listener).cancel();
        idle();
        assertEquals(2, mCancelled);
        // getNextStartedActivity already took the settings intent earlier, so null here means
        // neither cancel started an activity.
        assertTrue(shadowOf(mActivity).getNextStartedActivity() == null);
    }

    /**
     * Reads the text of one TextView inside a permission row.
     */
    private static String text(View entry, int id) {
        return ((TextView) entry.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
