/*
 * Shows a form for adding a bank card and submits it to the shop server. Picking the bank,
 * province and city each fetches a list over HTTP POST and shows it in one shared
 * ChooseListDialog. The dialog reports the chosen row back with a position tag of 0, 1 or 2, and
 * that tag decides which of mBankTypeName, mProvinceName or mCityName is set. The city list
 * depends on the chosen province, so choosing a province clears the city. The add button checks
 * that every field is filled and that the card number is 19 characters long. It then posts the
 * form together with the account's uid and mobile, keeping a progress dialog up until the reply
 * has been handled.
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

public class AddBankCardActivity extends Activity {
	// 界面控件
	private Button backBtn;
	private TextView bankCardTxt;// 选择的银行
	private TextView provinceTxt;// 所在省
	private TextView cityTxt;// 所在市
	private EditText cardholderName;// 开户名
	private EditText bankCardNum;// 银行卡号
	private EditText userName;// 姓名
	private EditText remark;// 备注
	private Button addBankCardBtn;
	/**
	 * Clickable rows that open the bank, province and city lists; the chosen value is shown in the
	 * matching TextView below each one.
	 */
	private View chooseBank;// 选择银行的点击事件View
	private View chooseProvince;// 选择省的点击事件View
	private View chooseCity;// 选择市的点击事件View
	// 自定义变量
	private ProgressDialog mProgressDialog;
	/**
	 * One dialog instance is shared by all three lists; refresh swaps in a new list along with the
	 * position tag that the item listener reads back.
	 */
	private ChooseListDialog mChooseListDialog;

	/**
	 * Taken from the application object; its userName fills the name field, and its userId and
	 * userMobile are sent with the add request.
	 */
	private MyAccount myAccount;
	// 全局变量
	private String mProvinceName;// 选中的省
	private String mCityName;// 选中的市
	private String mBankTypeName;// 选中的银行名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bank_card_layout);
		initViews();
	}

	// 初始化控件
	private void initViews() {
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(mOnClickListener);
		addBankCardBtn = (Button) findViewById(R.id.add_bank_card_btn);
		addBankCardBtn.setOnClickListener(mOnClickListener);

		chooseBank = findViewById(R.id.choose_bank);
		chooseBank.setOnClickListener(mOnClickListener);

		bankCardTxt = (TextView) findViewById(R.id.bank_card_txt);
		cardholderName = (EditText) findViewById(R.id.cardholder_name);

		chooseProvince = findViewById(R.id.choose_province);
		chooseProvince.setOnClickListener(mOnClickListener);
		provinceTxt = (TextView) findViewById(R.id.province_txt);

		chooseCity = findViewById(R.id.choose_city);
		chooseCity.setOnClickListener(mOnClickListener);
		cityTxt = (TextView) findViewById(R.id.city_txt);

		bankCardNum = (EditText) findViewById(R.id.bank_card_num);

		userName = (EditText) findViewById(R.id.user_name);
		// The name cannot be edited; it always comes from the account and is sent as card_name.
		userName.setEnabled(false);
		remark = (EditText) findViewById(R.id.remark);

		// 获取myAccount数据
		myAccount = ((MyApplication) getApplication()).getMyAccount();
		userName.setText(myAccount.userName);

		mProgressDialog = new ProgressDialog(this);
		String load_text = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(load_text);
		// The dialog cannot be cancelled by the user, so every reply path of addBankCardHttp has
		// to close it through myDismissDialog.
		mProgressDialog.setCancelable(false);

		// 初始化mChooseListDialog，此后只用refresh就好了。
		mChooseListDialog = DialogFactory.newChooseListDialog(
				AddBankCardActivity.this, -1);
		// All three list replies pass through this one listener, which tells them apart by the
		// position value given to refresh.
		mChooseListDialog
				.setOnChooseItemClickListener(mOnAddressItemClickListener);
	}

	/**
	 * As a field initializer, this listener already exists when the object is built, so initViews
	 * can register it during onCreate.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.choose_bank:
				// position是用来标记选中的是哪里的列表项，银行列表传0
				chooseBankType();
				break;

			case R.id.choose_province:
				// position是用来标记选中的是哪里的列表项，省列表传1
				getHttpProvinceAddress();
				break;
			case R.id.choose_city:
				// With no province chosen, the dialog shows a single blank entry under position 2.
				// Picking it sets the city to an empty string, so isWriteAll still fails.
				if (TextUtils.isEmpty(mProvinceName)) {
					List<HashMap<String, Object>> addressList = new ArrayList<HashMap<String, Object>>();
					HashMap<String, Object> pleaseMap = new HashMap<String, Object>();
					pleaseMap.put("id", "");
					pleaseMap.put("name", "");
					addressList.add(pleaseMap);
					mChooseListDialog.refresh(2, addressList);
					mChooseListDialog.show();
				} else {
					getHttpCityAddress(mProvinceName);
				}
				break;
			case R.id.add_bank_card_btn:
				String cardholderStr = cardholderName.getText().toString()
						.trim();
				// The strings are trimmed, so input made only of spaces counts as empty in
				// isWriteAll.
				String bankCardNumStr = bankCardNum.getText().toString().trim();
				String userNameStr = userName.getText().toString().trim();
				String remarkStr = remark.getText().toString().trim();
				// 判断信息是否填写完整
				boolean isWriteAll = isWriteAll(mBankTypeName, cardholderStr,
						mProvinceName, mCityName, bankCardNumStr, userNameStr);
				if (isWriteAll) {
					// 判断银行卡号是否为19位
					if (bankCardNumStr.length() == 19) {
						// The dialog goes up before the request starts; addBankCardHttp's failure
						// callback or addBankReplyAnalyse takes it down.
						mProgressDialog.show();
						addBankCardHttp(mBankTypeName, cardholderStr,
								mProvinceName, mCityName, bankCardNumStr,
								userNameStr, remarkStr);
					} else {
						Toast.makeText(AddBankCardActivity.this, "请填写完整19位银行卡号",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(AddBankCardActivity.this, "请填写完整",
							Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}
		}
	};
	/**
	 * The position tag maps 0 to the bank, 1 to the province and 2 to the city; each branch reads
	 * only the "name" key of the chosen row.
	 */
	private DialogFactory.OnChooseItemClickListener mOnAddressItemClickListener = new DialogFactory.OnChooseItemClickListener() {
		@Override
		public void onAddressItemClick(int position,
				HashMap<String, Object> dataMap) {
			// 这里处理点击事件

			if (position == 0) {

				mBankTypeName = (String) dataMap.get("name");
				bankCardTxt.setText(mBankTypeName);
				mChooseListDialog.dismiss();

			} else if (position == 1) {

				mProvinceName = (String) dataMap.get("name");
				provinceTxt.setText(mProvinceName);
				mChooseListDialog.dismiss();
				// 清空选择的市
				clearAddressText();

			} else if (position == 2) {

				mCityName = (String) dataMap.get("name");
				cityTxt.setText(mCityName);
				mChooseListDialog.dismiss();

			}
		}
	};

	/**
	 * 选择开户行
	 */
	private void chooseBankType() {
		// No body parameters are sent; a successful reply is parsed with position 0, so the bank
		// branch of the item listener handles the choice.
		String URL = "http://www.shop.example/mobile.php?r=site/Bank";
		HttpUtils mHttpUtils = new HttpUtils();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String replyStr = responseInfo.result;
				chooseBankReplyAnalyse(0, replyStr);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(AddBankCardActivity.this, msg,
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * 这是获取返回值选择银行开户行的json数据解析的方法
	 * @param position
	 * @param replyStr
	 */
	private void chooseBankReplyAnalyse(int position, String replyStr) {
		List<HashMap<String, Object>> bankList = new ArrayList<HashMap<String, Object>>();
		// If the reply is empty, only the toast is shown; the dialog keeps its previous list and
		// stays hidden.
		if (TextUtils.isEmpty(replyStr)) {
			// 判断是否有数据，如果没有数据
			Toast.makeText(AddBankCardActivity.this, "返回数据为空",
					Toast.LENGTH_SHORT).show();
		} else {
			// 如果有数据就开始分析json数据
			try {
				// JSONObject.get throws JSONException when "status" is missing; the catch below
				// only prints it, and the dialog is not shown. Only status 0 refreshes and shows
				// the list.
				JSONObject jsonObject = new JSONObject(replyStr);
				// 查看数据，如返回状态
				int status = (Integer) jsonObject.get("status");
				// 判断status，如果为0，说明数据正确
				if (status == 0) {
					// Here "root" holds plain strings, one bank name each; every name is wrapped
					// in a map with an empty id so that it matches the row shape the dialog uses.
					JSONArray jsonArray = jsonObject.optJSONArray("root");
					// 从jsonArray中遍历出数据
					for (int i = 0; i < jsonArray.length(); i++) {
						String bankName = (String) jsonArray.opt(i);
						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("id", "");
						dataMap.put("name", bankName);
						bankList.add(dataMap);
					}
					mChooseListDialog.refresh(position, bankList);
					mChooseListDialog.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 清空选择的市
	 * 
	 */
	private void clearAddressText() {
		cityTxt.setText("");
		mCityName = "";
	}

	/**
	 * 获取省地址
	 */
	private void getHttpProvinceAddress() {
		// A successful reply goes to banProvinceReplyAnalyse with position 1.
		String URL = "http://www.shop.example/mobile.php?r=site/Prov_name";
		HttpUtils mHttpUtils = new HttpUtils();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String replyStr = responseInfo.result;
				banProvinceReplyAnalyse(1, replyStr);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(AddBankCardActivity.this, msg,
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * 这里是获取地址省的json数据解析的方法
	 * 
	 * @param replyStr
	 */
	private void banProvinceReplyAnalyse(int position, String replyStr) {
		List<HashMap<String, Object>> addressList = new ArrayList<HashMap<String, Object>>();
		if (TextUtils.isEmpty(replyStr)) {
			// 判断是否有数据，如果没有数据
			Toast.makeText(AddBankCardActivity.this, "返回数据为空",
					Toast.LENGTH_SHORT).show();
		} else {
			// 如果有数据就开始分析json数据
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				// 查看数据，如返回状态
				int status = (Integer) jsonObject.get("status");
				// 判断status，如果为0，说明数据正确
				if (status == 0) {
					JSONArray jsonArray = jsonObject.optJSONArray("root");
					// 从jsonArray中遍历出数据
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each province element is an object; optString gives an empty string when
						// "prov_name" is absent.
						JSONObject jsonObjectItem = jsonArray.optJSONObject(i);
						String provName = jsonObjectItem
								.optString("prov_name");

						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("id", "");
						dataMap.put("name", provName);
						addressList.add(dataMap);
					}
					mChooseListDialog.refresh(position, addressList);
					mChooseListDialog.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取对应城市地址
	 */
	private void getHttpCityAddress(String mProvinceName) {
		String URL = "http://www.shop.example/mobile.php?r=site/Setcity";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		// The chosen province name is the only parameter, so the list holds only cities for that
		// province; the reply is parsed with position 2.
		mRequestParams.addBodyParameter("prov_name", mProvinceName);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String replyStr = responseInfo.result;
						cityReplyAnalyse(2, replyStr);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AddBankCardActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * 这里是获取市地址的json数据解析的方法
	 * 
	 * @param replyStr
	 */
	private void cityReplyAnalyse(int position, String replyStr) {
		List<HashMap<String, Object>> addressList = new ArrayList<HashMap<String, Object>>();
		if (TextUtils.isEmpty(replyStr)) {
			// 判断是否有数据，如果没有数据
			Toast.makeText(AddBankCardActivity.this, "返回数据为空",
					Toast.LENGTH_SHORT).show();
		} else {
			// 如果有数据就开始分析json数据
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				// 查看数据，如返回状态
				int status = (Integer) jsonObject.get("status");
				// 判断status，如果为0，说明数据正确
				if (status == 0) {
					JSONArray jsonArray = jsonObject.optJSONArray("root");
					// 从jsonArray中遍历出数据
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObjectItem = jsonArray.optJSONObject(i);

						// optString gives an empty string for any missing key, so every row
						// carries all five fields.
						String bank_id = jsonObjectItem.optString("bank_id");
						String bank_name = jsonObjectItem.optString("bank_name");
						String prov_name = jsonObjectItem.optString("prov_name");
						String city_name = jsonObjectItem.optString("city_name");
						String city_bank_code = jsonObjectItem.optString("city_bank_code");
						//因为本地只需要用到name，所以一次性把需要用到的数据保存起来
						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("id", "");
						dataMap.put("bank_id", bank_id);
						dataMap.put("bank_name", bank_name);
						dataMap.put("prov_name", prov_name);
						dataMap.put("name", city_name);
						dataMap.put("city_bank_code", city_bank_code);
						addressList.add(dataMap);
					}
					mChooseListDialog.refresh(position, addressList);
					mChooseListDialog.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断信息是否填写完整
	 * 
	 * @param bankName
	 *            开户行名
	 * @param openBankStr
	 *            开户名
	 * @param bankProvince
	 *            卡户省
	 * @param bankCity
	 *            卡户市
	 * @param cardNumber
	 *            银行卡号
	 * @param cardName
	 *            姓名
	 * @return
	 */
	private boolean isWriteAll(String bankName, String openBankStr,
			String bankProvince, String bankCity, String cardNumber,
			String cardName) {
		// 银行，地址，开户名和银行卡号都必须填写完整，用备注没有做硬性规定
		return !(TextUtils.isEmpty(bankName) || TextUtils.isEmpty(openBankStr)
				|| TextUtils.isEmpty(bankProvince)
				|| TextUtils.isEmpty(bankCity) || TextUtils.isEmpty(cardNumber) || TextUtils
					.isEmpty(cardName));
	}

	/**
	 * 添加银行帐户
	 * 
	 * @param bankName
	 *            开户行名
	 * @param openingBank
	 *            开户名
	 * @param bankProvince
	 *            卡户省
	 * @param bankCity
	 *            卡户市
	 * @param cardNumber
	 *            银行卡号
	 * @param cardName
	 *            姓名
	 * @param remarkStr
	 *            备注
	 */
	private void addBankCardHttp(String bankName, String openingBank,
			String bankProvince, String bankCity, String cardNumber,
			String cardName, String remarkStr) {
		// All nine fields go as POST body parameters; remark may be an empty string, since
		// isWriteAll does not check it.
		String URL = "https://www.shop.example/mobile.php?r=site/Add_bank";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		// These two values come from the application's account and not from the form.
		mRequestParams.addBodyParameter("uid", myAccount.userId);
		mRequestParams.addBodyParameter("mobile", myAccount.userMobile);
		mRequestParams.addBodyParameter("bank_name", bankName);
		mRequestParams.addBodyParameter("opening_bank", openingBank);
		mRequestParams.addBodyParameter("prov_name", bankProvince);
		mRequestParams.addBodyParameter("city_name", bankCity);
		mRequestParams.addBodyParameter("card_number", cardNumber);
		mRequestParams.addBodyParameter("card_name", cardName);
		mRequestParams.addBodyParameter("remark", remarkStr);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String replyStr = responseInfo.result;
						addBankReplyAnalyse(replyStr);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The request failed, so no reply will arrive; the progress dialog must be
						// closed here, or it would stay up, since it cannot be cancelled.
						myDismissDialog();
						Toast.makeText(AddBankCardActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * 这是添加银行卡返回的json数据解析,一个返回ok，就能返回到之前的界面
	 * 
	 * @param replyStr
	 */
	private void addBankReplyAnalyse(String replyStr) {
		// An empty reply counts as a failure: the dialog closes, the activity stays open, and the
		// form keeps its values.
		if (TextUtils.isEmpty(replyStr)) {
			// 判断是否有数据，如果没有数据
			myDismissDialog();
			Toast.makeText(AddBankCardActivity.this, "返回数据为空",
					Toast.LENGTH_SHORT).show();
		} else {
			// 如果有数据就开始分析json数据
			try {
				// A reply that is not JSON, or that has no "status" key, goes to the catch block
				// below, which shows the exception message.
				JSONObject jsonObject = new JSONObject(replyStr);
				// 查看数据，如返回状态
				int status = (Integer) jsonObject.get("status");
				// 查看数据，如状态信息提醒
				String statusMsg = (String) jsonObject.opt("statusMsg");
				// 判断status，如果为0，说明數據正確
				if (status == 0) {
					// 如果添加银行卡成功，并没有跳转界面，所以会停留在添加银行卡的界面，
					// 所以在成功后销毁掉当前的界面Activity
					finish();
				}
				// finish only schedules the close, so these lines run after success as well, and
				// the server's statusMsg is shown in both the success and failure cases.
				myDismissDialog();
				Toast.makeText(AddBankCardActivity.this, statusMsg,
						Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				myDismissDialog();
				Toast.makeText(AddBankCardActivity.this, e.getMessage(),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭进度对话框
	 */
	private void myDismissDialog() {
		// The isShowing check makes the call harmless on any path, even when the dialog is already
		// closed.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
