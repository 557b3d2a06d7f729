/*
 * A plain stand-in of the WeChat SDK's PayReq, which no registry here serves: the pay request's
 * fields as the server's wxpay_request reply gives them.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Lacks the SDK PayReq's extData field and checkArgs.
 */
public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
