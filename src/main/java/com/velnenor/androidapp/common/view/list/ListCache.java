/*
 * Keeps the ListView's children in step with the adapter by adding views for the positions in a
 * visible range and recycling the views it removes. Each child carries its adapter position, view
 * type and id in its ListView.LayoutParams, and lookups by position read these back. A data
 * change, flagged by the observer or by callers, makes the next layout() remove every child so all
 * visible views are rebuilt. An adapter change also empties the recycle pool. layout() uses the
 * in-layout add and remove calls, while computeScroll() uses the normal ones.
 */
package com.velnenor.androidapp.common.view.list;

import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Cache of graphics objects for the internal list layouts.
 */
public class ListCache {
    private ListAdapter mAdapter;

    /**
     * Registered only on the current adapter; both of its callbacks request a layout and mark the
     * data as changed.
     */
    private final MyDataSetObserver mDataObserver;

    /**
     * Set by setAdapter, by the observer and by callers; cleared only in layout(), which then
     * removes every child before re-adding the visible ones.
     */
    private boolean mDataChanged;

    private boolean mAdapterChanged;

    /**
     * Views taken off the list, offered to the adapter as convertView; each removal adds one, and
     * each reuse or an adapter change takes them out.
     */
    private final ArrayList<View> mRemoved;

    private final ListView mView;

    public ListCache(ListView view) {
        mView = view;
        mDataObserver = new MyDataSetObserver();
        mRemoved = new ArrayList<View>();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter stops its later changes from triggering layouts of this
        // list.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mAdapterChanged = true;
        mDataChanged = true;
        mView.requestLayout();
    }

    public int getCount() {
        return (mAdapter != null) ? mAdapter.getCount() : 0;
    }

    public Object getItem(int position) {
        return (mAdapter != null) ? mAdapter.getItem(position) : null;
    }

    public long getItemId(int position) {
        return (mAdapter != null) ? mAdapter.getItemId(position) : 0;
    }

    public boolean isEmpty() {
        return (mAdapter != null) ? mAdapter.isEmpty() : true;
    }

    public void setDataChanged() {
        mDataChanged = true;
    }

    public void setAdapterChanged() {
        mAdapterChanged = true;
    }

    public boolean isDataChanged() {
        return mDataChanged;
    }

    /**
     * Builds the view for one position, reusing a removed view of the same type when there is one,
     * tags it with position, type and id, and adds it to the ListView.
     */
    private void retrieveItem(ListView.LayoutParams params, int position, boolean inLayout) {

        int type = mAdapter.getItemViewType(position);
        View view = null;
        // Prefers a removed view that held this same position; otherwise the last removed view of
        // the matching type is kept.
        for (View cacheView : mRemoved) {
            if (getType(cacheView) == type) {
                view = cacheView;
                if (getPosition(cacheView) == position) {
                    break;
                }
            }
        }

        if (view != null) {
            mRemoved.remove(view);
        }

        // Params are filled before getView, so getPosition, getType and getId later read back the
        // values of this item.
        params.id = mAdapter.getItemId(position);
        params.type = type;
        params.position = position;
        view = mAdapter.getView(position, view, mView);

        // addViewInLayout does not request another layout during a layout pass, so the child has
        // to be measured and placed here by hand.
        if (inLayout) {
            mView.addViewInLayout(view, params, true);
            mView.measureChild(view);
            mView.layoutChild(view);
        } else {
            mView.addView(view, params);
        }

    }

    /**
     * Brings the children to exactly the range firstVisibleItem..lastVisibleItem; an empty range
     * such as (0, -1) only removes children.
     */
    public void layout(int firstVisibleItem, int lastVisibleItem) {
        if (mDataChanged) {
            mDataChanged = false;
            removeItems(true);
        } else {
            removeItems(firstVisibleItem, lastVisibleItem, true);
        }

        if (mAdapterChanged) {
            mAdapterChanged = false;
            // setAdapter sets both flags, so by this point every child has gone into mRemoved;
            // clearing the pool after that removal keeps views from the old adapter from being
            // reused.
            mRemoved.clear();
        }

        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            if (!containsItem(i)) {
                retrieveItem(getLayoutParam(), i, true);
            }
        }
    }

    /**
     * Same range update as layout(), but for scroll steps outside a layout pass, so it uses
     * addView and removeView and does not rebuild on data changes.
     */
    public void computeScroll(int firstVisibleItem, int lastVisibleItem) {
        removeItems(firstVisibleItem, lastVisibleItem, false);

        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            if (!containsItem(i)) {
                retrieveItem(getLayoutParam(), i, false);
            }
        }

    }

    private boolean containsItem(int position) {
        return getView(position) != null;
    }

    /**
     * Linear scan of the children; returns null when no child holds that position.
     */
    public View getView(int position) {
        for (int i = 0; i < mView.getChildCount(); i++) {
            View v = mView.getChildAt(i);
            if (getPosition(v) == position) {
                return v;
            }
        }
        return null;
    }

    private void removeItems(int firstVisibleItem, int lastVisibleItem, boolean inLayout) {

        // Walks backwards so that removing a child does not shift the indexes still to be visited.
        for (int i = mView.getChildCount() - 1; i >= 0; i--) {
            View v = mView.getChildAt(i);
            int position = getPosition(v);
            if (position < firstVisibleItem || position > lastVisibleItem) {

                // Clearing and cancelling the animation means a recycled view carries no running
                // animation into its next use.
                Animation animation = v.getAnimation();
                if (animation != null) {
                    v.setAnimation(null);
                    animation.cancel();
                }
                if (inLayout) {
                    mView.removeViewInLayout(v);
                } else {
                    mView.removeView(v);
                }

                mRemoved.add(v);
            }
        }

    }

    /**
     * Removes every child regardless of position, for the rebuild after a data change.
     */
    private void removeItems(boolean inLayout) {

        for (int i = mView.getChildCount() - 1; i >= 0; i--) {
            View v = mView.getChildAt(i);

            Animation animation = v.getAnimation();
            if (animation != null) {
                v.setAnimation(null);
                animation.cancel();
            }
            if (inLayout) {
                mView.removeViewInLayout(v);
            } else {
                mView.removeView(v);
            }

            mRemoved.add(v);
        }

    }

    public int getType(View view) {
        // The cast relies on every child having been added with ListView.LayoutParams, as
        // retrieveItem does.
        ListView.LayoutParams param = (ListView.LayoutParams) view.getLayoutParams();
        return param.type;
    }

    public int getPosition(View view) {
        ListView.LayoutParams param = (ListView.LayoutParams) view.getLayoutParams();
        return param.position;
    }

    public long getId(View view) {
        ListView.LayoutParams param = (ListView.LayoutParams) view.getLayoutParams();
        return param.id;
    }

    private ListView.LayoutParams getLayoutParam() {
        // A fresh object for each item, because each one holds its own position, type and id.
        return new ListView.LayoutParams(ListView.LayoutParams.WRAP_CONTENT,
                ListView.LayoutParams.WRAP_CONTENT, 0, 0, Gravity.CENTER);
    }

    private class MyDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            mView.requestLayout();
            setDataChanged();
        }

        @Override
        public void onInvalidated() {
            mView.requestLayout();
            setDataChanged();
        }

    }

}
