/*
 * Lets the user either create or change a payment password, with the mode chosen from an integer
 * intent extra read once in initViews. A confirm tap trims the inputs, checks that the fields for
 * the current mode are filled, shows a non-cancelable progress dialog and posts the values with
 * xUtils HttpUtils. The JSON reply decides the outcome: status 0 records on the shared account
 * that a password now exists and closes the screen, and any other status shows the server message.
 * Every end of the request (reply parsed, empty body, parse error or network failure) dismisses
 * the dialog through myDismissDialog.
 */
package com.jalvelor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;

import org.json.JSONObject;

/**
 * ***********************************
 * <p/>
 * 功能描述:设置密码和修改密码Activity
 * <p/>
 *************************************
 */
public class SetUpOrUpdatePwdActivity extends Activity{
    private TextView headTitle;
    private EditText oldPwdEdi,newPwdEdi01,newPwdEdi02;
    private Button backBtn,okBtn;
    private MyAccount myAccount;
    private ProgressDialog mProgressDialog;
    /**
     * Mode flag set from the "up_or_setup" extra: 0 means setting a first password, and any other
     * value means changing an existing one.
     */
    private int upOrSetupPaypwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_up_pay_pwd_layout);
        initViews();
    }

    private void initViews() {
        backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(mOnClickListener);
        okBtn = (Button) findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(mOnClickListener);
        headTitle = (TextView) findViewById(R.id.head_title);
        oldPwdEdi = (EditText) findViewById(R.id.old_pwd_edi);
        newPwdEdi01 = (EditText) findViewById(R.id.new_pwd_edi01);
        newPwdEdi02 = (EditText) findViewById(R.id.new_pwd_edi02);

        mProgressDialog = new ProgressDialog(this);
        String loadText = getResources().getString(R.string.load_text);
        mProgressDialog.setMessage(loadText);
        mProgressDialog.setCancelable(false);
        // The account comes from the application instance; its userId is sent with each request,
        // and it is updated after a successful reply.
        myAccount = ((MyApplication)getApplication()).getMyAccount();

        String setUpPayPwdText = getResources().getString(R.string.set_up_pay_pwd_text);
        String upPayPwdText = getResources().getString(R.string.up_pay_pwd_text);

        /**获取传递过来的数据*/
        upOrSetupPaypwd = getIntent().getIntExtra("up_or_setup", 0);
        // A missing extra defaults to 0, so the screen opens in set-up mode with the old-password
        // field hidden.
        if (upOrSetupPaypwd == 0) {
            /**未设置过密码的则是进行设置密码*/
            headTitle.setText(setUpPayPwdText);
            oldPwdEdi.setVisibility(View.GONE);
        } else {
            headTitle.setText(upPayPwdText);
            oldPwdEdi.setVisibility(View.VISIBLE);
        }

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    finish();
                    break;
                case R.id.ok_btn:
                    // Trimming means input made only of spaces counts as empty in the checks
                    // below.
                    String oldPwd = oldPwdEdi.getText().toString().trim();
                    String newPwd01 = newPwdEdi01.getText().toString().trim();
                    String newPwd02 = newPwdEdi02.getText().toString().trim();
                    /** 0 代表未设置过密码 1代表修改密码*/
                    if(upOrSetupPaypwd == 0){
                        boolean isWrireAll = isWriteAllSetUp(newPwd01,newPwd02);
                        if (isWrireAll) {
                            mProgressDialog.show();
                            // Set-up mode sends an empty string as the old password; the two new
                            // entries are only checked for being non-empty and go to the server as
                            // separate fields.
                            upPwdHttp("",newPwd01,newPwd02);
                        }else{
                            Toast.makeText(SetUpOrUpdatePwdActivity.this,"请填写完整",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        boolean isAll = isWriteAllUp(oldPwd,newPwd01,newPwd02);
                        if(isAll) {
                            mProgressDialog.show();
                            upPwdHttp(oldPwd,newPwd01,newPwd02);
                        }else{
                            Toast.makeText(SetUpOrUpdatePwdActivity.this,"请填写完整",Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 判断修改密码的数据是否都填写完整
     * @param old01 原密码
     * @param new02 新密码
     * @param new03 确认新密码
     */
    private boolean isWriteAllUp(String old01,String new02,String new03){
        return !TextUtils.isEmpty(old01) && !TextUtils.isEmpty(new02)
                && !TextUtils.isEmpty(new03);
    }

    /**
     * 判断设置密码的数据是否都填写完整
     * @param new01 新密码
     * @param new02 确认新密码
     */
    private boolean isWriteAllSetUp(String new01,String new02){
        return !TextUtils.isEmpty(new01) && !TextUtils.isEmpty(new02);
    }

    /**
     * 提交设置或修改密码
     * @param old01 原密码
     * @param new02 新密码
     * @param new03 确认新密码
     */
    private void upPwdHttp(String old01,String new02,String new03){
        String URL = "https://www.shop.example/mobile.php?r=site/Paypass";
        HttpUtils mHttpUtils = new HttpUtils();
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.addBodyParameter("uid",myAccount.userId);
        mRequestParams.addBodyParameter("oldpayps",old01);
        mRequestParams.addBodyParameter("payps",new02);
        mRequestParams.addBodyParameter("checkpayps",new03);
        // The callback runs after onClick has returned, so the progress dialog stays visible until
        // one of its branches dismisses it.
        mHttpUtils.send(HttpRequest.HttpMethod.POST,URL,mRequestParams,new RequestCallBack<String>(){
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String replyStr = responseInfo.result;
                upPwdReplyAnalyse(replyStr);
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure closes the dialog and shows the library's error message, and
                // the screen stays open for another try.
                myDismissDialog();
                Toast.makeText(SetUpOrUpdatePwdActivity.this,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 解析设置或修改密码的返回数据
     * @param replyStr 服务器返回的数据
     */
    private void upPwdReplyAnalyse(String replyStr){
        // An empty body must still dismiss the dialog, because the dialog was made non-cancelable
        // before the request.
        if (TextUtils.isEmpty(replyStr)) {
            myDismissDialog();
            Toast.makeText(this,"返回数据为空",Toast.LENGTH_SHORT).show();
        }else{
            try {
                JSONObject jsonObject = new JSONObject(replyStr);
                // optInt yields 0 when status is missing or not numeric, so such a reply takes the
                // success branch.
                int status = jsonObject.optInt("status");
                // The cast throws if statusMsg is present but not a string; the catch below then
                // dismisses the dialog without showing a toast.
                String statusMsg = (String)jsonObject.opt("statusMsg");
                if(status==0){
                    // 保存为已设置过密码
                    myAccount.upPaypasstypeOnFile(1);
                    finish();
                }
                // On success finish has already been requested, but the toast and the dismiss
                // still run on this activity.
                Toast.makeText(this,statusMsg,Toast.LENGTH_SHORT).show();
                myDismissDialog();
            } catch (Exception e) {
                myDismissDialog();
                e.printStackTrace();
            }
        }

    }

    /**
     * Guarded by isShowing, so every reply path can call it even when the dialog is already gone.
     */
    private void myDismissDialog(){
        if(mProgressDialog.isShowing())mProgressDialog.dismiss();
    }


}
