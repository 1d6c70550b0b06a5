/*
 * Decides how the WebView handles navigation and resource loads. shouldOverrideUrlLoading sorts
 * URLs by scheme: the view loads some, blocks others, and hands the rest to another app as an
 * intent. Every resource request is first offered to SlugGetLocalSource for a local replacement.
 * Page start calls BackButton.showDelayed and page finish calls LoadingView.cancel. A main-frame
 * load error shows LoadingView's error dialog with the error code, except for -999.
 */
package com.tencent.slugsdk.stable.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.slugsdk.cache.SlugGetLocalSource;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 自定义WebViewClient，继承X5 WebViewClient
 *
 */
public class SlugWebViewClient extends WebViewClient {
	private static final String TAG = "SlugWebViewClient";
	private static final String CATEGORY_BROWSABLE = "android.intent.category.BROWSABLE";

	/**
	 * 根据URL采用相关的处理方式：
	 * 1、file: 开头：拦截，不打开页面；
	 * 2、http:、https:、about:blank 开头：不拦截，由WebView加载；
	 * 3、其他：拦截调起相关界面
	 */
	private static final String PREFIX_FILE = "file:"; 
	private static final String PREHTTP = "http:";	
	private static final String PREHTTPS = "https:";	
	private static final String PREABOUTBLANK = "about:blank";	
	/**
	 * Context used to start activities for non-web URLs and passed to the local resource lookup.
	 */
	private Context ctx;
	/**
	 * This error code is treated as a cancelled load, so no dialog is shown for it.
	 */
	private final static int ERRORCODE_999 = -999;

	/**
	* SlugWebViewClient构造函数
	* @param ctx
	*/
	public SlugWebViewClient(Context ctx) {
		this.ctx = ctx;
	}

	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
		super.onReceivedError(view, request, error);
		try {
			// Only main-frame failures reach the dialog; failed sub-resources such as images are
			// ignored.
			if (request.isForMainFrame()) {
				int errorCode = error.getErrorCode();
				if (ERRORCODE_999 == errorCode) {//取消加载页面，不提示
			    }
			    else {
			    	LoadingView.showErrorDialog(String.valueOf(errorCode));
			    }
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * 根据URL跳转相关页面或者应用
	 * 
	 * @param view
	 * @param url
	 * @return boolean
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true means the view does not load the URL itself. Null or empty URLs are
		// consumed this way. Prefixes are compared on a trimmed, lower-cased copy, so "HTTPS:"
		// counts as https.
		try {
			// 过滤掉为空的链接
			if(url == null || "".equals(url)) return true;
			
			// 将链接的大写转换为小写，仅用于判断前缀
			String lowerUrl = url.trim().toLowerCase();
			
			// 根据URL采用相关的处理方式：
			// 1、file: 开头：拦截，不打开页面；
			// 2、http:、https:、about:blank 开头：不拦截，由WebView加载；
			// 3、其他：拦截调起相关界面
			if (lowerUrl.startsWith(PREFIX_FILE)) {
				// file: URLs are consumed with no further action, so nothing opens.
				return true;
			}
			else if (lowerUrl.startsWith(PREHTTP) || lowerUrl.startsWith(PREHTTPS) || lowerUrl.startsWith(PREABOUTBLANK)) {
				return false;
			}
			else {
				try {
					// parseUri reads intent: URLs and also turns other schemes, such as tel:, into
					// a VIEW intent. Clearing the component and selector and adding BROWSABLE
					// limits the launch to activities that declare themselves browsable, with no
					// fixed target.
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
	                intent.addCategory(CATEGORY_BROWSABLE);
	                intent.setComponent(null);
	                intent.setSelector(null);
	                ctx.startActivity(intent);
	            }
	            catch (Exception e) {
	                SlugLog.e(TAG, e);
	            }

	            // Returns true even when no app accepted the intent, so the view never tries to
	            // load such a scheme itself.
	            return true;
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		// Reached only when the outer try throws; the view then loads the URL itself.
		return false;
	}
	
	/**
	 * 页面开始加载调用
	 * @param view
	 * @param url
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		try {
			BackButton.showDelayed();
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * 页面加载完成调用
	 * @param view
	 * @param url
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		try {
		    LoadingView.cancel();
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}
	
	//本地资源替换
	@Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		try{
			// A null result means there is no local replacement, and the view fetches the resource
			// from the network.
			return SlugGetLocalSource.getFilterSourceResponse(url,ctx);
		}
		catch (Exception e){
			SlugLog.e(TAG, e.getMessage()+";shouldInterceptRequest error");
		}
	    return null;
	}
	/**
	 * Same lookup for the request-object callback, keyed by the request's URL string.
	 */
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		try{
			return SlugGetLocalSource.getFilterSourceResponse(request.getUrl().toString(),ctx);
		}
		catch (Exception e){
			SlugLog.e(TAG, e.getMessage()+";shouldInterceptRequest error");
		}
	    return null;
	}

	
}
