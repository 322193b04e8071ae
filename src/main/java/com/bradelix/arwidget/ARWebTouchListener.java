/*
 * Touch handler for ARWebWidget: a press reads the first resource of the first instance in the
 * widget's cloud recognition result, takes its content field as an address and opens it in
 * WebViewActivity.
 */
package com.bradelix.arwidget;

import android.content.Intent;

import com.bradelix.arview.ARViewTouchEventListener;
import com.prinotix.yaopai.activity.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

class ARWebTouchListener implements ARViewTouchEventListener {
    final ARWebWidget webWidget;

    ARWebTouchListener(ARWebWidget webWidget) {
        this.webWidget = webWidget;
    }


    //点击后打开资源数据中的网址，解析失败时打开默认网址
    @Override
    public void onTouchDown() {
        String url;
        // resource_data is parsed as the text of a JSON object.
        String info = webWidget.getCloudRecoResult().getInstances().get(0).getResources().get(0).getResource_data();
        try {

            JSONObject json = new JSONObject(info);
            // A missing content field does not throw, so only text that fails to parse reaches the
            // fallback.
            url= json.optString("content");

        } catch (JSONException e) {
            e.printStackTrace();
            // Text that is not valid JSON falls back to a fixed default address, so a page is
            // always opened.
            url="http://www.baidu.com";
        }
        Intent intent = new Intent(webWidget.mContext, WebViewActivity.class);
        intent.putExtra("url", url);
        webWidget.mContext.startActivity(intent);


    }

    @Override
    public void onTouchUp() {
    }
}
