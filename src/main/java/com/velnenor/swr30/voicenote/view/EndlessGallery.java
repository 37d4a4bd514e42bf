package com.velnenor.swr30.voicenote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.velnenor.androidapp.common.view.list.ListView;

/**
 * The usage-tips gallery: the common list view in its page layout, one page at a time, swiped
 * sideways. When the list comes to rest on another page, the item selected listener hears its
 * position.
 */
public class EndlessGallery extends ListView {

    private AdapterView.OnItemSelectedListener mOnItemSelectedListener;

    /**
     * The position the listener last heard; none at first, so the first page is reported once
     * the list is laid out.
     */
    private int mSelectedPos = AdapterView.INVALID_POSITION;

    /**
     * Creates the gallery from XML, in the page layout.
     *
     * @param context Context of the App.
     * @param attrs Attributes defined by the XML.
     */
    public EndlessGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutType(LayoutType.Page, 0, false);
    }

    /**
     * Registers the callback that hears which page is selected. This view is no AdapterView, so
     * the callback's parent is null.
     *
     * @param listener the callback, or null for none.
     */
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    @Override
    public void notifyScrollStateChanged(OnScrollListener.ScrollState scrollState) {
        super.notifyScrollStateChanged(scrollState);
        if (scrollState == OnScrollListener.ScrollState.SCROLL_STATE_IDLE) {
            notifySelection();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        notifySelection();
    }

    /**
     * Tells the listener the selected page when it differs from the one it heard last.
     */
    private void notifySelection() {
        int pos = getSelectionPos();
        if (pos != mSelectedPos && pos >= 0 && getChildCount() > 0
                && mOnItemSelectedListener != null) {
            mSelectedPos = pos;
            View selected = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (((LayoutParams)child.getLayoutParams()).position == pos) {
                    selected = child;
                }
            }
            mOnItemSelectedListener.onItemSelected(null, selected, pos,
                    getAdapter().getItemId(pos));
        }
    }
}
