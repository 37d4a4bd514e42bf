package com.velnenor.permissiondialog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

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
public class CompatPermissionDialog extends DialogFragment {
    /**
     * The same keys are used for the creation arguments and the saved state, so onCreate can read
     * from either bundle.
     */
    public static final String ARGS_PERMISSIONS = "permissions";
    public static final String ARGS_DIALOG_TYPE = "dialog_type";
    public static final String EXTRA_PREVIOUS_LOCALE = "previous_locale";

    private InteractionListener mListener;

    private Permission[] mPermissions;
    private PermissionDialog.Type mType;

    /**
     * Creates a new instance of the CompatPermissionDialog class.
     *
     * @param type the argument type
     * @param listener interaction listener
     * @param permissions permissions to display.
     * @return a new instance of the CompatPermissionDialog
     */
    public static CompatPermissionDialog newInstance(PermissionDialog.Type type, InteractionListener listener, Permission... permissions) {
        final Bundle args = new Bundle();
        CompatPermissionDialog dialog = new CompatPermissionDialog();
        // The listener is not stored in the bundle. After the framework recreates this fragment,
        // it stays null until setInteractionListener is called again.
        dialog.setInteractionListener(listener);
        args.putParcelableArray(ARGS_PERMISSIONS, permissions);
        // The type is stored by ordinal, so reordering the Type constants changes the meaning of
        // already saved values.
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

        // Saved state is preferred because it holds the last permissions together with the locale
        // they were built in.
        Bundle args = savedInstanceState;
        if (args == null) {
            args = getArguments();
        }
        if (args == null) {
            throw new RuntimeException("ARGUMENTS can't be null");
        }

        Serializable previousUsedLocale = args.getSerializable(EXTRA_PREVIOUS_LOCALE);
        // Arguments from newInstance carry no locale, so the first creation always counts as a new
        // locale. Equality with null is false, so every permission is rebuilt.
        boolean isNewLocale = !Locale.getDefault().equals(previousUsedLocale);
        PermissionFactory permissionFactory = new PermissionFactory(getContext());

        Parcelable[] storedPermissions = args.getParcelableArray(ARGS_PERMISSIONS);
        mPermissions = new Permission[storedPermissions.length];
        for (int i = 0; i < storedPermissions.length; i++) {
            mPermissions[i] = (Permission) storedPermissions[i];
            if (isNewLocale) {
                // Rebuilding from the permission name makes the shown texts follow the current
                // locale.
                mPermissions[i] = permissionFactory.makePermission(mPermissions[i].getPermission());
            }
        }

        // Falls back to ASK_PERMISSION when no type is stored.
        mType = PermissionDialog.Type.values()[args.getInt(ARGS_DIALOG_TYPE,
                PermissionDialog.Type.ASK_PERMISSION.ordinal())];

        if (mPermissions == null) {
            throw new RuntimeException("ARGS_PERMISSIONS can't be null");
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();

        Dialog dialog;

        if (PermissionDialog.Type.ASK_PERMISSION.equals(mType)) {
            dialog = new PermissionDialogFactory(context).buildAskPermissionDialog(mListener, mPermissions);
        } else {
            dialog = new PermissionDialogFactory(context).buildContinueDialog(mListener, mPermissions);
        }

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The locale is saved so the next onCreate can skip rebuilding when it has not changed.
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
        // After onDetach clears the listener, a cancel is no longer reported.
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onCancelled();
        }
    }
}
