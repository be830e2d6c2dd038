/*
 * Edits or creates a delivery address. initParams fills the text fields from an AddressItemInfo
 * passed in the intent. It then builds three chained spinners (province, city, district) from the
 * local AreaDao, first downloading the area list into that store when the cached copy is stale.
 * Each selection writes an area id into the shared addressInfo, and save later sends those ids.
 * save checks the text fields, signs the parameters with a double MD5 token and posts them,
 * closing the screen when the server answers with code 1.
 */
package com.quaneno.three.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaneno.three.R;
import com.quaneno.three.app.LocalApplication;
import com.quaneno.three.db.AreaDao;
import com.quaneno.three.engine.JsonParser;
import com.quaneno.three.entity.AddressItemInfo;
import com.quaneno.three.entity.AreaItemInfo;
import com.quaneno.three.util.CommonUtil;

import java.util.List;

public class EditAddresActivity extends BaseActivity {
	@ViewInject(R.id.yi_edit_address_name)
	EditText edit_address_name;
	@ViewInject(R.id.yi_edit_address_mobile)
	EditText edit_address_mobile;
	@ViewInject(R.id.yi_edit_address_province)
	Spinner address_province;
	@ViewInject(R.id.yi_edit_address_city)
	Spinner address_city;
	@ViewInject(R.id.yi_edit_address_area)
	Spinner address_area;
	@ViewInject(R.id.yi_edit_address_address)
	EditText edit_address_address;
	@ViewInject(R.id.yi_edit_address_zipcode)
	EditText edit_address_zipcode;

	/**
	 * The address being edited; on entry its province, city and district are matched against area
	 * names, and initAddressView overwrites them with area ids, which the listeners and save then
	 * rely on.
	 */
	private AddressItemInfo addressInfo = null;
	private List<AreaItemInfo> mProvinceRegionList;
	private ArrayAdapter<AreaItemInfo> mProvinceAdapter;
	private List<AreaItemInfo> mCityRegionList;
	private ArrayAdapter<AreaItemInfo> mCityAdapter;
	private List<AreaItemInfo> mDistrictRegionList;
	private ArrayAdapter<AreaItemInfo> mDistrictAdapter;

	private AreaDao dao = null;

	@Override
	protected void initParams() {
		// A null extra means a new address; the blank AddressItemInfo leaves id empty, so save
		// sends no addr_id and signs without it.
		addressInfo = (AddressItemInfo) getIntent().getSerializableExtra("info");
		if (addressInfo != null) {
			edit_address_name.setText(addressInfo.address_name);
			edit_address_mobile.setText(addressInfo.mobile);
			edit_address_address.setText(addressInfo.address);
			edit_address_zipcode.setText(addressInfo.zipcode);
		} else {
			addressInfo = new AddressItemInfo();
		}

		dao = new AreaDao(this);
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		// Defaults to 0 when nothing has been stored, so the first run always takes the download
		// path.
		long last_update = sp.getLong("last_update", 0);
		// cached area data is used for up to ten days before it is fetched again
		if (System.currentTimeMillis() - last_update < 864000000) {
			initAddressView();
		} else {
			refreshAddress();
		}

	}

	private void initAddressView() {

		// Provinces are read as the children of area "1"; each lower level is then queried with
		// the id chosen one level up.
		mProvinceRegionList = dao.queryAllByParent("1");
		// Example: if the saved province name is the third entry, province is 2 and
		// addressInfo.province becomes that entry's area_id, so from here on the field holds an
		// id, not a name.
		int province = position(mProvinceRegionList, addressInfo.province);
		addressInfo.province = mProvinceRegionList.get(province).area_id;
		mProvinceAdapter = new ArrayAdapter<AreaItemInfo>(EditAddresActivity.this, android.R.layout.simple_spinner_item, mProvinceRegionList);
		address_province.setAdapter(mProvinceAdapter);
		address_province.setSelection(province);

		// Uses the province id just resolved, so for a new address this lists the cities of the
		// first province, and the districts below come from its first city.
		mCityRegionList = dao.queryAllByParent(addressInfo.province);
		int city = position(mCityRegionList, addressInfo.city);
		addressInfo.city = mCityRegionList.get(city).area_id;
		mCityAdapter = new ArrayAdapter<AreaItemInfo>(EditAddresActivity.this, android.R.layout.simple_spinner_item, mCityRegionList);
		address_city.setAdapter(mCityAdapter);
		address_city.setSelection(city);

		mDistrictRegionList = dao.queryAllByParent(addressInfo.city);
		int district = position(mDistrictRegionList, addressInfo.district);
		addressInfo.district = mDistrictRegionList.get(district).area_id;
		mDistrictAdapter = new ArrayAdapter<AreaItemInfo>(EditAddresActivity.this, android.R.layout.simple_spinner_item, mDistrictRegionList);
		address_area.setAdapter(mDistrictAdapter);
		address_area.setSelection(district);

		// Listeners are attached only after the adapters and selections are set, and each one
		// compares against the ids stored above.
		address_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				AreaItemInfo info = mProvinceRegionList.get(position);
				// its cities are listed already, as on the first selection after setup
				if (info.area_id.equals(addressInfo.province)) {
					return;
				}
				// Only the province is updated here; addressInfo.city keeps the old province's
				// city id until the city spinner reports a selection from the new list.
				addressInfo.province = info.area_id;
				mCityRegionList = dao.queryAllByParent(addressInfo.province);
				mCityAdapter = new ArrayAdapter<AreaItemInfo>(EditAddresActivity.this, android.R.layout.simple_spinner_item, mCityRegionList);
				address_city.setAdapter(mCityAdapter);
				mCityAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		address_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				AreaItemInfo info = mCityRegionList.get(position);
				if (info.area_id.equals(addressInfo.city)) {
					return;
				}
				addressInfo.city = info.area_id;

				mDistrictRegionList = dao.queryAllByParent(addressInfo.city);
				mDistrictAdapter = new ArrayAdapter<AreaItemInfo>(EditAddresActivity.this, android.R.layout.simple_spinner_item, mDistrictRegionList);
				address_area.setAdapter(mDistrictAdapter);
				mDistrictAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// No equality check is needed here, since no list depends on the district.
		address_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				AreaItemInfo info = mDistrictRegionList.get(position);
				addressInfo.district = info.area_id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	// a saved address names its region; an area not found, or a new address, starts at the first entry
	private int position(List<AreaItemInfo> list, String name) {
		// Matches on area_name, not id; for example, names [A, B, C] with name B return 1, and a
		// null name never matches because equals(null) is false, so it gives 0.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).area_name.equals(name)) {
				return i;
			}
		}
		return 0;
	}

	private void refreshAddress() {
		showWaitDialog("正在更新数据", false, null);
		RequestParams params = new RequestParams();
		// The current time in milliseconds, as text, is both sent and hashed, tying the token to
		// this request.
		String time = System.currentTimeMillis() + "";
		params.addBodyParameter("time", time);
		// The token is MD5 applied twice to the time followed by the fixed suffix.
		String token = CommonUtil.md5(CommonUtil.md5(time + "<API_SALT>"));
		params.addBodyParameter("token", token);
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop-api.example/index.php?m=api&c=sendmes&a=get_address", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				dismissDialog();
				Toast.makeText(EditAddresActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				int code = JsonParser.getResultCode(result.result);
				if (code == 1) {
					// The area list is the list field inside the reply's data object.
					final List<AreaItemInfo> temp = JSON.parseArray(JsonParser.getData(result.result).getString("list"), AreaItemInfo.class);
					if (temp != null && temp.size() > 0) {
						// Clearing and inserting run off the main thread; last_update is written
						// only after the insert, so a failed or empty download keeps the old
						// timestamp and the next visit fetches again.
						Thread thread = new Thread(new Runnable() {

							@Override
							public void run() {
								AreaDao dao = new AreaDao(EditAddresActivity.this);
								dao.clear();
								dao.insert(temp);
								SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putLong("last_update", System.currentTimeMillis());
								editor.commit();
								// Hands control back to the main thread through data_handler,
								// since views may only be touched there.
								data_handler.sendEmptyMessage(0);
							}
						});
						thread.start();
						return;
					}
				}
				// Any other answer only closes the dialog; initAddressView is not run, so the
				// spinners stay empty.
				dismissDialog();
			}
		});
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there; it closes the
	 * refresh dialog and builds the spinners from the newly stored areas.
	 */
	private Handler data_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissDialog();
			initAddressView();
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.layout_edit_address;
	}

	public void save(View view) {
		// Fields are checked in the order name, mobile, zipcode, address; the first one that is
		// empty after trimming shows a toast, takes focus and stops the save, while earlier values
		// are already written into addressInfo.
		addressInfo.address_name = edit_address_name.getText().toString().trim();
		if (TextUtils.isEmpty(addressInfo.address_name)) {
			Toast.makeText(this, "收货人姓名为空", Toast.LENGTH_SHORT).show();
			edit_address_name.requestFocus();
			return;
		}
		addressInfo.mobile = edit_address_mobile.getText().toString().trim();
		if (TextUtils.isEmpty(addressInfo.mobile)) {
			Toast.makeText(this, "收货人联系方式为空", Toast.LENGTH_SHORT).show();
			edit_address_mobile.requestFocus();
			return;
		}
		addressInfo.zipcode = edit_address_zipcode.getText().toString().trim();
		if (TextUtils.isEmpty(addressInfo.zipcode)) {
			Toast.makeText(this, "邮编为空", Toast.LENGTH_SHORT).show();
			edit_address_zipcode.requestFocus();
			return;
		}
		addressInfo.address = edit_address_address.getText().toString().trim();
		if (TextUtils.isEmpty(addressInfo.address)) {
			Toast.makeText(this, "详细地址为空", Toast.LENGTH_SHORT).show();
			edit_address_address.requestFocus();
			return;
		}
		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis() + "";
		String login_key = LocalApplication.getInstance().login_key;
		params.addBodyParameter("time", time);
		params.addBodyParameter("login_key", login_key);
		// These are the area ids left in addressInfo by initAddressView and the spinner listeners.
		params.addBodyParameter("province", addressInfo.province);
		params.addBodyParameter("city", addressInfo.city);
		params.addBodyParameter("district", addressInfo.district);
		params.addBodyParameter("address", addressInfo.address);
		params.addBodyParameter("address_name", addressInfo.address_name);
		params.addBodyParameter("mobile", addressInfo.mobile);
		params.addBodyParameter("zipcode", addressInfo.zipcode);

		// an existing address is updated via addr_id, which also goes into the token
		String token = null;
		if (TextUtils.isEmpty(addressInfo.id)) {
			// The values are joined in the alphabetical order of their parameter names (address,
			// address_name, city, district, login_key, mobile, province, time, zipcode), then the
			// fixed suffix is added and MD5 is applied twice.
			token = CommonUtil.md5(CommonUtil.md5(addressInfo.address + addressInfo.address_name + addressInfo.city + addressInfo.district + login_key + addressInfo.mobile
					+ addressInfo.province + time + addressInfo.zipcode + "<API_SALT>"));
		} else {
			params.addBodyParameter("addr_id", addressInfo.id);
			// addr_id sorts before address, so the id leads the same alphabetical concatenation.
			token = CommonUtil.md5(CommonUtil.md5(addressInfo.id + addressInfo.address + addressInfo.address_name + addressInfo.city + addressInfo.district + login_key
					+ addressInfo.mobile + addressInfo.province + time + addressInfo.zipcode + "<API_SALT>"));
		}
		params.addBodyParameter("token", token);
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop-api.example/index.php?m=api&c=address&a=save_address", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				// No dialog is open in save, so a failure only shows a toast and the screen stays
				// for another try.
				Toast.makeText(EditAddresActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				int code = JsonParser.getResultCode(result.result);
				String message = JsonParser.getResultMessage(result.result);
				// The server's message is shown for every answer; only code 1 closes the screen.
				Toast.makeText(EditAddresActivity.this, message, Toast.LENGTH_SHORT).show();
				if (code == 1) {
					finish();
				}
			}
		});
	}

	/**
	 * Passing null opens the screen for a new address.
	 */
	public static Intent newIntent(Context context, AddressItemInfo info) {
		Intent intent = new Intent(context, EditAddresActivity.class);
		intent.putExtra("info", info);
		return intent;
	}

	/**
	 * Closes the screen without saving.
	 */
	public void back(View view) {
		finish();
	}
}
