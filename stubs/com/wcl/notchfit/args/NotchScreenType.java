package com.wcl.notchfit.args;

/**
 * Replacement of NotchFit's screen types (NotchFit is not served). CUSTOM: the app lays out around
 * the notch itself.
 */
public enum NotchScreenType {
    /**
     * NotchFit also has FULL_SCREEN and TRANSLUCENT; this stub keeps only CUSTOM.
     */
    CUSTOM
}
