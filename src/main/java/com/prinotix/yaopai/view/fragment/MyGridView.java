/*
 * Shows a list of image URL strings as a two-column grid, one image per string, loaded through the
 * app's image loader with a waiting placeholder. Both constructors call initValue, which builds
 * the adapter once and binds it; setData later replaces the list and refreshes the grid.
 */
package com.prinotix.yaopai.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;
import com.pelbeza.andlib.adapter.ModelAdapter;
import com.pelbeza.andlib.androidquery.AndQuery;
import com.pelbeza.andlib.base.AndAdapter;

import java.util.ArrayList;

public class MyGridView extends GridView {

   private ModelAdapter<String> adapter;
   private ArrayList<String> photoListUrl = new ArrayList<String>();

   public MyGridView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initValue(context);
   }

   public MyGridView(Context context, ArrayList<String> photos) {
      super(context);
      // The XML constructor keeps the empty list created at the field, so the grid stays blank
      // until setData is called.
      this.photoListUrl = photos;
      initValue(context);
   }

   public void initValue(Context context) {
      if (adapter == null) {
         // The context is cast to Activity, so creating this view from any other kind of context
         // throws ClassCastException.
         adapter = new ModelAdapter<String>((Activity)context, R.layout.v_image) {

            @Override
            protected AndAdapter.IViewHolder<String> createViewHolder() {
               return new AndAdapter.ViewHolder<String>() {

                  @Override
                  public void update(String data, AndQuery aq) {
                     YaopaiApp.getInstance().getImageLoader().loadImage(aq.find(R.id.img).getImageView(), data, R.drawable.waiting3);
                  }
               };
            }

         };
         setNumColumns(2);
         adapter.setItems(photoListUrl);
         this.setAdapter(adapter);
      }
   }

   public void setData(ArrayList<String> photos) {
      this.photoListUrl = photos;
      // The adapter always exists here because both constructors run initValue before any caller
      // can reach setData.
      adapter.setItems(photoListUrl);
      adapter.notifyDataSetChanged();
   }

}
