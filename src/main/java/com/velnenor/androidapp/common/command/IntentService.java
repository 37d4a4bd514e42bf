/*
 * Hands each started intent to one background thread, where the subclass's onHandleIntent runs it.
 * onStartCommand forwards to onStart, which adds a command to a fresh CommandQueue; that command's
 * run step posts the intent, with its start id, to the service handler. The handler thread is
 * built in onCreate and its looper quit in onDestroy, so intents arriving between the two go to
 * that one thread. A null intent stops the service instead.
 */
package com.velnenor.androidapp.common.command;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * Simple command service.
 */
public abstract class IntentService extends Service {

    private final String mName;

    private ServiceHandler mHandler;

    private CommandQueue mQueue;

    /**
     * Handles incoming intents on a dedicated background thread. Messages are
     * delivered with a short delay.
     */
    private final class ServiceHandler implements Handler.Callback {

        private volatile Handler mServiceHandler;

        private volatile Looper mServiceLooper;

        public ServiceHandler() {

            HandlerThread thread = new HandlerThread("IntentService[" + mName + "]");
            thread.start();

            // getLooper waits until the new thread has prepared its looper, so the handler below
            // can use it at once.
            mServiceLooper = thread.getLooper();
            mServiceHandler = new Handler(mServiceLooper, this);
        }

        @Override
        public boolean handleMessage(Message msg) {
            onHandleIntent((Intent)msg.obj);
            return true;
        }

        public Message obtainMessage() {
            return mServiceHandler.obtainMessage();
        }

        public void destroy() {
            // Quitting drops any messages still pending, so intents not yet handled are lost.
            mServiceLooper.quit();
        }

        public void sendMessage(final Message msg) {
            // Each message is handled 50 milliseconds after it is sent rather than at once.
            mServiceHandler.sendMessageDelayed(msg, 50);
        }
    }

    /**
     * Creates a new instance of this command service
     */
    public IntentService(String name) {
        mName = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new ServiceHandler();
        mQueue = new CommandQueue(getApplicationContext(), null);
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        /*
         * Create a new queue each time an Intent comes in.
         */
        mQueue = new CommandQueue(getApplicationContext(), null);
        
        if (intent != null) {
            mQueue.add(new CommandQueue.Command() {

                @Override
                public boolean run() {
                    Message msg = mHandler.obtainMessage();
                    // The start id rides in arg1, though handleMessage reads only obj.
                    msg.arg1 = startId;
                    msg.obj = intent;
                    mHandler.sendMessage(msg);
                    return true;
                }

                @Override
                public void onFinish(boolean success) {
                }
            });
        } else {
            // no intent, kill the service.
            stopSelf();
        }

    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        onStart(intent, startId);
        // If the system kills the service, it is not recreated unless new intents arrive.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.destroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    /**
     * Handles created intents.
     * 
     * @param intent the intent
     */
    protected abstract void onHandleIntent(Intent intent);
}
