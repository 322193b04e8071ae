/*
 * Dialog showing an image, a note and a styled update text view whose click behaviour the caller
 * chooses. The setters touch views found in onCreate, so they work only once the dialog has been
 * created, e.g. after show().
 */
package com.prinotix.yaopai.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinotix.yaopai.R;

/**
 * 自定义对话框
 *
 */
public class MyImageDialog extends Dialog {

    public MyImageDialog(Context context) {
        super(context, R.style.MyDialog);
        setCanceledOnTouchOutside(true);
    }

    public MyImageDialog(Context context, boolean cancel) {
        super(context, R.style.MyDialog);
        setCanceledOnTouchOutside(cancel);
    }

    private ImageView phone;
    private TextView note;
    private TextView update;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_myimagediaolog);
        phone = (ImageView) findViewById(R.id.img);
        note = (TextView) findViewById(R.id.content);
        update = (TextView) findViewById(R.id.update);
        // The second font tag colours only that part of the text.
        update.setText(Html.fromHtml("<font>或</font><font color=\"#1673b9\">更新活动资源</font>"));
    }

    public void setnote(String s) {
        note.setText(s);
    }

    /**
     * Takes a drawable resource id, which is passed straight to setImageResource.
     */
    public void setPhone(int s) {
        phone.setImageResource(s);
    }

    public void setOkBtnOnClickListener(View.OnClickListener listener) {
        update.setVisibility(View.VISIBLE);
        update.setOnClickListener(listener);
    }
    
    public void showDefaultOkBtn() {
        update.setVisibility(View.VISIBLE);
        // The default click behaviour just closes the dialog.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
