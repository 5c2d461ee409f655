/*
 * Extracts one named entry from a zip file, and tests whether a path can be opened as a zip.
 */
package com.veltevio.sdkf.toast;

import com.veltevio.sdkf.io.FileCopyUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    public static class UnzipResult {
        public boolean success = false;
    }

    // 从 zip 中解压出名为 entryName 的文件到 dstDir，deleteSource 为 true 时解压后删除 zip
    public static UnzipResult unzip(File zip, String dstDir, String entryName, boolean deleteSource) {
        UnzipResult result = new UnzipResult();
        try (ZipFile zipFile = new ZipFile(zip)) {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry != null) {
                try (InputStream in = zipFile.getInputStream(entry)) {
                    result.success = FileCopyUtils.copy(in, new File(dstDir, entryName));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs after the zip is closed and whatever the outcome, so a failed extraction still
        // removes the source.
        if (deleteSource) {
            zip.delete();
        }
        return result;
    }

    // 是否为可以打开的 zip 文件
    public static boolean isValid(String path) {
        try (ZipFile zipFile = new ZipFile(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
