/*
 * Lets the user pick a region one level at a time: province, then city, then district. Each
 * instance fetches the children of area_code from sys_area.ashx and lists them. A tap stores the
 * pick in static fields of both address forms, then finishes this screen. Below the last level it
 * also opens a new instance for the chosen entry's children. The level (area_type) and parent id
 * (area_code) arrive as intent extras, and without extras nothing is loaded.
 */
package com.sollero.yonghefarm.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.adapter.SysAreaAdapter;
import com.sollero.yonghefarm.bean.SysAreaBll;
import com.sollero.yonghefarm.entity.SysAreaModel;
import com.sollero.yonghefarm.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaActivity extends BaseActivity implements View.OnClickListener{

	ListView lvArea;
	private TextView tv_title;
	private ImageView ibtn_back;
	private SysAreaAdapter adapter = null;
	private List<SysAreaModel> listArea = new ArrayList<SysAreaModel>();
	/**
	 * Sent as parent_id; Bundle.getInt gives 0 when the key is absent.
	 */
	private int area_code = 0; 
	private int area_type = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_area_list);
		findViewById();
		initView();
	    Bundle bundle = this.getIntent().getExtras();
	    if (bundle != null)	{
	    	area_code = bundle.getInt("area_code");
	    	area_type =  bundle.getInt("area_type");
	    	// Runs after initView() so that types 0 to 2 (province, city, district) replace the
	    	// default title.
	    	initView(area_type);
	    	loadData();
	    }
	}
	
	private void loadData(){
			
		// The dialog is closed in onSuccess after the list is built, or in onFailure; onFinish
		// does nothing.
		this.startProgressDialog(this.getResources().getString(R.string.loading_text));
		String url = Constants.APIURL + "mcsf/sys_area.ashx?parent_id=" + area_code;  
		HttpUtil.get(url, new AsyncHttpResponseHandler() {
							
			@Override
			public void onSuccess(String content) {											
				// Bodies of two characters or fewer leave the list unbuilt, but the dialog is
				// still closed below.
				if (content.length()>2 && !"[]".equals(content)){
					try {
						JSONObject jsonObj = new JSONObject(content);
						JSONArray arrayResults = jsonObj.getJSONArray("data");
						// If parsing throws, listArea keeps its earlier value, initially empty,
						// and the adapter below is still built from it.
						listArea = SysAreaBll.getJSONlist(arrayResults);
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					adapter = new SysAreaAdapter(AreaActivity.this, listArea);	
					lvArea.setAdapter(adapter);
					lvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							// The pick is handed back through static fields of both AddAdressActivity
							// and EditAdressActivity; each form clears its own when it opens. Only
							// the last level also stores the id.
							switch(area_type){
								case 0:
									AddAdressActivity.province_name = EditAdressActivity.province_name = listArea.get(position).title;
									break;
								case 1:
									AddAdressActivity.city_name = EditAdressActivity.city_name = listArea.get(position).title;
									break;
								case 2:
									AddAdressActivity.area_id = EditAdressActivity.area_id = listArea.get(position).id;
									AddAdressActivity.district_name = EditAdressActivity.district_name = listArea.get(position).title;
									break;
								default:
									break;
							}
							Bundle b = new Bundle();
							// The chosen id becomes the next level's parent: a tap at level 1 on
							// an entry with id 5 opens level 2 with parent_id=5.
							b.putInt("area_code", listArea.get(position).id);
							b.putInt("area_type", area_type + 1);
							// Finishing first means each level replaces the one before it rather
							// than stacking. At level 2 nothing new opens, so the user lands back
							// on the address form.
							finish();
							if(area_type < 2){
								openActivity(AreaActivity.class,b);
							}
						}
					});
					adapter.notifyDataSetChanged();
				}
				stopProgressDialog();
			}
				
			public void onFailure(Throwable e) {
				DisplayToast("请求失败");
				stopProgressDialog();
			}
				
			public void onFinish() {
			}
		});
						
	}
	
	public void onClick(View v)
	{
		switch(v.getId())
		{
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
		lvArea = (ListView)findViewById(R.id.lvArea);
	}
	
	/**
	 * Sets the title per level; values other than 0 to 2 keep the default set in initView().
	 */
	protected void initView(int area_type) {
		switch(area_type)
		{
		case 0:
			tv_title.setText("省份选择");
			break;
		case 1:
			tv_title.setText("城市选择");
			break;
		case 2:
			tv_title.setText("区域选择");
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		// Default title, which stays when the screen is opened without extras.
		tv_title.setText("城市选择");
		ibtn_back.setVisibility(View.VISIBLE);
		ibtn_back.setOnClickListener(this);
	}
	
}
