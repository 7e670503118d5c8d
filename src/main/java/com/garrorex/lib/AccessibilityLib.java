/*
 * Reads the app's font scale and decides whether layouts should adapt for very large text on a
 * narrow screen. The scale values are reference points, and only xlarge is used here, as the
 * threshold.
 */
package com.garrorex.lib;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.App;

public class AccessibilityLib {

    public static float std = 1.0f;
    public static float small = 0.9f;
    public static float xsmall = 0.8f;
    public static float medium = 1.1f;
    public static float large = 1.3f;
    public static float xlarge = 1.5f;
    public static float xxlarge = 1.7f;
    public static float xxxlarge = 2.0f;

    public static float getFontScale() {
        return App.AppContext().getResources().getConfiguration().fontScale;
    }

    public static boolean adjustForLargeFont() {
        Configuration config = App.AppContext().getResources().getConfiguration();

        DisplayMetrics displayMetrics = App.AppContext().getResources().getDisplayMetrics();
        // Both operands are ints, so this is the width in whole inches, truncated: 1080 px at 420
        // dpi gives 2. The check below therefore passes for any width under 4 inches.
        float screenSize = (displayMetrics.widthPixels / displayMetrics.densityDpi);

        if(config.fontScale > AccessibilityLib.xlarge && screenSize < 3.5f)
            return true;
        else
            return false;
    }
}
