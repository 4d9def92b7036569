/*
 * Runs the real-name verification screen. On open, it posts the user id to fetch the stored ID
 * number, name, sex, both card images and the review state, fills the form with them, and locks or
 * unlocks it by that state. Each card side is picked by camera or gallery, passed to the system
 * crop activity, saved as a JPEG and recorded in filesList under "positive" or "reverse".
 * positiveOrReverse tells which side the current pick belongs to. Confirm checks the fields and
 * that both sides were cropped in this session. It then uploads the fields plus filesList on a
 * worker thread, and messages reach the user as toasts through mHandler.
 */
package com.jalvelor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.global.AbAppException;
import com.ab.util.AbFileUtil;
import com.ab.util.AbImageUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.jalvelor.dialog.DialogFactory;
import com.jalvelor.dialog.ImgChooseDialog;
import com.jalvelor.optimize.MyAccount;
import com.jalvelor.optimize.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 * */

public class UserIdCardActivity extends Activity {
	
	/**
	 * The three request codes are distinct so onActivityResult can tell camera, gallery and crop
	 * results apart.
	 */
	private static final int REQUESTCODE_FOR_CAMERA 	= 1;
	
	private static final int REQUESTCODE_FOR_GALLERY 	= 2;
	
	private static final int REQUESTCODE_FOR_CUT 		= 3;		// 图片编辑
	
	private Button confirmBtn, backBtn;
	
	private TextView chooseFile01, chooseFile02;				// 选择文件
	
	private EditText userIdCard, userName;						// 用户信息
	
	private TextView checkStatus;								// 显示审核状态
	
	private ImageView positiveImg, negativeImg;					// 图片展示
	
	private RadioGroup radioGroup;
	/**
	 * Filled from radioGroup's children in layout order. Index 0 is checked for sex 0 and index 1
	 * for any other value, so the child order in the layout matters.
	 */
	private RadioButton []radioButtons 					= null;
	
	private String imgFormat 	= ".jpg";						// 图片的格式
	
	/**
	 * A fixed path: the camera writes here and the crop reads from here, so each new photo
	 * overwrites the previous one.
	 */
	private final File tempFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera", "cameraTemp" + imgFormat);
	
	private ProgressDialog mProgressDialog;	
	private MyAccount myAccount;
	
	/**
	 * -1 means no choice yet, and checkDataInfo rejects any value below 0. The checked-change
	 * listener sets it, including when the fetch reply checks a button from code, since RadioGroup
	 * reports that change as well.
	 */
	private int sexMaleOrFemale 				= -1;
	/**
	 * 0 for the front side, 1 for the back. It is set before the chooser opens and read only when
	 * the crop result arrives.
	 */
	private int positiveOrReverse 				= 0;
	/**
	 * Set only after a crop in this session; images loaded from the server do not set these. So
	 * confirm passes the completeness check only once both sides have been cropped again.
	 */
	private Bitmap mPositiveImg 				= null;
	private Bitmap mReverseImg 					= null;
	/**
	 * One entry per side: a crop for a side that already has one replaces it, so only the last
	 * picked file is sent for that action.
	 */
	private List<HashMap<String, Object>> filesList = new ArrayList<HashMap<String,Object>>();
	
	private ImgChooseDialog mImgChooseDialog;
	
	/**
	 * Review-state labels loaded in initViews and chosen by realNameCheck in the fetch reply.
	 */
	private String underReview, underReviewPassed, underReviewFailure;	// 审核中, 审核通过, 审核失败
	private String sqrzText, modifyText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_id_card_layout);
		
		initViews();
	}

	private void initViews() {
		
		underReview = getResources().getString(R.string.under_review);
		underReviewPassed = getResources().getString(R.string.under_review_passed);
		underReviewFailure = getResources().getString(R.string.under_review_failure);
		sqrzText = getResources().getString(R.string.sqrz_text);
		modifyText = getResources().getString(R.string.modify_text);
		
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(mOnClickListener);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		confirmBtn.setOnClickListener(mOnClickListener);
		
		checkStatus = (TextView) findViewById(R.id.check_status);					// 显示审核状态
		
		userIdCard = (EditText) findViewById(R.id.user_id_card);
		userName = (EditText) findViewById(R.id.user_name);
		
		chooseFile01 = (TextView) findViewById(R.id.choose_file01);
		chooseFile01.setOnClickListener(mOnClickListener);
		positiveImg = (ImageView) findViewById(R.id.positive_img);
		
		chooseFile02 = (TextView) findViewById(R.id.choose_file02);
		chooseFile02.setOnClickListener(mOnClickListener);
		negativeImg = (ImageView) findViewById(R.id.negative_img);
		
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		// Sized to the group's child count, so every child must be a RadioButton for the casts
		// below.
		radioButtons = new RadioButton[radioGroup.getChildCount()];
		for (int i = 0; i < radioButtons.length; i++) {
			radioButtons[i] = (RadioButton) radioGroup.getChildAt(i);
		}
		
		mProgressDialog = new ProgressDialog(this);
		String loadText = getResources().getString(R.string.load_text);
		mProgressDialog.setMessage(loadText);
		mProgressDialog.setCancelable(false);
		
		myAccount = ((MyApplication)getApplication()).getMyAccount();
		
		mImgChooseDialog = DialogFactory.newImgChooseDialog(this, -1);
		mImgChooseDialog.setOnChooseWayClickListener(mOnChooseWayClickListener);
		
		// Started last because the reply handler writes to the views, radioButtons and myAccount
		// set above.
		getUserIdCardInfo();
	}
	
	/**
	 * true makes the inputs editable and shows both file choosers and the confirm button; false
	 * disables the inputs and hides those three views.
	 */
	private void setEnabledAll(boolean isCanEDit) {
		
		userIdCard.setEnabled(isCanEDit);
		userName.setEnabled(isCanEDit);
		
		for (int i = 0; i < radioButtons.length; i++) {
			radioButtons[i].setEnabled(isCanEDit);
		}
		
		if (isCanEDit) {
			chooseFile01.setVisibility(View.VISIBLE);
			chooseFile02.setVisibility(View.VISIBLE);
			confirmBtn.setVisibility(View.VISIBLE);
		} else {
			chooseFile01.setVisibility(View.GONE);
			chooseFile02.setVisibility(View.GONE);
			confirmBtn.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 显示审核过去的数据
	 * */
	private void getUserIdCardInfo() {
		
		// Same endpoint as uploadImgHttp, but with every field except uid empty and no files
		// attached.
		String URL = "https://www.shop.example/mobile.php?r=site/AppIndentity";
		
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("uid", myAccount.userId);

		mRequestParams.addBodyParameter("idcard", "");
		mRequestParams.addBodyParameter("username", "");
		mRequestParams.addBodyParameter("sex", "");
		mRequestParams.addBodyParameter("positive", "");
		mRequestParams.addBodyParameter("reverse", "");
		
		mHttpUtils.send(HttpRequest.HttpMethod.POST, URL, mRequestParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				String replyStr = responseInfo.result;
				getUserIdCardInforeplyAnalyse(replyStr);
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
				myDismissDialog();
				Toast.makeText(UserIdCardActivity.this, msg, Toast.LENGTH_SHORT).show();
				
			}
			
		});
	}
	
	private void getUserIdCardInforeplyAnalyse(String replyStr) {
		
		if (TextUtils.isEmpty(replyStr)) {
			
			myDismissDialog();
			Toast.makeText(UserIdCardActivity.this, "返回数据为空", Toast.LENGTH_SHORT).show();
			
		} else {
			
			try {
				
				JSONObject jsonObject = new JSONObject(replyStr);
				int status = jsonObject.optInt("status");
				// A non-zero status only dismisses the dialog; no message is shown and the form
				// keeps its layout defaults.
				if (status == 0) {
					
					JSONObject rJSONObject = jsonObject.optJSONObject("root");
					String idcard = (String) rJSONObject.opt("idcard");
					String username = (String) rJSONObject.opt("username");
					// optInt gives 0 when "sex" is missing, which checks the first radio button.
					int sex = rJSONObject.optInt("sex");
					String positive = (String) rJSONObject.opt("positive");
					String reverse = (String) rJSONObject.opt("reverse");
					
					int realNameCheck = rJSONObject.optInt("real_name_check");			// 审核状态 0审核中,1审核通过,2审核失败
					
					userIdCard.setText(idcard);
					userName.setText(username);
					if (sex == 0) {
						radioButtons[0].setChecked(true);
					} else {
						radioButtons[1].setChecked(true);
					}
					
					// display loads each returned image address into its ImageView; this fills the
					// previews but leaves mPositiveImg and mReverseImg untouched.
					BitmapUtils mBitmapUtils = new BitmapUtils(this);
					mBitmapUtils.display(positiveImg, positive);
					mBitmapUtils.display(negativeImg, reverse);
					
					// The review state is stored on the account before the form is updated from
					// it.
					myAccount.upRealNameCheckOnFile(realNameCheck);						// 更新审核状态
					
					// Traced by value: 1 locks the form and shows underReviewPassed. 0 unlocks it
					// with underReview and modifyText, and 2 unlocks it with underReviewFailure
					// and sqrzText. Any other value, for example 5, unlocks it with an empty
					// status and sqrzText.
					if (realNameCheck == 1) {

						setEnabledAll(false);

						checkStatus.setText(underReviewPassed);
						
					} else {
						setEnabledAll(true);
						
						if (realNameCheck == 0) {
							checkStatus.setText(underReview);							// "审核中"
							confirmBtn.setText(modifyText);
						} else if (realNameCheck == 2) {
							checkStatus.setText(underReviewFailure);					// "审核失败";
							confirmBtn.setText(sqrzText);
						} else {
							checkStatus.setText("");
							confirmBtn.setText(sqrzText);
						}
					}
					
				} else {
					
					myDismissDialog();
				}
				
			} catch (JSONException e) {
				myDismissDialog();
				e.printStackTrace();
				Toast.makeText(UserIdCardActivity.this, "返回数据有误", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.back_btn:
				
				finish();
				
				break;
				
			case R.id.choose_file01:
				
				// Set before the chooser opens so the later crop result is stored for the front
				// side.
				positiveOrReverse = 0;
				mImgChooseDialog.show();
				
				break;
			
			case R.id.choose_file02:
				
				positiveOrReverse = 1;
				mImgChooseDialog.show();
				
				break;
				
			case R.id.confirm_btn:
				
				String idcard = userIdCard.getText().toString().trim();					// 身份证
				String username = userName.getText().toString().trim();					// 真实姓名
				
				// Sex comes from sexMaleOrFemale, not read from the radio buttons here, and the
				// images are the bitmaps kept from this session's crops.
				checkDataInfo(idcard, username, sexMaleOrFemale, mPositiveImg, mReverseImg);
				
				break;

			default:
				break;
			}
		}
	};
	
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			switch (checkedId) {
			case R.id.male_sex:
				sexMaleOrFemale = 0;
				break;
				
			case R.id.female_sex:
				sexMaleOrFemale = 1;
				break;
			}
		}
	};
	
	private ImgChooseDialog.OnChooseWayClickListener mOnChooseWayClickListener = new ImgChooseDialog.OnChooseWayClickListener() {
		
		@Override
		public void onTakePicClick() {
			
			doTakePhoto();
			
		}
		
		@Override
		public void onChoosePicClick() {
			
			doPickPhotoFromGallery();
		}
	};
	
	/**
	 * 拍照获取
	 * */
	protected void doTakePhoto() {
		
		try {
			// With EXTRA_OUTPUT the camera writes the photo to tempFile, which is why the camera
			// branch in onActivityResult builds its Uri from tempFile instead of reading the
			// result intent.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intent, REQUESTCODE_FOR_CAMERA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(UserIdCardActivity.this, "未发现照相设备", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 从相册中选取
	 * */
	protected void doPickPhotoFromGallery() {
		
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		startActivityForResult(intent, REQUESTCODE_FOR_GALLERY);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// Any result other than RESULT_OK, such as a cancel, is ignored, and the current previews
		// and filesList stay as they are.
		if (resultCode == RESULT_OK) {
			
			Uri uriCm, uriGl; 
			
			switch (requestCode) {
			case REQUESTCODE_FOR_CAMERA:					// 拍照
				
				uriCm = Uri.fromFile(tempFile);
				doPhotoCute(uriCm);

				break;
				
			case REQUESTCODE_FOR_GALLERY:					// 相册选取
				
				if (intent != null) {
					uriGl = intent.getData();
					doPhotoCute(uriGl);
				}
				
				break;
			
			case REQUESTCODE_FOR_CUT:							// 编辑
				
				if (intent != null) {
					// The cropped bitmap arrives in the "data" extra because doPhotoCute sets
					// return-data to true.
					Bitmap img = (Bitmap) intent.getExtras().get("data");
					
					// The bitmap is compressed to JPEG bytes so it can be written to a file that
					// postFile1 can send.
					byte[] imgBytes = AbImageUtil.bitmap2Bytes(img, Bitmap.CompressFormat.JPEG, true);
					// Each crop is saved to a new file named by the current time in milliseconds,
					// so earlier crops stay on storage; their entries leave filesList below.
					String path = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + System.currentTimeMillis() + ".jpg";
					
					AbFileUtil.writeByteArrayToSD(path, imgBytes, true);
					File cropFile = new File(path);
					
					// 同一面重新选择后, 只上传最后选的图片
					for (int i = filesList.size() - 1; i >= 0; i--) {
						if (filesList.get(i).get("action").equals(positiveOrReverse == 0 ? "positive" : "reverse")) {
							filesList.remove(i);
						}
					}
					
					if (positiveOrReverse == 0) {
						
						HashMap<String, Object> filesMap = new HashMap<String, Object>();
						filesMap.put("action", "positive");
						filesMap.put("files_key", cropFile.getName());
						filesMap.put("files_value", cropFile);
						filesList.add(filesMap);
						
						positiveImg.setImageBitmap(AbFileUtil.getBitmapFromSD(cropFile, 1, 200, 100));
						// Kept only so checkDataInfo can tell that this side has been cropped.
						mPositiveImg = img;
					} else {
						HashMap<String, Object> filesMap = new HashMap<String, Object>();
						filesMap.put("action", "reverse");
						filesMap.put("files_key", cropFile.getName());
						filesMap.put("files_value", cropFile);
						filesList.add(filesMap);
						
						negativeImg.setImageBitmap(AbFileUtil.getBitmapFromSD(cropFile, 1, 200, 100));
						mReverseImg = img;
					}
					
				} else {
					Toast.makeText(UserIdCardActivity.this, "图片编辑失败", Toast.LENGTH_SHORT).show();
				}
				
				break;

			default:
				break;
			}
			
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	private void doPhotoCute(Uri uri) {
		
		// 243 by 153 is 9 times the 27:17 aspect passed below, so the requested output size keeps
		// that ratio.
		int sizeX = 243;
		int sizeY = 153;
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		
		intent.setDataAndType(uri, "image/*");
		
		intent.putExtra("crop", "true");
        intent.putExtra("outputX", sizeX);
        intent.putExtra("outputY", sizeY);
        intent.putExtra("aspectX", 27);
        intent.putExtra("aspectY", 17);
        // The result is read from the "data" extra in onActivityResult, not from this output path.
        intent.putExtra("output", Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera"+System.currentTimeMillis())));
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("return-data",true);
        
        startActivityForResult(intent, REQUESTCODE_FOR_CUT);
	}
	
	/**
	 * 判断数据是否完整
	 * */
	private void checkDataInfo(String idcard, String username, int sex, Bitmap positiveImg, Bitmap reverseImg) {
		
		// Completeness is checked before the ID length, so an empty form gets "请填写完整" even if the
		// ID is also short.
		if (TextUtils.isEmpty(idcard) || TextUtils.isEmpty(username) 
				|| sex < 0 || positiveImg == null || reverseImg == null
				) {
			Toast.makeText(UserIdCardActivity.this, "请填写完整", Toast.LENGTH_SHORT).show();
		} else {
			
			// Only the length is checked: a 17-character ID is rejected, while any 18 or more
			// characters pass, whatever they contain.
			if (idcard.length() < 18) {
				Toast.makeText(UserIdCardActivity.this, "身份证格式不正确", Toast.LENGTH_SHORT).show();
			} else {
				
				// Shown before the worker thread starts; every outcome in replyAnalyse and the
				// catch below calls myDismissDialog.
				mProgressDialog.show();
				uploadImgHttp(idcard, username, String.valueOf(sex), positiveImg, reverseImg);
			}
		}
	}
	
	/**
	 * 数据验证成功后, 上传数据到服务器
	 * sex								// 1:女 ,0:男
	 * */
	private void uploadImgHttp(String idcard, final String username, String sex, Bitmap positiveImg, Bitmap reverseImg) {
		
		// final so the anonymous thread can read it. The files come from the filesList field at
		// the moment the thread runs.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", myAccount.userId);
		params.put("idcard", idcard);
		params.put("username", username);
		params.put("sex", sex);
		
		new Thread() {
			@Override
			public void run() {
				try {
					// A blocking post, so it runs on this worker thread rather than the main
					// thread.
					String responseStr = AbFileUtil.postFile1("https://www.shop.example/mobile.php?r=site/AppIndentity", params, filesList);
					LogUtils.d("responseStr" + responseStr);
					replyAnalyse(responseStr, username);
				} catch (AbAppException e) {
					myDismissDialog();
					e.printStackTrace();
					// This runs off the main thread, so the error text is handed to mHandler to be
					// shown as a toast.
					Message failMsg = new Message();
					failMsg.obj = e.getMessage();
					mHandler.sendMessage(failMsg);
				}
			};
		}.start();
	}
	
	/**
	 * 信息回复的解析
	 * */
	private void replyAnalyse(String replyStr, String username) {

		if (TextUtils.isEmpty(replyStr)) {
			
			myDismissDialog();
			// 在后台线程中调用, 提示交给主线程显示
			Message emptyMsg = new Message();
			emptyMsg.obj = "返回数据为空";
			mHandler.sendMessage(emptyMsg);
			
		} else {
			
			try {
				
				JSONObject jsonObject = new JSONObject(replyStr);
				// optInt gives 0 when "status" is missing. Status 0 closes the screen, and any
				// other value keeps it open; statusMsg is posted for display in both cases.
				int status = jsonObject.optInt("status");
				// 提示信息
				String statusMsg = (String) jsonObject.opt("statusMsg");
				
				if (status == 0) {
					myDismissDialog();
					finish();
				} else {
					myDismissDialog();
				}
				
				Message msg = new Message();
				msg.obj = statusMsg;
				mHandler.sendMessage(msg);
				
			} catch (JSONException e) {
				myDismissDialog();
				e.printStackTrace();
				Message errorMsg = new Message();
				errorMsg.obj = "返回数据有误";
				mHandler.sendMessage(errorMsg);
			}
		}
	}
	
	/**
	 * Created together with the activity on the main thread, so handleMessage runs there. Every
	 * sender puts a String in obj.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			String statusMsg = (String) msg.obj;
			Toast.makeText(UserIdCardActivity.this, statusMsg, Toast.LENGTH_SHORT).show();
		}
	};
	
	private void myDismissDialog() {
		// Safe to call from every outcome path, including the fetch reply, where the dialog was
		// never shown.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
