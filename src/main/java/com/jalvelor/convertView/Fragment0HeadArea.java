/*
 * Header of a home screen: an image carousel above eight shortcut buttons. The constructor
 * inflates the layout, points every button at one shared click listener, starts loading the
 * carousel and then attaches the layout. The carousel is loaded by an asynchronous POST through
 * xUtils HttpUtils. On success the JSON reply is parsed into image addresses in carouselList, and
 * each becomes a full-size ImageView in the AbPlayView before playback starts. On failure the
 * library's message is shown as a toast. Button clicks are told apart by view id and forwarded to
 * the listener from setOnHeadAreaItemClickListener, read at click time.
 */
package com.jalvelor.convertView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.view.AbPlayView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvelor.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HeadArea主view
 */
public class Fragment0HeadArea extends FrameLayout {
    /**
     * Carousel that receives one ImageView per image address; callers reach it through
     * getAbPlayView.
     */
    private AbPlayView titleCarousel;
    private View sortBtn;
    private View shopCart;
    private View marketsBtn;
    private View specialtyBtn;
    private View jalveLorBtn;
    private View nutritionPackageBtn;
    private View integrationLyBtn;
    private View userCenterBtn;
    private OnHeadAreaItemClickListener mOnHeadAreaItemClickListener;
    /**
     * Image addresses taken from the carousel reply, in reply order.
     */
    private List<String> carouselList = new ArrayList<String>();

    /**
     * One callback per shortcut button; mOnClickListener picks which one by view id.
     */
    public interface OnHeadAreaItemClickListener {
        public void onSort();//分类

        public void onShopCart();//购物车

        public void onMarketst();//菜市场

        public void onSpecialty();//特产

        public void onJalveLor();//商店

        public void onNutritionPackag();//营养包

        public void onIntegrationLy();//积分礼遇

        public void onUserCenter();//用户中心
    }

    @SuppressLint("InflateParams")
    public Fragment0HeadArea(Context context) {
        super(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.fragment0_head_area_layout, null);
        titleCarousel = (AbPlayView) layout.findViewById(R.id.title_carousel);
        sortBtn = layout.findViewById(R.id.sort_btn);
        shopCart = layout.findViewById(R.id.shop_cart);
        marketsBtn = layout.findViewById(R.id.markets_btn);
        specialtyBtn = layout.findViewById(R.id.specialty_btn);
        // mOnClickListener is declared further down, but field initializers run before the
        // constructor body, so it is already set here.
        sortBtn.setOnClickListener(mOnClickListener);
        shopCart.setOnClickListener(mOnClickListener);
        marketsBtn.setOnClickListener(mOnClickListener);
        specialtyBtn.setOnClickListener(mOnClickListener);
        jalveLorBtn = layout.findViewById(R.id.xc_shop_btn);
        nutritionPackageBtn = layout.findViewById(R.id.nutrition_package_btn);
        integrationLyBtn = layout.findViewById(R.id.integration_ly_btn);
        userCenterBtn = layout.findViewById(R.id.user_center_btn);
        jalveLorBtn.setOnClickListener(mOnClickListener);
        nutritionPackageBtn.setOnClickListener(mOnClickListener);
        integrationLyBtn.setOnClickListener(mOnClickListener);
        userCenterBtn.setOnClickListener(mOnClickListener);
        // Only starts the request; pages are added later, when the callback runs.
        refreshCarousel();
        this.addView(layout);
    }

    /**
     * 刷新轮播数据
     */
    private void refreshCarousel() {
        //轮播图接口
        String CAROUSEL_URL = "http://www.shop.example/mobile.php?r=site/Ads_lunbo";
        HttpUtils mHttpUtils = new HttpUtils();
        mHttpUtils.send(HttpRequest.HttpMethod.POST, CAROUSEL_URL, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Reply body as text, handed to the parser.
                String replyStr = responseInfo.result;
                carouselReplyAnalyse(replyStr);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Shows the library-supplied failure message; no pages are added.
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 轮播信息返回解析
     *
     * @param replyStr JSON
     */
    private void carouselReplyAnalyse(String replyStr) {
        // A null or empty reply shows a toast and leaves the carousel without pages.
        if (TextUtils.isEmpty(replyStr)) {
            Toast.makeText(getContext(), "返回数据为空", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject replyJSONObject;
            try {
                replyJSONObject = new JSONObject(replyStr);
                // Expects an object whose "root" array holds objects with an "imgUrl" string, one
                // per carousel page. A reply without that array (an error reply) adds no pages.
                JSONArray jsonArray = replyJSONObject.getJSONArray("root");
                // Keeps reply order, so the first array element becomes the first carousel page.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJSONObject = jsonArray.optJSONObject(i);
                    String imgUrl = itemJSONObject.optString("imgUrl");
                    carouselList.add(imgUrl);
                }
                // One loader fetches the images for every page.
                BitmapUtils mBitmapUtils = new BitmapUtils(getContext());
                // One params object is shared by all pages, sizing each image to fill the
                // carousel.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Example: a "root" array of 3 objects adds 3 addresses and so 3 pages.
                for (int i = 0; i < carouselList.size(); i++) {
                    String imgURL = carouselList.get(i);
                    ImageView mImageView = new ImageView(getContext());
                    mImageView.setLayoutParams(params);
                    // FIT_XY stretches the image to the page size without keeping its aspect
                    // ratio.
                    mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    mBitmapUtils.display(mImageView, imgURL);
                    titleCarousel.addView(mImageView);
                }
                // Called only after every page is added, so playback starts with the full set.
                titleCarousel.startPlay();
            } catch (JSONException e) {
                // A reply that cannot be parsed is only logged; no toast is shown and playback
                // does not start.
                e.printStackTrace();
            }

        }
    }


    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any id not listed below is ignored.
            switch (view.getId()) {
                case R.id.sort_btn://分类
                    mOnHeadAreaItemClickListener.onSort();
                    break;
                case R.id.shop_cart://购物车
                    mOnHeadAreaItemClickListener.onShopCart();
                    break;
                case R.id.markets_btn://菜市场
                    mOnHeadAreaItemClickListener.onMarketst();
                    break;
                case R.id.specialty_btn://特产
                    mOnHeadAreaItemClickListener.onSpecialty();
                    break;
                case R.id.xc_shop_btn://商店
                    mOnHeadAreaItemClickListener.onJalveLor();
                    break;
                case R.id.nutrition_package_btn://营养包
                    mOnHeadAreaItemClickListener.onNutritionPackag();
                    break;
                case R.id.integration_ly_btn://积分礼遇
                    mOnHeadAreaItemClickListener.onIntegrationLy();
                    break;
                case R.id.user_center_btn://用户中心
                    mOnHeadAreaItemClickListener.onUserCenter();
                    break;
            }
        }
    };

    /**
     * 获取轮播view
     *
     * @return AbPlayView
     */
    public AbPlayView getAbPlayView() {
        // Lets callers reach the carousel, for example to control its playback.
        return titleCarousel;
    }

    public void setOnHeadAreaItemClickListener(OnHeadAreaItemClickListener listener) {
        mOnHeadAreaItemClickListener = listener;
    }
}
