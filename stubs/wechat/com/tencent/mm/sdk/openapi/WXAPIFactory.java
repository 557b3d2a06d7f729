/*
 * A plain stand-in of the WeChat SDK (package com.tencent.mm.sdk), which no registry here serves.
 * It has only the members that this app calls, written from those calls.
 *
 * No WeChat app is on this machine: sendReq sends nothing, pays nothing and returns false.
 * registerApp records the app id, which registeredAppId() gives back.
 * handleIntent reads the response that an Intent carries in these extras:
 *   "_wxapi_command_type"      int     the command type of the response (5 is a pay response)
 *   "_wxapi_baseresp_errcode"  int     0 success, -1 failed, -2 cancelled by the user
 *   "_wxapi_baseresp_errstr"   String  optional words about the error
 * and hands it to the handler's onResp; an Intent without the first two carries no response.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	private static final String TAG = "WXAPIFactory";

	private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";

	private static String registeredAppId;

	public static IWXAPI createWXAPI(Context context, String appId) {
		// The context is ignored here, unlike the SDK, which uses it.
		return new WXAPI(appId);
	}

	/** The app id that the last registerApp recorded, or null. */
	public static String registeredAppId() {
		return registeredAppId;
	}

	private static class WXAPI implements IWXAPI {
		private String appId;

		WXAPI(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			registeredAppId = appId;
			Log.i(TAG, "registered app id " + appId);
			// Always true here, whatever the id; the SDK's registerApp gives false when WeChat is
			// not installed.
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_COMMAND_TYPE) || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			// A plain BaseResp for every command type here, where the SDK builds the subclass,
			// such as PayResp for 5.
			BaseResp resp = new BaseResp(intent.getIntExtra(EXTRA_COMMAND_TYPE, 0));
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			handler.onResp(resp);
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Log.w(TAG, "no WeChat app on this machine: " + req.getClass().getSimpleName()
					+ " for app id " + appId + " not sent, nothing paid");
			return false;
		}
	}
}
