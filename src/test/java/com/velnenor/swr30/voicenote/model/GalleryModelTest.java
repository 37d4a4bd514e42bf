package com.velnenor.swr30.voicenote.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.activity.VoiceNotePreferenceActivity;
import com.velnenor.swr30.voicenote.view.CustomIndicator;
import com.velnenor.swr30.voicenote.view.EndlessGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The usage tips gallery on the preferences screen: a swipe to the next tip moves the page
 * indicator with it.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryModelTest {

    @Test
    public void swipeMovesIndicator() {
        VoiceNotePreferenceActivity activity =
                Robolectric.setupActivity(VoiceNotePreferenceActivity.class);
        EndlessGallery gallery = activity.findViewById(R.id.preference_endlessgallery);
        CustomIndicator indicator = activity.findViewById(R.id.preference_page_indicator);
        assertEquals(0, indicator.getSelectedIndex());

        swipeLeft(gallery);

        assertEquals(1, gallery.getSelectionPos());
        assertEquals(1, indicator.getSelectedIndex());
        // The dot left behind is plain again, not tinted.
        assertNull(((ImageView)indicator.getChildAt(0)).getColorFilter());
    }

    /**
     * Drags a finger from right to left across the gallery and lets the page settle.
     */
    private static void swipeLeft(EndlessGallery gallery) {
        int y = gallery.getHeight() / 2;
        float[] xs = {
            0.8f, 0.65f, 0.5f, 0.35f, 0.2f
        };
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 20, action,
                    xs[i] * gallery.getWidth(), y, 0);
            gallery.dispatchTouchEvent(event);
            event.recycle();
        }
        // Drawing the window runs the gallery's scrolling, frame by frame.
        View root = gallery.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(bitmap));
        }
    }
}
