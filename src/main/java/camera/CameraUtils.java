/*
 * Static helpers for camera screens. They cover UI colour tweaks, duration text, flash capability
 * lists for both the legacy and camera2 APIs, camera2 support detection and timestamped file
 * creation. The methods keep no state and need no call order.
 */
package camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Build;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CameraUtils {

  // Adjust alpha component of the given color integer by factor.
  public static int adjustAlpha(int color, float factor) {
    // Only alpha is scaled. For example, alpha 200 with factor 0.5 becomes 100, and RGB is
    // unchanged.
    int alpha = Math.round(Color.alpha(color) * factor);
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);
    return Color.argb(alpha, red, green, blue);
  }

  @ColorInt
  public static int darken(@ColorInt int color) {
    // Scales the HSV value by 0.8 and keeps hue and saturation, so a value of 1.0 becomes 0.8.
    float[] hsv = new float[3];
    Color.colorToHSV(color, hsv);
    hsv[2] *= 0.8f;
    return Color.HSVToColor(hsv);
  }

  public static String formatDuration(long millis) {
    // The minutes count is total minutes and does not wrap into hours, and the seconds are the
    // remainder. For example, 125000 ms gives "02:05" and 3700000 ms gives "61:40".
    return String.format(
        Locale.getDefault(),
        "%02d:%02d",
        TimeUnit.MILLISECONDS.toMinutes(millis),
        TimeUnit.MILLISECONDS.toSeconds(millis)
            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
  }

  // Flash modes are returned as 0 = off, 1 = on, 2 = auto.
  public static List<Integer> getFlashModes(Context context, Camera.Parameters parameters) {
    // Returns null when the device lacks the flash feature, when the parameters list no modes, or
    // when off is the only mode.
    if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
      List<String> flashModes = parameters.getSupportedFlashModes();
      if (flashModes == null || (flashModes.size() == 1 && flashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
        return null;
      }

      List<Integer> flashModesInteger = new ArrayList<>();
      // The list order follows the parameters list. Duplicates are skipped, and modes such as
      // torch or red-eye are ignored.
      for (String flashMode : flashModes) {
        switch (flashMode) {
          case Camera.Parameters.FLASH_MODE_AUTO:
            if (!flashModesInteger.contains(2))
              flashModesInteger.add(2);
            break;
          case Camera.Parameters.FLASH_MODE_ON:
            if (!flashModesInteger.contains(1))
              flashModesInteger.add(1);
            break;
          case Camera.Parameters.FLASH_MODE_OFF:
            if (!flashModesInteger.contains(0))
              flashModesInteger.add(0);
            break;
        }
      }
      return flashModesInteger;
    } else return null;
  }

  // Flash modes are returned as 0 = off, 1 = on, 2 = auto.
  public static List<Integer> getCamera2FlashModes(Context context, CameraCharacteristics characteristics) {
    if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
      // The key may be absent, so null is treated as no flash.
      Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
      if (available == null || !available) return null;

      int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
      // Mirrors the legacy rule: auto-exposure off as the only mode means there is no flash
      // choice.
      if (modes == null || (modes.length == 1 && modes[0] == CameraMetadata.CONTROL_AE_MODE_OFF))
        return null;

      // Capacity 3 matches the three codes that can be added.
      List<Integer> flashModesInteger = new ArrayList<>(3);
      for (int mode : modes) {
        switch (mode) {
          // Plain auto-exposure on maps to 0 (off), auto flash maps to 2 and always flash maps to
          // 1. Any other mode adds nothing.
          case CameraMetadata.CONTROL_AE_MODE_ON:
            if (!flashModesInteger.contains(0))
              flashModesInteger.add(0);
            break;
          case CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH:
            if (!flashModesInteger.contains(2))
              flashModesInteger.add(2);
            break;
          case CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH:
            if (!flashModesInteger.contains(1))
              flashModesInteger.add(1);
            break;
        }
      }
      return flashModesInteger;
    } else return null;
  }

  public static boolean hasCamera(Context context) {
    // True if either a back or a front camera feature is declared.
    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
        || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static boolean isCamera2Supported(Context context, boolean brokenDevices) {
    if (context == null) return false;
    // When brokenDevices is set, every Samsung device is ruled out before any camera is queried.
    if (brokenDevices && CameraConstants.isSamsung()) return false;

    try {
      CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
      String[] idList = cameraManager.getCameraIdList();
      // An empty id list skips the loop and ends in false.
      if (idList.length != 0) {
        // Every camera must be valid and above the legacy hardware level.
        for (String id : idList) {
          // One blank id or one legacy-level camera makes the whole device count as unsupported.
          if (id == null || id.trim().isEmpty()
              || cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
            return false;
        }
        return true;
      }
    } catch (Throwable e) {
      // Any failure while querying is printed and results in false.
      e.printStackTrace();
    }
    return false;
  }

  public static boolean isChromium() {
    return Build.BRAND.equalsIgnoreCase("chromium")
        && Build.MANUFACTURER.equalsIgnoreCase("chromium");
  }

  /**
   * Check if we consider the given color "dark", useful to decide on contrasting color.
   */
  public static boolean isDarkColor(int color) {
    // Weights the channels by perceived brightness. White gives darkness 0 (not dark), black gives
    // 1 (dark), and grey 128 gives about 0.498 (not dark). Exactly 0.5 counts as dark.
    double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    return !(darkness < 0.5);
  }

  /**
   * Creates a timestamped file, creating its folder if needed.
   *
   * @param baseFolder Target folder, or null for the external cache directory
   */
  public static File createImageFile(@NonNull final Context context,
                                     @Nullable String baseFolder,
                                     String prefix,
                                     String suffix) {
    if (baseFolder == null) {
      // A null folder falls back to the app's external cache directory.
      baseFolder = context.getExternalCacheDir().getAbsolutePath();
    }

    @SuppressLint("SimpleDateFormat") String timeStamp =
        new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    File directory = new File(baseFolder);
    // The mkdirs result is not checked, and an existing folder is left as it is.
    directory.mkdirs();
    // The name is prefix + yyyyMMdd_HHmmss + suffix with one-second resolution, so two calls
    // within the same second with the same prefix and suffix return the same path.
    return new File(directory, prefix + timeStamp + suffix);
  }
}
