/*
 * Profile editor that loads the user's nickname, sex, birthday and avatar from the server, lets
 * the user change them and posts them back. Sex and birthday live in fields that the radio-group
 * listener and the date picker update and that submit reads. The nickname is read from its text
 * field only at submit time. A new avatar comes from the gallery or the camera, then passes
 * through the system crop activity, which writes it to temp.jpg on external storage. iconChanged
 * then makes submit upload that file, and a successful save closes the screen.
 */
package com.quaneno.three.ui.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quaneno.three.R;
import com.quaneno.three.app.LocalApplication;
import com.quaneno.three.cache.AsyncImageLoader;
import com.quaneno.three.engine.JsonParser;
import com.quaneno.three.entity.UserInfo;
import com.quaneno.three.util.CommonUtil;
import com.quaneno.three.util.DensityKit;
import com.quaneno.three.util.TimeKit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

public class UserInfoActivity extends BaseActivity {

	@ViewInject(R.id.yi_user_info)
	LinearLayout user_info;

	@ViewInject(R.id.yi_user_center_icon)
	ImageView user_center_icon;

	@ViewInject(R.id.yi_user_info_nickname)
	EditText user_info_nickname;

	@ViewInject(R.id.yi_user_info_sex)
	RadioGroup user_info_sex;

	@ViewInject(R.id.yi_user_info_birthday)
	TextView user_info_birthday;

	/**
	 * Created in selectBirthday and reused by the date listener, so the listener relies on
	 * selectBirthday having run first.
	 */
	private Calendar calendar;

	private int year;

	private int month;

	private int day;

	/**
	 * Milliseconds since the epoch, as sent to and read from the server. It is 0 until the profile
	 * loads or a date is picked.
	 */
	private long birthday = 0;

	private String nickname = "";

	/**
	 * 0 unknown, 1 male, 2 female, matching both the radio buttons and the server's sex field.
	 */
	private int sex = 0;

	private Bitmap cameraBitmap;

	/**
	 * Set only in the crop-result branch. submit reads it to decide whether to attach the image
	 * file.
	 */
	private boolean iconChanged = false;//本次选过或拍过头像

	private static final String IMAGE_FILE_LOCATION = Environment
			.getExternalStorageDirectory() + "/temp.jpg";
    
	/**
	 * Request codes for startActivityForResult: gallery pick, camera capture and crop, matched in
	 * onActivityResult.
	 */
	private static final int PHOTOZOOM = 0;
	private static final int PHOTOHRAPH = 1;
	private static final int PHOTORESOULT = 2;
	
	/**
	 * Names the same temp.jpg that the camera capture, the crop output, the fallback decode and
	 * the upload all use.
	 */
	private Uri imageUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION));

	@Override
	protected void initParams() {
		// The request is asynchronous, so the listener below is already attached when onSuccess
		// calls check. That call then sets sex again to the same value.
		loadData();

		user_info_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.yi_user_info_sex_male:
					sex = 1;
					break;
				case R.id.yi_user_info_sex_female:
					sex = 2;
					break;
				case R.id.yi_user_info_sex_unknow:
					sex = 0;
					break;
				default:
					break;
				}
			}
		});

	}

	private void loadData() {

		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis() + "";
		String login_key = LocalApplication.getInstance().login_key;
		String token = CommonUtil.md5(CommonUtil.md5(login_key + time
				+ "YOUR_API_SALT"));

		params.addBodyParameter("time", time);
		params.addBodyParameter("login_key", login_key);
		params.addBodyParameter("token", token);

		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.shop-server.example/index.php?m=api&c=usercenter&a=get_user_info", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(UserInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						int code = JsonParser.getResultCode(response.result);
						if (code == 1) {
							// The "data" object is parsed a second time into UserInfo; nick_name,
							// sex, birthday and ico are read from it.
							UserInfo userInfo = JSON.parseObject(
									JSON.parseObject(response.result).getString(
											"data"), UserInfo.class);
							user_info_nickname.setText(userInfo.nick_name);
							// sex is copied before a button is checked, so a value other than 0, 1
							// or 2 is kept even though no button matches it.
							sex = userInfo.sex;
							switch (userInfo.sex) {
							case 2:
								user_info_sex.check(R.id.yi_user_info_sex_female);
								break;
							case 1:
								user_info_sex.check(R.id.yi_user_info_sex_male);
								break;
							case 0:
								user_info_sex.check(R.id.yi_user_info_sex_unknow);
								break;
							default:
								break;
							}

							String birthdayStr = TimeKit
									.getTime(userInfo.birthday);
							user_info_birthday.setText(birthdayStr);
							birthday = userInfo.birthday;

							// The avatar URL is stored as the view's tag before AsyncImageLoader
							// is asked to load it at 60 dp square, converted to pixels by
							// DensityKit.
							user_center_icon.setTag(userInfo.ico);
							AsyncImageLoader.getInstance(UserInfoActivity.this)
									.loadBitmaps(
											user_info,
											user_center_icon,
											userInfo.ico,
											DensityKit.dip2px(
													UserInfoActivity.this, 60),
											DensityKit.dip2px(
													UserInfoActivity.this, 60));
						}
					}
				});

	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_user_info;
	}

	@OnClick({ R.id.yi_user_center_icon, R.id.yi_user_info_birthday })
	public void click(View view) {
		switch (view.getId()) {
		case R.id.yi_user_center_icon:
			selectIcon();
			break;

		case R.id.yi_user_info_birthday:
			selectBirthday();
			break;
		default:
			break;
		}
	}

	private void selectBirthday() {
		// The picker opens at today's date, not at the stored birthday.
		calendar = Calendar.getInstance(Locale.CHINA);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dialog = new DatePickerDialog(this, listener, year,
				month, day);
		dialog.show();
	}

	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Only year, month and day change, so birthday also carries the time of day from when
			// selectBirthday built the calendar. monthOfYear is zero-based, as Calendar expects.
			calendar.set(year, monthOfYear, dayOfMonth);
			birthday = calendar.getTimeInMillis();
			user_info_birthday.setText(TimeKit.getTime(birthday));
		}
	};

	private void selectIcon() {
		// Button positions are 0 cancel, 1 album and 2 camera; onButtonClicked acts on 1 and 2
		// only.
		showAlertDialog("设置头像", "请选择头像来源", new String[] { "取消", "相册", "拍照" },
				true, true, null);
	}

	/**
	 * Called back by the dialog from selectIcon; position indexes the button array given there.
	 */
	@Override
	public void onButtonClicked(Dialog dialog, int position, Object tag) {
		switch (position) {
		case 1:
			selectPhoto();
			break;
		case 2:
			takePhoto();
			break;
		default:
			break;
		}
	}

	private void takePhoto() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its full image into temp.jpg. onActivityResult then crops from
		// imageUri, which names that same file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
		startActivityForResult(intent, PHOTOHRAPH);
		
	}

	private void selectPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
        startActivityForResult(intent, PHOTOZOOM); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled pick, capture or crop leaves the icon and
		// iconChanged as they were.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case PHOTOZOOM:
				// Gallery results carry the picked image's URI in data. Camera results use the
				// fixed imageUri instead.
				startPhotoZoom(data.getData());
				break;
			case PHOTOHRAPH:
				startPhotoZoom(imageUri);
				break;
			case PHOTORESOULT:
				iconChanged = true;
				// If the result carries a "data" bitmap, that bitmap is shown. Otherwise the file
				// the crop wrote to temp.jpg is decoded and shown.
				Bundle extras = data != null ? data.getExtras() : null;
				if (extras != null) {
					cameraBitmap = extras.getParcelable("data");
				}
				if (cameraBitmap == null) {
					user_center_icon.setImageBitmap(BitmapFactory.decodeFile(Environment
							.getExternalStorageDirectory() + "/temp.jpg"));
				}else {
					user_center_icon.setImageBitmap(cameraBitmap);
				}
				break;
			default:
				break;
			}
		dismissDialog();
		super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 裁剪图片方法
	 */
	public void startPhotoZoom(Uri uri) {
		
		// Asks the crop activity to read uri and write a JPEG to imageUri without returning the
		// bitmap inline; the result comes back under PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, PHOTORESOULT);
	}
	    
	public void submit(View view) {
		// The nickname is trimmed, so input of only spaces counts as empty. Empty input stops the
		// request, shows a toast and puts focus on the field.
		nickname = user_info_nickname.getText().toString().trim();
		if (TextUtils.isEmpty(nickname)) {
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			user_info_nickname.requestFocus();
			return;
		}

		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis() + "";
		String login_key = LocalApplication.getInstance().login_key;
		// The token input is ordered birthday, login_key, nickname, sex, time, then the salt. With
		// birthday 0 and sex 1 it starts with "0", and "1" follows the nickname. The body carries
		// the same values.
		String token = CommonUtil.md5(CommonUtil.md5(birthday + login_key
				+ nickname + sex + time + "YOUR_API_SALT"));

		params.addBodyParameter("sex", sex + "");
		params.addBodyParameter("nick_name", nickname);
		params.addBodyParameter("birthday", birthday + "");
		params.addBodyParameter("time", time);
		params.addBodyParameter("login_key", login_key);
		params.addBodyParameter("token", token);
		// The avatar is sent as a file part only when a crop finished in this session; otherwise
		// only the text fields are sent.
		if (iconChanged) {
			params.addBodyParameter("ico",
					new File(Environment.getExternalStorageDirectory()
							+ "/temp.jpg"), "image/jpg");
		}

		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.shop-server.example/index.php?m=api&c=usercenter&a=user_info_edit",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(UserInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// Code 1 closes the editor. Any other code keeps it open and shows the
						// server's message.
						if (JsonParser.getResultCode(response.result) == 1) {
							finish();
						} else {
							Toast.makeText(UserInfoActivity.this, JsonParser.getResultMessage(response.result), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Byte[]转化为InputStream
	 */
	public static InputStream byteTOInputStream(byte[] in) throws Exception {
		return new ByteArrayInputStream(in);
	}

	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, UserInfoActivity.class);
		return intent;
	}

	public void back(View view) {
		finish();
	}

}
