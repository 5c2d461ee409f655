/*
 * Declares an empty payment type with no fields or methods.
 */
package com.veltevio.sdk.access;

public class GPSDKGamePayment {
}
