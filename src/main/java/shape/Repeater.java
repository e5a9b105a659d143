/*
 * Draws the contents that come before it several times, each copy with its own transform and
 * opacity, and returns the combined path of all copies. absorbContents must run first: it takes
 * the earlier contents out of the caller's list and wraps them in a ContentGroup. getBounds,
 * setContents, draw and getPath all use that group. The copies, offset and transform animations
 * run on the layer and trigger a redraw when they change.
 */
package shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import animation.LottieValueCallback;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import keyframe.BaseKeyframeAnimation;
import keyframe.TransformKeyframeAnimation;
import keypath.KeyPath;
import layer.BaseLayer;
import model.ShapeRepeater;
import utils.MiscUtils;

public class Repeater implements DrawingContent, PathContent, GreedyContent, BaseKeyframeAnimation.AnimationListener, KeyPathElement {
  private final Matrix matrix = new Matrix();
  private final Path path = new Path();
  private final LottieDrawable lottieDrawable;
  private final BaseLayer layer;
  private final String name;
  private final boolean hidden;
  private final BaseKeyframeAnimation<Float, Float> copies;
  private final BaseKeyframeAnimation<Float, Float> offset;
  private final TransformKeyframeAnimation transform;

  /**
   * Stays null until absorbContents runs; the methods that use it expect it to be set.
   */
  @Nullable private ContentGroup contentGroup;

  public Repeater(LottieDrawable lottieDrawable, BaseLayer layer, ShapeRepeater repeater) {
    this.lottieDrawable = lottieDrawable;
    this.layer = layer;
    name = repeater.getName();
    hidden = repeater.isHidden();

    copies = repeater.getCopies().createAnimation();
    layer.addAnimation(copies);
    copies.addUpdateListener(this);

    offset = repeater.getOffset().createAnimation();
    layer.addAnimation(offset);
    offset.addUpdateListener(this);

    transform = repeater.getTransform().createAnimation();
    transform.addAnimationsToLayer(layer);
    transform.addListener(this);
  }

  @Override
  public void resolveKeyPath(
      KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
    MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
  }

  @Override
  public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
    contentGroup.getBounds(outBounds, parentMatrix, applyParents);
  }

  @Override
  public void absorbContents(ListIterator<Content> contentsIterator) {
    // The contents have already been absorbed.
    if (contentGroup != null) {
      return;
    }
    while (contentsIterator.hasPrevious() && contentsIterator.previous() != this) {
      // Move the iterator back to this content.
    }
    List<Content> contentsBefore = new ArrayList<>();
    // Each earlier content is removed through the iterator after it is read, so it leaves the
    // caller's list and lives on only in contentGroup.
    while (contentsIterator.hasPrevious()) {
      contentsBefore.add(contentsIterator.previous());
      contentsIterator.remove();
    }
    // The contents were collected backwards; restore their original order.
    Collections.reverse(contentsBefore);
    contentGroup = new ContentGroup(lottieDrawable, layer, "Repeater", hidden, contentsBefore,
        /*repeater=*/ null);
  }

  @Override
  public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
    contentGroup.setContents(contentsBefore, contentsAfter);
  }

  @Override
  public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    float copies = this.copies.getValue();
    float offset = this.offset.getValue();
    // Opacities are stored as percentages, so 100 becomes 1.0.
    float startOpacity = transform.getStartOpacity().getValue() / 100f;
    float endOpacity = transform.getEndOpacity().getValue() / 100f;

    // Draw the copies from the last to the first.
    for (int i = (int) copies - 1; i >= 0; i--) {
      // matrix is a shared scratch object. It is reset from parentMatrix for each copy before that
      // copy's transform is prepended.
      matrix.set(parentMatrix);
      matrix.preConcat(transform.getMatrixForRepeater(i + offset));
      float alpha = parentAlpha * MiscUtils.lerp(startOpacity, endOpacity, i / copies);
      contentGroup.draw(canvas, matrix, (int) alpha);
    }
  }

  @Override
  public void onValueChanged() {
    lottieDrawable.invalidateSelf();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
    // Transform properties are handled by the transform animation; only copies and offset are
    // handled here.
    if (transform.applyValueCallback(property, callback)) {
      return;
    }

    if (property == LottieProperty.REPEATER_COPIES) {
      copies.setValueCallback((LottieValueCallback<Float>) callback);
    } else if (property == LottieProperty.REPEATER_OFFSET) {
      offset.setValueCallback((LottieValueCallback<Float>) callback);
    }
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Path getPath() {
    // Unlike draw, this applies no parent matrix. Each copy's path is added with its repeater
    // transform alone, using the same count and offset as draw.
    Path path = contentGroup.getPath();
    this.path.reset();
    float copies = this.copies.getValue();
    float offset = this.offset.getValue();

    for (int i = (int) copies - 1; i >= 0; i--) {
      matrix.set(transform.getMatrixForRepeater(i + offset));
      this.path.addPath(path, matrix);
    }

    return this.path;
  }
}
