package com.velnenor.androidapp.common.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velnenor.androidapp.common.model.ModelManager;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A SQLite database file named after the manager; its tables are the models. The database is
 * opened on first use, and the version check then creates or recreates the tables.
 */
public class DatabaseManager extends ModelManager {

    private final ReentrantLock mLock = new ReentrantLock();

    private SQLiteDatabase mDatabase;

    /**
     * Creates a manager for the database file of the given name.
     *
     * @param context the context
     * @param name the database file name
     * @param version the version of the tables
     */
    public DatabaseManager(Context context, String name, int version) {
        super(context, name, version);
    }

    /**
     * Opens the database if needed, running the version check on first opening.
     *
     * @return the database
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (mDatabase == null) {
            mDatabase = getContext().openOrCreateDatabase(getName(), Context.MODE_PRIVATE, null);
            checkVersion();
        }
        return mDatabase;
    }

    /**
     * Takes the lock shared by all tables of this database; calls may nest.
     */
    public void lock() {
        mLock.lock();
    }

    /**
     * Releases the lock taken by {@link #lock()}.
     */
    public void unlock() {
        mLock.unlock();
    }
}
