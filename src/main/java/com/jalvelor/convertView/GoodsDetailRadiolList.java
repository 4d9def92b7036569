/*
 * Shows a product's HTML description in a WebView. onFirstView rewrites every "/upload" path into
 * a full address and loads the result. Null or empty HTML leaves the WebView unloaded.
 */
package com.jalvelor.convertView;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.jalvelor.activity.R;

public class GoodsDetailRadiolList extends FrameLayout {
	public GoodsDetailRadiolList(Context context) {
		super(context);
		layout = LayoutInflater.from(context).inflate(R.layout.goods_detail_list_layout, null);
		addView(layout);
	}

	public void onFirstView(String customHtml) {
		String URL = "http://www.shop.example/upload";

		if(!TextUtils.isEmpty(customHtml)) {
			detailWeb = (WebView)layout.findViewById(R.id.detail_web);
			WebSettings settings = detailWeb.getSettings();
			// Wide viewport together with overview mode zooms the page out to fit the screen
			// width.
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);

			String customHtmlStr = "";

			// 将相对路径"/upload"替换为完整地址
			String[] customHtmlSplit = customHtml.split("/upload");
			 // For example "<img src=\"/upload/a.jpg\">" splits into two pieces, and URL is
			 // inserted between them.
			 for (int i = 0; i < customHtmlSplit.length - 1; i++){
			    customHtmlStr += customHtmlSplit[i] + URL;
			}
			 customHtmlStr += customHtmlSplit[customHtmlSplit.length - 1];
			// The "about:blank" base gives relative paths nothing to resolve against, so the
			// rewrite above is what lets the uploaded images load.
			detailWeb.loadDataWithBaseURL("about:blank", customHtmlStr, "text/html", "utf-8", null);
		}

	}

	private View layout;
	private WebView detailWeb;
}
