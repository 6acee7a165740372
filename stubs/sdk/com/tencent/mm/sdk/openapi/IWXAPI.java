/*
 * Stand-in for the WeChat SDK's API handle (com.tencent.mm.sdk.openapi): WXEntryActivity only declares a field of it.
 */
package com.tencent.mm.sdk.openapi;

/**
 * Empty here, unlike the SDK's interface, which declares methods such as sendReq.
 */
public interface IWXAPI {
}
