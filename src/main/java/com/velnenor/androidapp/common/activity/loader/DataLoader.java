package com.velnenor.androidapp.common.activity.loader;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Loader;
import android.database.ContentObserver;

/**
 * Base container class for loading additional data from a ContentProvider.
 *
 * @param <T> The data type to be loaded.
 */
public abstract class DataLoader<T> extends AsyncTaskLoader<T> {

    /** Container data storage. Temporarily stores the data. */
    protected T mData;

    /** ContentResolver instance. */
    protected final ContentResolver mContentResolver;

    /** ContentObserver used to detect changes to the underlying data model. */
    protected final Loader<T>.ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

    /**
     * Container constructor.
     *
     * @param context The context.
     */
    public DataLoader(Context context) {
        // Only the application context is kept, so a short-lived Activity context is not held for
        // the loader's lifetime.
        super(context.getApplicationContext());
        mContentResolver = context.getApplicationContext().getContentResolver();
    }

    /**
     * Returns the content resolver.
     *
     * @return The content resolver.
     */
    protected ContentResolver getContentResolver() {
        return mContentResolver;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T loadInBackground() {
        final T data = loadData();

        // Unregister the observer before registering it on the new data.
        getContext().getApplicationContext().getContentResolver().unregisterContentObserver(mObserver);

        // Implementations decide what to attach to; a null result may simply leave the observer
        // unregistered.
        registerContentObserver(data, mObserver);

        return data;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            // An async query came in while the loader is stopped. We don't need the result.
            release(data);
        } else {

            // mData is replaced before delivery so onStartLoading can hand the same data out again
            // later.
            T oldData = mData;
            mData = data;

            // While stopped, the result is only cached and is delivered on the next start.
            if (isStarted()) {
                super.deliverResult(data);
            }

            // Invalidate the old data.
            if (oldData != data) {
                // Skipped when the same object comes back, as when onStartLoading redelivers
                // mData, so data still in use is never released.
                release(oldData);
            }
        }
    }

    /**
     * Loads the data.
     *
     * @return The loaded data.
     */
    protected abstract T loadData();

    /**
     * Registers the content observer.
     *
     * @param data The data container.
     * @param observer The content observer to register.
     */
    protected abstract void registerContentObserver(final T data, ContentObserver observer);

    /**
     * Releases the data.
     *
     * @param data The data container.
     */
    public abstract void release(T data);

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStartLoading() {
        // Cached data is shown at once. A reload follows only if content changed while stopped or
        // nothing has been loaded yet.
        if (mData != null) {
            deliverResult(mData);
        }

        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStopLoading() {
        // Try to cancel the current load
        cancelLoad();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCanceled(T data) {
        // Release the data of the canceled load.
        release(data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped.
        onStopLoading();

        // Release the data container.
        release(mData);
        // Clearing the field makes the next start run a fresh load instead of redelivering
        // released data.
        mData = null;
    }
}
