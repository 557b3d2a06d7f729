/*
 * Edits the user's nickname and sex, pre-filled from extras passed by PersonalActivity, and posts
 * them as UTF-8 JSON together with the stored user id and token. strSex holds the selected sex
 * string. It starts as the secrecy value, is updated by the radio group's listener, and is read
 * when the form is submitted. On a successful reply the screen closes, and PersonalActivity
 * reloads the profile when it resumes.
 */
package com.sollero.yonghefarm.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.utils.HttpUtil;
import com.sollero.yonghefarm.view.SegmentedRadioGroup;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	private ImageView iv_back;
	private TextView tv_title_name;
	private TextView tv_ok;
	private EditText et_personal_nicheng;
	private SegmentedRadioGroup segmentText;
	private String strSex = "";
	private RadioButton button_one;
	private RadioButton button_two;
	private RadioButton button_three;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		user_id = sp.getInt("USERID", 0);
		user_token = sp.getString("USRERTOKEN", "");
		// Setting the default before the views means strSex is still the secrecy value if no radio
		// button ends up checked.
		strSex = getResources().getString(R.string.sex_secrecy);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		iv_back = (ImageView) findViewById(R.id.top_left_img);
		tv_title_name = (TextView) findViewById(R.id.title_name);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		et_personal_nicheng = (EditText) findViewById(R.id.et_personal_nicheng);
		segmentText = (SegmentedRadioGroup) this.findViewById(R.id.segment_text);
		// The listener is registered before initView checks a button, so that setChecked call also
		// updates strSex through onCheckedChanged.
		segmentText.setOnCheckedChangeListener(this);
		button_one = (RadioButton) findViewById(R.id.button_one);
		button_two = (RadioButton) findViewById(R.id.button_two);
		button_three = (RadioButton) findViewById(R.id.button_three);
	}

	@Override
	protected void initView() {
		iv_back.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		tv_ok.setVisibility(View.VISIBLE);
		tv_title_name.setText(getResources().getString(
				R.string.tv_personal_info));

		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
		String nick_name = bundle.getString("nick_name");
		// The default applies when the key is missing or holds null, as it does when
		// PersonalActivity has not loaded sex yet.
		String sex = bundle.getString("sex", getResources().getString(R.string.sex_secrecy));
		et_personal_nicheng.setText(nick_name);
			// A sex value matching none of the three strings leaves every button unchecked and
			// strSex at secrecy.
			if (sex.equals(getResources().getString(R.string.sex_secrecy))) {
				button_one.setChecked(true);
			} else if (sex.equals(getResources().getString(R.string.sex_male))) {
				button_two.setChecked(true);
			} else if (sex.equals(getResources().getString(R.string.sex_female))) {
				button_three.setChecked(true);
			}
		}
	}

	@Override
    public void onClick(View v) {
            switch (v.getId()) {
            case R.id.top_left_img:
                    finish();
    break;
            case R.id.tv_ok:
                    // Only the nickname is validated here. Sex always has a value through strSex.
                    if ("".equals(et_personal_nicheng.getText().toString()
                                    .trim())) {
                            DisplayToast(getResources().getString(
                                            R.string.et_nickname_hit));
                            return;
                    }//修改完毕后开始上传数据到后台
                    update_person();
                    break;
            default:
                    break;
            }

    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// This compares against the single group this activity listens to and ignores any other
		// group.
		if (group == segmentText) {
			if (checkedId == R.id.button_one) {
				strSex = getResources().getString(R.string.sex_secrecy);
			} else if (checkedId == R.id.button_two) {
				strSex = getResources().getString(R.string.sex_male);
			} else if (checkedId == R.id.button_three) {
				strSex = getResources().getString(R.string.sex_female);
			}
		}
	}

	public void update_person() {
		startProgressDialog("数据提交中...");	
		String urlString = Constants.APIURL + "mcsf/user_info_edit.ashx";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user_id);
			jsonObject.put("user_token", user_token);
			jsonObject.put("sex", strSex);// 性别
			jsonObject.put("nick_name", et_personal_nicheng.getText().toString().trim());// 昵称
			// The explicit "utf-8" charset keeps non-ASCII nicknames and sex strings intact in the
			// body.
			StringEntity se = new StringEntity(jsonObject.toString(), "utf-8");
			HttpUtil.post(PersonalInfoActivity.this, urlString, se, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject response) {
							try {
								int code = response.getInt("code");
								String msg = response.getString("msg");
								// As in the other screens, a code greater than 0 means the server
								// rejected the edit and the form stays open. Otherwise the screen
								// closes.
								if (code > 0) {
									DisplayToast(msg);
								} else {
									DisplayToast(msg);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}							
						}

						@Override
						public void onFailure(Throwable error) {
							DisplayToast(error.toString());
						}

						@Override
						public void onFinish() {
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
