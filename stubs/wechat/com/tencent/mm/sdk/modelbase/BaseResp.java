/*
 * A plain stand-in of the WeChat SDK's BaseResp, which no registry here serves: the response that
 * IWXAPI.handleIntent reads from an Intent (see WXAPIFactory for the extras).
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Concrete here, unlike the SDK's abstract BaseResp, whose subclasses give getType.
 */
public class BaseResp {

	/** 0 success, -1 failed, -2 cancelled by the user. */
	public int errCode;
	public String errStr;
	private final int type;

	public BaseResp(int type) {
		this.type = type;
	}

	/** The command type of the response; 5 is a pay response. */
	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return "type=" + type + ", errCode=" + errCode + ", errStr=" + errStr;
	}
}
