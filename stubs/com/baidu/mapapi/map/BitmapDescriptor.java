package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's marker icon; the stand-in map draws every marker as a dot. */
public class BitmapDescriptor {
}
