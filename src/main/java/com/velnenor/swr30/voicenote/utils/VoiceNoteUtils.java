package com.velnenor.swr30.voicenote.utils;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.evernote.client.android.EvernoteSession;
import com.evernote.edam.type.Notebook;
import com.velnenor.permissiondialog.manager.PermissionHelper;
import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.app.VoiceNoteApp;
import com.velnenor.swr30.voicenote.control.VoiceNoteErrorControl;
import com.velnenor.swr30.voicenote.control.VoiceNoteMainControl;
import com.velnenor.swr30.voicenote.control.api.ControlManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This class represents an utility methods for the VoiceNote.
 */
public class VoiceNoteUtils {

    /**
     * evernoteSession object as singleton
     */
    private static EvernoteSession sEvernoteSession = null;

    /**
     * Constructor that private not used.
     */
    private VoiceNoteUtils() {
    }

    /**
     * get evernote instance as singleton
     * @return instance of the evernote
     */
    public static EvernoteSession getEvernoteInstance() {
        // Built once from the constants on first call. Later calls return the same session, so
        // changed constants take effect only in a new process.
        if (sEvernoteSession == null) {
            sEvernoteSession = EvernoteSession.getInstance(VoiceNoteApp.getAppContext(), VoiceNoteConstants.CONSUMER_KEY,
                    VoiceNoteConstants.CONSUMER_SECRET, VoiceNoteConstants.EVERNOTE_SERVICE,
                    VoiceNoteConstants.SUPPORT_APP_LINKED_NOTEBOOKS);
        }
        return sEvernoteSession;
    }

    /**
     * Checks the free space of the external storage, counted in whole megabytes.
     * @return true if more than 10 whole megabytes are free, otherwise false
     */
    public static boolean hasMoreThanTenMegabytesFree() {
        final int megabyte = 1024 * 1024;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are cast to long so the product does not overflow int. For example,
        // 2,000,000 blocks of 4096 bytes is 8,192,000,000 bytes, and / 1,048,576 = 7812 MB.
        final long availableSpace =
                (long) stat.getAvailableBlocks() * (long) stat.getBlockSize() / megabyte;
        // Integer division truncates, so anything just under 11 MB reads as 10 and returns false;
        // true starts at 11 whole MB.
        return (availableSpace > 10);
    }

    /**
     * Check if the application has the notebook guid and name which notes will be target for saving
     * @param context
     *            the application context to retrieve
     * @param preferences
     *            getting the name and guid of the notebook
     * @return Notebook of the notes
     */
    public static Notebook getLastSelectedNotebook(final Context context,
            final SharedPreferences preferences) {

        final String notebookGuidName =
                context.getString(R.string.VN_PREFERENCE_KEY_NOTEBOOK_GUID);
        final String notebookName = context.getString(R.string.VN_PREFERENCE_KEY_NOTEBOOK);

        // Both keys must be present; if either is missing the result is null.
        if (preferences.contains(notebookName)
                && preferences.contains(notebookGuidName)) {
            Notebook notebook = new Notebook();
            notebook.setGuid(preferences.getString(notebookGuidName, null));
            notebook.setName(preferences.getString(notebookName, null));
            // The isSet flags follow whether each stored string is non-null.
            notebook.setNameIsSet(notebook.getName() != null);
            notebook.setGuidIsSet(notebook.getGuid() != null);
            return notebook;
        }
        return null;
    }

    /**
     * start error control with a string
     * @param controlManager
     *            the manager that holds the smart extension object
     * @param errorMessage
     *            the error message
     */
    public static void startErrorControl(final ControlManager controlManager,
            final String errorMessage) {
        Intent errorIntent = new Intent(VoiceNoteApp.getAppContext(),
                        VoiceNoteErrorControl.class);
        // The error control reads the message back under ERROR_STRING.
        errorIntent.putExtra(VoiceNoteConstants.ERROR_STRING, errorMessage);
        controlManager.startControl(errorIntent);
    }

    /**
     * start main control with a string
     * @param controlManager
     *            the manager that holds the smart extension object
     */
    public static void startMainControl(final ControlManager controlManager) {
        Intent mainIntent = new Intent(VoiceNoteApp.getAppContext(),
                VoiceNoteMainControl.class);
        controlManager.startControl(mainIntent);
    }

    /**
     * Creates the path for the non-uploaded files.
     *
     * @return the path of the non-uploaded and null if not created
     */
    public static String getNonUploadedNetworkPath() {
        // Example result: <external storage>/VoiceNote/NonUploaded/Network.
        String path = null;
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        File voicenoteFile =
                new File(sdcard + "/" + VoiceNoteConstants.VOICENOTE_PATH + "/"
                        + VoiceNoteConstants.VOICENOTE_NON_UPLOADED_PATH + "/"
                        + VoiceNoteConstants.VOICENOTE_NON_UPLOADED_NETWORK);
        // mkdirs returns false when the directory already exists, so isDirectory covers that case.
        // Null means neither holds, for example when a file has that name or storage cannot be
        // written.
        if (voicenoteFile.mkdirs() || voicenoteFile.isDirectory()) {
            path = voicenoteFile.getAbsolutePath();
        }
        return path;
    }

    /**
     * Creates the path for the non-uploaded files.
     *
     * @return the path of the non-uploaded and null if not created
     */
    public static String getNonUploadedCommonPath() {
        String path = null;
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        File voicenoteFile =
                new File(sdcard + "/" + VoiceNoteConstants.VOICENOTE_PATH + "/"
                        + VoiceNoteConstants.VOICENOTE_NON_UPLOADED_PATH + "/"
                        + VoiceNoteConstants.VOICENOTE_NON_UPLOADED_COMMON);
        // Same rule as getNonUploadedNetworkPath, ending in NonUploaded/Common.
        if (voicenoteFile.mkdirs() || voicenoteFile.isDirectory()) {
            path = voicenoteFile.getAbsolutePath();
        }
        return path;
    }

    /**
     * Method get the last recorded path it should be used when the devices connect again with the
     * smart extension
     * @return path of the last recorded file
     */
    public static String getLastRecordedPath() {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(VoiceNoteApp.getAppContext());
        // Returns "" when no path has been saved; VoiceNoteSharedPreferenceHelper writes this key.
        String notePath = "";
        if (preferences != null) {
            notePath =
                    preferences
                            .getString(
                                    VoiceNoteApp.getAppContext().getString(
                                            R.string.VN_PREFERENCE_KEY_SAVE_LAST_AUDIO_PATH), "");
        }
        return notePath;
    }

    /**
     * delete specific file from the specific path
     * @param fileToDelete file that to be deleted from memory
     */
    public static void deleteFile(String fileToDelete) {
        if (fileToDelete != null) {
            File deleteFile = new File(fileToDelete);
            if (deleteFile.exists()) {
                // The delete result is ignored, so a failed delete passes silently.
                deleteFile.delete();
            }
        }
    }

    /**
     * delete the files in the VoiceNote folder, all but one
     * @param fileToKeep file that not to be deleted from memory
     */
    public static void deleteFilesFromPath(String fileToKeep) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File voicenoteFile = new File(path + "/" + VoiceNoteConstants.VOICENOTE_PATH);
        // mkdir creates only the last level. Only plain files directly inside VoiceNote are
        // deleted; subfolders such as NonUploaded and their contents are kept.
        if (voicenoteFile.mkdir() || voicenoteFile.isDirectory()) {
            File[] deleteFiles = voicenoteFile.listFiles();
            if ((deleteFiles != null) && (deleteFiles.length > 0)) {
                for (int i = 0; i < deleteFiles.length; i++) {
                    if ((deleteFiles[i] != null) && deleteFiles[i].exists()) {
                        // Compared with the absolute path, so fileToKeep must be absolute to be
                        // spared; null spares nothing.
                        if (!TextUtils.equals(deleteFiles[i].getAbsolutePath(), fileToKeep)) {
                            if (!deleteFiles[i].isDirectory()) {
                                deleteFiles[i].delete();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * delete all files from directory
     * @param path represent the directory need to be deleted
     */
    public static void deleteFilesFromDirectory(String path) {
        File voicenoteFile = new File(path);
        // Only direct children are deleted. File.delete cannot remove a non-empty subdirectory, so
        // it stays.
        if (voicenoteFile.exists() && voicenoteFile.isDirectory()) {
            File[] files = voicenoteFile.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].exists()) {
                        files[i].delete();
                    }
                }
            }
        }
    }

    /**
     * Saving the file if the account has not uploaded the file
     * @param lastRecordedPath last recorded path of the voice note
     * @param nonUploadedPath path to the non uploaded file to copy in it
     */
    public static void copyFile(File lastRecordedPath, File nonUploadedPath) {
        FileChannel src = null;
        FileChannel dst = null;
        try {
            src = new FileInputStream(lastRecordedPath).getChannel();
            // FileOutputStream empties an existing destination before the copy starts.
            dst = new FileOutputStream(nonUploadedPath).getChannel();
            // Copies from position 0 for the size the source has at this moment.
            dst.transferFrom(src, 0, src.size());
        }
        catch (FileNotFoundException e) {
            LogUtils.d(VoiceNoteConstants.LOG_TAG, "FileNotFoundException: " + e);
        }
        catch (IOException e) {
            LogUtils.d(VoiceNoteConstants.LOG_TAG, "IOException: " + e);
            // A partial copy is no backup: removed, so it is neither retried nor kept as one.
            nonUploadedPath.delete();
        }
        finally {
            // Each channel is closed in its own try, so a failure closing src still lets dst
            // close.
            if (src != null) {
                try {
                    src.close();
                }
                catch (IOException e) {
                    LogUtils.d(VoiceNoteConstants.LOG_TAG, "IOException: " + e);
                }
            }
            if (dst != null) {
                try {
                    dst.close();
                }
                catch (IOException e) {
                    LogUtils.d(VoiceNoteConstants.LOG_TAG, "IOException: " + e);
                }
            }
        }
    }

    /**
     * creating notification to the device and change after the app change
     * it is used from the receiver of the VoiceNote application when not having an controlSession
     * @param header header of the notification
     * @param summaryText summary the notification
     * @param intent intent can be null it is the intent that will be started after user action
     * on the notification which refers the app
     */
    public static void createNotification(String header, String summaryText, PendingIntent intent) {
        NotificationManager notificationManager =
                (NotificationManager) VoiceNoteApp.getAppContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);
        Bitmap icon = BitmapFactory.decodeResource(VoiceNoteApp.getAppContext().getResources(),
                R.drawable.vn_device_launcher);

        Notification.Builder builder =
                new Notification.Builder(VoiceNoteApp.getAppContext())
                        .setSmallIcon(R.drawable.vn_device_launcher)
                        .setLargeIcon(icon)
                        .setContentTitle(header)
                        .setContentText(
                                summaryText)
                        .setStyle(new Notification.BigTextStyle().bigText(summaryText))
                        .setAutoCancel(true);

        // With no intent, tapping the notification opens nothing.
        if (intent != null) {
            builder.setContentIntent(intent);
        }
        // The fixed ID means a later call updates the shown notification instead of adding one.
        notificationManager.notify(VoiceNoteConstants.VOICE_NOTE_NOTIFICATION_ID, builder.build());
    }

    /**
     * check which permission was denied by the user and add it to a string array
     * @return array with the denied permissions
     */
    public static ArrayList<String> permissionDenied() {
        PermissionHelper permissionHelper = new PermissionHelper(VoiceNoteApp.getAppContext());
        final ArrayList<String> permissionList = new ArrayList<String>();
        boolean isWritePermissionGranted =
                permissionHelper.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean isRecordPermissionGranted =
                permissionHelper.isPermissionGranted(Manifest.permission.RECORD_AUDIO);
        // RECORD_AUDIO is listed before WRITE_EXTERNAL_STORAGE; an empty list means both are
        // granted.
        if (!isRecordPermissionGranted) {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!isWritePermissionGranted) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissionList;

    }

    /**
     * Stores the value in the shared preferences under the given key.
     * @param tag
     *            the key of the shared preference
     * @param value
     *            value to enter to the shared Preferences
     * @param preference
     *            Shared Preferences
     */
    public static void setInfoSharedPreference(String tag, Object value,
            SharedPreferences preference) {
        SharedPreferences.Editor editor = preference.edit();
        // Types other than these five are skipped without error, and apply still runs.
        if (value != null) {
            if (value instanceof String) {
                editor.putString(tag, (String) value);
            }
            else if (value instanceof Long) {
                editor.putLong(tag, (Long) value);
            }
            else if (value instanceof Boolean) {
                editor.putBoolean(tag, (Boolean) value);
            }
            else if (value instanceof Integer) {
                editor.putInt(tag, (Integer) value);
            }
            else if (value instanceof Set<?>) {
                // The cast is unchecked; the set's elements are taken to be Strings.
                editor.putStringSet(tag, (Set<String>) value);
            }
        }
        else {
            // Android treats putString with null as removing the key.
            editor.putString(tag, null);
        }
        editor.apply();
    }

    /**
     * this method to set the summary to the notebook preference from the shared preference
     * @param settingsActivity the pass Activity
     */
    public static void setListPreferenceSummary(PreferenceActivity settingsActivity) {
        if (settingsActivity != null) {
            String checkPrefNotebook =
                    VoiceNoteApp.getMainPreference().getString(
                            VoiceNoteApp.getAppContext().getString(
                                    R.string.VN_PREFERENCE_KEY_NOTEBOOK), null);
            ListPreference listPreference =
                    (ListPreference) settingsActivity.findPreference(VoiceNoteApp.getAppContext()
                            .getString(
                                    R.string.VN_PREFERENCE_KEY_NOTEBOOK));

            // The summary appears only when a notebook name is stored and the session is logged
            // in; otherwise it is cleared.
            if ((checkPrefNotebook != null) && (getEvernoteInstance().isLoggedIn())) {
                listPreference.setSummary(escapePercent(checkPrefNotebook));
            }
            else {
                listPreference.setSummary(VoiceNoteConstants.EMPTY_STRING);
            }
        }
    }

    /**
     * replace the special characters with their escaped form
     * @param notebookName name of the notebook
     * @return the notebook name with the special character escaped
     */
    public static CharSequence escapePercent(String notebookName) {
        // Escape every % as %% so the summary shows it literally
        // ex : VoiceNote%Test -> VoiceNote%%Test then the real string of the notebook
        String returnString = notebookName;
        // Callers must pass a non-null string; setListPreferenceSummary checks before calling.
        // Strings without % come back unchanged.
        if (notebookName.contains(VoiceNoteConstants.SPECIAL_CHARACTER)) {
            returnString = notebookName.replace(VoiceNoteConstants.SPECIAL_CHARACTER,
                    VoiceNoteConstants.SPECIAL_CHARACTER.concat(VoiceNoteConstants.SPECIAL_CHARACTER));
        }
        return returnString;
    }

    /**
     * @param settingsActivity the pass activity
     * this method to set the entries and entry value to the notebook preferences from the shared preferences
     */
    public static void setListPreferenceEntries(PreferenceActivity settingsActivity) {
        WeakReference<PreferenceActivity> activityReference = new WeakReference<PreferenceActivity>(
                settingsActivity);
        // settingsActivity is still held as a parameter, so this check fails only when it was
        // passed as null.
        if (activityReference.get() != null) {
            Set<String> checkPrefNotebooksList =
                    VoiceNoteApp.getMainPreference().getStringSet(
                            settingsActivity.getString(R.string.VN_PREFERENCE_KEY_NOTEBOOK_LIST),
                            null);
            if (checkPrefNotebooksList != null) {
                ListPreference listPreference =
                        (ListPreference) settingsActivity
                                .findPreference(VoiceNoteApp.getAppContext()
                                        .getString(R.string.VN_PREFERENCE_KEY_NOTEBOOK));
                // Entries and values come from the same array, so the displayed name is also the
                // stored value. Display order is the set's iteration order.
                listPreference.setEntries(checkPrefNotebooksList
                        .toArray(new CharSequence[] {}));
                listPreference.setEntryValues(checkPrefNotebooksList
                        .toArray(new CharSequence[] {}));
                String entryNoteBookValue =
                        VoiceNoteApp.getMainPreference().getString(
                                VoiceNoteApp.getAppContext().getString(
                                        R.string.VN_PREFERENCE_KEY_NOTEBOOK),
                                null);
                // The selection is restored only when the stored name is still in the list;
                // otherwise the preference keeps its current value.
                if ((entryNoteBookValue != null) && checkPrefNotebooksList.contains(entryNoteBookValue)) {
                    listPreference.setValue(entryNoteBookValue);
                }

            }
        }
    }

    /**
     * @param login true to set the checkbox to be checked false for unchecked
     * @param settingsActivity the pass activity for the checkbox to be set
     * set the check box to checked or unchecked
     */
    public static void setCheckBoxMarked(boolean login, PreferenceActivity settingsActivity) {
        CheckBoxPreference cbxLogin = (CheckBoxPreference) settingsActivity
                .findPreference(settingsActivity.getString(R.string.VN_PREFERENCE_KEY_EXTENSION_LOGGIN));
        cbxLogin.setChecked(login);
    }

    /**
     * @param list of keys to remove all preferences from SharedPreferences
     */
    public static void cleanSharedPreference(List<String> list) {
        // An empty list still commits, with no changes.
        SharedPreferences.Editor editor = VoiceNoteApp.getMainPreference().edit();
        for (String key : list) {
            editor.remove(key);
        }
        // commit writes synchronously, unlike apply elsewhere in this class, so the keys are gone
        // from disk when it returns.
        editor.commit();
    }
}
