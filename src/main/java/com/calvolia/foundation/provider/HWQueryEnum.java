package com.calvolia.foundation.provider;

/**
 * The kind of content-provider operation a HWQueryRequest asks for.
 */
public enum HWQueryEnum {
    DB_QUERY, DB_INSERT, DB_UPDATE, DB_DELETE
}
