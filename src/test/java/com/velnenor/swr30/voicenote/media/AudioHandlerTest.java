package com.velnenor.swr30.voicenote.media;

import static org.junit.Assert.assertEquals;

import android.media.MediaRecorder;

import com.velnenor.swr30.host.WatchHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;

/**
 * AudioHandler drives one MediaRecorder on its own thread and frees it at the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioHandlerTest.KeptRecorder.class)
public class AudioHandlerTest {

    /**
     * MediaRecorder that keeps the last one prepared, so the test can see its state.
     */
    @Implements(MediaRecorder.class)
    public static class KeptRecorder extends ShadowMediaRecorder {

        static KeptRecorder sLast;

        @Override
        @Implementation
        protected void prepare() {
            super.prepare();
            sLast = this;
        }
    }

    private final WatchHost mHost = new WatchHost();

    @Test
    public void deinitReleasesRecorderWhoseStopItDropped() {
        AudioHandler handler = new AudioHandler();
        handler.setAudioName(new File(RuntimeEnvironment.getApplication().getCacheDir(),
                "note.amr").getAbsolutePath());
        handler.sendInit();
        handler.sendStart();
        mHost.idle();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, KeptRecorder.sLast.getState());

        // As the recorder service does at destroy: the deinit drops the stop sent just before.
        handler.sendStop();
        handler.sendDeinit();
        mHost.idle();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, KeptRecorder.sLast.getState());
    }
}
