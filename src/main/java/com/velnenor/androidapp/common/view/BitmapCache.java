/*
 * Keeps recently used bitmaps keyed by Uri and holds each one only through a weak reference.
 * Lookups return null for a missing, collected or recycled entry.
 */
package com.velnenor.androidapp.common.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;

import java.lang.ref.WeakReference;

public class BitmapCache extends LruCache<Uri, WeakReference<Bitmap>> {

    public BitmapCache() {
        // With LruCache's default size of one per entry, this caps the cache at 50 entries.
        super(50);
    }


    public void addBitmap(final Uri uri, final Bitmap bitmap) {
        WeakReference<Bitmap> bitmapRef = new WeakReference<Bitmap>(bitmap);
        put(uri, bitmapRef);
    }

    public Bitmap getBitmap(final Uri uri) {
        Bitmap bitmap = null;
        WeakReference<Bitmap> bitmapRef = get(uri);
        if (bitmapRef != null) {
            bitmap = bitmapRef.get();
            if (bitmap != null) {
                if (bitmap.isRecycled()) {
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }

    /**
     * Pairs a Uri with a weakly held bitmap.
     */
    public static final class BitmapUri {
        public BitmapUri(Bitmap bitmap, Uri uri) {
            super();
            this.bitmap = new WeakReference<Bitmap>(bitmap);
            this.uri = uri;
        }

        public WeakReference<Bitmap> bitmap;
        public Uri uri;
    }

}
