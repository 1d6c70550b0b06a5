/*
 * Turns a JSON object string into a HippyMap whose values are all strings, for passing to the
 * Hippy bridge.
 */
package com.tencent.slugsdk.hippy.util;

import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.util.Iterator;

import org.json.JSONObject;

public class SlugHippyUtil {
    private final static String TAG = "SlugUtil";

    public static HippyMap strToHippyMap(String content) {
        HippyMap params = new HippyMap();
        try {
            SlugLog.i(TAG,"start strToHippyMap");
            // Empty input yields null, whereas malformed input yields an empty map.
            if (SlugUtil.strIsEmpty(content)) {
                SlugLog.e(TAG,"strToHippyMap: 字符串格式错误, content:"+content);
                return null;
            }
            // Only the first character is checked, so leading whitespace such as " {}" is
            // rejected.
            if(content.charAt(0)!='{'){
                SlugLog.e(TAG,"strToHippyMap: 字符串格式错误, content:"+content);
                return params;
            }
            JSONObject jsonObject = new JSONObject(content);
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                // Values are stored as their toString text: {"n":5,"o":{"a":1}} gives n="5" and
                // o="{"a":1}".
                params.pushString(key, jsonObject.get(key).toString());
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return params;
    }
}
