/*
 * Holds the SDK init outcome in mResultCode, where 0 means success and 1 means failure.
 */
package com.veltevio.sdk.access;

// 初始化的结果
public class GPSDKInitResult {
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_FAIL = 1;

    public int mResultCode;
}
