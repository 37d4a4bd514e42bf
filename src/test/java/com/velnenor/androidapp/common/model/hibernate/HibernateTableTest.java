/*
 * Checks the annotation-driven table mapping end to end. NoteTable builds an SQLite table from the
 * annotated Note class, and rows are inserted and read back through a cursor. A Note, including
 * its nested Place, survives a round trip through a Parcel. The second test calls the mappers
 * directly: the column declaration built from Pair's fields, and ContentValues writes and reads
 * covering the nested prefix, null enums, null primitives and byte narrowing. Each entity exposes
 * its static CREATOR through getCreator, and the test calls getColumnDeclaration on one CREATOR
 * directly.
 */
package com.velnenor.androidapp.common.model.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import com.velnenor.androidapp.common.model.database.DatabaseManager;
import com.velnenor.androidapp.common.model.hibernate.annotations.Column;
import com.velnenor.androidapp.common.model.hibernate.annotations.GeneratedValue;
import com.velnenor.androidapp.common.model.hibernate.annotations.GenerationType;
import com.velnenor.androidapp.common.model.hibernate.annotations.Id;
import com.velnenor.androidapp.common.model.hibernate.annotations.UniqueConstraint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * An annotated Entity becomes a table; rows go in and come back; entities travel in parcels.
 */
@RunWith(RobolectricTestRunner.class)
public class HibernateTableTest {

    /** A kind of note. */
    public enum Kind { TEXT, AUDIO }

    /** A nested entity, stored in prefixed columns. */
    public static class Place extends Entity {
        /**
         * Place's column appears in Note's table as the field name, a double underscore and its
         * own column, as the asserted place__floor shows.
         */
        public static final ParcelableCreator<Place> CREATOR =
                new ParcelableCreator<Place>(Place.class);

        @Column
        Integer floor;

        @Override
        public ParcelableCreator<Place> getCreator() {
            return CREATOR;
        }
    }

    /** The stored entity. */
    @UniqueConstraint(columnNames = {"title", "kind"})
    public static class Note extends Entity {
        public static final ParcelableCreator<Note> CREATOR =
                new ParcelableCreator<Note>(Note.class);

        // Long rather than long, so a new Note has no id and toString prints null; the second
        // inserted row reads back with id 2.
        @Id
        @GeneratedValue(strategy = GenerationType.AUTO)
        @Column(name = "_id")
        Long id;

        // Together with the class-level unique constraint on title and kind, this makes the third
        // insert of ("a", TEXT) conflict, so it adds no row.
        @Column(nullable = false)
        String title;

        @Column
        Kind kind;

        @Column
        boolean done;

        @Column
        Place place;

        public Note() {
        }

        // Sets done to true for every note built here, which is why each expected string has true
        // before the floor.
        Note(String title, Kind kind, int floor) {
            this.title = title;
            this.kind = kind;
            this.done = true;
            this.place = new Place();
            this.place.floor = floor;
        }

        @Override
        public ParcelableCreator<Note> getCreator() {
            return CREATOR;
        }

        @Override
        public String toString() {
            // This is the format every assertion compares against: id, title, kind, done, floor.
            // It reads place.floor, so it needs place to be set.
            return id + " " + title + " " + kind + " " + done + " " + place.floor;
        }
    }

    /** The table of notes. */
    static class NoteTable extends HibernateTable<Note> {
        NoteTable(Context context, DatabaseManager manager) {
            super(context, manager, Note.class);
        }

        @Override
        public String getModelName() {
            return "notes";
        }
    }

    @Test
    public void entityRowsAndParcels() {
        Application app = RuntimeEnvironment.getApplication();
        NoteTable table = new NoteTable(app, new DatabaseManager(app, "test.db", 1));
        table.insert(Arrays.asList(new Note("a", Kind.TEXT, 1), new Note("b", Kind.AUDIO, 2)));
        // Breaks the unique constraint, so no row is added.
        table.insert(new Note("a", Kind.TEXT, 3));

        // The query returns two rows, not three. Columns follow field declaration order, with the
        // nested Place's floor last under its prefix.
        Cursor cursor = table.query();
        assertEquals(2, cursor.getCount());
        assertEquals("[_id, title, kind, done, place__floor]",
                Arrays.asList(cursor.getColumnNames()).toString());
        // The last row is "b", so fromCursor has to rebuild the id, the enum and the nested Place
        // from the current cursor position.
        cursor.moveToLast();
        Note note = table.fromCursor(cursor);
        cursor.close();
        assertEquals("2 b AUDIO true 2", note.toString());

        // The parcel is rewound to 0 before reading, and readParcelable uses the class loader to
        // find Note's CREATOR.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(note, 0);
        parcel.setDataPosition(0);
        Note copy = parcel.readParcelable(Note.class.getClassLoader());
        parcel.recycle();
        assertEquals("2 b AUDIO true 2", copy.toString());
        // The identity checks show the copy is a new object and its Place is rebuilt rather than
        // shared.
        assertTrue(copy != note && copy.place != note.place);
    }

    /** An entity keyed by two columns. */
    public static class Pair extends Entity {
        public static final ParcelableCreator<Pair> CREATOR =
                new ParcelableCreator<Pair>(Pair.class);

        @Id
        @Column
        String a;

        @Id
        @Column
        int b;

        /**
         * An empty column name falls back to the field name, so this column is called small.
         */
        @Column(name = "")
        byte small;

        @Override
        public ParcelableCreator<Pair> getCreator() {
            return CREATOR;
        }
    }

    @Test
    public void mapperRules() {
        // Composite keys become a table clause; primitives are NOT NULL; empty names use the field.
        assertEquals("b INTEGER NOT NULL, a TEXT, small INTEGER NOT NULL, PRIMARY KEY (b, a)",
                Pair.CREATOR.getColumnDeclaration());

        // Content values keep nested entities in prefixed keys and bring them back.
        ContentValues values = new ContentValues();
        // With the empty prefix, top-level fields get plain keys and the nested Place is written
        // under place__ plus its field name.
        new Note("c", Kind.TEXT, 7).writeToContentValue(values, "");
        assertEquals(Integer.valueOf(7), values.getAsInteger("place__floor"));
        // new Note() starts with null fields. Reading fills them, while the id stays null and
        // prints as null.
        Note note = new Note();
        note.readFromContentValue(values, "");
        assertEquals("null c TEXT true 7", note.toString());
        // A null enum is written as NULL and read back as null.
        new Note("c", null, 7).writeToContentValue(values, "");
        // The same values object is reused, so this second write replaces the keys of the first.
        note.readFromContentValue(values, "");
        assertEquals("null c null true 7", note.toString());

        // A null value leaves a primitive field as it was; a byte keeps its low 8 bits.
        Pair pair = new Pair();
        pair.b = 5;
        values = new ContentValues();
        values.putNull("b");
        // 300 in binary is 1_0010_1100. Narrowing to a byte keeps 0010_1100, which is 300 - 256 =
        // 44.
        values.put("small", 300);
        pair.readFromContentValue(values, "");
        assertEquals(5, pair.b);
        // values has no key for a, so the field stays null.
        assertEquals(null, pair.a);
        assertEquals(44, pair.small);
    }
}
