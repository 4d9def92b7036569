/*
 * Builds a product panel of four item rows, six sort entries and one closing item by inflating a
 * layout resource into this FrameLayout, and turns taps on them into numbered callbacks. The
 * constructor only inflates and attaches the layout. onFirstView then looks up the child views,
 * stores them in fields and attaches one shared click listener, so no tap is reported before it
 * runs. The shared listener switches on the tapped view's id and forwards to the
 * OnImportedSpecialtyItemClickListener stored by the setter. Buy callbacks receive 1 to 4 for the
 * rows and 7 for the closing item, and sort callbacks receive 1 to 6.
 */
package com.jalvelor.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvelor.activity.R;

public class importedSpecialtyArea extends FrameLayout {

	/**
	 * Receiver of every tap routed by mOnClickListener. The dispatch calls it directly, so it is
	 * expected to be set before any view wired in onFirstView is tapped.
	 */
	private OnImportedSpecialtyItemClickListener mOnImportedSpecialtyItemClickListener;
	/**
	 * Root of the inflated layout, kept so onFirstView can search it for child views by id.
	 */
	private View layout;

	/**
	 * Callback contract for this panel; the int arguments are fixed per view in mOnClickListener
	 * rather than derived from list positions.
	 */
	public interface OnImportedSpecialtyItemClickListener {

		/**
		 * Receives 1 to 4 for the four item rows and 7 for the closing item; no view in this class
		 * sends 5 or 6.
		 */
		void onBuyItem(int index);

		/**
		 * Receives 1 to 6, matching the number in the tapped sort view's id.
		 */
		void onSortItem(int sort);

	}

	/**
	 * Views of the first item row, filled in by onFirstView; rows 02 to 04 follow the same pattern
	 * with their own ids. Only the row container gets the click listener, so the buy button is
	 * looked up here but not wired.
	 */
	private LinearLayout importedSpecialtyItem01;
	private ImageView importedSpecialtyImg01;
	private TextView importedSpecialtyName01;
	private TextView importedSpecialtyInfo01;
	private TextView importedSpecialtyShopPrice01;
	private Button importedSpecialtyShopBuy01;

	private LinearLayout importedSpecialtyItem02;
	private ImageView importedSpecialtyImg02;
	private TextView importedSpecialtyName02;
	private TextView importedSpecialtyInfo02;
	private TextView importedSpecialtyShopPrice02;
	private Button importedSpecialtyShopBuy02;

	private LinearLayout importedSpecialtyItem03;
	private ImageView importedSpecialtyImg03;
	private TextView importedSpecialtyName03;
	private TextView importedSpecialtyInfo03;
	private TextView importedSpecialtyShopPrice03;
	private Button importedSpecialtyShopBuy03;

	private LinearLayout importedSpecialtyItem04;
	private ImageView importedSpecialtyImg04;
	private TextView importedSpecialtyName04;
	private TextView importedSpecialtyInfo04;
	private TextView importedSpecialtyShopPrice04;
	private Button importedSpecialtyShopBuy04;

	/**
	 * Six sort entries; each is wired to mOnClickListener in onFirstView and reports its own
	 * number through onSortItem.
	 */
	private View importedSpecialtySort01;
	private View importedSpecialtySort02;
	private View importedSpecialtySort03;
	private View importedSpecialtySort04;
	private View importedSpecialtySort05;
	private View importedSpecialtySort06;

	private TextView importedSpecialtySort01Txt;
	private TextView importedSpecialtySort02Txt;
	private TextView importedSpecialtySort03Txt;
	private TextView importedSpecialtySort04Txt;
	private TextView importedSpecialtySort05Txt;
	private TextView importedSpecialtySort06Txt;

	/**
	 * Views of the closing item, whose container reports index 7 through onBuyItem when tapped.
	 */
	private View importedSpecialtyEndItem;
	private ImageView importedSpecialtyEndImg;
	private TextView importedSpecialtyEndName;
	private TextView importedSpecialtyEndInfo;
	private TextView importedSpecialtyEndPrice;
	private Button importedSpecialtyEndBuy;

	private LinearLayout techan_sort_content;

	/**
	 * One listener shared by all wired views. It chooses the callback by comparing view ids, so a
	 * newly wired view reaches a callback only if its id gets a case here; ids with no case fall
	 * through the switch and do nothing.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.imported_specialty_item01:
				mOnImportedSpecialtyItemClickListener.onBuyItem(1);
				break;
			case R.id.imported_specialty_item02:
				mOnImportedSpecialtyItemClickListener.onBuyItem(2);
				break;
			case R.id.imported_specialty_item03:
				mOnImportedSpecialtyItemClickListener.onBuyItem(3);
				break;
			case R.id.imported_specialty_item04:
				mOnImportedSpecialtyItemClickListener.onBuyItem(4);
				break;
			case R.id.imported_specialty_sort01:
				mOnImportedSpecialtyItemClickListener.onSortItem(1);
				break;
			case R.id.imported_specialty_sort02:
				mOnImportedSpecialtyItemClickListener.onSortItem(2);
				break;
			case R.id.imported_specialty_sort03:
				mOnImportedSpecialtyItemClickListener.onSortItem(3);
				break;
			case R.id.imported_specialty_sort04:
				mOnImportedSpecialtyItemClickListener.onSortItem(4);
				break;
			case R.id.imported_specialty_sort05:
				mOnImportedSpecialtyItemClickListener.onSortItem(5);
				break;
			case R.id.imported_specialty_sort06:
				mOnImportedSpecialtyItemClickListener.onSortItem(6);
				break;
			// The closing item jumps to 7, so callers cannot treat buy indexes as a gapless 1 to 5
			// sequence.
			case R.id.imported_specialty_end_item:
				mOnImportedSpecialtyItemClickListener.onBuyItem(7);
				break;
			}
		}
	};

	/**
	 * Only inflates and attaches the layout; child lookups and click wiring wait for onFirstView.
	 */
	public importedSpecialtyArea(Context context) {
		super(context);

		// With a null parent the inflater returns the layout root unattached, and the root's own
		// layout_ attributes are not applied because there is no parent to build params from.
		layout = LayoutInflater.from(context).inflate(R.layout.imported_specialty_area_layout, null);

		// Makes the inflated root the only child of this FrameLayout, so the views found in
		// onFirstView are the ones on screen.
		addView(layout);

	}

	/**
	 * Must run once after construction before the panel responds to taps, since every listener is
	 * attached here. If an id is missing from the layout, findViewById returns null and the next
	 * setOnClickListener call throws a NullPointerException.
	 */
	public void onFirstView() {

		importedSpecialtyItem01 = (LinearLayout) layout
				.findViewById(R.id.imported_specialty_item01);
		importedSpecialtyItem01.setOnClickListener(mOnClickListener);
		importedSpecialtyImg01 = (ImageView) layout
				.findViewById(R.id.imported_specialty_img01);
		importedSpecialtyName01 = (TextView) layout
				.findViewById(R.id.imported_specialty_name01);
		importedSpecialtyInfo01 = (TextView) layout
				.findViewById(R.id.imported_specialty_info01);
		importedSpecialtyShopPrice01 = (TextView) layout
				.findViewById(R.id.imported_specialty_shop_price01);
		importedSpecialtyShopBuy01 = (Button) layout
				.findViewById(R.id.imported_specialty_shop_buy01);

		importedSpecialtyItem02 = (LinearLayout) layout
				.findViewById(R.id.imported_specialty_item02);
		importedSpecialtyItem02.setOnClickListener(mOnClickListener);
		importedSpecialtyImg02 = (ImageView) layout
				.findViewById(R.id.imported_specialty_img02);
		importedSpecialtyName02 = (TextView) layout
				.findViewById(R.id.imported_specialty_name02);
		importedSpecialtyInfo02 = (TextView) layout
				.findViewById(R.id.imported_specialty_info02);
		importedSpecialtyShopPrice02 = (TextView) layout
				.findViewById(R.id.imported_specialty_shop_price02);
		importedSpecialtyShopBuy02 = (Button) layout
				.findViewById(R.id.imported_specialty_shop_buy02);

		importedSpecialtyItem03 = (LinearLayout) layout
				.findViewById(R.id.imported_specialty_item03);
		importedSpecialtyItem03.setOnClickListener(mOnClickListener);
		importedSpecialtyImg03 = (ImageView) layout
				.findViewById(R.id.imported_specialty_img03);
		importedSpecialtyName03 = (TextView) layout
				.findViewById(R.id.imported_specialty_name03);
		importedSpecialtyInfo03 = (TextView) layout
				.findViewById(R.id.imported_specialty_info03);
		importedSpecialtyShopPrice03 = (TextView) layout
				.findViewById(R.id.imported_specialty_shop_price03);
		importedSpecialtyShopBuy03 = (Button) layout
				.findViewById(R.id.imported_specialty_shop_buy03);

		importedSpecialtyItem04 = (LinearLayout) layout
				.findViewById(R.id.imported_specialty_item04);
		importedSpecialtyItem04.setOnClickListener(mOnClickListener);
		importedSpecialtyImg04 = (ImageView) layout
				.findViewById(R.id.imported_specialty_img04);
		importedSpecialtyName04 = (TextView) layout
				.findViewById(R.id.imported_specialty_name04);
		importedSpecialtyInfo04 = (TextView) layout
				.findViewById(R.id.imported_specialty_info04);
		importedSpecialtyShopPrice04 = (TextView) layout
				.findViewById(R.id.imported_specialty_shop_price04);
		importedSpecialtyShopBuy04 = (Button) layout
				.findViewById(R.id.imported_specialty_shop_buy04);

		importedSpecialtySort01 = layout
				.findViewById(R.id.imported_specialty_sort01);
		importedSpecialtySort02 = layout
				.findViewById(R.id.imported_specialty_sort02);
		importedSpecialtySort03 = layout
				.findViewById(R.id.imported_specialty_sort03);
		importedSpecialtySort04 = layout
				.findViewById(R.id.imported_specialty_sort04);
		importedSpecialtySort05 = layout
				.findViewById(R.id.imported_specialty_sort05);
		importedSpecialtySort06 = layout
				.findViewById(R.id.imported_specialty_sort06);
		importedSpecialtySort01.setOnClickListener(mOnClickListener);
		importedSpecialtySort02.setOnClickListener(mOnClickListener);
		importedSpecialtySort03.setOnClickListener(mOnClickListener);
		importedSpecialtySort04.setOnClickListener(mOnClickListener);
		importedSpecialtySort05.setOnClickListener(mOnClickListener);
		importedSpecialtySort06.setOnClickListener(mOnClickListener);

		importedSpecialtySort01Txt = (TextView) layout
				.findViewById(R.id.imported_specialty_sort01_txt);
		importedSpecialtySort02Txt = (TextView) layout
				.findViewById(R.id.imported_specialty_sort02_txt);
		importedSpecialtySort03Txt = (TextView) layout
				.findViewById(R.id.imported_specialty_sort03_txt);
		importedSpecialtySort04Txt = (TextView) layout
				.findViewById(R.id.imported_specialty_sort04_txt);
		importedSpecialtySort05Txt = (TextView) layout
				.findViewById(R.id.imported_specialty_sort05_txt);
		importedSpecialtySort06Txt = (TextView) layout
				.findViewById(R.id.imported_specialty_sort06_txt);

		importedSpecialtyEndItem = layout
				.findViewById(R.id.imported_specialty_end_item);
		importedSpecialtyEndItem.setOnClickListener(mOnClickListener);
		importedSpecialtyEndImg = (ImageView) layout
				.findViewById(R.id.imported_specialty_end_img);
		importedSpecialtyEndName = (TextView) layout
				.findViewById(R.id.imported_specialty_end_name);
		importedSpecialtyEndInfo = (TextView) layout
				.findViewById(R.id.imported_specialty_end_info);
		importedSpecialtyEndPrice = (TextView) layout
				.findViewById(R.id.imported_specialty_end_price);
		importedSpecialtyEndBuy = (Button) layout
				.findViewById(R.id.imported_specialty_end_buy);

	}

	/**
	 * Stores the receiver for both buy and sort callbacks. It may be set before or after
	 * onFirstView because the dispatch reads this field at click time.
	 */
	public void setOnImportedSpecialtyItemClickListener(
			OnImportedSpecialtyItemClickListener mOnImportedSpecialtyItemClickListener) {
		this.mOnImportedSpecialtyItemClickListener = mOnImportedSpecialtyItemClickListener;
	}

}
