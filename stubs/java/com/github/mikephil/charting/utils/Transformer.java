// Stand-in for MPAndroidChart (Transformer): a type the vendored chart.* interfaces name; nothing calls it.
package com.github.mikephil.charting.utils;

public class Transformer {
}
