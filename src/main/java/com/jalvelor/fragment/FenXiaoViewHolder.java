/*
 * Supplies the commission-to-balance dialog content, identical to ViewHolder in every way.
 */
package com.jalvelor.fragment;

import android.content.Context;

/**
 * 分销佣金转入余额对话框的内容, 与ViewHolder相同
 */
class FenXiaoViewHolder extends ViewHolder {

	FenXiaoViewHolder(Context context) {
		super(context);
	}
}
