/*
 * Base for models stored in SharedPreferences. The model gets its file from the PreferenceManager
 * and keeps the instance after the first lookup. Deleting the model empties that whole file.
 */
package com.velnenor.androidapp.common.model.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnenor.androidapp.common.model.Model;

public abstract class PreferenceModel extends Model {

    private SharedPreferences mPreferences;

    private final PreferenceManager mManager;

    public PreferenceModel(final Context context, final PreferenceManager manager) {
        super(manager);
        mManager = manager;
    }

    protected SharedPreferences getPreferences() {
        if (mPreferences == null) {
            mPreferences = mManager.getPreferences(this);
        }
        return mPreferences;
    }

    /**
     * Not cached: each call asks the manager again and gets a new editor from edit().
     */
    protected SharedPreferences.Editor getPreferencesEditor() {
        return mManager.getPreferencesEditor(this);
    }

    @Override
    public void onDeleteModel() {
        // commit writes synchronously, so the data is already cleared when addNotifyChange runs.
        final SharedPreferences.Editor editor = getPreferencesEditor();
        editor.clear();
        editor.commit();
        addNotifyChange();
    }

    @Override
    public void onCreateModel() {
    }
}
