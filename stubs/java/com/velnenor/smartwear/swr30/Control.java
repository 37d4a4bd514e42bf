/*
 * Stand-in for the watch SDK's Control (com.velnenor.smartwear.swr30), which is not served: only
 * the members this project calls or overrides. It renders views at the watch display size and
 * hands the images to the host through the host's Messenger.
 */
package com.velnenor.smartwear.swr30;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

/**
 * One control shown on the watch. The host calls the lifecycle and input callbacks; the control
 * answers with images.
 */
public abstract class Control {

    /**
     * Message code of a Message carrying an image for the watch display in obj.
     */
    public static final int MSG_SHOW_IMAGE = 1;

    /**
     * Key of the control instance id in the data of every message sent to the host.
     */
    public static final String EXTRA_CONTROL_INSTANCE_ID = "control_instance_id";

    private static final String TAG = "Control";

    private final Context mContext;

    private final String mControlInstanceId;

    private final Messenger mMessenger;

    private int mAutoStopMode;

    /**
     * Creates a control.
     *
     * @param context The context of the extension
     * @param controlInstanceId The id the host gave this control instance
     * @param messenger The messenger to the host
     */
    public Control(Context context, String controlInstanceId, Messenger messenger) {
        mContext = context;
        mControlInstanceId = controlInstanceId;
        mMessenger = messenger;
    }

    /**
     * @return The context of the extension.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * @return The id the host gave this control instance.
     */
    public String getControlInstanceId() {
        return mControlInstanceId;
    }

    /** Called when the control is added to the watch. */
    public void onAdded() {
    }

    /** Called when the control becomes visible on the watch. */
    public void onStart() {
    }

    /** Called when the control leaves the watch display. */
    public void onStop() {
    }

    /** Called when the control is removed from the watch. */
    public void onRemoved() {
    }

    /** Called on a tap on the watch display. */
    public void onTap(long timeStamp) {
    }

    /** Called on a key event of the watch. */
    public void onKey(int action, long timeStamp) {
    }

    /** Called when the watch reports its battery status. */
    public void onBatteryStatus(boolean charging, int batteryPercentage) {
    }

    /** Called when the host reports an error. */
    public void onError(int errorCode, String debugMessage) {
    }

    /** Called with the result of an alarm request. */
    public void onSetAlarmResult(int result) {
    }

    /**
     * Sets whether the watch may stop this control by itself (0: it may not).
     */
    protected void setAutoStopMode(int mode) {
        mAutoStopMode = mode;
    }

    /**
     * Lays out and draws the view at the watch display size (longest side as width).
     *
     * @param view The view to draw
     * @param forceRender True to lay out the view again even when it was laid out at this size
     * @return The bitmap holding the drawn view
     */
    protected Bitmap renderView(View view, boolean forceRender) {
        int width = mContext.getResources().getDimensionPixelSize(
                R.dimen.swr30_display_size_longest);
        int height = mContext.getResources().getDimensionPixelSize(
                R.dimen.swr30_display_size_shortest);
        if (forceRender || view.isLayoutRequested() || view.getWidth() != width
                || view.getHeight() != height) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Sends the image to the host to show on the watch display.
     */
    protected void showImage(Bitmap bitmap) {
        Message message = Message.obtain(null, MSG_SHOW_IMAGE, bitmap);
        message.getData().putString(EXTRA_CONTROL_INSTANCE_ID, mControlInstanceId);
        try {
            mMessenger.send(message);
        } catch (RemoteException e) {
            Log.w(TAG, "host gone", e);
        }
    }
}
