/*
 * Builds the dialog body by inflating a layout into this LinearLayout and keeping the balance
 * label and two entry fields for callers to read or fill.
 */
package com.jalvelor.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvelor.activity.R;

/**
 * 佣金转入余额对话框的内容 : 可用金额, 转入金额, 支付密码
 */
class ViewHolder extends LinearLayout {

	TextView kyYuE;
	EditText zrJeEdi;
	EditText payPwdEdi;

	ViewHolder(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.yu_e_zr_item_layout, this);
		kyYuE = (TextView) findViewById(R.id.ky_yu_e);
		zrJeEdi = (EditText) findViewById(R.id.zr_je_edi);
		payPwdEdi = (EditText) findViewById(R.id.pay_pwd_edi);
	}

	/**
	 * 清空输入框
	 */
	void clearAllEdt() {
		// Only the entry fields are cleared; the available-balance label keeps its text.
		zrJeEdi.setText("");
		payPwdEdi.setText("");
	}
}
