package shape;

import android.graphics.Path;

import com.airbnb.lottie.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the trim paths a content merges and applies each of them to a path.
 */
public class MergeHelper {
  private final List<TrimPath> trimPaths = new ArrayList<>();

  void add(TrimPath trimPath) {
    trimPaths.add(trimPath);
  }

  public void applyTo(Path path) {
    for (TrimPath trimPath : trimPaths) {
      // Start and end are percentages, the offset is in degrees.
      Utils.applyTrimPathIfNeeded(path, trimPath.getStart().getValue() / 100f,
          trimPath.getEnd().getValue() / 100f, trimPath.getOffset().getValue() / 360f);
    }
  }
}
