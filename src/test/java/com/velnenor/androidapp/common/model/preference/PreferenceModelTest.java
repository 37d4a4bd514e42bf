/*
 * Checks that each PreferenceModel keeps its values in its own SharedPreferences file, named from
 * the package name, an underscore and the model name. It also checks that a PreferenceManager
 * built with a higher version empties those files. Settings is a minimal model holding one string
 * under the key value. The test writes through two models, reopens them under the same version and
 * then a new one, and counts the content-change notifications.
 */
package com.velnenor.androidapp.common.model.preference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PreferenceManager / PreferenceModel: one preference file per model; a new version resets them.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceModelTest {

    /** A model keeping one string. */
    static class Settings extends PreferenceModel {
        private final String mName;

        Settings(Context context, PreferenceManager manager, String name) {
            super(context, manager);
            mName = name;
        }

        @Override
        public String getModelName() {
            return mName;
        }

        String get() {
            return getPreferences().getString("value", null);
        }

        void set(String value) {
            // commit writes synchronously, so the direct file reads that follow already see the
            // value.
            getPreferencesEditor().putString("value", value).commit();
        }
    }

    @Test
    public void filePerModelAndResetOnNewVersion() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager manager = new PreferenceManager(app, 1);
        Settings a = new Settings(app, manager, "a");
        Settings b = new Settings(app, manager, "b");
        a.set("1");
        b.set("2");
        String prefix = app.getPackageName() + "_";
        // Mode 0 is MODE_PRIVATE. Reading the file directly confirms which file name each model
        // writes to.
        assertEquals("1", app.getSharedPreferences(prefix + "a", 0).getString("value", null));
        assertEquals("2", app.getSharedPreferences(prefix + "b", 0).getString("value", null));

        // The same version keeps the values.
        PreferenceManager same = new PreferenceManager(app, 1);
        assertEquals("1", new Settings(app, same, "a").get());

        // A new version empties every model's file and announces it.
        PreferenceManager next = new PreferenceManager(app, 2);
        Settings a2 = new Settings(app, next, "a");
        Settings b2 = new Settings(app, next, "b");
        assertEquals(null, a2.get());
        assertEquals(null, b2.get());
        // There are two notifications, one per model created under version 2, and the first
        // belongs to a2, the first model built.
        assertEquals(2, shadowOf(app.getContentResolver()).getNotifiedUris().size());
        assertEquals(a2.getUri(), shadowOf(app.getContentResolver()).getNotifiedUris().get(0).uri);
    }
}
