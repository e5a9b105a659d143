package util.lifecycle;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * this util class is responsible to handle activity and fragment's lifecycle checking operations.
 */

public final class LifecycleChecker {
  public static final LifecycleChecker instance = new LifecycleChecker();

  private LifecycleChecker() {
  }

  /**
   * @param activity activity to be checked against current lifecycle
   * @return false if current activity lifecycle is destroyed or finishing otherwise true
   */
  public final boolean isActivityAlive(Activity activity) {
    // A null activity counts as alive, so true does not mean an activity exists.
    return (activity == null)
        ? true
        : !(activity.isDestroyed() || activity.isFinishing());
  }

  /**
   * @param context - a valid instance of context
   * @return false if context is defined and has an activity and has a destroyed or finishing lifecycle.
   * otherwise true
   */
  public final boolean isContextAlive(Context context) {
    // Any non-Activity context, such as the application context, is always reported alive.
    return (context == null || !(context instanceof Activity))
        ? true
        : this.isActivityAlive((Activity) context);
  }

  /**
   * @param fragment fragment to be checked against current lifecycle
   * @return false if current fragment's activity lifecycle is destroyed or finishing otherwise true
   */
  public final boolean isFragmentAlive(Fragment fragment) {
    // A fragment that is not attached to an activity has a null activity and is reported alive.
    return (fragment == null)
        ? true
        : this.isActivityAlive(fragment.getActivity());
  }
}
