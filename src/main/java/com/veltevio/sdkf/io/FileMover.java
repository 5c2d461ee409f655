/*
 * Moves a path with File.renameTo and returns whether the rename succeeded.
 */
package com.veltevio.sdkf.io;

import java.io.File;

public class FileMover {

    public static boolean move(String src, String dst) {
        return new File(src).renameTo(new File(dst));
    }
}
