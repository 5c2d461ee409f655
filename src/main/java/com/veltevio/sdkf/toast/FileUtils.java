/*
 * Provides path-based delete, copy and read helpers built on java.io.
 */
package com.veltevio.sdkf.toast;

import com.veltevio.sdkf.io.FileCopyUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {

    // 删除文件或整个目录
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    /**
     * Deletes children depth-first so each directory is empty before its own delete. The result
     * reflects only the top-level delete, and listFiles returns null for a plain file, which ends
     * the recursion.
     */
    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        return FileCopyUtils.copy(new File(srcPath), new File(dstPath));
    }

    /**
     * Puts \n only between lines, so a file holding "a\nb\n" yields "a\nb". On a read error it
     * returns whatever was read so far, which may be empty.
     */
    public static StringBuilder readFile(String path, String charsetName) {
        StringBuilder content = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charsetName))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (content.length() > 0) {
                    content.append("\n");
                }
                content.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }
}
