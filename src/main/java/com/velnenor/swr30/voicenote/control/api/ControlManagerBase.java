package com.velnenor.swr30.voicenote.control.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import com.velnenor.smartwear.swr30.Control;
import com.velnenor.swr30.voicenote.utils.LogUtils;

/**
 * Base of the ControlManager: holds the current control and forwards the
 * control lifecycle and input events to it.
 */
abstract class ControlManagerBase extends Control {

    private static final String TAG = ControlManagerBase.class.getSimpleName();

    /**
     * Null until the first successful startControl. Closing a control does not clear it.
     */
    private Control mCurrentControl;

    /**
     * Set only when a ControlManaged control is closed.
     */
    private Intent mPreviousControl;

    private final Messenger mMessengerToHostApp;

    public ControlManagerBase(Context context, String controlInstanceId, Messenger messenger) {
        super(context, controlInstanceId, messenger);
        mPreviousControl = null;
        mCurrentControl = null;
        mMessengerToHostApp = messenger;

        LogUtils.v(TAG, "created");
    }

    protected Messenger getMessenger() {
        return mMessengerToHostApp;
    }

    /**
     * Predefined to call onStart of the current control.
     * <p>
     * If overridden call super.onStart().
     */
    @Override
    public void onStart() {
        // This and the callbacks below forward to the current control, and are dropped when there
        // is none.
        LogUtils.v(TAG, "onStart");
        if (mCurrentControl != null) {
            mCurrentControl.onStart();
        }
    }

    /**
     * Predefined to call onStop of the current control.
     * <p>
     * If overridden call super.onStop().
     */
    @Override
    public void onStop() {
        LogUtils.v(TAG, "onStop");
        if (mCurrentControl != null) {
            mCurrentControl.onStop();
        }
    }

    @Override
    public void onBatteryStatus(boolean charging, int batteryPercentage) {
        LogUtils.v(TAG, "onBatteryStatus");
        if (mCurrentControl != null) {
            mCurrentControl.onBatteryStatus(charging, batteryPercentage);
        }
    }

    @Override
    public void onAdded() {
        LogUtils.v(TAG, "onAdded");
        if (mCurrentControl != null) {
            mCurrentControl.onAdded();
        }
    }

    @Override
    public void onError(int errorCode, String debugMessage) {
        LogUtils.v(TAG, "onError");
        if (mCurrentControl != null) {
            mCurrentControl.onError(errorCode, debugMessage);
        }
    }

    @Override
    public void onKey(int action, long timeStamp) {
        LogUtils.v(TAG, "onKey");
        if (mCurrentControl != null) {
            mCurrentControl.onKey(action, timeStamp);
        }
    }

    @Override
    public void onRemoved() {
        LogUtils.v(TAG, "onRemoved");
        if (mCurrentControl != null) {
            mCurrentControl.onRemoved();
        }
    }

    @Override
    public void onSetAlarmResult(int result) {
        LogUtils.v(TAG, "onSetAlarmResult");
        if (mCurrentControl != null) {
            mCurrentControl.onSetAlarmResult(result);
        }
    }

    @Override
    public void onTap(long timeStamp) {
        LogUtils.v(TAG, "onTap");
        if (mCurrentControl != null) {
            mCurrentControl.onTap(timeStamp);
        }
    }

    /**
     * Closes the current control and starts a new control.
     * <p>
     * Nothing happens if the new control is null.
     * </p>
     * 
     * @param newControl The control to start
     */
    protected void startControl(final Control newControl) {
        // Used only for the log line. It stays empty when the control has no intent or no
        // component.
        String controlClassName = "";

        if (newControl != null && newControl instanceof ControlManaged) {
            ControlManaged control = (ControlManaged)newControl;
            Intent controlIntent = control.getIntent();
            if (controlIntent != null) {
                ComponentName component = controlIntent.getComponent();
                if (component != null) {
                    controlClassName = component.getClassName();
                }
            }
        }

        LogUtils.d(TAG, "ControlManager startControl " + controlClassName);

        // A null control leaves the current one running and unchanged.
        if (newControl != null) {
            // The old control is stopped before it is replaced. onAdded() and onStart() are this
            // object's methods, so overrides such as ControlManager.onStart run first and then
            // forward to the new control.
            closeCurrentControl();
            mCurrentControl = newControl;

            onAdded();
            onStart();
        }
    }

    /**
     * Closes the currently displayed control.
     */
    protected void closeCurrentControl() {
        if (mCurrentControl != null) {
            if (mCurrentControl instanceof ControlManaged) {
                ControlManaged control = (ControlManaged)mCurrentControl;
                // Recorded before stopping. Controls that are not ControlManaged leave the
                // previous intent as it was.
                mPreviousControl = control.getIntent();
            }

            if (mCurrentControl != null) {
                // Only onStop is called here, so the closed control never receives onRemoved.
                mCurrentControl.onStop();
            }
        }
    }

    /**
     * Returns the currently displayed control.
     * 
     * @return the currently displayed control. Returns null if no control is
     *         displayed.
     */
    public Control getCurrentControl() {
        return mCurrentControl;
    }

    /**
     * Returns the intent of the previously displayed control.
     * 
     * @return the intent of the previously displayed control. Returns null if
     *         no control has been closed.
     */
    protected Intent getPreviousControl() {
        return mPreviousControl;
    }
}
