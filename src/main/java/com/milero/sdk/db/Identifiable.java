package com.milero.sdk.db;

/**
 * A stored row with an id.
 */
public interface Identifiable {
    long getId();
}
