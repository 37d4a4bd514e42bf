/*
 * Checks the permission helper against Robolectric's granted set and the test manifest. It covers
 * single and batch grant checks, the denied list, and the declared permissions with and without
 * the runtime filter. It also covers filtering by the rationale flag. Grants go on the
 * application's shadow before the helper is built. The rationale flag goes on the package
 * manager's shadow before the filter runs against a live activity.
 */
package com.velnenor.permissiondialog.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.velnenor.swr30.host.PhonePermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void tellsGrantedFromDeniedReadsManifestAndFiltersRationale() {
        Application app = RuntimeEnvironment.getApplication();
        PhonePermissions.register(app);
        // STORAGE is left ungranted, so it is the one denied permission in the checks below.
        shadowOf(app).grantPermissions(AUDIO, Manifest.permission.INTERNET);
        PermissionHelper helper = new PermissionHelper(app);

        assertTrue(helper.isPermissionGranted(AUDIO));
        assertFalse(helper.isAllPermissionsGranted(AUDIO, STORAGE));
        // STORAGE passed twice comes back once, so duplicates in the input are merged.
        assertArrayEquals(new String[] {STORAGE}, helper.getDeniedPermissions(AUDIO, STORAGE, STORAGE));
        // Without the runtime filter every permission the test manifest declares is returned.
        assertEquals(7, helper.getPermissionsFromManifest(false).length);
        // Only the runtime permissions, RECORD_AUDIO's level carrying the instant flag too.
        assertEquals(new HashSet<>(Arrays.asList(AUDIO, STORAGE)),
                new HashSet<>(Arrays.asList(helper.getPermissionsFromManifest(true))));
        // With no arguments the helper still reports STORAGE, so it draws the permissions to check
        // from its own list rather than from the caller.
        assertArrayEquals(new String[] {STORAGE}, helper.getDeniedPermissions());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // AUDIO has no rationale flag set, so only STORAGE passes the filter.
        assertArrayEquals(new String[] {STORAGE},
                helper.filterShowRationalePermissions(activity, AUDIO, STORAGE));
    }
}
