/*
 * A wheel adapter that labels each entry with the name of the Sub at that position and reports the
 * list size as the item count.
 */
package com.prinotix.yaopai.wheel.widget;

import com.prinotix.yaopai.json.data.Sub;

import java.util.List;

public class ArraySubWheelAdapter<T> implements WheelAdapter {

   /**
    * The default maximum length, used when only the items are given.
    */
   public static final int DEFAULT_LENGTH = -1;

   // items
   private List<T> itemList;
   // length
   private int length;

   /**
    * Constructor
    * 
    * @param items the items
    * @param length the max items length
    */
   public ArraySubWheelAdapter(List<T> items, int length) {
      this.itemList = items;
      this.length = length;
   }

   /**
    * Contructor 
    * @param items the items 
    */
   public ArraySubWheelAdapter(List<T> items) {
      this(items, DEFAULT_LENGTH);
   }


   @Override
   public String getItem(int index) {
      if (index >= 0 && index < itemList.size()) {
         // Each element is cast to Sub whatever T is, so a list holding anything else throws
         // ClassCastException here.
         return ((Sub)itemList.get(index)).getName();
      }
      // An out-of-range index returns null instead of throwing.
      return null;
   }

   @Override
   public int getItemsCount() {
      return itemList.size();
   }

   @Override
   public int getMaximumLength() {
      return length;
   }
}
