package com.prinotix.yaopai.wheel.widget;

import java.util.ArrayList;

/**
 * Shows each item's toString(). Without a length, getMaximumLength returns DEFAULT_LENGTH, -1.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

   public static final int DEFAULT_LENGTH = -1;

   // items
   private ArrayList<T> itemList;
   // length
   private int length;

   /**
    * Constructor
    * 
    * @param items the items
    * @param length the max items length
    */
   public ArrayWheelAdapter(ArrayList<T> items, int length) {
      this.itemList = items;
      this.length = length;
   }

   /**
    * Contructor 
    * @param items the items 
    */
   public ArrayWheelAdapter(ArrayList<T> items) {
      this(items, DEFAULT_LENGTH);
   }


   @Override
   public String getItem(int index) {
      // An out-of-range index gives null. A null element throws NullPointerException.
      if (index >= 0 && index < itemList.size()) {
         return itemList.get(index).toString();
      }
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
