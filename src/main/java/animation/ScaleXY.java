/*
 * Mutable pair of horizontal and vertical scale factors that defaults to 1 by 1.
 */
package animation;

public class ScaleXY {
  private float scaleX;
  private float scaleY;

  public ScaleXY() {
    this(1f, 1f);
  }

  public ScaleXY(float scaleX, float scaleY) {
    this.scaleX = scaleX;
    this.scaleY = scaleY;
  }

  /**
   * The comparison is exact, so values that differ only by float rounding count as different.
   */
  public boolean isEqualTo(float scaleX, float scaleY) {
    return this.scaleX == scaleX && this.scaleY == scaleY;
  }

  public float getScaleX() {
    return scaleX;
  }

  public float getScaleY() {
    return scaleY;
  }

  public void setScale(float scaleX, float scaleY) {
    this.scaleX = scaleX;
    this.scaleY = scaleY;
  }

  @Override
  public String toString() {
    return getScaleX() + "x" + getScaleY();
  }
}
