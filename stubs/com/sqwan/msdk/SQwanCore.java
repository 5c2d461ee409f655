// Stand-in for the 37wan SDK (sign-in and billing): only the app config, whose partner comes from the
// 37wan_config.xml that ships in the app's assets.
package com.sqwan.msdk;

import com.selnoren.funm.FunmHelper;
import com.sqwan.msdk.api.SQAppConfig;

public class SQwanCore {

    private static final SQwanCore instance = new SQwanCore();

    public static SQwanCore getInstance() {
        return instance;
    }

    public SQAppConfig getAppConfig() {
        return new SQAppConfig(FunmHelper.getPid());
    }
}
