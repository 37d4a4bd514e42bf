package com.velnenor.androidapp.common.view.list;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.velnenor.androidapp.common.view.scroll.LayerView;
import com.velnenor.androidapp.common.view.scroll.ScrollView;

/**
 * ListView gives possibility to scroll through items in
 * a list. Different type of layouts are supported.
 */
public class ListView extends ScrollView {

    /**
     * Owns the adapter, the layout type and the selected position. It is also registered as this
     * view's scroll listener in every constructor.
     */
    private final ListHandler mListHandler;

    /**
     * Holds the checked positions and the action mode used for CHOICE_MODE_MULTIPLE_MODAL.
     */
    private final MultiChoiceHandler mMultiChoiceHandler;

    /**
     * This interface is used for implementing callback
     * when a selected item is clicked within the list.
     */
    public interface OnItemClickListener {

        /**
         * Callback method to be invoked when an item in this ListView
         * has been clicked.
         * @param parent The ListView which holds the item.
         * @param view The view within the ListView that was clicked.
         * @param position The position of the view in the list.
         * @param id The row id of the item that was clicked.
         */
        void onItemClick(ListView parent, View view, int position, long id);
    }

    /**
     * This interface is used for implementing callback
     * when the list has changed its layout type.
     */
    public interface ListLayoutListener {

        /**
         * Callback method to be invoked when the layout of this ListView
         * has been changed.
         * @param layout {@link LayoutType}} This parameter contains the
         *            new {@link LayoutType} of this ListView.
         */
        void onListLayoutChanged(LayoutType layout);
    }

    /**
     * The interface that is called when scroll state is changed.
     * See {@link OnScrollListener.ScrollState}.
     */
    public interface OnScrollListener {

        /**
         * Invoked whenever list starts or stops scrolling.
         * @param view The view whose scroll state changed.
         * @param scrollState The current {@link OnScrollListener.ScrollState} of the view.
         */
        public void onScrollStateChanged(View view, ScrollState scrollState);

        /**
         * Enum which represents scroll state.
         */
        enum ScrollState {
            /**
             * Indicates that ScrollView is at rest and user is not interacting
             * with it, except for scroll events.
             */
            SCROLL_STATE_IDLE,

            /**
             * Indicates that ScrollView is being scrolled by touch interaction.
             */
            SCROLL_STATE_TOUCH_SCROLL,

            /**
             * Indicates that ScrollView is scrolling after its geometry is set.
             */
            SCROLL_STATE_FLING,

            /**
             * Indicates that ScrollView is scrolling after its geometry is scaled.
             */
            SCROLL_STATE_ZOOM
        }
    }

    /**
     * Represents the layout type of the ListView.
     */
    public enum LayoutType {

        /**
         * The wave type of layout.
         */
        Wave,

        /**
         * The grid type of layout.
         */
        Grid,

        /**
         * The page type of layout.
         */
        Page,

        /**
         * The stack type of layout.
         */
        Stack
    }

    private OnItemClickListener mOnItemClickListener;

    private OnScrollListener mOnScrollListener;

    private ListLayoutListener mListLayoutListener;

    /**
     * These values match the AbsListView choice modes. MultiChoiceHandler treats only
     * CHOICE_MODE_MULTIPLE_MODAL specially; any other value just turns long press off.
     */
    public static final int CHOICE_MODE_NONE = 0;

    public static final int CHOICE_MODE_SINGLE = 1;

    public static final int CHOICE_MODE_MULTIPLE = 2;

    public static final int CHOICE_MODE_MULTIPLE_MODAL = 3;

    /**
     * Class that loads and instantiates a custom LayoutParams,
     * used by custom views in their layout tree.
     *
     */
    public static class LayoutParams extends LayerView.LayoutParams {

        /**
         * Adapter item type.
         */
        public int type;

        /**
         * Position of view in the adapter.
         */
        public int position;

        /**
         * Identifier of the data that is represented by this view.
         */
        public long id;

        /**
         * Constructs a LayoutParams for a view with the given size, offset and centered.
         *
         * @param width The width of the LayoutParams in pixels, or one of the special values
         *        FILL_PARENT or WRAP_CONTENT.
         * @param height The height of the LayoutParams in pixels, or one of the special values
         *        FILL_PARENT or WRAP_CONTENT.
         * @param x X-pos
         * @param y Y-pos
         */
        public LayoutParams(int width, int height, int x, int y) {
            super(width, height, x, y);
        }

        /**
         * Constructs a LayoutParams for a view with the given size, offset and gravity.
         *
         * @param width The width of the LayoutParams in pixels, or one of the special values
         *        FILL_PARENT or WRAP_CONTENT.
         * @param height The height of the LayoutParams in pixels, or one of the special values
         *        FILL_PARENT or WRAP_CONTENT.
         * @param x X-pos
         * @param y Y-pos
         * @param gravity The Gravity with which the view is aligned inside the LayerView.
         */
        public LayoutParams(int width, int height, int x, int y, int gravity) {
            super(width, height, x, y, gravity);
        }

        /**
         * Constructs a LayoutParams from a set of XML attributes.
         *
         * @param context the Context the view is running in, through which it can access the current theme, resources, etc.
         * @param attrs The XML parser containing the attributes.
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Creates a new LayoutParams based on another LayoutParams.
         *
         * @param source Another LayoutParams to copy dimensions and positions from.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    };

    /**
     * Creates a <code>ListView</code> with the given parameters.
     * @param context The <code>Context</code> this view should run in.
     */
    public ListView(Context context) {
        super(context);
        // The handlers must be created after super() and before setScrollListener(), which
        // receives mListHandler. The fields are final, so every constructor repeats these three
        // steps.
        mListHandler = new ListHandler(this);
        mMultiChoiceHandler = new MultiChoiceHandler(this);
        setScrollListener(mListHandler);
    }

    /**
     * Creates a <code>ListView</code> instance from XML.
     *
     * @param context Context of the App.
     * @param attrs Attributes defined by the XML.
     */
    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListHandler = new ListHandler(this);
        mMultiChoiceHandler = new MultiChoiceHandler(this);
        setScrollListener(mListHandler);
    }

    /**
     * Creates a <code>ListView</code> instance from XML.
     *
     * @param context Context of the App.
     * @param attrs Attributes defined by the XML.
     * @param defStyle The default style to apply to this view.
     */
    public ListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mListHandler = new ListHandler(this);
        mMultiChoiceHandler = new MultiChoiceHandler(this);
        setScrollListener(mListHandler);
    }

    /**
     * Returns the adapter currently associated with this widget.
     *
     * @return The adapter used to provide this view's content.
     */
    public ListAdapter getAdapter() {
        return mListHandler.getAdapter();
    }

    /**
     * Sets the data behind this view.
     * @param adapter Adapter for views.
     */
    public void setAdapter(ListAdapter adapter) {
        mListHandler.setAdapter(adapter);
    }

    /**
     * Sets the layout of this list.
     *
     * @param layoutType The new layout type.
     * @param pos The position to scroll to after the layout has been changed.
     * @param animate {@code true} if the list should scroll animated, {@code false} else.
     */
    public void setLayoutType(LayoutType layoutType, int pos, boolean animate) {
        mListHandler.setLayoutType(layoutType, pos, animate);
    }

    /**
     * Returns the type of layout the list is currently using.
     * @return LayoutType The currently used layout.
     */
    public LayoutType getLayoutType() {
        return mListHandler.getLayoutType();
    }

    /**
     * Returns the position for the currently selected item.
     * @return The selection position.
     */
    public int getSelectionPos() {
        return mListHandler.getSelectedPos();
    }

    /**
     * This method registers a {@link OnItemClickListener} with {@link ListView}.
     * The {@link OnItemClickListener#onItemClick(ListView, View, int, long)}
     * is called when an item on the {@link ListView} is clicked.
     *
     * @param onItemClickListener The listener that will receive the click events
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Register a callback to be invoked when the list's scroll state changes.
     *
     * @param onScrollListener The callback that will run
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    /**
     * Notifies changes in the ScrollState.
     * @param scrollState The new ScrollState
     */
    public void notifyScrollStateChanged(OnScrollListener.ScrollState scrollState) {

        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(this, scrollState);
        }
    }

    /**
     * This method registers a {@link ListLayoutListener} with {@link ListView}.
     * The {@link ListLayoutListener#onListLayoutChanged(LayoutType)}
     * is called when layout of the {@link ListView} changes.
     *
     * @param listLayoutListener The listener that will receive the layout change events
     */
    public void setListLayoutListener(ListLayoutListener listLayoutListener) {
        mListLayoutListener = listLayoutListener;
    }

    /**
     * Notifies changes in the layout of the ListView.
     * @param layout The new LayoutType
     */
    public void notifyListLayoutChanged(final LayoutType layout) {
        // The callback is posted, so it runs later on the UI thread and not inside the layout
        // change that triggered it. The listener is read when the runnable runs, so a listener set
        // or cleared before then is the one that is used.
        post(new Runnable() {
            public void run() {
                if (mListLayoutListener != null) {
                    mListLayoutListener.onListLayoutChanged(layout);
                }
            }
        });
    }

    /**
     * Multi-choice handling takes precedence. While the action mode is active, a click only
     * toggles the item's checked state and mOnItemClickListener is not called. The click sound
     * plays only when one of the two paths handles the click; otherwise the method returns false
     * silently.
     */
    public boolean performItemClick(View view, int position, long id) {

        boolean result;
        if (mMultiChoiceHandler.performItemClick(view, position, id)) {
            playSoundEffect(SoundEffectConstants.CLICK);
            result = true;
        } else if (mOnItemClickListener != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            mOnItemClickListener.onItemClick(this, view, position, id);
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Sets the choice mode of this view. Default is none.
     * @param choiceMode The new choice mode
     */
    public void setChoiceMode(int choiceMode) {
        mMultiChoiceHandler.setChoiceMode(choiceMode);
    }

    /***
     * Sets a {@link AbsListView.MultiChoiceModeListener} that will manage the lifecycle of the selection action mode.
     * Only used when the choice mode is set to {@link ListView#CHOICE_MODE_MULTIPLE_MODAL}-
     * @param listener
     */
    public void setMultiChoiceModeListener(AbsListView.MultiChoiceModeListener listener) {
        mMultiChoiceHandler.setMultiChoiceModeListener(listener);
    }

    /**
     * Returns the positions of the checked items in this list.
     * Only used when the choice mode is set to {@link ListView#CHOICE_MODE_MULTIPLE} or {@link ListView#CHOICE_MODE_MULTIPLE_MODAL}-
     * @return
     */
    public SparseBooleanArray getCheckedItemPositions() {
        return mMultiChoiceHandler.getCheckedItemPositions();
    }

    /**
     * Used to set if a specific item should be checked.
     * @param position
     * @param value
     */
    public void setItemChecked(int position, boolean value) {
        mMultiChoiceHandler.setItemChecked(position, value);
    }

    /**
     * Determines if an item is checked or not.
     * @param position
     * @return if the item is checked or not (true/false).
     */
    public boolean isItemChecked(int position) {
        return mMultiChoiceHandler.isItemChecked(position);
    }

    /**
     * Used to get the number of checked items in a list.
     * @return
     */
    public int getCheckedItemCount() {
        return mMultiChoiceHandler.getCheckedItemCount();
    }

    /**
     * Clear out the choice state.
     */
    public void clearChoices() {
        mMultiChoiceHandler.clearChoices();
    }

    /**
     * This method is called when the user has either long pressed or double tapped an item in long press mode.
     * @param view
     * @param position
     * @param id
     */
    public void onLongPress(View view, int position, long id) {
        // Haptic feedback is given on every long press, even when the handler ignores it because
        // the mode is not CHOICE_MODE_MULTIPLE_MODAL or no listener is set.
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        mMultiChoiceHandler.onLongPress(view, position, id);
    }

    /**
     * Notice the view about data changed observation of data
     */
    public void setDataChanged() {
        mListHandler.setDataChanged();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the selected position and the layout type are saved. The checked item positions are
        // not part of the saved state.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.position = getSelectionPos();
        ss.layoutType = getLayoutType();

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState() above. Any other Parcelable
        // throws ClassCastException.
        SavedState ss = (SavedState) state;

        // The parent must receive its own nested state, not the SavedState wrapper.
        super.onRestoreInstanceState(ss.getSuperState());

        // Passing false for animate makes the restored list jump straight to the saved position
        // instead of scrolling to it.
        setLayoutType(ss.layoutType, ss.position, false);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params are sized to wrap their content, at offset 0,0.
        return new ListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
    }

    @Override
    public ListView.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ListView.LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // ViewGroup calls this when a child is added. Params of any other type are converted
        // through generateLayoutParams(ViewGroup.LayoutParams), so every child ends up carrying
        // type, position and id.
        return p instanceof ListView.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ListView.LayoutParams(p);
    }

    /**
     * A class to save list data.
     */
    private static class SavedState extends BaseSavedState {

        int position;

        LayoutType layoutType;

        /**
         * Used when saving state; the parent's state is wrapped so it can be handed back on
         * restore.
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields must be read in the same order writeToParcel() writes them: the int position
         * first, then the serialized LayoutType.
         */
        private SavedState(Parcel in) {
            super(in);
            this.position = in.readInt();
            this.layoutType = (LayoutType) in.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.position);
            out.writeSerializable(this.layoutType);
        }

        /**
         * The Parcelable framework looks up this field by the exact name CREATOR to rebuild the
         * state.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {

            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
