package app.util;

import android.content.Context;

import java.io.File;

/**
 * File delete helpers.
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * Deletes the app-private file with this name (Context.deleteFile).
     */
    public static void deletePrivateFile(Context context, String name) {
        context.deleteFile(name);
    }

    /**
     * Deletes the file at this path; a directory is deleted with everything in it.
     */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        deleteRecursively(new File(path));
    }

    /**
     * Deletes the directory at this path with everything in it.
     */
    public static void deleteDir(String path) {
        if (path == null) {
            return;
        }
        File dir = new File(path);
        if (dir.isDirectory()) {
            deleteRecursively(dir);
        }
    }

    private static void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }
}
