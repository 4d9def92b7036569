/*
 * Collects a delivery address through cascading province, city and district pickers and saves it
 * as a new or edited address. The first map in the intent's list decides the mode: -2 adds, and
 * any other value edits and pre-fills the form. Each picker fetches its list with a POST, and
 * cxReplyAnalyse puts the reply into the one shared ChooseListDialog. The chosen item comes back
 * through mOnChooseItemClickListener, tagged with its level. Picking a higher level clears the
 * lower ones, and saving requires all three ids and the three text fields to be non-empty.
 */
package com.jalvelor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvelor.dialog.ChooseListDialog;
import com.jalvelor.dialog.DialogFactory;
import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 添加收货地址界面
 */
public class AddAddressActivity extends Activity {

	private Button backBtn;
	private TextView headTitle;
	private View chooseProvince;
	private View chooseCity;
	private View chooseArea;
	private Button addAddressBtn;
	private TextView provinceTxt;
	private TextView cityTxt;
	private TextView areaTxt;
	private EditText detailAddress;
	private EditText nameEdi;
	private EditText phoneEdi;
	private ProgressDialog mProgressDialog;
	/**
	 * Loaded from resources in initViews and shown as a toast when getIsWriteAll fails.
	 */
	private String pleaseWriteAll= "";

	// 选择地址对话框
	private ChooseListDialog mChooseListDialog;

	// 保存每一级选择的结果 ,新加收货地址后 上传服务器所需的参数
	private String mProvinceId = ""; // 地址id 匹配用
	/**
	 * An empty id means that level is not chosen; getIsWriteAll and the city and area clicks all
	 * test the ids with TextUtils.isEmpty, while the names are only for display.
	 */
	private String mProvinceName = ""; // 地址名称 显示用
	private String mCityId = "";
	private String mCityName = "";
	private String mDistrictId = "";
	private String mDistrictName = "";

	// 当前页面的类型 -2 增加地址  -1 修改地址
	private int typeInt = 0;

	// 如果增加地址 则为空
	private String mAddressId = "";

	/**
	 * Shared account object; its userId is sent as uid with both the add and the update request.
	 */
	private MyAccount myAccount;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address_layout);

		initViews();
	}

	private void initViews() {
		pleaseWriteAll = getResources().getString(R.string.please_write_all);
		// 进度条加载
		mProgressDialog = new ProgressDialog(this);
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);
		// Non-cancelable, so the wait can't be dismissed by the user. The add and update paths
		// hide it on request failure, on an empty reply and after parsing the reply.
		mProgressDialog.setCancelable(false);
		// 取出用户信息
		myAccount = ((MyApplication) getApplication()).getMyAccount();
		headTitle = (TextView) findViewById(R.id.head_title);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(mOnClickListener);

		nameEdi = (EditText) findViewById(R.id.name_edi);
		phoneEdi = (EditText) findViewById(R.id.phone_edi);
		chooseProvince = findViewById(R.id.choose_province);
		chooseProvince.setOnClickListener(mOnClickListener);

		provinceTxt = (TextView) findViewById(R.id.province_txt);
		chooseCity = findViewById(R.id.choose_city);
		chooseCity.setOnClickListener(mOnClickListener);

		cityTxt = (TextView) findViewById(R.id.city_txt);
		chooseArea = findViewById(R.id.choose_area);
		chooseArea.setOnClickListener(mOnClickListener);

		areaTxt = (TextView) findViewById(R.id.area_txt);

		detailAddress = (EditText) findViewById(R.id.detail_address);

		addAddressBtn = (Button) findViewById(R.id.add_address_btn);
		addAddressBtn.setOnClickListener(mOnClickListener);

		// 选择对话框
		mChooseListDialog = DialogFactory.newChooseListDialog(this, -1);
		// One dialog serves all three levels; each refresh call swaps in a new list together with
		// the level tag.
		mChooseListDialog.setOnChooseItemClickListener(mOnChooseItemClickListener);

		// Callers pass a serializable list whose first map carries "add_or_up"; edit mode also
		// reads the address entries below. Example: -2 gives the add title and typeInt -2, while
		// -1 or any other value takes the edit branch and sets typeInt -1.
		ArrayList<HashMap<String, Object>> addressList = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("address_list");
		HashMap<String, Object> addressMap = addressList.get(0);
		int addOrUp = (Integer) addressMap.get("add_or_up");
		if (addOrUp == -2) {
			// 增加
			String addAddressText01 = getResources().getString(R.string.add_address_text01);
			headTitle.setText(addAddressText01);
			typeInt = -2;
		} else {
			// 修改
			String updateAddressText01 = getResources().getString(R.string.update_address_text01);
			headTitle.setText(updateAddressText01);
			// 提取数据 初始化地址
			mProvinceId = String.valueOf(((Integer) addressMap.get("provinceId")).intValue());
			// Ids arrive as Integer and are stored as strings, e.g. 12 becomes "12", matching the
			// string ids that the pickers return.
			mCityId = String.valueOf(((Integer) addressMap.get("cityId")).intValue());
			// The key here is district_id, unlike provinceId and cityId above.
			mDistrictId = String.valueOf(((Integer) addressMap.get("district_id")).intValue());
			// Kept for the update request, where it is sent as the id parameter.
			mAddressId = (String) addressMap.get("id");
			String provinceName = (String) addressMap.get("provinceName");
			String cityName = (String) addressMap.get("cityName");
			String countyName = (String) addressMap.get("countyName");
			String street = (String) addressMap.get("street");
			String userName = (String) addressMap.get("userName");
			String phoneNum = (String) addressMap.get("phoneNum");

			// Only ids and view texts are restored; mProvinceName and the other name fields stay
			// empty until a picker sets them.
			nameEdi.setText(userName);
			phoneEdi.setText(phoneNum);
			provinceTxt.setText(provinceName);
			cityTxt.setText(cityName);
			areaTxt.setText(countyName);
			detailAddress.setText(street);

			typeInt = -1;
		}

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				// finish
				finish();
				break;
			case R.id.choose_province:
				getHttpProvinceAddress();
				break;
			case R.id.choose_city:
				// With no province chosen, the dialog opens with a single blank entry instead of
				// requesting cities. Picking that entry stores an empty id, so the form still
				// counts as incomplete.
				if (TextUtils.isEmpty(mProvinceId)) {
					List<HashMap<String, Object>> addressList = new ArrayList<HashMap<String, Object>>();
					HashMap<String, Object> pleaseMap = new HashMap<String, Object>();
					pleaseMap.put("id", "");
					pleaseMap.put("name", "");
					addressList.add(pleaseMap);
					mChooseListDialog.refresh(chooseCityId, addressList);
					mChooseListDialog.show();
				} else {
					getHttpCityAddress(mProvinceId);
				}

				break;
			case R.id.choose_area:
				// Same guard for districts, keyed on the city id.
				if (TextUtils.isEmpty(mCityId)) {
					List<HashMap<String, Object>> addressList = new ArrayList<HashMap<String, Object>>();
					HashMap<String, Object> pleaseMap = new HashMap<String, Object>();
					pleaseMap.put("id", "");
					pleaseMap.put("name", "");
					addressList.add(pleaseMap);
					mChooseListDialog.refresh(chooseAreaId, addressList);
					mChooseListDialog.show();
				} else {
					getHttpAreaAddress(mCityId);
				}
				
				break;
			case R.id.add_address_btn:
				String street = detailAddress.getText().toString().trim();
				String userName = nameEdi.getText().toString().trim();
				String phoneNum = phoneEdi.getText().toString().trim();
				
				// 判断信息是否完整
				boolean isWriteAll = getIsWriteAll(mProvinceId, mCityId, mDistrictId, street, userName, phoneNum);
				// Inputs are trimmed first, so a field holding only spaces counts as empty and the
				// toast is shown instead of a request.
				if (isWriteAll) {
					// typeInt starts at 0 and is set in initViews; any value other than -2 sends
					// an update. The zip code is always sent as an empty string.
					if (typeInt == -2) {
						// 增加收货地址
						addAddressHttp(mProvinceId, mCityId, mDistrictId, street,"", userName, phoneNum);
					} else {
						// 更新收货地址
						upDateAddressHttp(mAddressId, mProvinceId, mCityId, mDistrictId, street, "", userName, phoneNum);
					}
				} else {
					Toast.makeText(AddAddressActivity.this, pleaseWriteAll, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}

	};

	/**
	 * Level tags passed as the first argument of refresh. onAddressItemClick compares its position
	 * with them, and each fetcher hands its own tag to cxReplyAnalyse.
	 */
	private static final int chooseProvinceId = 1;
	private static final int chooseCityId = 2;
	private static final int chooseAreaId = 3;
	private DialogFactory.OnChooseItemClickListener mOnChooseItemClickListener = new DialogFactory.OnChooseItemClickListener() {

		@Override
		public void onAddressItemClick(int position, HashMap<String, Object> addressMap) {
			// position is the level tag, not the row index. The map holds the "id" and "name"
			// entries built in cxReplyAnalyse.
			if (position == chooseProvinceId) {
				// 选择的是省份
				mProvinceId = (String) addressMap.get("id");
				mProvinceName = (String) addressMap.get("name");

				provinceTxt.setText(mProvinceName);
				// A new province invalidates city and district, so clearAddressText below empties
				// both and they must be picked again.
				mChooseListDialog.dismiss();

				// 清空对应地址
				clearAddressText();
			} else if (position == chooseCityId) {
				// 选择的是城市
				mCityId = (String) addressMap.get("id");
				mCityName = (String) addressMap.get("name");

				cityTxt.setText(mCityName);
				mChooseListDialog.dismiss();

				// 清空对应区域 需要重新选择
				areaTxt.setText("");
				// Only the district depends on the city; the province stays as chosen.
				mDistrictId = "";
			} else if (position == chooseAreaId) {
				// 选择的是区域
				mDistrictId = (String) addressMap.get("id");
				mDistrictName = (String) addressMap.get("name");

				areaTxt.setText(mDistrictName);
				mChooseListDialog.dismiss();
			}
		}
	};

	// 当重新选择省份 对应的地址清空 需要重新选择
	private void clearAddressText() {
		// Clears texts and ids but leaves mCityName and mDistrictName unchanged; only the ids
		// decide whether the form is complete.
		cityTxt.setText("");
		areaTxt.setText("");
		mCityId = "";
		mDistrictId = "";
	}

	// 网络请求省份数据
	private void getHttpProvinceAddress() {
		// The province list takes no parameters, while the city and district requests send the
		// parent id in the body.
		HttpUtils mHttpUtils = new HttpUtils();
		String addressURL = "http://www.shop.example/mobile.php?r=site/province_list";
		mHttpUtils.send(HttpRequest.HttpMethod.POST, addressURL,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String replyStr = responseInfo.result;
						cxReplyAnalyse(chooseProvinceId, replyStr);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure only shows the library's message; no dialog opens and the
						// current choices stay.
						Toast.makeText(AddAddressActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 网络请求城市数据
	private void getHttpCityAddress(String provinceId) {
		String addressURL = "http://www.shop.example/mobile.php?r=site/city_list";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("province_id", provinceId);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, addressURL, mRequestParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String replyStr = responseInfo.result;
						cxReplyAnalyse(chooseCityId, replyStr);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AddAddressActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 网络请求区域数据
	private void getHttpAreaAddress(String cityId) {
		String addressURL = "http://www.shop.example/mobile.php?r=site/district_list";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("city_id", cityId);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, addressURL, mRequestParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String replyStr = responseInfo.result;
						cxReplyAnalyse(chooseAreaId, replyStr);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AddAddressActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 1 省份 2 城市 3 区域
	private void cxReplyAnalyse(final int position, String replyStr) {
		// Expects JSON with an integer "status" and, when it is 0, a "root" array of objects with
		// "id" and "name", each turned into one map for the dialog. Example: a root of two
		// provinces opens the dialog with two rows under tag 1. A non-zero status opens nothing,
		// and JSON errors are only printed.
		List<HashMap<String, Object>> addressList = new ArrayList<HashMap<String, Object>>();
		if (TextUtils.isEmpty(replyStr)) {
			Toast.makeText(AddAddressActivity.this,
					"返回数据为空",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				// "status" must be a JSON integer for this cast to succeed.
				int status = (Integer) jsonObject.get("status");
				if (status == 0) {
					JSONArray jsonArray = jsonObject.optJSONArray("root");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObjectItem = jsonArray.optJSONObject(i);
						// optString gives an empty string for a missing key, so an entry without
						// an id yields an empty id that later counts as not chosen.
						String id = jsonObjectItem.optString("id");
						String name = jsonObjectItem.optString("name");
						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("id", id);
						dataMap.put("name", name);
						addressList.add(dataMap);
					}
					// An empty root array still opens the dialog, just with no rows.
					mChooseListDialog.refresh(position, addressList);
					mChooseListDialog.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	// 根据传入的参数 ，判断是否都填写了所有信息
	private boolean getIsWriteAll(String provinceIdStr, String cityIdStr, String districtIdStr, String street, String userName, String phoneNum) {
		// True only when all six values are non-empty. The checks have no side effects, so their
		// order does not matter.
		return !TextUtils.isEmpty(provinceIdStr) && !TextUtils.isEmpty(cityIdStr) && !TextUtils.isEmpty(districtIdStr) && !TextUtils.isEmpty(street)
				&& !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(phoneNum);
	}

	// 增加收货地址
	private void addAddressHttp(String provinceIdStr, String cityIdStr, String districtIdStr, String street,String zip, String userName, String phoneNum) {
		// Shown before sending and hidden by the failure callback or by addOrupReplyAnalyse.
		mProgressDialog.show();
		String addURL = "https://www.shop.example/mobile.php?r=member/AddAddress_for_uid";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		// Identifies the account that the new address is added to.
		mRequestParams.addBodyParameter("uid", myAccount.userId);
		mRequestParams.addBodyParameter("province_id", provinceIdStr);
		mRequestParams.addBodyParameter("city_id", cityIdStr);
		mRequestParams.addBodyParameter("district_id", districtIdStr);
		mRequestParams.addBodyParameter("street", street);
		mRequestParams.addBodyParameter("zip", zip);
		mRequestParams.addBodyParameter("userName", userName);
		mRequestParams.addBodyParameter("phoneNum", phoneNum);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, addURL, mRequestParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String replyStr = responseInfo.result;
						addOrupReplyAnalyse(replyStr);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(AddAddressActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				});
	}
    //添加成功后 修改成功后 返回同样的数据 
	private void addOrupReplyAnalyse(String replyStr) {
		// Shared by add and update because both replies carry "status" and "statusMsg". The
		// message is shown whatever the status, and only status 0 closes the screen.
		if (TextUtils.isEmpty(replyStr)) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			Toast.makeText(AddAddressActivity.this,
					"返回数据为空",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = (Integer) jsonObject.get("status");
				String statusMsg = (String) jsonObject.get("statusMsg");
				Toast.makeText(AddAddressActivity.this, statusMsg,
						Toast.LENGTH_SHORT).show();
				if (status == 0) {
					// 添加成功 或者更新成功 就返回上一个界面
					finish();
				}
				// finish() only schedules the close, so this line still runs and hides the
				// progress dialog before the activity goes away.
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			} catch (JSONException e) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				e.printStackTrace();
			}
		}
	}

	// 修改收货地址
	private void upDateAddressHttp(String addressId,String provinceIdStr, String cityIdStr, String districtIdStr, String street,String zip, String userName,
			String phoneNum) {
		// Same flow as addAddressHttp except for the endpoint and the extra id parameter naming
		// the address being edited; the reply goes through the same addOrupReplyAnalyse.
		mProgressDialog.show();
		String upURL = "https://www.shop.example/mobile.php?r=member/UpdateAddress_for_uid";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("uid", myAccount.userId);
		mRequestParams.addBodyParameter("id", addressId);
		mRequestParams.addBodyParameter("province_id", provinceIdStr);
		mRequestParams.addBodyParameter("city_id", cityIdStr);
		mRequestParams.addBodyParameter("district_id", districtIdStr);
		mRequestParams.addBodyParameter("street", street);
		mRequestParams.addBodyParameter("zip", zip);
		mRequestParams.addBodyParameter("userName", userName);
		mRequestParams.addBodyParameter("phoneNum", phoneNum);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, upURL, mRequestParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String replyStr = responseInfo.result;
						addOrupReplyAnalyse(replyStr);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(AddAddressActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
