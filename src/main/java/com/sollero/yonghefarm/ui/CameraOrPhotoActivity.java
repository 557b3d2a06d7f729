/*
 * Reads the user id and token from preferences, then wires three buttons. Take and pick each start
 * an activity for a result, with their own request code. onActivityResult turns the returned image
 * into bytes: either the camera's bitmap re-encoded or the picked file as stored. upload_avatar
 * then posts those bytes as Base64 inside a JSON body. A response code of 0 or below finishes the
 * screen with the new avatar value; a positive code shows the server's message and the screen
 * stays open.
 */
package com.sollero.yonghefarm.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.sollero.yonghefarm.Constants;
import com.sollero.yonghefarm.R;
import com.sollero.yonghefarm.utils.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换头像：拍照或从相册选择，照片以 Base64 上传为用户头像；成功后以 RESULT_OK 带回 extra "avatar"（头像地址）
 */
public class CameraOrPhotoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes that tell the two results apart in onActivityResult.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	private Button btn_take_photo;
	private Button btn_pick_photo;
	private Button btn_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cameraorphoto);
		user_id = sp.getInt("USERID", 0);
		user_token = sp.getString("USRERTOKEN", "");
		findViewById();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo://拍照
			// With no output file given, the camera returns only a small bitmap in the data extra.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo://从相册选择
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PICK_PHOTO);
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		btn_take_photo = (Button) findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
	}

	@Override
	protected void initView() {
		btn_take_photo.setOnClickListener(this);
		btn_pick_photo.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照或选图被取消时留在本页
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			if (requestCode == TAKE_PHOTO) {
				// 相机返回的缩略图
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Encoded as JPEG at quality 90; the upload sends these bytes as they are.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				upload_avatar(out.toByteArray());
			} else if (requestCode == PICK_PHOTO) {
				// The picked image is sent unchanged, so its format and size are those of the
				// file.
				upload_avatar(read_bytes(data.getData()));
			}
		} catch (IOException e) {
			DisplayToast("读取照片失败");
		}
	}

	private byte[] read_bytes(Uri uri) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Reads 4096 bytes at a time until read returns -1; e.g. a 10000-byte file takes reads of
		// 4096, 4096 and 1808.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}

	public void upload_avatar(byte[] photo) {
		startProgressDialog("上传中...");
		String urlString = Constants.APIURL + "mcsf/user_avatar_upload.ashx";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user_id);
			jsonObject.put("user_token", user_token);
			// NO_WRAP leaves out line breaks, so the value stays on one line inside the JSON
			// string.
			jsonObject.put("avatar", Base64.encodeToString(photo, Base64.NO_WRAP));
			// 内容只有 ASCII（数字、令牌、Base64）
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			HttpUtil.post(this, urlString, stringEntity, "application/json", new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(JSONObject jsonObject) {
					try {
						int code = jsonObject.getInt("code");
						String msg = jsonObject.getString("msg");
						// A positive code is an error whose msg is shown; the screen stays open
						// for another try.
						if (code > 0) {
							DisplayToast(msg);
						} else {
							DisplayToast("头像修改成功");
							// The caller reads the new value from the avatar extra.
							setResult(RESULT_OK, new Intent().putExtra("avatar", jsonObject.getString("avatar")));
							finish();
						}
					} catch (JSONException e) {
						Log.e("hck", e.toString());
					}
				}

				@Override
				public void onFailure(Throwable e) {
					DisplayToast(e.toString());
				}

				@Override
				public void onFinish() {
					// Runs after either callback, so the dialog closes on success and on failure
					// alike.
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
