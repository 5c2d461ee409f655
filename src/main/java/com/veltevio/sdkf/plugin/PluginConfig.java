/*
 * Holds the fixed names for the bundled plugin package, its info file, the plugin file prefix and
 * suffix, and the class that PluginManager instantiates as the plugin's entry point.
 */
package com.veltevio.sdkf.plugin;

/**
 * 插件包的命名：assets 中内置的包名、包内的版本信息文件、插件文件的前缀后缀，以及插件的入口类。
 */
public class PluginConfig {

    public static final String apkName = "gpsdk_plugin.apk";
    public static final String infoFileName = "plugin_info.json";
    public static final String filePrefix = "gpsdk_plugin";
    public static final String fileSuffix = ".apk";
    public static final String entryClass = "com.veltevio.sdk.plugin.GPPluginApi";
}
