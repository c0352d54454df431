package com.milero.sdk.util;

/**
 * A key-value store.
 */
public interface Store<T> {
    T get(String key);

    T put(String key, T value);
}
