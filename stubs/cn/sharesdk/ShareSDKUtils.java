// Stand-in for ShareSDK's Cocos2d-x helper: prepare() has nothing to set up without the share SDK.
package cn.sharesdk;

public class ShareSDKUtils {

    public static void prepare() {
    }
}
