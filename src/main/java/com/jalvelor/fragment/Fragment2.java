/*
 * Provides the keyword search tab. onFirstShow needs the view from onCreateView and wires the
 * search button. A click with a non-blank keyword opens SearchListActivity under action
 * "Search_keyword" with an empty brand_id and pid.
 */
package com.jalvelor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvelor.activity.MainActivity;
import com.jalvelor.activity.R;
import com.jalvelor.activity.SearchListActivity;

public class Fragment2 extends BaseFragment {

	private View layout;

	private EditText searchKey;
	private Button searchBtn;

	private MainActivity mMainActivity;

	@Override
	public void onFirstShow() {
		searchKey = (EditText) layout.findViewById(R.id.search_key);
		searchBtn = (Button) layout.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_btn:
				// The keyword is trimmed first, so input of only spaces counts as empty and just
				// shows a toast.
				String keyword = searchKey.getText().toString().trim();
				if (TextUtils.isEmpty(keyword)) {
					Toast.makeText(mMainActivity, "请输入关键字", Toast.LENGTH_SHORT)
							.show();
				} else {
					// 点击搜索，跳转到商品列表页
					Intent mIntent = new Intent(mMainActivity,
							SearchListActivity.class);
					mIntent.putExtra("action", "Search_keyword");
					mIntent.putExtra("brand_id", "");
					mIntent.putExtra("keyword", keyword);
					mIntent.putExtra("pid", "");
					startActivity(mIntent);
				}
				break;

			default:
				break;
			}
		}
	};

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment2_layout, null);
		return layout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be MainActivity, or the cast throws ClassCastException.
		mMainActivity = (MainActivity) getActivity();
	}
}
