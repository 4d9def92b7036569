/*
 * Shows the user's shopping cart. On creation it posts the user id to a cart endpoint, parses the
 * JSON reply into one map per product (with its express options) and binds those maps to a
 * ListView through the inner CartListAdapter. Three pieces of state stay in step: isCheckedMap
 * holds each row's selection flag, cartidList holds the selected cart ids and buyTotalProductPrice
 * holds the running total. Rows, quantity buttons and the select-all checkbox all update that
 * state through selSaveProductCartId, removeSaveProductCartId and jsTotalProductPrice. Quantity
 * changes and deletions are sent to the server per row, and the order button hands the selected
 * cart ids to ConfirmOrderActivity.
 */
package com.jalvelor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvelor.dialog.DialogFactory;
import com.jalvelor.dialog.DoubleButtonsDialog;
import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车页面
 */
public class ShopCartActivity extends Activity {

	private TextView hjShow;  //合计显示
	private View orderOk;     //下单按钮
	private ListView goodsContent;
	/**
	 * One map per cart row, filled in replyAnalyse; keys are item_id (load index), cart_id,
	 * product_price, product_number and total (all strings), image, names, ids and express_list.
	 */
	private List<HashMap<String, Object>> cartList = new ArrayList<HashMap<String, Object>>();
	private Button backCart;
	private ProgressDialog mProgressDialog;
	private MyApplication myApplication;
	private MyAccount myAccount;
	private CartListAdapter mCartListAdapter;
	private CheckBox selAll;
	/**
	 * Keyed by item_id rather than list position, so a row's flag still matches its own map after
	 * a deletion shifts positions.
	 */
	private HashMap<Integer, Boolean> isCheckedMap = new HashMap<Integer, Boolean>(); // 商品选择状态保存
	private ArrayList<String> cartidList = new ArrayList<String>();                   // 保存购物车的商品id
	private DoubleButtonsDialog mDoubleButtonsDialog;
	/**
	 * Compared with cartList.size() to decide whether select-all shows checked; starts at the full
	 * row count because every row loads as selected.
	 */
	private int selCheckedCount = 0;                      // 被选择的数量
	/**
	 * Running sum of unit price times count over selected rows; only jsTotalProductPrice and the
	 * select-all uncheck path change it.
	 */
	private float buyTotalProductPrice = 0f;              // 买商品总价,实时更新价格
	private String hejiText;                              // 合计文字
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_cart_layout);
		initViews();
	}

	private void initViews() {
		hejiText = getResources().getString(R.string.hj_text);
		backCart = (Button) findViewById(R.id.back_cart);
		backCart.setOnClickListener(mOnClickListener);
		goodsContent = (ListView) findViewById(R.id.goods_content);
		selAll = (CheckBox) findViewById(R.id.sel_all);
		selAll.setOnClickListener(mOnClickListener);
		hjShow = (TextView) findViewById(R.id.hj_show);
		orderOk = findViewById(R.id.order_ok);
		orderOk.setOnClickListener(mOnClickListener);
		mProgressDialog = new ProgressDialog(this);
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);
		myApplication = (MyApplication) getApplication();
		myApplication.addActivity(this);
		myAccount = myApplication.getMyAccount();
		// The progress dialog is shown before the request and every reply path calls
		// myDismissDialog. myAccount must already be set here because getHttpCartData reads its
		// userId.
		mProgressDialog.show();
		getHttpCartData();
		// One confirmation dialog is shared by every row's delete button; each delete click
		// installs a new positive listener for that row.
		mDoubleButtonsDialog = DialogFactory.newDoubleButtonsDialog(this,
				-1);
		mDoubleButtonsDialog.setCancelable(false);
	}

	/**
	 * Posts uid and passes the reply body to replyAnalyse; on failure it dismisses the progress
	 * dialog and toasts the library's message.
	 */
	private void getHttpCartData() {
		String URL = "http://www.shop.example/mobile.php?r=site/Mycart";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("uid", myAccount.userId);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String replyStr = responseInfo.result;
						replyAnalyse(replyStr);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						myDismissDialog();
						Toast.makeText(ShopCartActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Each field is read with a String cast, so the server is expected to send these values as
	 * JSON strings.
	 */
	private void replyAnalyse(String replyStr) {
		if (TextUtils.isEmpty(replyStr)) {
			myDismissDialog();
			Toast.makeText(this, "返回数据为空", Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				// Only status 0 fills the list and sets the adapter; any other status leaves the
				// cart empty, though the dialog is still dismissed below.
				if (status == 0) {
					JSONArray jsonArray = jsonObject.optJSONArray("root");
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> productMap = new HashMap<String, Object>();
						// item_id keeps the load index i as a fixed identity for the row, and
						// every row starts checked in isCheckedMap.
						productMap.put("item_id", i);
						isCheckedMap.put(i, true);
						JSONObject rJSONObject = jsonArray.optJSONObject(i);
						String cartId = (String) rJSONObject.opt("cart_id");
						String productId = (String) rJSONObject.opt("product_id");
						String imageUrl = (String) rJSONObject.opt("image");
						String productName = (String) rJSONObject
								.opt("product_name");
						String productPrice = (String) rJSONObject
								.opt("product_price");
						String productNumber = (String) rJSONObject
								.opt("product_number");
						String shopName = (String) rJSONObject.opt("shop_name");
						String shopId = (String) rJSONObject.opt("shop_id");
						String total = (String) rJSONObject.opt("total"); //库存
						productMap.put("cart_id", cartId);
						productMap.put("product_id", productId);
						productMap.put("image", imageUrl);
						productMap.put("product_name", productName);
						productMap.put("product_price", productPrice);
						productMap.put("product_number", productNumber);
						productMap.put("shop_name", shopName);
						productMap.put("shop_id", shopId);
						productMap.put("total", total);
						
						// Copies the six fields of each express option into its own map and stores
						// the list under express_list.
						List<HashMap<String, Object>> expressList = new ArrayList<HashMap<String, Object>>();
						JSONArray eJSONArray = rJSONObject.optJSONArray("express");
						for (int j = 0; j < eJSONArray.length(); j++) {
							JSONObject eJSONObject = eJSONArray.optJSONObject(j);
							String expressId = (String) eJSONObject.opt("id");
							String expressName = (String) eJSONObject.opt("name");
							String expressFirstweight = (String) eJSONObject.opt("firstweight");
							String expressContinueweight = (String) eJSONObject.opt("continueweight");
							String expressFirstprice = (String) eJSONObject.opt("firstprice");
							String expressContinueprice = (String) eJSONObject.opt("continueprice");
							HashMap<String, Object> expressMap = new HashMap<String, Object>();
							expressMap.put("id", expressId);
							expressMap.put("name", expressName);
							expressMap.put("firstweight", expressFirstweight);
							expressMap.put("continueweight", expressContinueweight);
							expressMap.put("firstprice", expressFirstprice);
							expressMap.put("continueprice", expressContinueprice);
							expressList.add(expressMap);
						}
						productMap.put("express_list", expressList);
						
						cartList.add(productMap);
					}
					// The adapter is built only after cartList is filled, because its constructor
					// takes the row count as the initial selected count.
					mCartListAdapter = new CartListAdapter();
					goodsContent.setAdapter(mCartListAdapter);
				}
				myDismissDialog();
			} catch (JSONException e) {
				myDismissDialog();
				e.printStackTrace();
			}
		}
	}

	private void myDismissDialog() {
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/** 保存购物车id和每个商品的总价格,保存为选中状态 **/
	private void selSaveProductCartId(String cartId, float productPrice) {
		cartidList.add(cartId);
		jsTotalProductPrice(1, productPrice);
	}

	/** 购物车id和每个商品的总价格,移除未选中状态 **/
	private void removeSaveProductCartId(String cartId, float productPrice) {
		// Removes every entry equal to cartId and subtracts productPrice once for each match.
		for (int i = 0; i < cartidList.size(); i++) {
			if (cartidList.get(i).equals(cartId)) {
				cartidList.remove(i);
				jsTotalProductPrice(0, productPrice);
			}
		}
	}

	/**
	 * A type of 0 subtracts and any other value adds. Only the display is rounded half-up to two
	 * decimals; for example, 12.5 + 3.333 stores 15.833 but shows hejiText + "¥15.83".
	 */
	private void jsTotalProductPrice(int type, float productPrice) {
		if (type == 0) {
			buyTotalProductPrice -= productPrice;
			BigDecimal bd = new BigDecimal(buyTotalProductPrice);
			float totalShouldPay = bd.setScale(2, BigDecimal.ROUND_HALF_UP)
					.floatValue();
			hjShow.setText(hejiText + "¥" + totalShouldPay);
		} else {
			buyTotalProductPrice += productPrice;
			BigDecimal bd = new BigDecimal(buyTotalProductPrice);
			float totalShouldPay = bd.setScale(2, BigDecimal.ROUND_HALF_UP)
					.floatValue();
			hjShow.setText(hejiText + "¥" + totalShouldPay);
		}
	}

	class CartListAdapter extends BaseAdapter {

		public CartListAdapter() {
			// replyAnalyse marks every row checked, so the selected count starts equal to the row
			// count.
			selCheckedCount = cartList.size();
		}

		@Override
		public int getCount() {
			return cartList.size();
		}

		@Override
		public Object getItem(int position) {
			return cartList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the holder pattern: a new row is inflated, ViewUtils injects the annotated views
		 * into the holder and the holder is kept as the view's tag for reuse.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewsHolder holder = null;
			if (convertView == null) {
				holder = new ViewsHolder();
				LayoutInflater mLayoutInflater = LayoutInflater
						.from(ShopCartActivity.this);
				convertView = mLayoutInflater.inflate(
						R.layout.cart_list_item, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewsHolder) convertView.getTag();
			}
			final HashMap<String, Object> goodsMap = cartList.get(position);
			final String cartId = (String) goodsMap.get("cart_id");
			String imageUrl = (String) goodsMap.get("image");
			final String productName = (String) goodsMap.get("product_name");
			final String productPrice = (String) goodsMap.get("product_price");
			String productNumber = (String) goodsMap.get("product_number");
			final String total = (String) goodsMap.get("total"); //库存
			Integer.valueOf(productNumber);
			// The stock count sets the upper bound for the add button below.
			final int totalInt = Integer.valueOf(total); //转int
			final int itemId = (Integer) goodsMap.get("item_id");
			holder.buyCount.setText(productNumber);
			BitmapUtils mBitmapUtils = new BitmapUtils(ShopCartActivity.this);
			mBitmapUtils.display(holder.goodsImg, imageUrl);         //显示商品图片
			holder.goodsName.setText(productName);                   //显示商品名称
			// The count is read back from the TextView just set, so it equals product_number; the
			// row total is unit price times count, for example 9.9 × 3 = 29.7.
			int singCount = Integer.valueOf(holder.buyCount.getText()
					.toString());
			final float singPrice = Float.valueOf(productPrice);
			final float totalPrice = singPrice * singCount;
			String priceText = getResources().getString(R.string.goods_price);
			holder.goodsPrice.setText(priceText + "¥" + productPrice);
			if (selCheckedCount == cartList.size()) {
				ShopCartActivity.this.selAll.setChecked(true);
			}
			// A checked row adds its total the first time it is drawn. The contains check stops
			// the same cart id from being added again when the row is redrawn during scrolling or
			// after notifyDataSetChanged.
			boolean isChecked = isCheckedMap.get(itemId);
			if (isChecked && !cartidList.contains(cartId)) {
				selSaveProductCartId(cartId, totalPrice);
			}
			holder.selItem.setChecked(isChecked);
			final ViewsHolder viewsHolder = holder;
			holder.selItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Recomputes the total from the count now shown rather than the value captured
					// at bind time, because the plus and minus buttons may have changed it since.
					int productCount = Integer.valueOf(viewsHolder.buyCount
							.getText().toString());
					float totalPrice = productCount * singPrice;
					boolean isChecked = viewsHolder.selItem.isChecked();
					isCheckedMap.put(itemId, isChecked);
					// Unchecking lowers the count and always clears select-all. Checking raises
					// the count and ticks select-all again only when every row is selected.
					if (!isChecked) {
						selCheckedCount = selCheckedCount - 1;
						removeSaveProductCartId(cartId, totalPrice);
						selAll.setChecked(false);
					} else {
						selCheckedCount = selCheckedCount + 1;
						selSaveProductCartId(cartId, totalPrice);
						if (selCheckedCount == cartList.size()) {
							selAll.setChecked(true);
						}
					}
				}
			});

			holder.delGoods.setOnClickListener(new View.OnClickListener() {
				// 减少
				@Override
				public void onClick(View v) {
					String productNumberStr = viewsHolder.buyCount.getText()
							.toString().trim();
					int prodectCount = Integer.valueOf(productNumberStr);
					// The count never drops below 1. If the row is selected, the total loses one
					// unit price, since it holds price times count; for example, 3 → 2 at 9.9
					// subtracts 9.9.
					if (prodectCount > 1) {
						prodectCount = prodectCount - 1;
						goodsMap.put("product_number",
								String.valueOf(prodectCount));
						// Reinserts the same map at the same index, so the row order stays
						// unchanged.
						cartList.remove(position);
						cartList.add(position, goodsMap);
						viewsHolder.buyCount.setText(String
								.valueOf(prodectCount));
						httpUpdateProductCount(cartId, prodectCount);
						boolean isChecked = viewsHolder.selItem.isChecked();
						if (isChecked) {
							jsTotalProductPrice(0, singPrice);
						}
					}
				}
			});

			holder.addGoods.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String productNumberStr = viewsHolder.buyCount.getText()
							.toString().trim();
					int prodectCount = Integer.valueOf(productNumberStr);
					// The count never rises above the stock; with a stock of 5, a click at 5 does
					// nothing.
					if (prodectCount < totalInt) {
						prodectCount = prodectCount + 1;
						goodsMap.put("product_number",
								String.valueOf(prodectCount));
						cartList.remove(position);
						cartList.add(position, goodsMap);
						viewsHolder.buyCount.setText(String
								.valueOf(prodectCount));
						httpUpdateProductCount(cartId, prodectCount);
						boolean isChecked = viewsHolder.selItem.isChecked();
						if (isChecked) {
							jsTotalProductPrice(1, singPrice);
						}
					}

				}
			});
			holder.delItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String hintString = getResources().getString(
							R.string.goods_del_text);
					mDoubleButtonsDialog.setHint(hintString + productName + "?");
					mDoubleButtonsDialog.show();
					mDoubleButtonsDialog
							.setOnPositiveClickListener(new DialogFactory.OnPositiveClickListener() {

								@Override
								public void onPositiveClick() {
									// Removal from the list waits for the server reply, but the
									// row's price and cart id leave the selection at once, based
									// on the count shown when confirmed.
									deleteCartItem(cartId, position, itemId);
									// 减去购买价
									int productCount = Integer
											.valueOf(viewsHolder.buyCount
													.getText().toString());
									float totalPrice = productCount
											* singPrice;
									removeSaveProductCartId(cartId, totalPrice);
								}
							});

				}
			});
			return convertView;
		}

		/**
		 * Posts the new count for one cart id. The local count, list map and total are changed
		 * before the reply arrives and stay changed if the request fails.
		 */
		private void httpUpdateProductCount(String cartId, int productNumber) {
			String URL = "http://www.shop.example/mobile.php?r=site/cart_update";
			HttpUtils mHttpUtils = new HttpUtils();
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.addBodyParameter("cart_id", cartId);
			mRequestParams.addBodyParameter("product_number",
					String.valueOf(productNumber));
			mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String replyStr = responseInfo.result;
							updateReplyAnalyse(replyStr);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(ShopCartActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					});
		}

		/**
		 * Only status 1 produces a toast showing statusMsg; myDismissDialog checks isShowing
		 * first, so calling it here with no dialog open is harmless.
		 */
		private void updateReplyAnalyse(String replyStr) {
			if (TextUtils.isEmpty(replyStr)) {
				myDismissDialog();
				Toast.makeText(ShopCartActivity.this, "返回数据为空",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(replyStr);
					int status = jsonObject.optInt("status");
					String statusMsg = (String) jsonObject.opt("statusMsg");
					if(status == 1){
						Toast.makeText(ShopCartActivity.this, statusMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * position and itemId are carried through to deleteReplyAnalyse so that the matching row
		 * and flag can be removed once the server answers.
		 */
		private void deleteCartItem(String cartId, final int position,
				final int itemId) {
			String URL = "http://www.shop.example/mobile.php?r=site/Cart_delete";
			HttpUtils mHttpUtils = new HttpUtils();
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.addBodyParameter("cart_id", cartId);
			mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String replyStr = responseInfo.result;
							deleteReplyAnalyse(replyStr, position, itemId);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(ShopCartActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					});
		}

		// status 为 0 表示删除成功
		private void deleteReplyAnalyse(String replyStr, int position,
				int itemId) {
			if (TextUtils.isEmpty(replyStr)) {
				myDismissDialog();
				Toast.makeText(ShopCartActivity.this, "返回数据为空",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(replyStr);
					int status = jsonObject.optInt("status");
					String statusMsg = (String) jsonObject.opt("statusMsg");
					// On success the row is removed by position and its flag by itemId, then the
					// list is redrawn; statusMsg is toasted whatever the status.
					if (status == 0) {
						cartList.remove(position);
						isCheckedMap.remove(itemId);
						mCartListAdapter.notifyDataSetChanged();
					}
					Toast.makeText(ShopCartActivity.this, statusMsg,
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	class ViewsHolder {
		@ViewInject(R.id.sel_item)
		public CheckBox selItem;
		@ViewInject(R.id.goods_img)
		private ImageView goodsImg;
		@ViewInject(R.id.goods_name)
		private TextView goodsName;
		@ViewInject(R.id.goods_price)
		private TextView goodsPrice;
		@ViewInject(R.id.del_goods)
		private Button delGoods;
		@ViewInject(R.id.add_goods)
		private Button addGoods;
		@ViewInject(R.id.buy_count)
		private TextView buyCount;
		@ViewInject(R.id.del_item)
		private Button delItem;
	}

	/**
	 * Shared by the back, select-all and order buttons and dispatched on the clicked view's id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_cart:
				myFinish();
				break;
			case R.id.sel_all:
				boolean isChecked = selAll.isChecked();
				Set<Integer> set = isCheckedMap.keySet();
				Iterator<Integer> iterator = set.iterator();
				// Checking all sets every flag and the count but adds nothing to the total here;
				// redrawing through notifyDataSetChanged makes getView add each checked row
				// missing from cartidList.
				if (isChecked) {
					while (iterator.hasNext()) {
						Integer keyId = iterator.next();
						isCheckedMap.put(keyId, true);
					}
					selCheckedCount = cartList.size();
				} else {
					// Unchecking all clears the flags, count, total and selected ids together, so
					// the display shows a total of 0.0.
					while (iterator.hasNext()) {
						Integer keyId = iterator.next();
						isCheckedMap.put(keyId, false);
					}
					selCheckedCount = 0;
					buyTotalProductPrice = 0f;
			        BigDecimal bd = new BigDecimal(buyTotalProductPrice);
					float totalShouldPay = bd.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					hjShow.setText(hejiText + "¥" + totalShouldPay);
					cartidList.clear();
				}
				if (mCartListAdapter != null) { // 购物车还没加载出来时没有适配器
					mCartListAdapter.notifyDataSetChanged();
				}
				
				
				break;
			case R.id.order_ok:
				// With nothing selected the button does nothing; otherwise the id list is passed
				// as a Serializable extra named cartid_list.
				if(cartidList.size() != 0){
					Intent confirmIntent = new Intent(ShopCartActivity.this,ConfirmOrderActivity.class);
					confirmIntent.putExtra("cartid_list", cartidList);
					startActivity(confirmIntent);					
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Closes this screen through MyApplication's activity list by class rather than calling finish
	 * directly.
	 */
	private void myFinish() {
		myApplication.finishSingleActivityByClass(getClass());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			myFinish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
