/*
 * Checks through WatchHost that starting the watch host leaves the watch's address in the default
 * shared preferences under PREF_KEY_BLUETOOTH_ADDRESS, and that a disconnect removes the key
 * entirely.
 */
package com.velnenor.swr30.voicenote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.swr30.host.WatchHost;
import com.velnenor.swr30.voicenote.utils.VoiceNoteConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ControlExtensionService keeps the watch's Bluetooth address while the watch is connected.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlExtensionServiceTest {

    @Test
    public void keepsWatchAddressWhileConnected() {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        WatchHost host = new WatchHost();
        host.start();
        assertEquals(WatchHost.WATCH_ADDRESS,
                preferences.getString(VoiceNoteConstants.PREF_KEY_BLUETOOTH_ADDRESS, null));

        host.disconnect();

        // contains is checked rather than the value, so an empty string or any other value left
        // under the key would also fail.
        assertFalse(preferences.contains(VoiceNoteConstants.PREF_KEY_BLUETOOTH_ADDRESS));
        host.stop();
    }
}
