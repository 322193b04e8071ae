/*
 * Small numeric helpers: DecimalFormat rounding of Doubles, dp-to-pixel conversion from the
 * display density, and an in-place ascending insertion sort.
 */
package com.prinotix.yaopai.util;

import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.text.DecimalFormat;

/**
 * 数学计算辅助类
 * 
 */
public class MathUtil {
	private static DisplayMetrics dm = null;

	/**
	 * 格式化菜单价格的小数位数
	 * 
	 * @param num
	 *            转换前的数字（double）
	 * @param pattern
	 *            格式（字符串）
	 * @return 转换后的结果（Double）
	 */
	public static Double formatNum(Double num, String pattern) {
		try {
			DecimalFormat df = new DecimalFormat(pattern);
			// Formats, then parses the text back; e.g. 3.456 with "0.00" gives "3.46" and then
			// 3.46. A null number, a bad pattern or text Double cannot parse returns 0.00.
			return new Double(df.format(num));
		} catch (Exception ex) {
			return 0.00;
		}
	}

	/**
	 * 将dip或dp值转换为px值，保证尺寸大小不变
	 * 
	 * @param wm
	 * @param dip
	 * @return
	 */
	public static int dipToPx(WindowManager wm, int dip) {
		dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3dp at density 1.5 gives
		// 4.5 + 0.5 = 5.
		return (int) (dip * dm.density + 0.5f);
	}

	public static Double formatNum_0(Double num) {
		return formatNum(num, "0");
	}

	public static Double formatNum_2(Double num) {
		return formatNum(num, "0.00");
	}

	public static int[] StringArray2IntArray(String[] strings) {
		return null;
	}

	/**
	 * 对数组进行排序 直接插入排序 升序
	 * 
	 * @param a
	 * @return
	 */
	public static int[] InsertSort(int a[]) {
		// Sorts the passed array in place and returns that same array; an empty array gives y =
		// -1, so no pass runs.
		return insert(a, 0, a.length - 1);
	}

	// 将数组里面的元素进行直接插入排序，从x到y,升序
	private static int[] insert(int a[], int x, int y) {
		for (int i = x + 1; i <= y; i++) {
			// 元素插入到前面的有序序列
			for (int j = 0; j < i; j++) {
				// Saved first because the shift overwrites a[i].
				Integer temp = a[i];
				if (Integer.valueOf(a[j]).compareTo(temp) > 0) {
					// 记录一下，因为要移动，改变数组正在考察的元素
					// 移动数组
					move(a, j, i - 1);
					// 赋值数组
					a[j] = temp;
					break;
				}
			}
		}
		return a;
	}

	// 将数组的前面几个值统统向后移动一位值，比如传过来2和5，则a[6]=a[5],a[5]=a[4],a[4]=a[3],a[3]=a[2];
	private static void move(int a[], int x, int y) {
		// Copying from the right end moves each value before it is overwritten; y + 1 stays in
		// range because the caller passes y = i - 1.
		for (int i = y; i >= x; i--) {
			a[i + 1] = a[i];
		}
	}

}
