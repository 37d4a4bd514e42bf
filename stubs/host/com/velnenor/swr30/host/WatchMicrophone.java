/*
 * Stand-in for the microphone of the watch's headset under Robolectric: a MediaRecorder shadow
 * whose recording fills the output file from an input sound file. Register it with
 * @Config(shadows = WatchMicrophone.class).
 */
package com.velnenor.swr30.host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * MediaRecorder that records what the input sound file holds: start() creates the output file,
 * stop() writes the sound into it.
 */
@Implements(MediaRecorder.class)
public class WatchMicrophone extends ShadowMediaRecorder {

    private static volatile File sInput;

    /**
     * Sets the sound the microphone hears; null records silence (an empty file).
     */
    public static void setInput(File input) {
        sInput = input;
    }

    @Override
    @Implementation
    protected void start() {
        super.start();
        try {
            new File(getOutputPath()).createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("cannot create " + getOutputPath(), e);
        }
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        File input = sInput;
        if (input != null) {
            try {
                Files.copy(input.toPath(), new File(getOutputPath()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new IllegalStateException("cannot write " + getOutputPath(), e);
            }
        }
    }
}
