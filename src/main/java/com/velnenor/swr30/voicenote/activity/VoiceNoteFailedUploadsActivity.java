/*
 * Lists the files left in the non-uploaded folder as a checkable list and lets the user upload or
 * delete the checked ones. displayListView reloads the folder from disk and rebuilds the adapter
 * each time the list must change. getSelectedItems copies the checked items into mSelectedFiles,
 * which both actions then walk. Uploads run one at a time: uploadItem starts an UploadTask for the
 * entry at mCurrentUpload, and the listener's success callback calls uploadItem again for the next
 * one, so mSelectedFiles and mCurrentUpload are shared between the button handlers and the
 * asynchronous callbacks.
 */
package com.velnenor.swr30.voicenote.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.adapter.CustomAdapter;
import com.velnenor.swr30.voicenote.listener.UploadListener;
import com.velnenor.swr30.voicenote.model.ListItem;
import com.velnenor.swr30.voicenote.task.UploadTask;
import com.velnenor.swr30.voicenote.utils.LogUtils;
import com.velnenor.swr30.voicenote.utils.VoiceNoteUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Represent a class to deal with Eugene failed uploads activity.
 */
public class VoiceNoteFailedUploadsActivity extends Activity {

    private static final String LOG_TAG = VoiceNoteFailedUploadsActivity.class.getSimpleName();

    /**
     * Represent the upload button.
     */
    private Button mUploadButton;

    /**
     * Represent the delete button.
     */
    private Button mDeleteButton;

    /**
     * Represent the list view.
     */
    private ListView mListView;

    /**
     * Represent a list of files that were not uploaded.
     */
    private ArrayList<ListItem> mNonUploadedFiles;

    /**
     * Represent the adapter of the list view.
     */
    private CustomAdapter mDataAdapter = null;

    /**
     * Represent the selected files by the user.
     */
    private ArrayList<ListItem> mSelectedFiles = new ArrayList<ListItem>();

    /**
     * Represent the file that is being upload.
     */
    private int mCurrentUpload = -1;

    /**
     * Receives the result of each UploadTask. A success moves on to the next selected file. An
     * error ends the batch at once, so any files after the failed one are not tried; the list is
     * reloaded and the buttons, the spinner and the selection are reset, as at the normal end of a
     * batch.
     */
    private UploadListener mListener = new UploadListener() {

        @Override
        public void onUploadSuccess(int itemPosition) {

            LogUtils.d(LOG_TAG, "onUpload Finish");
            uploadItem();
        }

        @Override
        public void onUploadError() {
            displayListView();
            setProgressBarIndeterminateVisibility(false);
            mUploadButton.setEnabled(true);
            mDeleteButton.setEnabled(true);
            mSelectedFiles.clear();
            // Only the check boxes of rows currently on screen are unchecked. The list that
            // displayListView just rebuilt already starts with every item unselected.
            clearCheckbox();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the window refuses the feature.
        // The spinner starts hidden and is shown only while an upload batch runs.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);
        setProgressBarIndeterminate(true);
        setContentView(R.layout.voicenote_failed_uploads_activity);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mListView = (ListView)findViewById(R.id.listView1);
        displayListView();
        // createButtons must run before setClicks, because setClicks attaches listeners to the two
        // fields it fills.
        createButtons();
        setClicks();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Display all the files in the listview.
     */
    private void displayListView() {

        getNonUploadedCommon();
        // A missing or empty folder shows the no_files view and hides both the list and the row
        // that holds the buttons.
        if (mNonUploadedFiles != null && mNonUploadedFiles.size() > 0) {
            findViewById(R.id.no_files).setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            findViewById(R.id.linearlayout).setVisibility(View.VISIBLE);
            mDataAdapter = new CustomAdapter(mNonUploadedFiles, this);
            mListView.setAdapter(mDataAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // A tap toggles the selected flag on the model item. notifyDataSetChanged
                    // redraws the rows so that the check box follows the flag.
                    boolean check = mDataAdapter.getItem(position).isSelected();
                    mDataAdapter.getItem(position).setSelected(!check);
                    mDataAdapter.notifyDataSetChanged();
                }
            });
        } else {
            findViewById(R.id.no_files).setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            findViewById(R.id.linearlayout).setVisibility(View.GONE);
        }
    }

    /**
     * Clear all the items that was selected by the user.
     */
    private void clearCheckbox() {

        // getChildCount counts only the row views attached right now, not every item in the
        // adapter.
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View v = mListView.getChildAt(i);
            CheckBox checkBox = (CheckBox)v.findViewById(R.id.ckb_selected);
            checkBox.setChecked(false);
        }

    }

    /**
     * Get all the files that are inside the not uploaded folder.
     */
    private void getNonUploadedCommon() {

        File[] files = null;
        String path = VoiceNoteUtils.getNonUploadedCommonPath();
        File directory;
        if (path != null) {
            directory = new File(path);
            // mkdirs returns true only when it creates the folder, so isDirectory covers a folder
            // that already exists. If no folder results, files stays null and the list is not
            // rebuilt.
            if (directory.mkdirs() || directory.isDirectory()) {
                files = directory.listFiles();
            }
        }
        if (files != null) {
            mNonUploadedFiles = new ArrayList<ListItem>();
            ListItem item;
            for (int i = 0; i < files.length; i++) {
                // Each file starts unselected and carries its index in the listing.
                item = new ListItem(files[i].getName(), false, files[i], i);
                mNonUploadedFiles.add(item);
            }
        }
    }

    /**
     * Find the upload and delete button.
     */
    private void createButtons() {

        mUploadButton = (Button)findViewById(R.id.updateButton);
        mDeleteButton = (Button)findViewById(R.id.deleteButton);
    }

    /**
     * Add a click listener to each button.
     */
    private void setClicks() {

        mUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                uploadItems();
            }
        });

        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                deleteItems();
            }
        });
    }

    /**
     * Upload all the items selected.
     */
    private void uploadItems() {

        mUploadButton.setEnabled(false);
        mDeleteButton.setEnabled(false);
        setProgressBarIndeterminateVisibility(true);
        // The index is reset to -1 because uploadItem increments before it reads. With two
        // selected files it goes to 0 and then 1, then 2, which is past the last index 1 and ends
        // the batch.
        mCurrentUpload = -1;
        // getSelectedItems appends and does not clear. The list is emptied only when a batch ends
        // or fails and after a delete.
        getSelectedItems();
        uploadItem();
    }

    /**
     * Delete all the items selected.
     */
    private void deleteItems() {

        ListItem item;
        getSelectedItems();
        File file;
        for (int i = 0; i < mSelectedFiles.size(); i++) {
            item = mSelectedFiles.get(i);
            file = new File(item.getFile().getAbsolutePath());
            if (file.exists()) {
                // The selected items are the same objects that the adapter holds from
                // mNonUploadedFiles, and indexOf finds each one there.
                mNonUploadedFiles.remove(mNonUploadedFiles.indexOf(item));
                file.delete();
            }
        }
        mDataAdapter = new CustomAdapter(mNonUploadedFiles, this);
        mListView.setAdapter(mDataAdapter);
        // displayListView then reloads the folder from disk and replaces the adapter set just
        // above, or hides the list if the folder is now empty.
        displayListView();
        mSelectedFiles.clear();

    }

    /**
     * Use the upload listener to move to the next items.
     */
    private void uploadItem() {

        mCurrentUpload++;
        // The batch ends once the index passes the last selected entry. If nothing was selected,
        // this is true on the first call, so the buttons and the spinner are restored right away.
        if (mCurrentUpload > (mSelectedFiles.size() - 1)) {
            displayListView();
            setProgressBarIndeterminateVisibility(false);
            mUploadButton.setEnabled(true);
            mDeleteButton.setEnabled(true);
            mSelectedFiles.clear();

        } else {
            ListItem item = mSelectedFiles.get(mCurrentUpload);
            // No second task starts here. The next upload begins only from the listener's success
            // callback.
            new UploadTask(mListener, 0).execute(item.getFile().getAbsolutePath());
        }
    }

    /**
     * Get all the items selected by the user.
     */
    private void getSelectedItems() {

        for (int i = 0; i < mDataAdapter.getCount(); i++) {
            if (mDataAdapter.getItem(i).isSelected()) {
                mSelectedFiles.add(mDataAdapter.getItem(i));
            }
        }
    }
}
