/*
 * Shows the app's preference screen and ties it to the Evernote session. It shows the login state
 * and the user name, fills the notebook list preference from the account, and stores the chosen
 * notebook's name and guid in the main shared preferences. Permission requests go to DialogHandler
 * as Messages; the handler is paused and resumed with the activity, and the request code is kept
 * across recreation. MainActivityReceiver gets broadcasts only between onResume and onPause. When
 * the user leaves by back or home, the result is RESULT_OK if logged in, otherwise
 * RESULT_CANCELED.
 */
package com.velnenor.swr30.voicenote.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.OnClientCallback;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.User;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;
import com.velnenor.permissiondialog.manager.PermissionHelper;
import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.app.VoiceNoteApp;
import com.velnenor.swr30.voicenote.dialog.DialogHandler;
import com.velnenor.swr30.voicenote.factory.IntentFactory;
import com.velnenor.swr30.voicenote.model.MainActivityModel;
import com.velnenor.swr30.voicenote.receiver.MainActivityReceiver;
import com.velnenor.swr30.voicenote.utils.LogUtils;
import com.velnenor.swr30.voicenote.utils.VoiceNoteConstants;
import com.velnenor.swr30.voicenote.utils.VoiceNoteUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VoiceNotePreferenceActivity extends PreferenceActivity {

    /**
     * Shows the permission dialogs from the Messages it is sent. It is paused in onPause and
     * resumed in onResume.
     */
    private DialogHandler mDialogHandler;

    /**
     * The code of the last permission request. It is saved in onSaveInstanceState and handed to
     * onConfigChanged when the activity is recreated.
     */
    private int mPermissionRequestCode;

    private MainActivityReceiver mBroadcastReceiver;

    private MainActivityModel mMainActivityModel;

    /**
     * Lets only one notebook request run at a time. Every way out of the request clears it again:
     * success, the exception callback and a transport exception.
     */
    private boolean mOnGoingNotebookRequest = false;

    /**
     * The notebooks from the last successful response. saveNotebookGuid looks up a name in this
     * list to find its guid.
     */
    private List<Notebook> mNotebooks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.eugene_preferences_layout);
        addPreferencesFromResource(R.xml.preferences);
        PermissionHelper permissionHelper = new PermissionHelper(this);
        mDialogHandler = new DialogHandler(this, permissionHelper);
        mMainActivityModel = new MainActivityModel(this);
        // A non-null state means the activity is being recreated, so the dialog handler is told
        // which request was pending.
        if (savedInstanceState != null) {
            int savedRequestCode = savedInstanceState.getInt(VoiceNoteConstants.PERMISSION_REQUEST_CODE);
            mDialogHandler.onConfigChanged(savedRequestCode);
        }
        //Receive a intent to open the permission dialog
        if (getIntent() != null
                && VoiceNoteConstants.INTENT_OPEN_DIALOG_PERMISSION.equals(getIntent().getAction())) {
            openPermissionDialog(getIntent());
            // Clearing the action stops later checks of this same intent from matching the
            // open-dialog action again.
            getIntent().setAction(null);
        }
        //set the actionbar to go back
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mBroadcastReceiver = new MainActivityReceiver(mMainActivityModel, this);
        // When logged in, the cached name is shown and both remote requests start. When logged
        // out, the title asks for login and the check box is unmarked.
        if (VoiceNoteUtils.getEvernoteInstance().isLoggedIn()) {
            mMainActivityModel.getLoginPreference().setTitle(
                    this.getString(R.string.VN_PREFERENCES_LOGGED_IN));
            setUserName();
            populateListPreference();
            VoiceNoteUtils.setListPreferenceSummary(this);
        } else {
            mMainActivityModel.getLoginPreference().setTitle(
                    this.getString(R.string.VN_PREFERENCES_LOG_IN));
            VoiceNoteUtils.setCheckBoxMarked(false, this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putInt(VoiceNoteConstants.PERMISSION_REQUEST_CODE, mPermissionRequestCode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Open the permission dialog.
     * 
     * @param intent the intent.
     */
    private void openPermissionDialog(Intent intent) {

        // The action is checked here as well because both onCreate and onNewIntent call this. A
        // dialog opens only when the intent has extras and VoiceNoteUtils reports at least one
        // permission still denied.
        if (VoiceNoteConstants.INTENT_OPEN_DIALOG_PERMISSION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                ArrayList<String> permissionDenied = VoiceNoteUtils.permissionDenied();
                if (!permissionDenied.isEmpty()) {
                    String[] permissionNames = permissionDenied.toArray(new String[permissionDenied
                            .size()]);
                    handlePermissionRequest(VoiceNoteConstants.REQUEST_ASK_PERMISSION,
                            permissionNames);
                }
                extras.clear();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        if (VoiceNoteConstants.INTENT_OPEN_DIALOG_PERMISSION.equals(intent.getAction())) {
            LogUtils.d("onNewIntent:", VoiceNoteConstants.INTENT_OPEN_DIALOG_PERMISSION);
            openPermissionDialog(intent);
            intent.setAction(null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        // Home sets the result before finish so that the caller gets it. Every item, home
        // included, still goes on to super.onOptionsItemSelected.
        switch (item.getItemId()) {
            case android.R.id.home:
                setResultAccordingToLoginStatus();
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Dialog requests held while paused are shown now.
        mDialogHandler.resume();
        registerReceiver();
    }

    @Override
    protected void onPause() {

        super.onPause();
        // This undoes the registration made in onResume, so the receiver is active only while the
        // screen is in the foreground.
        unregisterReceiver(mBroadcastReceiver);
        mDialogHandler.pause();
    }

    @Override
    public void onBackPressed() {

        // The result is set before super.onBackPressed, because that call finishes the activity.
        setResultAccordingToLoginStatus();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful sign-in result refreshes the login state, the title, the name and the
        // notebooks.
        if (requestCode == EvernoteSession.REQUEST_CODE_OAUTH && resultCode == RESULT_OK) {
            VoiceNoteUtils.setCheckBoxMarked(VoiceNoteUtils.getEvernoteInstance().isLoggedIn(),
                    VoiceNotePreferenceActivity.this);
            mMainActivityModel.getLoginPreference().setTitle(
                    getString(R.string.VN_PREFERENCES_LOGGED_IN));
            setUserName();
            populateListPreference();
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The two arrays line up by index. For example, permissions [A, B] with results [granted,
        // denied] gives [B]. When every permission is granted, no Message is sent.
        ArrayList<String> permissionsNeeded = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                permissionsNeeded.add(permissions[i]);
            }
        }
        if (!permissionsNeeded.isEmpty()) {
            // This message carries the still-denied permissions to the dialog handler.
            Message message = Message.obtain(mDialogHandler,
                    VoiceNoteConstants.MESSAGE_CONTINUE_SETTINGS,
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]));
            mDialogHandler.sendMessage(message);
        }
    }

    /**
     * Set what the result will be.
     */
    private void setResultAccordingToLoginStatus() {

        if (VoiceNoteUtils.getEvernoteInstance().isLoggedIn()) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Set the user name.
     */
    private void setUserName() {

        // The cached name from the default shared preferences is shown at once, if there is one.
        // The remote getUser call then refreshes the stored name.
        String userName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString(getString(R.string.VN_PREFERENCE_KEY_USERNAME), null);
        if (userName != null) {
            mMainActivityModel.getLoginPreference().setSummary(userName);
        }
        try {
            VoiceNoteUtils.getEvernoteInstance().getClientFactory().createUserStoreClient()
                    .getUser(new OnClientCallback<User>() {

                @Override
                public void onException(Exception exception) {

                    LogUtils.d(
                            VoiceNoteConstants.LOG_TAG,
                            "OnException: " + exception);
                }

                @Override
                public void onSuccess(User data) {

                    // The check runs again because the callback arrives later, and the user may
                    // have logged out in the meantime.
                    if (VoiceNoteUtils.getEvernoteInstance().isLoggedIn()) {
                        VoiceNoteUtils
                                .setInfoSharedPreference(VoiceNoteApp.getAppContext().getString(
                                        R.string.VN_PREFERENCE_KEY_USERNAME), data.getUsername(),
                                        VoiceNoteApp.getMainPreference());
                        // The new name reaches the screen through a broadcast built by
                        // IntentFactory. It is not set on the preference here.
                        sendBroadcast(IntentFactory.setSummaryLogin(data.getUsername()));
                    }
                }
            });
        } catch (TException e) {
            // A failure to create the client or to start the call is only logged. The cached
            // summary stays in place.
            LogUtils.e(VoiceNoteConstants.LOG_TAG, e.toString());
        } catch (IllegalStateException e) {
            LogUtils.e(VoiceNoteConstants.LOG_TAG, e.toString());
        }
    }

    /**
     * Handle the permission request.
     * 
     * @param requestCode the code request.
     * @param permission the permission array.
     */
    public void handlePermissionRequest(int requestCode, String... permission) {

        mPermissionRequestCode = requestCode;
        // The Message carries the request code as arg1, 0 as arg2, and the permission array as
        // obj.
        Message message = Message.obtain(mDialogHandler,
                VoiceNoteConstants.MESSAGE_ASK_PERMISSION, requestCode, 0, permission);
        mDialogHandler.sendMessage(message);
    }

    /**
     * Populate the list of notebooks.
     */
    private void populateListPreference() {

        // A call made while a request is still running does nothing at all, not even showing the
        // loading widget.
        if (!mOnGoingNotebookRequest) {
            mOnGoingNotebookRequest = true;
            final ListPreference notebookListPref = mMainActivityModel.getNoteBookListPreference();
            // The progress-bar widget is shown and the preference is disabled while the list
            // loads. A final call to updatePreferenceStateAndWidget with layout 0 removes the
            // widget.
            updatePreferenceStateAndWidget(notebookListPref,
                    R.layout.loading_progress_bar, false);
            VoiceNoteUtils.setListPreferenceEntries(VoiceNotePreferenceActivity.this);
            try {
                VoiceNoteUtils.getEvernoteInstance().getClientFactory().createNoteStoreClient()
                        .listNotebooks(new OnClientCallback<List<Notebook>>() {

                    @Override
                    public void onSuccess(List<Notebook> notebooks) {

                        // Prevent unexpected states.
                        if (VoiceNoteUtils.getEvernoteInstance().isLoggedIn()) {
                            mMainActivityModel.setNotebookList(notebooks);
                            mNotebooks = notebooks;
                            Context context = VoiceNoteApp.getAppContext();
                            // Sets drop duplicate names and keep no order, so the entries show in
                            // the set's iteration order, not the server's order.
                            Set<String> notebookList = new HashSet<String>();
                            Set<String> notebookGuidList = new HashSet<String>();
                            Notebook defaultNotebook = null;
                            String[] notebookAsArray;
                            for (Notebook item : notebooks) {
                                notebookList.add(item.getName());
                                notebookGuidList.add(item.getGuid());
                                if (item.isDefaultNotebook()) {
                                    // If more than one notebook is flagged as default, the last
                                    // one in the list wins.
                                    defaultNotebook = item;
                                }
                            }
                            VoiceNoteUtils.setInfoSharedPreference(context
                                    .getString(R.string.VN_PREFERENCE_KEY_NOTEBOOK_LIST),
                                    notebookList, VoiceNoteApp.getMainPreference());
                            VoiceNoteUtils.setInfoSharedPreference(context
                                    .getString(R.string.VN_PREFERENCE_KEY_NOTEBOOK_GUID_LIST),
                                    notebookGuidList, VoiceNoteApp.getMainPreference());
                            // This runs after the new name list is stored. It removes the saved
                            // notebook name and guid if that name is no longer among the account's
                            // notebooks.
                            checkListPreferenceSummary();
                            Notebook lastSelectedNotebook = VoiceNoteUtils
                                    .getLastSelectedNotebook(context,
                                            VoiceNoteApp.getMainPreference());
                            // With no notebook saved and a default present, the default becomes
                            // the saved notebook and its guid is stored too. A saved notebook
                            // instead replaces the default as the one shown and selected.
                            if (lastSelectedNotebook == null && defaultNotebook != null
                                    && !mNotebooks.contains(lastSelectedNotebook)) {
                                VoiceNoteUtils.setInfoSharedPreference(context
                                        .getString(R.string.VN_PREFERENCE_KEY_NOTEBOOK),
                                        defaultNotebook.getName(), VoiceNoteApp.getMainPreference());
                                saveNotebookGuid(defaultNotebook.getName());
                            } else if (lastSelectedNotebook != null) {
                                defaultNotebook = lastSelectedNotebook;
                            }
                            notebookAsArray = notebookList.toArray(new String[notebookList.size()]);
                            notebookListPref.setEnabled(true);
                            notebookListPref.setEntries(notebookAsArray);
                            notebookListPref.setEntryValues(notebookAsArray);
                            // ListPreference runs its summary through String.format, so a bare
                            // percent sign in a notebook name would be read as a format specifier.
                            // The name therefore goes through escapePercent first.
                            notebookListPref.setSummary(VoiceNoteUtils.escapePercent(defaultNotebook.getName()));
                            // findIndexOfValue looks up the name among the entry values set just
                            // above. It returns -1 when the name is not there.
                            notebookListPref.setValueIndex(mMainActivityModel
                                    .getNoteBookListPreference().findIndexOfValue(
                                            defaultNotebook.getName()));
                        }
                        // The preference is enabled again only if the user is still logged in.
                        // Passing 0 removes the loading widget.
                        final boolean loggedIn = VoiceNoteUtils.getEvernoteInstance().isLoggedIn();
                        updatePreferenceStateAndWidget(notebookListPref, 0, loggedIn);
                        mOnGoingNotebookRequest = false;
                    }

                    @Override
                    public void onException(Exception exception) {

                        final boolean loggedIn = VoiceNoteUtils.getEvernoteInstance().isLoggedIn();
                        updatePreferenceStateAndWidget(notebookListPref, 0, loggedIn);
                        mOnGoingNotebookRequest = false;
                    }
                });
            } catch (TTransportException e) {
                // This path does the same clean-up as the exception callback, so the guard is
                // cleared and the loading widget goes away.
                final boolean loggedIn = VoiceNoteUtils.getEvernoteInstance().isLoggedIn();
                updatePreferenceStateAndWidget(notebookListPref, 0, loggedIn);
                LogUtils.e(VoiceNoteConstants.LOG_TAG, "TTransportException: " + e);
                mOnGoingNotebookRequest = false;
            }
        }
    }

    /**
     * Update the state of the preference.
     * 
     * @param pref Represent the preference.
     * @param layoutResource Represent the layout resource.
     * @param enabled Whether the preference is enabled.
     */
    private void updatePreferenceStateAndWidget(Preference pref, int layoutResource,
            boolean enabled) {

        // A null preference is skipped without error.
        if (pref != null) {
            pref.setWidgetLayoutResource(layoutResource);
            pref.setEnabled(enabled);
        }
    }

    /**
     * Register the Broadcast Receiver.
     */
    private void registerReceiver() {

        // Only these four actions reach MainActivityReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(VoiceNoteConstants.INTENT_CHECK_BOX_MARKED);
        intentFilter.addAction(VoiceNoteConstants.INTENT_CLEAR_PREFERENCES);
        intentFilter.addAction(VoiceNoteConstants.INTENT_CHANGE_LOGIN_TITLE);
        intentFilter.addAction(VoiceNoteConstants.INTENT_SET_SUMMARY_TEXT_PREFERENCE_LOGIN);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Save the notebook guid.
     * 
     * @param name the name of the selected notebook.
     */
    private void saveNotebookGuid(String name) {

        // If no notebooks have been loaded, nothing is stored. If two notebooks share the name,
        // the guid of the last match is the one kept.
        if (mNotebooks != null) {
            for (Notebook item : mNotebooks) {
                if (item.getName().equals(name)) {
                    VoiceNoteUtils.setInfoSharedPreference(VoiceNoteApp.getAppContext().getString(
                            R.string.VN_PREFERENCE_KEY_NOTEBOOK_GUID), item.getGuid(),
                            VoiceNoteApp.getMainPreference());
                }
            }
        }
    }

    /**
     * Checked where the selected notebook is part of the list, if is not the summary will be
     * cleaned.
     */
    private void checkListPreferenceSummary() {

        Set<String> notebookList = VoiceNoteApp.getMainPreference().getStringSet(
                VoiceNoteApp.getAppContext().getString(R.string.VN_PREFERENCE_KEY_NOTEBOOK_LIST),
                null);
        String lastNotebook = VoiceNoteApp.getMainPreference().getString(
                VoiceNoteApp.getAppContext().getString(R.string.VN_PREFERENCE_KEY_NOTEBOOK), null);
        // The keys are removed only when both values are stored and the saved name is not in the
        // list. For example, the saved name "Work" against the list {"Home"} clears both the name
        // key and the guid key.
        if (lastNotebook != null && notebookList != null) {
            if (!notebookList.contains(lastNotebook)) {
                List<String> list = new ArrayList<String>();
                list.add(VoiceNoteApp.getAppContext()
                        .getString(R.string.VN_PREFERENCE_KEY_NOTEBOOK));
                list.add(VoiceNoteApp.getAppContext().getString(
                        R.string.VN_PREFERENCE_KEY_NOTEBOOK_GUID));
                VoiceNoteUtils.cleanSharedPreference(list);
            }
        }
    }
}
