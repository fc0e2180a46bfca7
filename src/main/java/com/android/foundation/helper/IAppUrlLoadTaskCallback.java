package com.android.foundation.helper;

/**
 * Told when the app's configuration or lookups have loaded; null when they could not be had.
 */
public interface IAppUrlLoadTaskCallback<T> {

    void onAppUrlLoadTaskComplete(T result);
}
