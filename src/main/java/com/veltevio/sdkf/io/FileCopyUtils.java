/*
 * Copies a file or an open stream into a destination file through an 8 KB buffer. Missing parent
 * directories are created first, and any IOException is reported as false rather than thrown.
 */
package com.veltevio.sdkf.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopyUtils {

    // 复制文件，目标目录不存在时创建
    public static boolean copy(File src, File dst) {
        try (InputStream in = new FileInputStream(src)) {
            return copy(in, dst);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Does not close in; the caller owns the stream, as the File overload shows by closing it in
     * its own try-with-resources.
     */
    public static boolean copy(InputStream in, File dst) {
        dst.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
