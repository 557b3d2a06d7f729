/*
 * A plain stand-in of the WeChat SDK's IWXAPI, which no registry here serves; only the calls this
 * app makes. See WXAPIFactory for what it does on this machine (no WeChat app: nothing is sent).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Declares fewer methods than the SDK's IWXAPI, such as no isWXAppInstalled.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	/** Hands the response that the Intent carries to handler.onResp; false when it carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/** Always false here: no WeChat app is on this machine, so nothing is sent or paid. */
	boolean sendReq(BaseReq req);
}
