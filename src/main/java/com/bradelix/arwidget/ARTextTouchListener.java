/*
 * Touch handler for a text widget: a press opens the widget's url in WebViewActivity, using the
 * widget's context.
 */
package com.bradelix.arwidget;

import android.content.Intent;

import com.bradelix.arview.ARViewTouchEventListener;
import com.prinotix.yaopai.activity.WebViewActivity;

class ARTextTouchListener implements ARViewTouchEventListener {
    final ARTextWidget textWidget;

    ARTextTouchListener(ARTextWidget textWidget) {
        this.textWidget = textWidget;
    }


    //点击后打开网页并结束该widget
    @Override
    public void onTouchDown() {

        Intent intent = new Intent(textWidget.mContext, WebViewActivity.class);
        intent.putExtra("url", textWidget.url);
        textWidget.mContext.startActivity(intent);
        // The widget is flagged deletable right after the page is launched, so pressing it ends
        // the widget. Release does nothing.
        textWidget.setDeletable(true);
    }

    @Override
    public void onTouchUp() {
    }
}
