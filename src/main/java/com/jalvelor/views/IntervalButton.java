/*
 * A button that, once clicked, becomes unclickable and counts down on its own text, one tick per
 * second through a Handler, then becomes clickable again when the count runs out.
 */
package com.jalvelor.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

public class IntervalButton extends Button {
    public IntervalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    int timeCount = 60;
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick lowers the count and posts the next tick one second later, so from 60 the
            // text shows 59 down to 0 before the reset branch runs about 60 seconds after the
            // click.
            if (timeCount > 0) {
                timeCount--;
                IntervalButton.this.setText("重新获取验证..." + timeCount);
                sendEmptyMessageDelayed(0, 1000);
            } else {
                // Restoring 60 lets the next click start a full countdown.
                timeCount = 60;
                IntervalButton.this.setClickable(true);
                IntervalButton.this.setText("重新获取验证");
            }
        }
    };

    @Override
    public boolean performClick() {
        // Clickability is turned off before the listener runs.
        startCountDown();
        return super.performClick();
    }

    private void startCountDown() {
        setClickable(false);
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The screen is gone: the pending ticks no longer hold it.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

}
