/*
 * A three-state placeholder: two flags set from outside choose between a loading message, an empty
 * message and the content container. Flags set before the view exists are stored and applied when
 * onCreateView calls updateState.
 */
package com.prinotix.yaopai.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinotix.yaopai.R;

/**
 * 加载中/无数据/内容 三种状态的Fragment，由YaoPaiCallback切换
 */
public class ProgressFragment extends Fragment {
	private View progressContainer, contentContainer;
	private TextView progressText;
	private boolean contentShown, contentEmpty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tl_fragment_progress, container, false);
		progressContainer = view.findViewById(R.id.progress_container);
		contentContainer = view.findViewById(R.id.content_container);
		progressText = (TextView) view.findViewById(R.id.progress_text);
		updateState();
		return view;
	}

	public void setContentShown(boolean shown) {
		contentShown = shown;
		updateState();
	}

	public void setContentEmpty(boolean empty) {
		contentEmpty = empty;
		updateState();
	}

	private void updateState() {
		// The views are null until onCreateView, so earlier calls only record the flags.
		if (progressContainer == null) {
			return;
		}
		// E.g. shown=false shows progress with 正在加载; shown=true and empty=true shows progress with
		// 暂无数据; shown=true and empty=false shows only the content.
		boolean showContent = contentShown && !contentEmpty;
		progressContainer.setVisibility(showContent ? View.GONE : View.VISIBLE);
		contentContainer.setVisibility(showContent ? View.VISIBLE : View.GONE);
		progressText.setText(contentShown ? "暂无数据" : "正在加载");
	}
}
