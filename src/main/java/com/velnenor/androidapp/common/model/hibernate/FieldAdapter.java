package com.velnenor.androidapp.common.model.hibernate;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.velnenor.androidapp.common.model.hibernate.annotations.Column;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * FieldAdapter class handles read/write operations of field instances.
 *
 * @param <T> The type of field that is managed by the adapter
 */

public abstract class FieldAdapter<T> {

    /**
     * Abstract method for reading field value from a cursor.
     *
     * @param cursor The cursor to read value from
     * @param index  The cursor position at which to read
     * @return The value that has been read from the cursor
     */
    protected abstract T get(Cursor cursor, int index);

    /**
     * Abstract method for reading field value from a ContentValue.
     *
     * @param contentValue The content value to read value from
     * @param key          The key of the field to read
     * @return The value that has been read from the content value
     */
    protected abstract T get(ContentValues contentValue, String key);

    /**
     * Abstract method for writing field value to a ContentValue.
     *
     * @param value        The value to write to the ContentValue
     * @param contentValue The ContentValue to write value to
     * @param key          The key at which to write
     */
    protected abstract void put(T value, ContentValues contentValue, String key);

    /**
     * @return The column type to use in the create table query
     */
    public abstract String getColumnType();

    /**
     * These are SQLite column type names. Each adapter maps its Java type onto one of them.
     */
    private static final String COLUMN_FLOAT = "REAL";
    private static final String COLUMN_INTEGER = "INTEGER";
    private static final String COLUMN_STRING = "TEXT";

    public static FieldAdapter<Byte> BYTE = new FieldAdapter<Byte>() {
        @Override
        protected Byte get(Cursor cursor, int index) {
            // The cast keeps only the low 8 bits, so a stored 300 reads back as 44.
            return (byte) cursor.getInt(index);
        }

        @Override
        protected Byte get(ContentValues contentValue, String key) {
            return contentValue.getAsByte(key);
        }

        @Override
        protected void put(Byte value, ContentValues contentValue, String key) {
            contentValue.put(key, value);
        }

        @Override
        public String getColumnType() {
            return COLUMN_INTEGER;
        }
    };

    public static FieldAdapter<Short> SHORT = new FieldAdapter<Short>() {
        @Override
        protected Short get(Cursor cursor, int index) {
            // The cast keeps only the low 16 bits, so a stored 70000 reads back as 4464.
            return (short) cursor.getInt(index);
        }

        @Override
        protected Short get(ContentValues contentValue, String key) {
            return contentValue.getAsShort(key);
        }

        @Override
        protected void put(Short value, ContentValues contentValue, String key) {
            contentValue.put(key, value);
        }

        @Override
        public String getColumnType() {
            return COLUMN_INTEGER;
        }
    };

    public static FieldAdapter<Integer> INTEGER = new FieldAdapter<Integer>() {
        @Override
        protected Integer get(Cursor cursor, int index) {
            return cursor.getInt(index);
        }

        @Override
        protected Integer get(ContentValues contentValue, String key) {
            return contentValue.getAsInteger(key);
        }

        @Override
        protected void put(Integer value, ContentValues contentValue, String key) {
            contentValue.put(key, value);
        }

        @Override
        public String getColumnType() {
            return COLUMN_INTEGER;
        }
    };

    public static FieldAdapter<Long> LONG = new FieldAdapter<Long>() {
        @Override
        protected Long get(Cursor cursor, int index) {
            return cursor.getLong(index);
        }

        @Override
        protected Long get(ContentValues contentValue, String key) {
            return contentValue.getAsLong(key);
        }

        @Override
        protected void put(Long value, ContentValues contentValue, String key) {
            contentValue.put(key, value);
        }

        @Override
        public String getColumnType() {
            return COLUMN_INTEGER;
        }
    };

    public static FieldAdapter<Float> FLOAT = new FieldAdapter<Float>() {
        @Override
        protected Float get(Cursor cursor, int index) {
            return cursor.getFloat(index);
        }

        @Override
        protected Float get(ContentValues contentValue, String key) {
            return contentValue.getAsFloat(key);
        }

        @Override
        protected void put(Float value, ContentValues contentValue, String key) {
            contentValue.put(key, value);
        }

        @Override
        public String getColumnType() {
            return COLUMN_FLOAT;
        }
    };

    public static FieldAdapter<Double> DOUBLE = new FieldAdapter<Double>() {
        @Override
        protected Double get(Cursor cursor, int index) {
            return cursor.getDouble(index);
        }

        @Override
        protected Double get(ContentValues contentValue, String key) {
            return contentValue.getAsDouble(key);
        }

        @Override
        protected void put(Double value, ContentValues contentValue, String key) {
            contentValue.put(key, value);
        }

        @Override
        public String getColumnType() {
            return COLUMN_FLOAT;
        }
    };

    public static FieldAdapter<Boolean> BOOLEAN = new FieldAdapter<Boolean>() {
        @Override
        protected Boolean get(Cursor cursor, int index) {
            // Any value above zero reads as true. Zero and negative values read as false.
            return cursor.getInt(index) > 0;
        }

        @Override
        protected Boolean get(ContentValues contentValue, String key) {
            return contentValue.getAsBoolean(key);
        }

        @Override
        protected void put(Boolean value, ContentValues contentValue, String key) {
            contentValue.put(key, value);
        }

        @Override
        public String getColumnType() {
            return COLUMN_INTEGER;
        }
    };

    public static FieldAdapter<String> STRING = new FieldAdapter<String>() {
        @Override
        protected String get(Cursor cursor, int index) {
            return cursor.getString(index);
        }

        @Override
        protected String get(ContentValues contentValue, String key) {
            return contentValue.getAsString(key);
        }

        @Override
        protected void put(String value, ContentValues contentValue, String key) {
            contentValue.put(key, value);
        }

        @Override
        public String getColumnType() {
            return COLUMN_STRING;
        }
    };

    /**
     * Keyed by class name so that a primitive ("int") and its boxed type ("java.lang.Integer")
     * share one adapter.
     */
    private static final Map<String, FieldAdapter<?>> sAdapterMap;

    static {
        sAdapterMap = new HashMap<String, FieldAdapter<?>>();
        sAdapterMap.put(Boolean.class.getName(), BOOLEAN);
        sAdapterMap.put(boolean.class.getName(), BOOLEAN);
        sAdapterMap.put(Byte.class.getName(), BYTE);
        sAdapterMap.put(byte.class.getName(), BYTE);
        sAdapterMap.put(Double.class.getName(), DOUBLE);
        sAdapterMap.put(double.class.getName(), DOUBLE);
        sAdapterMap.put(Float.class.getName(), FLOAT);
        sAdapterMap.put(float.class.getName(), FLOAT);
        sAdapterMap.put(Integer.class.getName(), INTEGER);
        sAdapterMap.put(int.class.getName(), INTEGER);
        sAdapterMap.put(Long.class.getName(), LONG);
        sAdapterMap.put(long.class.getName(), LONG);
        sAdapterMap.put(Short.class.getName(), SHORT);
        sAdapterMap.put(short.class.getName(), SHORT);
        sAdapterMap.put(String.class.getName(), STRING);
    }

    /**
     * @param field The field to create an adapter for
     * @return The adapter that should be used to handle the field
     */
    public static FieldAdapter<?> getAdapter(Field field) {
        // Lookup order is: exact type name, then enum, then Entity subclass. Any other field type
        // gets null.
        FieldAdapter<?> adapter = sAdapterMap.get(field.getType().getName());
        if (adapter == null) {
            if (field.getType().isEnum()) {
                // A new enum or entity adapter is created on every call. They are not cached in
                // the map.
                adapter = new EnumFieldAdapter(field.getType());
            } else if (Entity.class.isAssignableFrom(field.getType())) {
                adapter = new EntityFieldAdapter(field.getType());
            }
        }
        return adapter;
    }

    /**
     * The private constructor means only the anonymous and nested adapters in this file can
     * subclass FieldAdapter.
     */
    private FieldAdapter() {
    }

    /**
     * Read field value from a cursor into the object
     *
     * @param object The object to write data to
     * @param field  The field to write data to
     * @param cursor The cursor to read data from
     * @param key    The name of the field
     */
    public void fromCursor(Object object, Field field, Cursor cursor, String key) {
        // getColumnIndex returns -1 for a missing column. A missing column and an SQL NULL both
        // hand null to toObject.
        int index = cursor.getColumnIndex(key);
        toObject(index >= 0 && !cursor.isNull(index) ? get(cursor, index) : null, object, field);
    }

    /**
     * Read field value from a ContentValue into the object
     *
     * @param object       The object to write data to
     * @param field        The field to write data to
     * @param contentValue The ContentValue to read the field value from
     * @param key          The name of the field
     */
    public void fromContentValue(Object object, Field field, ContentValues contentValue, String key) {
        // An absent key gives null, the same as a key mapped to null.
        toObject(contentValue.get(key) != null ? get(contentValue, key) : null, object, field);
    }

    /**
     * Read field value from a Parcel into the object
     *
     * @param object The object to write data to
     * @param field  The field to write data to
     * @param parcel The Parcel to read data from
     */
    public void fromParcel(Object object, Field field, Parcel parcel) {
        // Reads the next value in the Parcel, so calls must follow the same field order as
        // toParcel.
        T value = get(parcel);
        toObject(value, object, field);
    }

    /**
     * Write field value into a ContentValue
     *
     * @param object       The object to read data from
     * @param field        The field to read data from
     * @param contentValue The ContentValue to write the field value to
     * @param key          The name of the field
     */
    public void toContentValue(Object object, Field field, ContentValues contentValue, String key) {
        T value = fromObject(object, field);
        // Null is written as an explicit NULL rather than left out, so an update with these values
        // clears the column.
        if (value == null) {
            contentValue.putNull(key);
        } else {
            put(value, contentValue, key);
        }
    }

    /**
     * Write field value into a Parcel
     *
     * @param object The object to read data from
     * @param field  The field to read data from
     * @param parcel The Parcel to write the field value to
     * @param flags  Additional flags about how the object should be written. May be 0 or {@link
     *               Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
     */
    public void toParcel(Object object, Field field, Parcel parcel, int flags) {
        T value = fromObject(object, field);
        // writeValue also writes a type tag, so null survives the round trip.
        put(value, parcel, flags);
    }

    /**
     * @param key The name of the field
     * @return The entry in the create table that is responsible for creating the table field for
     * this field
     */
    public String getColumnDeclaration(Field field, String key) {
        StringBuffer sb = new StringBuffer();
        sb.append(key);
        sb.append(" ");
        sb.append(getColumnType());
        // Assumes the field carries @Column. The annotation is used without a null check.
        Column column = field.getAnnotation(Column.class);
        // Primitives cannot hold null, so they are NOT NULL even when nullable() is true. Example:
        // "age INTEGER NOT NULL".
        if (!column.nullable() || field.getType().isPrimitive()) {
            sb.append(" NOT NULL");
        }
        return sb.toString();
    }

    /**
     * Unchecked cast. If reflection fails, the stack trace is printed and null is returned instead
     * of throwing.
     */
    protected T fromObject(Object object, Field field) {
        T value = null;
        try {
            value = (T) field.get(object);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Setting null on a primitive field throws IllegalArgumentException. That is caught here, and
     * the field keeps its previous value.
     */
    protected void toObject(Object value, Object object, Field field) {
        try {
            field.set(object, value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    protected T get(Parcel parcel) {
        // Must stay paired with writeValue in put(T, Parcel, int). readValue relies on the type
        // tag that writeValue wrote.
        return (T) parcel.readValue(FieldAdapter.class.getClassLoader());
    }

    protected void put(T value, Parcel parcel, int flags) {
        parcel.writeValue(value);
    }

    /**
     * Field adapter for enum fields
     */
    public static class EnumFieldAdapter<T extends Enum<T>> extends FieldAdapter<T> {

        private final Class<T> mType;

        /**
         * Creates a new enum field adapter
         *
         * @param type The enum class type
         */
        public EnumFieldAdapter(Class<T> type) {
            mType = type;
        }

        /**
         * Read field value from a cursor
         *
         * @param cursor The cursor to read field value from
         * @return The value that was read from the cursor
         */
        @Override
        protected T get(Cursor cursor, int index) {
            // Values are stored by constant name, so reordering constants is harmless. Renaming
            // one makes valueOf throw IllegalArgumentException for old rows.
            return Enum.valueOf(mType, cursor.getString(index));
        }

        /**
         * Read field value from a ContentValue
         *
         * @param contentValue The content value to read field value from
         * @return The value that was read from the content value
         */
        @Override
        protected T get(ContentValues contentValue, String key) {
            // Not reached for a null value, which fromContentValue hands on as null.
            return Enum.valueOf(mType, contentValue.getAsString(key));
        }

        /**
         * Write field value to a ContentValue
         *
         * @param value        The value to write to the content value
         * @param contentValue The content value to write field value to
         */
        @Override
        protected void put(T value, ContentValues contentValue, String key) {
            // Stored as name(), which matches the valueOf lookups above.
            contentValue.put(key, value.name());
        }

        /**
         * @return The column type to use in the create table query
         */
        @Override
        public String getColumnType() {
            return COLUMN_STRING;
        }
    }

    /**
     * Field adapter for {@link Entity} fields
     */
    public static class EntityFieldAdapter<T extends Entity> extends FieldAdapter<T> {

        private final Class<T> mType;

        /**
         * Creates a new entity field adapter
         *
         * @param type The Entity class
         */
        public EntityFieldAdapter(Class<T> type) {
            mType = type;
        }

        /**
         * Read the entity from a Cursor. Reads all fields of the entity, since the entity has to
         * be read from all its columns in the cursor.
         *
         * @param object The object to write the entity to
         * @param field  The field in the object to write the entity to
         * @param cursor The cursor to read the entity from
         * @param key    The name of the field
         */
        @Override
        public void fromCursor(Object object, Field field, Cursor cursor, String key) {
            // Always creates a new instance and ignores the column index. After a cursor read, a
            // nested entity is never null, even when all its columns are NULL.
            T value = ParcelableCreator.newInstance(mType);
            value.readFromCursor(cursor, key + "__");
            toObject(value, object, field);
        }

        @Override
        public void fromContentValue(Object object, Field field, ContentValues contentValue, String key) {
            // The nested columns are stored under prefixed keys, never under the key itself.
            toObject(get(contentValue, key), object, field);
        }

        /**
         * Compose the column declaration for the entity. Composes a column declaration for each
         * field in the entity. This is done in
         * {@link ParcelableCreator#getColumnDeclaration(String)}, so just forward
         * the call. Fields are prefixed to avoid issues with name collision. A field called
         * "i" in the Entity called "e" will thus be named "e__i" in the table.
         *
         * @param key The name of the field
         * @param field  The field in the object to write the entity to
         * @return The column declaration for the entity
         */
        @Override
        public String getColumnDeclaration(Field field,String key) {
            T value = ParcelableCreator.newInstance(mType);
            // Nested columns are flattened with the "__" prefix. Field "i" of entity field "e"
            // becomes column "e__i". No PRIMARY KEY is emitted for them.
            return value.getCreator().getColumnDeclaration(key + "__");
        }

        /**
         * Read the entity from a Cursor. This is not applicable since the entity reads from all
         * fields in the cursor. Thus this method just returns null.
         *
         * @param cursor The cursor to read the entity from
         * @param index  Not used
         * @return null
         */
        @Override
        protected T get(Cursor cursor, int index) {
            // Never reached through fromCursor, which is overridden above to read all prefixed
            // columns.
            return null;
        }

        /**
         * Read the entity from a ContentValue
         *
         * @param contentValue The content value to read the entity from
         * @param key          The key where the entity is stored
         * @return The Entity
         */
        @Override
        protected T get(ContentValues contentValue, String key) {
            T object = ParcelableCreator.newInstance(mType);
            // Each nested field is read from its prefixed key, for example "e__i".
            object.readFromContentValue(contentValue, key + "__");
            return object;
        }

        /**
         * Read the entity from a Parcel
         *
         * @param parcel The Parcel to read the entity from
         * @return The Entity
         */
        @Override
        protected T get(Parcel parcel) {
            // Pairs with writeParcelable, which records the concrete class. That class's CREATOR
            // rebuilds the entity.
            return parcel.readParcelable(mType.getClassLoader());
        }

        @Override
        public void toContentValue(Object object, Field field, ContentValues contentValue, String key) {
            // Unlike the base class, a null nested entity writes no columns at all, so its columns
            // are left out of the values.
            T value = fromObject(object, field);
            if(value != null) {
                put(value, contentValue, key);
            }
        }
        /**
         * Write the Entity to a ContentValue
         *
         * @param entity       The Entity to write
         * @param contentValue The ContentValue to write the Entity to
         * @param key          The key at which to write the Entity
         */
        @Override
        protected void put(T entity, ContentValues contentValue, String key) {
            // Each nested field is written under its prefixed key, for example "e__i".
            entity.writeToContentValue(contentValue, key + "__");
        }

        /**
         * Write the Entity to a Parcel
         *
         * @param entity The Entity to write
         * @param parcel the Parcel to write the Entity to
         * @param flags  Additional flags about how the object should be written. May be 0 or {@link
         *               Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
         */
        @Override
        protected void put(T entity, Parcel parcel, int flags) {
            parcel.writeParcelable(entity, flags);
        }

        /**
         * There is no column type to use in the declaration, so just return null.
         *
         * @return null
         */
        @Override
        public String getColumnType() {
            // Never appended to SQL, because getColumnDeclaration is overridden to emit the nested
            // columns instead.
            return null;
        }
    }
}
