/*
 * Shows a commission income screen made of a header of totals and a pull-to-refresh list of income
 * records loaded page by page. onAttach captures the host activity and the account, and
 * onCreateView inflates the view. onFirstShow then wires the header, the adapter and two queue
 * items, and starts the first refresh. Each queue item fetches rows into newData in get() and
 * copies them into oldData, the list the adapter reads, in update(). Both items share pager_index
 * and the isLoadFailed flag, so a failed request keeps the displayed rows and the page count.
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

public class FenxiaoIncomeFragment extends BaseFragment {

    private MyCommissionActivity mMyCommissionActivity;
    private View layout;

    private MyAccount myAccount;

    private AbPullToRefreshListView containerList;


    private FenxiaoShouyiHeadItem mFenxiaoShouyiHeadItem;// 分销收益的头部view

    private VipIncomeListAdapter mVipIncomeListAdapter;
    private List<HashMap<String, Object>> newData = new ArrayList<HashMap<String, Object>>();// 最新请求而来的数据
    private List<HashMap<String, Object>> oldData = new ArrayList<HashMap<String, Object>>();// 列表展示的数据

    private AbHttpQueue mAbHttpQueue;
    private AbHttpItem refreshAbHttpItem;
    private AbHttpItem pageAbHttpItem;
    /**
     * The page sent in the next list request. Pages start at 1, and at the end of each get() it
     * names the last page the list holds.
     */
    private int pager_index = 1;
    private ProgressDialog mProgressDialog;
    private boolean isLoadFailed;// 本次请求失败，列表保留已显示的数据

    /**
     * When the header reports a successful transfer, the whole screen is reloaded from page 1
     * through the refresh item, which also fetches the header totals again.
     */
    private FenxiaoShouyiHeadItem.OnFenXiaoOverTransfersListener mOnFenXiaoOverTransfersListener = new FenxiaoShouyiHeadItem.OnFenXiaoOverTransfersListener() {
        @Override
        public void onResult(boolean isSuccess) {
            if (isSuccess) {
                mAbHttpQueue.downloadBeforeClean(refreshAbHttpItem);
                mVipIncomeListAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent. The fragment returns this view, and onFirstShow later looks
        // up the list inside it.
        layout = inflater.inflate(R.layout.fenxiao_income_fragment_layout, null);

        return layout;
    }

    /**
     * Depends on onAttach and onCreateView having run, since it uses the activity, the account and
     * the inflated layout. Each call adds another header view and builds new queue items.
     */
    @Override
    public void onFirstShow() {
        mProgressDialog = new ProgressDialog(mMyCommissionActivity);
        String loadText = getResources().getString(R.string.load_text);
        mProgressDialog.setMessage(loadText);
        // This progress dialog is closed through myDismissDialog on every path of the list
        // request.
        mProgressDialog.show();
        containerList = (AbPullToRefreshListView) layout.findViewById(R.id.container_list);
        mFenxiaoShouyiHeadItem = new FenxiaoShouyiHeadItem(mMyCommissionActivity, myAccount);
        mFenxiaoShouyiHeadItem.setOnFenXiaoOverTransfersListener(mOnFenXiaoOverTransfersListener);
        containerList.addHeaderView(mFenxiaoShouyiHeadItem);
        mAbHttpQueue = AbHttpQueue.getInstance();
        refreshAbHttpItem = new AbHttpItem();
        pageAbHttpItem = new AbHttpItem();
        refreshAbHttpItem.callback = new AbHttpCallback() {

            // On success the shown rows are replaced by page 1, and on failure they stay. Either
            // way the pull-to-refresh header is closed.
            @Override
            public void update() {
                if (!isLoadFailed) {
                    oldData.clear();
                    oldData.addAll(newData);
                }
                containerList.onRefreshComplete();

            }

            // Saves the current page count before resetting to 1, so a failed refresh can restore
            // it. For example, with three pages shown, a failed refresh leaves pager_index at 3
            // and the next scroll loads page 4. The header request is asynchronous and does not
            // affect isLoadFailed; only the blocking list request does.
            @Override
            public void get() {
                int shownPages = pager_index;
                pager_index = 1;
                newData.clear();// 清除存入最新数据的Data
                getFenxiaoIncomeHeadItem();//联网获取头部信息
                getHttpFenxiaoIncome();
                if (isLoadFailed) pager_index = shownPages;
            }
        };

        pageAbHttpItem.callback = new AbHttpCallback() {

            @Override
            public void update() {
                if (isLoadFailed) {
                    // 不是没有更多数据: 不报告到底, 下拉刷新后可再加载这一页
                } else if (newData.size() == 0) {
                    containerList.onScrollComplete(0);// 数据全部加载完成
                } else {
                    oldData.addAll(newData);
                    containerList.onScrollComplete(1);// 未加载完所有数据
                }
            }

            // Moves to the next page, fetches it, and steps back on failure. For example,
            // pager_index 2 asks for page 3; if that fails it returns to 2, so the next scroll
            // asks for page 3 again.
            @Override
            public void get() {
                pager_index++;
                newData.clear();
                getHttpFenxiaoIncome();
                if (isLoadFailed) pager_index--;
            }
        };
        // The adapter reads only oldData, so rows gathered into newData by get() stay hidden until
        // update() copies them across.
        mVipIncomeListAdapter = new VipIncomeListAdapter();
        containerList.setAdapter(mVipIncomeListAdapter);

        containerList.setRefreshItem(refreshAbHttpItem);
        containerList.setScrollItem(pageAbHttpItem);

        // Starts the first load of the header totals and page 1 of the list.
        mAbHttpQueue.downloadBeforeClean(refreshAbHttpItem);

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MyCommissionActivity, or the cast throws ClassCastException.
        // myAccount is read here because both requests post its userId.
        mMyCommissionActivity = (MyCommissionActivity) getActivity();
        MyApplication mMyApplication = (MyApplication) mMyCommissionActivity.getApplication();
        myAccount = mMyApplication.getMyAccount();
    }

    /**
     * 联网获取 分销的收益头部信息
     */
    private void getFenxiaoIncomeHeadItem() {
        // Sent asynchronously with HttpUtils.send. Its callbacks either parse the reply into the
        // header or show the failure message as a toast, and never touch the list data or
        // isLoadFailed.
        String URL = "http://www.mall.example/mobile.php?r=site/Memberyj";
        HttpUtils mHttpUtils = new HttpUtils();

        RequestParams mRequestParams = new RequestParams();
        mRequestParams.addBodyParameter("uid", myAccount.userId);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String replyStr = responseInfo.result;
                fenxiaoIncomeHeadItemReplyAnalyse(replyStr);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(mMyCommissionActivity, msg, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * 分析 分销 收益头部信息
     */
    private void fenxiaoIncomeHeadItemReplyAnalyse(String replyStr) {
        // An empty reply is reported with a toast. Otherwise only status 0 with a root object
        // updates the header, and any other reply is ignored.
        if (TextUtils.isEmpty(replyStr)) {
            Toast.makeText(getContext(), "返回数据为空", Toast.LENGTH_SHORT).show();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(replyStr);
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    JSONObject rJSONObject = jsonObject.optJSONObject("root");
                    if (rJSONObject != null) {
                        // Each value is cast to String, so a field sent as a number throws
                        // ClassCastException and lands in the catch below, leaving the header
                        // unchanged. A missing field is stored as null.
                        String my_tol_vip_yj = (String) rJSONObject.opt("my_tol_vip_yj");
                        String hav_tran_vip_yj = (String) rJSONObject.opt("hav_tran_vip_yj");
                        String lev_vip_yj = (String) rJSONObject.opt("lev_vip_yj");
                        String my_tol_xf_yj = (String) rJSONObject.opt("my_tol_xf_yj");
                        String hav_tran_xf_yj = (String) rJSONObject.opt("hav_tran_xf_yj");
                        String lev_xf_yj = (String) rJSONObject.opt("lev_xf_yj");
                        String count = (String) rJSONObject.opt("count");
                        String sumpriice = (String) rJSONObject.opt("sumpriice");

                        HashMap<String, Object> dataMap = new HashMap<String, Object>();
                        dataMap.put("my_tol_vip_yj", my_tol_vip_yj);
                        dataMap.put("hav_tran_vip_yj", hav_tran_vip_yj);
                        dataMap.put("lev_vip_yj", lev_vip_yj);
                        dataMap.put("my_tol_xf_yj", my_tol_xf_yj);
                        dataMap.put("hav_tran_xf_yj", hav_tran_xf_yj);
                        dataMap.put("lev_xf_yj", lev_xf_yj);
                        dataMap.put("count", count);
                        dataMap.put("sumpriice", sumpriice);
                        mFenxiaoShouyiHeadItem.refresh(dataMap);
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    private void myDismissDialog() {
        // Checked first so that the several success and failure paths can each call it whether or
        // not the dialog is still showing. It needs onFirstShow to have created the dialog.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 列表请求失败(在队列的工作线程上)：标记失败，并在主线程提示
     */
    private void loadFailed(String msg) {
        isLoadFailed = true;
        Utils.toastOnUiThread(mMyCommissionActivity, msg);
    }

    /**
     * 获取 分销的收益列表
     */
    private void getHttpFenxiaoIncome() {
        // Runs on the caller's thread through sendSync, so by the time it returns the rows are in
        // newData or isLoadFailed is set. The get() callbacks rely on that.
        String URL = "http://www.mall.example/mobile.php?r=site/Memberyjdetails";
        HttpUtils mHttpUtils = new HttpUtils();

        RequestParams mRequestParams = new RequestParams();
        mRequestParams.addBodyParameter("uid", myAccount.userId);
        mRequestParams.addBodyParameter("page", String.valueOf(pager_index));
        // Cleared before each attempt so that the flag describes only this request.
        isLoadFailed = false;
        try {
            String result = mHttpUtils.sendSync(HttpRequest.HttpMethod.POST, URL, mRequestParams).readString();
            fenxiaoIncomeReplyAnalyse(result);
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
     * 分析 分销 收益信息
     */
    private void fenxiaoIncomeReplyAnalyse(String replyStr) {
        // Only an empty reply counts as a failure here. A non-zero status, a missing root or
        // unparsable JSON leaves newData empty with isLoadFailed clear, which the paging update
        // reads as no more data.
        if (TextUtils.isEmpty(replyStr)) {
            myDismissDialog();
            loadFailed("返回数据为空");
        } else {
            try {

                JSONObject jsonObject = new JSONObject(replyStr);
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    JSONObject rJSONObject = jsonObject.optJSONObject("root");
                    if (rJSONObject == null) {
                        myDismissDialog();
                        return;
                    }
                    JSONArray dJSONArray = rJSONObject.optJSONArray("data");
                    // Rows are appended in server order, each as a map of five string fields keyed
                    // by the JSON names that getView reads back.
                    for (int i = 0; i < dJSONArray.length(); i++) {
                        JSONObject json = dJSONArray.optJSONObject(i);
                        String order_time = (String) json.opt("order_time");
                        String username = (String) json.opt("username");
                        String level = (String) json.opt("level");
                        String price = (String) json.opt("price");
                        String fx = (String) json.opt("fx");

                        HashMap<String, Object> dataMap = new HashMap<String, Object>();
                        dataMap.put("order_time", order_time);
                        dataMap.put("username", username);
                        dataMap.put("level", level);
                        dataMap.put("price", price);
                        dataMap.put("fx", fx);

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
     * Backs the list with oldData and uses each position as its item id.
     */
    private class VipIncomeListAdapter extends BaseAdapter {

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
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder mViewHolder;
            // A recycled row already carries its ViewHolder in its tag, so inflating and binding
            // fields through ViewUtils.inject happen only for new rows.
            if (view == null) {
                mViewHolder = new ViewHolder();
                view = LayoutInflater.from(mMyCommissionActivity).inflate(R.layout.fenxiao_income_list_item, null);
                ViewUtils.inject(mViewHolder, view);
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }

            HashMap<String, Object> dataMap = oldData.get(position);
            String orderTime = (String) dataMap.get("order_time");
            String username = (String) dataMap.get("username");
            String level = (String) dataMap.get("level");
            String price = (String) dataMap.get("price");
            String fx = (String) dataMap.get("fx");

            mViewHolder.timeTxt.setText(orderTime);
            mViewHolder.xiaofeiMember.setText(username);
            mViewHolder.tuijianJibie.setText(level);
            mViewHolder.xiaofeiYongjin.setText(price);
            mViewHolder.fenchengJinE.setText(fx);
            return view;
        }
    }


    class ViewHolder {
        @ViewInject(R.id.time_txt)
        private TextView timeTxt;
        @ViewInject(R.id.xiaofei_member)
        private TextView xiaofeiMember;
        @ViewInject(R.id.tuijian_jibie)
        private TextView tuijianJibie;
        @ViewInject(R.id.xiaofei_yongjin)
        private TextView xiaofeiYongjin;
        @ViewInject(R.id.fencheng_jin_e)
        private TextView fenchengJinE;

    }

}
