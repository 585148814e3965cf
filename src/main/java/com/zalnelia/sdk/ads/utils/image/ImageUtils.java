/*
 * Looks up a locally cached copy of an image by its URL. It scans the "picasso-cache" folder under
 * the app cache directory for files ending in ".0" whose first line equals the URL, and returns
 * the paired ".1" file, or null.
 */
package com.zalnelia.sdk.ads.utils.image;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ImageUtils {

    public static File getImageFile(final Context context, final String url) {
        String cacheFolderName = "/picasso-cache/";
        String cachePath = context.getCacheDir().getAbsolutePath() + cacheFolderName;
        File mediaFolder = new File(cachePath);
        File[] cachedFiles = mediaFolder.listFiles();
        // The cache folder may not exist yet
        if (cachedFiles == null) {
            return null;
        }
        for (File preFile : cachedFiles) {
            String fileName = preFile.getName();
            if (fileName.contains(".")) {
                // The extension starts at the last dot, so "abc.0" gives ".0".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (extension.equals(".0")) {
                    try (BufferedReader br = new BufferedReader(new FileReader(preFile))) {
                        String url0 = br.readLine();
                        if (url0 != null && url0.equals(url)) {
                            // The paired name swaps ".0" for ".1", so "abc.0" becomes "abc.1". It
                            // is returned only if that file exists.
                            File file1 = new File(cachePath + fileName.replace(".0", ".1"));
                            if (file1.exists()) {
                                return file1;
                            }
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }
        // With no match, or only unreadable files, the result is null.
        return null;
    }

}
