package com.prinotix.yaopai.wheel.widget;

/**
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when the wheel value has changed.
     * @param wheel the wheel view whose value has changed
     * @param oldValue the old index
     * @param newValue the new index
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
