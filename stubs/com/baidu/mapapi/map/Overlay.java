package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's overlay. */
public abstract class Overlay {
}
