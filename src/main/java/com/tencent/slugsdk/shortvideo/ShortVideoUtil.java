/*
 * Shortens large counts: from ShortVideoConfig.unitCount up, the count becomes its quotient plus
 * unitW; an exception returns the plain number.
 */
package com.tencent.slugsdk.shortvideo;

import com.tencent.slugsdk.util.SlugLog;

public class ShortVideoUtil {
	private static final String TAG = "ShortVideoUtil";

	public static String countFormat(long countNum) {
		String resultStr = String.valueOf(countNum);
		try {
			SlugLog.i(TAG, "start countFormat");

			String strCount = "";
			if (countNum >= ShortVideoConfig.unitCount) {
				strCount = String.valueOf(countNum / ShortVideoConfig.unitCount);
				SlugLog.i(TAG, "strCount:" + strCount);
				// Keeps the quotient text up to one character past its first dot.
				strCount = strCount.substring(0, strCount.indexOf(".") + 2);
				strCount = strCount + ShortVideoConfig.unitW;
				resultStr = strCount;
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return resultStr;
	}

}
