/*
 * Roles, daily and monthly page kinds, and an owner signup value.
 */
package com.android.foundation.util;

public enum FNEnum {
    OWNER, ADMIN, MANAGER, SUPERVISOR, CREW,
    DAILY, MONTHLY,
    OWNER_SIGNUP
}
