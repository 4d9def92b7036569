/*
 * Shows a paged product list for one brand or category: either the brand listing or, once a
 * keyword is entered, a keyword search within that category. Two queue items drive loading. The
 * refresh item restarts at page 1, and the scroll item fetches the next page. In each item, get()
 * makes a synchronous POST, parses the rows into newData and records any network failure in
 * loadError; update() then moves newData into oldData, which backs the list adapter. pager_index,
 * isSearch and keywordStr are shared by both fetch paths, and tapping a row opens the goods detail
 * screen with that row's map.
 */
package com.jalvelor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
import com.ab.view.AbPullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvelor.tools.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nutrition Search 界面
 */
public class NutritionSearchActivity extends Activity{

    /**
     * Page size sent as the rows parameter by both requests; it is kept as a String because it
     * goes straight into a body parameter.
     */
    private static final String ROWS="10";  //默认数量

    private EditText searchKey;   //search key
    private Button searchBtn;    //search button
    private Button backBtn;          //back button

    private AbPullToRefreshListView contentList;
    private ProgressDialog mProgressDialog;

    private AbHttpQueue mAbHttpQueue;
    private AbHttpItem refreshAbHttpItem;
    private AbHttpItem pageAbHttpItem;
    /**
     * Holds the rows parsed by the current request; each get() clears it first, so it holds at
     * most one page until update() moves it into oldData.
     */
    private List<HashMap<String, Object>> newData=new ArrayList<HashMap<String, Object>>();
    /**
     * List handed to the adapter; a refresh replaces its contents and paging appends to it, so the
     * adapter keeps the same list object throughout.
     */
    private List<HashMap<String, Object>> oldData=new ArrayList<HashMap<String, Object>>();
    private JxCsListAdapter mJxCsListAdapter;
    private String sortId;
    /**
     * 1-based page number; a refresh resets it to 1 and each next-page load adds one, e.g. after
     * pages 1 to 3 it is 3 and the next scroll requests 4.
     */
    private int pager_index=1;
    private BitmapUtils mBitmapUtils;
    private ImageView sortImg;
    private TextView sortName;
    private String actionStr;

    /**
     * Chooses the request used by both queue items: false for the brand listing, true for the
     * keyword search; only the search button sets it.
     */
    private boolean isSearch=false;
    private String keywordStr;
    /**
     * Only the network and IO catch blocks set it; an empty reply or a JSON error leaves it null,
     * so update() treats such a load as a success with whatever rows were parsed.
     */
    private Exception loadError;   //本次加载失败的原因，成功时为null

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nutrition_search_layout);
        initViews();
    }

    private void initViews(){

        backBtn=(Button)findViewById(R.id.back_btn);
        backBtn.setOnClickListener(mOnClickListener);

        searchKey=(EditText)findViewById(R.id.search_key);

        searchBtn=(Button)findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(mOnClickListener);

        sortImg=(ImageView)findViewById(R.id.sort_img);
        sortName=(TextView)findViewById(R.id.sort_name);

        contentList=(AbPullToRefreshListView)findViewById(R.id.content_list);

        mProgressDialog=new ProgressDialog(this);
        String loadText=getResources().getString(R.string.load_text);   //获取value中的String
        mProgressDialog.setMessage(loadText);
        mProgressDialog.setCancelable(false);    //按返回键时不取消ProgressDialog
        // Shown until the first load ends; after that, each myDismissDialog call finds it hidden
        // and does nothing.
        mProgressDialog.show();

        // Extras from the launching screen; sort_id is sent as brandid or cid, and action decides
        // whether the brand listing may replace the category image.
        actionStr=getIntent().getStringExtra("action");
        sortId=getIntent().getStringExtra("sort_id");
        String imageUrl=getIntent().getStringExtra("sort_img");
        String sortNameStr=getIntent().getStringExtra("sort_name");

        mBitmapUtils=new BitmapUtils(this);
        mBitmapUtils.display(sortImg, imageUrl);  //设置分类图片
        sortName.setText(sortNameStr);  //设置分类名称

        mAbHttpQueue=AbHttpQueue.getInstance();
        refreshAbHttpItem=new AbHttpItem();
        pageAbHttpItem=new AbHttpItem();

        // Refresh: get() fetches page 1 into newData, and update() swaps it into oldData only when
        // no error was recorded, so a failed refresh keeps the old rows on screen.
        refreshAbHttpItem.callback=new AbHttpCallback() {

            @Override
            public void update() {
                if(loadError==null){
                    //清空原有数据
                    oldData.clear();
                    oldData.addAll(newData);
                }else{
                    Toast.makeText(NutritionSearchActivity.this, loadError.getMessage(), Toast.LENGTH_SHORT).show();
                }
                contentList.onRefreshComplete();
            }

            @Override
            public void get() {
                // Remembers the page reached so that, e.g. with pages 1 to 3 shown and a failed
                // refresh, pager_index returns to 3 and the next scroll still asks for page 4.
                int oldIndex=pager_index;
                loadError=null;
                // Must be set before the request, because searchProductHttp reads the field
                // directly instead of taking the page as an argument.
                pager_index=1;
                newData.clear();
                if(isSearch){
                    searchProductHttp(keywordStr, "", sortId);
                }else{
                    //获取品牌分类数据
                    getHttpData(sortId, ROWS, String.valueOf(pager_index));
                }
                if(loadError!=null){
                    pager_index=oldIndex;   //加载失败，列表仍显示原有各页
                }
            }
        };
        // Next page: get() advances pager_index and fetches that page; update() appends the rows
        // or tells the list there are no more.
        pageAbHttpItem.callback=new AbHttpCallback() {

            @Override
            public void update() {
                //根据newData的数量确认是否还有下页
                if(loadError!=null){
                    //加载失败：只提示，不报告没有更多；下拉刷新后可再加载下页
                    Toast.makeText(NutritionSearchActivity.this, loadError.getMessage(), Toast.LENGTH_SHORT).show();
                }else if(newData.size()==0){
                    // An empty page, including a search page past total_page, is reported with 0;
                    // appended rows are reported with 1.
                    contentList.onScrollComplete(0);
                }else {
                    oldData.addAll(newData);
                    contentList.onScrollComplete(1);
                }
            }

            @Override
            public void get() {
                loadError=null;
                // Incremented before the request because both fetch paths send the current field
                // value as the page.
                pager_index++;  //页索引自增一
                newData.clear();
                if(isSearch){
                    searchProductHttp(keywordStr, "", sortId);
                }else{
                    //获取品牌分类数据
                    getHttpData(sortId, ROWS, String.valueOf(pager_index));
                }
                if(loadError!=null){
                    // Undoes the increment so a retry asks for the same page, e.g. page 4 fails,
                    // the index goes back to 3, and the next scroll requests 4 again.
                    pager_index--;   //加载失败，页索引不前进
                }
            }
        };

        mJxCsListAdapter=new JxCsListAdapter(NutritionSearchActivity.this, oldData);
        mJxCsListAdapter.setOnFoodItemClickListener(mOnFoodItemClickListener);
        contentList.setAdapter(mJxCsListAdapter);
        // Binds pull-to-refresh and scroll-to-end to the two items; the first load runs the
        // refresh item right after this.
        contentList.setRefreshItem(refreshAbHttpItem);
        contentList.setScrollItem(pageAbHttpItem);
        //刷新列表数据
        mAbHttpQueue.downloadBeforeClean(refreshAbHttpItem);
    }

    /**
     * OnClickListener
     */
    private View.OnClickListener mOnClickListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.search_btn:
                // A blank or whitespace-only keyword switches back to the brand listing; otherwise
                // the keyword search is used for this refresh and for every later page.
                keywordStr=searchKey.getText().toString().trim();
                if(TextUtils.isEmpty(keywordStr)){
                    isSearch=false;
                }else{
                    isSearch=true;
                }

                // Reloads from page 1 through the same refresh item, so the result replaces the
                // current rows instead of being appended.
                mAbHttpQueue.downloadBeforeClean(refreshAbHttpItem);
                mJxCsListAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    };

    /**
     * 获取列表数据
     * @param brandId  brand id
     * @param rows  number of lines
     * @param page  number of page
     */
    private void getHttpData(String brandId,String rows,String page){

        // Posts brandid, rows and page with the blocking sendSync call, then reads the whole body
        // as one string.
        String URL="http://www.mall.example/mobile.php?r=site/product_brand";
        HttpUtils mHttpUtils=new HttpUtils();
        RequestParams mRequestParams=new RequestParams();

        mRequestParams.addBodyParameter("brandid", brandId);
        mRequestParams.addBodyParameter("rows", rows);
        mRequestParams.addBodyParameter("page", page);

        try {
            //Synchronous
            ResponseStream mResponseStream=mHttpUtils.sendSync(
                    HttpRequest.HttpMethod.POST, URL, mRequestParams);
            String result = mResponseStream.readString();

            replyAnalyse(result);//解析返回数据

        } catch (HttpException e) {
            // Recording the exception is what makes the queue callbacks restore pager_index and
            // show the message instead of rows.
            loadError=e;
            myDismissDialog();
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            loadError=e;
            myDismissDialog();
            e.printStackTrace();
        } catch (IOException e) {
            loadError=e;
            myDismissDialog();
            e.printStackTrace();
        }
    }

    /**
     * 解析返回的品牌列表数据
     * @param replyStr
     */
    private void replyAnalyse(String replyStr){

        // An empty reply adds no rows and sets no loadError, so a refresh then clears the list and
        // a page load reports no more pages.
        if(TextUtils.isEmpty(replyStr)){
            myDismissDialog();   //关闭ProgressDialog
            Utils.toastOnUiThread(NutritionSearchActivity.this, "返回数据为空");
        }else {
            try {
                JSONObject jsonObject=new JSONObject(replyStr);
                int status=jsonObject.optInt("status");  //返回状态
                // Any non-zero status adds no rows; the dialog is still closed below.
                if(status==0){

                    JSONObject mJSONObject=jsonObject.optJSONObject("root");

                    JSONArray jsonArray=mJSONObject.optJSONArray("data");

                    for (int i = 0; i <jsonArray.length(); i++) {
                        JSONObject json=jsonArray.optJSONObject(i);

                        // Fields are cast to String except total and buycount, which are read as
                        // ints; these map keys are the ones the adapter and the detail screen
                        // read.
                        String idStr=(String) json.opt("id");
                        String titleStr=(String)json.opt("title");
                        String descriptionStr=(String)json.opt("description");
                        String priceStr=(String)json.opt("price");
                        String costStr=(String)json.opt("cost");
                        int totalInt= json.optInt("total");
                        int buycountInt= json.optInt("buycount");
                        String shopNameStr=(String)json.opt("shop_name");
                        String imageUrl=(String)json.opt("image");

                        HashMap<String, Object>dataMap=new HashMap<String, Object>();
                        dataMap.put("id", idStr);
                        dataMap.put("title", titleStr);
                        dataMap.put("description", descriptionStr);
                        dataMap.put("price", priceStr);
                        dataMap.put("cost", costStr);
                        dataMap.put("total", totalInt);
                        dataMap.put("buycount", buycountInt);
                        dataMap.put("shop_name", shopNameStr);
                        dataMap.put("image", imageUrl);
                        newData.add(dataMap);

                        // The first row's image replaces the category image only when the screen
                        // was opened with action Search_jx; it is posted through mHandler so the
                        // view is set on the handler's thread.
                        if(i==0){
                            //仅在Search_jx时用第一项的图片设置分类图片
                            if(actionStr.equals("Search_jx")){
                                Message msg=new Message();
                                msg.obj=imageUrl;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                }
                myDismissDialog();   //关闭ProgressDialog
            } catch (JSONException e) {
                myDismissDialog();   //关闭ProgressDialog
                e.printStackTrace();
            }
        }
    }

    /**
     * 商品搜索接口
     * @param keyword 关键字
     * @param order 价格排序
     * @param cid  分类id
     */
    private void searchProductHttp(String keyword,String order,String cid){

        // Unlike the brand request, cid carries the sort id, order is always empty here, and the
        // page comes from the pager_index field.
        String URL="http://www.mall.example/mobile.php?r=site/Search_product";
        HttpUtils mHttpUtils=new HttpUtils();
        RequestParams mRequestParams=new RequestParams();

        mRequestParams.addBodyParameter("keyword", keyword);
        mRequestParams.addBodyParameter("order", order);
        mRequestParams.addBodyParameter("cid", cid);
        mRequestParams.addBodyParameter("rows", ROWS);
        mRequestParams.addBodyParameter("page", String.valueOf(pager_index));

        BufferedReader reader = null;
        try {
            //Synchronous
            ResponseStream mResponseStream=mHttpUtils.sendSync(
                    HttpRequest.HttpMethod.POST, URL, mRequestParams);

            reader=new BufferedReader(
                    new InputStreamReader(mResponseStream,"utf-8"));
            // Only the first line of the body is read, so the reply is parsed as a single-line
            // JSON document.
            String result=reader.readLine();//读取返回数据

            searchProductReplyAnalyse(result);//解析返回数据
        }catch (HttpException e) {
            loadError=e;
            myDismissDialog();
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            loadError=e;
            myDismissDialog();
            e.printStackTrace();
        } catch (IOException e) {
            loadError=e;
            myDismissDialog();
            e.printStackTrace();
        }

        //关闭输入流
        if(reader!=null){
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析返回的商品搜索数据
     * @param replyStr
     */
    private void searchProductReplyAnalyse(String replyStr){

        if(TextUtils.isEmpty(replyStr)){
            myDismissDialog();   //关闭ProgressDialog
            Utils.toastOnUiThread(NutritionSearchActivity.this, "返回数据为空");
        }else {
            try {
                JSONObject jsonObject=new JSONObject(replyStr);
                int status=jsonObject.optInt("status");  //返回状态
                if(status==0){

                    JSONObject mJSONObject=jsonObject.optJSONObject("root");
                    //返回总页数
                    int totalPage=mJSONObject.getInt("total_page");

                    //判断是否还有下一页
                    if(pager_index>totalPage){
                        return;
                    }
                    JSONArray jsonArray=mJSONObject.optJSONArray("data");

                    for (int i = 0; i <jsonArray.length(); i++) {
                        JSONObject json=jsonArray.optJSONObject(i);
                        String idStr=(String) json.opt("id");
                        String titleStr=(String)json.opt("title");
                        String descriptionStr=(String)json.opt("description");
                        String priceStr=(String)json.opt("price");
                        String costStr=(String)json.opt("cost");
                        int totalInt= json.optInt("total");
                        int buycountInt= json.optInt("buycount");
                        String shopNameStr=(String)json.opt("shop_name");
                        String imageUrl=(String)json.opt("image");

                        HashMap<String, Object>dataMap=new HashMap<String, Object>();
                        dataMap.put("id", idStr);
                        dataMap.put("title", titleStr);
                        dataMap.put("description", descriptionStr);
                        dataMap.put("price", priceStr);
                        dataMap.put("cost", costStr);
                        dataMap.put("total", totalInt);
                        dataMap.put("buycount", buycountInt);
                        dataMap.put("shop_name", shopNameStr);
                        dataMap.put("image", imageUrl);
                        newData.add(dataMap);

                        // Unlike the brand listing, every search page that has rows posts its
                        // first image, whatever the action extra.
                        if(i==0){
                            Message msg=new Message();
                            msg.obj=imageUrl;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
                myDismissDialog();   //关闭ProgressDialog
            } catch (JSONException e) {
                myDismissDialog();   //关闭ProgressDialog
                e.printStackTrace();
            }
        }
    }

    /**
     * 列表项点击事件
     */
    private JxCsListAdapter.OnFoodItemClickListener mOnFoodItemClickListener
    =new JxCsListAdapter.OnFoodItemClickListener() {
        @Override
        public void onFoodItemClick(HashMap<String, Object> dataMap) {
            sortProductToGoodsDetail(dataMap);
        }
    };

    /**
     * 关闭ProgressDialog
     */
    private void myDismissDialog(){
        // Both fetch paths call this on success and on failure, and the refresh and paging loads
        // call it again later, so the isShowing check makes repeat calls harmless.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 跳转到商品详情界面
     */
    private void sortProductToGoodsDetail(HashMap<String, Object> dataMap){
        // GoodsDetailActivity receives a list under data_list; the tapped row is wrapped in a
        // one-element list, the same shape OrderDetailActivity sends.
        ArrayList<HashMap<String,Object>> dataList=
                new ArrayList<HashMap<String,Object>>();

        dataList.add(dataMap);

        Intent intent=new Intent(this, GoodsDetailActivity.class);
        intent.putExtra("data_list", dataList);
        startActivity(intent);
    }

    /**
     * Created along with the activity, so its messages run on the main looper; it only sets the
     * category image from the URL in msg.obj.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String imageUrl=(String) msg.obj;
            mBitmapUtils.display(sortImg, imageUrl);  //设置分类图片
        }
    };

}
