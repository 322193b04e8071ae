package com.prinotix.yaopai.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.bradelix.texture.RecoARFragment;
import com.prinotix.yaopai.R;

public class HiSceneARActivity extends FragmentActivity{
	/**
	 * A message with what == 1 runs gotoHisceneAr again, which adds another fragment to the
	 * container.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				gotoHisceneAr();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved fragments are restored: gotoHisceneAr builds the AR fragment afresh, with the AR
		// items and the SDK's settings, also when the activity is recreated.
		super.onCreate(null);
		setContentView(R.layout.fragmentlayout);
		gotoHisceneAr();
	}
	
	
	final void gotoHisceneAr(){
		HiSceneARFragment fragment=new HiSceneARFragment();
		// MainTabActivity.getInstance() must not be null here.
		fragment.setArItems(MainTabActivity.getInstance().getArItems());
		// The RecoARFragment settings are static, so they are set before the fragment is added.
		RecoARFragment.showOpenGLScan(false);
		RecoARFragment.setRecoAutoMode(true);
		RecoARFragment.useCloudReco(false);
		getSupportFragmentManager()
		.beginTransaction()
		.add(R.id.contain, fragment)
		.commit();
	}
}
