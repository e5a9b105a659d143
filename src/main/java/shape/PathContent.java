package shape;

import android.graphics.Path;

import com.airbnb.lottie.animation.content.Content;

/**
 * Content that yields a path (Lottie keeps its own PathContent package-private).
 */
public interface PathContent extends Content {
  Path getPath();
}
