package com.calvolia.foundation.cloud;

/**
 * The cloud storages, by the id the server gives them.
 */
public enum CloudEnums {
    DROPBOX("dropbox"), GOOGLE_DRIVE("googleDrive"), AMAZON("amazon"), NONE("");

    private final String id;

    CloudEnums(String id) {
        this.id = id;
    }

    /**
     * The storage with that id, ignoring case; NONE for any other id.
     */
    public static CloudEnums fromID(String id) {
        for (CloudEnums value : values()) {
            if (value.id.equalsIgnoreCase(id)) {
                return value;
            }
        }
        return NONE;
    }
}
