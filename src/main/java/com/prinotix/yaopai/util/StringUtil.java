package com.prinotix.yaopai.util;

public class StringUtil {

	/** 把html片段包成适合手机屏幕的页面 */
	public static String getHtmlData(String bodyHTML) {
		// The viewport fits the page to the screen width with zoom turned off, and images shrink
		// to at most that width.
		String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
				+ "<style>img{max-width:100%;height:auto;}</style></head>";
		return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static boolean isMobileNO(String mobile) {
		// Eleven digits, starting with 1 and then 3 to 9: "13812345678" passes, "12812345678"
		// fails.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}
}
