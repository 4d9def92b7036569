/*
 * A dialog that offers two ways to get an image: one button takes a picture and the other chooses
 * one. Either button first dismisses the dialog and then tells the single listener set through
 * setOnChooseWayClickListener which one was pressed. With no listener set, a click only closes the
 * dialog.
 */
package com.jalvelor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jalvelor.activity.R;

public class ImgChooseDialog extends Dialog {

    public ImgChooseDialog(Context context, int theme) {
        super(context, theme);
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // defaultContentLayout and btnClickListener are field initializers, so they are already
        // assigned when the constructor body runs.
        View contentView = mLayoutInflater.inflate(defaultContentLayout, null);

        takePicBtn = (Button) contentView.findViewById(R.id.take_pic);
        takePicBtn.setOnClickListener(btnClickListener);
        choosePicBtn = (Button) contentView.findViewById(R.id.choose_pic);
        choosePicBtn.setOnClickListener(btnClickListener);
        this.setContentView(contentView);
    }


    OnChooseWayClickListener mOnChooseWayClickListener;

    int defaultContentLayout = R.layout.dialog_layout_img_choose;
    Button takePicBtn, choosePicBtn;

    private View.OnClickListener btnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            dismiss();
            if (mOnChooseWayClickListener != null) {
                if (view == takePicBtn) {
                    mOnChooseWayClickListener.onTakePicClick();
                } else if (view == choosePicBtn) {
                    mOnChooseWayClickListener.onChoosePicClick();
                }
            }
        }
    };

    public void setOnChooseWayClickListener(OnChooseWayClickListener listener) {
        mOnChooseWayClickListener = listener;
    }

    /**
     * Callback for the two choices, with one method called for each click on its matching button.
     */
    public interface OnChooseWayClickListener {
        void onTakePicClick();

        void onChoosePicClick();
    }

}
