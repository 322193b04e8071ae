/*
 * Keeps the signed-in user's data in one shared instance with two sources. The first is a form
 * saved on the device: name, phone, address, three region indexes and a comma-joined list of phone
 * numbers known to be verified, stored as one JSON string in shared preferences. The second is the
 * server profile from api/user/info.json. The constructor reloads the saved form and saveUesrInfo
 * writes every field back. getInfo stores the fetched profile, and setInfoJson also registers the
 * push alias. The verification and completeness checks read the profile and fall back to the saved
 * list.
 */
package com.prinotix.yaopai.core;

import android.app.Activity;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.pelbeza.andlib.androidquery.AndQuery;
import com.pelbeza.andlib.tools.ChainMap;

import org.json.JSONObject;

public class InfoModel {
	/**
	 * Created on the first getInstance call; setInstance can replace it, and null makes the next
	 * getInstance rebuild it from preferences.
	 */
	private static InfoModel instance;
	/**
	 * Server profile; null until a fetch or setInfoJson stores one, and every profile check below
	 * treats null as "not loaded".
	 */
	JSONObject infoJson;
	/**
	 * Comma-joined phone numbers seen as verified, for example "a,b"; null until the first one is
	 * added.
	 */
	private String hasVerifyPhoneNums;
	
	private String phoneNum;
	private String uesrName;
	private String address;
	private int provinceIndex;
	private int cityIndex;
	private int districtIndex;
	/**
	 * Mirror of the saved form, kept as a fastjson object, unlike infoJson, which is an org.json
	 * object.
	 */
	private com.alibaba.fastjson.JSONObject userInfoJson;
	private final String uesrInfoKey = "uesrInfoKey";
	
	public InfoModel(){
		initUesrInfo();
	}

	public static InfoModel getInstance(){
		if(instance == null){
			instance = new InfoModel();
		}
		return instance;
	}
	
	/** 用户信息 **/
	private void initUesrInfo() {
		// Reads the string saved by saveUesrInfo under uesrInfoKey.
		String str = YaopaiApp.getInstance().getSharedPreferencesUtil().getString(uesrInfoKey);
		try {
			userInfoJson = JSON.parseObject(str);
			uesrName = userInfoJson.getString("uesrName");
			phoneNum = userInfoJson.getString("phoneNum");
			address = userInfoJson.getString("address");
			// getIntValue yields 0 for a missing key, so an index never saved reads as 0.
			provinceIndex = userInfoJson.getIntValue("provinceIndex");
			cityIndex = userInfoJson.getIntValue("cityIndex");
			districtIndex = userInfoJson.getIntValue("districtIndex");
			hasVerifyPhoneNums = userInfoJson.getString("hasVerifyPhoneNums");
		} catch (Exception e) {
			// Any failure while parsing or reading starts an empty object; fields read before the
			// failure keep their values, and the rest keep their defaults.
			userInfoJson = new com.alibaba.fastjson.JSONObject();
		}
	}

	/** 保存用户信息 **/
	public void saveUesrInfo() {
		if (userInfoJson == null) {
			userInfoJson = new com.alibaba.fastjson.JSONObject();
		}
		userInfoJson.put("uesrName", uesrName);
		userInfoJson.put("phoneNum", phoneNum);
		userInfoJson.put("address", address);
		userInfoJson.put("provinceIndex", provinceIndex);
		userInfoJson.put("cityIndex", cityIndex);
		userInfoJson.put("districtIndex", districtIndex);
		userInfoJson.put("hasVerifyPhoneNums", hasVerifyPhoneNums);
		// The whole object is rewritten as one string on each save, so every field is stored
		// together.
		YaopaiApp.getInstance().getSharedPreferencesUtil().saveString(uesrInfoKey, userInfoJson.toJSONString());
	}
	
	/**
	 * Asynchronous: the result lands in onSuccess later, so infoJson may still be the old value
	 * right after this returns.
	 */
	public void getInfo(Activity context){
		YaopaiApi.get(new AndQuery(context), "api/user/info.json", ChainMap.create("sid", YaopaiApp.SID_VALUE), new YaoPaiCallback() {
			
			@Override
			protected void onSuccess(String msg, JSONObject json) {
				// Assigned to the field before any check, so a response without "info" clears the
				// profile, and one with an empty email still replaces it.
				infoJson=json.optJSONObject("info");
				if (null==infoJson) {
					return;
				}
				String email = infoJson.optString("email");
				// optString never returns null, so only an empty email stops here, and that case
				// skips the push registration in setInfoJson.
				if (null == email || email.length()<=0 ) {
					return;
				}
				setInfoJson(infoJson);
			}
		});
	}
	/**
	 *  设置推送标志
	 * */
	public void setUdid4Net() {
		// 推送
		JPushInterface.setAliasAndTags(YaopaiApp.getInstance(), YaopaiApp.deviceInfo, null);
		// Sets the alias from deviceInfo with no tags, then starts push. setInfoJson calls this
		// each time a profile with a non-empty udid is stored.
		JPushInterface.init(YaopaiApp.getInstance());
	}
	public boolean isComplete(){
		// Starts true, so a null profile (NullPointerException caught) counts as complete; a
		// loaded profile without "iscomplete" gives false.
		boolean b=true;
		try {
			b=infoJson.optBoolean("iscomplete");
		} catch (Exception e) {
			
		}
		return b;
	}
	public JSONObject getInfoJson() {
		return infoJson;
	}
	
	public void setInfoJson(JSONObject infoJson) {
		try {
			// optString gives "" for a missing udid, so push registration is skipped; a null
			// argument throws, the throw is caught, and null is still stored below.
			if (!"".equals(infoJson.optString("udid"))) {
				setUdid4Net();
			}
		} catch (Exception e) {
		}
		this.infoJson = infoJson;
	}

	/** 积分值 **/
	public int getIntegration() {
		// Points from the profile; 0 when no profile is loaded or the key is absent.
		if(infoJson!=null){
			try {
				return infoJson.optInt("integration");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return 0;
	}
	/** 是否验证 0:未验证   1:已验证**/
	public int isChecked() {
		if(infoJson!=null){
			try {
				// getString throws when "mobile" is absent; the catch then leads to returning 0.
				String phone =  infoJson.getString("mobile");
				// 如果当前手机号已验证; an empty number would match any list, so it never counts.
				if (!"".equals(phone) && (hasVerifyPhoneNums != null) && (hasVerifyPhoneNums.indexOf(phone) != -1)) {
					return 1;
				} else {
					// Falls back to the server flag, 0 when it is absent.
					return infoJson.optInt("ischecked");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	/** 根据手机号判断这个号码是否验证通过 */
	public boolean isChecked(String mPhone) {
		// Null or empty numbers are never verified.
		if ((mPhone == null) || ("".equals(mPhone))) {
			return false;
		} else {
			// 如果当前手机号已验证
			if ((hasVerifyPhoneNums != null) && (hasVerifyPhoneNums.indexOf(mPhone) != -1)) {
				return true;
			}
			
			// 如果用户信息已加载
			if(infoJson!=null){
				try {
					// Both conditions must hold: the server flag is 1 and the asked number equals
					// the profile's mobile. A missing "mobile" throws and gives false.
					int checked =  infoJson.optInt("ischecked");
					String phone =  infoJson.getString("mobile");
					if ((checked == 1) && (mPhone.equals(phone))) {
						// Records the number, which saves immediately, so later calls are answered
						// from the list even before a profile loads.
						addHasVerifyPhoneNums(phone);
						return true;
					} else {
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			} else {
				return false;
			}
		}
	}
	public static void setInstance(InfoModel instance) {
		InfoModel.instance = instance;
	}

	public String getPhoneNum() {
		if(phoneNum == null){
			phoneNum = "";
		}
		// Whenever a profile is loaded, its mobile (or "" if absent) overwrites the local value;
		// it is not saved until saveUesrInfo runs.
		if(infoJson!= null)
		{
			phoneNum = infoJson.optString("mobile");
		}
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getUesrName() {
		// Null becomes "" and is kept in the field, so callers never see null.
		if(uesrName==null){
			uesrName = "";
		}
		return uesrName;
	}

	public void setUesrName(String uesrName) {
		this.uesrName = uesrName;
	}

	public String getAddress() {
		// Same null-to-"" rule as the user name.
		if(address==null){
			address = "";
		}
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getProvinceIndex() {
		return provinceIndex;
	}

	public void setProvinceIndex(int provinceIndex) {
		this.provinceIndex = provinceIndex;
	}

	public int getCityIndex() {
		return cityIndex;
	}

	public void setCityIndex(int cityIndex) {
		this.cityIndex = cityIndex;
	}

	public int getDistrictIndex() {
		return districtIndex;
	}

	public void setDistrictIndex(int districtIndex) {
		this.districtIndex = districtIndex;
	}
	
	public void addHasVerifyPhoneNums(String phoneNums) {
		if (hasVerifyPhoneNums == null) {
			hasVerifyPhoneNums = phoneNums;
		} else {
			// Appends after a comma: null, then adding "a", then "b" gives "a,b".
			hasVerifyPhoneNums = hasVerifyPhoneNums + "," + phoneNums;
		}
		
		// Saves the whole form, including any unsaved name, address or index changes.
		saveUesrInfo();
	}
	
//	ischecked 是否验证
//	sex 性别
//	username 用户名 
//	photo 统一图片地址
//	birthday 生日
//	name 真实姓名
	/** 是否完成信息填写 */
	public boolean isCompeleteInfo() {
		// Requires all six fields. getInt and getString throw on a missing key, and that throw is
		// caught and gives false. Example: ischecked 1, sex 2, username " " trims to empty, so the
		// result is false.
		if (infoJson != null) {
			try {
				int ischecked = infoJson.getInt("ischecked");
				int sex = infoJson.getInt("sex");
				String username = infoJson.getString("username");
				String photo = infoJson.getString("photo");
				String birthday = infoJson.getString("birthday");
				String name = infoJson.getString("name");
				
				if (ischecked == 0) {
					return false;
				} else if (sex == 0) {
					return false;
				} else if (username.trim().length() == 0) {
					return false;
				} else if (photo.trim().length() == 0) {
					return false;
				} else if (birthday.trim().length() == 0) {
					return false;
				} else if (name.trim().length() == 0) {
					return false;
				} else {
					return true;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}
}
