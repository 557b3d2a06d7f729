/*
 * Edits an existing delivery address. onCreate takes the id, default flag, area, address, mobile
 * and recipient name from the intent extras, reads the logged-in user id and token from sp, clears
 * the static region fields and fills the form. Tapping the area row opens AreaActivity; onResume
 * reads the public static province, city and district names back and shows them once all three are
 * set. Saving runs add_area_check, which validates the form before post_area sends it as JSON, and
 * a reply code of zero or below closes the screen.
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

/**--------编辑收货地址--------**/
public class EditAdressActivity extends BaseActivity implements View.OnClickListener {

	/**--------标题--------**/
	private TextView tv_title;

	/**--------返回--------**/
	private ImageView ibtn_back;

	/**--------所在地区--------**/
	private TextView tv_area;

	/**--------布局--------**/
	private RelativeLayout rl_area;

	/**--------详细地址--------**/
	private EditText et_adress;
	/**--------收货人--------**/
	private EditText et_name;
	/**--------手机号--------**/
	private EditText et_mobile;

	/**--------保存按钮--------**/
	private Button btn_saving;

	/**--------开关控件--------**/
	private SwitchButton sb;

	/**--------地址id--------**/
	private int id = 0;

	/**
	 * 1 when this address is the default and 0 otherwise; it is set from the extras and afterwards
	 * changed only by the switch listener.
	 */
	private int is_default = 0;

	private String area = "";
	private String address = "";
	private String mobile = "";
	private String accept_name = "";

	/**--------地区参数--------**/
	public static String province_name = "";
	public static String city_name = "";
	public static String district_name = "";
	public static int area_id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_adress);
		// 接收数据
		Bundle bundle  = getIntent().getExtras();
		// Without extras, every field keeps its default: id 0 and empty strings.
		if(bundle!=null){
			id = bundle.getInt("id");
			is_default = bundle.getInt("is_default");
			area = bundle.getString("area");
			address = bundle.getString("address");
			mobile = bundle.getString("mobile");
			accept_name = bundle.getString("accept_name");
		}
		// user_id and user_token are not declared in this class and are inherited; a user_id of 0
		// later blocks saving with a login prompt.
		user_id = sp.getInt("USERID",0);
		user_token = sp.getString("USRERTOKEN", "");

		// The static region fields outlive any one activity, so they are cleared on each create;
		// otherwise a region picked for an earlier address would show up in onResume.
		area_id = 0;
		province_name = "";
		city_name = "";
		district_name = "";

		findViewById();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also runs on first start, but the fields were just cleared, so tv_area keeps the
		// area from the extras; after a pick, names A, B and C show as "A B C".
		if (!"".equals(province_name) && !"".equals(city_name)
				&& !"".equals(district_name)) {
			tv_area.setText(province_name + " " + city_name + " "
					+ district_name);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_area:
			Bundle bundle = new Bundle();
			// Opens the region picker with user_id, area_code and area_type all set to 0.
			bundle.putInt("user_id", 0);
			bundle.putInt("area_code", 0);
			bundle.putInt("area_type", 0);

			openActivity(AreaActivity.class, bundle);
			break;
		case R.id.top_left_img:
			finish();
			break;
		case R.id.btn_saving:
			add_area_check();
			break;
		default:
			break;
		}
	}

	/**--------获取控件id--------**/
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
		sb = (SwitchButton) findViewById(R.id.wiperSwitch1);

	}

	/**--------控件初始化view--------**/
	@Override
	protected void initView() {

		tv_title.setText("修改收货地址");

		ibtn_back.setOnClickListener(this);
		rl_area.setOnClickListener(this);
		btn_saving.setOnClickListener(this);
		sb.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				if (state) {
					// is_default mirrors the switch state, and post_area sends whatever value it
					// holds at save time.
					EditAdressActivity.this.is_default = 1;

				} else {
					EditAdressActivity.this.is_default = 0;
				}

			}
		});
		
		//赋值
		tv_area.setText(area);
		et_adress.setText(address);
		et_mobile.setText(mobile);
		et_name.setText(accept_name);
		// The switch is only ever turned on here; when is_default is 0, the switch keeps the state
		// it has from the layout.
		if(is_default>0){
			sb.setChecked(true);
		}
	}

	protected void add_area_check() {
		String str_address = et_adress.getText().toString().trim();
		String str_name = et_name.getText().toString().trim();
		String str_mobile = et_mobile.getText().toString().trim();
		String str_area = tv_area.getText().toString().trim();

		// Checks stop at the first failure and show only that toast. The order is login, area,
		// address, name, mobile, and every field is compared after trimming.
		if (user_id == 0) {
			DisplayToast("请登录");
		} else if ("".equals(str_area)) {
			DisplayToast(getResources().getString(R.string.et_area_hint));
		} else if ("".equals(str_address)) {
			DisplayToast(getResources().getString(R.string.et_adress_hint));
		} else if ("".equals(str_name)) {
			DisplayToast(getResources().getString(R.string.et_name_hint));
		} else if ("".equals(str_mobile)) {
			DisplayToast(getResources().getString(R.string.et_mobile_hint));
		} else {
			post_area();

		}
	}

	/**--------保存--------**/
	public void post_area() {
		startProgressDialog(getResources().getString(R.string.loading_text));
		String urlString = Constants.APIURL + "mcsf/user_address_edit.ashx";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user_id);
			jsonObject.put("user_token", user_token);
			jsonObject.put("id", id);
			// These values are read from the fields again without trimming, so the sent text keeps
			// any leading or trailing spaces that the checks ignored.
			jsonObject.put("accept_name", et_name.getText().toString());
			jsonObject.put("mobile", et_mobile.getText().toString());
			jsonObject.put("area", tv_area.getText().toString());
			jsonObject.put("address", et_adress.getText().toString());
			jsonObject.put("is_default", is_default);

			// The JSON text is encoded as UTF-8 bytes for the request body.
			StringEntity stringEntity = new StringEntity(
					jsonObject.toString(), "utf-8");

			HttpUtil.post(this, urlString, stringEntity, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								int code = jsonObject.getInt("code");
								String msg = jsonObject.getString("msg");
								// A positive code means the server rejected the edit, and its msg
								// is shown; 0 or below counts as saved and closes the screen
								// without a message.
								if (code > 0) {
									DisplayToast(msg);
								} else {
									finish();
								}
							} catch (JSONException e) {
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
							// Called after both success and failure, so the progress dialog
							// started above is closed once a reply or error arrives.
							stopProgressDialog();
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
	}

}
