/*
 * Drives BitmapLoader with a fake Source whose loads return null until downloadBitmap marks it
 * downloaded and notifies its URI. That lets mLoads count a cache miss, the download and the
 * reload. Results arrive asynchronously, so settle alternates short sleeps with idling the main
 * looper until the view shows a bitmap. One test covers the download path and cache reuse; the
 * other checks that cancelling a delayed load leaves the cached bitmap unrecycled. Each test
 * resumes the loader first and pauses it at the end.
 */
package com.velnenor.androidapp.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * BitmapLoader / BitmapCache: loads into image views, caches, reloads on change.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /** A loader whose bitmap exists only after a download, which announces it. */
    private class Source implements BitmapLoader.Loader {
        final Uri mUri = Uri.parse("content://images/1");
        /**
         * Atomic and volatile so the count and flag written during loader calls are visible to the
         * test thread.
         */
        final AtomicInteger mLoads = new AtomicInteger();
        volatile boolean mDownloaded;

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public Bitmap loadBitmap() {
            mLoads.incrementAndGet();
            // Once downloaded it returns a 3x2 bitmap, and the width assertion of 3 identifies it.
            return mDownloaded ? Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888) : null;
        }

        @Override
        public void downloadBitmap() {
            mDownloaded = true;
            mApp.getContentResolver().notifyChange(mUri, null);
        }
    }

    private Bitmap shown(ImageView view) {
        BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    private void settle(ImageView view) throws InterruptedException {
        // Gives up after at most 500 rounds of 10 ms, about five seconds, and stops as soon as a
        // bitmap is shown.
        for (int i = 0; i < 500 && shown(view) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loadsDownloadsOnMissAndCaches() throws Exception {
        BitmapLoader loader = new BitmapLoader(mApp);
        loader.onResume();
        Source source = new Source();
        ImageView first = new ImageView(mApp);
        loader.loadImage(first, source);
        settle(first);
        // The first load found nothing, downloaded, and the change reloaded the view.
        assertEquals(2, source.mLoads.get());
        Bitmap bitmap = shown(first);
        assertEquals(3, bitmap.getWidth());

        // A second view gets the cached bitmap at once.
        ImageView second = new ImageView(mApp);
        loader.loadImage(second, source);
        // The second view gets the same object from the cache with no wait, and mLoads stays at 2.
        assertTrue(shown(second) == bitmap);
        assertEquals(2, source.mLoads.get());
        loader.onPause();
    }

    @Test
    public void canceledLoadKeepsTheCachedBitmap() throws Exception {
        BitmapLoader loader = new BitmapLoader(mApp);
        loader.onResume();
        Source source = new Source();
        source.mDownloaded = true;
        ImageView first = new ImageView(mApp);
        ImageView second = new ImageView(mApp);
        loader.loadImage(first, source);
        // The second load starts late and takes the bitmap the first one cached.
        loader.setFling(true);
        loader.loadImage(second, source);
        settle(first);
        // Advancing the clock 600 ms lets the delayed load start. The loop then waits up to about
        // five seconds until the main looper has something queued.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // Rebinding the view cancels that load before its result is shown.
        loader.loadImage(second, source);
        shadowOf(Looper.getMainLooper()).idle();
        // The first view still shows the shared cached bitmap, so cancelling the second load must
        // not have recycled it.
        assertFalse(shown(first).isRecycled());
        loader.onPause();
    }
}
