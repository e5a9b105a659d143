/*
 * Holds the start, end and offset animations of a trim and passes on their changes. All three
 * animations are registered on the layer and report to this object. Its onValueChanged then calls
 * every listener added through addListener, such as MergePaths.
 */
package shape;

import java.util.ArrayList;
import java.util.List;

import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.model.layer.BaseLayer;

public class TrimPath implements Content, BaseKeyframeAnimation.AnimationListener {
  private final String name;
  private final boolean hidden;
  private final ShapeTrimPath.Type type;
  private final BaseKeyframeAnimation<?, Float> start;
  private final BaseKeyframeAnimation<?, Float> end;
  private final BaseKeyframeAnimation<?, Float> offset;
  /**
   * Listeners are kept in order and not checked for duplicates, so a listener added twice is
   * called twice per change.
   */
  private final List<BaseKeyframeAnimation.AnimationListener> listeners = new ArrayList<>();

  public TrimPath(BaseLayer layer, ShapeTrimPath trimPath) {
    this.name = trimPath.getName();
    this.hidden = trimPath.isHidden();
    this.type = trimPath.getType();
    this.start =  trimPath.getStart().createAnimation();
    this.end = trimPath.getEnd().createAnimation();
    this.offset = trimPath.getOffset().createAnimation();
    layer.addAnimation(start);
    layer.addAnimation(end);
    layer.addAnimation(offset);
    start.addUpdateListener(this);
    end.addUpdateListener(this);
    offset.addUpdateListener(this);
  }

  @Override
  public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
    // Do nothing
  }

  void addListener(BaseKeyframeAnimation.AnimationListener listener) {
    listeners.add(listener);
  }

  public BaseKeyframeAnimation<?, Float> getEnd() {
    return end;
  }

  public BaseKeyframeAnimation<?, Float> getOffset() {
    return offset;
  }

  public BaseKeyframeAnimation<?, Float> getStart() {
    return start;
  }

  /**
   * MergePaths compares this with SIMULTANEOUSLY to decide whether to use this trim.
   */
  ShapeTrimPath.Type getType() {
    return type;
  }

  @Override
  public String getName() {
    return name;
  }

  public boolean isHidden() {
    return hidden;
  }

  @Override
  public void onValueChanged() {
    // Each change to start, end or offset is passed on to all listeners in the order they were
    // added.
    for (int i = 0; i < listeners.size(); i++) {
      listeners.get(i).onValueChanged();
    }
  }
}
