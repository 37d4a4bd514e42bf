/*
 * Checks the cursor loader against a real "words" table. The test loads one row, then adds a row
 * and expects a second delivery while the first cursor is closed. It then stops and restarts the
 * loader and expects the same cursor again, and expects reset to close that cursor. Each delivered
 * cursor goes into a list, which waitFor polls while it drains the main looper.
 */
package com.velnenor.androidapp.common.activity.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.velnenor.androidapp.common.model.database.DatabaseManager;
import com.velnenor.androidapp.common.model.database.DatabaseTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * DataLoader / CursorLoader: loads, reloads on change, releases.
 */
@RunWith(RobolectricTestRunner.class)
public class CursorLoaderTest {

    /** A table of words. */
    static class Words extends DatabaseTable {
        Words(Context context, DatabaseManager manager) {
            super(context, manager);
        }

        @Override
        public String getModelName() {
            return "words";
        }

        @Override
        public void onCreateModel() {
            // onCreateModel builds the table, and add fills it one row at a time.
            execSQL("CREATE TABLE words (_id INTEGER PRIMARY KEY, word TEXT)");
        }

        /**
         * Only the word is set; SQLite gives the INTEGER PRIMARY KEY column its value.
         */
        void add(String word) {
            ContentValues values = new ContentValues();
            values.put("word", word);
            insert(values);
        }
    }

    /**
     * Every cursor the listener got, in order of delivery, so its size is the number of
     * deliveries.
     */
    private final List<Cursor> mDelivered = new ArrayList<Cursor>();

    /**
     * Polls up to 500 times at 10 ms each, about five seconds. Each round it idles the main looper
     * so posted results reach the listener. The closing check wants the exact count, so an extra
     * delivery fails as well.
     */
    private void waitFor(int deliveries) throws InterruptedException {
        for (int i = 0; i < 500 && mDelivered.size() < deliveries; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(deliveries, mDelivered.size());
    }

    @Test
    public void loadsReloadsOnChangeAndReleases() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Words words = new Words(app, new DatabaseManager(app, "words.db", 1));
        words.add("one");
        CursorLoader loader = new CursorLoader(app) {
            @Override
            protected Cursor doQuery() {
                Cursor cursor = words.query(null, null, null, null, null);
                // getCount makes the cursor run its query here, inside doQuery, and not later on
                // the thread that reads it.
                cursor.getCount();
                return cursor;
            }
        };
        loader.registerListener(0, (l, data) -> mDelivered.add(data));
        loader.startLoading();
        waitFor(1);
        Cursor first = mDelivered.get(0);
        assertEquals(1, first.getCount());

        // A change to the table reloads, and the old cursor is closed once replaced.
        words.add("two");
        // Nothing but the insert above happens before this, so the loader must reload by itself.
        waitFor(2);
        assertEquals(2, mDelivered.get(1).getCount());
        assertTrue(first.isClosed());

        // Stopped, the cached cursor is handed out again on the next start.
        loader.stopLoading();
        loader.startLoading();
        waitFor(3);
        // The check uses == rather than equals: the restart must hand out the very same cursor
        // object.
        assertTrue(mDelivered.get(2) == mDelivered.get(1));

        // Reset delivers nothing new, and the last cursor handed out must now be closed.
        loader.reset();
        assertTrue(mDelivered.get(1).isClosed());
    }
}
