package com.sollero.yonghefarm.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONObject;

/**
 * Shows the personal centre. Each onResume rereads the stored user id and token. If logged in, it
 * fetches the profile and order counts from the server; otherwise it shows a login prompt with
 * zeroed counts. The fetch fills nick_name, sex and person_info, which onClick forwards to the
 * info, member-card and wallet screens. Because loading happens in onResume, changes made on those
 * screens appear when the user comes back. Most menu rows require a positive user id and otherwise
 * open the login screen.
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = PersonalActivity.class.getSimpleName();
    private TextView tv_title_name;
    private ImageView iv_left_jiantou;
    private Button btn_personal_login;
    private RelativeLayout rl_top1, rl_top2;
    private RelativeLayout rl_check_dingdan, rl_account_security,
            rl_bundle_huiyuanka, rl_personal_info, rl_adress_manage,
            rl_setting, rl_my_wallet;
    ImageView iv_touxiang;
    TextView tv_personal_name;
    ImageView iv_personal_sex;
    /**
     * nick_name, sex and person_info stay null until LoadUserCenterData succeeds, so a quick tap
     * can forward nulls to child screens.
     */
    private String nick_name;
    private String sex;
    private String person_info;

    /**
     * The four order counters for pay, delivery, receipt and review are filled from the server, or
     * set to "0" when logged out.
     */
    private TextView tv_wait_fukuan, tv_wait_peisong, tv_wait_shouhuo,
            tv_wait_pingjia;

    @SuppressLint({"WorldReadableFiles", "CommitPrefEdits"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        findViewById();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The options are rebuilt on every resume. The fanqie drawable stands in while loading,
        // for an empty URI and on failure. Images are cached in memory and on disk, drawn with
        // rounded corners of radius 120, and decoded as RGB_565.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.fanqie)
                .showImageForEmptyUri(R.drawable.fanqie)
                .showImageOnFail(R.drawable.fanqie)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(120)).bitmapConfig(Bitmap.Config.RGB_565).build();// 构建完成

        // Reading these here rather than in onCreate picks up a login or logout done on another
        // screen before returning.
        user_id = sp.getInt("USERID", 0);
        user_token = sp.getString("USRERTOKEN", "");
        // rl_top2 is the profile header and rl_top1 holds the login button. Exactly one of them is
        // visible at a time.
        if (user_id > 0) {
            rl_top1.setVisibility(View.GONE);
            rl_top2.setVisibility(View.VISIBLE);
            LoadUserCenterData();
        } else {
            rl_top1.setVisibility(View.VISIBLE);
            rl_top2.setVisibility(View.GONE);
            tv_wait_fukuan.setText("0");
            tv_wait_shouhuo.setText("0");
            tv_wait_peisong.setText("0");
            tv_wait_pingjia.setText("0");
        }
    }

    @Override
    protected void findViewById() {
        iv_left_jiantou = (ImageView) findViewById(R.id.top_left_img);
        tv_title_name = (TextView) findViewById(R.id.title_name);
        btn_personal_login = (Button) findViewById(R.id.btn_personal_login);
        rl_top1 = (RelativeLayout) findViewById(R.id.rl_top1);
        rl_top2 = (RelativeLayout) findViewById(R.id.rl_top2);
        iv_touxiang = (ImageView) findViewById(R.id.touxiang);
        tv_personal_name = (TextView) findViewById(R.id.personal_name);
        iv_personal_sex = (ImageView) findViewById(R.id.personal_sex);
        rl_check_dingdan = (RelativeLayout) findViewById(R.id.rl_check_dingdan);
        rl_personal_info = (RelativeLayout) findViewById(R.id.rl_personal_info);
        rl_bundle_huiyuanka = (RelativeLayout) findViewById(R.id.rl_bundle_huiyuanka);
        rl_adress_manage = (RelativeLayout) findViewById(R.id.rl_adress_manage);
        rl_account_security = (RelativeLayout) findViewById(R.id.rl_account_security);
        rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
        rl_my_wallet = (RelativeLayout) findViewById(R.id.rl_my_wallet);

        tv_wait_fukuan = (TextView) findViewById(R.id.tv_wait_fukuan);
        tv_wait_peisong = (TextView) findViewById(R.id.tv_wait_peisong);
        tv_wait_shouhuo = (TextView) findViewById(R.id.tv_wait_shouhuo);
        tv_wait_pingjia = (TextView) findViewById(R.id.tv_wait_pingjia);
    }

    @Override
    protected void initView() {
        iv_left_jiantou.setOnClickListener(this);
        btn_personal_login.setOnClickListener(this);
        rl_check_dingdan.setOnClickListener(this);
        rl_personal_info.setOnClickListener(this);
        rl_bundle_huiyuanka.setOnClickListener(this);
        rl_adress_manage.setOnClickListener(this);
        rl_account_security.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        iv_touxiang.setOnClickListener(this);
        rl_my_wallet.setOnClickListener(this);
        tv_title_name.setText("个人中心");
    }

    @Override
    public void onClick(View v) {
        // Every login check below uses the user_id stored by the most recent onResume.
        switch (v.getId()) {
            case R.id.btn_personal_login:
                openActivity(LoginActivity.class);
                break;
            // The avatar opens the photo picker with no login check, unlike the other rows.
            case R.id.touxiang://更换头像
                openActivity(CameraOrPhotoActivity.class);
                break;
            case R.id.rl_check_dingdan://查看订单
                if (user_id > 0) {
                    openActivity(AllOrdersActivity.class);
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.rl_personal_info://个人信息
                if (user_id > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("sex", sex);
                    bundle.putString("nick_name", nick_name);
                    openActivity(PersonalInfoActivity.class, bundle);
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.rl_bundle_huiyuanka://捆绑会员卡
                if (user_id > 0) {
                    Bundle bundle = new Bundle();
                    // person_info is the whole raw JSON response string, not a parsed object.
                    bundle.putString("person_info", person_info);
                    openActivity(PersonMemberCard.class, bundle);
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.rl_my_wallet://我的钱包
                if (user_id > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("person_info", person_info);
                    openActivity(WalletActivity.class, bundle);
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.rl_adress_manage://地址管理
                if (user_id > 0) {
                    openActivity(AdressActivity.class);
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.rl_account_security://账户安全
                // When logged in, this row does nothing. It only redirects to login when logged
                // out.
                if (user_id <= 0) {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.rl_setting://设置
                if (user_id > 0) {
                    openActivity(PersonSettingActivity.class);
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.top_left_img:
                finish();
                break;
        }
    }

    /**
     * Sends a GET with user_id and user_token as query parameters. It fills the header, avatar,
     * sex icon and counters, and caches the values forwarded by onClick.
     */
    public void LoadUserCenterData() {
        startProgressDialog("加载中...");
        String urlString = Constants.APIURL + "mcsf/user_center.ashx?user_id="
                + user_id + "&user_token=" + user_token;
        HttpUtil.get(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    // 将返回的数据转为jsonobject
                    JSONObject jsonobj = new JSONObject(response);
                    int code = jsonobj.getInt("code");
                    String msg = jsonobj.getString("msg");
                    // A code greater than 0 is treated as a rejected session: the message is
                    // shown, login opens, and this screen closes.
                    if (code > 0) {
                        DisplayToast(msg);
                        openActivity(LoginActivity.class);
                        finish();
                    } else {
                        person_info = response;
                        nick_name = jsonobj.getString("nick_name");
                        sex = jsonobj.getString("sex");
                        // The icon is made visible again first, because an earlier load may have
                        // hidden it for the secrecy value.
                        iv_personal_sex.setVisibility(View.VISIBLE);// 保密之后改了性别，图标要再显示
                        // The sex string is compared against string resources. A value matching
                        // none of the three leaves the icon visible with whatever background it
                        // already had.
                        if (sex.equals(getResources().getString(
                                R.string.sex_secrecy))) {
                            iv_personal_sex.setVisibility(View.GONE);
                        } else if (sex.equals(getResources().getString(
                                R.string.sex_male))) {
                            iv_personal_sex.setBackgroundDrawable(getResources()
                                    .getDrawable(R.drawable.nan));
                        } else if (sex.equals(getResources().getString(
                                R.string.sex_female))) {
                            iv_personal_sex.setBackgroundDrawable(getResources()
                                    .getDrawable(R.drawable.nv));
                        }
                        tv_personal_name.setText(nick_name);
                        String user_avatar = jsonobj.getString("avatar");
                        // This uses the options built in onResume, which always runs before this
                        // callback.
                        imageLoader.displayImage(user_avatar, iv_touxiang, options);
                        // The mapping is need_pay to fukuan, need_express to peisong, need_take to
                        // shouhuo and need_reviews to pingjia.
                        tv_wait_fukuan.setText(jsonobj.getInt("need_pay")
                                + "");
                        tv_wait_peisong.setText(jsonobj.getInt("need_express")
                                + "");
                        tv_wait_shouhuo.setText(jsonobj.getInt("need_take")
                                + "");
                        tv_wait_pingjia.setText(jsonobj.getInt("need_reviews")
                                + "");
                    }
                } catch (Exception e) {
                    // Any missing key or parse error stops the update partway. Fields assigned
                    // before the failing key keep their new values.
                    Log.e("hck", e.toString());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                DisplayToast(error.toString());
            }

            @Override
            public void onFinish() {
                // This runs after success or failure and pairs with the dialog started at the top
                // of LoadUserCenterData.
                stopProgressDialog();
            }
        });
    }
}
