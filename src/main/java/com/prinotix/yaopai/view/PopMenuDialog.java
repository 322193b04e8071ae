/*
 * Shows a list-based menu dialog that closes on an outside touch and passes item clicks to the
 * listener given at construction.
 */
package com.prinotix.yaopai.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prinotix.yaopai.R;
import com.pelbeza.andlib.adapter.ModelAdapter;

public class PopMenuDialog extends Dialog {
	private AdapterView.OnItemClickListener itemClickListener;
	private ListView listView;
	private ModelAdapter<String> menuAdapter;
	public PopMenuDialog(Context context,AdapterView.OnItemClickListener itemClickListener) {
		super(context, R.style.MenuDialog);
		this.itemClickListener = itemClickListener;
		this.setCanceledOnTouchOutside(true);
	}

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_pop_menu_dialog);
		listView = (ListView)findViewById(R.id.listview);
		if(itemClickListener!=null)
			listView.setOnItemClickListener(itemClickListener);
		// The adapter is read only here, so setMenuAdapter must be called before the dialog is
		// first shown; a null adapter leaves the list empty.
		listView.setAdapter(menuAdapter);
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public ListView getListView() {
		return listView;
	}

	public void setMenuAdapter(ModelAdapter<String> menuAdapter) {
		this.menuAdapter = menuAdapter;
	}
}
