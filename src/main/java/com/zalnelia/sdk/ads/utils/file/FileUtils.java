package com.zalnelia.sdk.ads.utils.file;

import android.content.Context;
import android.content.res.AssetManager;

import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * Class containing the file related utilities methods
 */
public class FileUtils {

    /**
     * This method clear the video cache
     *
     * @param context
     * @throws IOException
     */
    public static void cleanVideoCacheDir(Context context) throws IOException {
        cleanDirectory(getVideoCacheDir(context));
    }

    /**
     * This method deletes everything inside the given directory
     *
     * @param file
     * @throws IOException
     */
    public static void cleanDirectory(File file) throws IOException {
        // A missing directory is treated as already clean.
        if (!file.exists()) {
            return;
        }
        // listFiles() returns null for a non-directory or on an I/O error, and nothing is deleted
        // then.
        File[] filesInCache = file.listFiles();
        if (filesInCache != null) {
            for (File fileInCache : filesInCache) {
                // Each entry is removed recursively, but the given directory itself is kept.
                delete(fileInCache);
            }
        }
    }

    /**
     * This method delete all file inside {@code file} if file is a directory
     *
     * @param file
     * @throws IOException
     */
    public static void delete(File file) throws IOException {
        // Anything that is not an existing regular file goes through cleanDirectory first, so
        // directories are emptied before their own delete.
        if (!file.isFile() || !file.exists()) {
            cleanDirectory(file);
        }
        // A file that no longer exists is skipped without error; only a failed delete of an
        // existing file throws.
        deleteOrThrow(file);
    }

    /**
     * This method delete a {@code file}
     *
     * @param file
     * @throws IOException
     */
    public static void deleteOrThrow(File file) throws IOException {
        if (file.exists() && !file.delete()) {
            throw new IOException(String.format(
                    "File %s can't be deleted", file.getAbsolutePath()));
        }
    }

    /**
     * This method return the cache's file directory
     *
     * @param context
     * @return dir
     */
    public static File getVideoCacheDir(Context context) {
        // getExternalCacheDir() can return null, in which case the path resolves relative to
        // "video-cache".
        return new File(context.getExternalCacheDir(), "video-cache");
    }

    /**
     * This method is used to return whether or not a given assset file exists
     * @param context
     * @param location
     * @param fileName
     * @return
     */
    public static boolean isAssetFileExist(final Context context, final String location, final String fileName) {
        boolean isFileExist = false;
        try {
            AssetManager assetManager = context.getAssets();
            // Returns only the direct entries of location, not nested ones.
            String[] files = assetManager.list(location);
            // If list() returns null this throws a NullPointerException, which the IOException
            // catch does not handle.
            isFileExist = Arrays.asList(files).contains(fileName);
        } catch (IOException ex) {
            LoggingUtilAds.i(ex.getMessage());
        }

        return isFileExist;
    }

    /**
     * This methods is used to retrieve the content of an asset file and return it as a string
     * @param context
     * @param file
     * @return
     */
    public static String readFileAsString(final Context context, final String file) {
        BufferedReader reader = null;
        StringBuilder assetString = new StringBuilder();
        try {
            reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(file), "UTF-8"));

            String line;
            while ((line = reader.readLine()) != null) {
                // readLine() drops line breaks, so each one is put back.
                assetString.append(line).append('\n');
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            // A missing or unreadable asset gives null, not part of its content.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException exception) {
                }
            }
        }
        return assetString.toString();
    }
}
