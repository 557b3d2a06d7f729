/*
 * Shows a web page inside the app under a title bar. onCreate inflates the layout, findViewById
 * binds the back arrow, title and WebView, and initView then reads the launching intent's extras,
 * so the binding must come first or initView would touch unset fields. The page address is the
 * shared API base followed by the link from the extras, and the back arrow only finishes the
 * screen.
 */
package com.sollero.yonghefarm.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;

/**
 * 文章页面：标题栏显示 extra "title"，WebView 打开 Constants.APIURL + extra "linkurl"
 */
public class WebviewActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ibtn_back;
	private TextView tv_title;
	private WebView web_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		findViewById();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_img:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		ibtn_back = (ImageView) findViewById(R.id.top_left_img);
		tv_title = (TextView) findViewById(R.id.title_name);
		web_view = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void initView() {
		Bundle bundle = getIntent().getExtras();
		ibtn_back.setVisibility(View.VISIBLE);
		ibtn_back.setOnClickListener(this);
		tv_title.setText(bundle.getString("title"));
		// 页面内的链接仍在本页打开
		web_view.setWebViewClient(new WebViewClient());
		// The link is appended with no separator, so it must be relative to the base: a base
		// ending in "/" plus "a/1.html" gives base/a/1.html.
		web_view.loadUrl(Constants.APIURL + bundle.getString("linkurl"));
	}
}
