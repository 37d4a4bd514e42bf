package com.velnenor.androidapp.common.view.list;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

/**
 * Implements the logic of MultiChoiceModeListener
 */
public class MultiChoiceHandler implements AbsListView.MultiChoiceModeListener {

    /**
     * Holds only checked positions. Unchecking deletes the entry, so size() equals the number of
     * checked items.
     */
    private final SparseBooleanArray mCheckStates;

    private final ListView mView;

    private int mChoiceMode;

    /**
     * Non-null exactly while the action mode is running. isMultiChoiceActive() depends on this.
     */
    private ActionMode mChoiceActionMode;

    private AbsListView.MultiChoiceModeListener mListener;

    /**
     * Constructs MultiChoiceHandler object.
     * @param view
     */
    public MultiChoiceHandler(ListView view) {
        mView = view;
        mChoiceMode = ListView.CHOICE_MODE_NONE;
        mCheckStates = new SparseBooleanArray();
    }

    /**
     * Sets the choice mode of this view..
     * @param choiceMode
     */
    public void setChoiceMode(int choiceMode) {
        // Long press, which starts the action mode, is enabled only in CHOICE_MODE_MULTIPLE_MODAL.
        mChoiceMode = choiceMode;
        if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE_MODAL) {
            mView.setIsLongpressEnabled(true);
        } else {
            mView.setIsLongpressEnabled(false);
        }
    }

    /***
     * A listener to set if long press as a gesture (multi-choice mode)
     * @param listener
     */
    public void setMultiChoiceModeListener(AbsListView.MultiChoiceModeListener listener) {
        mListener = listener;
    }

    /**
     * Used to get the checked item positions, if multi-choice mode is in promise.
     * @return the checked item positions
     */
    public SparseBooleanArray getCheckedItemPositions() {
        // Returns the live array rather than a copy, so changes made by the caller alter the check
        // state.
        return mCheckStates;
    }

    /**
     * Used to set the item on postion mapped to checked or not
     * @param position
     * @param value
     */
    public void setItemChecked(int position, boolean value) {
        // Calls made while no action mode is running are ignored. Items cannot be checked ahead of
        // a long press.
        if (isMultiChoiceActive()) {

            if (value) {
                mCheckStates.put(position, true);
            } else {
                mCheckStates.delete(position);
            }
            // Unchecking the last item finishes the action mode through
            // onItemCheckedStateChanged().
            onItemCheckedStateChanged(mChoiceActionMode, position,
                    mView.getAdapter().getItemId(position), value);
            mView.setDataChanged();
            mView.requestLayout();
        }
    }

    /**
     * Determines if an item is checked or not.
     * @param position
     * @return if the item is checked or not (true/false).
     */
    public boolean isItemChecked(int position) {
        boolean result;

        if (isMultiChoiceActive()) {
            result = mCheckStates.get(position, false);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Used to get the number of checked items in a list.
     * @return
     */
    public int getCheckedItemCount() {
        int result;

        if (isMultiChoiceActive()) {
            result = mCheckStates.size();
        } else {
            result = 0;
        }

        return result;
    }

    /**
     * Clear out the choice state.
     */
    public void clearChoices() {
        // Does not end the action mode or trigger a relayout.
        mCheckStates.clear();
    }

    /**
     * Used to do an item click as a result of a gesture.
     * @param view
     * @param position
     * @param id
     * @return
     */
    public boolean performItemClick(View view, int position, long id) {

        boolean result;

        if (isMultiChoiceActive()) {

            boolean checked = mCheckStates.get(position, false);
            setItemChecked(position, !checked);

            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * This method is called when the user has either long pressed or double tapped an item in long press mode.
     * @param view
     * @param position
     * @param id
     */
    public void onLongPress(View view, int position, long id) {

        if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE_MODAL && mListener != null) {
            // mChoiceActionMode must be assigned before setItemChecked(). Otherwise
            // isMultiChoiceActive() is false and the pressed item is not checked. If
            // startActionMode() returns null, nothing is checked.
            mChoiceActionMode = mView.startActionMode(this);

            setItemChecked(position, true);
        }
    }

    /**
     * Determines if the MultiChoice mode is active or not.
     * @return if the MultiChoice mode is active or not.
     */
    public boolean isMultiChoiceActive() {
        return mChoiceActionMode != null;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        boolean result;
        // The action mode callbacks come only from the mode started in onLongPress(), which
        // requires mListener to be non-null.
        if (mListener.onCreateActionMode(mode, menu)) {
            // Long press is disabled while the mode runs, so a second long press cannot start
            // another action mode.
            mView.setIsLongpressEnabled(false);
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return mListener.onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return mListener.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mListener.onDestroyActionMode(mode);

        // Cleared first, so isMultiChoiceActive() is already false when the views are rebound
        // below.
        mChoiceActionMode = null;

        clearChoices();

        mView.setDataChanged();
        mView.requestLayout();
        mView.setIsLongpressEnabled(true);
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        mListener.onItemCheckedStateChanged(mode, position, id, checked);

        if (getCheckedItemCount() == 0) {
            // No items are selected, automatically exit multi-choice mode
            mode.finish();
        }
    }
}
