/*
 * Attaches a name-to-object map to any View through its tag, creating the map on first access.
 * Callers can then keep per-view state, such as a pending command or an observer, on the view
 * itself.
 */
package com.velnenor.androidapp.common.view;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ViewHolder {
    private final Map<String, Object> mHolderMap;

    public ViewHolder() {
        mHolderMap = new HashMap<String, Object>();
    }

    /**
     * Unchecked cast: if the stored value does not match the caller's type, a ClassCastException
     * is thrown where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(final View view, final String name) {
        return (T) getViewHolder(view).get(name);
    }

    public static void set(final View view, final String name, final Object value) {
        getViewHolder(view).put(name, value);
    }

    protected static ViewHolder getViewHolder(final View view) {
        // Expects the tag to be empty or already a ViewHolder; any other tag object makes this
        // cast fail.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    private void put(final String name, final Object value) {
        mHolderMap.put(name, value);
    }

    private Object get(final String name) {
        return mHolderMap.get(name);
    }
}
