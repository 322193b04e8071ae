/*
 * Shows an instruction line with an inline icon and, below it, a two-column grid of image
 * thumbnails from URLs given through setData. A tap opens BigPicViewActivity with the whole URL
 * list and the tapped position. setData must run before initValue. The grid is created in
 * findViewsById, so each new fragment view gets an empty grid that initValue sizes, fills and adds
 * to gridLayout.
 */
package com.prinotix.yaopai.view.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.activity.BigPicViewActivity;
import com.prinotix.yaopai.core.BaseFragment;
import com.prinotix.yaopai.util.UmengLogUtil;
import com.pelbeza.andlib.androidquery.AndQuery;
import com.pelbeza.andlib.adapter.ModelAdapter;
import com.pelbeza.andlib.base.AndAdapter;

import android.content.Intent;

import java.util.ArrayList;

/**
 * 以两列网格显示图片缩略图
 */
public class GridFragment extends BaseFragment {
	private LinearLayout gridLayout;
	private GridView mGridView;
	private TextView textV;

	ArrayList<String> photoListUrl = new ArrayList<String>();
	private ModelAdapter<String> adapter;

	@Override
	protected int contentView() {
		return R.layout.f_view_grid;
	}

	@Override
	public void findViewsById() {
		gridLayout = (LinearLayout) findViewById(R.id.grid_layout);
		textV = (TextView) findViewById(R.id.text);
		// A fresh grid without an adapter is what lets the setup block in initValue run again for
		// a new view.
		mGridView = new GridView(getActivity());
	}

	@Override
	public void initValue() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_small);
		ImageSpan imageSpan = new ImageSpan(getActivity(), bitmap);
		SpannableString spannableString = new SpannableString("在活动站点中找到播放下列视频的LED屏幕，点击下方的 ");
		textV.append(spannableString);

		spannableString = new SpannableString("图");
		// The image span replaces the single character of this string, so the icon sits between
		// the two text parts.
		spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textV.append(spannableString);

		spannableString = new SpannableString(" 图标，扫描画面参加活动。");
		textV.append(spannableString);

		// A null or empty list leaves only the instruction text.
		if (photoListUrl != null && photoListUrl.size() > 0) {
			// Each new view of the fragment has a new grid to set up.
			if (mGridView.getAdapter() == null) {
				// Example with a 1080 px wide screen: w = 540 - 20 = 520 and h = 260. Five URLs
				// give n = 2, an odd count, so the height is 260 * 3 + 30 = 810.
				final int w = (getScreenWidth() >> 1) - 20;// 每份缩略图的宽度
				final int h = w >> 1;// 每份缩略图的高度
				int n = photoListUrl.size() >> 1;// 根据photoList里图片的个数
													// 确定GridView的总高度
				int gridHeight = 0;
				if (photoListUrl.size() % 2 == 1) {// GridView的总高度
					gridHeight = h * (n + 1) + 30;
				} else {
					gridHeight = h * n + 30;
				}

				adapter = new ModelAdapter<String>(getActivity(), R.layout.v_image) {
					@Override
					protected AndAdapter.IViewHolder<String> createViewHolder() {
						return new AndAdapter.ViewHolder<String>() {

							@Override
							public void update(String item, AndQuery find) {
								ImageView img = find.id(R.id.img).getImageView();
								img.setScaleType(ImageView.ScaleType.FIT_XY);
								img.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
								// Each cell is forced to w by h and filled by the app's image
								// loader, with a placeholder shown until the image arrives.
								app().getImageLoader().loadImage(find.find(R.id.img).getImageView(), item,R.drawable.waiting3);
							}
						};
					}
				};
				adapter.setItems(photoListUrl);
				mGridView.setNumColumns(2);
				mGridView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, gridHeight));
				gridLayout.addView(mGridView);
				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						UmengLogUtil.sendLog("activities-item_details-images-open");
						Intent intent = new Intent(getActivity(), BigPicViewActivity.class);
						intent.putStringArrayListExtra("DetailPics", photoListUrl);
						intent.putExtra("selPicIndex", position);
						startActivity(intent);
					}
				});
			}
			// setAdapter runs on every initValue with a non-empty list, reattaching the adapter
			// built above.
			mGridView.setAdapter(adapter);
		}
	}

	@Override
	public void initListener() {

	}

	public void setData(ArrayList<String> urlList) {
		photoListUrl = urlList;
	}
}
