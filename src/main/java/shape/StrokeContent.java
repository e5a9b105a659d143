/*
 * Strokes a shape with an animated color and an optional color filter. Cap, join, width, miter,
 * dash and opacity are passed to BaseStrokeContent. draw sets the inherited paint's color and
 * filter on every frame before it delegates. addValueCallback lets callers replace the stroke
 * color animation or put a color filter animation on the layer.
 */
package shape;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import androidx.annotation.Nullable;

import animation.LottieValueCallback;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import keyframe.BaseKeyframeAnimation;
import keyframe.ColorKeyframeAnimation;
import keyframe.ValueCallbackKeyframeAnimation;
import layer.BaseLayer;
import model.ShapeStroke;

public class StrokeContent extends BaseStrokeContent  {
  private final BaseLayer layer;

  private final String name;
  private final boolean hidden;
  private final BaseKeyframeAnimation<Integer, Integer> colorAnimation;
  @Nullable private BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

  public StrokeContent(LottieDrawable lottieDrawable, BaseLayer layer, ShapeStroke stroke) {
    super(lottieDrawable, layer, stroke.getCapType().toPaintCap(), stroke.getJoinType().toPaintJoin(),
        stroke.getWidth(), stroke.getMiterLimit(), stroke.getLineDashPattern(),
        stroke.getLineDashOffset(), stroke.getOpacity());
    this.layer = layer;
    name = stroke.getName();
    hidden = stroke.isHidden();
    colorAnimation = stroke.getColor().createAnimation();
    colorAnimation.addUpdateListener(this);
    layer.addAnimation(colorAnimation);
  }

  @Override
  public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    // A hidden stroke returns before the base class draws anything.
    if(hidden){
      return;
    }
    // The color animation is cast to ColorKeyframeAnimation so its value can be read as an int.
    paint.setColor( ((ColorKeyframeAnimation) colorAnimation).getIntValue());
    if (this.colorFilterAnimation != null) {
      paint.setColorFilter(this.colorFilterAnimation.getValue());
    }
    super.draw(canvas, parentMatrix, parentAlpha);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
    // The base class sees every property first; stroke color and color filter are then also
    // handled here.
    super.addValueCallback(property, callback);
    if (property == LottieProperty.STROKE_COLOR) {
      colorAnimation.setValueCallback((LottieValueCallback<Integer>) callback);
    } else if (property == LottieProperty.COLOR_FILTER) {
      // The previous filter animation is removed from the layer before it is replaced, so the
      // layer stops updating it. A null callback leaves no filter animation.
      if (this.colorFilterAnimation != null) {
        layer.removeAnimation(this.colorFilterAnimation);
      }
      if (callback == null) {
        this.colorFilterAnimation = null;
      } else {
        this.colorFilterAnimation =
            new ValueCallbackKeyframeAnimation<>((LottieValueCallback<ColorFilter>) callback);
        this.colorFilterAnimation.addUpdateListener(this);
        layer.addAnimation(this.colorFilterAnimation);
      }
    }
  }

  @Override
  public String getName() {
    return name;
  }


}
