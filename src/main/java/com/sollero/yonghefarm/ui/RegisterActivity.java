/*
 * Registers a user from a mobile number, a password and an SMS code. The send-code button checks
 * the number, starts a countdown on that button and requests a code by GET. The finish button
 * checks all three fields and POSTs them as a JSON body. Each request opens a progress dialog,
 * which its onFinish callback closes. In both replies a positive "code" means failure and "msg" is
 * toasted; on a successful registration the activity finishes and returns to the previous screen.
 */
package com.sollero.yonghefarm.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.utils.HttpUtil;
import com.sollero.yonghefarm.utils.MyCountTimer;
import com.sollero.yonghefarm.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = RegisterActivity.class.getSimpleName();

    private ImageView iv_left_jiantou;
    private TextView tv_title_name;

    private EditText et_register_user;
    private EditText et_register_password;
    private EditText et_verification_code;
    private Button btn_sendcode;
    private Button btn_finish;

    @SuppressLint({"WorldReadableFiles", "CommitPrefEdits"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // findViewById has to run before initView, because initView attaches listeners to the
        // fields it fills; in the reverse order those fields would still be null.
        findViewById();
        initView();

    }

    @Override
    protected void findViewById() {
        iv_left_jiantou = (ImageView) this.findViewById(R.id.top_left_img);
        tv_title_name = (TextView) this.findViewById(R.id.title_name);

        et_register_user = (EditText) this.findViewById(R.id.et_register_user);
        et_register_password = (EditText) this.findViewById(R.id.et_register_password);

        et_verification_code = (EditText) this.findViewById(R.id.et_verification_code);

        btn_sendcode = (Button) this.findViewById(R.id.btn_send_code);
        btn_finish = (Button) this.findViewById(R.id.btn_finish);
    }

    @Override
    protected void initView() {
        iv_left_jiantou.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_sendcode.setOnClickListener(this);

        tv_title_name.setText("注册");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_code:
                // The empty check comes before the Utils.isMobileNO format check, and both use the
                // trimmed text, so an empty or malformed number never starts the timer or sends a
                // request.
                if("".equals(et_register_user.getText().toString().trim())) {
                    DisplayToast(getResources().getString(R.string.register_phone_hint));
                } else if(!Utils.isMobileNO(et_register_user.getText().toString().trim())) { //判断是否是中国大陆手机号
                    DisplayToast("请输入正确的中国大陆手机号");
                } else {
                    // A new MyCountTimer is made on every valid tap, and it is given the button
                    // and the two colors to apply to it.
                    MyCountTimer timeCount = new MyCountTimer(btn_sendcode, getResources().getColor(R.color.red), getResources().getColor(R.color.grey));
                    timeCount.start();

                    sendSMSCode();
                }

                break;

            case R.id.btn_finish:
                // The checks run in order and stop at the first failure, so only one toast is
                // shown. The password and SMS code are only checked for being non-empty.
                if("".equals(et_register_user.getText().toString().trim())) {
                    DisplayToast(getResources().getString(R.string.register_phone_hint));
                } else if(!Utils.isMobileNO(et_register_user.getText().toString().trim())) { //判断是否是中国大陆手机号
                    DisplayToast("请输入正确的中国大陆手机号");
                } else if("".equals(et_register_password.getText().toString().trim())) {
                    DisplayToast(getResources().getString(R.string.register_password_hint));
                } else if("".equals(et_verification_code.getText().toString().trim())) {
                    DisplayToast(getResources().getString(R.string.verification_code_hint));
                } else {
                    methodRegister();
                }
                break;
            case R.id.top_left_img:	//点击返回上一层的箭头
                finish();
                break;
        }
    }


    /**
     * 发送短信验证码
     */
    public void sendSMSCode() {
        // The trimmed number goes straight into the query string along with a fixed action=0.
        String strMobile = et_register_user.getText().toString().trim();

        this.startProgressDialog("加载中...");

        final String url = Constants.APIURL + "mcsf/send_esms.ashx?mobile=" + strMobile + "&action=0";
        HttpUtil.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {

                try {
                    //如果服务端返回的不是 JSONObject 字符串，下面这句会出错。
                    JSONObject jsonobj = new JSONObject(content);
                    // Both branches show the server's msg. If the content is not JSON or has no
                    // code or msg, the exception is swallowed and nothing is shown, but onFinish
                    // still closes the progress dialog.
                    int code = jsonobj.getInt("code");
                    String msg = jsonobj.getString("msg");
                    if (code > 0) {
                        DisplayToast(msg);
                    } else {
                        DisplayToast(msg);
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Throwable e) {
                DisplayToast(e.toString());
            }

            @Override
            public void onFinish() {
                // onFinish runs after either onSuccess or onFailure, so the dialog opened in
                // sendSMSCode is closed once the request completes.
                stopProgressDialog();
            }
        });
    }

    /**
     * 注册会员
     */
    public void methodRegister() {

        this.startProgressDialog("加载中...");

        String urlString = Constants.APIURL + "mcsf/user_register.ashx";
        try {
            JSONObject jsonObject = new JSONObject();
            // Unlike sendSMSCode, the mobile and the SMS code are sent untrimmed. The password is
            // sent as the value from Utils.getMd5Value, not as the raw text.
            jsonObject.put("mobile", et_register_user.getText().toString());
            jsonObject.put("password", Utils.getMd5Value(et_register_password.getText().toString()));
            jsonObject.put("smscode", et_verification_code.getText().toString());

            StringEntity stringEntity = new StringEntity(jsonObject.toString());


            HttpUtil.post(this, urlString, stringEntity, "application/json", new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(JSONObject jsonObject) {

                    try {
                        int code = jsonObject.getInt("code");

                        String msg = jsonObject.getString("msg");
                        // A positive code is an error and its msg is shown. Zero or a negative
                        // code counts as success: a fixed toast is shown and finish() returns to
                        // the previous screen.
                        if (code > 0) {
                            DisplayToast(msg);
                        } else {
                            DisplayToast("注册成功，请登录！");
                            finish();
                        }
                    } catch (JSONException e2) {
                    } catch (Exception e) {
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
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

    }

}
