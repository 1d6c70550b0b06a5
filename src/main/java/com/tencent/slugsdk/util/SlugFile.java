/*
 * Static helpers for local files and plain HTTP: path checks, directory listing, deletion,
 * renaming, MD5 digests, Java-serialized map output, and GET, POST and download requests. Each
 * network method opens an HttpURLConnection with caching off and a 2000 ms connect timeout, and
 * accepts only HTTP 200. It then hands the response stream to a caller-supplied callback, whose
 * boolean becomes the method's result. Most methods catch failures and log them through SlugLog,
 * so callers get null or false instead of exceptions. getMd5FileName and getFileExt both build on
 * getFileName, which takes the last path segment of a URL.
 */
package com.tencent.slugsdk.util;

import android.net.Uri;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Slug文件操作类
 *
 */
public class SlugFile {

    private static final String TAG = "SlugFile";
    private static final String REQUESTMETHOD_POST = "POST";
	private static final String REQUESTMETHOD_GET = "GET";


	private static final String KEY_ENCODING = "encoding";
	private static final String VALUE_UTF8 = "UTF-8";
	private static final String KEY_CONNECTION = "connection";
	private static final String VALUE_KEEPALIVE = "keep-alive";

	/**
	 * 下载回调接口
	 * 
	 *
	 */
	public interface DownloadCallback {
		/**
		 * Receives the HTTP 200 body stream from downloadFile, which closes it as soon as this
		 * returns, so all reading must happen inside the call; the returned boolean is passed back
		 * unchanged.
		 */
		public boolean callback(InputStream input) throws IOException,
        SlugException;
    }

	/**
	 * 下载http请求接口
	 * 
	 *
	 */
	public interface RequestCallback {
		/**
		 * Supplies the request data: requestGet appends it to the URL query and requestPost writes
		 * it as the UTF-8 body; null or empty sends nothing extra.
		 */
		public String getParameter() throws IOException, SlugException;
		/**
		 * Same contract as DownloadCallback: consume the body within the call, because the stream
		 * is closed afterwards.
		 */
		public boolean callback(InputStream input) throws IOException,
        SlugException;
	}

	/**
	 * 根据url解析获取文件名
	 * 
	 * @param url
	 * @return
	 */
	private static String getFileName(String url) {
		try {
			if (url != null && ! "".equals(url)) {
				Uri uri = Uri.parse(url);
				String urlPath = uri.getPath();
				if (urlPath != null && ! "".equals(urlPath)) {
					int index = urlPath.lastIndexOf("/");
					if (index > -1) {
						index ++;
						return urlPath.substring(index);
					}
				}
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}

		return null;
	}

	/**
	 * 获取文件的Md5值
	 * @param filePath
	 * @return
	 */
	public static String getFileMd5(String filePath) {
        // Streams the file in 1024-byte chunks so a large file is never held in memory whole;
        // returns null on any failure, including a null path or a missing file.
        String ret = null;
		FileInputStream in = null;
		try {
		    MessageDigest digest = MessageDigest.getInstance("md5");
		    File f = new File(filePath);
		    in = new FileInputStream(f);
		    byte[] buffer = new byte[1024];
		    int len;
		    while ((len = in.read(buffer)) != -1) {
		        digest.update(buffer, 0, len);
		    }
		    byte[] md5Bytes = digest.digest();
		    StringBuilder sb = new StringBuilder();
		    for (byte b : md5Bytes) {
		        // Masking with 0xff stops negative bytes from sign-extending; single digits are
		        // padded, so 0x0a becomes 0a and the result is always 32 lowercase hex characters.
		        String hexStr = Integer.toHexString(b & 0xff);
				if (hexStr.length() == 1) {
					sb.append("0").append(hexStr);
				} else {
					sb.append(hexStr);
				}
			}
			ret = sb.toString();
		} catch (Exception e) {
		    SlugLog.e(TAG, e);
		} finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

	/**
	 * 文件是否存在
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean isExist(String filePath) {
		try {
			// Null or empty paths count as absent instead of throwing.
			if (filePath != null && ! "".equals(filePath)) {
				return new File(filePath).exists();
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}

		return false;
	}

	/**
	 * Get all files from directory
	 * 
	 * @param dirPath
	 * @return
	 */
	public static ArrayList<String> getFilesByDir(String dirPath) {
		ArrayList<String> resultArray = new ArrayList<String>();
		try {
			if (dirPath != null && ! "".equals(dirPath)) {
				File dir = new File(dirPath);
				// A missing path gives null, but an existing path that listFiles cannot list, such
				// as a plain file, gives an empty list; entries are bare names, not full paths.
				if (!dir.exists()) {
					return null;
				}
				File[] fileList = dir.listFiles();
				int length = 0;
				if (fileList != null) {
					length = fileList.length;
				}
				for (int i = 0; i < length; i ++) {
					resultArray.add(fileList[i].getName());
				}
				return resultArray;
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}

		return null;
	}

	/**
	 * 删除文件
	 * 
	 * @param filePath
	 */
	public static void deleteFile(String filePath) {
		try {
			if (filePath != null && ! "".equals(filePath)) {
				File file = new File(filePath);
				if (file.exists()) {
					// The delete result is ignored, so a failed delete is silent.
					file.delete();
				}
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * 把map内容写入文件
	 * 
	 * @param filePath
	 * @param map
	 */
	@SuppressWarnings("rawtypes")
    public static void writeMapToFile(String filePath, Map map) {
		FileOutputStream out = null;
		ObjectOutputStream so = null;
		try {
			File file = new File(filePath);
			// Opening the stream truncates any existing file, so a serialization failure, for
			// example a non-Serializable value in the map, can leave it partly written; the error
			// is only logged.
			out = new FileOutputStream(file);
			so = new ObjectOutputStream(out);
			so.writeObject(map);
			so.flush();
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (so != null) {
				try {
					so.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 文件下载
	 * 
	 * @param url
	 * @return
	 */
	public static boolean downloadFile(String url, DownloadCallback callback) {
		if (url == null || "".equals(url)) {
			return false;
		}

		if (callback == null) {
			return false;
        }

        InputStream is = null;
		try {
			HttpURLConnection conn;
			// Unlike requestGet and requestPost, this sets no keep-alive or encoding headers.
			conn = (HttpURLConnection) (new URL(url)).openConnection();
			conn.setRequestMethod(REQUESTMETHOD_GET);
			conn.setUseCaches(false);
			conn.setConnectTimeout(2000);
			conn.connect();
			int response = conn.getResponseCode();
			// Any status other than 200 returns false without calling the callback.
			if (response != HttpURLConnection.HTTP_OK) {
				return false;
			}
			is = conn.getInputStream();
			if (is != null) {
				return callback.callback(is);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		} finally {
			// Runs after the callback returns and also when the callback throws; such exceptions
			// are logged and turn into false.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

        return false;
    }

	/**
	 * Reads the whole stream as UTF-8 text; the stream is left open.
	 */
	public static String readText(InputStream inputStream) throws IOException {
		// Buffers the whole body in memory before decoding, so a multi-byte UTF-8 character split
		// across reads still decodes correctly.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toString("UTF-8");
	}

	/**
	 * get 请求
	 * 
	 * @param url
	 * @return
	 */
	public static boolean requestGet(String url, RequestCallback callback) {
		if (url == null || "".equals(url)) {
			return false;
		}

		if (callback == null) {
			return false;
        }

        InputStream is = null;
		try {
			SlugLog.i(TAG, "requesturl:" + url);
			// The parameter is fetched before the URL is built; if getParameter throws, no
			// connection is made and false is returned.
			String parameter = callback.getParameter();
			if (parameter != null && !"".equals(parameter)) {
				if (url.indexOf("?") > -1) {
					url += "&";
				} else {
					url += "?";
				}
				url += parameter;
			}
			SlugLog.i(TAG, "requesturl2:" + url);
			HttpURLConnection conn;
			conn = (HttpURLConnection) (new URL(url)).openConnection();
			conn.setRequestMethod(REQUESTMETHOD_GET);
			conn.setUseCaches(false);
			conn.setConnectTimeout(2000);
			conn.setRequestProperty(KEY_CONNECTION, VALUE_KEEPALIVE);
			conn.setRequestProperty(KEY_ENCODING, VALUE_UTF8);
			conn.connect();
			// getResponseCode sends the request and waits for the status; a non-200 code is logged
			// and returns false.
			int response = conn.getResponseCode();
			if (response != HttpURLConnection.HTTP_OK) {
				SlugLog.d("request falied", "code:" + conn .getResponseCode());
				return false;
			}
			is = conn.getInputStream();
			if (is != null) {
				return callback.callback(is);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

        return false;
    }

	/**
	 * post 请求
	 * 
	 * @param url
	 * @return
	 */
	public static boolean requestPost(String url, RequestCallback callback) {
		if (url == null || "".equals(url)) {
			return false;
		}

		if (callback == null) {
			return false;
        }

		InputStream is = null;
		OutputStream os = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		try {
			SlugLog.i(TAG, "requesturl:" + url);
            HttpURLConnection conn;
			conn = (HttpURLConnection) (new URL(url)).openConnection();
			conn.setRequestMethod(REQUESTMETHOD_POST);
			conn.setUseCaches(false);
			conn.setConnectTimeout(2000);
			conn.setRequestProperty(KEY_CONNECTION, VALUE_KEEPALIVE);
			conn.setRequestProperty(KEY_ENCODING, VALUE_UTF8);
			// Output must be enabled before connect, or the body stream cannot be obtained.
			conn.setDoOutput(true);
			conn.setDoInput(true);
            conn.connect();
			os = conn.getOutputStream();
			osw = new OutputStreamWriter(os, VALUE_UTF8);
			bw = new BufferedWriter(osw);
			// The body is written only after the connection is open; an empty parameter sends a
			// POST with no body.
			String parameter = callback.getParameter();
			if (parameter != null && !"".equals(parameter)) { 
				bw.write(parameter);
				// Flushing pushes the buffered text to the connection before getResponseCode
				// completes the request; without it the body could stay inside the BufferedWriter.
				bw.flush();
			}
			int response = conn.getResponseCode();
			if (response != HttpURLConnection.HTTP_OK) {
				SlugLog.d("requestPost", "" + conn .getResponseCode());
				return false;
			}
			is = conn.getInputStream();
			if (is != null) {
				return callback.callback(is);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		} finally {
			// The writers are closed from the outermost inward, then the response stream; each
			// close failure is printed and ignored so the remaining closes still run.
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

        return false;
    }

	/**
	 * 重命名文件
	 * 
	 * @param src
	 * @param dst
	 */
	public static void renameFile(String src, String dst) {
		try {
			// Does nothing when src is missing; renameTo's result is ignored, so a failed rename
			// is silent.
			if (SlugFile.isExist(src)) {
				File file = new File(src);
				File newFile = new File(dst);
				file.renameTo(newFile);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * 获取本地的md5文件名
	 * 
	 * @param url
	 * @param tag
	 * @return
	 * @throws SlugException
	 */
	public static String getMd5FileName(String url, String tag)
            throws SlugException {
		try {
			if (url != null && ! "".equals(url)) {
				// A non-empty tag gets an underscore separator; an empty or null tag adds nothing.
				if (tag == null || "".equals(tag)) {
					tag = "";
				} else {
					tag += "_";
				}
				int index = url.indexOf("?");
				if (index > -1) {
					url = url.substring(0, index);
				}
				return md5(url) + "_" + tag + getFileName(url);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}

		return null;
	}

	/**
	 * Hashes the string's bytes in the platform default charset and hex-encodes them the same way
	 * as getFileMd5. Empty input is rejected with SlugException, and a missing MD5 provider is
	 * rethrown wrapped in one.
	 */
	private static String md5(String str) throws SlugException {
		if (str == null || "".equals(str)) {
			throw new SlugException("md5 string is null");
        }

		try {
			MessageDigest md5Digest = MessageDigest.getInstance("MD5");
			byte[] md5Bytes = md5Digest.digest(str.getBytes());
			StringBuilder md5Sb = new StringBuilder();
			for (byte b : md5Bytes) {
				String hexStr = Integer.toHexString(0xff & b);
				if (hexStr.length() == 1) {
					md5Sb.append("0");
				}
				md5Sb.append(hexStr);
			}
			return md5Sb.toString();
		} catch (NoSuchAlgorithmException e) {
			SlugLog.e(TAG, e);
			throw new SlugException(e);
		}
	}

	/**
	 * 获取文件扩展名
	 * 
	 * @param url
	 * @return
	 */
	public static String getFileExt(String url) {
		try {
			// Reuses getFileName, so query strings are ignored; the extension is lower-cased, e.g.
			// /x/Photo.JPG gives jpg, and a name without a dot gives null.
			String filename = getFileName(url);
			if (filename == null) {
				return null;
			}
			int index = filename.lastIndexOf(".");
			if (index > -1) {
				return filename.substring(index + 1).toLowerCase();
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}

		return null;
	}

}
