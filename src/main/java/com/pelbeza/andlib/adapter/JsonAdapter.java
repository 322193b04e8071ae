/*
 * Binds a JSONArray of objects to list rows by copying, for each row, the value under each key in
 * mFrom into the view whose id sits at the same index in mTo. Rows are read by position from
 * mArray, which starts as the given array or an empty one and grows through addArray. The holder
 * class reads the adapter's key and id arrays and its two setter methods, so subclasses can
 * override those setters to change how values are shown.
 */
package com.pelbeza.andlib.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbeza.andlib.androidquery.AndQuery;
import com.pelbeza.andlib.base.AndAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonAdapter extends AndAdapter<JSONObject> {
	private JSONArray mArray;
	private final String[] mFrom;
	private final int[] mTo;	
    public JsonAdapter(Activity activity, JSONArray array, int layout,String[] keys, int[] ids) {
    	super(layout, activity, JSONObjectHolder.class);
    	mFrom = keys;
    	mTo = ids;
    	mArray = array;
    }
    public JsonAdapter(Activity activity, int layout, String[] keys, int[] ids) {
    	super(layout, activity, JSONObjectHolder.class);
    	mFrom = keys;
    	mTo = ids;
    	mArray = new JSONArray();
    }
    @Override
    public long getItemId(int position) {
    	// optInt gives 0 when the row has no numeric "id", so such rows share id 0.
    	return getItem(position).optInt("id");
    }
    @Override
    public int getCount() {
        return mArray.length();
    }
    public void addArray(JSONArray array) {
        for(int i = 0; i < array.length(); i++) {
            // Entries that are not JSON objects are skipped, so every row is an object.
            JSONObject object = array.optJSONObject(i);
            if(object != null)
                mArray.put(object);
        }
        // Runs once after the whole batch is appended, even if no object was added.
        notifyDataSetChanged();
    }
    public JSONArray getArray() {
    	return mArray;
    }
    @Override
    public JSONObject getItem(int position) {
        return mArray.optJSONObject(position);
    }

    public class JSONObjectHolder implements IViewHolder<JSONObject> {

		@Override
		public void update(JSONObject object, AndQuery aq, AndAdapter<JSONObject> adapter,
				int position, ViewGroup convertView) {
			bindView(aq, object, convertView);
		}
		private void bindView(AndQuery aq,JSONObject object, View view) {
	        // mFrom is indexed with each index of mTo, so it must be at least as long as mTo.
	        for (int i = 0; i < mTo.length; i++) {
	            final View v = view.findViewById(mTo[i]);
	            // Ids not found in the row layout are skipped without error.
	            if (v != null) {
	                Object originValue = object.opt(mFrom[i]);
	            	// Missing keys bind as the empty string, which clears a TextView and leaves an
	            	// ImageView unchanged.
	            	String value = originValue == null ? "" : originValue.toString();
	                // Checkable is tested before TextView because a view can be both; such a view
	                // is checked from a Boolean value and shows any other value as text.
	                if (v instanceof Checkable) {
	                    if (originValue instanceof Boolean) {
	                        ((Checkable) v).setChecked((Boolean) originValue);
	                    } else if (v instanceof TextView) {
	                    	setViewText((TextView)v, value);
	                    } else {
	                        throw new IllegalStateException(v.getClass().getName() + " should be bound to a Boolean, not a " + (originValue == null ? "<unknown type>" : originValue.getClass()));
	                    }
	                } else if (v instanceof TextView) {
	                	setViewText((TextView)v, value);
	                } else if (v instanceof ImageView) {
	                	setViewImage(aq,mTo[i],value);
	                } else {
	                    throw new IllegalStateException(v.getClass().getName() + " is not a  view that can be bounds by this JSONArrayAdapter");
	                }
	            }
	        }
		}
    }
    protected void setViewText(TextView v, String text) {
		v.setText(text);
    }
    public void setViewImage(AndQuery aq,int viewId,String url) {
    	// Only values starting with "http" are loaded; "" or "/sdcard/a.png" return early and keep
    	// the view's current image.
    	if(TextUtils.isEmpty(url) || !url.startsWith("http"))
    		return ;
        aq.id(viewId).image(url, true, true);
    }
	@Override
	protected IViewHolder<JSONObject> createViewHolder() {
		return new JSONObjectHolder();
	}
}
