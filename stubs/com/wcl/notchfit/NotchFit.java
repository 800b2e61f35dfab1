package com.wcl.notchfit;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

/**
 * Small working replacement of NotchFit (not served). The notch is the window's display cutout
 * (API 28 and up) and its height the cutout's top inset; without a cutout the notch is not enabled
 * and its height is 0. The callback fires each time the window's insets are applied.
 */
public class NotchFit {

    public static void fit(Activity activity, NotchScreenType screenType, final OnNotchCallBack callBack) {
        View decorView = activity.getWindow().getDecorView();
        // This listener replaces any insets listener already on the decor view, and screenType is
        // ignored.
        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                // Below API 28 the notch always reads as absent, whereas NotchFit also asks vendor
                // notch APIs on older devices.
                DisplayCutout cutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? insets.getDisplayCutout() : null;
                callBack.onNotchReady(new NotchProperty(cutout != null, cutout == null ? 0 : cutout.getSafeInsetTop()));
                return view.onApplyWindowInsets(insets);
            }
        });
        decorView.requestApplyInsets();
    }
}
