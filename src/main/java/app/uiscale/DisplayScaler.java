package app.uiscale;

import android.util.DisplayMetrics;

/**
 * DisplayScaler
 *
 * Width-based scaler: scales a value given for a 1080-px-wide design
 * to the width of the {@link DisplayMetrics} passed in.
 *
 *   scaleInt  : value * widthPixels / 1080
 *   scaleFloat: value * widthPixels / (1080 * scaledDensity)
 */
public class DisplayScaler
{
    public DisplayScaler(DisplayMetrics m)
    {
        this.metrics = m;
    }

    /** Integer value scaled against the 1080-px-width baseline. */
    public int scaleInt(int value)
    {
        // Multiplies before dividing, so it truncates once: 100 on a 720-px-wide screen gives
        // 72000 / 1080 = 66.
        return value * metrics.widthPixels / 1080;
    }

    /** Float value scaled against the 1080-px-width baseline and the scaled density. */
    public float scaleFloat(float value)
    {
        // With width 1080 and scaledDensity 3, a value of 30 becomes 10.
        return value * metrics.widthPixels / (1080 * metrics.scaledDensity);
    }

    DisplayMetrics metrics;
}
