package com.pelmerio.globallib.app;

/**
 * Receives the result of an asynchronous operation.
 */
public interface Callback<T> {
    void call(T result);
}
