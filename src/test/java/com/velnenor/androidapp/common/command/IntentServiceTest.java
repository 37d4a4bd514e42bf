/*
 * Checks that an IntentCommand can travel inside an intent and run on the common IntentService.
 * Starting the command makes an intent for TestService. Under Robolectric the shadow application
 * records that intent and does not run it. The test writes the intent to a Parcel and reads it
 * back, as it would cross processes. It then builds the service with the received intent and
 * checks that execute ran with the service as context, on the IntentService worker thread. A
 * second test checks that a null intent returns START_NOT_STICKY and stops the service.
 */
package com.velnenor.androidapp.common.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An IntentCommand travels parcelled in an intent and runs on the common IntentService.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentServiceTest {

    /**
     * The command rebuilt from the parcel is a new object, so only static fields link it to the
     * test. One count means one run is awaited.
     */
    static final CountDownLatch sDone = new CountDownLatch(1);
    /**
     * Written on the worker thread and read on the test thread, so it is volatile.
     */
    static volatile String sResult;

    /** The service: runs each command it gets. */
    public static class TestService extends IntentService {
        public TestService() {
            super("test");
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            // The result shows execute gets this service as its context.
            IntentCommand.executeFromIntent(this, intent);
        }
    }

    /** A command carrying a text. */
    public static class EchoCommand extends IntentCommand {
        /**
         * The creator rebuilds the command on the receiving side. It must read the same fields in
         * the same order as writeToParcel writes them, here one string.
         */
        public static final Parcelable.Creator<EchoCommand> CREATOR =
                new Parcelable.Creator<EchoCommand>() {
                    public EchoCommand createFromParcel(Parcel source) {
                        return new EchoCommand(source.readString());
                    }

                    public EchoCommand[] newArray(int size) {
                        return new EchoCommand[size];
                    }
                };

        private final String mText;

        EchoCommand(String text) {
            mText = text;
        }

        @Override
        protected Intent createIntent(Context context) {
            return new Intent(context, TestService.class);
        }

        @Override
        protected void execute(Context context) {
            // Records the text, the context class and the thread name, so one assertion checks all
            // three.
            sResult = mText + " on " + context.getClass().getSimpleName() + " "
                    + Thread.currentThread().getName();
            sDone.countDown();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mText);
        }
    }

    @Test
    public void commandRunsOnServiceFromParcelledIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starting from the application only records the intent; the service does not run yet.
        new EchoCommand("hello").start(app);
        Intent sent = shadowOf(app).getNextStartedService();
        assertNotNull(sent);
        assertEquals(TestService.class.getName(), sent.getComponent().getClassName());

        // Marshal the intent as it would cross processes.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinds the parcel to the start. Without this, reading would begin at the end of what
        // was written.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        ServiceController<TestService> controller = Robolectric.buildService(TestService.class,
                received).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Idles the main looper and moves the clock so the queued work can go on; the latch then
        // waits up to five seconds.
        ShadowSystemClock.advanceBy(Duration.ofMillis(60));
        assertTrue(sDone.await(5, TimeUnit.SECONDS));
        // "IntentService[test]" is the worker thread's name that IntentService makes from the name
        // "test".
        assertEquals("hello on TestService IntentService[test]", sResult);
        controller.destroy();
    }

    @Test
    public void nullIntentStopsTheService() {
        ServiceController<TestService> controller = Robolectric.buildService(TestService.class)
                .create();
        // onStartCommand is called directly with a null intent.
        assertEquals(android.app.Service.START_NOT_STICKY,
                controller.get().onStartCommand(null, 0, 1));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
