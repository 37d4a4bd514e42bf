/*
 * Holds the content values, selection string and selection arguments of one database operation
 * together in one object.
 */
package com.velnenor.androidapp.common.model.database;

import android.content.ContentValues;

public class OperationArgs {

    private ContentValues mValues;

    private String mSelection;

    private String[] mSelectionArgs;

    public ContentValues getValues() {
        return mValues;
    }

    public void setValues(ContentValues values) {
        mValues = values;
    }

    public String getSelection() {
        return mSelection;
    }

    public void setSelection(String selection) {
        mSelection = selection;
    }

    public String[] getSelectionArgs() {
        // The array is cloned both when set and when read, so no caller shares the stored array;
        // null stays null both ways.
        return mSelectionArgs != null ? mSelectionArgs.clone() : null;
    }

    public void setSelectionArgs(String[] selectionArgs) {
        if (selectionArgs != null) {
            this.mSelectionArgs = selectionArgs.clone();
        } else {
            mSelectionArgs = null;
        }
    }

}
