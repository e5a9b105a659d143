package app.uiscale;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * FontManager
 *
 * Typeface cache. The first call to {@link #getInstance(Context)} loads
 * the Roboto regular and bold fonts from {@code assets/fonts/} into public
 * fields so call sites can use {@code fontManager.regularFont} or
 * {@code fontManager.boldFont} directly.
 *
 * NOT synchronized.
 */
public class FontManager
{
    /**
     * Only the first caller's context is used, and only to read assets; it is not kept.
     */
    private FontManager(Context context)
    {
        AssetManager assets = context.getAssets();
        // createFromAsset throws when a font file is missing, so both files must ship under
        // assets/fonts/.
        this.regularFont = Typeface.createFromAsset(assets, "fonts/Roboto_Regular.ttf");
        this.boldFont = Typeface.createFromAsset(assets, "fonts/Roboto_Bold.ttf");
    }

    /**
     * getInstance
     *
     * Returns the shared FontManager, creating it on the first call.
     *
     * @param context used to load the fonts on the first call.
     * @return FontManager with regularFont and boldFont loaded.
     */
    public static FontManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new FontManager(context);
        }
        return instance;
    }

    public Typeface regularFont;
    public Typeface boldFont;

    /** Shared instance. */
    private static FontManager instance = null;
}
