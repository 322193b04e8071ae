package com.pelbeza.andlib.androidquery;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AbstractAQuery;

import java.io.File;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * AQuery subclass that can also hold one JSONObject, so views can be filled from its values by
 * key.
 */
public class AndQuery extends AbstractAQuery<AndQuery> {
	
	private JSONObject object;

	public AndQuery(Activity act) {
		super(act);
	}

	public AndQuery(Activity act, View root) {
		super(act, root);
	}

	public AndQuery(Context context) {
		super(context);
	}

	public AndQuery(View view) {
		super(view);
	}
	
	public AndQuery object(JSONObject object){
		this.object=object;
		return this;
	}
	
	/**
	 * Does nothing until object(...) has been set; the value is shown through toString(), so
	 * numbers and booleans appear as their text form, and a missing key shows as empty text.
	 */
	public AndQuery text(int id, String objectKey){
		if(object!=null)			
			id(id).text(object.optString(objectKey));
		return this;
	}
	
	/**
	 * Applies only when the current view is a TextView; colorId is a color resource id resolved
	 * through this context's resources.
	 */
	public AndQuery textColorId(int colorId){
		if(view instanceof TextView)
			((TextView)view).setTextColor(getContext().getResources().getColor(colorId));
		return this;
	}
	
	/**
	 * 请求json数据
	 * @param url
	 * @param callback
	 * @return
	 */
	public AndQuery ajaxJson(String url, HttpCallback<JSONObject> callback){
		return ajax(url, JSONObject.class, callback);
	}

	/**
	 * 请求json数据
	 * @param url
	 * @param jsonString
	 * @param callback
	 * @return
	 */
	public AndQuery ajaxJsonString(String url, String jsonString, HttpCallback<JSONObject> callback){
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			// A value under the "%entity" key is sent by AQuery as the raw request body instead of
			// form fields. UTF-8 is always supported, so the catch does not run in practice.
			params.put("%entity", new StringEntity(jsonString, "UTF-8"));
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return ajax(url, params, JSONObject.class, callback);
	}
	
	/**
	 * 请求json数据
	 * @param url
	 * @param params
	 * @param callback
	 * @return
	 */
	public AndQuery ajaxJson(String url, Map<String, ?> params, HttpCallback<JSONObject> callback){
		return ajax(url, params, JSONObject.class, callback);
	}

	/**
	 * 请求json数据
	 * @param url
	 * @param expire
	 * @param callback
	 * @return
	 */
	public AndQuery ajaxJson(String url, long expire, HttpCallback<JSONObject> callback){
		return ajax(url, JSONObject.class, expire, callback);
	}
	
	/**
	 * 下载文件
	 * @param url
	 * @param expire 可为0
	 * @param callback
	 * @return
	 */
	public AndQuery ajaxFile(String url, long expire, HttpCallback<File> callback){
		// expire may be 0, per the note above.
		return ajax(url, File.class, expire, callback);
	}

}
