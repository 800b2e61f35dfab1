package com.wcl.notchfit.core;

import com.wcl.notchfit.args.NotchProperty;

/**
 * Replacement of NotchFit's callback (NotchFit is not served).
 */
public interface OnNotchCallBack {

    void onNotchReady(NotchProperty notchProperty);
}
