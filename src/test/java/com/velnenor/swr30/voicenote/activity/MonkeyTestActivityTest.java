/*
 * Checks that tapping the monkey test screen's only button starts the preferences activity, read
 * back from the shadow's next started intent.
 */
package com.velnenor.swr30.voicenote.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The monkey test screen's one button opens the preferences screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MonkeyTestActivityTest {

    @Test
    public void buttonOpensPreferences() {
        MonkeyTestActivity activity = Robolectric.setupActivity(MonkeyTestActivity.class);
        // The button is reached as the first child of the content root's first child, so this test
        // depends on the layout keeping that shape.
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((ViewGroup)content.getChildAt(0)).getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoiceNotePreferenceActivity.class.getName(),
                started.getComponent().getClassName());
    }
}
