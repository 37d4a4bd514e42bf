package com.velnenor.swr30.voicenote.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.app.VoiceNoteApp;
import com.velnenor.swr30.voicenote.utils.LogUtils;
import com.velnenor.swr30.voicenote.utils.VoiceNoteConstants;

import java.util.ArrayList;

/**
 * This class is a page indicator to use with a ViewPager. When ViewPager is
 * change position it will indicate what is the current position.
 */
public class CustomIndicator extends LinearLayout {

    /**
     * The package of the accent color.
     */
    private static final String ACCENT_COLOR_PACKAGE = "com.sonyericsson.uxp";

    /**
     * The name of the SOMC accent color.
     */
    private static final String ACCENT_COLOR_NAME_SOMC = "somc_theme_accent_color_light";

    /**
     * The name of the SEMC accent color.
     */
    private static final String ACCENT_COLOR_NAME_SEMC = "semc_theme_accent_color";

    /**
     * The type of the accent color.
     */
    private static final String ACCENT_COLOR_TYPE = "color";

    /**
     * The layout weight of each dot.
     */
    private static final float DEFAULT_WEIGHT = 1.0f;

    /**
     * Holds the current position in the ViewPager.
     */
    private volatile int mSelectedIndex = 0;

    /**
     * Holds the id of the selected resource.
     */
    private int mResourceSelected = 0;

    /**
     * Holds the id of the not selected resource.
     */
    private int mResourceNotSelected = 0;

    /**
     * Holds a list of selected resources when {@link #setResources(java.util.ArrayList, java.util.ArrayList) setResources}
     * is used.
     */
    private ArrayList<Integer> mCustomSelectedItems;

    /**
     * Holds a list of not selected resources when {@link #setResources(java.util.ArrayList, java.util.ArrayList) setResources}
     * is used.
     */
    private ArrayList<Integer> mCustomNotSelectedItems;

    /**
     * Holds how many items is shown in this ViewPager.
     */
    private int mNumberOfItems = 0;

    /**
     * Holds if an item is clickable or not.
     */
    private boolean mEnableTouch = true;

    /**
     * Holds if the pages should be colored by the device accent color.
     */
    private boolean mUseAccentColor = false;

    /**
     * Holds the listener.
     *
     * @see #setCustomIndicatorListener(ICustomIndicatorListener)
     */
    private ICustomIndicatorListener mCustomIndicatorListener;

    /**
     * A call back for onClick listener.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The clicked dot's view id is used as its index; this works because
            // generateIndicator() sets each dot's id to its position.
            updateViews(v.getId());
        }
    };

    /**
     * The constructor of the CustomIndicator takes a context and an
     * AttributeSet. Read attributes used in this view.
     * Such as number of items and drawables used.
     *
     * @param context The application's environment.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public CustomIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CustomIndicator, 0, 0);

        try {
            // A missing item count gives zero dots.
            mNumberOfItems = styledAttributes.getInt(R.styleable.CustomIndicator_numberOfItems, 0);
            mResourceSelected = styledAttributes.getResourceId(R.styleable.CustomIndicator_resourceSelected, 0);
            mResourceNotSelected = styledAttributes
                    .getResourceId(R.styleable.CustomIndicator_resourceNotSelected, 0);
            mEnableTouch = styledAttributes
                    .getBoolean(R.styleable.CustomIndicator_enableTouch, true);
            // A missing attribute defaults to true here, unlike the field's initial false, so
            // inflated views use the accent color unless the XML turns it off.
            mUseAccentColor = styledAttributes
                    .getBoolean(R.styleable.CustomIndicator_useAccentColor, true);
        } finally {
            // Recycled in finally so the TypedArray is released even if a getter throws.
            styledAttributes.recycle();
        }

        // Dots are built immediately from the inflated attributes; later setter changes need
        // another call.
        generateIndicator();
    }

    /**
     * The accent color for SOMC devises are a different one for older SEMC devises.
     *
     * @return The System accent color used on the device.
     */
    public static int getAccentColor() {
        // Fallback colour, kept when neither accent resource exists on the device.
        int color = VoiceNoteApp.getAppContext().getResources().getColor(android.R.color.holo_blue_light);
        final Context appContext = VoiceNoteApp.getAppContext();
        // getIdentifier() returns 0 for an unknown name, and getColor(0) throws NotFoundException,
        // which moves on to the next lookup.
        try {
            // "New" accent color in Sony devices
            color = appContext.getResources().getColor(
                    appContext.getResources().getIdentifier(
                            ACCENT_COLOR_NAME_SOMC,
                            ACCENT_COLOR_TYPE,
                            ACCENT_COLOR_PACKAGE));
        } catch (final Resources.NotFoundException exception) {
            try {
                // "Old" accent color in Sony devices
                color = appContext.getResources().getColor(
                        appContext.getResources().getIdentifier(
                                ACCENT_COLOR_NAME_SEMC,
                                ACCENT_COLOR_TYPE,
                                ACCENT_COLOR_PACKAGE));
            } catch (final Resources.NotFoundException notFoundException) {
                // If no accent color can be found, use default blue-ish color
                LogUtils.d(VoiceNoteConstants.LOG_TAG, "NotFoundException: " + notFoundException);
            }
        }
        // Holds the newer accent, else the older one, else the holo blue fallback.
        return color;
    }

    /**
     * Updates the views and notifies the listener.
     *
     * @param newIndexValue The position of the ViewPager to move to.
     */
    private void updateViews(final int newIndexValue) {
        // Always store the old index
        final int oldIndex = mSelectedIndex;

        // The previous dot is reset before mSelectedIndex is overwritten. A null child, when the
        // index is beyond the current dots, is skipped.
        final ImageView oldChildView = (ImageView) getChildAt(mSelectedIndex);
        if (oldChildView != null) {
            oldChildView.setImageResource(mResourceNotSelected);
            if (mUseAccentColor) {
                // Black replaces the accent tint the dot had while selected.
                oldChildView.setColorFilter(Color.BLACK);
            }
        }

        // Stored even when no dot exists at this index, so a later generateIndicator() will
        // highlight it if the count grows.
        mSelectedIndex = newIndexValue;

        final ImageView newChildView = (ImageView) getChildAt(mSelectedIndex);
        if (newChildView != null) {
            newChildView.setImageResource(mResourceSelected);
            if (mUseAccentColor) {
                newChildView.setColorFilter(getAccentColor());
            }
        }

        // After moving to the new index, invoke listener
        if (mCustomIndicatorListener != null) {
            // Called even when the old and new index are equal, for example when the selected dot
            // is clicked again.
            mCustomIndicatorListener.onIndexChanged(
                    oldIndex, mSelectedIndex);
        }
    }

    /**
     * Need to call this method to refresh the number of items.
     * This One will generate new Views.
     */
    public void generateIndicator() {
        // Old dots are dropped, but mSelectedIndex is kept. If it is not below the new count, no
        // dot is shown as selected.
        removeAllViews();
        if (mNumberOfItems > 0) {
            int drawableId;
            for (int i = 0; i < mNumberOfItems; i++) {
                if (mSelectedIndex == i) {
                    // If the current index is at the mSelectedIndex, use the
                    // mResourceSelected
                    drawableId = mResourceSelected;
                } else {
                    // All other gets the not selected resource
                    drawableId = mResourceNotSelected;
                }

                // Create the view
                final ImageView dotView = new ImageView(getContext());

                // Set the layout params with weight in order to enable the
                // functionality to take over the canvas and divide it in
                // (mNumberOfItems) of spaces
                dotView.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        DEFAULT_WEIGHT));
                dotView.setImageResource(drawableId);
                // The id doubles as the index read back in the click listener.
                dotView.setId(i);

                if (mSelectedIndex == i && mUseAccentColor) {
                    // Color the view which is mSelectedIndex
                    dotView.setColorFilter(getAccentColor());
                }

                // The listener is attached only here, so setTouchEnabled() affects only dots built
                // by a later generateIndicator() call.
                if (mEnableTouch) {
                    // If the touch is enabled, set onclicklistener
                    // for this view
                    dotView.setOnClickListener(mClickListener);
                }
                addView(dotView);
            }
        }
    }

    /**
     * Gets the current selected index of this ViewPager.
     *
     * @return The selected index for this ViewPager.
     */
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Set a custom indicator listener to this ViewPager.
     * Only one listener can be set at a particular time.
     *
     * @param customIndicatorListener The callback for the when a user are
     *                                pressing on a item.
     */
    public void setCustomIndicatorListener(final ICustomIndicatorListener customIndicatorListener) {
        this.mCustomIndicatorListener = customIndicatorListener;
    }

    /**
     * Gets number of items available in the ViewPager.
     *
     * @return mNumberOfItems value.
     */
    public int getNumberOfItems() {
        return mNumberOfItems;
    }

    /**
     * Set number of items this ViewPager has.
     * Call {@link #generateIndicator()} afterwards to refresh the views.
     *
     * @param numberOfItems The number of items for the indicator to have.
     */
    public void setNumberOfItems(final int numberOfItems) {
        // Zero or negative counts are ignored, so the count can't be cleared this way. Existing
        // dots are not rebuilt here.
        if (numberOfItems > 0) {
            this.mNumberOfItems = numberOfItems;
        }
    }

    /**
     * Checks if the touch is enabled or not in this indicator.
     *
     * @return true if the touch is enabled, else false.
     */
    public boolean isTouchEnabled() {
        return mEnableTouch;
    }

    /**
     * This is called to set whether or not you want the items in this
     * ViewPager clickable (invokes onClickListener).
     *
     * @param enableTouch Send true if you want to press on the items, false if
     *                    not.
     */
    public void setTouchEnabled(final boolean enableTouch) {
        this.mEnableTouch = enableTouch;
    }

    /**
     * This is called to set whether or not you want to color
     * the items in this VieWPager with the device's current accent color.
     *
     * @param useAccentColor Send a true if the devices current marker color should
     *                       be used or not
     */
    public void setUseAccentColor(final boolean useAccentColor) {
        // Only later selection changes use this flag; dots already drawn keep their current tint.
        this.mUseAccentColor = useAccentColor;
    }

    /**
     * Checks if this indicator is using the accent color or not.
     *
     * @return true if using accent color, else false.
     */
    public boolean isUsingAccentColor() {
        return this.mUseAccentColor;
    }

    /**
     * This is called to set which resources you want to use
     * if you want to use one image for all items (ONLY ONE).
     *
     * @param resourceSelected    The resource for the Selected attribute.
     * @param resourceNotSelected The resource for the not selected attribute.
     */
    public void setResources(final int resourceSelected, final int resourceNotSelected) {
        // Existing dots keep their images until the selection changes or generateIndicator() runs.
        this.mResourceSelected = resourceSelected;
        this.mResourceNotSelected = resourceNotSelected;
    }

    /**
     * Array of integers for resourceIds.
     * If you want to use different images for different items,
     * Use this method.
     *
     * @param customSelectedItems    Resources for the Selected array.
     * @param customNotSelectedItems Resources for the not Selected array.
     */
    public void setResources(final ArrayList<Integer> customSelectedItems,
                             final ArrayList<Integer> customNotSelectedItems) {
        // Copies are stored, so later changes to the caller's lists don't reach this view.
        this.mCustomSelectedItems = new ArrayList<>(customSelectedItems);
        this.mCustomNotSelectedItems = new ArrayList<>(customNotSelectedItems);
    }

    /**
     * Programmatically select which index it should be.
     *
     * @param newIndex The index to set as selected for the indicator.
     */
    public void setIndex(final int newIndex) {
        // Only indices from 0 to mNumberOfItems - 1 are accepted; anything else is silently
        // ignored and the listener is not called.
        if (newIndex >= 0
                && newIndex <= (mNumberOfItems - 1)) {
            updateViews(newIndex);
        }
    }

    /**
     * Interface for the callback to be invoked when the selected item in
     * this view has changed.
     */
    public interface ICustomIndicatorListener {
        /**
         * This method will be invoked when the selection has changed
         * in this ViewPager.
         *
         * @param oldIndex The old position of where the ViewPager was.
         * @param newIndex The new position of where the ViewPager is.
         */
        void onIndexChanged(final int oldIndex, final int newIndex);
    }

}
