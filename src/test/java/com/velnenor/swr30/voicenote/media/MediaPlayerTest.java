/*
 * Checks the app's media.MediaPlayer wrapper against Robolectric's ShadowMediaPlayer. Each test
 * registers a fake media file with a duration, drives the wrapper, moves time on through mHost,
 * and compares the listener callbacks collected in mEvents. setUp's create listener keeps every
 * shadow player in mPlayers and makes it assert on calls invalid in its current state, so a call
 * made in the wrong player state fails the test.
 */
package com.velnenor.swr30.voicenote.media;

import static org.junit.Assert.assertEquals;

import com.velnenor.swr30.host.WatchHost;
import com.velnenor.swr30.voicenote.listener.MediaPlayerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * media.MediaPlayer plays a file and tells its listener each step.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {

    /**
     * Callbacks append their names in order, so the assertions check both which callbacks ran and
     * their sequence; the first test reuses the list for three players, hence the clears.
     */
    private final List<String> mEvents = new ArrayList<>();

    private final MediaPlayerListener mListener = new MediaPlayerListener() {
        @Override public void onReady() { mEvents.add("ready"); }
        @Override public void onError() { mEvents.add("error"); }
        @Override public void onPlay() { mEvents.add("play"); }
        @Override public void onPause() { mEvents.add("pause"); }
        @Override public void onStop() { mEvents.add("stop"); }
        @Override public void onCompletion() { mEvents.add("completion"); }
        @Override public String onTryConnection() { return null; }
    };

    private final WatchHost mHost = new WatchHost();

    /**
     * The wrapped players, which fail on calls that a real player refuses in their state.
     */
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs for each player Robolectric creates, including the one inside the wrapper, so
        // mPlayers.get(0) is the first player created in the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            mPlayers.add(shadow);
        });
    }

    @Test
    public void playsFileAndTellsListener() {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.wav")
                .getAbsolutePath();
        // MediaInfo(1000, 0) gives a 1000 ms file with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setMusicPlayerListener(mListener);

        player.prepare(path);
        mHost.idle();
        // 300 ms of play, then pause, leaves 700 ms; the later idleFor(1000) passes that, so
        // playback ends and completion is followed by stop.
        player.play();
        mHost.idleFor(300);
        player.pause();
        mHost.idle();
        player.play();
        mHost.idleFor(1000);
        assertEquals(List.of("ready", "play", "pause", "play", "completion", "stop"), mEvents);
        // END means the player was released after it completed.
        assertEquals(ShadowMediaPlayer.State.END, mPlayers.get(0).getState());

        mEvents.clear();
        MediaPlayer stopped = new MediaPlayer();
        stopped.setMusicPlayerListener(mListener);
        stopped.prepare(path);
        // Play comes straight after prepare with no idle between; the listener must still see
        // ready before play.
        stopped.play();
        mHost.idleFor(100);
        // Stopping 100 ms into a 1000 ms file gives stop with no completion.
        stopped.stop();
        mHost.idle();
        assertEquals(List.of("ready", "play", "stop"), mEvents);

        mEvents.clear();
        MediaPlayer broken = new MediaPlayer();
        broken.setMusicPlayerListener(mListener);
        // No media info is registered for this path, so the shadow player cannot load it and the
        // only expected event is error.
        broken.prepare("/no/such/sound.wav");
        mHost.idle();
        assertEquals(List.of("error"), mEvents);
    }

    @Test
    public void playsFromStartSecond() {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "long.wav")
                .getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setMusicPlayerListener(mListener);

        // The start second is given before prepare; once ready, the player should start 2 s in,
        // which is 2 × 1000 = 2000 ms of the 3000 ms file.
        player.play(2, MediaPlayer.FINISH_ON_EOF);
        player.prepare(path);
        mHost.idle();
        assertEquals(List.of("ready", "play"), mEvents);
        assertEquals(2000, mPlayers.get(0).getCurrentPositionRaw());
    }
}
