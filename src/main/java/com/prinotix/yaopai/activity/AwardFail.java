/*
 * Shows the award-failure page with an optional comment from the intent; the back and finish
 * buttons both go back, and finish also logs an event.
 */
package com.prinotix.yaopai.activity;

import android.view.View;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.core.BaseActivity;
import com.prinotix.yaopai.util.UmengLogUtil;

/**
 * 获奖失败页
 */
public class AwardFail extends BaseActivity implements View.OnClickListener
{

    @Override
    public int contentView()
    {
        return R.layout.a_award_fail;
    }

    @Override
    public void findViewsById()
    {
    }

    @Override
    public void initValue()
    {
        // Without the comment extra the layout's own text stays.
        if (getIntent().hasExtra("comment"))
        {
            findTextView(R.id.comment_text).setText(getIntent().getStringExtra("comment"));
        }
    }

    @Override
    public void initListener()
    {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.finish_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {

        if (v.getId() == R.id.back_btn)
        {
            onBackPressed();
        }

        else if (v.getId() == R.id.finish_btn)
        {
            UmengLogUtil.sendLog("camera-no_award");
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Before finishing, sets isNeedInit on the HiSceneARFragment instance, checked for null
        // since none may exist.
        if (HiSceneARFragment.getInstance() != null)
        {
            HiSceneARFragment.getInstance().isNeedInit = true;
        }
        finish();
    }

}
