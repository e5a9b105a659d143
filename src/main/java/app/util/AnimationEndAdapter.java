package app.util;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener whose callers override only onAnimationEnd.
 */
public class AnimationEndAdapter extends AnimatorListenerAdapter {
}
