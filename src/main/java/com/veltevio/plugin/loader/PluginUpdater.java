/*
 * Chooses which plugin file to load, using three stored slots (new, current, last), each a version
 * plus a file path in preferences. A pending new download that passes validation is promoted to
 * current, and a valid current is shifted to last. Otherwise the current file is used if valid;
 * failing that the code tries the SD-card backup, then the last version, then the copy bundled in
 * assets. Path builders name files by version, and readAssetsVersion reads the bundled version
 * from a JSON file inside the asset archive.
 */
package com.veltevio.plugin.loader;

import com.veltevio.sdkf.config.PathConfig;
import com.veltevio.sdkf.io.FileCopyUtils;
import com.veltevio.sdkf.io.FileMover;
import com.veltevio.sdkf.plugin.PluginConfig;
import com.veltevio.sdkf.toast.AssetUtils;
import com.veltevio.sdkf.toast.FileUtils;
import com.veltevio.sdkf.toast.LogUtils;
import com.veltevio.sdkf.toast.PrefsUtils;
import com.veltevio.sdkf.toast.ToastUtil;
import com.veltevio.sdkf.toast.ZipUtils;
import com.veltevio.sdkf.update.PluginStatus;

import java.io.File;

import org.json.JSONObject;

/**
 * 插件的更新、回滚以及从SD卡备份恢复，选出要加载的插件并返回插件路径。
 */
public class PluginUpdater {

    /**
     * Example: new=1.3.0 valid, current=1.2.0 valid, last=1.1.0. The 1.1.0 file is deleted, last
     * becomes 1.2.0, current becomes 1.3.0, new is cleared and the 1.3.0 path is returned.
     */
    public String resolvePluginPath() {


        String finalPluginPath = null;
        LogUtils.i("GPSDK_PLUGIN_Update", "检测是否更新了APK" + PluginStatus.hasNewUpdate() + ", " + PluginStatus.isPluginFileValid(PrefsUtils.getString("PLUGIN_INFO_NEW_PATH")));
        //是否存在有效最新版本
        if (PluginStatus.hasNewUpdate() && PluginStatus.isPluginFileValid(PrefsUtils.getString("PLUGIN_INFO_NEW_PATH"))) {
            LogUtils.i("GPSDK_PLUGIN_Update", "更新的版本已经下载完成，使用最新的版本，并且将当前版本置放到上次版本，删除上次版本");
            //最新版本插件下载成功，使用最新版本。
            LogUtils.i("GPSDK_PLUGIN_Update", "新包版本：" + PrefsUtils.getString("PLUGIN_INFO_NEW_VERSION", ""));
            LogUtils.i("GPSDK_PLUGIN_Update", "删除上次文件");
            //删除上次记录的版本。
            FileUtils.delete(PrefsUtils.getString("PLUGIN_INFO_LAST_PATH", ""));
            //如果当前版本有效，那么将当前版本保存为上次版本。
            //如果当前版本无效，则不保存上次版本。
            LogUtils.i("GPSDK_PLUGIN_Update", "保存当前到上次");
            if (PluginStatus.isCurrentValid()) {
                saveLastVersion(PrefsUtils.getString("PLUGIN_INFO_CUR_VERSION", ""), PrefsUtils.getString("PLUGIN_INFO_CUR_PATH", ""));
            } else {
                LogUtils.i("GPSDK_PLUGIN_Update", "当前信息不合法，代表不是更新，而是回滚造成的");
            }

            //最新的版本保存至当前版本。
            LogUtils.i("GPSDK_PLUGIN_Update", "保存最新的到当前");
            saveCurVersion(PrefsUtils.getString("PLUGIN_INFO_NEW_VERSION"), PrefsUtils.getString("PLUGIN_INFO_NEW_PATH"));
            //清空最新版本信息
            LogUtils.i("GPSDK_PLUGIN_Update", "清空最新");
            saveNewVersion("", "");
            // Re-reads the current slot just written, so the result is the promoted new path.
            finalPluginPath = PrefsUtils.getString("PLUGIN_INFO_CUR_PATH", "");
        } else {
            //原有版本的插件的合法性
            LogUtils.i("GPSDK_PLUGIN_Update", "没有更新的APK, 检测当前版本是否合法，当前版本：" + PrefsUtils.getString("PLUGIN_INFO_CUR_VERSION", "") + ", " + PrefsUtils.getString("PLUGIN_INFO_CUR_PATH", ""));
            //如果当前版本合法，则无需处理。直接加载。
            if (PluginStatus.isCurrentValid() && PluginStatus.isPluginFileValid(PrefsUtils.getString("PLUGIN_INFO_CUR_PATH", ""))) {
                finalPluginPath = PrefsUtils.getString("PLUGIN_INFO_CUR_PATH", "");
            }
            //原有插件不合法的处理逻辑,即修复
            else {
                //1 删除原有文件。
                FileUtils.delete(PrefsUtils.getString("PLUGIN_INFO_CUR_PATH", ""));


                // The current file was just deleted, so restoreFromSdCard has to copy the backup
                // over it.
                LogUtils.i("GPSDK_PLUGIN_Update", "当前版本不合法，尝试从SD卡恢复版本");
                //2 尝试从SD卡备份恢复
                finalPluginPath = restoreFromSdCard();
                //3 从SD卡恢复失败，那么就尝试回滚到上一个版本。
                if (finalPluginPath == null) {


                    LogUtils.i("GPSDK_PLUGIN_Update", "从SD卡备份恢复失败，回滚到上个版本");
                    finalPluginPath = rollbackToLast();
                    //4 上一个版本不合法，则回滚至内置的APK
                    if (finalPluginPath == null) {


                        LogUtils.i("GPSDK_PLUGIN_Update", "上一版本不合法，回滚到assets里面的版本");
                        finalPluginPath = useAssetsPlugin();
                    }
                }
            }
        }
        return finalPluginPath;
    }

    /**
     * Returns the current path only if the copy passes validation, otherwise null. Any exception
     * from the copy is swallowed and also gives null.
     */
    private String restoreFromSdCard() {
        String finalPluginPath = null;
        try {
            // The backup is looked up by the current version. For example, "1.2.0" maps to
            // backupDir/<prefix>_1_2_0.
            FileUtils.copyFile(buildBackupPath(PrefsUtils.getString("PLUGIN_INFO_CUR_VERSION", "")), PrefsUtils.getString("PLUGIN_INFO_CUR_PATH", ""));
            if (PluginStatus.isCurrentValid() && PluginStatus.isPluginFileValid(PrefsUtils.getString("PLUGIN_INFO_CUR_PATH", ""))) {
                finalPluginPath = PrefsUtils.getString("PLUGIN_INFO_CUR_PATH", "");
            } else {
                // A backup that fails validation is deleted together with the copy, so later
                // starts do not retry it.
                FileUtils.delete(PrefsUtils.getString("PLUGIN_INFO_CUR_PATH", ""));
                FileUtils.delete(buildBackupPath(PrefsUtils.getString("PLUGIN_INFO_CUR_VERSION", "")));
            }
        } catch (Exception e) {

        }
        return finalPluginPath;
    }


    /**
     * Moves last into current and empties last. It returns null, changing nothing, if the last
     * slot or its file fails validation.
     */
    private String rollbackToLast() {
        String finalPluginPath = null;
        if (PluginStatus.isLastValid() && PluginStatus.isPluginFileValid(PrefsUtils.getString("PLUGIN_INFO_LAST_PATH", ""))) {
            saveCurVersion(PrefsUtils.getString("PLUGIN_INFO_LAST_VERSION", ""), PrefsUtils.getString("PLUGIN_INFO_LAST_PATH", ""));
            saveLastVersion("", "");
            finalPluginPath = PrefsUtils.getString("PLUGIN_INFO_CUR_PATH", "");
        }
        return finalPluginPath;

    }

    /**
     * The final fallback. It returns the current path even when validation fails, and then only a
     * toast reports the failure.
     */
    private String useAssetsPlugin() {
        // The first argument is the destination file and the second the asset name, as in
        // readAssetsVersion.
        AssetUtils.copyAsset(PathConfig.pluginRootDir + File.separator + PluginConfig.apkName, PluginConfig.apkName);
        FileCopyUtils.copy(new File(PathConfig.pluginRootDir + File.separator + PluginConfig.apkName),
                new File(buildPluginPath(readAssetsVersion())));
        // Each readAssetsVersion call copies and unzips the asset again. Last is cleared, so no
        // older version is kept for rollback.
        saveCurVersion(readAssetsVersion(), buildPluginPath(readAssetsVersion()));
        saveLastVersion("", "");
        if (!PluginStatus.isCurrentValid() || !PluginStatus.isPluginFileValid(PrefsUtils.getString("PLUGIN_INFO_CUR_PATH", ""))) {
            ToastUtil.show("加载失败，SDK无法正常启动");
        }
        return PrefsUtils.getString("PLUGIN_INFO_CUR_PATH", "");
    }
    /**
     * 从内置的插件包中读取版本号
     *
     * @return
     */
    public static String readAssetsVersion() {
        // Returned unchanged when unzip fails or the JSON has no usable "version" entry.
        String version = "0.0.0.0";          //默认值
        // A separate ".temp" name keeps this extraction from overwriting the plain apkName copy
        // used by useAssetsPlugin.
        String srcPath = PathConfig.pluginRootDir + File.separator + PluginConfig.apkName + ".temp";
        String dstPath = PathConfig.extractDir;
        AssetUtils.copyAsset(srcPath, PluginConfig.apkName);
        // 解压出版本信息文件到指定目录并读取版本号
        if (ZipUtils.unzip(new File(srcPath), dstPath + File.separator, PluginConfig.infoFileName, false).success) {
            // For example, an info file holding {"version":"1.2.0"} makes this method return
            // "1.2.0".
            String path = dstPath + File.separator + PluginConfig.infoFileName;
            String versionJson = FileUtils.readFile(path, "utf-8").toString();
            try {
                JSONObject root = new JSONObject(versionJson);
                version = root.getString("version");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs on success or failure, so the temporary asset copy is always removed.
        FileUtils.delete(srcPath);
        return version;
    }


    /**
     * These three setters write both keys of a slot. Passing empty strings marks that slot as
     * unused.
     */
    public static void saveCurVersion(String version, String path) {
        PrefsUtils.putString("PLUGIN_INFO_CUR_VERSION", version);
        PrefsUtils.putString("PLUGIN_INFO_CUR_PATH", path);
    }

    public static void saveNewVersion(String version, String path) {
        PrefsUtils.putString("PLUGIN_INFO_NEW_VERSION", version);
        PrefsUtils.putString("PLUGIN_INFO_NEW_PATH", path);
    }

    public static void saveLastVersion(String version, String path) {
        PrefsUtils.putString("PLUGIN_INFO_LAST_VERSION", version);
        PrefsUtils.putString("PLUGIN_INFO_LAST_PATH", path);
    }

    //版本号中的点替换为下划线后拼成文件名。
    public static String buildPluginPath(String version) {

        // Example: "1.2.0" becomes pluginRootDir/<filePrefix>_1_2_0<fileSuffix>. Backup names
        // below use the same pattern without the suffix.
        version = version.replace(".", "_");

        return PathConfig.pluginRootDir + File.separator + PluginConfig.filePrefix + "_" + version + PluginConfig.fileSuffix;
    }

    //版本号中的点替换为下划线后拼成备份文件名。
    public static String buildBackupPath(String version) {

        version = version.replace(".", "_");

        return PathConfig.backupDir + File.separator + PluginConfig.filePrefix + "_" + version;
    }

    /**
     * 恢复文件，通过zip工具判断文件是否是有效的，如果不是有效的，那么通过拷贝的方法恢复。
     */
    public static void restoreFile(String path) {
        // A valid archive is left alone. An invalid one is rewritten through a temporary "_temp"
        // copy, and the result is not checked again.
        if (!ZipUtils.isValid(path)) {
            FileMover.move(path, path + "_temp");
            FileCopyUtils.copy(new File(path + "_temp"), new File(path));
            FileUtils.delete(path + "_temp");
        }
    }
}
