package com.android.foundation.executor;

/**
 * Order of background work: higher runs first.
 */
public enum ExecutorPriority {
    LOW, MEDIUM, HIGH
}
