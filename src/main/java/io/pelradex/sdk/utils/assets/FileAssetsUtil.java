package io.pelradex.sdk.utils.assets;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the files the SDK ships in the app's assets.
 */
public class FileAssetsUtil {

    /**
     * @return the stream of the default game data, "defaultGameData.json"; the caller closes it
     */
    public InputStream getGameDataFileAsset(Context context) throws IOException {
        // Throws IOException when the app ships no asset by this exact, case-sensitive name.
        return context.getAssets().open("defaultGameData.json");
    }
}
