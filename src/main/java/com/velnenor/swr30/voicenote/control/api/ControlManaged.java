/*
 * Base for controls created by the control manager. It keeps the starting intent and the manager,
 * and inflates the layout named by getLayout() once, at construction. sendLayout then renders that
 * view to a bitmap and shows it. Subclasses that keep the default -1 get no rendering, and
 * findViewById returns null for them.
 */
package com.velnenor.swr30.voicenote.control.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;

import com.velnenor.smartwear.swr30.Control;

public abstract class ControlManaged extends Control {

    private static final int INVALID_ID = -1;

    private final Intent mIntent;

    private final ControlManager mControlManager;

    private final Handler mHandler;

    private View mLayout;

    public ControlManaged(final Context context, final String controlInstanceId,
            final Messenger messenger, final ControlManager controlManager,
            final Intent intent) {
        super(context, controlInstanceId, messenger);
        // getLayout runs from this constructor, before subclass fields are assigned, so overrides
        // must not depend on them.
        if (getLayout() != INVALID_ID) {
            mLayout = LayoutInflater.from(getContext()).inflate(getLayout(), null);
        }
        mIntent = intent;
        mControlManager = controlManager;

        // Bound to the main looper, so posts run on the main thread whichever thread built the
        // control.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void handleBroadcast(Intent intent) {
    }

    public void handleMessage(Message msg) {
    }

    /**
     * forceRender is passed on to renderView; with no inflated layout nothing is shown.
     */
    protected void sendLayout(final boolean forceRender) {
        if (mLayout != null) {
            Bitmap screenBitmap = renderView(mLayout, forceRender);
            showImage(screenBitmap);
        }
    }

    /**
     * The -1 default means no layout, and the constructor skips inflation for it.
     */
    protected int getLayout() {
        return INVALID_ID;
    }

    public View findViewById(final int id) {
        View view = null;
        if (mLayout != null) {
            view = mLayout.findViewById(id);
        }
        return view;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * The ControlManager is the class that called the constructor.
     * 
     * @return the Control Manager.
     */
    public ControlManager getControlManager() {
        return mControlManager;
    }

}
