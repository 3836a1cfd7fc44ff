/*
 * Builds native-library search paths for APK or zip archives loaded at run time. For each archive,
 * resolveAbiPath looks for a directory named after a supported ABI in the same folder as the
 * archive, trying ABIs in the order the platform lists them. If none exists, buildLibraryPath
 * supplies a path inside the archive under lib/, using arm64-v8a or armeabi-v7a depending on
 * Utils.is64Bit. buildLibraryPaths joins one resolved path per archive with File.pathSeparator,
 * and joinPaths joins raw paths the same way.
 */
package com.huawei.hms.network.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.common.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ClassLoaderPathManager {
    private static final String ARM32_ABI = "armeabi-v7a";

    private static final String ARM64_ABI = "arm64-v8a";

    private static final String JAR_SEPARATOR = "!";

    private static final String LIB_DIR = "lib";

    private static final String TAG = "ClassLoaderPathManager";

    public static String buildLibraryPath(Context context, String zipPath) {
        // For example, "/data/app/x.apk" on a 64-bit result gives
        // "/data/app/x.apk!/lib/arm64-v8a", where "!" marks an entry inside the archive.
        StringBuilder lib = new StringBuilder().append(zipPath).append(JAR_SEPARATOR).append(File.separator).append(LIB_DIR).append(File.separator);
        if (Utils.is64Bit(context)) {
            lib.append(ARM64_ABI);
        } else {
            lib.append(ARM32_ABI);
        }
        return lib.toString();
    }

    public static String buildLibraryPaths(Context context, String[] dynamicApkPath) {
        if (context == null || dynamicApkPath == null) {
            Logger.w(TAG, "clientContext or dynamicApkPath  is null.");
            return null;
        }
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < dynamicApkPath.length; i++) {
            // The separator goes only between entries, so there is no trailing one, and an empty
            // array gives "".
            if (i == dynamicApkPath.length - 1) {
                path.append(resolveAbiPath(context, dynamicApkPath[i]));
            } else {
                path.append(resolveAbiPath(context, dynamicApkPath[i])).append(File.pathSeparator);
            }
        }
        return path.toString();
    }

    @SuppressLint({"NewApi"})
    public static ArrayList<String> getSupportedAbis(Context context) {
        ArrayList<String> listSupportedABI = new ArrayList<>();
        if (Utils.is64Bit(context)) {
            Collections.addAll(listSupportedABI, Build.SUPPORTED_64_BIT_ABIS);
        } else {
            Collections.addAll(listSupportedABI, Build.SUPPORTED_32_BIT_ABIS);
        }
        return listSupportedABI;
    }

    public static String joinPaths(Context context, String[] pathsToJoin) {
        if (context == null || pathsToJoin == null) {
            Logger.w(TAG, "clientContext or dynamicApkPath is null.");
            return null;
        }
        StringBuilder joinedPath = new StringBuilder();
        for (int i = 0; i < pathsToJoin.length; i++) {
            // For example, {"a", "b"} becomes "a:b" on Android, where the path separator is ":".
            joinedPath.append(i == pathsToJoin.length - 1 ? pathsToJoin[i] : pathsToJoin[i] + File.pathSeparator);
        }
        return joinedPath.toString();
    }

    public static String resolveAbiPath(Context context, String zipPath) {
        ArrayList<String> supportedABIs = getSupportedAbis(context);
        for (String abi : supportedABIs) {
            // For example, "/data/app/x.apk" with arm64-v8a is probed as "/data/app/arm64-v8a".
            // zipPath must contain a separator, or substring throws on the -1 index.
            String path = zipPath.substring(0, zipPath.lastIndexOf(File.separator)) + File.separator + abi;
            File file = new File(path);
            if (file.exists()) {
                return path;
            }
        }
        return buildLibraryPath(context, zipPath);
    }
}
