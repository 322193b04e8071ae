package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's overlay options. */
public abstract class OverlayOptions {

	abstract Overlay create();
}
