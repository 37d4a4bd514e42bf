package com.velnenor.androidapp.common.activity.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

/**
 * Cursor implementation of DataLoader.
 */
public abstract class CursorLoader extends DataLoader<Cursor> {

    /**
     * Container constructor.
     *
     * @param context The context.
     */
    public CursorLoader(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    protected Cursor loadData() {
        return doQuery();
    }

    /**
     * Performs the actual cursor query.
     *
     * @return The cursor.
     */
    protected abstract Cursor doQuery();

    /**
     * {@inheritDoc}
     */
    protected void registerContentObserver(Cursor data, ContentObserver observer) {
        if (data != null) {
            // A change reported through the cursor triggers a reload through the loader's
            // force-load observer.
            data.registerContentObserver(mObserver);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void release(Cursor data) {
        // Null or already closed cursors are skipped, so deliverResult, onCanceled and onReset can
        // pass any result without a check.
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }
}
