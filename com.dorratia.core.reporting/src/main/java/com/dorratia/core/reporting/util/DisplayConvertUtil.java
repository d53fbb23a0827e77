/*
 * Converts lengths between 72-per-inch report units and screen pixels, using the horizontal DPI of
 * the default SWT display, read once when the class loads.
 */
package com.dorratia.core.reporting.util;

import org.eclipse.swt.widgets.Display;

public class DisplayConvertUtil {

    private static int screenResolution = Display.getDefault().getDPI().x;
    private static double displayRealRatio = screenResolution / 72.0;

    public static int getScreenResolution() {
        return screenResolution;
    }

    public static void setScreenResolution(int screenResolution) {
        DisplayConvertUtil.screenResolution = screenResolution;
        setDisplayRealRatio(screenResolution / 72.0);
    }

    public static double getDisplayRealRatio() {
        return displayRealRatio;
    }

    /**
     * Setting only the ratio leaves screenResolution unchanged.
     */
    public static void setDisplayRealRatio(double displayRealRatio) {
        DisplayConvertUtil.displayRealRatio = displayRealRatio;
    }

    public static int convertRealToDisplay(int real) {
        // At 96 DPI the ratio is 96/72, so 72 becomes 96; the cast truncates, so 10 becomes 13.
        return (int) (real * displayRealRatio);
    }

    public static int convertDisplayToReal(int display) {
        return (int) (display / displayRealRatio);
    }
}
