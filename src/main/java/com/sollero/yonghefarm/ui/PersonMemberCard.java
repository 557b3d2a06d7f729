/*
 * Displays member card details from a JSON string handed over in the "person_info" intent extra;
 * nothing is fetched here. initView parses that string and writes each field into its own TextView
 * with a unit suffix appended. If there are no extras, only the title and back button are set up.
 */
package com.sollero.yonghefarm.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollero.yonghefarm.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonMemberCard extends BaseActivity implements
		View.OnClickListener {
	private ImageView ibtn_back;
	private TextView tv_title;

	private TextView tv_card_type, tv_price, tv_annual_count,
			tv_used_annual_count, tv_vegetables_quantity,
			tv_used_vegetables_quantity, tv_eggs_quantity,
			tv_used_eggs_quantity, tv_rice_quantity, tv_used_rice_quantity;

	private String person_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_membercard);
		user_id = sp.getInt("USERID", 0);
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
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void findViewById() {
		ibtn_back = (ImageView) findViewById(R.id.top_left_img);
		tv_title = (TextView) findViewById(R.id.title_name);

		tv_card_type = (TextView) findViewById(R.id.tv_card_type);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_annual_count = (TextView) findViewById(R.id.tv_annual_count);
		tv_used_annual_count = (TextView) findViewById(R.id.tv_used_annual_count);
		tv_vegetables_quantity = (TextView) findViewById(R.id.tv_vegetables_quantity);
		tv_used_vegetables_quantity = (TextView) findViewById(R.id.tv_used_vegetables_quantity);
		tv_eggs_quantity = (TextView) findViewById(R.id.tv_eggs_quantity);
		tv_used_eggs_quantity = (TextView) findViewById(R.id.tv_used_eggs_quantity);
		tv_rice_quantity = (TextView) findViewById(R.id.tv_rice_quantity);
		tv_used_rice_quantity = (TextView) findViewById(R.id.tv_used_rice_quantity);
	}

	@Override
	protected void initView() {
		tv_title.setText(getResources().getString(R.string.tv_bundle_huiyuanka));
		ibtn_back.setVisibility(View.VISIBLE);
		ibtn_back.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// With the key missing, "{}" is parsed and the first getString throws, so every field
			// keeps its layout default.
			person_info = bundle.getString("person_info", "{}");

			// Fields are filled in order, so a missing key stops at that point: if annual_fee is
			// absent, the card type shows but every later field stays unchanged.
			try {
				JSONObject jsonobj = new JSONObject(person_info);
				tv_card_type.setText(jsonobj.getString("card_type"));
				// getString also returns numbers as text, so annual_fee 980 is shown as ￥980元.
				tv_price.setText("￥"+jsonobj.getString("annual_fee")+"元");
				tv_annual_count.setText(jsonobj.getString("annual_count")+"次");
				tv_used_annual_count.setText(jsonobj
						.getString("used_annual_count")+"次");
				tv_vegetables_quantity.setText(jsonobj
						.getString("vegetables_quantity")+"斤");
				tv_used_vegetables_quantity.setText(jsonobj
						.getString("used_vegetables_quantity")+"斤");
				tv_eggs_quantity.setText(jsonobj.getString("eggs_quantity")+"盒");
				tv_used_eggs_quantity.setText(jsonobj
						.getString("used_eggs_quantity")+"盒");
				tv_rice_quantity.setText(jsonobj.getString("rice_quantity")+"袋");
				tv_used_rice_quantity.setText(jsonobj
						.getString("used_rice_quantity")+"袋");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
