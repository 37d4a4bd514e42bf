/*
 * Hands out one private SharedPreferences file per model and runs the inherited version check
 * once, on the first request, before any file is opened.
 */
package com.velnenor.androidapp.common.model.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnenor.androidapp.common.model.Model;
import com.velnenor.androidapp.common.model.ModelManager;

public class PreferenceManager extends ModelManager {

    /**
     * Set just before checkVersion runs, so the check happens only on the first getPreferences
     * call of this manager.
     */
    boolean mVersionChecked;

    public PreferenceManager(final Context context, final int version) {
        super(context, context.getPackageName(), version);
    }

    public SharedPreferences getPreferences(final Model model) {
        if (!mVersionChecked) {
            mVersionChecked = true;
            checkVersion();
        }
        // The file name joins getName() and the model's name with an underscore, so each model
        // gets its own file.
        return getContext().getSharedPreferences(getName() + "_" + model.getModelName(),
                Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getPreferencesEditor(final Model model) {
        return getPreferences(model).edit();
    }

}
