/*
 * Turns a JSON array of Extended entries into a vertical list of tappable names separated by
 * divider views; the array is given through setBrandJsonStr before initValue runs. Each name opens
 * WebViewActivity with the entry's name as title and its content as link.
 */
package com.prinotix.yaopai.view.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.activity.WebViewActivity;
import com.prinotix.yaopai.core.BaseFragment;
import com.prinotix.yaopai.json.data.Extended;

import java.util.List;

public class BrandFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout brandLayout;
	private String brandJsonStr;

	@Override
	protected int contentView() {
		return R.layout.f_view_brand;
	}

	@Override
	public void findViewsById() {
		brandLayout = (LinearLayout) findViewById(R.id.list_brand);
	}

	@Override
	public void initValue() {
		// A null or empty string leaves the layout unchanged. An exception while parsing or
		// building rows is swallowed, so rows added before it stay.
		if (brandJsonStr != null && !"".equals(brandJsonStr)) {
			try {
				List<Extended> list = JSON.parseArray(brandJsonStr, Extended.class);
				if (list.size() == 0) {
					brandLayout.setVisibility(View.GONE);
				} else {
					brandLayout.setVisibility(View.VISIBLE);
					for (int i = 0; i < list.size(); i++) {
						addBrands(list.get(i));
						// Dividers go only between rows: three entries give name, line, name,
						// line, name.
						if (i < list.size() - 1) {
							View view = View.inflate(getActivity(), R.layout.v_line, null);
							brandLayout.addView(view);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void initListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	private void addBrands(final Extended extended) {
		// A null entry adds no row, but initValue still adds its divider.
		if (extended != null) {
			TextView brandTextV = (TextView) View.inflate(getActivity(), R.layout.v_brand, null);
			brandTextV.setText(extended.getName());
			brandTextV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("title", extended.getName());
					intent.putExtra("link", extended.getContent());
					getActivity().startActivity(intent);
				}
			});
			brandLayout.addView(brandTextV);
		}
	}

	public void setBrandJsonStr(String brandJsonStr) {
		this.brandJsonStr = brandJsonStr;
	}
}
