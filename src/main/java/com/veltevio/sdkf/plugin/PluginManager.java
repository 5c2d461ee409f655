/*
 * Keeps one process-wide manager that loads a plugin file with DexClassLoader and holds the IGPApi
 * built from PluginConfig.entryClass. getInstance returns null until init has run. A later
 * loadPlugin call may replace api, and readers always see the latest value through the volatile
 * field.
 */
package com.veltevio.sdkf.plugin;

import android.content.Context;
import android.util.Log;

import com.veltevio.sdk.access.IGPApi;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * 用 DexClassLoader 加载插件包，并提供插件实现的 SDK 接口。
 */
public class PluginManager {

    private static PluginManager instance = null;
    private final Context context;
    /**
     * Stays null until a load succeeds; a failed load leaves any earlier instance in place.
     */
    private volatile IGPApi api = null;

    private PluginManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PluginManager(context);
        }
    }

    public static PluginManager getInstance() {
        return instance;
    }

    public synchronized void loadPlugin(File file) {
        if (!file.isFile()) {
            Log.e("GPSDK_PLUGIN", "插件文件不存在：" + file);
            return;
        }
        try {
            DexClassLoader loader = new DexClassLoader(file.getAbsolutePath(),
                    context.getDir("gpsdk_dex", Context.MODE_PRIVATE).getAbsolutePath(), null, context.getClassLoader());
            api = (IGPApi) loader.loadClass(PluginConfig.entryClass).newInstance();
        } catch (Exception e) {
            Log.e("GPSDK_PLUGIN", "插件加载失败：" + file, e);
        }
    }

    public boolean isAvailable(String method) {
        return api != null;
    }

    public IGPApi getApi(String method) {
        return api;
    }
}
