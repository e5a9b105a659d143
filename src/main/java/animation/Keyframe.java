/*
 * Describes one segment of an animated value: a start and end value, the frames it spans, and its
 * easing, which is either one interpolator or separate x and y interpolators. On first request the
 * frame positions are turned into progress fractions of the composition's whole length and then
 * cached. containsFrame tests a 0–1 progress value against the half-open range [startProgress,
 * endProgress). Start and end values can be read unboxed as float or int through lazily filled
 * caches. A keyframe built from a single value has no composition and covers the full range 0 to
 * 1.
 */
package animation;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;

public class Keyframe<T> {
  @Nullable
  private final LottieComposition composition;
  public final float startFrame;
  @Nullable
  public final Interpolator interpolator;
  @Nullable
  public final Interpolator xInterpolator;
  @Nullable
  public final Interpolator yInterpolator;

  @Nullable
  public final T startValue;
  @Nullable
  public T endValue;

  @Nullable
  public Float endFrame;

  /**
   * Float.MIN_VALUE marks a progress value that is not computed yet; the getters fill these fields
   * on the first call and return the cached value afterwards.
   */
  private float startProgress = Float.MIN_VALUE;
  private float endProgress = Float.MIN_VALUE;

  public PointF startPathPoint = null;
  public PointF endPathPoint = null;

  // Cached unboxed values; the sentinel values mark a cache that is not filled yet.
  private float startFloatCache = -3987645.8f;
  private float endFloatCache = -3987645.8f;
  /**
   * As with the float caches, a real value equal to its sentinel is never kept and is unboxed
   * again on every call.
   */
  private int startIntCache = 784923401;
  private int endIntCache = 784923401;

  public Keyframe(LottieComposition composition, @Nullable T startValue, @Nullable T endValue, @Nullable Interpolator interpolator, float startFrame, @Nullable Float endFrame) {
    this.composition = composition;
    this.startValue = startValue;
    this.endValue = endValue;
    this.interpolator = interpolator;
    this.xInterpolator = null;
    this.yInterpolator = null;
    this.startFrame = startFrame;
    this.endFrame = endFrame;
  }

  public Keyframe(LottieComposition composition, @Nullable T startValue, @Nullable T endValue, @Nullable Interpolator xInterpolator, @Nullable Interpolator yInterpolator, float startFrame, @Nullable Float endFrame) {
    this.composition = composition;
    this.startValue = startValue;
    this.endValue = endValue;
    this.interpolator = null;
    this.xInterpolator = xInterpolator;
    this.yInterpolator = yInterpolator;
    this.startFrame = startFrame;
    this.endFrame = endFrame;
  }

  protected Keyframe(LottieComposition composition, @Nullable T startValue, @Nullable T endValue, @Nullable Interpolator interpolator, @Nullable Interpolator xInterpolator, @Nullable Interpolator yInterpolator, float startFrame, @Nullable Float endFrame) {
    this.composition = composition;
    this.startValue = startValue;
    this.endValue = endValue;
    this.interpolator = interpolator;
    this.xInterpolator = xInterpolator;
    this.yInterpolator = yInterpolator;
    this.startFrame = startFrame;
    this.endFrame = endFrame;
  }

  /**
   * Builds a keyframe that holds one constant value: with no composition the progress getters
   * return 0 and 1, and with no interpolators isStatic returns true.
   */
  public Keyframe(T value) {
    composition = null;
    startValue = value;
    endValue = value;
    interpolator = null;
    xInterpolator = null;
    yInterpolator = null;
    startFrame = Float.MIN_VALUE;
    endFrame = Float.MAX_VALUE;
  }

  /**
   * Takes a progress fraction, not a frame number, and the end is exclusive: for progress 0.25 to
   * 0.5, a value of 0.5 belongs to the next keyframe.
   */
  public boolean containsFrame(@FloatRange(from = 0.0, to = 1.0) float frame) {
    return frame >= getStartProgress() && frame < getEndProgress();
  }

  public float getEndProgress() {
    if (composition == null) {
      return 1f;
    } else if (endProgress == Float.MIN_VALUE) {
      // A keyframe with no end frame runs to the end of the composition.
      if (endFrame == null) {
        endProgress = 1f;
      } else {
        // Example: a composition of 100 frames starting at 0 and a keyframe from frame 25 to 50
        // give 25 / 100 = 0.25, which added to a start progress of 0.25 gives 0.5.
        float durationFrames = endFrame - startFrame;
        float durationProgress = durationFrames / composition.getDurationFrames();
        endProgress = getStartProgress() + durationProgress;
      }
    }
    return endProgress;
  }

  public float getEndFloatValue() {
    if (endFloatCache == -3987645.8f) {
      // Unboxing throws if endValue is null or not a Float, so call this only on float keyframes.
      endFloatCache = (Float) endValue;
    }
    return endFloatCache;
  }

  public int getEndIntValue() {
    if (endIntCache == 784923401) {
      endIntCache = (Integer) endValue;
    }
    return endIntCache;
  }

  public float getStartProgress() {
    if (composition == null) {
      return 0f;
    } else if (startProgress == Float.MIN_VALUE) {
      // Subtracts the composition's own start frame so progress is 0 at its first frame; with
      // start frame 10, 100 frames and startFrame 35 this gives 0.25.
      startProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
    }
    return startProgress;
  }

  public float getStartFloatValue() {
    if (startFloatCache == -3987645.8f) {
      startFloatCache = (Float) startValue;
    }
    return startFloatCache;
  }

  public int getStartIntValue() {
    if (startIntCache == 784923401) {
      startIntCache = (Integer) startValue;
    }
    return startIntCache;
  }

  /**
   * True when no easing is set at all, as for single-value keyframes.
   */
  public boolean isStatic() {
    return interpolator == null && xInterpolator == null && yInterpolator == null;
  }

  @Override
  public String toString() {
    return "Keyframe{" + "startValue=" + startValue + ", endValue=" + endValue + ", startFrame=" + startFrame + ", endFrame=" + endFrame + ", interpolator=" + interpolator + '}';
  }
}
