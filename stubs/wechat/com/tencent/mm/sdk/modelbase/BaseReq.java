/*
 * A plain stand-in of the WeChat SDK's BaseReq, which no registry here serves: the common parent
 * of the requests that IWXAPI.sendReq takes.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Empty in this stub, unlike the SDK's BaseReq, which has fields and abstract methods.
 */
public abstract class BaseReq {
}
