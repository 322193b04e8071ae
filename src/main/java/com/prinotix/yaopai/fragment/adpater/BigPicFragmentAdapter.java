/*
 * Shows a list of image paths in a ViewPager, one fragment per path. getItem puts the page's path
 * into the fragment's arguments. When the fragment builds its view, it takes the tap listener from
 * the adapter of the ViewPager it is placed in. It then loads the image through the app's image
 * loader and forwards taps on the photo to that listener.
 */
package com.prinotix.yaopai.fragment.adpater;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentafen.devlib.component.photoview.PhotoView;
import com.rentafen.devlib.component.photoview.PhotoViewAttacher;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;

import java.util.List;

public class BigPicFragmentAdapter extends FragmentStatePagerAdapter{
	
	/**
	 * Held by reference; getCount and getItem read it at call time.
	 */
	private final List<String> photoList;
	/**
	 * Package-private so the nested fragment can read it from the pager's adapter.
	 */
	final SingleListener singleListener;
	
	public BigPicFragmentAdapter(FragmentManager fm, List<String> list,SingleListener singleListener) {
		super(fm);
		this.photoList = list;
		this.singleListener = singleListener;
	}

	@Override
	public int getCount() {
		return photoList.size();
	}
	
	
	/**
	 * Static with a no-argument constructor, so the fragment manager can re-create it; a tap
	 * reaches the singleListener of the pager's adapter.
	 */
	public static class BigPicViewPagerFragment extends Fragment {
		
		public static final String ARG_OBJECT = "picture";
		
		/**
		 * Stays null until onCreateView runs; a tap with no listener does nothing.
		 */
		private SingleListener singleListener;
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			
			PhotoView imgBigPic = (PhotoView) view.findViewById(R.id.pig_pic_per_iv);
			imgBigPic.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				
				@Override
				public void onPhotoTap(View tappedView, float x, float y) {
					if(singleListener != null){
						singleListener.singleTapEvent();
					}
				}
			}
			);
			// getItem always sets these arguments, so the path here is the one for this page.
			Bundle args = getArguments();
			String picture = args.getString(ARG_OBJECT);
			YaopaiApp.getInstance().getImageLoader().loadImage(imgBigPic, picture, R.drawable.waiting3);
			
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			// Assumes the container is a ViewPager using this adapter; any other parent makes the
			// cast fail. Reading it here also restores the listener when the fragment manager
			// re-creates the fragment.
			singleListener = ((BigPicFragmentAdapter) ((ViewPager) container).getAdapter()).singleListener;
			return inflater.inflate(R.layout.fragment_bigpic, container, false);
		}
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new BigPicViewPagerFragment();
		Bundle args = new Bundle();
		args.putString(BigPicViewPagerFragment.ARG_OBJECT, photoList.get(position));  //根据路径去加载图片
		args.putInt("oldPosition", position);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Callback for a single tap on any page's photo.
	 */
	public  interface SingleListener {
		
		public void singleTapEvent();
	}
}
