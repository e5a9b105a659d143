package font;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import model.FontCacheKey;

import logging.LottieLog;

/**
 * Caches styled typefaces by family and style, and raw fonts by family. The shared mutable lookup
 * key means calls must not overlap across threads.
 */
public class FontAssetCache {

  private String fontExtension = ".ttf";
  private final AssetManager assetManager;
  private final Map<FontCacheKey<String>, Typeface> typefaceCache = new HashMap<>();
  private final Map<String, Typeface> fontByName = new HashMap<>();
  /**
   * Reused for every lookup so a cache check allocates no key.
   */
  private final FontCacheKey<String> fontKey = new FontCacheKey<>();

  public FontAssetCache(Drawable.Callback fontViewCallback, @Nullable com.airbnb.lottie.FontAssetDelegate delegate) {
    AssetManager assetManager = null;

    // The callback of a font view should be the view.
    if (!(fontViewCallback instanceof View)) {
      LottieLog.warn("LottieDrawable must be inside of a view for images to work.");
    } else {
      assetManager = ((View) fontViewCallback).getContext().getAssets();
    }
    // Stays null when the callback isn't a View.
    this.assetManager = assetManager;
  }

  public Typeface getTypeface(String fontFamily, String style) {
    fontKey.set(fontFamily, style);
    Typeface tf = typefaceCache.get(fontKey);
    if (tf != null) {
      return tf;
    }

    Typeface typeface = loadTypeface(fontFamily);
    typeface = applyStyle(typeface, style);
    typefaceCache.put(fontKey, typeface);
    return typeface;
  }

  public void setDelegate(@Nullable com.airbnb.lottie.FontAssetDelegate assetDelegate) {
  }

  private Typeface loadTypeface(String fontFamily) {
    Typeface tf = fontByName.get(fontFamily);
    if (tf != null) {
      return tf;
    }
    // Fonts are loaded from the assets' fonts folder with the default extension
    String suppliedOrFallbackFamily =
            "fonts/" + fontFamily + fontExtension;
    tf = Typeface.createFromAsset(assetManager, suppliedOrFallbackFamily);

    fontByName.put(fontFamily, tf);
    return tf;
  }

  private Typeface applyStyle(Typeface typeface, String style) {
    int styleInt = Typeface.NORMAL;
    // Substring and case-sensitive matching: "Bold Italic" and "BoldItalic" both give BOLD_ITALIC,
    // but "bold" gives NORMAL.
    boolean isItalic = style.contains("Italic");
    boolean isBold = style.contains("Bold");
    if (isItalic && isBold) {
      styleInt = Typeface.BOLD_ITALIC;
    } else if (isItalic) {
      styleInt = Typeface.ITALIC;
    } else if (isBold) {
      styleInt = Typeface.BOLD;
    }
    // Returns the loaded typeface unchanged when it already has the wanted style.
    return typeface.getStyle() == styleInt ? typeface : Typeface.create(typeface, styleInt);
  }
}
