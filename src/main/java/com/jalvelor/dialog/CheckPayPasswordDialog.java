/*
 * Shows a dialog that asks for a payment password and hands the trimmed entry to a caller-supplied
 * callback. The constructor inflates the layout, finds the hint, input and two buttons, and
 * attaches one shared click listener. The setters then change text or listeners and return this
 * for chaining. Neither button dismisses the dialog, so closing it is left to the callbacks.
 */
package com.jalvelor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvelor.activity.R;

public class CheckPayPasswordDialog extends Dialog {
	Context mContext;
	int defaultContentLayout = R.layout.dialog_layout_pay_password_buttons;
	// 自定义监听器对象
	DialogFactory.OnPayPwdPositiveClickListener mOnPayPwdPositiveClickListener;
	DialogFactory.OnPayPwdNegativeClickListener mOnPayPwdNegativeClickListener;
	String pleasePaymentPwd;
	// 对话框控件
	TextView hintTextView;
	EditText payPwdEdi;
	Button positiveButton;
	Button negativeButton;

	// The click listener for ok and cancel button
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		// A positive tap with whitespace-only input such as "   " trims to "" and only shows the
		// please_payment_pwd toast, while "  1234 " reaches the callback as "1234". A tap on a
		// button whose listener is null does nothing, not even the toast.
		public void onClick(View view) {
			// The positive button was clicked
			if (view == positiveButton && mOnPayPwdPositiveClickListener != null) {
				String pwdStr = payPwdEdi.getText().toString().trim();
				if(TextUtils.isEmpty(pwdStr)){
					Toast.makeText(mContext, pleasePaymentPwd, Toast.LENGTH_SHORT).show();
				}else{
					mOnPayPwdPositiveClickListener.onPayPwdPositiveClick(pwdStr);
				}
			}
			// The negative button was clicked
			else if (view == negativeButton
					&& mOnPayPwdNegativeClickListener != null) {
				mOnPayPwdNegativeClickListener.onPayPwdNegativeClick();
			}
		}
	};

	public CheckPayPasswordDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		// The toast text is read once here, from the resources of the context passed at
		// construction.
		pleasePaymentPwd = context.getResources().getString(R.string.please_payment_pwd);
		// 获取布局构建器
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		// 创建自定义布局
		View contentView = mLayoutInflater.inflate(defaultContentLayout, null);

		// 获取对话框控件
		hintTextView = (TextView) contentView.findViewById(R.id.hint_txt);
		payPwdEdi = (EditText) contentView.findViewById(R.id.pay_pwd_edi);
		positiveButton = (Button) contentView.findViewById(R.id.positive_btn);
		negativeButton = (Button) contentView.findViewById(R.id.negative_btn);

		// 设置按钮点击监听
		positiveButton.setOnClickListener(btnClickListener);
		negativeButton.setOnClickListener(btnClickListener);

		// Set content view
		setContentView(contentView);
	}

	/**
	 * 清空输入框
	 */
	public void clearPayPwdEdi(){
		// Only the text is reset and the dialog stays open, so the next positive tap shows the
		// toast until new input is typed.
		payPwdEdi.setText("");
	}
	/**
	 * 设置正按钮点击监听器
	 * 
	 * @param pl
	 * @return
	 */
	public CheckPayPasswordDialog setOnPayPwdPositiveClickListener(
			DialogFactory.OnPayPwdPositiveClickListener pl) {
		this.mOnPayPwdPositiveClickListener = pl;
		// Returns this so setters can be chained on the result of
		// DialogFactory.newCheckPayPasswordDialog.
		return this;
	}

	/**
	 * 设置负按钮点击监听器
	 * 
	 * @param nl
	 * @return
	 */
	public CheckPayPasswordDialog setOnPayPwdNegativeClickListener(
			DialogFactory.OnPayPwdNegativeClickListener nl) {
		this.mOnPayPwdNegativeClickListener = nl;
		return this;
	}

	/**
	 * 设置Hint文本
	 * 
	 * @param hintString
	 * @return
	 */
	public CheckPayPasswordDialog setHint(String hintString) {
		hintTextView.setText(hintString);
		return this;
	}
	
	/**
	 * 设置第二个按钮文本
	 * 
	 * @param textStr
	 * @return
	 */
	public CheckPayPasswordDialog setPayPawNegativeBtnText(String textStr) {
		negativeButton.setText(textStr);
		return this;
	}
	
	/**
	 * 设置第一个按钮文本
	 * 
	 * @param textStr
	 * @return
	 */
	public CheckPayPasswordDialog setPayPawPositiveBtnText(String textStr) {
		positiveButton.setText(textStr);
		return this;
	}
}
