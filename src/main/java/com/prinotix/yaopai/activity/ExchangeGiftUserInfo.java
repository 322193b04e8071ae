/*
 * Collects a recipient's name, phone number, a province/city/district choice from three linked
 * wheels and a street address, then posts a gift exchange request. Region data is parsed once from
 * the provinces.js asset into a list cached on the application object, and each level's nested sub
 * string is parsed only when needed into the next level's list. Moving the province wheel rebuilds
 * the city and district adapters, moving the city wheel rebuilds districts, and every wheel change
 * recomputes the displayed address. Saved InfoModel indices restore the last selection, and a
 * successful exchange writes the entered values and wheel positions back to InfoModel.
 */
package com.prinotix.yaopai.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseActivity;
import com.prinotix.yaopai.core.InfoModel;
import com.prinotix.yaopai.json.data.Sub;
import com.prinotix.yaopai.view.MyLoadingView;
import com.prinotix.yaopai.view.animation.ButtomUpAndDownAnimation;
import com.prinotix.yaopai.wheel.widget.ArraySubWheelAdapter;
import com.prinotix.yaopai.wheel.widget.OnWheelChangedListener;
import com.prinotix.yaopai.wheel.widget.WheelView;
import com.pelbeza.andlib.tools.ChainMap;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.protocol.HTTP;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**领取礼品*/
public class ExchangeGiftUserInfo extends BaseActivity
{

	/**
	 * Message codes for the handler below: SUCCESS re-runs the submission, FAILED shows the
	 * message's String object as a prompt.
	 */
	private static final int SUCCESS=100;
	private static final int FAILED=101;
	private LinearLayout wheelLayout;
	private View bgView;
	EditText phoneTV;
	EditText nameTV;
	EditText adressTV;
	private TextView adressText;
	WheelView provinceWheel,cityWheel,districtWheel;
	ButtomUpAndDownAnimation popAddressAnimation;
	/**
	 * Sent as the "gift" parameter; stays empty when the intent has no "giftid" extra.
	 */
	private String giftid="";
	/**
	 * Read from the "integer" extra, defaulting to 0.
	 */
	private int integer;
	@Override
	public int contentView()
	{
		return R.layout.a_exchange_gift_uesr_info;
	}

	@Override
	public void findViewsById()
	{
	    wheelLayout=(LinearLayout)aq.find(R.id.wheel_layout).getView();
	    bgView=aq.find(R.id.bg_view).getView();
		phoneTV=aq.find(R.id.login_phone).getEditText();
		nameTV=aq.find(R.id.login_name).getEditText();
		adressTV=aq.find(R.id.adress_edit).getEditText();
		adressText = aq.find(R.id.adress_text).getTextView();
		provinceWheel=(WheelView)aq.find(R.id.province).getView();
		cityWheel=(WheelView)aq.find(R.id.city).getView();
		districtWheel=(WheelView)aq.find(R.id.district).getView();
	}

	@Override
	public void initValue()
	{
	    // Municipality names: getProvince adds no 省 suffix for these, and getCity returns "" for
	    // them so the name is not repeated.
	    cities.add("北京");
	    cities.add("上海");
	    cities.add("天津");
	    cities.add("重庆");
		Intent intent=getIntent();
		if(intent.hasExtra("giftid")){
			giftid=intent.getStringExtra("giftid");
		}
		if(intent.hasExtra("integer")){
			integer=intent.getIntExtra("integer", 0);
		}
		phoneTV.setText(InfoModel.getInstance().getPhoneNum());
		nameTV.setText(InfoModel.getInstance().getUesrName());
		adressTV.setText(InfoModel.getInstance().getAddress());
		// Must run before initCityCompotent, which builds the province adapter straight from the
		// cached list rather than from this return value.
		getProvinceJson();
		initCityCompotent();
	}


	@Override
	public void initListener()
	{
		aq.find(R.id.back_btn).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		aq.find(R.id.save_btn).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideSoftInput();
				sendUesrInfo();
			}
		});
		aq.find(R.id.adress_choose).clicked(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showAddressSelectPopView();
				}
			});
		bgView.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				hideSelectPopView();
			}
		});
	}
	
	// update the result to View
    final void refreshAdressText() {
        // Example: province 广东, city 广州, district 天河区 gives 广东省广州市天河区; province 北京 with city 北京
        // gives 北京 plus the district only.
        String address = getProvince() + getCity();
        if (districtWheel.getCurrentText() != null) {
            // The 未知 placeholder is removed from the display text only.
            String temp = districtWheel.getCurrentText().replace("未知", "");
            address += temp;
        }
        adressText.setText(address);
    }

    private String getProvince() {
        String temp = "";
        if (provinceWheel.getCurrentText() == null) {
            return temp;
        } else {
            temp = provinceWheel.getCurrentText().replace("未知", "");
            // Adds 省 unless the text is empty or is one of the municipalities.
            if (temp.length() > 0 && cities.indexOf(temp) == -1) {
                temp += "省";
            }
        }
        return temp;
    }

    private String getCity() {
        String temp = "";
        if (cityWheel.getCurrentText() == null) {
            return temp;
        } else {
            temp = cityWheel.getCurrentText().replace("未知", "");
            if (temp.length() > 0) {
                // A municipality city yields "" because getProvince already shows that name.
                if (cities.indexOf(temp) != -1) {
                    return "";
                } else {
                    return temp + "市";
                }
            }
        }
        return temp;
    }
    public Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				sendUesrInfo();
				break;
			case FAILED:
				showPropmtDialog((String)msg.obj);
				break;
			}
		};
	};
	
	final void sendUesrInfo(){
		// Checks name, phone and address in that order; the first blank one (after trimming) shows
		// a prompt and no request is sent.
		if(nameTV.getText()==null||nameTV.getText().toString().trim().equals("")){
			showPropmtDialog("请输入姓名");
		}else if(phoneTV.getText()==null||phoneTV.getText().toString().trim().equals("")){
			showPropmtDialog("请输入手机号码");
		}else if(adressTV.getText()==null||adressTV.getText().toString().trim().equals("")){
			showPropmtDialog("请输入收货地址");
		}else{
			MyLoadingView.showLoadingDialog(ExchangeGiftUserInfo.this, "正在发送请求");
			// The region fields carry the raw wheel text, including any 未知, unlike the display
			// built by refreshAdressText.
			ChainMap pairs = ChainMap.create("gift", giftid)
					.put("name", nameTV.getText().toString())
					.put("mobile", phoneTV.getText().toString())
					.put("province", provinceWheel.getCurrentText())
					.put("city", cityWheel.getCurrentText())
					.put("district", districtWheel.getCurrentText())
					.put("address", adressTV.getText() + "");
			YaopaiApi.get(aq, "api/gift/exchange.post",
					pairs, new YaoPaiCallback() {
						@Override
						protected void onSuccess(String url, JSONObject json) {
							// A non-zero retCode shows the server's comment and saves nothing.
							if (json.optInt("retCode") != 0) {
								String msg = json.optString("comment");
								showPropmtDialog(msg);
							} else {
								InfoModel.getInstance().setPhoneNum(phoneTV.getText().toString());
								InfoModel.getInstance().setUesrName(nameTV.getText().toString());
								InfoModel.getInstance().setAddress(adressTV.getText().toString());
								// These indices are what initCityCompotent restores on the next
								// visit.
								InfoModel.getInstance().setProvinceIndex(provinceWheel.getCurrentItem());
								InfoModel.getInstance().setCityIndex(cityWheel.getCurrentItem());
								InfoModel.getInstance().setDistrictIndex(districtWheel.getCurrentItem());
								InfoModel.getInstance().getInfo(ExchangeGiftUserInfo.this);
								String msg = json.optString("comment");
								// Shows the server's comment when present, otherwise the default
								// success text.
								if(!"".equals(msg)){
									showPropmtDialog(msg);
								}else{
								 showPropmtDialog("恭喜你领取成功！");
								}
								// OK closes the dialog and the screen; the cancel button is
								// relabelled to open MyGiftActivity before closing.
								myDialog.setOkBtnOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										myDialog.dismiss();
										finish();
									}
								});
								myDialog.setCancelBtnText("我的积分");
								myDialog.setCancelBtnOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										startActivity(MyGiftActivity.class);
										myDialog.dismiss();
										finish();
									}
								});
							}
						}

						@Override
						protected void onComplete(String url, JSONObject json,
								AjaxStatus status) {
							super.onComplete(url, json, status);
							// The loading dialog is dismissed whenever the request completes,
							// whatever retCode was returned.
							MyLoadingView.cancelDialog();
						}
					});
		}
	}
	/**
	 * Parses the Sub's nested JSON string into child Subs; if parsing throws, the empty list
	 * created here is returned.
	 */
	final List<Sub> getNextSubList(Sub sub){
		List<Sub> subList = new ArrayList<Sub>();
		try {
			subList = JSON.parseArray(sub.getSub(), Sub.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subList;
	}


    /* 地区数据 */
    private ArrayList<String> cities = new ArrayList<String>();
    List<Sub> cityList = new ArrayList<Sub>();
    private List<Sub> getProvinceJson() {
        // Parsed at most once per process; a failed read caches an empty list, so later calls do
        // not retry.
        if (YaopaiApp.getInstance().provinceList == null) {
	    	try {
				String assetsPath = "provinces.js";
				AssetManager assetManager = getResources().getAssets();
				InputStream is;
				is = assetManager.open(assetsPath);
				// Sizes the buffer from available() and fills it with a single read before
				// decoding the bytes as UTF-8.
				int size = is.available();
				byte[] buff = new byte[size];
				is.read(buff);
				is.close();
				String parseString = EncodingUtils.getString(buff, HTTP.UTF_8);
				YaopaiApp.getInstance().provinceList = JSON.parseArray(parseString, Sub.class);
	    	} catch (Exception e) {
				YaopaiApp.getInstance().provinceList = new ArrayList<Sub>();
	    		e.printStackTrace();
	    	}
    	}
    	return YaopaiApp.getInstance().provinceList;
    }
    
    private void initCityCompotent() {
        WheelView provinceView = (WheelView) findViewById(R.id.province);
        provinceView.setVisibleItems(5);
		provinceView.setAdapter(new ArraySubWheelAdapter<Sub>(YaopaiApp.getInstance().provinceList));
        final WheelView cityView = (WheelView) findViewById(R.id.city);
        cityView.setVisibleItems(5);

        final WheelView districtView = (WheelView) findViewById(R.id.district);
        districtView.setVisibleItems(5);

        // Added before setCurrentItem so that restoring a saved province index can fill the city
        // and district wheels through this listener.
        provinceView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            	// cityList is kept in a field because the city listener indexes into it.
            	cityList = getNextSubList(YaopaiApp.getInstance().provinceList.get(newValue));
            	cityView.setAdapter(new ArraySubWheelAdapter<Sub>(cityList));           
				districtView.setAdapter(new ArraySubWheelAdapter<Sub>(getNextSubList(cityList.get(0))));           
            	// Centres the city wheel, e.g. 5 cities gives index 5>>1 = 2.
            	cityView.setCurrentItem(cityList.size()>>1);
            	refreshAdressText();
            }
        });
        provinceView.setCurrentItem(InfoModel.getInstance().getProvinceIndex());

        cityView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            	// Looks up the city in the list set by the last province change, then resets the
            	// district to the first entry.
            	districtView.setAdapter(new ArraySubWheelAdapter<Sub>(getNextSubList(cityList.get(newValue))));           
            	districtView.setCurrentItem(0);
            	refreshAdressText();
            }
        });
        cityView.setCurrentItem(InfoModel.getInstance().getCityIndex());
        districtView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            	refreshAdressText();
            }
        });
        districtView.setCurrentItem(InfoModel.getInstance().getDistrictIndex());

  // Starts hidden, with the animation flagged not visible, so hideSelectPopView skips the hide
  // animation until the panel has been shown.
  wheelLayout.setVisibility(View.INVISIBLE);
  popAddressAnimation = new ButtomUpAndDownAnimation(this, wheelLayout);
  popAddressAnimation.isVisible = false;
    }

    /** 显示选择框 */
    final void showAddressSelectPopView() {
        hideSoftInput();
        if (wheelLayout != null) {
            bgView.setVisibility(View.VISIBLE);
            // Shows the dimmed background at once and slides the wheels in 100 ms later, after the
            // keyboard has been hidden.
            wheelLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    popAddressAnimation.showView();
                }
            }, 100);
        }
    }

    /** 隐藏选择框 */
    final void hideSelectPopView() {
        // The background is hidden even when the panel is not showing.
        if (popAddressAnimation.isVisible) {
            popAddressAnimation.hideView();
        }
        bgView.setVisibility(View.GONE);
    }
    @Override
    public void hideSoftInput() {
    	((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
    	                 0);
    }
    @Override
    public void onBackPressed() {
    	// Hides the keyboard before closing the screen.
    	hideSoftInput();
    	finish();
    }
}
