/*
 * Shows bitmaps in ImageViews. loadImage first checks the BitmapCache and otherwise queues a
 * LoadBitmapCommand on a CommandHandler. That command loads the bitmap and posts itself to
 * mHandler, which sets the bitmap on the view. Each view keeps its pending command and a
 * ContentObserver for its Uri in ViewHolder slots, so a new request cancels the old one and a
 * content change reloads the image. loadImage does nothing until onResume has run. onPause cancels
 * and unregisters everything, drops the handler and empties the cache.
 */
package com.velnenor.androidapp.common.view;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.velnenor.androidapp.common.command.Command;
import com.velnenor.androidapp.common.command.CommandHandler;

import java.util.ArrayList;
import java.util.List;

public class BitmapLoader {


    protected final Context mContext;
    private final BitmapCache mCache;
    /**
     * Views that currently have a registered observer; cleanViews walks this list.
     */
    private final List<ImageView> mViewList;
    private CommandHandler mCommandHandler;
    /**
     * When set, loadImage starts new commands with a delay argument of 600 instead of at once.
     */
    private boolean mIsFling;
    /**
     * Bound to the constructing thread's looper; observer callbacks and finished loads run there.
     */
    private final Handler mHandler;

    public BitmapLoader(final Context context) {
        mContext = context.getApplicationContext();
        mCache = new BitmapCache();
        mViewList = new ArrayList<ImageView>();
        mHandler = new Handler(Looper.myLooper());
    }

    public void onResume() {
        if (mCommandHandler == null) {
            mCommandHandler = new CommandHandler(mContext, "BitmapLoader");
        }
    }

    /**
     * Must follow onResume, because it dereferences mCommandHandler. Views are cleaned first,
     * while the handler still exists to cancel their commands.
     */
    public void onPause() {
        cleanViews();
        mCommandHandler.release();
        mCommandHandler = null;
        // With the cache emptied, every image is loaded again after the next onResume.
        mCache.evictAll();
    }

    public boolean isFling() {
        return mIsFling;
    }

    public void setFling(boolean isFling) {
        mIsFling = isFling;
    }

    public void loadImage(final ImageView view, final Loader loader) {
        if (mCommandHandler != null) {
            // Cancels any command still pending for this view, so a reused view never gets an
            // earlier request's bitmap.
            setCommand(view, null);
            setObserver(view, loader);
            final Uri uri = loader.getUri();
            if (uri != null) {
                Bitmap bitmap = mCache.getBitmap(uri);
                if (bitmap != null && !bitmap.isRecycled()) {
                    view.setImageBitmap(bitmap);
                    // Re-adds the hit under a new weak reference.
                    mCache.addBitmap(uri, bitmap);
                } else {
                    // Clears the previous image while the load is pending.
                    view.setImageBitmap(null);
                    final Command command = new LoadBitmapCommand(view, loader);
                    if (mIsFling) {
                        mCommandHandler.start(command, 600L);
                    } else {
                        mCommandHandler.start(command);
                    }
                    setCommand(view, command);
                }
            } else {
                view.setImageBitmap(null);
            }
        }
    }

    private void setCommand(ImageView view, Command command) {
        // A non-null value in this slot means a load is still pending for the view.
        Command current = ViewHolder.get(view, LoadBitmapCommand.class.getName());
        if (current != null) {
            mCommandHandler.cancel(current);
        }
        ViewHolder.set(view, LoadBitmapCommand.class.getName(), command);
    }

    private void setObserver(final ImageView view, final Loader loader) {
        ContentObserver contentObserver = ViewHolder.get(view, ContentObserver.class.getName());
        if (contentObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(contentObserver);
            ViewHolder.set(view, ContentObserver.class.getName(), null);
        }
        // Removed first so the view is listed once, even when loadImage is repeated for it.
        mViewList.remove(view);
        if (loader != null) {
            final Uri uri = loader.getUri();
            if (uri != null) {
                final ContentObserver observer = new BitmapContentObserver(view, loader);
                // Passing true also reports changes to Uris beneath this one.
                mContext.getContentResolver().registerContentObserver(uri, true, observer);
                ViewHolder.set(view, ContentObserver.class.getName(), observer);
                mViewList.add(view);
            }
        }
    }

    private void cleanViews() {
        for (ImageView view : mViewList) {
            Command command = ViewHolder.get(view, LoadBitmapCommand.class.getName());
            if (command != null) {
                mCommandHandler.cancel(command);
                ViewHolder.set(view, LoadBitmapCommand.class.getName(), null);
            }
            ContentObserver contentObserver = ViewHolder.get(view, ContentObserver.class.getName());
            if (contentObserver != null) {
                mContext.getContentResolver().unregisterContentObserver(contentObserver);
                ViewHolder.set(view, ContentObserver.class.getName(), null);
            }
        }
        mViewList.clear();
    }

    /**
     * Runs on mHandler's thread. Any change to the watched Uri calls loadImage again, which
     * replaces this observer with a fresh one.
     */
    private class BitmapContentObserver extends ContentObserver {
        private final ImageView mView;
        private final Loader mLoader;

        public BitmapContentObserver(final ImageView view, final Loader loader) {
            super(mHandler);
            mView = view;
            mLoader = loader;
        }

        @Override
        public void onChange(boolean selfChange) {
            loadImage(mView, mLoader);
        }

    }

    /**
     * execute loads the bitmap and run, posted to mHandler, shows it. Cancellation is checked
     * before loading, after loading and again on delivery. A bitmap this command loaded itself is
     * recycled if it arrives too late.
     */
    private class LoadBitmapCommand extends Command implements Runnable {

        private final ImageView mView;
        private final Loader mLoader;
        private Bitmap mBitmap;
        /** True when mBitmap was loaded here and not taken from the shared cache. */
        private boolean mLoaded;
        private boolean mCanceled;

        public LoadBitmapCommand(final ImageView view, final Loader loader) {
            mView = view;
            mLoader = loader;
        }

        @Override
        protected void execute(final Context context) {
            if (!isCanceled()) {
                final Uri uri = mLoader.getUri();
                mBitmap = mCache.getBitmap(uri);
                if (mBitmap == null || mBitmap.isRecycled()) {
                    mBitmap = mLoader.loadBitmap();
                    mLoaded = true;
                }
                // Checked again because cancel or onPause may have happened during the load.
                if (isCanceled()) {
                    recycle();
                } else {
                    if (mBitmap == null) {
                        // Nothing could be loaded, so the loader is asked to download; run will
                        // find mBitmap null and show nothing.
                        mLoader.downloadBitmap();
                    }
                    mHandler.post(this);
                }
            }
        }

        @Override
        protected void cancel() {
            mCanceled = true;
        }

        @Override
        public void run() {
            if (isCanceled()) {
                recycle();
            } else {
                // Empties this view's command slot; mCommandHandler is non-null here because
                // isCanceled just returned false.
                setCommand(mView, null);
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mView.setImageBitmap(mBitmap);
                    mCache.addBitmap(mLoader.getUri(), mBitmap);
                    // Cleared so that a later recycle call cannot recycle a bitmap now on screen.
                    mBitmap = null;
                }
            }

        }

        private void recycle() {
            // Only a bitmap loaded by this command is recycled, since one taken from the cache may
            // be shown elsewhere.
            if (mBitmap != null && mLoaded) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }

        private boolean isCanceled() {
            // A null handler means onPause has run.
            return mCanceled || mCommandHandler == null;
        }
    }


    /**
     * getUri keys both the cache and the observer. When loadBitmap returns null, downloadBitmap is
     * called.
     */
    public interface Loader {

        Uri getUri();

        Bitmap loadBitmap();

        void downloadBitmap();
    }
}
