/*
 * Callback that reports a selected page by its integer index.
 */
package com.rentafen.devlib.component.event;

public interface OnPageSelected {
    void onPageSelected(int index);
}
