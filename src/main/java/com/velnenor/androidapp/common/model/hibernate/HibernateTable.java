package com.velnenor.androidapp.common.model.hibernate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velnenor.androidapp.common.model.database.DatabaseManager;
import com.velnenor.androidapp.common.model.database.DatabaseTable;
import com.velnenor.androidapp.common.model.hibernate.annotations.UniqueConstraint;

import java.util.List;

/**
 * Inherit from this class and provide your specific implementation.
 * This class provides some common/convenient methods for your generic table.
 */
public abstract class HibernateTable<T extends Entity> extends DatabaseTable {

    private final Class<T> mType;
    private final T mEntity;

    public HibernateTable(Context context, DatabaseManager dbManager, Class<T> type) {
        super(context, dbManager);
        this.mType = type;
        // A template instance, used only to build the CREATE TABLE column list.
        this.mEntity = ParcelableCreator.newInstance(mType);
    }

    @Override
    public void onCreateModel() {
        // Example result: "CREATE TABLE IF NOT EXISTS t (_id INTEGER PRIMARY KEY AUTOINCREMENT,
        // name TEXT, UNIQUE (a, b));".
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(getModelName());
        sb.append(" (");
        sb.append(mEntity.getCreator().getColumnDeclaration());
        sb.append(getUniqueConstraint());
        sb.append(");");
        execSQL(sb.toString());
    }

    /**
     * Convenience method to encapsulate ContentValues creation.
     *
     * @param data The element to insert
     */
    public void insert(T data) {
        // The lock is released in finally, so a failing insert still unlocks.
        lock();
        try {
            ContentValues values = new ContentValues();
            // An empty prefix keeps top-level column names unprefixed.
            data.writeToContentValue(values, "");
            insert(values);
        } finally {
            unlock();
        }
    }

    /**
     * Convenience method to get all elements from the database.
     *
     * @return A cursor over all rows of the table
     */
    public Cursor query() {
        // All null arguments select every column of every row.
        return query(null, null, null, null, null);
    }

    /**
     * Convenience method to insert a list with elements into the database.
     *
     * @param list The elements to insert
     */
    public void insert(List<T> list) {
        // The lock is taken once for the whole list. Each element is still inserted as its own
        // row.
        lock();
        try {
            for (T data : list) {
                ContentValues values = new ContentValues();
                data.writeToContentValue(values, "");
                insert(values);
            }
        } finally {
            unlock();
        }
    }

    /**
     * Convenience method to read parcelable items from a Cursor
     *
     * @param cursor The cursor to read from
     * @return The element read from the current cursor row
     */
    public T fromCursor(Cursor cursor) {
        T data = ParcelableCreator.newInstance(mType);
        // Reads only the current row. The caller must position the cursor first.
        data.readFromCursor(cursor, "");
        return data;
    }

    private String getUniqueConstraint() {
        StringBuffer sb = new StringBuffer();
        // Produces ", UNIQUE (a, b)" after the column list. It yields "" when there is no
        // annotation or no column names.
        UniqueConstraint unique = mType.getAnnotation(UniqueConstraint.class);
        if (unique != null) {
            for (String columnName : unique.columnNames()) {
                if (sb.length() == 0) {
                    sb.append(", UNIQUE (");
                } else {
                    sb.append(", ");
                }
                sb.append(columnName);
            }
            if (sb.length() > 0) {
                sb.append(")");
            }
        }
        return sb.toString();
    }

}
