package com.velnenor.androidapp.common.model.hibernate;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velnenor.androidapp.common.model.hibernate.annotations.Column;
import com.velnenor.androidapp.common.model.hibernate.annotations.GeneratedValue;
import com.velnenor.androidapp.common.model.hibernate.annotations.GenerationType;
import com.velnenor.androidapp.common.model.hibernate.annotations.Id;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * ParcelableCreator is responsible for encoding/decoding all the database columns in an Entity.
 *
 * @param <T> The type of the Parcelable
 */
public class ParcelableCreator<T> implements Parcelable.Creator<T> {

    private final ArrayList<FieldData> mFieldList;
    private final Class<T> mType;
    private final boolean mIsCompositeKey;
    private final GenerationType mGenerationType;

    public ParcelableCreator(Class<T> type) {
        mType = type;
        mFieldList = new ArrayList<FieldData>();
        GenerationType generationType = GenerationType.NONE;
        int keyCount = 0;
        // getDeclaredFields returns only this class's own fields, in an order Java does not
        // specify. Parcel writing and reading both walk mFieldList, so they agree with each other.
        for (Field field : mType.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                // Needed so that private @Column fields can be read and set by reflection.
                field.setAccessible(true);
                String columnName = getColumnName(field);
                Id primaryKey = field.getAnnotation(Id.class);
                FieldData fieldData = new FieldData(columnName, field, FieldAdapter.getAdapter(field), primaryKey != null);
                if(primaryKey != null) {
                    keyCount++;
                    // @Id fields are moved to the front, in reverse declaration order: ids a then
                    // b end up listed as b, a.
                    mFieldList.add(0, fieldData);
                    GeneratedValue generatedValue = field.getAnnotation(GeneratedValue.class);
                    if(generatedValue != null) {
                        // If several @Id fields have @GeneratedValue, the last one seen decides
                        // the strategy.
                        generationType = generatedValue.strategy();
                    }
                } else {
                    mFieldList.add(fieldData);
                }
            }
        }
        mGenerationType = generationType;
        // More than one @Id switches to a table-level PRIMARY KEY clause instead of an inline one.
        mIsCompositeKey = keyCount > 1;
    }

    /**
     * Helper class to return a new instance of the specified type
     *
     * @param type The type to create new instance of
     * @return The newly created object
     */
    public static <T> T newInstance(Class<T> type) {
        T entity = null;
        try {
            // getConstructor finds only a public no-argument constructor. Any failure prints a
            // stack trace and returns null.
            Constructor<T> constructor = type.getConstructor();
            constructor.setAccessible(true);
            entity = constructor.newInstance((Object[]) null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return entity;
    }

    public String getColumnDeclaration() {
        StringBuffer sb = new StringBuffer();
        for (FieldData fieldData : mFieldList) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(fieldData.adapter.getColumnDeclaration(fieldData.field, fieldData.name));
            // Inline key, for example "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" for a
            // primitive long with AUTO. SQLite accepts AUTOINCREMENT only on an INTEGER PRIMARY
            // KEY.
            if (!mIsCompositeKey && fieldData.isPrimaryKey) {
                sb.append(" PRIMARY KEY");
                switch(mGenerationType) {
                    case AUTO:
                        sb.append(" AUTOINCREMENT");
                        break;
                    default:
                        //No-op
                        break;
                }
            }
        }
        if(mIsCompositeKey) {
            sb.append(getCompositeKey());
        }
        return sb.toString();
    }

    /**
     * The prefix comes before every name: "e__" plus "i" gives "e__i INTEGER". Key clauses are
     * never added here.
     */
    public String getColumnDeclaration(String prefix) {
        StringBuffer sb = new StringBuffer();
        for (FieldData item : mFieldList) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(prefix);
            sb.append(item.name);
            sb.append(" ");
            sb.append(item.adapter.getColumnType());
            Column column = item.field.getAnnotation(Column.class);
            if (!column.nullable() || item.field.getType().isPrimitive()) {
                sb.append(" NOT NULL");
            }
        }
        return sb.toString();
    }

    /**
     * Called by the static CREATOR member of the Entity class
     *
     * @param source The Parcel to read the object's data from.
     * @return The Entity which was read from the Parcel
     */
    @Override
    public T createFromParcel(Parcel source) {
        // Instantiates the concrete type this creator was built for, not the declared parameter
        // type.
        T entity = newInstance();
        fromParcel(entity, source);
        return entity;
    }

    /**
     * @param entity The entity to write the field values to
     * @param source The Parcel to read the object's field values from.
     */
    public void fromParcel(Object entity, Parcel source) {
        for (FieldData item : mFieldList) {
            item.adapter.fromParcel(entity, item.field, source);
        }
    }

    /**
     * @param entity The entity to write the field values to
     * @param cursor The cursor to read data from
     * @param key    The name of the field
     */
    public void fromCursor(Object entity, Cursor cursor, String key) {
        for (FieldData item : mFieldList) {
            // Column names are the prefix plus the field name, for example "" + "name" or "e__" +
            // "i".
            item.adapter.fromCursor(entity, item.field, cursor, key + item.name);
        }
    }

    /**
     * @param entity       The entity to write the field values to
     * @param contentValue The object to read data from
     * @param key          The field name prefix
     */
    public void fromContentValue(Object entity, ContentValues contentValue, String key) {
        for (FieldData item : mFieldList) {
            item.adapter.fromContentValue(entity, item.field, contentValue, key + item.name);
        }
    }

    /**
     * @param entity  The entity to write to the ContentValue
     * @param contentValue The ContentValue to write data to
     * @param key          The field name prefix
     */
    public void toContentValue(Object entity, ContentValues contentValue, String key) {
        for (FieldData item : mFieldList) {
            item.adapter.toContentValue(entity, item.field, contentValue, key + item.name);
        }
    }

    /**
     * @param entity  The entity to write to the Parcel
     * @param parcel The Parcel to write to
     * @param flags  Additional flags about how the object should be written.
     */
    public void toParcel(Object entity, Parcel parcel, int flags) {
        for (FieldData item : mFieldList) {
            item.adapter.toParcel(entity, item.field, parcel, flags);
        }
    }

    private String getCompositeKey() {
        StringBuffer sb = new StringBuffer();
        for (FieldData fieldData : mFieldList) {
            if (fieldData.isPrimaryKey) {
                if (sb.length() == 0) {
                    // Example: ", PRIMARY KEY (b, a)", following the id order set in the
                    // constructor.
                    sb.append(", PRIMARY KEY (");
                } else {
                    sb.append(", ");
                }
                sb.append(fieldData.name);
            }
        }
        if (sb.length() > 0) {
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * @param size The number of instances of type T to create
     * @return The array of the new instances
     */
    @SuppressWarnings("unchecked")
    @Override
    public T[] newArray(int size) {
        // Reflection is needed because a generic array of T cannot be created directly.
        return (T[]) Array.newInstance(mType, size);
    }

    private T newInstance() {
        return ParcelableCreator.newInstance(mType);
    }

    private String getColumnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        // An empty @Column name falls back to the Java field name. Fields without @Column give
        // null, but the constructor only calls this for annotated fields.
        return column != null ? TextUtils.isEmpty(column.name()) ? field.getName() : column.name() : null;
    }

    /**
     * FieldData is a data holder for all meta information about a field
     */
    public static class FieldData {
        public final String name;
        public final Field field;
        public final FieldAdapter<?> adapter;
        public final boolean isPrimaryKey;

        FieldData(String name, Field field, FieldAdapter<?> adapter, boolean isPrimaryKey) {
            this.name = name;
            this.field = field;
            this.adapter = adapter;
            this.isPrimaryKey = isPrimaryKey;
        }
    }

}
