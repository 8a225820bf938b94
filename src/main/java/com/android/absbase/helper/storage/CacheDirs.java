package com.android.absbase.helper.storage;

import android.content.Context;
import android.os.Environment;

import com.android.absbase.helper.storage.handler.MainHandler;
import com.android.absbase.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * The helper to handle cache file dirs.
 */
public final class CacheDirs {
    private static final Object lock = new Object();
    private static final HashMap<String, Object> cacheMap = new HashMap<String, Object>();
    private static final HashMap<String, Object> pendingMap = new HashMap<String, Object>();
    private static final MainHandler.Marker marker = new MainHandler.Marker() {};

    /**
     * Get the cache path under the external files dir.
     *
     * @param sub the sub dir under the `cache dir`.
     * @return the absolute path of the `sub dir`, or null if external storage is not available
     */
    public static String getCachePath(final Context context, String sub) {
        String rootDir = null;

        if (StorageUtils.isExternalStorageMounted()) {
            final File path = ExternalDirs.getExternalFilesDir(context, "cache");
            if (path != null) {
                rootDir = path.getAbsolutePath();
            }
        }

        String cacheDir = null;
        if (rootDir != null) {
            // An empty sub returns the cache root itself. A null sub throws here.
            if (sub.length() == 0) {
                cacheDir = rootDir;
            } else {
                File dir = new File(rootDir + File.separator + sub);
                // This check runs outside the lock, so the usual case of an existing directory
                // never waits on dirLock.
                if (!dir.exists() || !dir.isDirectory()) {
                    synchronized (dirLock) {
                        // Checked again under the lock because another thread may have created it
                        // meanwhile. A plain file at this path is deleted first so that a
                        // directory can take its place.
                        if (!dir.isDirectory()) {
                            StorageUtils.deleteRecursively(dir);
                            dir.mkdirs();
                        } else if (!dir.exists()) {
                            dir.mkdirs();
                        }
                    }
                }
                // The path is returned whether or not mkdirs succeeded.
                cacheDir = dir.getAbsolutePath();
            }
        }

        return cacheDir;
    }

    /**
     * Guards only the delete-and-create step in getCachePath.
     */
    private static final Object dirLock = new Object();


    static class ExternalDirs {

        private static final String TAG = ExternalDirs.class.getName();

        private final static File root =
                new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");

        /**
         * Returns the application's files directory under Android/data on external
         * storage, creating it and the {@code type} subdirectory as needed.
         * @param type The name of the subdirectory to return.
         * @return the subdirectory, or null if it could not be created
         */
        public static File getExternalFilesDir(Context context, String type) {
            File result = null;
            // Locking on the class serializes creation of the package directories across callers.
            synchronized (CacheDirs.ExternalDirs.class) {
                // Concatenating with "" turns a null package name into "null" instead of throwing.
                String packageName = "" + context.getPackageName();
                final File myData = new File(new File(root, packageName), "files");

                // The .nomedia marker is tried only when the files dir is missing, and it is
                // created in root rather than in the package dir.
                if (!myData.exists()) {
                    final String folderName = ".nomedia";
                    try {
                        new File(root, folderName).createNewFile();
                    } catch (IOException e) {
                        // the marker file is optional
                    }
                    if (!myData.mkdirs()) {
                        return result;
                    }
                }
                File path = new File(myData, type);
                // An existing path is returned without checking that it is a directory.
                if (!path.exists() && !path.mkdirs()) {
                    new StringBuilder("Unable to create external media directory ").append(path);
                } else {
                    result = path;
                }
            }
            return result;
        }

    }

}
