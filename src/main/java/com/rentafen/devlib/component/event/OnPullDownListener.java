/*
 * Callback for refresh and load-more requests; both methods take no arguments and return nothing.
 */
package com.rentafen.devlib.component.event;

public interface OnPullDownListener {
    void onMore();

    void onRefresh();
}
