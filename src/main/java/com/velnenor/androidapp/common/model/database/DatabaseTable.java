package com.velnenor.androidapp.common.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velnenor.androidapp.common.model.Model;

/**
 * A table of a {@link DatabaseManager}'s database, named after the model. Writes notify the
 * table's uri, and cursors from query are registered for it.
 */
public abstract class DatabaseTable extends Model {

    private final DatabaseManager mManager;

    /**
     * Creates the table model.
     *
     * @param context the context
     * @param manager the database manager
     */
    public DatabaseTable(Context context, DatabaseManager manager) {
        super(manager);
        mManager = manager;
    }

    /**
     * Executes a single SQL statement that returns no data.
     *
     * @param sql the statement
     */
    protected void execSQL(String sql) {
        mManager.getDatabase().execSQL(sql);
    }

    /**
     * Takes the database lock; each call needs a matching {@link #unlock()}.
     */
    protected void lock() {
        mManager.lock();
    }

    /**
     * Releases the database lock.
     */
    protected void unlock() {
        mManager.unlock();
    }

    /**
     * Inserts a row and notifies the change.
     *
     * @param values the column values
     * @return the row id of the new row, or -1 on error
     */
    public long insert(ContentValues values) {
        long id = mManager.getDatabase().insert(getModelName(), null, values);
        if (id != -1) {
            addNotifyChange();
        }
        return id;
    }

    /**
     * Queries the table. The cursor is notified when the table changes.
     *
     * @param projection the columns, null for all
     * @param selection the WHERE clause without WHERE, null for all rows
     * @param selectionArgs the values for the ? in the selection
     * @param groupBy the GROUP BY clause, or null
     * @param orderBy the ORDER BY clause, or null
     * @return the cursor
     */
    public Cursor query(String[] projection, String selection, String[] selectionArgs,
            String groupBy, String orderBy) {
        Cursor cursor = mManager.getDatabase().query(getModelName(), projection, selection,
                selectionArgs, groupBy, null, orderBy);
        cursor.setNotificationUri(mManager.getContext().getContentResolver(), getUri());
        return cursor;
    }

    @Override
    public void onDeleteModel() {
        execSQL("DROP TABLE IF EXISTS " + getModelName());
        addNotifyChange();
    }
}
