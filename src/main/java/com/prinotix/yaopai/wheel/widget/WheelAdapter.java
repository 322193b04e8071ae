/*
 * The contract a wheel uses to read item labels, their count and a maximum label length.
 */
package com.prinotix.yaopai.wheel.widget;

public interface WheelAdapter {

   String getItem(int index);

   int getItemsCount();

   int getMaximumLength();

}
