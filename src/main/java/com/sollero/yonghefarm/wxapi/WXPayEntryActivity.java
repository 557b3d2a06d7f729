/*
 * Receives WeChat pay results and turns them into the outcome of the order flow. The WeChat SDK
 * passes each launching intent, from onCreate or onNewIntent, to onResp. Cancel and failure codes
 * show a dialog that closes the screen, and a success code calls pay_confirm, which posts the
 * order to the server. pay_confirm reads the payment mode and order number left in static fields
 * of QueRenActivity. On a confirmed success it sets the isPay flags of QueRenActivity and
 * ShoppingOrderShowActivity to 1.
 */
package com.sollero.yonghefarm.wxapi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.ui.BaseActivity;
import com.sollero.yonghefarm.ui.QueRenActivity;
import com.sollero.yonghefarm.ui.QueRenDialogWX;
import com.sollero.yonghefarm.ui.ShoppingOrderShowActivity;
import com.sollero.yonghefarm.utils.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
    	
    	// The api must exist before handleIntent, and onNewIntent relies on it being set here.
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the newest intent, and handleIntent then routes
		// that result to onResp.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	/**
	 * Requests from WeChat are ignored, and only pay responses are acted on.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// 5 is the WeChat SDK's pay command type
		if (resp.getType() == 5) {
			String str = "";
			// errCode 0 goes on to server confirmation, while -2 and -1 show a dialog whose
			// dismissal finishes the activity. Any other code toasts the response and finishes at
			// once.
			switch (resp.errCode) {
			case -2:
				str = "\u60a8\u53d6\u6d88\u4e86\u652f\u4ed8\uff01";
				final Dialog cancelDialog = new QueRenDialogWX(WXPayEntryActivity.this, R.style.MyDialog, 0, str + "\u60a8\u53ef\u5728\u6211\u7684\u8ba2\u5355\u4e2d\u91cd\u65b0\u652f\u4ed8\u3002");
				cancelDialog.show();
				// Only the dismiss listener closes the screen, so the user must dismiss the dialog
				// before leaving.
				cancelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
					
				});
				break;
			case -1:
				str = "\u652f\u4ed8\u5931\u8d25\uff01";
				final Dialog failDialog = new QueRenDialogWX(WXPayEntryActivity.this, R.style.MyDialog, 0, str + "\u60a8\u53ef\u5728\u6211\u7684\u8ba2\u5355\u4e2d\u91cd\u65b0\u652f\u4ed8\u3002");
				failDialog.show();
				failDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
					
				});
				break;
			case 0:
				pay_confirm();
				break;
			default:
				str = "\u652f\u4ed8\u5931\u8d25\uff01"+ resp.toString();
				DisplayToast(str);
				finish();
				break;
			}
		}
		
	}

	/**
	 * QueRenActivity.payMode and goods_order_no must be set before WeChat is launched. Missing
	 * user values fall back to 0 and "". The progress dialog started here is stopped in onFinish
	 * after either success or failure.
	 */
	public void pay_confirm() {
		int payment_id = QueRenActivity.payMode;
		String order_no = QueRenActivity.goods_order_no;
		user_id = sp.getInt("USERID", 0);
		user_token = sp.getString("USRERTOKEN", "");
		startProgressDialog("\u52a0\u8f7d\u4e2d...");
		String urlString = Constants.APIURL + "mcsf/pay_confirm.ashx";
		try {
			JSONObject jo = new JSONObject();
			jo.put("user_id", user_id);
			jo.put("user_token", user_token);
			jo.put("payment_id", payment_id);
			jo.put("order_no", order_no);
			// The JSON body carries user_id, user_token, payment_id and order_no. If building it
			// throws, the error is only printed and no request is sent.
			StringEntity entity = new StringEntity(jo.toString());
			HttpUtil.post(this,urlString, entity, "application/json", new JsonHttpResponseHandler(){

				@Override
				public void onFailure(Throwable throwable) {
					DisplayToast(throwable.toString());
					finish();
				}

				@Override
				public void onFinish() {
					stopProgressDialog();
				}

				@Override
				public void onSuccess(JSONObject jo) {
					try {
						int code = jo.getInt("code");
						String msg = jo.getString("msg");
						// A positive code makes the screen show the server's msg and close. Zero
						// or below counts as success, so code 0 leads to the success dialog.
						if (code > 0) {
							DisplayToast(msg);
							finish();
						} else {
							final Dialog successDialog = new QueRenDialogWX(WXPayEntryActivity.this, R.style.MyDialog, 0, "\u652f\u4ed8\u6210\u529f\uff0c\u60a8\u53ef\u5728\u6211\u7684\u8ba2\u5355\u4e2d\u67e5\u770b\u8be5\u8ba2\u5355\u8be6\u7ec6\u4fe1\u606f\u3002");
							successDialog.show();
							successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									// The flags are set only on dismissal, just before finish, so
									// the other screens see them once this activity closes.
									QueRenActivity.isPay = 1;
									ShoppingOrderShowActivity.isPay = 1;
									finish();
								}
								
							});
						}
					} catch (JSONException e) {
						Log.e("hck", e.toString());
					} catch (Exception e) {
						Log.e("hck", e.toString());
					}
				}
				
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * BaseActivity requires this method, and this screen binds no views.
	 */
	@Override
	protected void findViewById() {
	}

	@Override
	protected void initView() {
	}
}
