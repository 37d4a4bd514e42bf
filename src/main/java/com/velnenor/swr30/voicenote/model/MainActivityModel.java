/*
 * Wires the main settings screen: a login item, a notebook chooser and an item that opens failed
 * uploads, plus the tips gallery. Each click or change handler first calls isAllowedToReact, a
 * shared throttle that lets through at most one action per 800 ms across all three items. The
 * notebook list used to map a chosen name to its GUID comes in later through setNotebookList, and
 * until then no GUID is stored.
 */
package com.velnenor.swr30.voicenote.model;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.evernote.edam.type.Notebook;
import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.app.VoiceNoteApp;
import com.velnenor.swr30.voicenote.factory.IntentFactory;
import com.velnenor.swr30.voicenote.utils.LoginRunnable;
import com.velnenor.swr30.voicenote.utils.VoiceNoteUtils;

import java.util.List;

public class MainActivityModel {

    private List<Notebook> mNotebookList;

    /**
     * Time in ms of the last action let through by isAllowedToReact; it is 0 at start, so the
     * first check always passes.
     */
    private long mLastInteraction;

    // preferences references
    private Preference mLoginPreference;

    private ListPreference mNoteBookListPreference;

    private PreferenceActivity mPreferenceActivity;

    private static final int DEFAULT_TIME_INTERVAL = 800;

    private Preference mUploadFiles;

    public MainActivityModel(PreferenceActivity preferenceActivity) {
        mPreferenceActivity = preferenceActivity;
        // The gallery model is not kept; the gallery view holds it as its selection listener.
        new GalleryModel(mPreferenceActivity);
        initializeLoginItem();
        initializeNotebookItem();
        initializeUploadItem();
    }

    private void initializeLoginItem() {
        mLoginPreference = mPreferenceActivity
                .findPreference(mPreferenceActivity
                        .getString(R.string.VN_PREFERENCE_KEY_EXTENSION_LOGGIN));
        mLoginPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object objValue) {
                // The throttle is checked at the time of the change, and its result is handed to
                // LoginRunnable rather than used to block the call.
                Runnable runnable = new LoginRunnable(objValue, mPreferenceActivity,
                        isAllowedToReact());
                mPreferenceActivity.runOnUiThread(runnable);
                // Returning false tells the preference framework not to store the new value
                // itself.
                return false;
            }
        });
    }

    private void initializeNotebookItem() {
        mNoteBookListPreference = (ListPreference)mPreferenceActivity
                .findPreference(mPreferenceActivity
                        .getString(R.string.VN_PREFERENCE_KEY_NOTEBOOK));
        // The chooser starts with a single empty entry and value.
        String[] noteBook = {
            ""
        };
        mNoteBookListPreference.setEntries(noteBook);
        mNoteBookListPreference.setEntryValues(noteBook);
        mNoteBookListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof String) {
                    VoiceNoteUtils
                            .setInfoSharedPreference(
                                    VoiceNoteApp.getAppContext().getString(
                                            R.string.VN_PREFERENCE_KEY_NOTEBOOK),
                                    newValue, VoiceNoteApp.getMainPreference());
                    mNoteBookListPreference.setSummary(VoiceNoteUtils.escapePercent((String)newValue));
                    saveNotebookGuid((String)newValue, mNotebookList);
                    mNoteBookListPreference.setValueIndex(mNoteBookListPreference
                            .findIndexOfValue((String)newValue));
                }
                // The value is stored through VoiceNoteUtils and set with setValueIndex above, so
                // false keeps the framework from saving it a second time.
                return false;
            }
        });

        mNoteBookListPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference item) {
                // A click inside the throttle window closes the list dialog if one is showing; a
                // click that is let through also restarts the window.
                if (!isAllowedToReact() && mNoteBookListPreference != null
                        && mNoteBookListPreference.getDialog() != null) {
                    mNoteBookListPreference.getDialog().dismiss();
                }
                return true;
            }
        });
    }

    private void initializeUploadItem() {
        mUploadFiles = mPreferenceActivity.findPreference(mPreferenceActivity
                .getString(R.string.VN_PREFERENCE_KEY_FAILED_UPLOAD));

        mUploadFiles.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (isAllowedToReact()) {
                    mPreferenceActivity.startActivity(IntentFactory.startVoiceUploadActivity());
                }
                return true;
            }
        });
    }

    /**
     * Returns true only if more than 800 ms have passed since the last allowed action, and then
     * records now as that time. For example, with the last at 1000 ms, a call at 1500 ms gives
     * 500, not above 800, so false and the time stays; a call at 1900 ms gives 900, so true and
     * the time becomes 1900.
     */
    private boolean isAllowedToReact() {
        boolean allowed = false;
        long timeNow = System.currentTimeMillis();
        if ((timeNow - mLastInteraction) > DEFAULT_TIME_INTERVAL) {
            allowed = true;
            mLastInteraction = timeNow;
        }
        return allowed;
    }

    /**
     * Searches the list by notebook name and stores the GUID of the first match; a null list or no
     * match stores nothing and leaves any earlier GUID in place.
     */
    private void saveNotebookGuid(String sharedNoteBook, List<Notebook> noteBook) {
        if (noteBook != null) {
            for (Notebook item : noteBook) {
                if (item.getName().equals(sharedNoteBook)) {
                    VoiceNoteUtils
                            .setInfoSharedPreference(
                                    VoiceNoteApp.getAppContext()
                                            .getString(R.string.VN_PREFERENCE_KEY_NOTEBOOK_GUID),
                                    item.getGuid(), VoiceNoteApp.getMainPreference());
                    break;
                }
            }
        }
    }

    public Preference getLoginPreference() {
        return mLoginPreference;
    }

    public ListPreference getNoteBookListPreference() {
        return mNoteBookListPreference;
    }

    public void setNotebookList(List<Notebook> notebookList) {
        this.mNotebookList = notebookList;
    }
}
