package com.velnenor.permissiondialog.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.velnenor.permissiondialog.factory.PermissionFactory;
import com.velnenor.permissiondialog.model.Permission;

import java.io.Serializable;
import java.util.Locale;

/**
 * PermissionDialog class that handle permission dialog information with state. The dialog can be configured to
 * show either a request permission type dialog or continue to app info dialog based on ARGS_DIALOG_TYPE.
 * <p/>
 * The PermissionDialog class also handle permission information on locale changes so the permission information
 * is updated with a new locale.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PermissionDialog extends DialogFragment {
    /**
     * The same keys are used for the creation arguments and the saved state, so onCreate can read
     * from either bundle.
     */
    public static final String ARGS_PERMISSIONS = "permissions";
    public static final String ARGS_DIALOG_TYPE = "dialog_type";
    public static final String EXTRA_PREVIOUS_LOCALE = "previous_locale";

    private InteractionListener mListener;

    private Permission[] mPermissions;
    private Type mType;

    /**
     * Creates a new instance of the PermissionDialog class.
     *
     * @param type        the argument type
     * @param listener    interaction listener
     * @param permissions permissions to display.
     * @return a new instance of the PermissionDialog
     */
    public static PermissionDialog newInstance(Type type, InteractionListener listener, Permission... permissions) {
        final Bundle args = new Bundle();
        PermissionDialog dialog = new PermissionDialog();
        // The listener is not saved with the state. A fragment recreated by the framework has no
        // listener until setInteractionListener is called again.
        dialog.setInteractionListener(listener);
        args.putParcelableArray(ARGS_PERMISSIONS, permissions);
        // The type is stored by ordinal, so reordering Type changes the meaning of already saved
        // values.
        args.putInt(ARGS_DIALOG_TYPE, type.ordinal());
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Sets the interaction listener for this dialog.
     *
     * @param listener the interaction listener
     */
    public void setInteractionListener(InteractionListener listener) {
        if (listener == null) {
            throw new RuntimeException("Listener can't be null.");
        }
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments because it carries the locale the permissions were
        // built in.
        Bundle args = savedInstanceState;
        if (args == null) {
            args = getArguments();
        }
        if (args == null) {
            throw new RuntimeException("ARGUMENTS can't be null");
        }

        Serializable previousUsedLocale = args.getSerializable(EXTRA_PREVIOUS_LOCALE);
        // A missing locale counts as new: equality with null is false. So the first creation from
        // newInstance always rebuilds every permission.
        boolean isNewLocale = !Locale.getDefault().equals(previousUsedLocale);
        PermissionFactory permissionFactory = new PermissionFactory(getContext());

        Parcelable[] storedPermissions = args.getParcelableArray(ARGS_PERMISSIONS);
        mPermissions = new Permission[storedPermissions.length];
        for (int i = 0; i < storedPermissions.length; i++) {
            mPermissions[i] = (Permission) storedPermissions[i];
            if (isNewLocale) {
                // Rebuilding from the permission name refreshes the texts for the current locale.
                mPermissions[i] = permissionFactory.makePermission(mPermissions[i].getPermission());
            }
        }

        // Defaults to ASK_PERMISSION when the key is absent.
        mType = Type.values()[args.getInt(ARGS_DIALOG_TYPE,
                Type.ASK_PERMISSION.ordinal())];

        if (mPermissions == null) {
            throw new RuntimeException("ARGS_PERMISSIONS can't be null");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();

        Dialog dialog;

        if (Type.ASK_PERMISSION.equals(mType)) {
            dialog = new PermissionDialogFactory(context).buildAskPermissionDialog(mListener, mPermissions);
        } else {
            dialog = new PermissionDialogFactory(context).buildContinueDialog(mListener, mPermissions);
        }

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Recording the current locale lets the next onCreate skip the rebuild when the locale is
        // unchanged.
        outState.putSerializable(EXTRA_PREVIOUS_LOCALE, Locale.getDefault());
        outState.putParcelableArray(ARGS_PERMISSIONS, mPermissions);
        outState.putInt(ARGS_DIALOG_TYPE, mType.ordinal());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null; // Release listener once detached.
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Once onDetach has cleared the listener, a cancel is silently dropped.
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onCancelled();
        }
    }

    /**
     * The host activity serves as the context. It is null while the fragment is not attached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Permission dialog types.
     */
    public enum Type {

        /**
         * Request permission type dialog.
         */
        ASK_PERMISSION,

        /**
         * Continue to app info dialog.
         */
        CONTINUE
    }
}
