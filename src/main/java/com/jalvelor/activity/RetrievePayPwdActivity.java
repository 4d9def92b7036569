/*
 * Lets the signed-in user reset their payment password. It fills the phone field from the
 * application's account, asks the server to send an SMS code to that number, and then submits the
 * two new password entries along with the code. One click listener routes the back, code and
 * submit buttons. initViews must run before any click, because it sets the dialog, the account and
 * the stored mobile number that the handlers read. Each request is sent with xUtils HttpUtils, and
 * its String reply goes to a matching parse method that reads "status" and "statusMsg" from JSON.
 */
package com.jalvelor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;
import com.jalvelor.views.IntervalButton;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePayPwdActivity extends Activity {

    private Button backBtn;
    private EditText phoneNumber;
    private EditText passwordEdi01;
    private EditText passwordEdi02;
    private EditText smsSecurityCode;
    private IntervalButton getTestCode;
    private Button retrieveBtn;
    private ProgressDialog mProgressDialog;
    private MyAccount myAccount;
    /**
     * Copied once from the account in initViews. The code request sends this value, not the phone
     * EditText's current text, so edits to that field are never sent.
     */
    private String userMobileStr;

    /**
     * Dispatches on the clicked view's id, so each button registered in initViews must use this
     * same listener instance.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    RetrievePayPwdActivity.this.finish();
                    break;

                case R.id.get_test_code:
                    // Guards against an account with no mobile number; initViews also disables the
                    // code button in that case.
                    if (TextUtils.isEmpty(userMobileStr)) {
                        Toast.makeText(RetrievePayPwdActivity.this, "请先验证手机号", Toast.LENGTH_SHORT).show();
                    } else {
                        getSecurityCodeHttp(userMobileStr);
                    }
                    break;

                case R.id.retrieve_btn:
                    // Each field is trimmed, so an entry made only of spaces counts as empty for
                    // checkEdi.
                    String pwdEdi01 = passwordEdi01.getText().toString().trim();
                    String pwdEdi02 = passwordEdi02.getText().toString().trim();
                    String smsSecurityCodeStr = smsSecurityCode.getText().toString().trim();
                    boolean isWriteAll = checkEdi(pwdEdi01, pwdEdi02, smsSecurityCodeStr);
                    if (isWriteAll) {
                        // The dialog is shown before the asynchronous request starts. The parse
                        // and failure paths close it through myDismissDialog.
                        mProgressDialog.show();
                        userRetrievePayPwdHttp(pwdEdi01, pwdEdi02, smsSecurityCodeStr);
                    } else {
                        Toast.makeText(RetrievePayPwdActivity.this, "请填写完整", Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retrieve_pay_pwd_layout);
        initViews();
    }

    private void initViews() {
        backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(mOnClickListener);
        phoneNumber = (EditText) findViewById(R.id.phone_number);
        passwordEdi01 = (EditText) findViewById(R.id.password_edi01);
        passwordEdi02 = (EditText) findViewById(R.id.password_edi02);
        smsSecurityCode = (EditText) findViewById(R.id.sms_security_code);
        getTestCode = (IntervalButton) findViewById(R.id.get_test_code);
        getTestCode.setOnClickListener(mOnClickListener);
        retrieveBtn = (Button) findViewById(R.id.retrieve_btn);
        retrieveBtn.setOnClickListener(mOnClickListener);

        // Not cancelable, so the back key cannot dismiss it while a reset request is in flight;
        // only myDismissDialog closes it.
        mProgressDialog = new ProgressDialog(this);
        String loadText = getResources().getString(R.string.load_text);
        mProgressDialog.setMessage(loadText);
        mProgressDialog.setCancelable(false);

        // The cast requires the application object to be a MyApplication. The account read here
        // also supplies the uid sent later by userRetrievePayPwdHttp.
        myAccount = ((MyApplication) getApplication()).getMyAccount();
        userMobileStr = myAccount.userMobile;
        phoneNumber.setText(userMobileStr);

        // The enabled state of the code button is decided once here, from the mobile number as it
        // stood at creation.
        if (TextUtils.isEmpty(userMobileStr)) {
            getTestCode.setEnabled(false);
        } else {
            getTestCode.setEnabled(true);
        }
    }

    /**
     * Returns true only when none of the three strings is null or empty. For example, "abc",
     * "abc", "" gives false, and the caller shows a fill-in-everything toast instead of sending.
     */
    private boolean checkEdi(String passWord01, String passWord02, String smsSecurityCodeStr) {
        return !TextUtils.isEmpty(passWord01) && !TextUtils.isEmpty(passWord02)
                && !TextUtils.isEmpty(smsSecurityCodeStr);
    }

    /*
     * 获取短信验证码
     */
    private void getSecurityCodeHttp(String userMobile) {
        String url = "http://www.shop.example/mobile.php?r=site/Msgsend";
        HttpUtils mHttpUtils = new HttpUtils();
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.addBodyParameter("mobile", userMobile);
        mRequestParams.addBodyParameter("type", "");
        mHttpUtils.send(HttpRequest.HttpMethod.POST, url, mRequestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String replyStr = responseInfo.result;
                // Hands the raw body to the parser; a transport error goes to onFailure, which
                // shows the library's message.
                getSecurityCodeReplyAnalyse(replyStr);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(RetrievePayPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
     * 验证码reply数据解析
     */
    private void getSecurityCodeReplyAnalyse(String replyStr) {
        if (TextUtils.isEmpty(replyStr)) {
            Toast.makeText(this, "返回数据为空", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(replyStr);
                // optInt yields 0 when "status" is missing or not numeric. So
                // {"status":1,"statusMsg":"m"} shows "m", while {} or {"status":0} shows nothing.
                int status = jsonObject.optInt("status");
                String statusMsg = (String) jsonObject.opt("statusMsg");
                if (status != 0) {
                    Toast.makeText(this, statusMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A body that is not a JSON object lands here, and the user sees a generic
                // bad-data toast.
                e.printStackTrace();
                Toast.makeText(this, "返回数据有误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
     * 用户修改支付密码
     */
    private void userRetrievePayPwdHttp(String password01, String password02, String code) {
        String url = "https://www.shop.example/mobile.php?r=member/lostpaypass";
        HttpUtils mHttpUtils = new HttpUtils();
        RequestParams mRequestParams = new RequestParams();
        // The account's userId is sent as "uid"; both password entries are sent unchanged, leaving
        // any comparison of the two to the server.
        mRequestParams.addBodyParameter("uid", myAccount.userId);
        mRequestParams.addBodyParameter("payps", password01);
        mRequestParams.addBodyParameter("checkpayps", password02);
        mRequestParams.addBodyParameter("code", code);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, url, mRequestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String replyStr = responseInfo.result;
                userRetrieveReplyAnalyse(replyStr);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure must close the dialog here, because the parse method is never reached on
                // this path.
                myDismissDialog();
                Toast.makeText(RetrievePayPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
     * 修改支付密码reply数据解析
     */
    private void userRetrieveReplyAnalyse(String replyStr) {
        if (TextUtils.isEmpty(replyStr)) {
            // An empty body still has to close the dialog opened before the request, or it would
            // stay up with no way to cancel it.
            myDismissDialog();
            Toast.makeText(this, "返回数据为空", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(replyStr);
                int status = jsonObject.optInt("status");
                String statusMsg = (String) jsonObject.opt("statusMsg");
                // Status 0 closes the screen, but the lines below still run, so the server's
                // message is shown and the dialog dismissed either way. Any other status keeps the
                // screen open so the user can retry.
                if (status == 0) {
                    RetrievePayPwdActivity.this.finish();
                }
                Toast.makeText(this, statusMsg, Toast.LENGTH_SHORT).show();
                myDismissDialog();
            } catch (JSONException e) {
                myDismissDialog();
                e.printStackTrace();
                Toast.makeText(this, "返回数据有误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The isShowing check lets every reply path call this without tracking whether the dialog is
     * still up.
     */
    private void myDismissDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
