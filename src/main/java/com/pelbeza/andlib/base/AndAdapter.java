/*
 * Generic BaseAdapter: subclasses supply getItem and the counts, and a holder class fills each
 * row. getView inflates a row only when none is recycled, keeps a fresh holder in the row's tag,
 * and on every call passes the item, an AndQuery over the row, the adapter and the position to
 * that holder.
 */
package com.pelbeza.andlib.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelbeza.andlib.androidquery.AndQuery;

/**
 * 列表适配器：每行由layout建出，交给一个IViewHolder填充。行视图复用，holder存在行的tag里。
 */
public abstract class AndAdapter<T> extends BaseAdapter {
	private final int layout;
	private final Activity activity;
	private final Class<? extends IViewHolder<T>> holderClass;

	public AndAdapter(int layout, Activity activity, Class<? extends IViewHolder<T>> holderClass) {
		this.layout = layout;
		this.activity = activity;
		this.holderClass = holderClass;
	}

	@Override
	public abstract T getItem(int position);

	/**
	 * 默认由构造时给的holderClass建出
	 */
	protected IViewHolder<T> createViewHolder() {
		// newInstance needs a public no-argument constructor; a non-static inner class or a
		// private constructor fails and is rethrown as IllegalStateException.
		try {
			return holderClass.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(layout, parent, false);
			// A recycled row keeps the holder made for it; setting any other tag on the row breaks
			// the cast below.
			convertView.setTag(createViewHolder());
		}
		IViewHolder<T> holder = (IViewHolder<T>) convertView.getTag();
		// The row view is cast to ViewGroup, so the layout's root must be a ViewGroup or this
		// throws ClassCastException.
		holder.update(getItem(position), new AndQuery(activity, convertView), this, position, (ViewGroup) convertView);
		return convertView;
	}

	public interface IViewHolder<T> {
		void update(T item, AndQuery aq, AndAdapter<T> adapter, int position, ViewGroup convertView);
	}

	/**
	 * Base holder for rows that need only the item and AndQuery; the adapter, position and row
	 * arguments are dropped.
	 */
	public static abstract class ViewHolder<T> implements IViewHolder<T> {
		@Override
		public void update(T item, AndQuery aq, AndAdapter<T> adapter, int position, ViewGroup convertView) {
			update(item, aq);
		}

		public abstract void update(T item, AndQuery aq);
	}
}
