/*
 * Shows a VIP earnings screen: a header with earnings totals fetched asynchronously, above a
 * pull-to-refresh list of per-member earnings rows fetched page by page. Two queue items drive the
 * list. The refresh item resets to page 1 and refetches the header and the first page, while the
 * page item fetches the next page. Each item's get() fills newData through a blocking request, and
 * its update() then commits newData into oldData, the only list the adapter reads. pager_index,
 * currentLev1VipMemId and isLoadFailed are shared across these calls, so a failed request can
 * restore the previous page and grouping state, and a successful balance transfer in the header
 * queues a refresh.
 */
package com.jalvelor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
import com.ab.view.AbPullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvelor.activity.MyCommissionActivity;
import com.jalvelor.activity.R;
import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;
import com.jalvelor.tools.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * VIP收益页：Fragment
 * 
 *
 */
public class VipIncomeFragment extends BaseFragment {
	
	private MyCommissionActivity mMyCommissionActivity;
	private View layout;
	private AbPullToRefreshListView containerList;
	/**
	 * Rows gathered by the request in progress; they reach the adapter only when an update()
	 * callback copies them into oldData, so a half-parsed page is never displayed.
	 */
	private List<HashMap<String,Object>> newData = new ArrayList<HashMap<String,Object>>();
	/**
	 * Rows the adapter displays; only the two update() callbacks change this list.
	 */
	private List<HashMap<String,Object>> oldData = new ArrayList<HashMap<String,Object>>();
	private ProgressDialog mProgressDialog;
	private MyAccount myAccount;
	/**
	 * 1-based page number sent as the page parameter; the page item increments it before
	 * requesting and undoes that on failure.
	 */
	private int pager_index = 1;
	private AbHttpItem refreshAbHttpItem;
	private AbHttpItem pageAbHttpItem ;
	private AbHttpQueue mAbHttpQueue;
	private VipIncomeListAdapter mVipIncomeListAdapter;
	private VipShouyiHeadItem mVipShouyiHeadItem;
	/**
	 * Level-1 member id of the last parsed row, kept across pages so that grouping continues over
	 * a page boundary; a refresh resets it to empty before refetching.
	 */
	private String currentLev1VipMemId = "";
	private boolean isLoadFailed;//本次请求失败，列表保留已显示的数据

	@Override
	public void onFirstShow() {
		// Relies on onAttach and onCreateView having already set mMyCommissionActivity, myAccount
		// and layout; the dialog shown here is dismissed on the detail request's paths.
		mProgressDialog = new ProgressDialog(mMyCommissionActivity);
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);
		mProgressDialog.show();
		
		containerList = (AbPullToRefreshListView) layout.findViewById(R.id.container_list);
		mVipShouyiHeadItem = new VipShouyiHeadItem(mMyCommissionActivity,myAccount);
		mVipShouyiHeadItem.setOnOverTransfersListener(mOnOverTransfersListener);
		containerList.addHeaderView(mVipShouyiHeadItem);
		
		mAbHttpQueue = AbHttpQueue.getInstance();
		
		refreshAbHttpItem = new AbHttpItem();
		pageAbHttpItem = new AbHttpItem();
		
		refreshAbHttpItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				// Replaces rather than appends, because a refresh restarts at page 1.
				if (!isLoadFailed) {
					oldData.clear();
					oldData.addAll(newData);
				}
				containerList.onRefreshComplete();
			}
			@Override
			public void get() {
				// Saves the shown state before resetting so a failed refresh can put it back; e.g.
				// with 3 pages shown and a failed refresh, pager_index returns to 3 and the next
				// scroll asks for page 4, not page 2.
				int shownPages = pager_index;
				String shownLev1VipMemId = currentLev1VipMemId;
				pager_index = 1;
				newData.clear();
				currentLev1VipMemId = "";
				// The header request is asynchronous and never touches isLoadFailed, so only the
				// detail request below decides whether this refresh failed.
				getVipIncomeHeadItem();
				getHttpVipIncome();
				if (isLoadFailed) {
					pager_index = shownPages;
					currentLev1VipMemId = shownLev1VipMemId;
				}
			}
		};
		
		pageAbHttpItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				// Three outcomes: a failure leaves the list as it is, an empty successful page
				// reports the end, and otherwise the rows are appended after those already shown.
				if (isLoadFailed) {
					// 不是没有更多数据: 不报告到底, 下拉刷新后可再加载这一页
				} else if (newData.size() == 0) {
					containerList.onScrollComplete(0);//没有更多数据了
				}else{
					oldData.addAll(newData);
					containerList.onScrollComplete(1);//有数据，所以这里为1
				}
			}
			@Override
			public void get() {
				// Advances before the request so the page parameter names the next page; e.g. with
				// pages 1 and 2 shown it asks for 3, and on failure drops back to 2 so the same
				// page is asked for again.
				pager_index++;
				newData.clear();
				getHttpVipIncome();
				if (isLoadFailed) pager_index--;
			}
		};

		mVipIncomeListAdapter = new VipIncomeListAdapter();
		containerList.setAdapter(mVipIncomeListAdapter);
		containerList.setRefreshItem(refreshAbHttpItem);
		containerList.setScrollItem(pageAbHttpItem);
		mAbHttpQueue.downloadBeforeClean(refreshAbHttpItem);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.vip_income_fragment_layout, null);
		return layout;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Caches the host activity and the account for the later lifecycle calls; the cast throws
		// unless the host is a MyCommissionActivity.
		mMyCommissionActivity = (MyCommissionActivity)getActivity();
		MyApplication mMyApplication = (MyApplication) mMyCommissionActivity.getApplication();
		myAccount = mMyApplication.getMyAccount();
	}

	/**
	 * 抓取网络数据VIP收益头部
	 **/
	private void getVipIncomeHeadItem(){
		String URL = "https://www.shop.example/mobile.php?r=site/Memberyj";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("uid", myAccount.userId);
		// Sent asynchronously; the reply goes to vipIncomeHeadItemReplyAnalyse, and a failure only
		// shows a toast and leaves the list state alone.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams, new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String replyStr = responseInfo.result;
				vipIncomeHeadItemReplyAnalyse(replyStr);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mMyCommissionActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}	
	
	/**
	 * VIP收益头部解析
	 ***/
	private void vipIncomeHeadItemReplyAnalyse(String replyStr){
		// Only status 0 with a root object updates the header; any other status is ignored without
		// a message, and parse errors are only logged.
		if(TextUtils.isEmpty(replyStr)){
			Toast.makeText(getContext(), "返回数据为空", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(replyStr);
			int status = jsonObject.optInt("status");
			if (status == 0) {
				JSONObject rJSONObject = jsonObject.optJSONObject("root");
				if(rJSONObject != null){
					// Each cast assumes the field arrives as a JSON string; a numeric value throws
					// ClassCastException, caught below, which leaves the header unchanged.
					String my_tol_vip_yj = (String)rJSONObject.opt("my_tol_vip_yj");
					String hav_tran_vip_yj = (String)rJSONObject.opt("hav_tran_vip_yj");
					String lev_vip_yj = (String)rJSONObject.opt("lev_vip_yj");
					String my_tol_xf_yj = (String)rJSONObject.opt("my_tol_xf_yj");
					String hav_tran_xf_yj = (String)rJSONObject.opt("hav_tran_xf_yj");
					String lev_xf_yj = (String)rJSONObject.opt("lev_xf_yj");
					String count = (String)rJSONObject.opt("count");
					String sumpriice = (String)rJSONObject.opt("sumpriice");
					
					HashMap<String,Object> dataMap = new HashMap<String,Object>();

					dataMap.put("my_tol_vip_yj", my_tol_vip_yj);
					dataMap.put("hav_tran_vip_yj", hav_tran_vip_yj);
					dataMap.put("lev_vip_yj", lev_vip_yj);
					dataMap.put("my_tol_xf_yj", my_tol_xf_yj);
					dataMap.put("hav_tran_xf_yj", hav_tran_xf_yj);
					dataMap.put("lev_xf_yj", lev_xf_yj);
					dataMap.put("count", count);
					dataMap.put("sumpriice", sumpriice);

					mVipShouyiHeadItem.refresh(dataMap);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		
	private void myDismissDialog(){
		// Guarded by isShowing because every detail load passes through here but only the first
		// one shows the dialog.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * 详单请求失败(在队列的工作线程上)：标记失败，并在主线程提示
	 */
	private void loadFailed(String msg){
		// Cleared at the start of getHttpVipIncome; the queue callbacks read it right after that
		// call returns.
		isLoadFailed = true;
		Utils.toastOnUiThread(mMyCommissionActivity, msg);
	}

	/**
	 * 抓取网络数据VIP收益详单
	 **/
	private void getHttpVipIncome(){
		String URL = "https://www.shop.example/mobile.php?r=site/Vipdetails";
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("uid", myAccount.userId);
		mRequestParams.addBodyParameter("page", String.valueOf(pager_index));
		// Cleared before each request so that a flag left by an earlier failure does not carry
		// over into this request's callbacks.
		isLoadFailed = false;
		try {
			// sendSync blocks until the reply arrives, which is why the get() callbacks can check
			// isLoadFailed straight after getHttpVipIncome returns.
			String result = mHttpUtils.sendSync(HttpRequest.HttpMethod.POST, URL, mRequestParams).readString();
			vipIncomeReplyAnalyse(result);
		} catch (HttpException e) {
			myDismissDialog();
			loadFailed(e.getMessage());
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			myDismissDialog();
			loadFailed(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			myDismissDialog();
			loadFailed(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 透过网络抓取的数据解析VIP收益详单
	 * @param replyStr：服务器返回值
	 */
	private void vipIncomeReplyAnalyse(String replyStr) {
		// Only an empty body counts as a failure; a status other than 0 or a missing root array is
		// treated as a successful empty page, which the page item reports as the end of the list.
		if(TextUtils.isEmpty(replyStr)){
			myDismissDialog();
			loadFailed("返回数据为空");
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(replyStr);
			int status = jsonObject.optInt("status");
			if (status == 0) {
				JSONArray rJSONArray = jsonObject.optJSONArray("root");
				if(rJSONArray == null){
					myDismissDialog();
					return;
				}
				for(int i = 0; i<rJSONArray.length(); i++){
					JSONObject rJSONObject = rJSONArray.optJSONObject(i);
					String member_id = (String)rJSONObject.opt("member_id");
					String user_name = (String)rJSONObject.opt("user_name");
					String lev1_vip_mem_id = (String)rJSONObject.opt("lev1_vip_mem_id");
					String lev1_vip_mem_name = (String)rJSONObject.opt("lev1_vip_mem_name");
					String lev1_vip_fx = (String)rJSONObject.opt("lev1_vip_fx");
					String lev2_vip_mem_id = (String)rJSONObject.opt("lev2_vip_mem_id");
					String lev2_vip_mem_name = (String)rJSONObject.opt("lev2_vip_mem_name");
					String lev2_vip_fx = (String)rJSONObject.opt("lev2_vip_fx");
					String lev3_vip_mem_id = (String)rJSONObject.opt("lev3_vip_mem_id");
					String lev3_vip_mem_name = (String)rJSONObject.opt("lev3_vip_mem_name");
					String lev3_vip_fx = (String)rJSONObject.opt("lev3_vip_fx");
					
					String member01Str;
					
					// Example: rows whose level-1 ids are A, A, B get name plus amount, name only,
					// then name plus amount; because currentLev1VipMemId survives between pages, a
					// page that begins with A after a page that ended with A shows only the name.
					if(currentLev1VipMemId.equals(lev1_vip_mem_id)){
						//与上一条的一级成员相同时只显示名称，一级成员变了才附上其分销金额
						member01Str = lev1_vip_mem_name;
					}else{
						member01Str = lev1_vip_mem_name + lev1_vip_fx;
					}
					currentLev1VipMemId = lev1_vip_mem_id;
					
					HashMap<String,Object> dataMap = new HashMap<String,Object>();

					dataMap.put("member_id", member_id);
					dataMap.put("user_name", user_name);
					dataMap.put("lev1_vip_mem_id", lev1_vip_mem_id);
					// The display string built above goes under the name key, while lev1_vip_fx
					// keeps the raw amount that the adapter adds into the group total.
					dataMap.put("lev1_vip_mem_name", member01Str);
					dataMap.put("lev1_vip_fx", lev1_vip_fx);
					dataMap.put("lev2_vip_mem_id", lev2_vip_mem_id);
					dataMap.put("lev2_vip_mem_name", lev2_vip_mem_name);
					dataMap.put("lev2_vip_fx", lev2_vip_fx);
					dataMap.put("lev3_vip_mem_id", lev3_vip_mem_id);
					dataMap.put("lev3_vip_mem_name", lev3_vip_mem_name);
					dataMap.put("lev3_vip_fx", lev3_vip_fx);

					newData.add(dataMap);
				}
			}
			myDismissDialog();
		}catch(Exception e){
			// A parse error is logged but not flagged as a failure, so any rows added before it
			// are still committed by update().
			myDismissDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Reads only oldData, so rows appear once an update() callback has committed them.
	 */
	private class VipIncomeListAdapter extends BaseAdapter{
		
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			View v = convertView;
			if(v == null){
				mViewHolder = new ViewHolder();
				LayoutInflater mLayoutInflater = LayoutInflater.from(mMyCommissionActivity);
				v = mLayoutInflater.inflate(R.layout.vip_income_list_item, null);
				ViewUtils.inject(mViewHolder, v);
				v.setTag(mViewHolder);
			}else{
				mViewHolder = (ViewHolder)v.getTag();
			}
			HashMap<String, Object> dataMap = oldData.get(position);
			String lev1VipMemName = (String) dataMap.get("lev1_vip_mem_name");
			String lev1VipFx = (String) dataMap.get("lev1_vip_fx");
			String lev2VipMemName = (String) dataMap.get("lev2_vip_mem_name");
			String lev2VipFx = (String) dataMap.get("lev2_vip_fx");
			String lev3VipMemName = (String) dataMap.get("lev3_vip_mem_name");
			String lev3VipFx = (String) dataMap.get("lev3_vip_fx");
			
			// Blank amounts count as 0 so that they parse and add to the total; e.g. amounts 1.5,
			// blank and 2 give a group total of 3.5.
			if(lev1VipFx.equals("")){
				lev1VipFx = "0";
			}
			if(lev2VipFx.equals("")){
				lev2VipFx = "0";
			}
			if(lev3VipFx.equals("")){
				lev3VipFx = "0";
			}
			
	    	float lev1VipFxFloat = Float.valueOf(lev1VipFx);
	    	float lev2VipFxFloat = Float.valueOf(lev2VipFx);
	    	float lev3VipFxFloat = Float.valueOf(lev3VipFx);
	    	float totalVipFx = lev1VipFxFloat + lev2VipFxFloat + lev3VipFxFloat;

	    	// Levels 2 and 3 show name plus amount, with a blank amount shown as 0, whereas the
	    	// level-1 text was already chosen during parsing.
	    	String member02Str = lev2VipMemName + lev2VipFx;
	    	String member03Str = lev3VipMemName + lev3VipFx;
			
			mViewHolder.groupEarnings.setText(String.valueOf(totalVipFx));
			mViewHolder.member01.setText(lev1VipMemName);
			mViewHolder.member02.setText(member02Str);
			mViewHolder.member03.setText(member03Str);
			return v;
		}
	}
	
    class ViewHolder {
    	@ViewInject(R.id.group_earnings)
        private TextView groupEarnings;
    	@ViewInject(R.id.member01)
        private TextView member01;
    	@ViewInject(R.id.member02)
        private TextView member02;
    	@ViewInject(R.id.member03)
        private TextView member03;
    }
    
    /**
     * Called by the header after a transfer reply; only a successful transfer queues a refresh,
     * which refetches both the header totals and the list.
     */
    private VipShouyiHeadItem.OnOverTransfersListener mOnOverTransfersListener = new VipShouyiHeadItem.OnOverTransfersListener() {
		
		@Override
		public void onResult(boolean isSuccess) {
			if(isSuccess){
				mAbHttpQueue.downloadBeforeClean(refreshAbHttpItem);
				mVipIncomeListAdapter.notifyDataSetChanged();
			}
		}
	};
}
