/*
 * Shows the account's orders in a pull-to-refresh list split into five tabs, and lets the user pay
 * for, confirm receipt of, open or delete an order. Checking a tab calls getHttpOrderList with a
 * type filter. That call wires a refresh item and a paging item whose get() callbacks post to the
 * server through httpRequestOrderList and fill newData via orderListReplyAnalyse. Their update()
 * callbacks then move newData into oldData, the only list OrderListAdapter reads, while
 * pager_index and newData are shared by both items and reset or advanced before each request. Row
 * actions send their own requests and, on success, click another tab or remove the row so the list
 * shows the new state.
 */
package com.jalvelor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
import com.ab.view.AbPullToRefreshListView;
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
import com.jalvelor.tools.AlipayDemo;
import com.jalvelor.tools.Utils;
import com.jalvelor.tools.YuEOrXiaoFeiQuanPay;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends Activity {
	/**
	 * Handles the title-bar buttons: back closes the screen, and search only shows a short toast.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.search_btn:
				Toast.makeText(MyOrderActivity.this, "搜索", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};
	private AbPullToRefreshListView orderList;
	/**
	 * Filled in initViews from the RadioGroup's children in layout order. Indexes 0 to 4 must
	 * match the all, pending payment, pending shipment, pending receipt and pending evaluation
	 * tabs, because setClickPagerTextColor and the tab clicks below index into this array.
	 */
	private RadioButton[] radioButtons = null;
	private RadioGroup radioGroup;
	/**
	 * Tab whose text is currently highlighted; null until the first tab is chosen.
	 */
	private RadioButton currentRadioButton;
	/**
	 * Each tab change reloads the list with a type filter and then highlights the tab at the
	 * matching index. The filter is the empty string for all orders and "1" to "4" for the pending
	 * states.
	 */
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.order_all:
				getHttpOrderList("");
				setClickPagerTextColor(0);
				break;
			case R.id.order_pending_payment:
				getHttpOrderList("1");
				setClickPagerTextColor(1);
				break;
			case R.id.order_pending_shipped:
				getHttpOrderList("2");
				setClickPagerTextColor(2);
				break;
			case R.id.order_pending_receiving:
				getHttpOrderList("3");
				setClickPagerTextColor(3);
				break;
			case R.id.order_pending_evaluation:
				getHttpOrderList("4");
				setClickPagerTextColor(4);
				break;
			default:
				break;
			}
		}
	};
	private OrderListAdapter mOrderListAdapter;
	private AbHttpQueue mAbHttpQueue;
	private AbHttpItem refreshAbHttpItem;
	private AbHttpItem pageAbHttpItem;
	/**
	 * Rows parsed from the latest reply; filled by orderListReplyAnalyse and cleared before every
	 * request.
	 */
	private List<HashMap<String, Object>> newData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows the adapter shows. After a refresh, newData replaces them; after each further page,
	 * newData is appended to them.
	 */
	private List<HashMap<String, Object>> oldData = new ArrayList<HashMap<String, Object>>();
	/**
	 * One-based page number sent with each request; reset to 1 on refresh and advanced before each
	 * page load.
	 */
	private int pager_index = 1;
	/**
	 * Page size, sent as the rows parameter.
	 */
	private String ROWS = "10";
	/**
	 * One confirmation dialog is shared by confirm receipt and delete. Each click replaces its
	 * positive listener, so confirming always acts on the order that was clicked last.
	 */
	private DoubleButtonsDialog mDoubleButtonsDialog;
	String orderPendingPaymentStr;
	String orderPendingShippedStr;
	String orderPendingReceivingStr;
	String orderPendingEvaluationStr;
	String confirmReceiving;
	private MyAccount myAccount;
	private ProgressDialog mProgressDialog;
	private Button backBtn;
	private Button searchBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_layout);
		initViews();

	}

	private void initViews() {
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(mOnClickListener);
		searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(mOnClickListener);
		orderList = (AbPullToRefreshListView) findViewById(R.id.order_list);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
		// Sized from the child count, so the cast below needs every child of the group to be a
		// RadioButton.
		radioButtons = new RadioButton[radioGroup.getChildCount()];
		for (int i = 0; i < radioButtons.length; i++) {
			radioButtons[i] = (RadioButton) radioGroup.getChildAt(i);
		}

		orderPendingPaymentStr = getResources().getString(
				R.string.order_pending_payment);
		orderPendingShippedStr = getResources().getString(
				R.string.order_pending_shipped);
		orderPendingReceivingStr = getResources().getString(
				R.string.order_pending_receiving);
		orderPendingEvaluationStr = getResources().getString(
				R.string.order_pending_evaluation);

		confirmReceiving = getResources().getString(R.string.confirm_receiving);

		// Shown at the start of each list load and closed through myDismissDialog.
		mProgressDialog = new ProgressDialog(this);
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);

		mDoubleButtonsDialog = DialogFactory
				.newDoubleButtonsDialog(this, -1);
		// Not cancelable, so the user must choose one of its two buttons.
		mDoubleButtonsDialog.setCancelable(false);

		myAccount = ((MyApplication) getApplication()).getMyAccount();

		// The launching intent's action picks the first tab. performClick checks that radio, which
		// fires mOnCheckedChangeListener and starts the first load. Only the three listed actions
		// are mapped; any other value leaves no tab checked and nothing loaded.
		Intent mIntent = getIntent();
		String action = mIntent.getStringExtra("action");
		if (action.equals("order_all")) {
			radioButtons[0].performClick();
		} else if (action.equals("order_pending_payment")) {
			radioButtons[1].performClick();
		} else if (action.equals("order_pending_shipped")) {
			radioButtons[2].performClick();
		}

	}

	/**
	 * Builds a fresh adapter and a new pair of queue items each time a tab is chosen, so refresh
	 * and paging always request the type captured here.
	 */
	private void getHttpOrderList(final String type) {
		mProgressDialog.show();
		mAbHttpQueue = AbHttpQueue.getInstance();

		refreshAbHttpItem = new AbHttpItem();
		pageAbHttpItem = new AbHttpItem();

		refreshAbHttpItem.callback = new AbHttpCallback() {

			@Override
			public void update() {
				// Whatever the refresh just read replaces everything shown, then the list is told
				// the refresh is done.
				oldData.clear();
				oldData.addAll(newData);
				orderList.onRefreshComplete();
			}

			@Override
			public void get() {
				// Starts over at page 1 and clears newData so that only the reply to this request
				// is added.
				pager_index = 1;
				newData.clear();
				httpRequestOrderList(type);
			}
		};
		pageAbHttpItem.callback = new AbHttpCallback() {

			@Override
			public void update() {
				// An empty page reports 0 to the list; otherwise the page is appended to oldData
				// and 1 is reported.
				if (newData.size() == 0) {
					orderList.onScrollComplete(0);
				} else {
					oldData.addAll(newData);
					orderList.onScrollComplete(1);
				}
			}

			@Override
			public void get() {
				// Advances before requesting, so the first scroll after a refresh asks for page 2.
				pager_index++;
				newData.clear();
				httpRequestOrderList(type);
			}
		};

		// A new adapter over oldData, attached before the refresh starts.
		mOrderListAdapter = new OrderListAdapter();
		orderList.setAdapter(mOrderListAdapter);

		orderList.setRefreshItem(refreshAbHttpItem);
		orderList.setScrollItem(pageAbHttpItem);
		// Starts the refresh item, whose get() loads page 1 for this filter.
		mAbHttpQueue.downloadBeforeClean(refreshAbHttpItem);
	}

	/**
	 * Posts uid, type, rows and page, then blocks in sendSync until the reply string is read and
	 * hands it to orderListReplyAnalyse. A send failure dismisses the progress dialog and toasts
	 * the message; encoding and read errors are only printed.
	 */
	private void httpRequestOrderList(String type) {
		String URL = "http://www.shop.example/mobile.php?r=site/order_list_test";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("uid", myAccount.userId);
		mRequestParams.addBodyParameter("type", type);
		mRequestParams.addBodyParameter("rows", ROWS);
		mRequestParams.addBodyParameter("page", String.valueOf(pager_index));
		String result = "";
		try {
			result = mHttpUtils
					.sendSync(HttpRequest.HttpMethod.POST, URL, mRequestParams)
					.readString();
			orderListReplyAnalyse(result);
		} catch (HttpException e) {
			myDismissDialog();
			Utils.toastOnUiThread(MyOrderActivity.this, e.getMessage());
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses a reply holding status and root.data[], and appends one map per order to newData. The
	 * maps use the same keys that getView and the detail screen read. An empty reply toasts and
	 * dismisses the dialog; a non-zero status adds nothing.
	 */
	private void orderListReplyAnalyse(String replyStr) {
		if (TextUtils.isEmpty(replyStr)) {
			myDismissDialog();
			Utils.toastOnUiThread(MyOrderActivity.this, "返回数据为空");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				// optInt gives 0 when status is missing, so a reply without it is handled like
				// success.
				int status = jsonObject.optInt("status");
				if (status == 0) {
					JSONObject rJSONObject = jsonObject.optJSONObject("root");
					if (rJSONObject == null) {
						return;
					}
					JSONArray dJSONArray = rJSONObject.optJSONArray("data");
					// A missing data array, or a field of another type cast to String, throws
					// here; the catch below still dismisses the dialog.
					for (int i = 0; i < dJSONArray.length(); i++) {
						JSONObject dJSONObject = dJSONArray.optJSONObject(i);
						String place_order = (String) dJSONObject
								.opt("place_order");
						// optDouble gives NaN for a missing price, and optInt below gives 0 for a
						// missing count.
						double totalprice = dJSONObject
								.optDouble("totalprice");
						String paytype = (String) dJSONObject.opt("paytype");
						String process = (String) dJSONObject.opt("process");
						String image = (String) dJSONObject.opt("image");
						String shop_name = (String) dJSONObject
								.opt("shop_name");
						String product_name = (String) dJSONObject
								.opt("product_name");
						String created = (String) dJSONObject.opt("created");
						String procince_name = (String) dJSONObject
								.opt("procince_name");
						String city_name = (String) dJSONObject
								.opt("city_name");
						String district_name = (String) dJSONObject
								.opt("district_name");
						String address_street = (String) dJSONObject
								.opt("address_street");
						String address_username = (String) dJSONObject
								.opt("address_username");
						String address_phonenum = (String) dJSONObject
								.opt("address_phonenum");
						int num = dJSONObject.optInt("num");

						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("place_order", place_order);
						// Stored as a boxed Double; getView casts it back to Double, so this key
						// must keep that type.
						dataMap.put("totalprice", totalprice);
						dataMap.put("paytype", paytype);
						dataMap.put("process", process);
						dataMap.put("image", image);
						dataMap.put("shop_name", shop_name);
						dataMap.put("product_name", product_name);
						dataMap.put("created", created);
						dataMap.put("procince_name", procince_name);
						dataMap.put("city_name", city_name);
						dataMap.put("district_name", district_name);
						dataMap.put("address_street", address_street);
						dataMap.put("address_username", address_username);
						dataMap.put("address_phonenum", address_phonenum);
						// Stored as an Integer for the cast in getView.
						dataMap.put("num", num);
						newData.add(dataMap);
					}
				}
				myDismissDialog();
			} catch (Exception e) {
				myDismissDialog();
				e.printStackTrace();
			}

		}

	}

	/**
	 * Checks isShowing first so it can be called from every exit path, including ones reached
	 * after the dialog has already closed.
	 */
	private void myDismissDialog() {
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Puts the previous tab back to dark text and highlights the tab at indext. For example,
	 * indext 2 recolors radioButtons[2] and remembers it so the next switch can restore it.
	 */
	private void setClickPagerTextColor(int indext) {
		RadioButton mRadioButton = radioButtons[indext];
		if (currentRadioButton != null) {
			currentRadioButton.setTextColor(Color.rgb(37, 37, 36));
		}
		mRadioButton.setTextColor(Color.rgb(255, 48, 0));
		currentRadioButton = mRadioButton;
	}

	/**
	 * View holder whose fields ViewUtils.inject fills by id from the my_order_item layout. It is
	 * kept as the row's tag, so recycled rows skip the lookups.
	 */
	class HolderViews {
		@ViewInject(R.id.order_item_btn)
		private View orderItemBtn;
		@ViewInject(R.id.product_img)
		private ImageView productImg;
		@ViewInject(R.id.product_name)
		private TextView productName;
		@ViewInject(R.id.shop_name)
		private TextView shopName;
		@ViewInject(R.id.product_price)
		private TextView productPrice;
		@ViewInject(R.id.order_status)
		private TextView orderStatus;
		@ViewInject(R.id.del_order_btn)
		private ImageButton delOrderBtn;
		@ViewInject(R.id.product_count)
		private TextView productCount;
	}

	/**
	 * Binds each entry of oldData to a row. The order's process and paytype decide the status text
	 * and the action its status button runs.
	 */
	private class OrderListAdapter extends BaseAdapter {
		/**
		 * After a successful AlipayDemo payment, clicks the tab at index 2, which reloads that
		 * list. A RadioButton ignores clicks while it is already checked, so nothing reloads if
		 * that tab is current.
		 */
		private AlipayDemo.OnPayResultListener mOnPayResultListener = new AlipayDemo.OnPayResultListener() {

			@Override
			public void onPaySuccess() {
				radioButtons[2].performClick();
			}

			@Override
			public void onPayfailure() {

			}
		};
		/**
		 * Result of payments started through mYuEOrXiaoFeiQuanPay. Both outcomes dismiss the
		 * progress dialog first.
		 */
		private YuEOrXiaoFeiQuanPay.OnYeOrXfqPayResultListener mOnYeOrXfqPayResultListener = new YuEOrXiaoFeiQuanPay.OnYeOrXfqPayResultListener() {

			@Override
			public void onPaySuccess() {
				myDismissDialog();
				radioButtons[2].performClick();
			}

			@Override
			public void onPayfailure(String statusMsg) {
				myDismissDialog();
				Toast.makeText(MyOrderActivity.this, statusMsg,
						Toast.LENGTH_SHORT).show();
			}
		};

		YuEOrXiaoFeiQuanPay mYuEOrXiaoFeiQuanPay;

		/**
		 * Created once per adapter, bound to the current account id and to the listener above.
		 */
		public OrderListAdapter() {
			mYuEOrXiaoFeiQuanPay = new YuEOrXiaoFeiQuanPay(MyOrderActivity.this,
					myAccount.userId);
			mYuEOrXiaoFeiQuanPay
					.setOnYeOrXfqPayResultListener(mOnYeOrXfqPayResultListener);
		}

		@Override
		public int getCount() {
			return oldData.size();
		}

		@Override
		public Object getItem(int position) {
			return oldData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each process branch below sets the delete button, the status
			// text and its enabled state again instead of keeping the previous row's values.
			HolderViews mHolderViews;
			if (convertView == null) {
				mHolderViews = new HolderViews();
				convertView = LayoutInflater.from(MyOrderActivity.this)
						.inflate(R.layout.my_order_item, null);
				ViewUtils.inject(mHolderViews, convertView);
				convertView.setTag(mHolderViews);
			} else {
				mHolderViews = (HolderViews) convertView.getTag();
			}
			final HashMap<String, Object> dataMap = oldData.get(position);
			final String placeOrder = (String) dataMap.get("place_order");
			// The price is narrowed to float and rounded half up to two places for both display
			// and payment. For example, 12.345 becomes the float 12.345000267..., which rounds to
			// 12.35 and shows as ¥12.35.
			final double totalprice = ((Double) dataMap.get("totalprice"))
					.floatValue();
			final String paytype = (String) dataMap.get("paytype");
			String process = (String) dataMap.get("process");
			String image = (String) dataMap.get("image");
			String shop_name = (String) dataMap.get("shop_name");
			final String productName = (String) dataMap.get("product_name");
			int num = (Integer) dataMap.get("num");
			final float totalPricef = new BigDecimal((float) totalprice)
					.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

			mHolderViews.productPrice.setText("¥" + totalPricef);

			final String weixinType = getResources().getString(
					R.string.weixin_type);
			final String alipayType = getResources().getString(
					R.string.alipay_type);
			final String bankPayType = getResources().getString(
					R.string.bank_pay_type);
			final String overPayType = getResources().getString(
					R.string.over_pay_type);
			final String xianfeiquanPayType = getResources().getString(
					R.string.xianfeiquan_pay_type);
			mHolderViews.shopName.setText(shop_name);

			// process is matched by its last character. Ending in 1 marks an unpaid order: it can
			// be deleted, and its status button is labelled by paytype, e.g. "4" appends the
			// over_pay_type text in parentheses.
			if (process.endsWith("1")) {
				mHolderViews.orderStatus.setEnabled(true);
				mHolderViews.delOrderBtn.setVisibility(View.VISIBLE);
				// An empty paytype shows the plain pending-payment text without the styled suffix.
				if (paytype.equals("")) {
					mHolderViews.orderStatus.setText(orderPendingPaymentStr);
				} else if (paytype.equals("1") || paytype.equals("2")) {
					String statusStr = orderPendingPaymentStr + "("
							+ alipayType + ")";
					setOrderStatusShow(mHolderViews.orderStatus, statusStr);
				} else if (paytype.equals("3")) {
					String statusStr = orderPendingPaymentStr + "("
							+ bankPayType + ")";
					setOrderStatusShow(mHolderViews.orderStatus, statusStr);
				} else if (paytype.equals("4")) {
					String statusStr = orderPendingPaymentStr + "("
							+ overPayType + ")";
					setOrderStatusShow(mHolderViews.orderStatus, statusStr);
				} else if (paytype.equals("6")) {
					String statusStr = orderPendingPaymentStr + "("
							+ xianfeiquanPayType + ")";
					setOrderStatusShow(mHolderViews.orderStatus, statusStr);
				} else if (paytype.equals("8")) {
					String statusStr = orderPendingPaymentStr + "("
							+ weixinType + ")";
					setOrderStatusShow(mHolderViews.orderStatus, statusStr);
				}

				mHolderViews.orderStatus
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String totalPayStr = String.valueOf(totalPricef);
								String productNameStr = "";
								// Names over 512 characters are cut to their first 507 plus "...",
								// 510 in all, before they are passed to the payment call.
								if (productName.length() > 512) {
									productNameStr = productName.substring(0,
											507) + "...";
								} else {
									productNameStr = productName;
								}
								// paytype picks the payment path. "1" or "2" goes through
								// AlipayDemo with strings built from the order id, the name and
								// the rounded price; "4" and "6" go through userYeOrXfqPay.
								if (paytype.equals("1") || paytype.equals("2")) {
									AlipayDemo mAlipayDemo = new AlipayDemo(
											MyOrderActivity.this);
									mAlipayDemo
											.setOnPayResultListener(mOnPayResultListener);
									mAlipayDemo.setPay("先创订单-" + placeOrder,
											productNameStr, totalPayStr, "p"
													+ placeOrder);
								} else if (paytype.equals("3")) {

								} else if (paytype.equals("4")) {
									userYeOrXfqPay("4", placeOrder);
								} else if (paytype.equals("6")) {
									userYeOrXfqPay("6", placeOrder);
								} else if (paytype.equals("8")) {

								}
							}
						});
			} else if (process.endsWith("2")) {
				// Ending in 2: no delete, and the status button is disabled, so a click listener
				// left by a recycled row cannot fire.
				mHolderViews.delOrderBtn.setVisibility(View.GONE);
				mHolderViews.orderStatus.setEnabled(false);
				mHolderViews.orderStatus.setText(orderPendingShippedStr);
			} else if (process.endsWith("3")) {
				mHolderViews.delOrderBtn.setVisibility(View.GONE);
				mHolderViews.orderStatus.setEnabled(true);
				mHolderViews.orderStatus.setText(confirmReceiving);

				mHolderViews.orderStatus
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mDoubleButtonsDialog.setHint(confirmReceiving
										+ "?");
								mDoubleButtonsDialog.show();
								mDoubleButtonsDialog
										.setOnPositiveClickListener(new DialogFactory.OnPositiveClickListener() {

											@Override
											public void onPositiveClick() {
												confirmReceivingHttp(placeOrder);
											}
										});
							}
						});
			} else if (process.endsWith("4")) {
				// Ending in 4: disabled pending-evaluation text with no delete button.
				mHolderViews.delOrderBtn.setVisibility(View.GONE);
				mHolderViews.orderStatus.setEnabled(false);
				mHolderViews.orderStatus.setText(orderPendingEvaluationStr);
			}

			BitmapUtils mBitmapUtils = new BitmapUtils(MyOrderActivity.this);
			// image is the string from the reply, loaded into the row's ImageView by BitmapUtils.
			mBitmapUtils.display(mHolderViews.productImg, image);
			mHolderViews.productName.setText(productName);
			mHolderViews.productCount.setText("共" + num + "件商品，合计：");

			// Opens OrderDetailActivity with a one-element list holding this row's map. Its values
			// are Strings, a Double and an Integer, so the whole list is Serializable and can
			// travel as an extra.
			mHolderViews.orderItemBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<HashMap<String, Object>> productList = new ArrayList<HashMap<String, Object>>();
					productList.add(dataMap);
					Intent intent = new Intent(MyOrderActivity.this,
							OrderDetailActivity.class);
					intent.putExtra("product_list", productList);
					startActivity(intent);
				}
			});
			// The delete button is visible only for unpaid rows. Confirming calls delNotPayOrder
			// with this row's position, so the row can be removed on success.
			mHolderViews.delOrderBtn
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String hintString = getResources().getString(
									R.string.goods_del_text);
							mDoubleButtonsDialog.setHint(hintString + "?");
							mDoubleButtonsDialog.show();
							mDoubleButtonsDialog
									.setOnPositiveClickListener(new DialogFactory.OnPositiveClickListener() {

										@Override
										public void onPositiveClick() {
											delNotPayOrder(placeOrder, position);
										}
									});
						}
					});
			return convertView;
		}

		/**
		 * Colors green and shrinks to 11dp everything after the first three characters of
		 * statusStr. When the pending-payment text is three characters long, that styled part is
		 * exactly the parenthesized pay method.
		 */
		private void setOrderStatusShow(TextView mTextView, String statusStr) {
			SpannableStringBuilder builder = new SpannableStringBuilder(
					statusStr);
			ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.rgb(5,
					165, 50));
			AbsoluteSizeSpan fontSizeSpan = new AbsoluteSizeSpan(11, true);
			builder.setSpan(fontSizeSpan, 3, statusStr.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			builder.setSpan(greenSpan, 3, statusStr.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mTextView.setText(builder);
		}

		/**
		 * Forwards the pay type and order id to mYuEOrXiaoFeiQuanPay; the result arrives at
		 * mOnYeOrXfqPayResultListener.
		 */
		private void userYeOrXfqPay(String payType, String placeOrder) {
			mYuEOrXiaoFeiQuanPay.setUserYeOrXfqPay(payType, placeOrder, 1);
		}

		/**
		 * Posts uid and order id asynchronously. The callback parses the reply on success and
		 * toasts the message on failure.
		 */
		private void confirmReceivingHttp(String placeOrder) {
			String URL = "http://www.shop.example/mobile.php?r=site/Tocomf";
			HttpUtils mHttpUtils = new HttpUtils();
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.addBodyParameter("uid", myAccount.userId);
			mRequestParams.addBodyParameter("place_order", placeOrder);
			mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String replyStr = responseInfo.result;
							confirmReceivingReplyAnalyse(replyStr);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(MyOrderActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					});
		}

		/**
		 * Status 0 means the receipt was confirmed, so the tab at index 4 is clicked, which
		 * reloads that list if it was not already checked. Any other status shows the server's
		 * statusMsg.
		 */
		private void confirmReceivingReplyAnalyse(String replyStr) {
			if (TextUtils.isEmpty(replyStr)) {
				Toast.makeText(MyOrderActivity.this, "返回数据为空",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(replyStr);
					int status = jsonObject.optInt("status");
					String statusMsg = (String) jsonObject.opt("statusMsg");
					if (status == 0) {
						radioButtons[4].performClick();
					} else {
						Toast.makeText(MyOrderActivity.this, statusMsg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		/**
		 * Posts the delete request and carries position through to the reply handler.
		 */
		private void delNotPayOrder(String placeOrder, final int position) {
			String URL = "http://www.shop.example/mobile.php?r=site/order_del";
			HttpUtils mHttpUtils = new HttpUtils();
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.addBodyParameter("uid", myAccount.userId);
			mRequestParams.addBodyParameter("place_order", placeOrder);
			mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String replyStr = responseInfo.result;
							delNotPayPrderReplyAnalyse(replyStr, position);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(MyOrderActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					});
		}

		/**
		 * On status 0, removes the row at the position captured when it was bound and redraws the
		 * list. statusMsg is toasted whatever the status was.
		 */
		private void delNotPayPrderReplyAnalyse(String replyStr, int position) {
			if (TextUtils.isEmpty(replyStr)) {
				Toast.makeText(MyOrderActivity.this, "返回数据为空",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(replyStr);
					int status = jsonObject.optInt("status");
					String statusMsg = (String) jsonObject.opt("statusMsg");
					if (status == 0) {
						oldData.remove(position);
						mOrderListAdapter.notifyDataSetChanged();
					}
					Toast.makeText(MyOrderActivity.this, statusMsg,
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
