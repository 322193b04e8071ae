/*
 * Keeps only startY; from startY 100, getScrollY(50) gives 100 + 50 / 2.5 = 120.
 */
package com.pelbeza.andlib.component;

/**
 * 下拉拉伸时由手指移动的距离算出视图底边的新位置，只跟手移动2/5
 */
public class TouchTool {
	private final int startY;

	public TouchTool(int startX, int startY, int endX, int endY) {
		this.startY = startY;
	}

	public int getScrollY(float dy) {
		return (int) (startY + dy / 2.5f);
	}
}
