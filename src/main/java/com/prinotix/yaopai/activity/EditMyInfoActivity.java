/*
 * Lets the user edit their profile (account name, display name, phone verification, sex, birthday
 * and avatar) and sends the edits to the server. Starting values come from a JSON string in the
 * "info" intent extra. The avatar comes from the gallery through a crop activity, or from the
 * camera, and the local path of the chosen picture is kept in imagePath. Two bottom sheets, one
 * for photo source and one for sex, share one dimming backdrop and are moved by
 * ButtomUpAndDownAnimation. On save, a newly chosen picture is first uploaded on a worker thread,
 * and the returned photo value is posted back through mhandler to submit the profile; without a
 * new picture the profile is submitted directly.
 */
package com.prinotix.yaopai.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.bradelix.utils.HostSettings;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.activity.fragment.MyInfoFragment;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseActivity;
import com.prinotix.yaopai.core.InfoModel;
import com.prinotix.yaopai.util.HttpSendFile;
import com.prinotix.yaopai.util.ToolUtil;
import com.prinotix.yaopai.util.UmengLogUtil;
import com.prinotix.yaopai.view.MyLoadingView;
import com.prinotix.yaopai.view.animation.ButtomUpAndDownAnimation;
import com.pelbeza.andlib.tools.ChainMap;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONObject;

public class EditMyInfoActivity extends BaseActivity implements OnClickListener {
    
    /**
     * Shows the avatar: the stored remote photo at first, then any picture picked in this screen.
     */
    ImageView myPhotoImg;
    /**
     * Bottom sheets that start INVISIBLE in initValue and are then shown and hidden only through
     * their animations.
     */
    private RelativeLayout popPhotoLayout,popSexLayout;
    /**
     * Backdrop shared by both sheets; tapping it closes whichever sheet is open.
     */
    private View bgView;
    
    private EditText accountTV,myNameEdit;
    /**
     * phoneNumText is both a status label and, while the number is unverified, the button that
     * starts verification.
     */
    private TextView birthdayTV,phoneNumText,phoneNumEdit;
    TextView sexTV;
    
    /**
     * Request codes dispatched in onActivityResult, together with VERIFY_PHONE_NUM.
     */
    private final int PHOTOTAKE = 1;	// 摄像
	private final int CROP_PICTURE = 2;	// 裁剪
	private final int GET_PICTURE = 3;	// 相册
    
    ButtomUpAndDownAnimation popPhotoAnimation;
    ButtomUpAndDownAnimation popSexAnimation;
    
    /**
     * imagePath is the local avatar picked here, and a non-empty value makes save upload it first;
     * takePicPath is the external file the camera app writes into.
     */
    String imagePath,takePicPath;
    
    /**
     * Stays null when the extra is missing or empty or fails to parse, and then every field keeps
     * its layout default.
     */
    private JSONObject infoJson;
    
    /**
     * mMonth is 1-based (1 to 12), while DatePickerDialog uses 0-based months, so the month is
     * converted wherever the two meet.
     */
    int mYear = 2014,mMonth=1,mDay=1;
    
    private final int VERIFY_PHONE_NUM = 110;
    
    @Override
    public int contentView() {
        return R.layout.f_edit_my_info;
    }

    @Override
    public void findViewsById() {
        myPhotoImg = (ImageView)findViewById(R.id.my_photo);
        // The remote avatar is loaded only when a URL is stored; otherwise the layout's own image
        // stays.
        if(YaopaiApp.PHOTO_VALUE!=null && YaopaiApp.PHOTO_VALUE.length()>0)
            app().getImageLoader().loadImage(myPhotoImg, YaopaiApp.PHOTO_VALUE, R.drawable.login_default_avatar);
        popPhotoLayout = (RelativeLayout) this.findViewById(R.id.select_image_layout);
		popSexLayout = (RelativeLayout) this.findViewById(R.id.select_sex_layout);
		bgView = this.findViewById(R.id.bg_view);
		 accountTV = aq.find(R.id.my_account).getEditText();
		 myNameEdit = aq.find(R.id.my_name).getEditText();
		 phoneNumEdit = aq.find(R.id.phone_num).getTextView();
		 phoneNumText = aq.find(R.id.phone_num_title).getTextView();
		 birthdayTV = aq.find(R.id.my_birthday).getTextView();
		 sexTV = aq.find(R.id.my_sex).getTextView();
    }

    @Override
    public void initValue() {
        // 初始化弹出修改头像菜单动画
        popPhotoLayout.setVisibility(View.INVISIBLE);
		popPhotoAnimation = new ButtomUpAndDownAnimation(this, popPhotoLayout);
		// isVisible is the flag that hideSelectPopView and onBackPressed read to tell which sheet
		// is open.
		popPhotoAnimation.isVisible = false;
		
		popSexLayout.setVisibility(View.INVISIBLE);
		popSexAnimation = new ButtomUpAndDownAnimation(this, popSexLayout);
		popSexAnimation.isVisible = false;
		
		Intent intent = getIntent();
		if(intent.hasExtra("info")){
		    String info = intent.getStringExtra("info");
		    if(info != null && !"".equals(info)){
		        try {
                    infoJson = new JSONObject(info);
                } catch (Exception e) {
                    infoJson = null;
                    e.printStackTrace();
                }
		    }
		}
		
		if(infoJson != null){
		    String account = infoJson.optString("username");
		    // optString returns "" for a missing key, so an absent username puts the "default"
		    // value in as a hint only, and the field text stays empty.
		    if(account.length() == 0){
		        String defAccount = infoJson.optString("default");
		        accountTV.setHint(defAccount);
		    }else{
		        accountTV.setText(account);
		    }
		    
		    myNameEdit.setText(infoJson.optString("name"));
		    String phoneNum = infoJson.optString("mobile");
		    // A verified number is shown and its label does nothing; an unverified one is blanked
		    // and the label opens verification, whose result arrives under VERIFY_PHONE_NUM.
		    if(InfoModel.getInstance().isChecked(phoneNum)){
		        phoneNumEdit.setText(phoneNum);
		        phoneNumText.setText("已验证");
		        phoneNumText.setOnClickListener(null);
		    }
		    else{
		        phoneNumEdit.setText("");
		        phoneNumText.setText("手机验证");
		        phoneNumText.setOnClickListener(new OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        startActivityForResult(VerifyPhonePicActivity.class,VERIFY_PHONE_NUM);
                        
                    }
		            
		        });
		    }
		    // A missing sex becomes 0, which shows as 未知.
		    int sex = infoJson.optInt("sex", 0);
		    setSexById(sex);
		    
		    String birthday = infoJson.optString("birthday");
		    // A missing birthday arrives as "", so parsing in setDateTime fails and the current
		    // date fields are kept.
		    setDateTime(birthday);
		}
    }

    @Override
    public void initListener() {
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.change_password).setOnClickListener(this);
        
        accountTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UmengLogUtil.sendLog("me-profile-user_name");
			}
		});
        myNameEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UmengLogUtil.sendLog("me-profile-name");
			}
		});
		
		myPhotoImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UmengLogUtil.sendLog("me-profile-avatar");
				showPhotoSelectPopView();
			}
		});
		
		bgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSelectPopView();
			}
		});
		
		 // 隐藏选择头像菜单,相册
		aq.find(R.id.album_button).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSelectPopView();
				if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(intent, GET_PICTURE);
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, GET_PICTURE);
				}
			}
		});

		// 隐藏选择头像菜单,拍照
		aq.find(R.id.camera_select_button).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSelectPopView();
				
				// A new timestamped file on the SD card for each capture, where the camera app can
				// write it (it cannot write into this app's files dir). It is created up front so
				// the camera app has a file to write into. If that fails, takePicPath is cleared and
				// the camera is not started.
				takePicPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "yaopai"
						+ File.separator + "imgs" + File.separator + System.currentTimeMillis() + ".jpg";
				File file = new File(takePicPath);
				if (!file.exists()) {
					try {
						File dir = new File(takePicPath.substring(0, takePicPath.lastIndexOf(File.separator)));
						if (!dir.exists()) {
							dir.mkdirs();
						}
						file.createNewFile();
					} catch (IOException e) {
						takePicPath = null;
						Toast.makeText(EditMyInfoActivity.this, "跟新版本的相机连接失败！！", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera app write the full picture into takePicPath rather
				// than return a thumbnail.
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(captureIntent, PHOTOTAKE);
			}
		});

		// 隐藏选择头像菜单,取消
		aq.find(R.id.camera_cancle_button).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSelectPopView();
			}
		});
		
		sexTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UmengLogUtil.sendLog("me-profile-gender");
				showSexSelectPopView();
			}
		});
		
		// 隐藏选择性别菜单,男
		aq.find(R.id.prompt_male).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSelectPopView();
				sexTV.setText("男");
			}
		});

		// 隐藏选择性别菜单,女
		aq.find(R.id.prompt_female).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSelectPopView();
				sexTV.setText("女");
			}
		});

		// 隐藏选择性别菜单,取消
		aq.find(R.id.camera_sex_cancle_button).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSelectPopView();
			}
		});
		
		// Built once with whatever the date fields hold at this point; the 1-based mMonth is
		// turned into the picker's 0-based month (e.g. 3 becomes 2 for March).
		mDatePickerDialog = new DatePickerDialog(this,mDateSetListener,mYear, mMonth - 1, mDay);
		
		birthdayTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UmengLogUtil.sendLog("me-profile-birthday");
				// Keeps a second tap from showing the dialog again while it is already open.
				if(mDatePickerDialog != null && !mDatePickerDialog.isShowing()){
					mDatePickerDialog.show();
				}
			}
		});
		
		
    }

    @Override
    public void onClick(View v) {
        // Handles the three buttons that initListener registers with this activity as their
        // listener.
        switch(v.getId()){
        case R.id.cancel_btn:
            onBackPressed();
            break;
        case R.id.save_btn:
            UmengLogUtil.sendLog("me-profile-save");
            hideSoftInput();
            // With a new picture, save goes through the handler's upload step; without one, it
            // submits at once with no photo parameter.
            if(imagePath != null && imagePath.length()>0){
                mhandler.sendEmptyMessage(UP_IMG_DATA);
            }else{
            saveUesrInfoByNet(null);
            }
            break;
        case R.id.change_password:
            UmengLogUtil.sendLog("me-profile-change_password");
            startActivity(ChangePassword.class);
            break;
        }
    }
    
    /**
     * A null birthday means today; otherwise the dashes are removed and fixed positions are read
     * as yyyyMMdd, e.g. "1990-05-07" becomes "19900507", which gives 1990, 5 and 7. On a parse
     * failure, the fields set before the failure keep their new values and the rest keep their old
     * ones.
     */
    private void setDateTime(String birthday) {
		if(birthday == null){
			Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH) + 1;
			mDay = c.get(Calendar.DAY_OF_MONTH);
		}else{
			try {
				birthday = birthday.replace("-", "");
				mYear = Integer.parseInt(birthday.substring(0, 4));
				mMonth = Integer.parseInt(birthday.substring(4, 6));
				mDay = Integer.parseInt(birthday.substring(6, 8));
			} catch (Exception e) {
			}
		}
		updateDateDisplay();
	}
	
	DatePickerDialog mDatePickerDialog;

	/**
	 * 设置日期 利用StringBuilder追加
	 */
	final void updateDateDisplay() {
		// Month and day are padded to two digits, e.g. 2014, 3, 9 shows as 2014年03月09日.
		birthdayTV.setText(new StringBuilder().append(mYear)
				.append("年")
				.append((mMonth < 10) ? "0" + mMonth : mMonth).append("月")
				.append((mDay < 10) ? "0" + mDay : mDay).append("日"));
	}
	
	private OnDateSetListener mDateSetListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			// The picker's 0-based month gets +1 so mMonth stays 1-based.
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case GET_PICTURE:// 裁剪相册
				// A gallery pick is cropped first, to 121 by 123, and the crop comes back as
				// CROP_PICTURE.
				cropImage(data.getData(), 121, 123, CROP_PICTURE);
				break;
			case PHOTOTAKE:// 拍照
			{
				// The camera file is decoded and copied off the main thread into the app's private
				// dcim folder, and imagePath is set only if the copy succeeds.
				new AsyncTask<Void, Void, String>() {
					
					String destPath;

					@Override
					protected void onPreExecute() {
						// The destination name is fixed on the UI thread before the background
						// work begins, with a millisecond timestamp to keep names distinct.
						destPath = getFilesDir().getAbsolutePath() + File.separator + "dcim" + File.separator
								+ System.currentTimeMillis() + ".jpg";
					}

					@Override
					protected String doInBackground(Void... params) {
						String photoPath = null;
						if (takePicPath != null) {
							File srcFile = new File(takePicPath);
							File dstFile = new File(destPath);
							// On a false result imagePath keeps its earlier value and the avatar
							// is not reloaded.
							if (ToolUtil.decodeCopyImageFile(srcFile, dstFile, true)) {
								ToolUtil.log("拍照复制文件成功：destPath" + destPath);
								photoPath = destPath;
								imagePath = photoPath;
							}else{
								ToolUtil.log("复制文件失败！");
							}
						}
						return photoPath;
					}
					
					@Override
					protected void onPostExecute(String pathname) {
						// Skips loading when the activity is finishing or the copy produced no
						// path.
						if (EditMyInfoActivity.this != null && !EditMyInfoActivity.this.isFinishing() && pathname != null) {
							app().getImageLoader().loadImage(myPhotoImg, pathname, R.drawable.login_default_avatar);
						}
					}
					
				}.execute();
			}
				break;
			case CROP_PICTURE:// 设置图片
			{
				Bitmap photo = null;
				Uri uri = data.getData();
				// When the crop returns a Uri, its path becomes imagePath and is decoded to check
				// that a bitmap can be read from it.
				if (uri != null) {
					photo = BitmapFactory.decodeFile(uri.getPath());
					imagePath = uri.getPath();
				}
				// With no Uri, or one that does not decode, the bitmap from the "data" extra
				// (asked for by return-data in cropImage) is written as a new timestamped jpg in
				// the dcim folder.
				if (photo == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Bitmap cropped = (Bitmap) bundle.get("data"); // 获取裁剪返回的数据，并转换为Bitmap图片格式
						String fileDir = getFilesDir().getAbsolutePath() + File.separator + "dcim"
								+ File.separator;
						String path = fileDir + System.currentTimeMillis()+".jpg";
						ToolUtil.storeInSD(cropped, fileDir,path);
						imagePath = path;
					}
				}
				// Loads whatever imagePath now holds, which is the earlier value if neither branch
				// set it.
				app().getImageLoader().loadImage(myPhotoImg, imagePath, R.drawable.login_default_avatar);
			}
				break;
			case VERIFY_PHONE_NUM:
			    // Shows the mobile value from the infoJson passed in at start; the result intent
			    // is not read.
			    if(infoJson != null){
			        try{
			            phoneNumEdit.setText(infoJson.optString("mobile"));
			            phoneNumText.setText("已验证");
			            phoneNumText.setOnClickListener(null);
			        }catch(Exception e){
			        }
			    }
			    break;
			default:
				break;
			}
		}
    }
	
    /*
	 * 裁剪 uri：图片路径 outputX：图片宽度 outputY：图片高度 requestCode：CROP_PICTURE
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		// Asks for a square (1:1) JPEG crop of outputX by outputY, with return-data so the bitmap
		// also comes back in the extras, which the CROP_PICTURE branch falls back to.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);// 去除人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}
	
    /**
     * 显示从相册或照相机选取图片的界面
     */
    final void showPhotoSelectPopView() {
    	// Closes the keyboard before the sheet slides up; the backdrop appears at once and the
    	// sheet animates in 100 ms later.
    	hideSoftInput();
        if (popPhotoLayout != null) {
        	bgView.setVisibility(View.VISIBLE);
            popPhotoLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popPhotoAnimation.showView();
                }
            }, 100);
        }
    }
    
    final void showSexSelectPopView(){
    	hideSoftInput();
    	if (popSexLayout != null) {
        	bgView.setVisibility(View.VISIBLE);
            popSexLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popSexAnimation.showView();
                }
            }, 100);
        }
    }
    
    /**
	 * 隐藏选取图片或性别的界面
	 */
	final void hideSelectPopView() {
		// Hides at most one sheet per call, checking the photo sheet first; the backdrop is
		// removed in every case.
		if(popPhotoAnimation.isVisible)
			popPhotoAnimation.hideView();
		else if(popSexAnimation.isVisible)
			popSexAnimation.hideView();
		bgView.setVisibility(View.GONE);
	}
	
	@Override
    public void onBackPressed() {
        // Back first closes an open sheet; only when neither sheet is open does it finish the
        // activity.
        if(!popPhotoAnimation.isVisible && !popSexAnimation.isVisible)
            finish();
        else
        	hideSelectPopView();
    }
    /*
	 * 根据性别文字获取性别id
	 */
	private String getSexId(){
		// Maps the label to the server id, the inverse of setSexById: 男 gives "1", 女 gives "2",
		// and anything else, 未知 included, gives "0".
		String sex = "0";
		if(sexTV.getText() != null){
			String sexTxt = sexTV.getText().toString();
			if("男".equals(sexTxt)){
				sex = "1";
			}else if("女".equals(sexTxt)){
				sex = "2";
			}
		}
		return sex;
	}
    
    private void setSexById(int sexId){
    	if(sexId == 1){
    		sexTV.setText("男");
    	}else if(sexId == 2){
    		sexTV.setText("女");
    	}else{
    		sexTV.setText("未知");
    	}
    }
    
    private String getBirthday(){
    	// Sent unpadded, e.g. 1990, 5, 7 gives "1990-5-7"; if any part is zero, "0000-00-00" is
    	// sent.
    	if(mYear != 0 && mMonth  != 0 && mDay != 0){
    		return new StringBuilder().append(mYear).append("-").append(mMonth).append("-").append(mDay).toString();
    	}
    	return "0000-00-00";
    }
    
    /**
     * UP_IMG_DATA starts the upload; SAVE_UESR_INFO carries the uploaded photo value in msg.obj.
     */
    public static final int UP_IMG_DATA = 0;
    public static final int SAVE_UESR_INFO = 1;
    
    // Toast 只能在主线程创建和显示
    private void showSaveFailedToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EditMyInfoActivity.this, "很遗憾，保存失败", 1000).show();
            }
        });
    }
    
    /**
     * Created during construction on the main thread, so this Handler uses the main looper, and
     * the upload thread's messages are handled where saveUesrInfoByNet can touch views.
     */
    public Handler mhandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
            case UP_IMG_DATA: 
            {
                MyLoadingView.showLoadingDialog(EditMyInfoActivity.this, "正在保存信息");
                Thread uploadThread = new Thread() {
                            public void run() {
                                try {
                                    String newUrl = HostSettings.url("https://api.example/manager/upload/img.proxy");
                                    String photo = HttpSendFile
                                            .sendFile(newUrl, imagePath);
                                    // An empty response counts as failure; any other string is
                                    // passed on as the photo value.
                                    if(!"".equals(photo)){
                                        Message message = new Message();
                                        message.what = SAVE_UESR_INFO;
                                        message.obj = photo; 
                                        // Queues the save onto the main thread instead of running
                                        // it on the upload thread.
                                        sendMessage(message);
                                    }else{
                                        MyLoadingView.cancelDialog();
                                        showSaveFailedToast();
                                    }
                                } catch (Exception e) {
                                    // On failure the loading dialog is closed and the toast is
                                    // posted to the UI thread.
                                    MyLoadingView.cancelDialog();
                                    showSaveFailedToast();
                                    e.printStackTrace();
                                }
                            };
                        };
                uploadThread.start();
            }
                break;
            case SAVE_UESR_INFO:
            {
                saveUesrInfoByNet((String)msg.obj);
            }
                break;
            default:
                break;
            }
        };
    };
    
    final void saveUesrInfoByNet(String photo){
        MyLoadingView.showLoadingDialog(this, "正在保存信息");
        ChainMap params = ChainMap.create();
        // The photo parameter is added only when an upload returned one.
        if(photo != null)
            params.put("photo", photo);
        // The phone number, name, sex id, birthday and account are read from the views at save
        // time, together with the session id from YaopaiApp.
        params.put("mobile", phoneNumEdit.getText().toString().trim())
        .put("name", myNameEdit.getText().toString())
                .put("sex", getSexId()).put("birthday", getBirthday())
                .put("username", accountTV.getText().toString().trim())
                .put("sid", YaopaiApp.SID_VALUE);
        // onSuccess picks what follows from the response fields, and onComplete closes the loading
        // dialog.
        YaopaiApi.get(aq, "api/user/edit.post", params,new YaoPaiCallback(){

            @Override
            protected void onSuccess(String url, JSONObject json) {
                try {
                    int retCode = json.optInt("retCode");
                    // On retCode 0 imagePath is stored as the login photo and MyInfoFragment is
                    // flagged to refresh. Then hasGift 0 gives a dialog whose OK opens
                    // MyGiftActivity; otherwise a non-zero integration gives a dialog whose OK
                    // switches the main tab to index 4; otherwise info is fetched again and the
                    // screen closes. In the first two cases an empty comment means no dialog, and
                    // the screen stays open.
                    if(retCode==0){
                        int hasGift = json.optInt("hasGift");
            			int newbie = json.optInt("integration");
						YaopaiApp.getInstance().saveUesrLoginPhoto(imagePath);
                        MyInfoFragment.isInfoNeedRefresh = true;
                        if(hasGift == 0){
                        	String msg = json.optString("comment");
							if (msg != null && !"".equals(msg)) {
								showPropmtDialog(msg, false);
								myDialog.setOkBtnOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										startActivity(MyGiftActivity.class);
										EditMyInfoActivity.this.finish();
										
									}
								});
							}
                        }else if(newbie != 0){
	            			String msg = json.optString("comment");
							if (msg != null && !"".equals(msg)) {
								showPropmtDialog(msg, false);
								myDialog.setOkBtnOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										MainTabActivity.getInstance().setSelectTab(4);
										EditMyInfoActivity.this.finish();
									}
								});
							}
                        }else{
                            InfoModel.getInstance().getInfo(EditMyInfoActivity.this);
                            finish();
                        }
                    }
                    else{
                        // Any other retCode shows the server's comment, if one is present, and
                        // keeps the screen open for another try.
                        String msg = json.optString("comment");
                        if(msg != null && !"".equals(msg)){
                            showPropmtDialog(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }

            @Override
            protected void onComplete(String url, JSONObject json, AjaxStatus status) {
                super.onComplete(url, json, status);
                // Closes the loading dialog opened here, which UP_IMG_DATA may also have opened
                // before the upload.
                MyLoadingView.cancelDialog();
            }
            
        });
    }
}
