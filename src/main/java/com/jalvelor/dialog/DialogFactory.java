package com.jalvelor.dialog;

import android.content.Context;

import com.jalvelor.activity.R;

import java.util.HashMap;

/**
 * Every factory method maps themeStyle -1 to the default style. Any other value, including 0, is
 * passed unchanged to the Dialog constructor.
 */
public class DialogFactory
{
	// 默认主题样式
	static final int defaultThemeStyle = R.style.dialog_style_black_bg;
	
	/**
	 * 创建两个按钮的对话框
	 * @param context 上下文
	 * @param themeStyle 对话框主题样式ID，如果为-1则使用默认主题样式
	 * @return DoubleButtonsDialog对象
	 */
	public static DoubleButtonsDialog newDoubleButtonsDialog(Context context, int themeStyle)
	{
		// Only -1 selects the default. With 0, Dialog falls back to the context theme's own dialog
		// theme, not to dialog_style_black_bg.
		if (themeStyle == -1)
			themeStyle = defaultThemeStyle;
		
		return new DoubleButtonsDialog(context, themeStyle);
	}
	
	/**
	 * 创建两个按钮的对话框对象(点击默认不取消)
	 * @param context
	 * @param themeStyle
	 * @return
	 */
	public static DoubleButtonsNotDismissDialog newDoubleButtonsNotDismissDialog(Context context, int themeStyle)
	{
		if (themeStyle == -1)
			themeStyle = defaultThemeStyle;
		
		return new DoubleButtonsNotDismissDialog(context, themeStyle);
	}
	
	/**
	 * 创建一个按钮的对话框
	 * @param context 上下文
	 * @param themeStyle 对话框主题样式ID，如果为-1则使用默认主题样式
	 * @return SingleButtonDialog对象
	 */
	public static SingleButtonDialog newSingleButtonDialog(Context context, int themeStyle)
	{
		if (themeStyle == -1)
			themeStyle = defaultThemeStyle;
		
		return new SingleButtonDialog(context, themeStyle);
	}
	
	/**
	 * 检查支付密码对话框
	 * @param context
	 * @param themeStyle
	 * @return
	 */
	public static CheckPayPasswordDialog newCheckPayPasswordDialog(Context context, int themeStyle){
		if (themeStyle == -1)
			themeStyle = defaultThemeStyle;
		
		return new CheckPayPasswordDialog(context, themeStyle);
	}
	
	/**
	 * 列表选择对话框
	 * @param context
	 * @param themeStyle
	 * @return
	 */
	public static ChooseListDialog newChooseListDialog(Context context, int themeStyle){
		if (themeStyle == -1)
			themeStyle = defaultThemeStyle;
		
		return new ChooseListDialog(context, themeStyle);
	}
	
	/**
	 * 拍照/照片
	 * @param context
	 * @param themeStyle
	 * @return
	 */
	public static ImgChooseDialog newImgChooseDialog(Context context, int themeStyle){
		if (themeStyle == -1)
			themeStyle = defaultThemeStyle;
		
		return new ImgChooseDialog(context, themeStyle);
	}
	/* Callback interfaces */
	// 正按钮点击监听器
	public interface OnPositiveClickListener
	{
		public void onPositiveClick();
	}
	
	// 负按钮点击监听器
	public interface OnNegativeClickListener
	{
		public void onNegativeClick();
	}
	
	/**
	 * 支付密码正按钮点击监听器
	 */
	public interface OnPayPwdPositiveClickListener
	{
		public void onPayPwdPositiveClick(String payPwdStr);
	}
	
	/**
	 * 支付密码负按钮点击监听器
	 */
	public interface OnPayPwdNegativeClickListener
	{
		public void onPayPwdNegativeClick();
	}
	
	/**
	 * 收货人地址选择列表
	 */
	public interface OnChooseItemClickListener
	{
		/**
		 * position is the value given to ChooseListDialog.refresh, not the index of the tapped
		 * row.
		 */
		public void onAddressItemClick(int position, HashMap<String, Object> itemDataMap);
	}
}
