/*
 * Runs the support-library variant of the permission dialog on a FragmentActivity for a single
 * microphone permission. show builds a CompatPermissionDialog of the given type, commits it
 * through the support FragmentManager, runs pending transactions and the main looper, and returns
 * the dialog Robolectric saw shown last. The listener turns OK into a permission request with code
 * 3, continue into the app details settings intent, and cancel into a recorded event. The test
 * checks each effect through the activity's shadow.
 */
package com.velnenor.permissiondialog.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

import com.velnenor.permissiondialog.factory.PermissionFactory;
import com.velnenor.permissiondialog.manager.PermissionHelper;
import com.velnenor.swr30.host.PhonePermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import permissiondialog.sonymobile.com.permissiondialog.R;

@RunWith(RobolectricTestRunner.class)
public class CompatPermissionDialogTest {

    @Test
    public void askAndContinueDialogsWorkOnSupportFragments() {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhonePermissions.register(activity);
        final PermissionHelper helper = new PermissionHelper(activity);
        final List<String> events = new ArrayList<>();
        InteractionListener listener = new SimpleInteractionListener() {
            @Override
            public void onPermissionOkClicked(String... permissions) {
                helper.requestPermissions(activity, 3, permissions);
            }

            @Override
            public void onContinueToAppInfo(String... permissions) {
                activity.startActivity(helper.createSettingAppInfoViewIntent(activity.getPackageName()));
            }

            @Override
            public void onCancelled() {
                events.add("cancelled");
            }
        };

        AlertDialog ask = show(activity, PermissionDialog.Type.ASK_PERMISSION, listener);
        // makePermission gives one permission, so the container holds one row.
        assertEquals(1, ((LinearLayout) ask.findViewById(R.id.permission_container)).getChildCount());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button reaches onPermissionOkClicked with the dialog's permission, which
        // the listener then requests.
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        show(activity, PermissionDialog.Type.CONTINUE, listener)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        // cancel() acts like a back press. Only onCancelled records an event, so the list ends
        // with one entry.
        show(activity, PermissionDialog.Type.CONTINUE, listener).cancel();
        idle();
        assertEquals("[cancelled]", events.toString());
    }

    private static AlertDialog show(FragmentActivity activity, PermissionDialog.Type type,
            InteractionListener listener) {
        CompatPermissionDialog.newInstance(type, listener, new PermissionFactory(activity)
                .makePermission(Manifest.permission.RECORD_AUDIO))
                .show(activity.getSupportFragmentManager(), "perm");
        // show only queues a transaction. Executing it and idling makes the dialog exist before
        // getLatestDialog is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
