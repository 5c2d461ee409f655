/*
 * Copies a named asset from the app's assets into a file path. It returns false if the asset
 * cannot be opened or written, and AppContext must be set before it is called.
 */
package com.veltevio.sdkf.toast;

import com.veltevio.sdkf.io.FileCopyUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    // 将 assets 中的文件复制到 dstPath
    public static boolean copyAsset(String dstPath, String assetName) {
        try (InputStream in = AppContext.get().getAssets().open(assetName)) {
            return FileCopyUtils.copy(in, new File(dstPath));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
