/*
 * Produces one path from an animated shape path, with the simultaneous trim paths that come before
 * it applied through mergeHelper. A change to the path animation or to those trims calls
 * invalidate, which clears isDirty and asks the drawable to redraw. getPath rebuilds only when
 * isDirty is false and sets it to true afterwards, so the flag marks a path that is already built.
 */
package shape;

import android.graphics.Path;

import java.util.List;

import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.content.ShapePath;
import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.model.layer.BaseLayer;

import com.airbnb.lottie.LottieDrawable;

public class MergePaths implements PathContent, BaseKeyframeAnimation.AnimationListener {
  private final Path path = new Path();
  private final String name;
  private final boolean hidden;
  private final LottieDrawable lottieDrawable;
  private final BaseKeyframeAnimation<?, Path> pathAnimation;
  private   MergeHelper mergeHelper = new MergeHelper();
  private boolean isDirty;

  public MergePaths(LottieDrawable lottieDrawable, BaseLayer layer, ShapePath mergePaths) {
    this.name = mergePaths.getName();
    this.hidden = mergePaths.isHidden();
    this.lottieDrawable = lottieDrawable;
    pathAnimation = mergePaths.getShapePath().createAnimation();
    layer.addAnimation(pathAnimation);
    pathAnimation.addUpdateListener(this);
  }

  @Override
  public String getName() {
    return name;
  }

  private void invalidate() {
    isDirty = false;
    lottieDrawable.invalidateSelf();
  }

  @Override
  public void onValueChanged() {
    invalidate();
  }

  @Override
  public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
    // Only TrimPath contents of type SIMULTANEOUSLY are taken. Each one is handed to mergeHelper
    // and reports its changes back to this object.
    for (int i = 0; i < contentsBefore.size(); i++) {
      Content content = contentsBefore.get(i);
      if (content instanceof TrimPath
          && ((TrimPath) content).getType() == ShapeTrimPath.Type.SIMULTANEOUSLY) {
        TrimPath trim = (TrimPath) content;
        mergeHelper.add(trim);
        trim.addListener(this);
      }
    }
  }

  @Override
  public Path getPath() {
    if (isDirty) {
      return path;
    }
    path.reset();

    // A hidden shape gives an empty path, which is still marked as built.
    if (hidden) {
      isDirty = true;
      return  path;
    }
    path.set(pathAnimation.getValue());
    path.setFillType(Path.FillType.EVEN_ODD);
    mergeHelper.applyTo(path);

    isDirty = true;
    return path;
  }

}
