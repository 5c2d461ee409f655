/*
 * Holds the payment outcome in mResultCode, where 0 means success and 1 means failure.
 */
package com.veltevio.sdk.access;

// 支付的结果
public class GPPayResult {
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_FAIL = 1;

    public int mResultCode;
}
