// Stand-in for MPAndroidChart (ViewPortHandler): a type the vendored charts.* formatters name; nothing
// calls it.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
