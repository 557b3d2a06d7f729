/*
 * Lets the user add a delivery address. The area comes in through the static province, city and
 * district fields, which onResume joins into tv_area, and the switch sets is_default. On save,
 * add_area_check requires a stored user and a non-empty area, address, name and mobile. post_area
 * then posts them as a JSON body and closes the screen when the server code is not positive.
 */
package com.sollero.yonghefarm.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.utils.HttpUtil;
import com.sollero.yonghefarm.view.SwitchButton;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加收货地址
 */
public class AddAdressActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ibtn_back;
	private TextView tv_title;
	private TextView tv_area;
	private RelativeLayout rl_area;
	private EditText et_adress, et_name, et_mobile;
	
	private Button btn_saving;
	/**
	 * Static, so these values outlive any single instance. onCreate clears them and onResume reads
	 * them each time the screen comes back into view.
	 */
	public static String province_name = "";
	public static String city_name = "";
	public static String district_name = "";
	public static int area_id = 0;// 区ID
	public static int is_default = 0;// 是否默认,0不,1默认
	private SwitchButton sb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_adress);
		// A user_id of 0 means no stored login; add_area_check refuses to save in that case. The
		// token key is read under the spelling used when it was stored.
		user_id = sp.getInt("USERID", 0);
		user_token = sp.getString("USRERTOKEN", "");
		// Clears any area and default flag left over from an earlier form; the switch starts off.
		area_id = 0;
		is_default = 0;
		province_name = "";
		city_name = "";
		district_name = "";
		findViewById();
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		//显示所选地区
		if (!"".equals(province_name)&&!"".equals(city_name)&&!"".equals(district_name)) {
			tv_area.setText(province_name + " " + city_name + " " + district_name);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.top_left_img:
			finish();
			break;
		case R.id.btn_saving:
			add_area_check();
			break;
		
		case R.id.rl_area:
			Bundle bundle=new Bundle();
			bundle.putInt("user_id", 0);
			bundle.putInt("area_code", 0);// 上级地区 id（0 为省份）
			bundle.putInt("area_type", 0);// 地区级别（0 省、1 市、2 区）
			openActivity(AreaActivity.class, bundle);
			break;

		default:
			break;

		}

	}

	@Override
	protected void findViewById() {
		ibtn_back = (ImageView) findViewById(R.id.top_left_img);
		tv_title = (TextView) findViewById(R.id.title_name);
		tv_area = (TextView) findViewById(R.id.tv_area);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		et_adress = (EditText) findViewById(R.id.et_adress);
		et_name = (EditText) findViewById(R.id.et_name);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		btn_saving = (Button) findViewById(R.id.btn_saving);
		sb=(SwitchButton)findViewById(R.id.wiperSwitch1);
		
	}

	@Override
	protected void initView() {
		tv_title.setText("添加收货地址");
		ibtn_back.setOnClickListener(this);
		rl_area.setOnClickListener(this);
		btn_saving.setOnClickListener(this);
		// Keeps is_default in step with the switch. The value is read only when post_area builds
		// the request body.
		sb.setOnChangeListener(new SwitchButton.OnChangeListener() {

			@Override
			public void onChange(SwitchButton sb, boolean state) {
				if (state) {
					is_default=1;
				} else {
					is_default=0;
				}
			}
		});
	}

	/**
	 * The checks run in order and stop at the first failure with a toast. For example, a logged-in
	 * user with an area chosen but a blank address gets only the address hint; name and mobile are
	 * not checked yet. Values are trimmed first, so input made only of spaces counts as empty.
	 */
	protected void add_area_check()
	{
		String str_address=et_adress.getText().toString().trim();
		String str_name=et_name.getText().toString().trim();
		String str_mobile=et_mobile.getText().toString().trim();
		String str_area=tv_area.getText().toString().trim();
		if (user_id == 0) {
			DisplayToast("请登录");
			return;
		} else if ("".equals(str_area)) {
			DisplayToast(getResources().getString(R.string.et_area_hint));
			return;
		} else if("".equals(str_address)){
			DisplayToast(getResources().getString(R.string.et_adress_hint));
			return;
		} else if ("".equals(str_name)) {
			DisplayToast(getResources().getString(R.string.et_name_hint));
			return;
		} else if ("".equals(str_mobile)) {
			DisplayToast(getResources().getString(R.string.et_mobile_hint));
			return;
		} else {
			
			post_area();
		}
	}

	/**
	 * The body holds the raw field text, while add_area_check tested the trimmed text. Each
	 * response path ends in onFinish, which stops the progress dialog started here.
	 */
	public void post_area() {

		startProgressDialog(getResources().getString(R.string.loading_text));
		String urlString = Constants.APIURL+"mcsf/user_address_add.ashx";

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user_id);
			jsonObject.put("user_token", user_token);
			jsonObject.put("accept_name", et_name.getText().toString());
			jsonObject.put("mobile", et_mobile.getText().toString());
			jsonObject.put("area", tv_area.getText().toString());
			jsonObject.put("address", et_adress.getText().toString());
			jsonObject.put("is_default", is_default);

			// The body is encoded as UTF-8 so that Chinese names and addresses keep their
			// characters. The checked UnsupportedEncodingException is caught at the end of the
			// method.
			StringEntity stringEntityParam = new StringEntity(jsonObject.toString(), "utf-8");

			HttpUtil.post(this, urlString, stringEntityParam, "application/json",
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								int code=jsonObject.getInt("code");
								String msg=jsonObject.getString("msg");
								// A positive code signals an error, so its msg is shown and the
								// form stays open for correction. A code of zero or below counts
								// as saved, and the screen closes. When this screen was opened
								// from AdressActivity, that list reloads in its onResume.
								if (code>0) {
									DisplayToast(msg);
								} else {
									finish();
								}
								
							} catch (JSONException e) {
								// A reply without code or msg lands here and is only logged, so
								// the form stays open with no message.
								Log.e("hck", e.toString());
							} catch (Exception e) {
								Log.e("hck", e.toString());
							}
						}

						@Override
						public void onFailure(Throwable e) {
							DisplayToast(e.toString());

						}

						@Override
						public void onFinish() {
							stopProgressDialog();
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

}
