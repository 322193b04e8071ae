/*
 * Reads the award answer passed as a JSON string extra, fills in the comment, the prize name and
 * the prize image, and closes on any of its three buttons. The gift button opens MyGiftActivity
 * before closing. Any parsing failure is printed and leaves the layout as it was.
 */
package com.prinotix.yaopai.activity;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.core.BaseActivity;
import com.prinotix.yaopai.json.data.Prize;

import org.json.JSONObject;

/**
 * 中奖页: shows the comment and prize of the award answer (jsonAward).
 */
public class AwardWin extends BaseActivity implements View.OnClickListener
{

    @Override
    public int contentView()
    {
        return R.layout.a_award_win;
    }

    @Override
    public void findViewsById()
    {
    }

    @Override
    public void initValue()
    {
        try
        {
            // A missing extra gives null, which JSONObject rejects; the catch then leaves the
            // layout's default texts.
            JSONObject award = new JSONObject(getIntent().getStringExtra("jsonAward"));
            // Only a non-empty comment replaces the layout's text.
            if (award.optString("comment").length() > 0)
            {
                findTextView(R.id.comment_text).setText(award.optString("comment"));
            }
            // The prize field is itself JSON text, parsed by fastjson; when parsing yields null
            // the prize views are left as they are.
            Prize prize = JSON.parseObject(award.optString("prize"), Prize.class);
            if (prize != null)
            {
                // For prize_type INTEGRATION the value gets the points suffix, so a value of 100
                // shows as 100积分; other types show the value alone.
                findTextView(R.id.gift_name).setText(prize.getValue() + ("INTEGRATION".equals(prize.getPrize_type()) ? "积分" : ""));
                // The image is loaded only when the prize has a non-empty image string.
                if (prize.getImages() != null && prize.getImages().length() > 0)
                {
                    app().getImageLoader().loadImage(findImageView(R.id.gift_img), prize.getImages(), R.drawable.waiting2);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener()
    {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.finish_btn).setOnClickListener(this);
        findViewById(R.id.my_gift).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Every listened button ends in finish; only my_gift opens MyGiftActivity first.
        if (v.getId() == R.id.my_gift)
        {
            startActivity(MyGiftActivity.class);
        }
        finish();
    }

}
