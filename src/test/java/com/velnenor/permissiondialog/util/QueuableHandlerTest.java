/*
 * Checks that a paused handler holds back messages: while paused a message is kept for later only
 * when storeMessage returns true, and none reach processMessage. Resume then delivers the kept
 * ones in the order they were sent. After resume, messages go straight through, even those
 * storeMessage would refuse.
 */
package com.velnenor.permissiondialog.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QueuableHandlerTest {

    @Test
    public void keepsStoredMessagesWhilePausedAndSendsThemOnResume() {
        final List<String> processed = new ArrayList<>();
        QueuableHandler handler = new QueuableHandler() {
            @Override
            protected void processMessage(Message msg) {
                // Records what:arg1:obj; a message built without arg1 shows 0, as in 2:0:b.
                processed.add(msg.what + ":" + msg.arg1 + ":" + msg.obj);
            }

            @Override
            protected boolean storeMessage(Message msg) {
                // Refusing what 9 makes that message the one dropped during the pause.
                return msg.what != 9;
            }
        };
        handler.pause();
        handler.sendMessage(Message.obtain(handler, 1, 5, 0, "a"));
        handler.sendMessage(Message.obtain(handler, 9, "dropped"));
        handler.sendMessage(Message.obtain(handler, 2, "b"));
        // Running the looper here shows the messages were held, not merely still waiting to run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, processed.size());

        handler.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1:5:a, 2:0:b]", processed.toString());
        handler.sendMessage(Message.obtain(handler, 9, "c"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9:0:c", processed.get(2));
    }
}
