/*
 * Keeps rows in a List and shows them through a view holder class given to the base adapter. Each
 * add, set and delete method changes that list and then calls notifyDataSetChanged so the list
 * view redraws.
 */
package com.pelbeza.andlib.adapter;

import android.app.Activity;

import com.pelbeza.andlib.base.AndAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModelAdapter<T> extends AndAdapter<T> {
	protected List<T> objects;
	public ModelAdapter(Activity activity, List<T> objects,int layout,Class<? extends IViewHolder<T>> clazz) {
		super(layout, activity, clazz);
		// A given list is used as is, not copied, so later outside changes to it reach the adapter
		// without a redraw.
		if(objects == null)
			this.objects = new ArrayList<T>();
		else
			this.objects = objects;
	}
	public ModelAdapter(Activity activity,int layout,Class<? extends IViewHolder<T>> clazz) {
		this(activity,new ArrayList<T>(),layout,clazz);
	}
	public ModelAdapter(Activity activity,int layout) {
		this(activity,new ArrayList<T>(),layout,null);
	}
	public ModelAdapter(Activity activity, T[] items,int layout,Class<? extends IViewHolder<T>> clazz) {
		// Copied into an ArrayList, since Arrays.asList is fixed-size and adding or deleting would
		// throw.
		this(activity,new ArrayList<T>(Arrays.asList(items)),layout,clazz);
	}
	
	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public T getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift after a delete.
		return position;
	}
	public void addItem(T item) {
		// Null items are ignored and trigger no redraw.
		if(item != null) {
			objects.add(item);
			notifyDataSetChanged();
		}
	}
	public void addItems(List<T> list) {
		if(list != null) {
			objects.addAll(list);
			notifyDataSetChanged();
		}
	}
	public void addItems(T... items) {
		addItems(Arrays.asList(items));
	}
	public void setItems(List<T> list) {
		// Replaces the backing list, so a list returned earlier by getItems is no longer shown; a
		// null list leaves the adapter empty without a redraw.
		objects = new ArrayList<T>();
		addItems(list);
	}
	public void setItems(T... items) {
		objects = new ArrayList<T>();
		addItems(items);
	}
	public List<T> getItems() {
		// Returns the live list; changes made through it need a manual notifyDataSetChanged.
		return objects;
	}
	public void deleteItem(int position) {
		objects.remove(position);
		notifyDataSetChanged();
	}
	public void deleteItems(List<T> list) {
		// removeAll drops every element equal to one in the list, duplicates included.
		objects.removeAll(list);
		notifyDataSetChanged();
	}
	public void deleteAllItems() {
		objects.clear();
		notifyDataSetChanged();
	}
}
