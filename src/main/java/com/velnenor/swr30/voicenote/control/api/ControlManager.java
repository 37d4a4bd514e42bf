package com.velnenor.swr30.voicenote.control.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Messenger;

import com.velnenor.smartwear.swr30.Control;
import com.velnenor.swr30.voicenote.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * The ControlManager is a simplified way of using several controls in a single
 * ControlService.
 * <p>
 * The control manager switches controls dynamically. Every time startControl
 * is called a new control is created from the intent's component class.
 * Controls constructed by the ControlManager get a reference to it through
 * their constructor. Broadcasts matching registerIntentFilter() are passed to
 * handleBroadcast() and to the current control.
 */
public abstract class ControlManager extends ControlManagerBase {

    private static final String LOG_TAG = ControlManager.class.getSimpleName();

    /**
     * Starts true, and only onRemoved sets it to false.
     */
    private boolean mIsAlive = true;

    private final ExtensionBroadcastReceiver mReceiver;

    public ControlManager(Context context, String controlInstanceId, Messenger messenger) {
        super(context, controlInstanceId, messenger);
        mReceiver = new ExtensionBroadcastReceiver();
    }

    public abstract int getDisplayLongest();

    public abstract int getDisplayShortest();

    public abstract Intent getInitialControl();

    /**
     * Checks if the current control is supposed to be alive
     * 
     * @return true if the control is supposed to be alive, false otherwise
     */
    public boolean isAlive() {
        return mIsAlive;
    }

    /**
     * Predefined to startup the first control and register any broadcast
     * receivers.
     * <p>
     * If overridden remember to call ControlManager.onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mReceiver != null) {
            // With the default null filter, nothing is registered.
            mReceiver.registerReceivers(registerIntentFilter());
        }

        // The base startControl calls onAdded() and onStart() on this manager, so this method runs
        // again after every control switch. The null check stops that second run from creating
        // another initial control, while the receiver registration above runs again.
        if (getCurrentControl() == null) {
            startControl(getInitialControl(), true);
        }
    }

    /**
     * Predefined to remove any broadcast receivers.
     * <p>
     * If overridden remember to call ControlManager.onStop();
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mReceiver != null) {
            mReceiver.unregisterReceivers();
        }
    }

    /**
     * If overridden remember to call ControlManager.onRemoved() so that
     * isAlive returns false.
     */
    @Override
    public void onRemoved() {
        super.onRemoved();
        mIsAlive = false;
    }

    /**
     * Both overloads create the control and pass it to the base startControl. If creation fails,
     * the current control keeps running.
     */
    public void startControl(Intent requestedIntent, boolean addThisToBackStack) {
        Control newControl = createControl(requestedIntent);
        startControl(newControl);
    }

    public void startControl(Intent intent) {
        Control newControl = createControl(intent);
        super.startControl(newControl);
    }


    /**
     * Creates the Control associated with the given class if it exists.
     */
    private Control createControl(Intent requestedIntent) {
        // The intent must name an explicit component. A null component throws a
        // NullPointerException, which none of the catch blocks below handle.
        ComponentName componentName = requestedIntent.getComponent();

        try {
            String className = componentName.getClassName();
            LogUtils.d(LOG_TAG, "Class name:" + className);
            Class<?> controlClass = Class.forName(className);
            // getConstructor only finds a public constructor whose parameter types match exactly,
            // so a constructor declared with a ControlManager subclass is not found.
            Constructor<?> constructor = controlClass.getConstructor(
                    new Class[] {Context.class, String.class, Messenger.class,
                            ControlManager.class, Intent.class});

            if (constructor != null) {
                Object object = constructor.newInstance(
                        new Object[] {getContext(), getControlInstanceId(), getMessenger(), this,
                                requestedIntent});
                // An object that is not a Control is logged and discarded.
                if (object instanceof Control) {
                    return (Control)object;
                } else {
                    LogUtils.w(LOG_TAG, "Created object not a ManagedControlException");
                }
            }
        } catch (SecurityException e) {
            LogUtils.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        } catch (NoSuchMethodException e) {
            LogUtils.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        } catch (IllegalArgumentException e) {
            LogUtils.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        } catch (InstantiationException e) {
            LogUtils.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        } catch (IllegalAccessException e) {
            LogUtils.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        } catch (InvocationTargetException e) {
            LogUtils.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        } catch (ClassNotFoundException e) {
            LogUtils.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        }
        // Every failure ends here with null, which the base startControl treats as "do nothing".
        return null;
    }

    /**
     * the extension receives a callback when it receives any of the matching
     * intents.
     * 
     * @return IntentFilter of the intents matching
     */
    protected IntentFilter registerIntentFilter() {
        // Subclasses return a filter to receive broadcasts. Null means no receiver is registered.
        return null;
    }

    /**
     * Received when an intent occurs that matches the filter from
     * registerIntentFilter.
     * 
     * @param intent The received intent
     */
    protected void handleBroadcast(Intent intent) {}

    /**
     * Receives the broadcasts matching registerIntentFilter.
     */
    private class ExtensionBroadcastReceiver extends BroadcastReceiver {

        private IntentFilter mIntentFilter;

        /**
         * Registers this receiver for the given filter, if any.
         */
        public void registerReceivers(final IntentFilter intentFilter) {
            if (intentFilter != null) {
                // The filter is kept so that unregisterReceivers knows a registration was made.
                mIntentFilter = intentFilter;
                getContext().registerReceiver(this, intentFilter);
            }
        }

        /**
         * Unregisters this receiver if it was registered.
         */
        public void unregisterReceivers() {
            // mIntentFilter is never cleared, so this must run at most once per registration.
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered.
            if (mIntentFilter != null) {
                getContext().unregisterReceiver(this);
            }
        }

        /**
         * {@link BroadcastReceiver} implementation.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The manager sees each broadcast before the current control, and only ControlManaged
            // controls receive it.
            handleBroadcast(intent);
            if (getCurrentControl() != null && getCurrentControl() instanceof ControlManaged) {
                ControlManaged control = (ControlManaged)getCurrentControl();
                control.handleBroadcast(intent);
            }
        }
    }
}
