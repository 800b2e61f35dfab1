package com.wcl.notchfit.args;

/**
 * Replacement of NotchFit's notch description (NotchFit is not served).
 */
public class NotchProperty {

    private final boolean notchEnable;
    private final int notchHeight;

    public NotchProperty(boolean notchEnable, int notchHeight) {
        this.notchEnable = notchEnable;
        this.notchHeight = notchHeight;
    }

    public boolean isNotchEnable() {
        return notchEnable;
    }

    public int getNotchHeight() {
        return notchHeight;
    }

    @Override
    public String toString() {
        return "NotchProperty{notchEnable=" + notchEnable + ", notchHeight=" + notchHeight + "}";
    }
}
