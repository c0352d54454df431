/*
 * Request priority levels, declared from lowest to highest, so ordinal order follows priority.
 */
package com.milero.sdk.download;

/**
 * 请求优先级
 */
public enum Priority {
    LOW, DEFAULT, HIGH, HIGHEST
}
