/*
 * Converts the display rotation into degrees and screen-orientation constants, and combines a
 * camera angle with the display rotation. getDisplayRotation reads the default display as 0, 90,
 * 180 or 270. getScreenOrientation and isDisplayUpright build on that value.
 */
package camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public class OrientationUtils {

  /**
   * Given an {@link Activity} provides the screen orientation
   * that is considered to be as portrait.
   */
  public static int getScreenOrientation(@NonNull Activity activity) {
    int orientation;
    int rotation = getDisplayRotation(activity);
    // 90 maps to landscape and 270 to reverse landscape. 360 is accepted as portrait even though
    // getDisplayRotation returns at most 270.
    switch (rotation) {
      case 0:
      case 360:
        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        break;
      case 90:
        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        break;
      case 180:
        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        break;
      case 270:
        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        break;
      default:
        Log.e("Degrees", "Unknown screen orientation. Defaulting to portrait.");
        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        break;
    }
    return orientation;
  }

  /**
   * Example: degrees 90 with display 0 gives 90-360 = -270, which normalizes to 90 with no
   * inversion. Degrees 90 with display 90 gives 0, which is inverted to 180 when onlyCameraSide is
   * set.
   */
  public static int computeRotation(int degrees, int currentDisplayOrientationRotation, boolean onlyCameraSide) {
    boolean canDisplayBeZero = isQuarterTurn(currentDisplayOrientationRotation);
    // Display 0 subtracts 360 instead of 0, and the normalizing step brings the result back into
    // range.
    degrees -= currentDisplayOrientationRotation == 0 ? 360 : currentDisplayOrientationRotation;
    degrees = normalizeDegrees(degrees);
    if (canDisplayBeZero && onlyCameraSide)
      degrees = invertRotation(degrees);
    return degrees;
  }

  public static int getDisplayRotation(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    int rotation = windowManager.getDefaultDisplay().getRotation();
    switch (rotation) {
      case Surface.ROTATION_90:
        return 90;
      case Surface.ROTATION_180:
        return 180;
      case Surface.ROTATION_270:
        return 270;
      case Surface.ROTATION_0:
      default:
        return 0;
    }
  }

  private static boolean isQuarterTurn(int degrees) {
    return degrees == 90 || degrees == 270;
  }

  public static boolean isUpright(int degrees) {
    return degrees == 0 || degrees == 180 || degrees == 360;
  }

  public static boolean isDisplayUpright(Context context) {
    return isUpright(getDisplayRotation(context));
  }

  /**
   * 90 and 270 swap, 0 and 360 become 180, and 180 or any other value becomes 0.
   */
  public static int invertRotation(int degrees) {
    int rotation = 0;
    switch (degrees) {
      case 90:
        rotation = 270;
        break;
      case 270:
        rotation = 90;
        break;
      case 0:
      case 360:
        rotation = 180;
        break;
    }
    return rotation;
  }

  /**
   * Folds the angle into 0..360. Only an exact 360 becomes 0, so 720 drops to 360 and stops, while
   * -360 becomes 0.
   */
  private static int normalizeDegrees(int degrees) {
    if (degrees == 360)
      degrees = 0;
    else if (degrees > 360)
      do {
        degrees -= 360;
      } while (degrees > 360);
    else if (degrees < 0)
      do {
        degrees += 360;
      } while (degrees < 0);
    return degrees;
  }
}
