/*
 * Holds one static Context set by init. get and getContext return the same value, which is null
 * before init runs.
 */
package com.veltevio.sdkf.toast;

import android.content.Context;

/**
 * SDK 使用的应用 Context，由平台在创建 GPApiImpl 之前设置。
 */
public class AppContext {

    private static Context context = null;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context get() {
        return context;
    }

    public static Context getContext() {
        return context;
    }
}
