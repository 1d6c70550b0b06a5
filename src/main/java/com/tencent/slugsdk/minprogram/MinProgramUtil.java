/*
 * Builds signed request parameters for fetching mini-program packages, downloads and unzips those
 * packages, and keeps two kinds of local JSON state. Requests go through getRequestParams, then
 * getSign, then getSignParams: a timestamp is appended to the caller's StringBuilder, that text is
 * sorted and HMAC-SHA1 signed, and device details plus MinProgramConfig.msdkLoginInfo are added
 * after the signature. One "miniprogram.json" file maps each mini-program appid to an object of
 * fields such as "version"; the getLocalMiniProgramInfo overloads read it, and the setters and
 * delete rewrite the whole file. Separate files named appid + "_" + userCode hold the per-user
 * key-value storage behind getStorage, setStorage, removeStorage, clearStorage and getStorageInfo.
 * Each public method catches its exceptions, logs them and falls back to null, false, a default
 * object or doing nothing.
 */
package com.tencent.slugsdk.minprogram;

import android.content.Context;

import com.tencent.slugsdk.util.SlugDevice;
import com.tencent.slugsdk.util.SlugException;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no state of its own; the shared mutable state it
 * touches is MinProgramConfig.localminiprogramDir and MinProgramConfig.msdkLoginInfo.
 */
public class MinProgramUtil {
    private static final String TAG = "MinProgramUtil";
    /**
     * Name of the page config inside an unzipped package under miniprogramZip/<appid>/, read by
     * parseConfig; it is a different file from the "miniprogram.json" store used by the info
     * getters and setters.
     */
    private static final String minProgramConfigName = "mini-program.json";
    /**
     * HMAC-SHA1 key passed to SlugUtil.hmacSha1 by getSign; changing it changes every mp_sign
     * value produced.
     */
    private static final String signKey = "YOUR_SIGN_KEY";
    /**
     * Field name under which downloadMiniProgramZip records the version of a successfully unzipped
     * package in that appid's miniprogram.json entry.
     */
    private static final String FIELD_VERSION = "version";
    /**
     * Per-value cap that setStorage checks against the UTF-8 length of the value: 1 * 1024 * 1024
     * = 1,048,576 bytes.
     */
    private static final int maxSizeKey = 1 * 1024 * 1024;//1M
    /**
     * Cap on a whole storage file, 5 * 1024 * 1024 = 5,242,880 bytes; setStorage checks it against
     * the serialized object, and getStorageInfo reports it as limitSize.
     */
    private static final int maxSizeStorage = 5 * 1024 * 1024;//5M

    /**
     * Signs the query text. getSignParams appends "mp_time=<seconds>&" to requestUrl, the result
     * is prefixed with "/?", sorted by SlugUtil.getSortParams and hashed with signKey. requestUrl
     * is changed in place, so a caller that later sends its contents sends exactly what was
     * signed; calling this twice on the same builder appends a second mp_time. Returns null when
     * the parameters are empty or any step throws.
     */
    public static String getSign(Context context, String programAppid, StringBuilder requestUrl){
        try {
            SlugLog.i(TAG, "start getSign");
            String sign_params = getSignParams(context, programAppid, requestUrl);
            if(SlugUtil.strIsEmpty(sign_params)){
                SlugLog.e(TAG, "signParams is null");
                return null;
            }
            // The hashed string starts from this "/?" prefix plus the parameters, after sorting,
            // so any rebuild of mp_sign has to add the same prefix before sorting.
            sign_params = "/?"+sign_params;
            sign_params = SlugUtil.getSortParams(sign_params, true);
            SlugLog.i(TAG, "signSortParams:"+sign_params);
            return SlugUtil.hmacSha1(signKey, sign_params);
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 生成请求拉取的url参数部分（mp_time）
     * @param context
     * @param requestUrl 不为null时把参数追加到其后
     */
    public static String getSignParams(Context context, String programAppid, StringBuilder requestUrl){
        try {
            SlugLog.i(TAG, "start getSignParams");
            // Seconds since the epoch, by integer division: 1,234,567 ms gives mp_time=1234. With
            // a builder, the pair and a trailing "&" are appended, and the builder's whole text,
            // including anything already in it, is returned; without one only "mp_time=1234&"
            // comes back.
            long mp_time = System.currentTimeMillis()/1000;
            if(requestUrl != null){
                requestUrl.append("mp_time=");
                requestUrl.append(mp_time);
                requestUrl.append("&");

                return requestUrl.toString();
            }else{
                return "mp_time="+mp_time+"&";
            }
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 生成请求拉取的url参数
     */
    public static String getRequestParams(Context context, String programAppid, StringBuilder requestUrl){
        try {
            SlugLog.i(TAG, "start getRequestParams");
            // A fresh builder is needed so getSign has somewhere to append mp_time; its text is
            // then reused below as the start of the result.
            if (requestUrl == null) {
                requestUrl = new StringBuilder();
            }
            String signStr = getSign(context, programAppid, requestUrl);
            SlugLog.i(TAG, "signStr:"+signStr);
            // An empty signature stops here, so no parameters are returned without mp_sign.
            if(SlugUtil.strIsEmpty(signStr)){
                SlugLog.e(TAG, "sign is null");
                return null;
            }
            // These values and msdkLoginInfo are added after signing, so mp_sign covers only the
            // caller's parameters and mp_time, not the platform or device details.
            String os = "Android";
            String version = SlugDevice.getSystemVersion();
            String brand = SlugDevice.getDeviceBrand();
            String deviceModel = SlugDevice.getDeviceModel();
            String msdkLoginInfo = MinProgramConfig.msdkLoginInfo;

            // getSign has appended mp_time to requestUrl, so the parameters sent are the ones signed.
            String sign_params = requestUrl.toString();
            // Example: with an empty builder, the result is
            // "mp_time=1234&mp_sign=S&platform=Android&systemVersion=…&deviceBrand=…&deviceModel=…&"
            // followed by msdkLoginInfo as it stands, with no separator added after it.
            String result = sign_params+"mp_sign="+signStr+"&platform="+os+"&systemVersion="+version+
                    "&deviceBrand="+brand+"&"+"deviceModel="+deviceModel+"&"+msdkLoginInfo;
            return result;
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 从本地保存的miniprogram.json中取出指定的字段值，如果没有则返回null
     * @param miniProgramAppid
     * @param field
     */
    public static String getLocalMiniProgramInfo(Context context, String miniProgramAppid, String field){
        try {
            SlugLog.i(TAG, "start getLocalMiniProgramInfo field:"+field);
            // The store is one JSON object keyed by appid, for example {"app1":{"version":"3"}},
            // for which a lookup of "app1" and "version" returns "3". A missing file, appid or
            // field, or text that fails to parse, all give null, so callers cannot tell these
            // cases apart.
            String localConfig = SlugUtil.readLocalFile(context, "miniprogram.json");
            if(SlugUtil.strNotEmpty(localConfig)) {
                try {
                    SlugLog.i(TAG, "localConfig:" + localConfig);
                    JSONObject jsonConfig = new JSONObject(localConfig);
                    if (jsonConfig.has(miniProgramAppid)) {
                        // If the appid maps to something other than an object, getJSONObject
                        // throws; the inner catch logs it and the method returns null.
                        JSONObject miniProgramInfo = jsonConfig.getJSONObject(miniProgramAppid);
                        if(miniProgramInfo.has(field)){
                            return miniProgramInfo.getString(field);
                        }
                    }
                } catch (Exception e) {
                    SlugLog.e(TAG, "jsonConfig get field error:"+e.getMessage());
                }
            }else{
                SlugLog.i(TAG, "localConfig is null");
            }
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 从本地保存的miniprogram.json中取指定miniProgramAppid的所有属性，没有则返回null
     * @param miniProgramAppid
     */
    public static JSONObject getLocalMiniProgramInfo(Context context, String miniProgramAppid){
        try {
            SlugLog.i(TAG, "start getLocalMiniProgramInfo");
            // Same lookup as the field overload, but returns the whole entry, e.g. {"version":"3"}
            // for "app1", or null in the same failure cases.
            String localConfig = SlugUtil.readLocalFile(context, "miniprogram.json");
            if(SlugUtil.strNotEmpty(localConfig)) {
                try {
                    SlugLog.i(TAG, "localConfig:" + localConfig);
                    JSONObject jsonConfig = new JSONObject(localConfig);
                    if (jsonConfig.has(miniProgramAppid)) {
                        return jsonConfig.getJSONObject(miniProgramAppid);
                    }
                } catch (Exception e) {
                    SlugLog.e(TAG, "jsonConfig get field error:"+e.getMessage());
                }
            }else{
                SlugLog.i(TAG, "localConfig is null");
            }
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 读取本地保存的miniprogram.json
     */
    public static JSONObject getLocalMiniProgramInfo(Context context){
        try {
            SlugLog.i(TAG, "start getLocalMiniProgramInfo");
            // Returns the entire store as a newly parsed object; edits to it reach the file only
            // if they are passed back through a setter.
            String localConfig = SlugUtil.readLocalFile(context, "miniprogram.json");
            if(SlugUtil.strNotEmpty(localConfig)) {
                try {
                    SlugLog.i(TAG, "localConfig:" + localConfig);
                    return new JSONObject(localConfig);
                } catch (Exception e) {
                    SlugLog.e(TAG, "jsonConfig get field error:"+e.getMessage());
                }
            }else{
                SlugLog.i(TAG, "localConfig is null");
            }
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 记录或修改miniprogram.json中指定miniProgramAppid下的指定field字段值为value
     * 比如，更新指定小程序的版本号：setLocalMiniProgramInfo(context, "miniprogramid1", "version", "123");
     * @param miniProgramAppid
     * @param field
     */
    public static void setLocalMiniProgramInfo(Context context, String miniProgramAppid, String field, String value){
        try {
            SlugLog.i(TAG, "start setLocalMiniProgramInfo");
            String localConfig = SlugUtil.readLocalFile(context, "miniprogram.json");
            // Starts from an empty object, so a missing file still gives a store holding just this
            // entry. If the existing text fails to parse, jsonConfig stays this empty object and
            // the write below replaces the file with only this appid's entry.
            JSONObject jsonConfig = new JSONObject();
            if(SlugUtil.strNotEmpty(localConfig)) {
                try {
                    SlugLog.i(TAG, "localConfig:" + localConfig);
                    jsonConfig = new JSONObject(localConfig);
                    // For an existing entry only this field is set or overwritten, and the entry's
                    // other fields are kept: {"version":"2","x":"y"} becomes
                    // {"version":"123","x":"y"}.
                    if (jsonConfig.has(miniProgramAppid)) {
                        JSONObject jsonField = jsonConfig.getJSONObject(miniProgramAppid);
                        jsonField.put(field, value);
                    } else {
                        JSONObject jsonField = new JSONObject();
                        jsonField.put(field, value);
                        jsonConfig.put(miniProgramAppid, jsonField);
                    }
                } catch (Exception e) {
                    SlugLog.e(TAG, "setMiniProgramInfo jsonConfig get field error:"+e.getMessage());
                    // An unreadable entry (or file) is replaced by the new field, not written back without it.
                    JSONObject jsonField = new JSONObject();
                    jsonField.put(field, value);
                    jsonConfig.put(miniProgramAppid, jsonField);
                }
            }else{
                JSONObject jsonField = new JSONObject();
                jsonField.put(field, value);
                jsonConfig.put(miniProgramAppid, jsonField);
            }
            // The whole store is serialized and written back on every change, so each call
            // rewrites the full file.
            String result = jsonConfig.toString();
            SlugLog.i(TAG, "save local config:" + result);
            SlugUtil.writeLocalFile(context, "miniprogram.json", result);
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 记录或修改miniprogram.json中指定miniProgramAppid下的字段值
     */
    public static void setLocalMiniProgramInfo(Context context, String miniProgramAppid, JSONObject dataJson){
        try {
            SlugLog.i(TAG, "start setLocalMiniProgramInfo");
            // A null dataJson leaves the store untouched, and nothing is written.
            if(dataJson != null) {
                String localConfig = SlugUtil.readLocalFile(context, "miniprogram.json");
                JSONObject jsonConfig = new JSONObject();
                if (SlugUtil.strNotEmpty(localConfig)) {
                    try {
                        SlugLog.i(TAG, "localConfig:" + localConfig);
                        jsonConfig = new JSONObject(localConfig);
                        // Merging key by key keeps the fields that dataJson lacks: the entry
                        // {"version":"1","x":"y"} merged with {"version":"2"} becomes
                        // {"version":"2","x":"y"}. Values pass through getString, so they are
                        // stored in string form.
                        if (jsonConfig.has(miniProgramAppid)) {
                            JSONObject jsonField = jsonConfig.getJSONObject(miniProgramAppid);
                            Iterator<String> it = dataJson.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                jsonField.put(key, dataJson.getString(key));
                            }
                        } else {
                            // A new appid gets dataJson as its entry without the getString step,
                            // so its values keep their JSON types.
                            jsonConfig.put(miniProgramAppid, dataJson);
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, "setMiniProgramInfo jsonConfig get field error:" + e.getMessage());
                        // An unreadable entry (or file) is replaced by the new data, not written back without it.
                        jsonConfig.put(miniProgramAppid, dataJson);
                    }
                } else {
                    jsonConfig.put(miniProgramAppid, dataJson);
                }
                String result = jsonConfig.toString();
                SlugLog.i(TAG, "save local config:" + result);
                SlugUtil.writeLocalFile(context, "miniprogram.json", result);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 清除miniprogram.json 下指定miniProgramAppid
     *
     * @param miniProgramAppid
     * @return 是否成功，如果没有找到要清除的miniprogramid，也返回true
     */
    public static boolean deleteLocalMiniProgramInfo(Context context, String miniProgramAppid) {
        try {
            SlugLog.i(TAG, "start deleteLocalMiniProgramInfo");
            // Returns false for an empty appid, a parse error or a failed write. Returns true when
            // there is no store or the appid is absent; after a removal it returns
            // writeLocalFile's result.
            if(SlugUtil.strIsEmpty(miniProgramAppid)){
                return false;
            }
            String localConfig = SlugUtil.readLocalFile(context, "miniprogram.json");
            if(SlugUtil.strNotEmpty(localConfig)) {
                try {
                    SlugLog.i(TAG, "localConfig:" + localConfig);
                    JSONObject jsonConfig = new JSONObject(localConfig);
                    if (jsonConfig.has(miniProgramAppid)) {
                        jsonConfig.remove(miniProgramAppid);
                        String result = jsonConfig.toString();
                        SlugLog.i(TAG, "save local config:" + result);
                        return SlugUtil.writeLocalFile(context, "miniprogram.json", result);
                    }
                    return true;
                } catch (Exception e) {
                    SlugLog.e(TAG, "deleteLocalMiniProgramInfo error:" + e.getMessage());
                }
            }else{
                return true;
            }
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return false;
    }

    /**
     * 解析本地缓存的config配置
     * @param miniProgramAppid
     */
    public static JSONObject parseConfig(Context context, String miniProgramAppid){
        try {
            SlugLog.i(TAG, "start parseConfig");
            // The path is rebuilt from getLocalDownLoadFilePath on each call instead of being read
            // from MinProgramConfig.localminiprogramDir. It therefore matches where
            // downloadMiniProgramZip unzipped only while that field holds the same default path.
            // Appid "app1" resolves to the download path +
            // "miniprogramZip/app1/mini-program.json".
            String localdir = SlugUtil.getLocalDownLoadFilePath(context) + "miniprogramZip";
            String subdir = localdir + File.separator + miniProgramAppid;
            File confiPath = new File(subdir+File.separator+minProgramConfigName);
            if(!confiPath.exists()){
                SlugLog.e(TAG, "not find miniProgramPageConfig");
                return null;
            }

            FileInputStream fis = null;
            try {
                SlugLog.i(TAG, "start parse miniProgramPageConfig");
                fis = new FileInputStream(confiPath);
                // The file is read in one pass sized by available(), then decoded as UTF-8. An
                // empty file is logged and gives null, as do a missing file and text that is not a
                // JSON object.
                int length = fis.available();
                if (length > 0) {
                    byte[] bytes = new byte[length];
                    fis.read(bytes);
                    String jsonstr = new String(bytes, "UTF-8");
                    JSONObject jsonConfig = new JSONObject(jsonstr);
                    SlugLog.i(TAG, "jsonConfig:"+jsonConfig);
                    return jsonConfig;
                } else {
                    SlugLog.d(TAG, "parse miniProgramPageConfig fileLength is 0");
                }
            } catch (Exception e) {
                SlugLog.e(TAG, "parse miniProgramPageConfig orror：" + e.getMessage());
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            }

        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 从本地获取指定小程序key-value键值存储中key对应的value值
     * 【功能】getStorage({key, success, fail, complete}), key:String 数据的key
     * @param context
     * @param miniProgramAppid 小程序id
     * @param userCode 用户标志key
     * @param keyName 键值key的名称
     */
    public static String getStorage(Context context, String miniProgramAppid, String userCode, String keyName){
        try {
            SlugLog.i(TAG, "start getStorage");
            // All three identifiers must be non-empty, or null is returned; null also comes back
            // when the user's file is missing or the key is absent.
            if(SlugUtil.strIsEmpty(miniProgramAppid) || SlugUtil.strIsEmpty(userCode)
                    || SlugUtil.strIsEmpty(keyName)) {
                SlugLog.e(TAG, "params error, miniProgramAppid:"+miniProgramAppid+";userCode:"+userCode
                        +";field:"+keyName);
                return null;
            }
            // Each appid/user pair has its own file, so storage is split by user as well as by
            // app: appid "app1" with userCode "u9" reads the file "app1_u9".
            String localName = miniProgramAppid+"_"+userCode;
            String localConfig = SlugUtil.readLocalFile(context, localName);
            if(SlugUtil.strNotEmpty(localConfig)) {
                JSONObject jsonConfig = new JSONObject(localConfig);
                String keyValue = null;
                if (jsonConfig.has(keyName)) {
                    keyValue =  jsonConfig.getString(keyName);
                }
                return keyValue;
            }
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 把小程序key-value键值存储保存在本地，单个值最大上限1M，总量最大上限5M
     * 【功能】setStorage({key, value, success, fail, complete}), key:String 数据的key
     * @param context
     * @param miniProgramAppid 小程序id
     * @param userCode 用户标志key
     * @param keyName 键值key的名称
     * @param keyValue 键值的取值
     * @return 保存是否成功；超过上限直接拒绝，为false
     */
    public static boolean setStorage(Context context, String miniProgramAppid, String userCode, String keyName, String keyValue){
        try {
            SlugLog.i(TAG, "start setStorage");
            if(SlugUtil.strIsEmpty(miniProgramAppid) || SlugUtil.strIsEmpty(userCode)
                    || SlugUtil.strIsEmpty(keyName)) {
                SlugLog.e(TAG, "params error, miniProgramAppid:"+miniProgramAppid+";userCode:"+userCode
                        +";field:"+keyName);
                return false;
            }
            // A null or empty value counts as 0 bytes. Values are measured in UTF-8, so 400,000
            // Chinese characters (3 bytes each, 1,200,000 bytes) are refused even though that is
            // fewer than 1,048,576 characters.
            int bytelen = 0;
            if(!SlugUtil.strIsEmpty(keyValue)) {
                bytelen = keyValue.getBytes("UTF-8").length;
            }
            if(bytelen > maxSizeKey) {
                SlugLog.e(TAG, "setStorage failed, bytelen:"+bytelen);
                return false;
            }
            String localName = miniProgramAppid+"_"+userCode;
            String localConfig = SlugUtil.readLocalFile(context, localName);
            JSONObject jsonConfig;
            if(SlugUtil.strNotEmpty(localConfig)) {
                // Existing text that fails to parse throws here, and the outer catch returns
                // false. A corrupt file therefore makes every setStorage for that user fail;
                // clearStorage deletes the file.
                jsonConfig = new JSONObject(localConfig);
                jsonConfig.put(keyName, keyValue);
                //再确认一次，所有存储总量不能超过指定限制
                int totalByteLen = jsonConfig.toString().getBytes("UTF-8").length;
                if(totalByteLen > maxSizeStorage){
                    SlugLog.e(TAG, "setStorage failed, totalbytes:"+totalByteLen);
                    return false;
                }

            }else {
                // A first write skips the total check; only the per-value limit above applies.
                jsonConfig = new JSONObject();
                jsonConfig.put(keyName, keyValue);
            }
            String result = jsonConfig.toString();
            SlugLog.i(TAG, "save local config:" + result);
            // The result is whatever writeLocalFile reports.
            return SlugUtil.writeLocalFile(context, localName, result);
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return false;
    }

    /**
     * 移除指定miniProgramAppid的userCode用户的键值对应
     * 【功能】removeStorage({key, success, fail, complete}), key:String 数据的key
     * @param context
     * @param miniProgramAppid 小程序id
     * @param userCode 用户标志key
     * @param keyName 键值key的名称
     * @return 移除是否成功
     */
    public static boolean removeStorage(Context context, String miniProgramAppid, String userCode, String keyName){
        try {
            SlugLog.i(TAG, "start removeStorage");
            if(SlugUtil.strIsEmpty(miniProgramAppid) || SlugUtil.strIsEmpty(userCode)
                    || SlugUtil.strIsEmpty(keyName)) {
                SlugLog.e(TAG, "params error, miniProgramAppid:"+miniProgramAppid+";userCode:"+userCode
                        +";field:"+keyName);
                return false;
            }
            String localName = miniProgramAppid+"_"+userCode;
            String localConfig = SlugUtil.readLocalFile(context, localName);
            // Unlike deleteLocalMiniProgramInfo, a missing file or absent key returns false here,
            // not true. Only an actual removal returns true, and only when the write succeeds.
            if(SlugUtil.strNotEmpty(localConfig)) {
                JSONObject jsonConfig = new JSONObject(localConfig);
                if (jsonConfig.has(keyName)) {
                    jsonConfig.remove(keyName);
                    String result = jsonConfig.toString();
                    SlugLog.i(TAG, "save local config:" + result);
                    return SlugUtil.writeLocalFile(context, localName, result);
                }
            }
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return false;
    }

    /**
     * 移除对应miniProgramAppid和userCode相关联的本地键值对文件
     * 【功能】clearStorage({success, fail, complete}),
     * @param context
     * @param miniProgramAppid
     * @param userCode
     */
    public static boolean clearStorage(Context context, String miniProgramAppid, String userCode){
        try {
            SlugLog.i(TAG, "start clearStorage");
            if(SlugUtil.strIsEmpty(miniProgramAppid) || SlugUtil.strIsEmpty(userCode)) {
                SlugLog.e(TAG, "params error, miniProgramAppid:"+miniProgramAppid+";userCode:"+userCode);
                return false;
            }
            String localName = miniProgramAppid+"_"+userCode;
            // Context.deleteFile removes the whole per-user file, so every key goes at once; it
            // returns false when there was no such file to delete.
            return context.deleteFile(localName);
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return false;
    }

    /**
     * 返回指定小程序当前占用的本地存储(上限5M)大小等信息
     * 【功能】getStorageInfo({success, fail, complete})
     * keys：json数组，元素为所有key的名字
     * currentSize：本小程序占用的本地存储数据总量，单位字节。
     * limitSize：当前小程序可以使用的本地存储最大空间，单位字节。
     * @param context
     * @param miniProgramAppid
     * @param userCode
     * @return {"keys": [], "currentSize": 3, "limitSize": 5242880}
     */
    public static JSONObject getStorageInfo(Context context, String miniProgramAppid, String userCode){
        // The result is filled with defaults first, so every path returns the same shape. With bad
        // parameters, no file or a parse error, the result is
        // {"keys":[],"currentSize":0,"limitSize":5242880}.
        JSONObject jsonConfig = new JSONObject();
        try {
            SlugLog.i(TAG, "start getStorageInfo");
            JSONArray keyArray = new JSONArray();
            jsonConfig.put("keys", keyArray);
            jsonConfig.put("currentSize", 0);
            jsonConfig.put("limitSize", maxSizeStorage);
            if(SlugUtil.strIsEmpty(miniProgramAppid) || SlugUtil.strIsEmpty(userCode)) {
                SlugLog.e(TAG, "params error, miniProgramAppid:"+miniProgramAppid+";userCode:"+userCode);
                return jsonConfig;
            }
            String localName = miniProgramAppid+"_"+userCode;
            String localConfig = SlugUtil.readLocalFile(context, localName);
            if(SlugUtil.strNotEmpty(localConfig)){
                Iterator<String> ki = new JSONObject(localConfig).keys();
                while(ki.hasNext()){
                    keyArray.put(ki.next());
                }
                // currentSize is the UTF-8 byte length of the file text, the measure setStorage
                // applies to the text it writes; a file containing {"a":"b"} gives 9.
                int currentSize = localConfig.getBytes("UTF-8").length;
                jsonConfig.put("keys", keyArray);
                jsonConfig.put("currentSize", currentSize);
                jsonConfig.put("limitSize", maxSizeStorage);
                return jsonConfig;
            }
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return jsonConfig;
    }

    /**
     * 下载miniprogram的zip包，并解压
     * @param context
     * @param zipUrl
     * @param programAppid
     */
    public static void downloadMiniProgramZip(final Context context, String zipUrl, final String programAppid,
                                                    final String version){
        try {
            SlugLog.i(TAG, "start downloadMiniProgramZip");
            // Returns at once when the URL or appid is empty. Otherwise the outcome shows only
            // through the callbacks below; the caller gets nothing back.
            if(SlugUtil.strIsEmpty(zipUrl) || SlugUtil.strIsEmpty(programAppid)){
                SlugLog.e(TAG, "downloadMiniProgramZip error zipurl is "+zipUrl+"; miniProgramAppid:"+programAppid);
                return;
            }
            SlugUtil.requestGet(zipUrl, new SlugUtil.RequestCallback() {
                @Override
                public String getParameter() throws IOException, SlugException {
                    //暂时没有用到
                    return null;
                }

                @Override
                public void successCallback(InputStream response) throws IOException, SlugException {
                    ZipInputStream zis = null;
                    try {
                        SlugLog.i(TAG, "start get miniprogram zip file successCallback");
                        zis = new ZipInputStream(response);
                        // The shared MinProgramConfig.localminiprogramDir is filled with the
                        // default only when still null, then reused; a value set before this point
                        // takes precedence.
                        if(MinProgramConfig.localminiprogramDir == null) {
                            MinProgramConfig.localminiprogramDir = SlugUtil.getLocalDownLoadFilePath(context)
                                    + "miniprogramZip";
                        }
                        String localdir = MinProgramConfig.localminiprogramDir+ File.separator+programAppid;
                        // Each appid unzips into its own subdirectory of that base, the place
                        // where parseConfig looks for mini-program.json.
                        boolean unzipSuccess = SlugUtil.UnZipFolder(zis, localdir);
                        SlugLog.i(TAG, "unzipSuccess:"+unzipSuccess+"programappid:"+programAppid);
                        // The version is recorded only after a successful unzip, merged into the
                        // appid's entry so that its other fields stay. A failed unzip leaves the
                        // previous version in the store.
                        if(unzipSuccess) {
                            JSONObject jsonConfig = new JSONObject();
                            jsonConfig.put(FIELD_VERSION, version);
                            MinProgramUtil.setLocalMiniProgramInfo(context, programAppid, jsonConfig);
                        }
                    }catch (Exception e){
                        SlugLog.e(TAG, e);
                    }finally {
                        // Both streams are closed whatever happened during unzipping.
                        if(response != null){
                            try {
                                response.close();
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }
                        }
                        if(zis != null) {
                            try {
                                zis.close();
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }
                        }
                    }
                }

                @Override
                public void failedCallback(String errormsg) {
                    try {
                        SlugLog.e(TAG, "failedCallback, message:" + errormsg);
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });

        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
    }

}
