/*
 * Supplies a value to a keyframe animation. getValueAt packs the frame range, the endpoint values
 * and the progress figures into one reusable LottieFrameInfo and passes it to getValue. Subclasses
 * can override getValue to compute a value for each frame.
 */
package animation;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.LottieFrameInfo;

public class ValueCallback2<T> {
  @Nullable
  protected T value;
  /**
   * One instance is reused and overwritten on every getValueAt call, so getValue must not keep it
   * beyond that call.
   */
  private final LottieFrameInfo<T> frameInfo = new LottieFrameInfo<>();
  @Nullable
  private BaseKeyframeAnimation<?, ?> animation;

  public ValueCallback2(@Nullable T value) {
    this.value = value;
  }

  public void setAnimation(@Nullable BaseKeyframeAnimation<?, ?> animation) {
    this.animation = animation;
  }

  /**
   * Returns the value for the given frame; the base implementation always returns {@link #value}.
   */
  @Nullable
  public T getValue(LottieFrameInfo<T> frameInfo) {
    return value;
  }

  @Nullable
  @RestrictTo(RestrictTo.Scope.LIBRARY)
  public final T getValueAt(float startFrame, float endFrame, T startValue, T endValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
    return getValue(frameInfo.set(startFrame, endFrame, startValue, endValue, linearKeyframeProgress, interpolatedKeyframeProgress, overallProgress));
  }
}
