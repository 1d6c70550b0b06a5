package com.tencent.slugsdk.shortvideo;

import com.tencent.slugsdk.util.SlugLog;

public class ShortVideoUtil {
	private static final String TAG = "ShortVideoUtil";

	/**
	 * Counts of 10000 or more become ten-thousands truncated to one decimal plus 万. For example,
	 * 123456 becomes "12.3万".
	 */
	public static String countFormat(long countNum) {
		String resultStr = String.valueOf(countNum);
		try {
			SlugLog.i(TAG, "start countFormat");

			String strCount = "";
			String str = "";
			if (countNum >= 10000) {
				strCount = String.valueOf((float) countNum / 10000);
				SlugLog.i(TAG, "strCount:" + strCount);
				strCount = strCount.substring(0, strCount.indexOf(".") + 2);
				str = "万";
				strCount = strCount + str;
				resultStr = strCount;
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return resultStr;
	}

}
