/*
 * Callback through which IGPApi.buy hands back the payment's result code.
 */
package com.veltevio.sdk.access;

public interface IGPPayObsv {
    void onPayFinish(GPPayResult result);
}
