/*
 * Shows one activity given through setActivityListItem. initValue sets the title, builds four
 * panel fragments from the item's fields and adds them in one transaction. Only after that commit
 * does it pass the item to the description panel. onDestroyView removes the same panels, and the
 * back button only forwards to the listener set by the host.
 */
package com.prinotix.yaopai.activity.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.core.BaseFragment;
import com.prinotix.yaopai.json.data.ActivityListItems;
import com.prinotix.yaopai.view.fragment.BrandFragment;
import com.prinotix.yaopai.view.fragment.DetailFragment;
import com.prinotix.yaopai.view.fragment.GridFragment;
import com.prinotix.yaopai.view.fragment.MetroFragment;

import java.util.ArrayList;

/**
 * 活动详情: one activity's description, brands, metro lines with the map, and images, each panel
 * a fragment in its own container of this view.
 */
public class ActivityDetailFragment extends BaseFragment implements View.OnClickListener {

	public interface OnBackClickListener {
		void onBackClick(View view);
	}

	private ActivityListItems item;
	private OnBackClickListener onBackClickListener;
	/**
	 * Stays empty when no item was set, which makes onDestroyView skip its removal.
	 */
	private Fragment[] panels = new Fragment[0];

	@Override
	protected int contentView() {
		return R.layout.f_activity_detail;
	}

	@Override
	public void findViewsById() {
	}

	@Override
	public void initValue() {
		// The item must be set before this runs; without one, no panels are built and the view
		// keeps its layout defaults.
		if (item == null) {
			return;
		}
		aq.find(R.id.title_text).text(item.getName());
		final DetailFragment detail = new DetailFragment();
		BrandFragment brand = new BrandFragment();
		brand.setBrandJsonStr(item.getExtended());
		MetroFragment metro = new MetroFragment();
		// The int id becomes a string by concatenation, e.g. 42 gives "42".
		metro.setActivityId(item.getId() + "");
		GridFragment grid = new GridFragment();
		if (item.getImages() != null) {
			// The grid gets its own copy of the list; with no images it gets no data at all.
			grid.setData(new ArrayList<String>(item.getImages()));
		}
		panels = new Fragment[] { detail, brand, metro, grid };
		// Parallel to panels: panel i goes into containers[i].
		int[] containers = { R.id.fragment_container1, R.id.fragment_container2, R.id.fragment_container3, R.id.fragment_container4 };
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		for (int i = 0; i < panels.length; i++) {
			ft.add(containers[i], panels[i]);
		}
		ft.commit();
		// The description needs the panel's web view, which exists once the commit has run.
		aq.getView().post(new Runnable() {
			@Override
			public void run() {
				detail.init(item);
			}
		});
	}

	@Override
	public void initListener() {
		aq.find(R.id.back_btn).clicked(this);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, the back button does nothing.
		if (onBackClickListener != null) {
			onBackClickListener.onBackClick(v);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The panels sit in the activity's fragment manager, so they leave together with this view.
		if (!getActivity().isFinishing() && panels.length > 0) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			for (Fragment panel : panels) {
				ft.remove(panel);
			}
			ft.commitAllowingStateLoss();
		}
	}

	public void setActivityListItem(ActivityListItems item) {
		this.item = item;
	}

	public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
		this.onBackClickListener = onBackClickListener;
	}
}
