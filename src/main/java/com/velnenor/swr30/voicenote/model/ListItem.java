package com.velnenor.swr30.voicenote.model;

import java.io.File;

/**
 * One row of the failed uploads list: a kept recording, its name, its place in the listing and
 * whether the user selected it.
 */
public class ListItem {

    private String mName;

    private boolean mSelected;

    private File mFile;

    private int mIndex;

    /**
     * @param name     name shown in the row
     * @param selected whether the row starts selected
     * @param file     the kept recording
     * @param index    the file's position in the folder listing
     */
    public ListItem(String name, boolean selected, File file, int index) {
        mName = name;
        mSelected = selected;
        mFile = file;
        mIndex = index;
    }

    /**
     * @return name shown in the row
     */
    public String getName() {
        return mName;
    }

    /**
     * @return whether the user selected the row
     */
    public boolean isSelected() {
        return mSelected;
    }

    /**
     * @param selected whether the user selected the row
     */
    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * @return the kept recording
     */
    public File getFile() {
        return mFile;
    }

    /**
     * @return the file's position in the folder listing
     */
    public int getIndex() {
        return mIndex;
    }
}
