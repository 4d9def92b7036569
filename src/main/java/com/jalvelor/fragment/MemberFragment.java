/*
 * Shows one level of the user's referred members as a paged pull-to-refresh list, with a total and
 * a VIP count above it. The level number picks both the endpoint and the parser, and each parser
 * maps that level's reply keys onto one common set of row keys that the adapter reads. Two queue
 * items drive loading: the refresh item reloads page 1 and replaces the list, and the page item
 * fetches the next page and appends it. Each get() fills newData through a blocking request and
 * sets isLoadFailed. update() then copies newData into oldData, the list on screen, only when that
 * load did not fail. Header counts reach the views through mHandler.
 */
package com.jalvelor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
import com.ab.view.AbPullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvelor.activity.MemberListActivity;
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
 * 会员详情列表Tab
 */
public class MemberFragment extends BaseFragment {
	/**
	 * Inflated view; onFirstShow looks up the list and both header counters in it.
	 */
	private View layout;

	// 自定义
	private MemberListActivity mMemberListActivity;
	private AbHttpQueue mAbHttpQueue;
	private AbHttpItem refreshAbHttpItem;	// 获取网络数据对象
	/**
	 * Item run when the list is scrolled to its end; it loads the next page.
	 */
	private AbHttpItem pageAbHttpItem;
	private int mLevelType;					// 会员列表类型:0 第一级会员信息, 1 第二级会员信息, 2 第三级会员信息 
	private ProgressDialog mProgressDialog;
	/**
	 * Reset at the start of every request, so it describes only the latest one; parse errors and a
	 * non-zero status leave it false, and then count as a load with no rows.
	 */
	private boolean isLoadFailed;			// 本次请求失败，列表保留已显示的数据
	private MyAccount myAccount;
	
	// 控件引用
	private AbPullToRefreshListView memberList;
	private TextView totalMember;		// 用户总数
	private TextView vipTotalMember;	// VIP用户总数
	private MemberListAdapter mMemberListAdapter;
	
	// 自定义
	private List<HashMap<String, Object>> newData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows on screen; the adapter reads only this list.
	 */
	private List<HashMap<String, Object>> oldData = new ArrayList<HashMap<String, Object>>();
	/**
	 * 1-based page number sent to the server; after any get() it equals the last page loaded
	 * successfully.
	 */
	private int pager_index = 1;	// 默认第一页数据开始
	private String ROWS = "10";	// 默认返回10条数据
	
	/**
	 * For the fragment manager, which re-creates the fragment after a restore; onCreate takes the
	 * level back from the arguments.
	 */
	public MemberFragment(){
	}
	
	/**
	 * Stores the level in the arguments as well, so onCreate can restore it when the fragment is
	 * re-created.
	 */
	public MemberFragment(int levelType){
		mLevelType = levelType;
		Bundle args = new Bundle();
		args.putInt("levelType", levelType);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// getInt returns 0 for a missing key, which selects the first level.
			mLevelType = getArguments().getInt("levelType");
		}
	}
	
	@Override
	public void onFirstShow() {
		// Every parse and failure path dismisses this dialog, so it must exist before the first
		// request runs.
		mProgressDialog = new ProgressDialog(mMemberListActivity);
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);
		mProgressDialog.show();
		
		memberList = (AbPullToRefreshListView) layout.findViewById(R.id.menber_list);
		totalMember = (TextView) layout.findViewById(R.id.total_member);
		vipTotalMember = (TextView) layout.findViewById(R.id.vip_total_member);
		
		mAbHttpQueue = AbHttpQueue.getInstance();
		refreshAbHttpItem = new AbHttpItem();
		pageAbHttpItem = new AbHttpItem();
		
		refreshAbHttpItem.callback = new AbHttpCallback()
		{
			public void update()
			{
				//更新视图
				if (!isLoadFailed) {
					// A successful refresh replaces the whole list with page 1, even when that
					// page is empty; a failed one keeps what was shown.
					oldData.clear();
					oldData.addAll(newData);
				}
				// Reached whether or not the load failed, so the pull-down indicator always stops.
				memberList.onRefreshComplete();
			}

			public void get()
			{		
				//访问后台重新获取第一页数据
                int shownPages = pager_index;
                pager_index = 1;
                newData.clear();
                // Blocks until the reply is parsed, so isLoadFailed is already set for the check
                // below and for update().
                getHttpMenber();
                if (isLoadFailed) pager_index = shownPages;
			}
		};
		
		pageAbHttpItem.callback = new AbHttpCallback()
		{
			public void update()
			{
				//更新视图列表
                if(isLoadFailed){
                	// 不是没有更多数据: 不报告到底, 下拉刷新后可再加载这一页
                }else if(newData.size() == 0){
                	// onScrollComplete gets 0 when a page brings no rows, including a non-zero
                	// status or bad JSON, and 1 when rows were appended.
                	memberList.onScrollComplete(0);
                }else{
                	oldData.addAll(newData);
                	memberList.onScrollComplete(1);
                }
			}

			public void get()
			{				
				//访问后台获取追加数据
                pager_index += 1;
                newData.clear();
                getHttpMenber();
                if (isLoadFailed) pager_index -= 1;
			}
		};
		
		mMemberListAdapter = new MemberListAdapter();
		memberList.setAdapter(mMemberListAdapter);
        //设置下拉刷新事件完成要执行的对象
		memberList.setRefreshItem(refreshAbHttpItem);
		//设置滑动到底部要执行的对象
		memberList.setScrollItem(pageAbHttpItem);
		
		// The first fill goes through the refresh item, so it uses the same get() and update() as
		// a pull-down.
		mAbHttpQueue.downloadBeforeClean(refreshAbHttpItem);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.member_list_layout, container, false);
		return layout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Needs a MemberListActivity host; its application's account supplies the uid for every
		// request.
		mMemberListActivity = (MemberListActivity) getActivity();
		MyApplication mMyApplication = (MyApplication) mMemberListActivity.getApplication();
		myAccount = mMyApplication.getMyAccount();
	}
	
	/**
	 * Parsers post header counts here instead of setting the text views themselves from inside
	 * get().
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			HashMap<String, Object> headMap = (HashMap<String, Object>) msg.obj;
			String viptotal = (String) headMap.get("viptotal");
			String noviptotal = (String) headMap.get("noviptotal");
			
			// Missing or empty counts become "0"; for example viptotal "3" and noviptotal "7" show
			// 10 as the total and 3 as VIP.
			if(TextUtils.isEmpty(viptotal)){
				viptotal = "0";
			}
			
			if(TextUtils.isEmpty(noviptotal)){
				noviptotal = "0";
			}
			
			int viptotalInt = Integer.valueOf(viptotal);
			int noviptotalInt = Integer.valueOf(noviptotal);
			int totalMemberInt = viptotalInt + noviptotalInt;
			totalMember.setText(String.valueOf(totalMemberInt));
			vipTotalMember.setText(viptotal);
		};
	};
	
	private void getHttpMenber() {
		String URL;
		
		// Level 0 uses the first-level endpoint, 1 the second, and any other value the third; the
		// same test picks the parser below.
		if (mLevelType == 0) {
			URL = "http://www.shop.example/mobile.php?r=site/Memone";
		} else if (mLevelType == 1) {
			URL = "http://www.shop.example/mobile.php?r=site/Memtow";
		} else {
			URL = "http://www.shop.example/mobile.php?r=site/Memthere";
		}

		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("uid", myAccount.userId);
		mRequestParams.addBodyParameter("page", String.valueOf(pager_index));
		mRequestParams.addBodyParameter("rows", ROWS);
		// Cleared here so a failure from an earlier request does not carry into this one.
		isLoadFailed = false;
		try {
			// Synchronous: the calling get() waits for the reply and its parsing before it
			// returns.
			String result = mHttpUtils.sendSync(HttpRequest.HttpMethod.POST, URL, mRequestParams).readString();
			
			if(mLevelType == 0){
				memberReplyAnalyse(result);
			}else if(mLevelType == 1){
				memberReplyAnalyse01(result);
			}else{
				memberReplyAnalyse02(result);
			}
		} catch (HttpException e) {			
			// Transport or decoding errors mark the load failed, so update() keeps the rows
			// already shown.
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
	 * 第一级会员, 解析 网络请求 数据
	 * @param replyStr
	 */
	private void memberReplyAnalyse(String replyStr){
		// An empty reply counts as a failed load, while a parsed reply with a non-zero status just
		// adds no rows.
		if(TextUtils.isEmpty(replyStr)){
			myDismissDialog();
			loadFailed("返回数据为空");
		}else{
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				if(status == 0){
					JSONObject rJSONObject = jsonObject.optJSONObject("root");
					// No root object: returns with no rows and no header update, and the load is
					// not marked failed.
					if(rJSONObject == null){
						myDismissDialog();
						return;
					}
					// 头部数据
					String viptotal = (String) rJSONObject.opt("viptotal");
					String noviptotal = (String) rJSONObject.opt("noviptotal");
					
					HashMap<String, Object> headMap = new HashMap<String, Object>();
					headMap.put("viptotal", viptotal);
					headMap.put("noviptotal", noviptotal);
					Message msg = new Message();
					msg.obj = headMap;
					// Posted before the rows are read, so the counts still update if a row below
					// fails to parse.
					mHandler.sendMessage(msg);
					
					JSONArray rJSONArray = rJSONObject.optJSONArray("data");
					for(int i = 0; i< rJSONArray.length(); i++){
						JSONObject json = rJSONArray.optJSONObject(i);
						// First-level rows use nex_1_ keys and take the referrer from member_id
						// and username; all are stored under the shared keys the adapter reads.
						String nexMemberId = (String) json.opt("nex_1_member_id");
						String nexUserName = (String) json.opt("nex_1_username");
						String nexMobile = (String) json.opt("nex_1_mobile");
						String levId = (String) json.opt("lev_id");
						String nexIfVip = (String) json.opt("nex_1_if_vip");
						String nexIfVipDesc = (String) json.opt("nex_1_if_vip_desc");
						String parentId = (String) json.opt("member_id");
						String username = (String) json.opt("username");
						String nexRegTime = (String) json.opt("nex_1_reg_time");
						
						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("nex_member_id", nexMemberId);
						dataMap.put("nex_username", nexUserName);
						dataMap.put("nex_mobile", nexMobile);
						dataMap.put("lev_id", levId);
						dataMap.put("nex_if_vip", nexIfVip);
						dataMap.put("nex_if_vip_desc", nexIfVipDesc);
						dataMap.put("parent_id", parentId);
						dataMap.put("parent_name", username);
						dataMap.put("nex_reg_time", nexRegTime);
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
	 * 第二级会员, 解析 网络请求 数据
	 * @param replyStr
	 */
	private void memberReplyAnalyse01(String replyStr){
		if(TextUtils.isEmpty(replyStr)){
			myDismissDialog();
			loadFailed("返回数据为空");
		}else{
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				if(status == 0){
					JSONObject rJSONObject = jsonObject.optJSONObject("root");
					if(rJSONObject == null){
						myDismissDialog();
						return;
					}
					// 头部数据
					String viptotal = (String) rJSONObject.opt("viptotal");
					String noviptotal = (String) rJSONObject.opt("noviptotal");
					
					HashMap<String, Object> headMap = new HashMap<String, Object>();
					headMap.put("viptotal", viptotal);
					headMap.put("noviptotal", noviptotal);
					Message msg = new Message();
					msg.obj = headMap;
					mHandler.sendMessage(msg);
					
					JSONArray rJSONArray = rJSONObject.optJSONArray("data");
					for(int i = 0; i< rJSONArray.length(); i++){
						JSONObject json = rJSONArray.optJSONObject(i);
						// Same as the first-level parser, except the keys carry nex_2_ and the
						// referrer comes from parent_id and parent_name.
						String nexMemberId = (String) json.opt("nex_2_member_id");
						String nexUserName = (String) json.opt("nex_2_username");
						String nexMobile = (String) json.opt("nex_2_mobile");
						String levId = (String) json.opt("lev_id");
						String nexIfVip = (String) json.opt("nex_2_if_vip");
						String nexIfVipDesc = (String) json.opt("nex_2_if_vip_desc");
						String parentId = (String) json.opt("parent_id");
						String parentName = (String) json.opt("parent_name");
						String nexRegTime = (String) json.opt("nex_2_reg_time");
						
						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("nex_member_id", nexMemberId);
						dataMap.put("nex_username", nexUserName);
						dataMap.put("nex_mobile", nexMobile);
						dataMap.put("lev_id", levId);
						dataMap.put("nex_if_vip", nexIfVip);
						dataMap.put("nex_if_vip_desc", nexIfVipDesc);
						dataMap.put("parent_id", parentId);
						dataMap.put("parent_name", parentName);
						dataMap.put("nex_reg_time", nexRegTime);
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
	 * 第三级会员, 解析 网络请求 数据
	 * @param replyStr
	 */
	private void memberReplyAnalyse02(String replyStr){
		if(TextUtils.isEmpty(replyStr)){
			myDismissDialog();
			loadFailed("返回数据为空");
		}else{
			try {
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				if(status == 0){
					JSONObject rJSONObject = jsonObject.optJSONObject("root");
					if(rJSONObject == null){
						myDismissDialog();
						return;
					}
					// 头部数据
					String viptotal = (String) rJSONObject.opt("viptotal");
					String noviptotal = (String) rJSONObject.opt("noviptotal");
					
					HashMap<String, Object> headMap = new HashMap<String, Object>();
					headMap.put("viptotal", viptotal);
					headMap.put("noviptotal", noviptotal);
					Message msg = new Message();
					msg.obj = headMap;
					mHandler.sendMessage(msg);
					
					JSONArray rJSONArray = rJSONObject.optJSONArray("data");
					for(int i = 0; i< rJSONArray.length(); i++){
						JSONObject json = rJSONArray.optJSONObject(i);
						// Same shape with nex_3_ keys; the referrer also comes from parent_id and
						// parent_name.
						String nexMemberId = (String) json.opt("nex_3_member_id");
						String nexUserName = (String) json.opt("nex_3_username");
						String nexMobile = (String) json.opt("nex_3_mobile");
						String levId = (String) json.opt("lev_id");
						String nexIfVip = (String) json.opt("nex_3_if_vip");
						String nexIfVipDesc = (String) json.opt("nex_3_if_vip_desc");
						String parentId = (String) json.opt("parent_id");
						String parentName = (String) json.opt("parent_name");
						String nexRegTime = (String) json.opt("nex_3_reg_time");
						
						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("nex_member_id", nexMemberId);
						dataMap.put("nex_username", nexUserName);
						dataMap.put("nex_mobile", nexMobile);
						dataMap.put("lev_id", levId);
						dataMap.put("nex_if_vip", nexIfVip);
						dataMap.put("nex_if_vip_desc", nexIfVipDesc);
						dataMap.put("parent_id", parentId);
						dataMap.put("parent_name", parentName);
						dataMap.put("nex_reg_time", nexRegTime);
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
	
	// 会员列表
	private class MemberListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts only oldData, so rows still loading into newData never appear during a
			// request.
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
			// Recycled rows reuse their holder; new rows are inflated and their fields bound by
			// ViewUtils.inject.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mMemberListActivity).inflate(R.layout.member_list_item, null);
				ViewUtils.inject(mViewHolder, convertView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Only name, mobile, VIP description and referrer name are shown; the other stored
			// keys are not read here.
			HashMap<String, Object> dataMap = oldData.get(position);
			String nexUserName = (String) dataMap.get("nex_username");
			String nexMobile = (String) dataMap.get("nex_mobile");
			String nexIfVipDesc = (String) dataMap.get("nex_if_vip_desc");
			String parentName = (String) dataMap.get("parent_name");
			
			mViewHolder.userMemberName.setText(nexUserName);					// 用户名
			mViewHolder.phoneNum.setText(nexMobile);							// 电话
			mViewHolder.tuijianName.setText(parentName);						// 推荐人
			mViewHolder.vipDengji.setText(nexIfVipDesc);						// VIP等级
			
			return convertView;
		}

	}
	
	/**
	 * Keeps one row's text views so a recycled row is not searched again.
	 */
	class ViewHolder {
		@ViewInject(R.id.user_member_name)
		private TextView userMemberName;		// 用户名
		@ViewInject(R.id.tuijian_name)
		private TextView tuijianName;			// 推荐人
		@ViewInject(R.id.vip_dengji)
		private TextView vipDengji;				// vip等级
		@ViewInject(R.id.phone_num)
		private TextView phoneNum;				// 手机号码
	}

	private void myDismissDialog(){
		// Checked because one load can reach this several times; only the first call dismisses.
		if(mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}
	
	// 请求失败(在队列的工作线程上)：标记失败，并在主线程提示
	private void loadFailed(String msg){
		// get() reads this flag to restore pager_index, and update() reads it to keep the rows on
		// screen.
		isLoadFailed = true;
		Utils.toastOnUiThread(mMemberListActivity, msg);
	}
	
}
