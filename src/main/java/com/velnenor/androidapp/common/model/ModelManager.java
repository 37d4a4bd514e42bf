package com.velnenor.androidapp.common.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a set of {@link Model}s under one name and version. {@link #checkVersion()} creates the
 * models the first time, and deletes and creates them again when the version changes.
 */
public class ModelManager {

    private static final String VERSION_PREFERENCES = "com.velnenor.androidapp.common.model";

    private final Context mContext;

    private final String mName;

    private final int mVersion;

    private final List<Model> mModels = new ArrayList<Model>();

    private boolean mChecking;

    /**
     * Creates a manager.
     *
     * @param context the context
     * @param name the name of the manager
     * @param version the version of its models
     */
    public ModelManager(Context context, String name, int version) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext()
                : context;
        mName = name;
        mVersion = version;
    }

    /**
     * @return the application context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * @return the name of the manager
     */
    public String getName() {
        return mName;
    }

    void addModel(Model model) {
        synchronized (mModels) {
            mModels.add(model);
        }
    }

    /**
     * Compares the stored version with this manager's. With none stored every model is created;
     * with another one every model is deleted and created again. The version is then stored. A
     * call made by a model while the check runs does nothing.
     */
    public synchronized void checkVersion() {
        if (mChecking) {
            return;
        }
        mChecking = true;
        try {
            checkStoredVersion();
        } finally {
            mChecking = false;
        }
    }

    private void checkStoredVersion() {
        SharedPreferences preferences = mContext.getSharedPreferences(VERSION_PREFERENCES,
                Context.MODE_PRIVATE);
        String key = getClass().getName() + ":" + mName;
        boolean stored = preferences.contains(key);
        int version = preferences.getInt(key, mVersion);
        if (stored && version == mVersion) {
            return;
        }
        List<Model> models;
        synchronized (mModels) {
            models = new ArrayList<Model>(mModels);
        }
        if (stored) {
            for (Model model : models) {
                model.onDeleteModel();
            }
        }
        for (Model model : models) {
            model.onCreateModel();
        }
        preferences.edit().putInt(key, mVersion).commit();
    }
}
