/*
 * Exercises the preferences screen against the local note store. Each test resets the store in
 * setUp, then drives the screen by tapping list rows through click and reads preferences back
 * through pref. Sign-in goes through a real sign-in activity whose result is fed back to the
 * screen. The user name and notebook list then load asynchronously, so tests wait with await
 * before asserting. Sign-out is confirmed through an alert dialog and must clear every saved
 * preference and the kept recordings.
 */
package com.velnenor.swr30.voicenote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evernote.client.android.LocalNoteStore;
import com.evernote.client.android.SignInActivity;
import com.evernote.edam.type.Notebook;
import com.velnenor.swr30.voicenote.NoteStoreTestSupport;
import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.app.VoiceNoteApp;
import com.velnenor.swr30.voicenote.utils.VoiceNoteUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The preferences screen: signing in and out of the note service, choosing the notebook, the
 * failed uploads entry and the result it hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceNotePreferenceActivityTest {

    /**
     * Shared store instance, reset before each test so no sign-in or notebook carries over.
     */
    private LocalNoteStore mStore;

    @Before
    public void setUp() {
        // Called before getInstance, as signedInStore does, so the store is bound to this test's
        // application.
        VoiceNoteUtils.getEvernoteInstance();
        mStore = LocalNoteStore.getInstance(RuntimeEnvironment.getApplication());
        // After reset the store is signed out and holds only the default notebook, which the
        // two-entry checks below rely on.
        mStore.reset();
    }

    @Test
    public void signInShowsUserAndNotebooks() throws Exception {
        mStore.addNotebook("Work");
        VoiceNotePreferenceActivity activity =
                Robolectric.setupActivity(VoiceNotePreferenceActivity.class);
        // Tapping the login box while signed out starts the sign-in activity for a result instead
        // of toggling the box.
        click(activity, R.string.VN_PREFERENCE_KEY_EXTENSION_LOGGIN);

        ShadowActivity.IntentForResult request = shadowOf(activity)
                .getNextStartedActivityForResult();
        // The sign-in activity is built from the very intent the screen sent, so it answers as it
        // would for the screen.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, request.intent)
                .setup().get();
        ((EditText)signIn.findViewById(android.R.id.edit)).setText("alice");
        signIn.findViewById(android.R.id.button1).performClick();
        // Feeding the sign-in result back triggers the screen's result handling, which signs in as
        // "alice".
        shadowOf(activity).receiveResult(request.intent, shadowOf(signIn).getResultCode(),
                shadowOf(signIn).getResultIntent());

        CheckBoxPreference login = (CheckBoxPreference)pref(activity,
                R.string.VN_PREFERENCE_KEY_EXTENSION_LOGGIN);
        ListPreference notebooks = (ListPreference)pref(activity,
                R.string.VN_PREFERENCE_KEY_NOTEBOOK);
        // Summary and notebook entries fill in asynchronously; two entries means "Work" plus the
        // default notebook.
        NoteStoreTestSupport.await(() -> "alice".equals(String.valueOf(login.getSummary()))
                && notebooks.isEnabled() && notebooks.getEntries().length == 2);
        assertTrue(login.isChecked());
        // Once signed in, the box's title switches from the log-in text to the logged-in text.
        assertEquals(activity.getString(R.string.VN_PREFERENCES_LOGGED_IN), login.getTitle());
        assertEquals(new HashSet<>(Arrays.asList("Work", LocalNoteStore.DEFAULT_NOTEBOOK_NAME)),
                new HashSet<>(Arrays.asList((String[])notebooks.getEntries())));
        assertEquals(LocalNoteStore.DEFAULT_NOTEBOOK_NAME, notebooks.getSummary());
        // With none chosen before, the default notebook is kept as the chosen one.
        SharedPreferences prefs = VoiceNoteApp.getMainPreference();
        assertEquals(LocalNoteStore.DEFAULT_NOTEBOOK_NAME, prefs.getString(activity.getString(
                R.string.VN_PREFERENCE_KEY_NOTEBOOK), null));
        // The saved guid is that of the store's first notebook, the default one.
        assertEquals(mStore.getNotebooks().get(0).getGuid(), prefs.getString(activity.getString(
                R.string.VN_PREFERENCE_KEY_NOTEBOOK_GUID), null));
    }

    @Test
    public void choosingNotebookKeepsNameAndGuid() throws Exception {
        // Signed in before the screen is created, so the notebooks load as it starts.
        mStore.signIn("bob");
        // A % in the name shows as itself in the summary.
        Notebook chosen = mStore.addNotebook("50% Work");
        VoiceNotePreferenceActivity activity =
                Robolectric.setupActivity(VoiceNotePreferenceActivity.class);
        ListPreference notebooks = (ListPreference)pref(activity,
                R.string.VN_PREFERENCE_KEY_NOTEBOOK);
        NoteStoreTestSupport.await(() -> notebooks.isEnabled()
                && notebooks.getEntries().length == 2);

        click(activity, R.string.VN_PREFERENCE_KEY_NOTEBOOK);
        // The ListPreference's choices appear as an AlertDialog list, clicked by position.
        ListView choices = ((AlertDialog)ShadowDialog.getLatestDialog()).getListView();
        // Entry values are the notebook names, so the chosen name locates the row.
        int index = notebooks.findIndexOfValue("50% Work");
        choices.performItemClick(choices.getChildAt(index), index, index);
        // Runs the posted change handling before the saved values are read.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = VoiceNoteApp.getMainPreference();
        assertEquals("50% Work", prefs.getString(activity.getString(
                R.string.VN_PREFERENCE_KEY_NOTEBOOK), null));
        // The guid of the chosen notebook is saved alongside its name.
        assertEquals(chosen.getGuid(), prefs.getString(activity.getString(
                R.string.VN_PREFERENCE_KEY_NOTEBOOK_GUID), null));
        assertEquals("50% Work", notebooks.getSummary());
    }

    @Test
    public void signOutClearsPreferencesAndFiles() throws Exception {
        mStore.signIn("carol");
        // The last recording sits at the storage root and is reachable only through the saved
        // last-audio path.
        File recording = new File(Environment.getExternalStorageDirectory(), "last.3gp");
        // One file in each place sign-out must clear: the last recording and both non-uploaded
        // folders.
        File[] kept = {
            recording, new File(VoiceNoteUtils.getNonUploadedNetworkPath(), "a.3gp"),
            new File(VoiceNoteUtils.getNonUploadedCommonPath(), "b.3gp")
        };
        for (File file : kept) {
            // createNewFile returning true shows each file was new, so its absence later proves
            // sign-out removed it.
            assertTrue(file.createNewFile());
        }
        // What an earlier session left: the ticked box, the user and the notebook.
        Context app = RuntimeEnvironment.getApplication();
        VoiceNoteApp.getMainPreference().edit()
                .putBoolean(app.getString(R.string.VN_PREFERENCE_KEY_EXTENSION_LOGGIN), true)
                .putString(app.getString(R.string.VN_PREFERENCE_KEY_USERNAME), "carol")
                .putString(app.getString(R.string.VN_PREFERENCE_KEY_NOTEBOOK), "Work")
                .putString(app.getString(R.string.VN_PREFERENCE_KEY_SAVE_LAST_AUDIO_PATH),
                        recording.getAbsolutePath()).commit();
        VoiceNotePreferenceActivity activity =
                Robolectric.setupActivity(VoiceNotePreferenceActivity.class);
        CheckBoxPreference login = (CheckBoxPreference)pref(activity,
                R.string.VN_PREFERENCE_KEY_EXTENSION_LOGGIN);
        // The screen reads the earlier session's state and shows the box ticked.
        assertTrue(login.isChecked());

        // Tapping the ticked box asks for confirmation instead of signing out at once.
        click(activity, R.string.VN_PREFERENCE_KEY_EXTENSION_LOGGIN);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        // Runs the sign-out work posted by the confirm button before checking its effects.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(mStore.isSignedIn());
        assertFalse(login.isChecked());
        assertEquals(activity.getString(R.string.VN_PREFERENCES_LOG_IN), login.getTitle());
        // Every preference is gone, not only the login keys written above.
        assertTrue(VoiceNoteApp.getMainPreference().getAll().isEmpty());
        for (File file : kept) {
            // The file name is the failure message, so a failed run names the file left behind.
            assertFalse(file.getName(), file.exists());
        }
    }

    @Test
    public void offlineSignInShowsNoInternetDialog() {
        ConnectivityManager cm = (ConnectivityManager)RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen treat the phone as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        VoiceNotePreferenceActivity activity =
                Robolectric.setupActivity(VoiceNotePreferenceActivity.class);
        click(activity, R.string.VN_PREFERENCE_KEY_EXTENSION_LOGGIN);

        assertEquals(activity.getString(R.string.VN_ERROR_NO_INTERNET_CONNECTION_TITLE),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // No sign-in activity is started when offline; only the dialog appears.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void failedUploadsEntryOpensThatScreen() {
        VoiceNotePreferenceActivity activity =
                Robolectric.setupActivity(VoiceNotePreferenceActivity.class);
        click(activity, R.string.VN_PREFERENCE_KEY_FAILED_UPLOAD);
        assertEquals(VoiceNoteFailedUploadsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAndUpReturnOkOnlyWhenSignedIn() {
        VoiceNotePreferenceActivity signedOut =
                Robolectric.setupActivity(VoiceNotePreferenceActivity.class);
        // Back while signed out hands back RESULT_CANCELED.
        signedOut.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signedOut).getResultCode());

        mStore.signIn("dan");
        VoiceNotePreferenceActivity signedIn =
                Robolectric.setupActivity(VoiceNotePreferenceActivity.class);
        // The home (up) item while signed in hands back RESULT_OK and finishes the screen.
        shadowOf(signedIn).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(signedIn).getResultCode());
        assertTrue(signedIn.isFinishing());
    }

    private static Preference pref(VoiceNotePreferenceActivity activity, int key) {
        // Preference keys are string resources, so the key is resolved through the activity first.
        return activity.findPreference(activity.getString(key));
    }

    /**
     * Taps the preference's row in the screen's list.
     */
    private static void click(VoiceNotePreferenceActivity activity, int key) {
        // Taps every adapter row holding this exact Preference object, compared by identity; with
        // no such row nothing is clicked.
        Preference preference = pref(activity, key);
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                // The child view at i matches adapter position i while the list is scrolled to the
                // top.
                list.performItemClick(list.getChildAt(i), i, adapter.getItemId(i));
            }
        }
        // Runs work the click posted, such as dialogs or started activities, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
