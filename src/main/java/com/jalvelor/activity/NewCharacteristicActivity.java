/*
 * Plays a three-page carousel of full-screen images that advances on its own until it reaches the
 * last page. The page-change listener stops auto-play there and starts it again once the user
 * swipes back to an earlier page, using isPlay so startPlay is not called again while playback is
 * already running. Tapping the final image opens MainActivity and finishes this screen.
 */
package com.jalvelor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ab.view.AbOnChangeListener;
import com.ab.view.AbPlayView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新功能展示Activity
 */
public class NewCharacteristicActivity extends Activity {

	private AbPlayView mAbPlayView;
	private ImageView mImageView01, mImageView02, mImageView03;
	private List<View> imgList = new ArrayList<View>();

	/**
	 * True while auto-play is running; startPlay is called right after the views are added, so it
	 * starts as true.
	 */
	private boolean isPlay = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_characteristic_activity);

		mAbPlayView = (AbPlayView) findViewById(R.id.start_carousel_view);

		mAbPlayView.setPageLineHorizontalGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		mImageView01 = new ImageView(this);
		mImageView01.setLayoutParams(params);
		mImageView01.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageView01.setBackgroundResource(R.drawable.app1);

		mImageView02 = new ImageView(this);
		mImageView02.setLayoutParams(params);
		mImageView02.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageView02.setBackgroundResource(R.drawable.app2);

		mImageView03 = new ImageView(this);
		mImageView03.setLayoutParams(params);
		mImageView03.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageView03.setBackgroundResource(R.drawable.app3);

		imgList.add(mImageView01);
		imgList.add(mImageView02);
		imgList.add(mImageView03);

		mAbPlayView.addViews(imgList, 20);
		mAbPlayView.setOnPageChangeListener(mAbOnChangeListener);
		// Only the last image is clickable, so the carousel can be left only from its final page.
		mImageView03.setOnClickListener(mOnClickListener);
		mAbPlayView.startPlay();
	}

	private AbOnChangeListener mAbOnChangeListener = new AbOnChangeListener() {

		@Override
		public void onChange(int position) {
			// With three images this is 2, the index of the last page.
			int lastPosition = imgList.size() - 1;

			if (lastPosition == position) {
				mAbPlayView.stopPlay();
				isPlay = false;
			} else {
				// After leaving the last page, play restarts only once: isPlay stays true until
				// the last page is reached again.
				if (!isPlay) {
					mAbPlayView.startPlay();
					isPlay = true;
				}
			}
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(NewCharacteristicActivity.this, MainActivity.class);
			NewCharacteristicActivity.this.startActivity(intent);
			// Finishing removes this screen, so Back from MainActivity does not return to the
			// carousel.
			NewCharacteristicActivity.this.finish();
		}
	};
}
