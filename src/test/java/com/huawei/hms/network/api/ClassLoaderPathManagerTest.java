/*
 * Tests ClassLoaderPathManager's path helpers with a temporary archive path: the native library
 * folder is chosen by what exists on disk beside the archive, and path lists are joined with the
 * platform separator.
 */
package com.huawei.hms.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassLoaderPathManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anExistingAbiFolderBesideTheArchiveWinsElseTheArchiveLibPath() throws Exception {
        // Only the folder exists; the archive file itself is never created.
        File dir = Files.createTempDirectory("apk").toFile();
        String apk = new File(dir, "base.apk").getPath();
        String abi = Process.is64Bit() ? "arm64-v8a" : "armeabi-v7a";
        // With no ABI folder beside it, the result points inside the archive at lib/ plus the ABI
        // matching the process's bitness.
        assertEquals(apk + "!/lib/" + abi, ClassLoaderPathManager.resolveAbiPath(context, apk));
        String supported = (Process.is64Bit() ? Build.SUPPORTED_64_BIT_ABIS : Build.SUPPORTED_32_BIT_ABIS)[0];
        // A folder named after the first supported ABI, once created, becomes the answer instead.
        new File(dir, supported).mkdir();
        assertEquals(new File(dir, supported).getPath(), ClassLoaderPathManager.resolveAbiPath(context, apk));
    }

    @Test
    public void pathsAreJoinedWithoutATrailingSeparator() {
        assertEquals("/a" + File.pathSeparator + "/b", ClassLoaderPathManager.joinPaths(context, new String[]{"/a", "/b"}));
        // An empty list gives the empty string rather than null.
        assertEquals("", ClassLoaderPathManager.buildLibraryPaths(context, new String[0]));
        // A null context gives null.
        assertNull(ClassLoaderPathManager.joinPaths(null, new String[]{"/a"}));
    }
}
