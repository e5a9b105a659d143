/*
 * Holds a default 640x480 size and a Samsung check based on the manufacturer name.
 */
package camera;

import android.os.Build;

public class CameraConstants {
  public static final Integer defaultWidth = 640;
  public static final Integer defaultHeight = 480;

  static boolean isSamsung() {
    return "samsung".equals(Build.MANUFACTURER.toLowerCase());
  }
}
