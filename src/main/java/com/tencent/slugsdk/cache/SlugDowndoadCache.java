/*
 * The constructor runs parsePreloadCache synchronously, and only the file and package downloads
 * are queued on the caller's thread pool. Queued source tasks share the instance fields and use
 * them to decide what to do on completion. These fields are localCacheDir, cacheSourceList,
 * hippyPageRouteJS and downloadCount. After the last counted source task finishes, or at once when
 * nothing needs fetching, shutdown() prunes the directory down to cacheSourceList and the config
 * file. The mini-program tasks are not counted and never trigger pruning. shutdown() here deletes
 * files only and never stops the pool.
 */
package com.tencent.slugsdk.cache;

import android.content.Context;

import com.tencent.slugsdk.minprogram.MinProgramConfig;
import com.tencent.slugsdk.minprogram.MinProgramUtil;
import com.tencent.slugsdk.util.SlugException;
import com.tencent.slugsdk.util.SlugFile;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps a local cache directory in line with a preload configuration. It records the files it
 * should hold in cacheConfig.hashmap, fetches those that are missing or changed, and queues
 * downloads of mini-program packages that are new, changed or missing. All of this starts from
 * the constructor.
 */
public class SlugDowndoadCache {

	/**
	 * The three sections are read in this order; a missing section is logged and skipped without
	 * stopping the others.
	 */
	private static final String[] ROOTS = new String[] {"static", "data", "source"};
	/**
	 * Suffix for the in-progress download name, so the cached file is replaced only after a
	 * download finishes.
	 */
	private static final String TEMPTAG = "temp";
	private static final String KEY_VERSION = "version";
	private static final String KEY_URL = "url";
	private static final String KEY_ENABLECACHE = "enableCache";
	private static final String KEY_LIST = "list";
	private static final String TAG = "SlugDowndoadCache";

	// 存储配置json的文件名
	public static final String LOCALCACHEFILE_NAME = "cacheConfig.hashmap";

	private String localCacheDir; // 本地路径

	private Context ctx;

	private ThreadPoolExecutor threadPool;

	/**
	 * Counts source tasks that reach the end of their file handling; pruning starts when it
	 * reaches the list size.
	 */
	private int downloadCount;

	/**
	 * Holds the MD5 name of every listed entry, whether or not it needed a download; shutdown()
	 * keeps exactly these names plus the config file.
	 */
	private ArrayList<String> cacheSourceList;

	private String localCacheConfigPath; // 文件存储路径

	/**
	 * Holds the vendor and index values of pages with enableHippy "1". A failed download whose URL
	 * appears here keeps its old cached copy.
	 */
	private ArrayList<String> hippyPageRouteJS;


	public SlugDowndoadCache(Context context, ThreadPoolExecutor threadPool,
	                         String localCacheDir, JSONObject preloadCacheJSON) {
		try {
			this.ctx = context;
			this.threadPool = threadPool;
			this.localCacheDir = localCacheDir;
			// shutdown() skips this name, so the config file survives pruning.
			this.localCacheConfigPath = localCacheDir + File.separator + LOCALCACHEFILE_NAME;
			parsePreloadCache(preloadCacheJSON);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 *
	 * @param preloadCacheJSON
	 *            h5 js配置信息
	 */
	private void parsePreloadCache(JSONObject preloadCacheJSON) {
		SlugLog.i(TAG, "start parsePreloadCache()");
		try {
			// cacheSourceList is still null here, so shutdown() deletes every file in the
			// directory.
			if (preloadCacheJSON == null) {
				// 删除本地配置文件，并退出流程
				SlugFile.deleteFile(localCacheConfigPath);
				shutdown();
				return;
			}
			ArrayList<String> list = new ArrayList<String>(); // 需要下载的网址
			HashMap<String, Map<String, String>> cacheConfig = new HashMap<String, Map<String, String>>(); // 配置信息
			cacheSourceList = new ArrayList<String>(); // md5名
			hippyPageRouteJS = new ArrayList<>();

			for (int i = 0; i < ROOTS.length; i++) {
				try{
					SlugLog.d(TAG, "" + ROOTS[i]);
					JSONObject root = preloadCacheJSON.getJSONObject(ROOTS[i]);
					// A missing enableCache key counts as enabled; only an explicit false skips
					// the section.
					boolean enableCache = true;
					try {
						enableCache = root.getBoolean(KEY_ENABLECACHE);
					} catch (JSONException e) {
						SlugLog.e(TAG, ROOTS[i] + "对象不存在enableCache字段");
					}
					if (enableCache == true) {
						JSONArray sourceList;
						try {
							sourceList = root.getJSONArray(KEY_LIST);
						} catch (JSONException e) {
							SlugLog.e(TAG, e);
							continue;
						}
						int length = sourceList.length();
						for (int j = 0; j < length; j++) {
							try{
								JSONObject source = sourceList.getJSONObject(j);
								String url = source.getString(KEY_URL);
								String version = source.getString(KEY_VERSION);
								// The name depends only on the URL, so the same URL listed twice
								// maps to one config entry.
								String md5FileName = SlugFile.getMd5FileName(url, null);
								String filePath = localCacheDir + File.separator + md5FileName;
								// 将当前文件的md5值获取出来
								String localFileMd5 = SlugFile.getFileMd5(filePath);
								cacheSourceList.add(md5FileName);
								// The version field is compared with the file's MD5. If the file
								// is missing, it is fetched. If the MD5 is "abc" and the version
								// is "abc", the file is kept; with version "def", it is refetched.
								// If the MD5 comes back null for an existing file, it is kept.
								if (!SlugFile.isExist(filePath) ||
										(localFileMd5 != null && !localFileMd5 .equals(version))) {
									list.add(url);
								}
								// The entry is recorded even when no download is needed, so the
								// config file lists every wanted file.
								Map<String, String> map = new HashMap<String, String>();
								map.put(KEY_URL, url);
								map.put(KEY_VERSION, version);
								cacheConfig.put(md5FileName, map);
							}catch (JSONException e) {
								SlugLog.e(TAG, e);
							} catch (SlugException e) {
								SlugLog.e(TAG, e);
							}

						}
					}
				}catch (JSONException e){
					SlugLog.e(TAG, "不存在字段："+ROOTS[i]);
				}
			}

			try{
				SlugLog.i(TAG, "hippy pageroute js");

				// A failure while reading any page ends this scan, but the values collected so far
				// stay and the rest of the method still runs.
				JSONObject pageRouteJSON = preloadCacheJSON.getJSONObject("pageRoute");
				Iterator it = pageRouteJSON.keys();
				while (it.hasNext()){

					JSONObject page = pageRouteJSON.getJSONObject(it.next().toString());
					String enableHippy = page.getString("enableHippy");
					if(SlugUtil.strNotEmpty(enableHippy) && enableHippy.equals("1")){
						JSONObject hippy = page.getJSONObject("hippyPage");
						String vendor = hippy.getString("vendor");
						String index = hippy.getString("index");

						hippyPageRouteJS.add(vendor);
						hippyPageRouteJS.add(index);
					}
				}
				SlugLog.i(TAG, "hippyPageRouteJS:"+ hippyPageRouteJS.toString());
			}catch (Exception e){
				SlugLog.e(TAG, e);
			}

			// 保存缓存配置信息
			SlugFile.writeMapToFile(localCacheConfigPath, cacheConfig);
			// Either queues one task per URL or, for an empty list, prunes right away.
			downloadSource(list);

			// 处理mini_program对象
			try{
				final JSONObject miniProgram = preloadCacheJSON.getJSONObject("mini_program");
				boolean enableCache = miniProgram.getBoolean(KEY_ENABLECACHE);
				if(enableCache == true){
					JSONArray miniProgramList = miniProgram.getJSONArray(KEY_LIST);
					JSONArray updateMinProgramList = new JSONArray();
					JSONObject minProgramInfo = MinProgramUtil.getLocalMiniProgramInfo(ctx);

					for(int i=0,length=miniProgramList.length() ; i < length ; i++){
						JSONObject miniProgramObj = miniProgramList.getJSONObject(i);
						String appid = miniProgramObj.getString("appid");
						String version = miniProgramObj.getString(KEY_VERSION);

						// 判断版本一致性或文件是否存在
						if(minProgramInfo == null || !minProgramInfo.has(appid)){
							updateMinProgramList.put(miniProgramObj);
						}else{
							JSONObject localMiniProObj = minProgramInfo.getJSONObject(appid);
							String localVersion = localMiniProObj.getString(KEY_VERSION);
							if(!localVersion.equals(version)){
								updateMinProgramList.put(miniProgramObj);
							}else{
								// Sets the shared static directory lazily, and later readers of
								// MinProgramConfig see this value.
								if(MinProgramConfig.localminiprogramDir == null){
									MinProgramConfig.localminiprogramDir = SlugUtil.getLocalDownLoadFilePath(ctx) + "miniprogramZip";
								}
								String zipPath = MinProgramConfig.localminiprogramDir + File.separator +appid;
								File zipFile = new File(zipPath);
								if(!zipFile.exists()){
									updateMinProgramList.put(miniProgramObj);
								}
							}
						}
					}

					if(updateMinProgramList.length() > 0){
						downloadMinProgram(updateMinProgramList);
					}else{
						SlugLog.i(TAG, "updateMinProgramList is null");
					}
				}
			}catch (Exception e){
				SlugLog.e(TAG, e);
			}

		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		SlugLog.i(TAG, "end parsePreloadCache()");
	}

	/**
	 * 批量下载小程序包
	 *
	 * @param list
	 */
	private void downloadMinProgram(final JSONArray list) {
		// Each task captures its own index and reads only that entry, so one failing package does
		// not affect the others.
		try {
			SlugLog.i(TAG, "start downloadMinProgram list size:" + list.length());
			for (int x = 0, length = list.length(); x < length; x++) {
				final int index = x;
				threadPool.execute(new Runnable() {
					public void run() {
						SlugLog.i(TAG, "start downloadMinProgram() thread");
						try {
							JSONObject current = list.getJSONObject(index);
							String downloadUrl = current.getString("downloadURL");
							String appid = current.getString("appid");
							String version = current.getString(KEY_VERSION);
							MinProgramUtil.downloadMiniProgramZip(ctx, downloadUrl, appid, version);
						} catch (Exception e) {
							SlugLog.e(TAG, e);
						}
					}
				});
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * 下载资源文件
	 *
	 * @param list
	 *            文件url列表
	 */
	private void downloadSource(final ArrayList<String> list) {
		SlugLog.i(TAG, "start downloadSource()");
		try {
			// With nothing to fetch there is no task to trigger pruning, so it happens here.
			if (list == null || list.isEmpty()) {
				SlugLog.i(TAG, "list is null");
				shutdown();
				return;
			}
			downloadCount = 0;
			for (final String url : list) {
				threadPool.execute(new Runnable() {
					public void run() {
						SlugLog.i(TAG, "start downloadSource() thread " + url);
						try {
							boolean isSuccess = SlugFile.downloadFile(url,
									new SlugFile.DownloadCallback() {
										@Override
										public boolean callback(
												InputStream inputStream) {
											try {

												// The stream is copied to the temp name, and the
												// callback returns true only after the copy
												// completes. A SlugException while building the name
												// returns false.
												String outputFilePath = localCacheDir
														+ File.separator
														+ SlugFile.getMd5FileName(url, TEMPTAG);

												FileOutputStream fos = null;
												try {
													fos = new FileOutputStream(
															outputFilePath);
													int bytesRead = 0;
													byte[] buffer = new byte[1024];
													while ((bytesRead = inputStream
															.read(buffer)) != -1) {
														fos.write(buffer, 0,
																bytesRead);
													}
													return true;
												} catch (Exception e) {
													SlugLog.e(TAG, e);
													return false;
												} finally {
													if (fos != null) {
														try {
															fos.close();
														} catch (IOException e) {
															e.printStackTrace();
														}
													}
												}

											} catch (SlugException e) {
												return false;
											}
										}
									});
							// The same URL and tag give the same name the callback wrote to.
							String tempOutputFilePath = localCacheDir
									+ File.separator
									+ SlugFile.getMd5FileName(url, TEMPTAG);
							// 根据url生成md5文件名
							String md5FileName = SlugFile.getMd5FileName(url, null);
							// 下载成功或不是hippy页面js时删除原有文件
							String fileName = localCacheDir +File.separator+ md5FileName;
							// On success the old file is always removed before the rename. On
							// failure, the old file is removed unless its URL is in
							// hippyPageRouteJS, in which case the last good copy stays.
							if(isSuccess || hippyPageRouteJS.indexOf(url) == -1){
								SlugFile.deleteFile(fileName);
							}

							if (isSuccess) {
								SlugLog.i(TAG, "md5FileName:"+fileName+";url:"+url);
								SlugFile.renameFile(tempOutputFilePath, fileName);
							} else {
								SlugFile.deleteFile(tempOutputFilePath);
								SlugLog.d(TAG, "download failed url is "+url);
							}
							// The task that brings the count up to the list size starts pruning.
							downloadCount++;
							if (downloadCount >= list.size()) {
								shutdown();
							}
						} catch (Exception e) {
							SlugLog.e(TAG, e);
						}
						SlugLog.i(TAG, "end downloadSource() thread " + url);
					}
				});
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		SlugLog.i(TAG, "end downloadSource()");
	}

	/**
	 * 删除缓存目录中不在缓存列表里的文件
	 */
	private void shutdown() {
		SlugLog.i(TAG, "start shutdown()");
		try {
			ArrayList<String> fileList = SlugFile.getFilesByDir(localCacheDir);
			if (fileList != null && !fileList.isEmpty()) {
				for (String fileName : fileList) {
					// Temp files and any file from earlier configurations are not in
					// cacheSourceList, so they are deleted here.
					if (!LOCALCACHEFILE_NAME.equals(fileName) && (cacheSourceList == null || !cacheSourceList.contains(fileName))) {
						SlugFile.deleteFile(localCacheDir + File.separator + fileName);
					}
				}
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		SlugLog.i(TAG, "end shutdown()");
	}
}
