/*
 * Checks that the command handler runs commands on its own thread named "worker". Commands with no
 * delay run first in the order given, and a delayed one runs once its time comes. A canceled
 * command gets cancel() and never runs, and release drops pending commands and refuses later ones.
 * Recorded commands write "name@thread" into a shared list. A second test checks how CommandInfo
 * entries sort and compare.
 */
package com.velnenor.androidapp.common.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * CommandHandler runs commands in order on its thread, with delay, cancel and release.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandHandlerTest {

    /**
     * The list is synchronized because execute adds to it on the worker thread while the test
     * thread reads it.
     */
    private final List<String> mRun = Collections.synchronizedList(new ArrayList<String>());

    private class Recorded extends Command {
        final String mName;
        final CountDownLatch mLatch;
        boolean mCanceled;

        Recorded(String name, CountDownLatch latch) {
            mName = name;
            mLatch = latch;
        }

        @Override
        protected void execute(Context context) {
            mRun.add(mName + "@" + Thread.currentThread().getName());
            // The late commands after release pass a null latch, since nothing waits for them.
            if (mLatch != null) {
                mLatch.countDown();
            }
        }

        @Override
        protected void cancel() {
            mCanceled = true;
        }
    }

    @Test
    public void runsInOrderWithDelayCancelAndRelease() throws Exception {
        CommandHandler handler = new CommandHandler(RuntimeEnvironment.getApplication(),
                "worker");
        // The latch counts three runs: b, c and a. The canceled x must never count it down.
        CountDownLatch done = new CountDownLatch(3);
        Recorded canceled = new Recorded("x", done);
        // The timeline is a at 100 ms, x at 50 ms, and b and c at once. x is canceled before the
        // clock moves.
        handler.start(new Recorded("a", done), 100);
        handler.start(canceled, 50);
        handler.start(new Recorded("b", done));
        handler.start(new Recorded("c", done));
        handler.cancel(canceled);
        // Moving the shadow clock 150 ms makes both delays due.
        ShadowSystemClock.advanceBy(Duration.ofMillis(150));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("[b@worker, c@worker, a@worker]", mRun.toString());
        assertTrue(canceled.mCanceled);

        // Pending commands are dropped by release, and nothing runs afterwards.
        handler.start(new Recorded("late", null), 100);
        handler.release();
        handler.start(new Recorded("after", null));
        ShadowSystemClock.advanceBy(Duration.ofMillis(150));
        Thread.sleep(200);
        // There are still three entries: neither "late" nor "after" ran.
        assertEquals(3, mRun.size());
    }

    private static CommandInfo info(int priority, int id) {
        CommandInfo info = new CommandInfo();
        info.mPriority = priority;
        info.mId = id;
        return info;
    }

    @Test
    public void queueEntriesSortByPriorityThenNewestFirst() {
        List<CommandInfo> infos = new ArrayList<CommandInfo>(
                java.util.Arrays.asList(info(2, 9), info(1, 3), info(1, 5)));
        // Sorting puts the lower priority value first. Within one priority the higher id comes
        // first, so 5 comes before 3.
        Collections.sort(infos);
        assertEquals(5, infos.get(0).mId);
        assertEquals(3, infos.get(1).mId);
        assertEquals(9, infos.get(2).mId);
        // This entry differs from infos[1] only in its command, yet it must be equal and hash the
        // same.
        CommandInfo same = info(1, 3);
        same.mCommand = new Command();
        assertTrue(same.equals(infos.get(1)) && same.hashCode() == infos.get(1).hashCode());
    }
}
