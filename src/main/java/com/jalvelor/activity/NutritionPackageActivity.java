/*
 * Builds a nutrition-package screen from one POST to the shop server, parsing the JSON reply into
 * featured goods and categories. On creation it binds the views, shows a progress dialog that
 * cannot be cancelled, and sends the request; replyAnalyse then fills jingxuanList and caterList
 * and only afterwards draws featured rows and category tiles. Featured rows are JxcsItem views
 * added to jxcsContent, while categories fill six fixed tiles that start hidden. Taps open
 * NutritionSearchActivity (a tile or the more button) or GoodsDetailActivity (a featured row),
 * with the values passed as Intent extras.
 */
package com.jalvelor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营养包
 */
public class NutritionPackageActivity extends Activity {
	private MyAccount mMyAccount;//账号信息
	private ProgressDialog mProgressDialog;//加载数据

	/**
	 * Filled by replyAnalyse from the "jxuan" array; each map holds string fields plus Integer
	 * values under "total" and "buycount".
	 */
	private List<HashMap<String, Object>> jingxuanList = new ArrayList<HashMap<String, Object>>();//精选商品
	private List<HashMap<String, Object>> hotList = new ArrayList<HashMap<String, Object>>();//热门商品
	/**
	 * Filled from the "cater" array; caterDataToUI maps entry index to tile number.
	 */
	private List<HashMap<String, Object>> caterList = new ArrayList<HashMap<String, Object>>();//分类

	private Button backBtn;//返回
	private View bodyItem01, bodyItem02, bodyItem03, bodyItem04, bodyItem05, bodyItem06;//秀体shop item
	private ImageView bodyImg01, bodyImg02, bodyImg03, bodyImg04, bodyImg05, bodyImg06;//秀体shop image
	private TextView bodyName01, bodyName02, bodyName03, bodyName04, bodyName05, bodyName06;//秀体shop name
	private View moreBtn;//更多
	private LinearLayout jxcsContent;//精选超市内容列表
	private String jxShopText;//精选超市文本
	/**
	 * Set from root "cid" on a successful reply and sent as sort_id by the more button; until then
	 * it is 0, so an early tap sends "0".
	 */
	private int cidInt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be inflated before initViews, because every findViewById there relies on
		// it.
		setContentView(R.layout.nutrition_package_layout);
		initViews();
	}

	private void initViews() {
		jxShopText = getResources().getString(R.string.jxcs_text);
		mProgressDialog = new ProgressDialog(this);
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);
		// Back and outside taps cannot close the dialog, so myDismissDialog is the only way it
		// goes away.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		MyApplication myApplication = (MyApplication) getApplication();
		mMyAccount = myApplication.getMyAccount();

		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(mOnClickListener);
		// Each tile starts GONE and only caterDataToUI makes it visible, so tiles with no category
		// entry take no space.
		bodyItem01 = findViewById(R.id.body_item01);
		bodyItem01.setVisibility(View.GONE);
		bodyImg01 = (ImageView) findViewById(R.id.body_img01);
		bodyName01 = (TextView) findViewById(R.id.body_name01);
		bodyItem02 = findViewById(R.id.body_item02);
		bodyItem02.setVisibility(View.GONE);
		bodyImg02 = (ImageView) findViewById(R.id.body_img02);
		bodyName02 = (TextView) findViewById(R.id.body_name02);
		bodyItem03 = findViewById(R.id.body_item03);
		bodyItem03.setVisibility(View.GONE);
		bodyImg03 = (ImageView) findViewById(R.id.body_img03);
		bodyName03 = (TextView) findViewById(R.id.body_name03);
		bodyItem04 = findViewById(R.id.body_item04);
		bodyItem04.setVisibility(View.GONE);
		bodyImg04 = (ImageView) findViewById(R.id.body_img04);
		bodyName04 = (TextView) findViewById(R.id.body_name04);
		bodyItem05 = findViewById(R.id.body_item05);
		bodyItem05.setVisibility(View.GONE);
		bodyImg05 = (ImageView) findViewById(R.id.body_img05);
		bodyName05 = (TextView) findViewById(R.id.body_name05);
		bodyItem06 = findViewById(R.id.body_item06);
		bodyItem06.setVisibility(View.GONE);
		bodyImg06 = (ImageView) findViewById(R.id.body_img06);
		bodyName06 = (TextView) findViewById(R.id.body_name06);
		moreBtn = findViewById(R.id.more_btn);
		moreBtn.setOnClickListener(mOnClickListener);
		jxcsContent = (LinearLayout) findViewById(R.id.jxcs_content);

		// The request is sent last because its callbacks write into the views bound above.
		getHttpData();
	}

	private void getHttpData() {
		String URL = "http://www.shop.example/mobile.php?r=site/Nfood";
		HttpUtils mHttpUtils = new HttpUtils();
		// A reply body goes to replyAnalyse; on failure the dialog is closed and the library's
		// message is shown as a toast.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String replyStr = responseInfo.result;
				replyAnalyse(replyStr);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				myDismissDialog();
				Toast.makeText(NutritionPackageActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void replyAnalyse(String replyStr) {
		// A null or empty body stops here with a toast, and nothing is drawn.
		if(TextUtils.isEmpty(replyStr)) {
			myDismissDialog();
			Toast.makeText(this, "返回数据为空", Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				// optInt gives 0 when "status" is missing, so a missing status is handled like
				// success; any other value draws nothing but still closes the dialog.
				int status = jsonObject.optInt("status");
				if(status == 0) {
					JSONObject rJSONObject = jsonObject.optJSONObject("root");
					cidInt = rJSONObject.optInt("cid");
					JSONArray tJSONArray = rJSONObject.optJSONArray("jxuan");
					for (int i = 0; i < tJSONArray.length(); i++) {
						JSONObject json = tJSONArray.optJSONObject(i);
						String id = json.optString("id");
						String shop_id = json.optString("shop_id");
						String title = json.optString("title");
						String description = json.optString("description");
						String image = json.optString("image");
						String price = json.optString("price");
						String cost = json.optString("cost");
						String total = json.optString("total");
						String buycount = json.optString("buycount");

						HashMap<String, Object> jxuanMap = new HashMap<String, Object>();
						jxuanMap.put("id", id);
						jxuanMap.put("shop_id", shop_id);
						jxuanMap.put("title", title);
						jxuanMap.put("description", description);
						jxuanMap.put("image", image);
						jxuanMap.put("price", price);
						jxuanMap.put("cost", cost);
						// Integer.valueOf throws NumberFormatException for non-numeric text,
						// including the "" that optString returns for a missing key. For example,
						// "12" becomes 12, but "" jumps to the catch below; maps added before that
						// stay in the list but are never drawn.
						jxuanMap.put("total", Integer.valueOf(total));
						jxuanMap.put("buycount", Integer.valueOf(buycount));
						jingxuanList.add(jxuanMap);
					}

					JSONArray cJSONArray = rJSONObject.optJSONArray("cater");
					for (int i = 0; i < cJSONArray.length(); i++) {
						JSONObject json = cJSONArray.optJSONObject(i);
						String id = json.optString("id");
						String name = json.optString("name");
						String image = json.optString("image");
						String parentId = json.optString("parentId");
						String stitle = json.optString("stitle");

						HashMap<String, Object> caterMap = new HashMap<String, Object>();
						caterMap.put("id", id);
						caterMap.put("name", name);
						caterMap.put("image", image);
						caterMap.put("parentId", parentId);
						caterMap.put("stitle", stitle);
						caterList.add(caterMap);
					}

					// Drawing starts only once both arrays have parsed, featured rows first and
					// then the category tiles.
					addJXuanItem(jingxuanList);
					caterDataToUI(caterList);
				}
				myDismissDialog();
			} catch (JSONException | NumberFormatException e) {
				myDismissDialog();
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解散进度对话框
	 */
	private void myDismissDialog() {
		// The isShowing check means repeated calls from different paths do no harm.
		if(mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Adds one JxcsItem per map, in list order, all sharing one click listener; refresh hands the
	 * row its map, which comes back in onFoodItemClick.
	 */
	private void addJXuanItem(List<HashMap<String, Object>> dataList) {
		for (int i = 0; i < dataList.size(); i++) {
			HashMap<String, Object> dataMap = dataList.get(i);
			JxcsItem mJxcsItem = new JxcsItem(this);
			mJxcsItem.setOnFoodItemClickListener(mOnFoodItemClickListener);//点击事件
			mJxcsItem.refresh(dataMap);
			jxcsContent.addView(mJxcsItem);
		}
	}

	private void caterDataToUI(List<HashMap<String, Object>> caterList) {
		// With no categories, all six tiles turn INVISIBLE rather than staying GONE, so they keep
		// their space. With three entries, tiles 1 to 3 are filled and tiles 4 to 6 stay GONE from
		// initViews.
		if(caterList.size() == 0) {
			bodyItem01.setVisibility(View.INVISIBLE);
			bodyItem02.setVisibility(View.INVISIBLE);
			bodyItem03.setVisibility(View.INVISIBLE);
			bodyItem04.setVisibility(View.INVISIBLE);
			bodyItem05.setVisibility(View.INVISIBLE);
			bodyItem06.setVisibility(View.INVISIBLE);
		}
		for (int i = 0; i < caterList.size(); i++) {
			HashMap<String, Object> caterMap = caterList.get(i);
			// These locals are final so the tile click listeners below can capture them.
			final String id = (String) caterMap.get("id");
			final String stitle = (String) caterMap.get("stitle");
			String image = (String) caterMap.get("image");
			final String imageUrl = "http://www.shop.example"+image;
			if(i == 0) {
				// A category with an empty id turns its tile INVISIBLE and gets no listener.
				if(TextUtils.isEmpty(id)) {
					bodyItem01.setVisibility(View.INVISIBLE);
				} else {
					bodyItem01.setVisibility(View.VISIBLE);
					bodyName01.setText(stitle);
					// A new BitmapUtils loads the image from imageUrl into this tile's ImageView.
					BitmapUtils mBitmapUtils = new BitmapUtils(this);
					mBitmapUtils.display(bodyImg01, imageUrl);

					bodyItem01.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tile's id, full image URL and stitle go to the search screen
							// under action "Search_sort_id".
							nutritionToSearch("Search_sort_id", id, imageUrl, stitle);
						}
					});
				}
			} else if (i == 1) {
				if(TextUtils.isEmpty(id)) {
					bodyItem02.setVisibility(View.INVISIBLE);
				} else {
					bodyItem02.setVisibility(View.VISIBLE);
					bodyName02.setText(stitle);
					BitmapUtils mBitmapUtils = new BitmapUtils(this);
					mBitmapUtils.display(bodyImg02, imageUrl);

					bodyItem02.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							nutritionToSearch("Search_sort_id", id, imageUrl, stitle);
						}
					});
				}
			} else if (i == 2) {
				if(TextUtils.isEmpty(id)) {
					bodyItem03.setVisibility(View.INVISIBLE);
				} else {
					bodyItem03.setVisibility(View.VISIBLE);
					bodyName03.setText(stitle);
					BitmapUtils mBitmapUtils = new BitmapUtils(this);
					mBitmapUtils.display(bodyImg03, imageUrl);

					bodyItem03.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							nutritionToSearch("Search_sort_id", id, imageUrl, stitle);
						}
					});
				}
			} else if (i == 3) {
				if(TextUtils.isEmpty(id)) {
					bodyItem04.setVisibility(View.INVISIBLE);
				} else {
					bodyItem04.setVisibility(View.VISIBLE);
					bodyName04.setText(stitle);
					BitmapUtils mBitmapUtils = new BitmapUtils(this);
					mBitmapUtils.display(bodyImg04, imageUrl);

					bodyItem04.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							nutritionToSearch("Search_sort_id", id, imageUrl, stitle);
						}
					});
				}
			} else if (i == 4) {
				if(TextUtils.isEmpty(id)) {
					bodyItem05.setVisibility(View.INVISIBLE);
				} else {
					bodyItem05.setVisibility(View.VISIBLE);
					bodyName05.setText(stitle);
					BitmapUtils mBitmapUtils = new BitmapUtils(this);
					mBitmapUtils.display(bodyImg05, imageUrl);

					bodyItem05.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							nutritionToSearch("Search_sort_id", id, imageUrl, stitle);
						}
					});
				}
			} else {
				// This branch takes index 5 and every later index, so with more than six
				// categories each later entry overwrites tile 6 and the last one wins.
				if(TextUtils.isEmpty(id)) {
					bodyItem06.setVisibility(View.INVISIBLE);
				} else {
					bodyItem06.setVisibility(View.VISIBLE);
					bodyName06.setText(stitle);
					BitmapUtils mBitmapUtils = new BitmapUtils(this);
					mBitmapUtils.display(bodyImg06, imageUrl);

					bodyItem06.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							nutritionToSearch("Search_sort_id", id, imageUrl, stitle);
						}
					});
				}
			}
		}
	}

	/**
	 * 按钮点击事件监听器
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves both buttons and tells them apart by view id.
			switch (v.getId()) {
				case R.id.back_btn://返回
					finish();
					break;
				case R.id.more_btn://更多
					// The more button sends "Search_jx" with cidInt as text, an empty image and
					// the featured-shop label from resources.
					nutritionToSearch("Search_jx", String.valueOf(cidInt), "", jxShopText);
					break;
			}
		}
	};

	/**
	 * 精选食品点击事件监听器
	 */
	private JxcsItem.OnFoodItemClickListener mOnFoodItemClickListener = new JxcsItem.OnFoodItemClickListener() {
		@Override
		public void onFoodItemClick(HashMap<String, Object> dataMap) {
			// A featured row click passes that row's own map on to the detail screen.
			sortProductToGoodsDetail(dataMap);
		}
	};

	/**
	 * 营养包界面跳转至搜索界面
	 * @param action 信号
	 * @param sortId 分类id
	 * @param sortImg 图片
	 * @param sortName 名字
     */
	private void nutritionToSearch(String action, String sortId, String sortImg, String sortName) {
		// All four extras are always set; action tells a category tile ("Search_sort_id") from the
		// more button ("Search_jx").
		Intent intent = new Intent(this, NutritionSearchActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("sort_id", sortId);
		intent.putExtra("sort_img", sortImg);
		intent.putExtra("sort_name", sortName);
		startActivity(intent);
	}

	/**
	 * item点击跳转商品详情
	 * @param dataMap 商品信息
	 */
	private void sortProductToGoodsDetail(HashMap<String, Object> dataMap) {
		// The single map is wrapped in an ArrayList, which putExtra accepts as Serializable
		// because the map holds only Strings and Integers; the detail screen gets a list of one.
		ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
		dataList.add(dataMap);
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		intent.putExtra("data_list", dataList);
		startActivity(intent);
	}
}
