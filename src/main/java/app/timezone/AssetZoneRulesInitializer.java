/*
 * Loads the time-zone rules for the ThreeTen backport library from a file bundled in the Android
 * app's assets, and registers them as the rules provider. The constructor only stores the context
 * and asset name. initializeProviders opens the asset, builds a TzdbZoneRulesProvider from the
 * stream, closes the stream and then registers the provider.
 */
package app.timezone;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

/**
 * ZoneRulesInitializer that loads the zone rules from a file in the
 * application's assets directory.
 */
final class AssetZoneRulesInitializer extends ZoneRulesInitializer {
    /**
     * Used only to reach the app's AssetManager when the providers are initialized.
     */
    private final Context context;
    private final String assetName;

    AssetZoneRulesInitializer(Context context, String assetName) {
        this.context = context;
        this.assetName = assetName;
    }

    /**
     * Registers a TzdbZoneRulesProvider loaded from the application's
     * assets directory.
     */
    @Override
    protected void initializeProviders() {
        InputStream is = null;
        TzdbZoneRulesProvider provider;
        try {
            is = context.getAssets().open(assetName);
            provider = new TzdbZoneRulesProvider(is);
        } catch (IOException ioe) {
            // A missing or unreadable asset becomes an unchecked exception, so no provider is
            // registered.
            throw new IllegalStateException(assetName + " missing from assets", ioe);
        } finally {
            // The stream is closed on both the success path and the failure path. A close error is
            // ignored so it cannot replace the load result or the exception.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        ZoneRulesProvider.registerProvider(provider);
    }
}
