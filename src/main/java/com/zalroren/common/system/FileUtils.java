package com.zalroren.common.system;

import java.io.File;

public class FileUtils {
    private FileUtils() {

    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean deleteFile(File file) {
        // listFiles is null for a plain file or an unreadable folder, so those go straight to
        // delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // If a child could not be removed, the folder is not empty and this returns false.
        return file.delete();
    }
}
