package com.milero.sdk.cp;

/**
 * Result codes passed to {@link com.milero.sdk.cp.listener.YPSdkListener}.
 */
public enum YPCode {
    CODE_SUCCESS,
    CODE_FAIL,
    CODE_CANCEL
}
