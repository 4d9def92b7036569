/*
 * Shows one order. The header fields come from the first map in the product_list extra, and the
 * order's products are fetched with an asynchronous POST keyed by user id and order number. The
 * reply is parsed into product maps, and each map becomes an OrderDetailProductItem view appended
 * to productContent. Tapping an item sends a second request for that product and, on a status 0
 * reply, opens GoodsDetailActivity with the product in the data_list shape. The progress dialog
 * covers only the order request.
 */
package com.jalvelor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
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
 * 订单详情界面
 */
public class OrderDetailActivity extends Activity{

    //订单列表下单时间
    private TextView downOrderTime;
    //订单列表收货人
    private TextView receivingName;
    //订单列表联系电话
    private TextView receivingPhone;
    //订单列表收货地址
    private TextView receivingAddress;

    /**
     * Container the product rows are appended to; it starts empty and is filled once per order
     * load.
     */
    private  LinearLayout productContent;

    private Button backBtn;

    //下单时间
    String downOrderTimeText;
    //收货人
    String addresseeText;
    //联系电话
    String phoneNumberText;
    //收货地址
    String addressText;

    private ProgressDialog mProgressDialog;

    /**
     * Signed-in account taken from the application object; its userId is sent as uid with the
     * order request.
     */
    private MyAccount myAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_layout);
        initViews();
    }

    private void initViews(){

        // Label prefixes; each is joined directly to its value, e.g. the receiver label followed
        // by the address_username string.
        downOrderTimeText=getResources().getString(R.string.down_order_time);
        addresseeText=getResources().getString(R.string.addressee_text);
        phoneNumberText=getResources().getString(R.string.phone_number_text);
        addressText= getResources().getString(R.string.address_text);

        mProgressDialog=new ProgressDialog(this);
        //获取value中的String
        String loadText=getResources().getString(R.string.load_text);
        mProgressDialog.setMessage(loadText);

        myAccount=((MyApplication) getApplication()).getMyAccount();

        //获取上个界面传递过来的数据
        HashMap<String, Object>productmap=
        		((ArrayList<HashMap<String, Object>>)getIntent().getSerializableExtra("product_list")).get(0);
        // Only the first map of product_list is used; place_order identifies the order for the
        // request, and the other values fill the header.
        String placeOrder    =(String) productmap.get("place_order");
        String created       =(String) productmap.get("created");
        String procinceName  =(String) productmap.get("procince_name");
        String cityName      =(String) productmap.get("city_name");
        String districtName  =(String) productmap.get("district_name");
        String addressStreet =(String) productmap.get("address_street");
        String addressUsername=(String) productmap.get("address_username");
        String addressPhonenum =(String) productmap.get("address_phonenum");
        // Province, city, district and street are joined with no separator between them.
        String totalAddtrssStr=procinceName+cityName+districtName+addressStreet;

        backBtn=(Button)findViewById(R.id.back_btn);
        backBtn.setOnClickListener(mOnClickListener);

        productContent=(LinearLayout)findViewById(R.id.product_content);

        downOrderTime=(TextView)findViewById(R.id.down_order_time);
        receivingName=(TextView)findViewById(R.id.receiving_name);
        receivingPhone=(TextView)findViewById(R.id.receiving_phone);
        receivingAddress=(TextView)findViewById(R.id.receiving_address);

        downOrderTime.setText(downOrderTimeText+created);
        receivingName.setText(addresseeText+addressUsername);
        receivingPhone.setText(phoneNumberText+addressPhonenum);
        receivingAddress.setText(addressText+totalAddtrssStr);

        // The dialog stays up until the order reply is parsed or the request fails; both paths end
        // in myDismissDialog.
        mProgressDialog.show();
        httpOrderDetail(placeOrder);
    }

    /**
     * OnClickListener
     */
    private View.OnClickListener mOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back button is the only view given this listener, so any click finishes the
            // screen.
            finish();
        }
    };

    /**
     * 订单详情接口
     */
    private void httpOrderDetail(String placeOrder){

        // Asynchronous send: initViews returns at once and the result arrives through the callback
        // below.
        String URL="https://www.mall.example/mobile.php?r=site/Order_prodinfo";
        HttpUtils mHttpUtils=new HttpUtils();
        RequestParams mRequestParams=new RequestParams();
        mRequestParams.addBodyParameter("uid", myAccount.userId);
        mRequestParams.addBodyParameter("place_order", placeOrder);

        // onSuccess passes the raw string to the parser; onFailure closes the dialog and shows the
        // message, and the header fields already set stay on screen.
        mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String replyStr=responseInfo.result;
                        orderDetailReplyAnalyse(replyStr);
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        myDismissDialog();   //关闭ProgressDialog
                        Toast.makeText(OrderDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }
    
    /**
     * 解析返回的订单详情列表数据
     * @param replyStr
     */
    private void orderDetailReplyAnalyse(String replyStr){
    	// A new list for each reply; a non-zero status leaves it empty, so no rows are added but
    	// the dialog is still closed.
    	List<HashMap<String, Object>>productList=new ArrayList<HashMap<String, Object>>();
        if(TextUtils.isEmpty(replyStr)){
            myDismissDialog();   //关闭ProgressDialog
            Toast.makeText(OrderDetailActivity.this, "返回数据为空", Toast.LENGTH_SHORT).show();
        }else {
            try {
                JSONObject jsonObject=new JSONObject(replyStr);
                int status=jsonObject.optInt("status");  //返回状态
                if(status==0){
                    JSONObject rJSONObject=jsonObject.optJSONObject("root");
                    JSONArray dJSONArray=rJSONObject.optJSONArray("data");
                    for (int i = 0; i <dJSONArray.length(); i++) {
                        JSONObject json=dJSONArray.optJSONObject(i);
                        
                        String product_id			   =(String) json.opt("product_id");
                        String image                   =(String)json.opt("image");
                        String product_name            =(String)json.opt("product_name");
                        String product_price           =(String)json.opt("product_price");
                        // totalproduct is kept as a String here, and the item view reads these
                        // keys in refresh().
                        String totalproduct            = (String) json.opt("totalproduct");
                        String product_specification   = (String) json.opt("product_specification");
                        String shop_id                 = (String) json.opt("shop_id");
                        String shop_name               =(String)json.opt("shop_name");
                        
                        HashMap<String, Object>productMap=new HashMap<String, Object>();
                        productMap.put("product_id",product_id);
                        productMap.put("image", image);
                        productMap.put("product_name", product_name);
                        productMap.put("product_price", product_price);
                        productMap.put("totalproduct", totalproduct);
                        productMap.put("product_specification", product_specification);
                        productMap.put("shop_id", shop_id);
                        productMap.put("shop_name", shop_name);
                        productList.add(productMap);
                    }
                }
                // Appends to whatever productContent already holds; here it runs once per screen,
                // after the order reply.
                addOrderDetailProductItem(productList);
                myDismissDialog();   //关闭ProgressDialog
            } catch (JSONException e) {
            	myDismissDialog();   //关闭ProgressDialog
                Toast.makeText(OrderDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 关闭ProgressDialog
     */
    private void myDismissDialog(){
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
    
    //添加订单详情项
    private void addOrderDetailProductItem(List<HashMap<String, Object>>productList){
    	for (int i = 0; i < productList.size(); i++) {
    		HashMap<String, Object> productMap=productList.get(i);
    		// One view per product; each view gets the shared listener, which receives the product
    		// id when that item is tapped.
    		OrderDetailProductItem mOrderDetailProductItem=new OrderDetailProductItem(this);
    		mOrderDetailProductItem.setOnClickProductItemListener(mOnClickProductItemListener);
    		mOrderDetailProductItem.refresh(productMap);
    		productContent.addView(mOrderDetailProductItem);
		}
    }
    /**
     * 监听
     */
    private OrderDetailProductItem.OnClickProductItemListener mOnClickProductItemListener
    =new OrderDetailProductItem.OnClickProductItemListener() {
		@Override
		public void onClickProductItem(String productId) {
			// Each tap starts a separate product request; nothing stops two taps from opening two
			// detail screens.
			getHttpProductInfo(productId);
		}
	};
    
	/**
	 * 单品接口
	 * @param productId 商品id
	 */
    private void getHttpProductInfo(String productId){
    		
    	// Sends only product_id and shows no progress dialog; a failure only shows the library's
    	// message.
    	String URL="http://www.mall.example/mobile.php?r=site/product";
    	HttpUtils mHttpUtils=new HttpUtils();
    	RequestParams mRequestParams=new RequestParams();

        mRequestParams.addBodyParameter("product_id", productId);
        
        mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams,
                new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String replyStr=responseInfo.result;
                getProductInfoReplyAnalyse(replyStr);
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(OrderDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 解析返回的单品数据
     * @param replyStr
     */
    private void getProductInfoReplyAnalyse(String replyStr){
    	// Wrapper list that GoodsDetailActivity expects under data_list, holding the single
    	// product.
    	ArrayList<HashMap<String, Object>>dataList=new ArrayList<HashMap<String, Object>>();
        if(TextUtils.isEmpty(replyStr)){
            Toast.makeText(OrderDetailActivity.this, "返回数据为空", Toast.LENGTH_SHORT).show();
        }else {
            try {
                JSONObject jsonObject=new JSONObject(replyStr);
                int status=jsonObject.optInt("status");  //返回状态
                // Read before the status check because it is shown only when the status is
                // non-zero.
                String statusMsg=(String)jsonObject.opt("statusMsg");  //返回信息
                if(status==0){
                    JSONObject mJSONObject=jsonObject.optJSONObject("root"); 
                    JSONObject json=mJSONObject.optJSONObject("data"); //获取数据中的data
                		
                	String idStr=(String) json.opt("id");
                    String titleStr=(String)json.opt("title");
                    String descriptionStr=(String)json.opt("description");
                    String priceStr=(String)json.opt("price");
                    String costStr=(String)json.opt("cost");
                    // Here total and buycount arrive as strings and are converted below, so the
                    // map holds ints under the same keys as the search screen's rows, e.g. "12"
                    // becomes 12.
                    String total=(String) json.opt("total");
                    String buycount=(String) json.opt("buycount");
                    String shopNameStr=(String)json.opt("shop_name");
                    String imageUrl=(String)json.opt("image");

                    int totalInt=Integer.valueOf(total);
                    int buycountInt=Integer.valueOf(buycount);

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
                    dataList.add(dataMap);
                    
                    //切换到详情界面
                    Intent inent=new Intent(OrderDetailActivity.this, GoodsDetailActivity.class);
                    // Opened only for status 0; any other status shows statusMsg instead.
                    inent.putExtra("data_list", dataList);
                    startActivity(inent);
                     
                }else {
                	//显示返回信息
                    Toast.makeText(OrderDetailActivity.this,
                    		statusMsg, Toast.LENGTH_SHORT).show();
                }
                // This request never shows the dialog, so the check does nothing unless the order
                // load is still showing it.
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
    
}
