package com.velnenor.androidapp.common.model.hibernate.annotations;

/**
 * How a key value is generated.
 */
public enum GenerationType {
    /**
     * The value is given by the application.
     */
    NONE,
    /**
     * The database generates the value (AUTOINCREMENT).
     */
    AUTO
}
