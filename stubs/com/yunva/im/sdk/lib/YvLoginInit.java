// Stand-in for the Yunva voice chat SDK: application init only; no voice service is started.
package com.yunva.im.sdk.lib;

import android.app.Application;

public class YvLoginInit {

    public static void initApplicationOnCreate(Application application, String appId) {
    }
}
