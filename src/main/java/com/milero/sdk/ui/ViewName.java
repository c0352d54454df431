package com.milero.sdk.ui;

/**
 * The pages UserActivity can show; passed as a Serializable intent extra.
 */
public enum ViewName {
    LoginView,
    RealNameView,
    RegisterQuickView,
    RegisterPhoneView,
    FindPasswordView
}
