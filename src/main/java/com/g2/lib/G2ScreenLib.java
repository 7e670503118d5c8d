/*
 * Converts dp to whole pixels using the display density, rounding to nearest: 15 dp at density 1.5
 * is 22.5, giving 23.
 */
package com.g2.lib;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen unit conversions.
 */
public class G2ScreenLib {

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
