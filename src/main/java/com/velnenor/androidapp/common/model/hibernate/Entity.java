package com.velnenor.androidapp.common.model.hibernate;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base class for a persistent model object
 */
public abstract class Entity implements Parcelable {

    /**
     * Android finds this static field by the name CREATOR when it rebuilds an object from a
     * Parcel. It is built over the Entity type itself.
     */
    public static ParcelableCreator<Entity> CREATOR = new ParcelableCreator<Entity>(Entity.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order comes from the creator's field list. Reading back must use the same creator
        // type, or the values will not line up.
        getCreator().toParcel(this, dest, flags);
    }

    /**
     * Write the field values to a ContentValue
     *
     * @param contentValue The ContentValue to write the field values to
     * @param key          The name of the field
     */
    public void writeToContentValue(ContentValues contentValue, String key) {
        // The key is a column-name prefix: "" for a top-level entity, "e__" for one nested in
        // field "e".
        getCreator().toContentValue(this, contentValue, key);
    }

    /**
     * Read the field values from a ContentValue
     *
     * @param contentValue The ContentValue to read the field values from
     * @param key          The name of the field
     */
    public void readFromContentValue(ContentValues contentValue, String key) {
        getCreator().fromContentValue(this, contentValue, key);
    }

    /**
     * Read the field values from a Cursor.
     *
     * @param cursor The cursor to read the data from
     * @param key    The name of the field
     */
    public void readFromCursor(Cursor cursor, String key) {
        // Reads only the row the cursor is already positioned on.
        getCreator().fromCursor(this, cursor, key);
    }

    /**
     * @return The Creator for this class
     */
    public abstract ParcelableCreator<? extends Entity> getCreator();

}
