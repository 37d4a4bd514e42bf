package com.velnenor.swr30.voicenote.factory;

import android.content.Intent;

import com.velnenor.swr30.voicenote.activity.VoiceNoteFailedUploadsActivity;
import com.velnenor.swr30.voicenote.app.VoiceNoteApp;
import com.velnenor.swr30.voicenote.utils.VoiceNoteConstants;

/**
 * A class responsible for creation of different intents.
 */
public final class IntentFactory {

    /**
     * Holds only static helpers.
     */
    private IntentFactory() {
        // prevent instantiation of this class
    }

    /**
     * Creates a intent for summarizing login operation
     *
     * @param userName the name of the logged user.
     * @return the intent created
     */
    public static Intent setSummaryLogin(String userName) {
        // Carries only an action and one extra; userName is passed as given, null included, and
        // receivers read it from the SET_SUMMARY_TEXT extra.
        Intent setSummaryLoginPreference = new Intent();
        setSummaryLoginPreference.setAction(VoiceNoteConstants.INTENT_SET_SUMMARY_TEXT_PREFERENCE_LOGIN);
        setSummaryLoginPreference.putExtra(VoiceNoteConstants.PUT_EXTRA_SUMMARY_TEXT_PREFERENCE_LOGIN, userName);
        return setSummaryLoginPreference;
    }

    /**
     * Creates a voice upload activity
     *
     * @return the intent created to startActivity
     */
    public static Intent startVoiceUploadActivity() {
        // An explicit intent with no flags set; callers add any flags they need.
        return new Intent(VoiceNoteApp.getAppContext(), VoiceNoteFailedUploadsActivity.class);
    }

}
