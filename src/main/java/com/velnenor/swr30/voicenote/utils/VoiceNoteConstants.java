package com.velnenor.swr30.voicenote.utils;

import com.evernote.client.android.EvernoteSession;

/**
 * This {@code VoiceNoteConstants} interface represents the constants that are used by the app.
 */
public interface VoiceNoteConstants {

    /**
     * Entered data from evernote website
     */
    static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";

    static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

    /**
     * Choose whether to use or not Save notes to the Notebooks feature.
     */
    public static final boolean SUPPORT_APP_LINKED_NOTEBOOKS = false;

    /**
     * Service used as an endpoint for notes at the time.
     */
    static final EvernoteSession.EvernoteService EVERNOTE_SERVICE = EvernoteSession.EvernoteService.PRODUCTION;

    /**
     * The name of the voice note type audio in the VoiceNote.
     */
    static final String VOICENOTE_AUDIO_TYPE = ".wav";

    /**
     * The name of the voice note audio name.
     */
    static final String VOICENOTE_AUDIO_NAME = "voicenote_audio.wav";

    /**
     * The name of the voice note path.
     */
    static final String VOICENOTE_PATH = "VoiceNote";

    /**
     * Base of request permission code;
     */
    static final String PERMISSION_REQUEST_CODE = "permission_request_code";

    /**
     * Directory names joined under VOICENOTE_PATH on external storage, giving
     * VoiceNote/NonUploaded/Network and VoiceNote/NonUploaded/Common.
     */
    static final String VOICENOTE_NON_UPLOADED_PATH = "NonUploaded";

    static final String VOICENOTE_NON_UPLOADED_NETWORK = "Network";

    static final String VOICENOTE_NON_UPLOADED_COMMON = "Common";

    /**
     * Broadcast actions are matched on their exact text, so changing one means changing every
     * sender and filter that uses it.
     */
    static final String INTENT_CLEAR_PREFERENCES = "com.velnenor.swr30.voicenote.CLEAR_PREFERENCES";

    static final String INTENT_CHECK_BOX_MARKED = "com.velnenor.swr30.voicenote.CHECK_BOX_MARKED";

    static final String INTENT_SET_SUMMARY_TEXT_NOTEBOOK_LIST = "com.velnenor.swr30.voicenote.SET_SUMMARY_TEXT_NOTEBOOK_LIST";

    static final String INTENT_CLEAR_PREFERENCES_UI = "com.velnenor.swr30.voicenote.SET_SUMMARY_TEXT";

    static final String INTENT_SET_SUMMARY_TEXT_PREFERENCE_LOGIN = "com.velnenor.swr30.voicenote.SET_SUMMARY_TEXT_LOGIN";

    /**
     * Same text as PUT_EXTRA_INTENT_CLEAR_PREFERENCES_UI and INTENT_CLEAR_PREFERENCES_UI; both
     * extra keys address one extra if put on the same intent.
     */
    static final String PUT_EXTRA_SUMMARY_TEXT_PREFERENCE_LOGIN = "com.velnenor.swr30.voicenote.SET_SUMMARY_TEXT";

    static final String PUT_EXTRA_INTENT_CLEAR_PREFERENCES_UI = "com.velnenor.swr30.voicenote.SET_SUMMARY_TEXT";

    static final String INTENT_PERMISSION_CONFIGURED = "com.velnenor.swr30.voicenote.PERMISSION_CONFIGURED";

    static final String VOICE_NOTE_BLUETOOTH_FAIL_ACTION = "com.velnenor.swr30.voicenote.BLUETOOTH_CONNECTION_FAIL";

    static final String VOICE_NOTE_PERMISSION_DENIED = "com.velnenor.swr30.voicenote.PERMISSION_DENIED";

    static final String INTENT_OPEN_DIALOG_PERMISSION = "com.velnenor.swr30.voicenote.OPEN_DIALOG_PERMISSION";

    static final int MESSAGE_ASK_PERMISSION = 1;

    static final int MESSAGE_CONTINUE_SETTINGS = 2;

    static final int REQUEST_ASK_PERMISSION = 100;

    /**
     * Every notification from createNotification uses this one ID, so a new one replaces the last
     * rather than stacking.
     */
    static final int VOICE_NOTE_NOTIFICATION_ID = 10025;

    static final String QUOTA_REACHED_ERROR = "QUOTA_REACHED";

    static final String PREF_KEY_BLUETOOTH_ADDRESS = "Bluetooh address";

    static final String LOGOUT_INTENT_FILTER = "com.velnenor.swr30.voicenote.logout";

    static final String CHECK_BOX_LOGIN_PREFERENCE_ITEM = "com.velnenor.swr30.voicenote.CHECK_BOX_LOGIN_PREFERENCE_ITEM";

    static final String INTENT_CHANGE_LOGIN_TITLE = "com.velnenor.swr30.voicenote.CHANGE_LOGIN_TITLE";

    public static final String EMPTY_STRING = "";
    public static final String SHARED_PREFERENCE_APPLICATION_ADDED =
            "com.velnenor.smartbadge.application.added";

    /**
     * Doubled by VoiceNoteUtils.escapePercent before a notebook name is used as a preference
     * summary.
     */
    public static final String SPECIAL_CHARACTER = "%";

    /**
     * Var VoiceNote LOG_TAG that defines the class name.
     */
    static final String LOG_TAG = VoiceNoteUtils.class.getSimpleName();

    /**
     * Var VoiceNote RETURN_MAIN_CONTROL_TIME.
     */
    static final int RETURN_MAIN_CONTROL_TIME = 2000;

    /**
     * Var VoiceNote maximum 5 minutes record.
     */
    static final int MAX_TIME_RECORD = 300000;

    /**
     * Var VoiceNote AUDIO_MIME_TYPE that defines Audio file format.
     */
    static final String AUDIO_MIME_TYPE = "audio/wav";
    
    static final String AUDIO_INTENT_NAME = "audio";

    /**
     * Var text not set.
     */
    static final String EMPTY_TEXT = "";

    /**
     * Var text String to checking the error type.
     */
    static final String ERROR_STRING = "error_string";

    /**
     * Var text String to checking the on permission denied intent.
     */
    static final String PERMISSIONS_REQUESTED =
            "com.velnenor.swr30.voicenote.permissions_requested";

}
