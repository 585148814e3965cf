/*
 * Reads an SDK config file through FileUtils and parses it with Gson, giving the provider a
 * fallback when the remote fetch fails.
 */
package com.zalnelia.sdk.ads.config;

import android.content.Context;

import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.utils.file.FileUtils;
import com.google.gson.Gson;

public class ZalneliaSDKConfigLocalSource {
    public Gson gson;
    public String defaultSDKConfigFileName;

    public ZalneliaSDKConfigLocalSource(Gson gson, String defaultSDKConfigFileName) {
        this.gson = gson;
        this.defaultSDKConfigFileName = defaultSDKConfigFileName;
    }

    public ZalneliaSDKConfig loadSDKConfig(Context context) {
        // The name passed to the constructor is used only when FileUtils reports that the asset
        // exists; otherwise sdk_config.json is read.
        String configFileName = "sdk_config.json";
        if (FileUtils.isAssetFileExist(context, "", defaultSDKConfigFileName)) {
            configFileName = defaultSDKConfigFileName;
        }
        return gson.fromJson(FileUtils.readFileAsString(context, configFileName), ZalneliaSDKConfig.class);
    }
}
