package com.velnenor.androidapp.common.model;

import android.net.Uri;

/**
 * A part of the data kept by a {@link ModelManager}: a preference file, a folder, a table. The
 * manager creates every model it holds, and deletes and creates them again on a new version.
 * Changes are announced through the content resolver under {@link #getUri()}.
 */
public abstract class Model {

    private final ModelManager mManager;

    private Uri mUri;

    /**
     * Creates the model and registers it with its manager.
     *
     * @param manager the manager
     */
    public Model(ModelManager manager) {
        mManager = manager;
        manager.addModel(this);
    }

    /**
     * @return the name of the model, unique within its manager
     */
    public abstract String getModelName();

    /**
     * Returns the uri of the model, content://(manager name).(model name), with an empty path.
     *
     * @return the uri
     */
    public Uri getUri() {
        if (mUri == null) {
            mUri = new Uri.Builder().scheme("content")
                    .authority(mManager.getName() + "." + getModelName()).build();
        }
        return mUri;
    }

    /**
     * Notifies observers of {@link #getUri()} that the model changed.
     */
    public void addNotifyChange() {
        addNotifyChange(getUri());
    }

    /**
     * Notifies observers of the given uri that it changed.
     *
     * @param uri the uri
     */
    public void addNotifyChange(Uri uri) {
        mManager.getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Creates the model's storage.
     */
    public abstract void onCreateModel();

    /**
     * Deletes the model's storage.
     */
    public abstract void onDeleteModel();
}
