/*
 * File helpers: one empties a folder tree depth first, and the other reads a UTF-8 JSON asset
 * through the app's shared Gson.
 */
package com.android.foundation.util;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNGson;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class FNFileUtil {

    /**
     * Deletes the folder's content; the folder itself stays.
     */
    public static void deleteDirectoryTree(File directory) {
        // A null folder, or a path that listFiles cannot list (it returns null), is a no-op.
        File[] files = directory != null ? directory.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are removed first because File.delete cannot remove a folder that still
                // has content. The result of each delete is ignored.
                deleteDirectoryTree(file);
            }
            file.delete();
        }
    }

    /**
     * Reads a JSON file of the app's assets as the given type.
     */
    public static <T> T assetFileToObject(String fileName, Type type) {
        try (Reader reader = new InputStreamReader(FNApplicationHelper.application().getAssets().open(fileName), StandardCharsets.UTF_8)) {
            return FNGson.store().gson().fromJson(reader, type);
        } catch (IOException e) {
            // A missing or unreadable asset becomes an unchecked exception that keeps the cause;
            // Gson's own parse errors pass through unchanged.
            throw new IllegalStateException("Cannot read asset " + fileName, e);
        }
    }
}
