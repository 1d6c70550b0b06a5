/*
 * Drives the web page of a game activity. It shows native dialogs for JavaScript alert, confirm
 * and prompt, serves a JSON bridge over prompt, and handles file choosing and rotation. A page
 * calls the bridge by passing a JSON object with a "method" name as the prompt message. onJsPrompt
 * checks the page's host with isGamePage, maps the name to its index in METHODS, and hands the
 * object to the matching prompt handler, whose string becomes the prompt's return value. Any
 * prompt that is not a recognised bridge call from an allowed page falls through to an ordinary
 * text-input dialog. File choosing stores a callback, starts a picker on the activity, and answers
 * that callback by request code once the activity passes its result to onActivityResult.
 */
package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.minprogram.SlugMiniProgramActivity;
import com.tencent.slugsdk.shortvideo.ShortVideoConfig;
import com.tencent.slugsdk.shortvideo.ShortVideoView;
import com.tencent.slugsdk.util.SlugDevice;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNetWork;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugShare;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SlugWebChromeClient extends WebChromeClient{
	private static final String TAG = "SlugWebChromeClient";
	/**
	 * Each name's position is the case number that onJsPrompt switches on, so the order must not
	 * change. A new call must be appended together with a case of the same index. Index 0 is never
	 * dispatched, so an unknown name falls to the plain dialog.
	 */
	private static final String[] METHODS = {"default","isAndroid","getAccountType","addShortcut","getDeviceInfo","getNetworkType","closeWebview","isPlatformInstalled","sendToQQ","sendToWeixinWithUrl","hideUi","showUi","encrypt","decrypt","sendToGame","supportVideoPlayer","fullScreenPlay","customPlay","resizeCustomPlayer","hideVideoPlayer","hasNotchScreen","hadInstalled","openMiniProgram","fetch","navigateToMiniProgram","unitySendMessage","openShortVideo"};
	/**
	 * Broadcast action and extra key that promptAddShortcut uses to ask the launcher for a
	 * home-screen shortcut; duplicate is sent as false.
	 */
	private static final String INTENT_INSTALLSHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String KEY_DUPLICATE = "duplicate";
	private Activity ctx;
	private SlugLayout layout;
	/**
	 * Set once in the constructor and null if getVideManager threw, which is why every use checks
	 * it for null.
	 */
	private VideoManager videoManager;
	public VideoManager getVideoManager(){ return videoManager; }

	/**
	 * The request codes tell onActivityResult which callback is waiting: 110 is the single-Uri
	 * callback from openFileChooser, and 111 is the Uri array from onShowFileChooser.
	 */
	private static final int FILE_CHOOSER_ANDROID4 = 110,FILE_CHOOSER_ANDROID5 = 111;
	
	public SlugWebChromeClient(Activity ctx,SlugLayout layout,int screenOrientation) {
		try {
			this.ctx = ctx;
			this.layout = layout;
			this.videoManager = VideoManager.getVideManager(ctx, layout,screenOrientation);
		}catch (Exception error) {
			SlugLog.e(TAG, error);
		}
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		try {
			ConsoleMessage.MessageLevel level  = consoleMessage.messageLevel();
			// Only ERROR-level console messages are logged, with their source and line; other
			// levels pass straight to the default handling.
			if(ConsoleMessage.MessageLevel.ERROR == level){
				String message = consoleMessage.message();
				String sourceId = consoleMessage.sourceId();
				int line = consoleMessage.lineNumber();
				SlugLog.e(TAG, "--Exception--:" + message  + " -- from line "  + line + " of "  + sourceId);
			}
		}catch (Exception error) {
			SlugLog.e(TAG, error);
		}
		// Returns the superclass's answer, so the web view keeps its normal console behaviour.
		return super.onConsoleMessage(consoleMessage);
	}

	private static final String TITLE = "提示";

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());
			alertDialog.setTitle(TITLE).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			// A non-cancelable dialog can only be closed with OK, so result.confirm is reached and
			// the page's alert call returns.
			alertDialog.setCancelable(false);
			alertDialog.create().show();
			alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});
		} catch (Exception error) {
			SlugLog.e(TAG, error);
		}
		// True tells the web view this client has taken over the alert, so it shows no dialog of
		// its own.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());
			alertDialog.setTitle(TITLE).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			alertDialog.setCancelable(false);
			alertDialog.create().show();
			alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});
		} catch (Exception error) {
			SlugLog.e(TAG, error);
		}
		return true;
	}

	/**
	 * Linear search over METHODS that keeps the first match. An unknown or null name gives 0. For
	 * example, "getNetworkType" gives 5, which onJsPrompt routes to promptGetNetworkType.
	 */
	private int getMethodIndex(String method){
		int result = 0;
		try {
			for (int i = 0; i < METHODS.length; i++) {
				if(METHODS[i].equals(method)){
					result = i;
					break;
				}
			}
		} catch (Exception error) {
			SlugLog.e(TAG, error);
		}
		return result;
	}
	
	/**
	 * The bridge answers only pages on the host of the page that the game opened (the activity's
	 * url); a prompt from any other page gets the plain prompt dialog. An activity without that url
	 * (a Hippy page, whose web views load the urls that its script gives) answers its pages.
	 */
	private boolean isGamePage(String url){
		try {
			String gameUrl = ctx.getIntent().getStringExtra("url");
			if (gameUrl == null) {
				return true;
			}
			String host = Uri.parse(gameUrl).getHost();
			// Hosts are compared without regard to case. If the page url has no host, the
			// comparison is against null and fails.
			return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
		} catch (Exception error) {
			SlugLog.e(TAG, error);
		}
		// A failure while reading or parsing either url counts as not the game page, so the prompt
		// only gets the plain dialog.
		return false;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {

		try {
			// Runs for every prompt, bridge call or not, so any loading view is dismissed before
			// the page gets an answer.
			LoadingView.cancel();

			// A message that is not JSON, or that lacks "method", throws here; the catch below
			// then drops through to the plain prompt dialog.
			JSONObject data = new JSONObject(message);
			SlugLog.i(TAG, "onJsPrompt json:" + data.toString());
			String method = data.getString("method");
			// A page on another host is forced to index 0. Otherwise, for example,
			// {"method":"closeWebview"} gives index 6 and runs promptCloseWebview. Each handled
			// case confirms the result with the handler's string and returns at once.
			switch(isGamePage(url) ? getMethodIndex(method) : 0){
				case 1:
					result.confirm(promptIsAndroid(data));
					return true;
				case 2:
					result.confirm(promptGetLoginAccountPlatformType(data));
					return true;
				case 3:
					result.confirm(promptAddShortcut(data));
					return true;
				case 4:
					result.confirm(promptGetDeviceInfo(data));
					return true;
				case 5:
					result.confirm(promptGetNetworkType(data));
					return true;
				case 6:
					result.confirm(promptCloseWebview(data));
					return true;
				case 7:
					result.confirm(promptIsInstalledApp(data));
					return true;
				case 8:
					result.confirm(promptSendToQQ(data));
					return true;
				case 9:
					result.confirm(promptSendToWeixin(data));
					return true;
				case 10:
					result.confirm(promptHideBackButton(data));
					return true;
				case 11:
					result.confirm(promptShowBackButton(data));
					return true;
				case 12:
					result.confirm(promptEncrypt(data));
					return true;
				case 13:
					result.confirm(promptDecrypt(data));
					return true;
				case 14:
					result.confirm(promptOpenActivity(data));
					return true;
				case 15:
					result.confirm(promptIsSupportVideoPlayer(data));
					return true;
				case 16:
					result.confirm(promptFullScreenPlayVideo(data));
					return true;
				case 17:
					result.confirm(promptPlayVideo(data));
					return true;
				case 18:
					result.confirm(promptResizeVideo(data));
					return true;
				case 19:
					result.confirm(promptHideVideo(data));
					return true;
				case 20:
					result.confirm(promptIsNotchScreen(data));
					return true;
				case 21:
					result.confirm(promptHadInstalled(data));
					return true;
				case 22:
					result.confirm(promptOpenMiniProgram(data));
					return true;
				case 23:
					result.confirm(promptFetch(data));
					return true;
				case 24:
					result.confirm(promptNavigateToMiniProgram(data));
					return true;
				case 25:
					result.confirm(promptUnitySendMessage(data));
					return true;
				case 26:
					result.confirm(promptOpenShortVideo(data));
					return true;
				// Index 0 leaves the switch without confirming the result, so the dialog below
				// answers the prompt instead.
				default:
					break;
			}
			
		} catch (Exception error) {
			SlugLog.e(TAG, error);
		}

		try {
			AlertDialog.Builder alertDialog = null;

			// The fallback dialog shows the raw message with a single-line field pre-filled with
			// defaultValue; OK returns the field's text to the page and Cancel cancels the prompt.
			final EditText et = new EditText(view.getContext());
			et.setSingleLine();
			et.setText(defaultValue);
			
			alertDialog = new AlertDialog.Builder(view.getContext());			
			alertDialog.setTitle(TITLE)
			.setMessage(message)
			.setView(et)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm(et.getText().toString());
				}
			}).setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});

			// Not cancelable, so the page's prompt() ends only through OK or Cancel.
			alertDialog.setCancelable(false);
			alertDialog.create().show();
			alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});
		} catch (Exception error) {
			SlugLog.e(TAG, error);
		}		
		// True in every path, so the web view waits for this client's confirm or cancel rather
		// than showing its own prompt.
		return true;
	}
	
	private String promptIsAndroid(final JSONObject data){
		// Returns "1" for every call, which lets a page tell it is running inside this Android
		// host.
		return String.valueOf(1);
	}
	private String promptGetLoginAccountPlatformType(final JSONObject data){
		// Stays null if reading the config throws, and the page then gets a null prompt result.
		String result = null;
		try {
			int platForm = SlugConfig.getInstance().getLoginPlatformType();
			SlugLog.i(TAG,"getInstance:"+SlugConfig.getInstance());
			SlugLog.i(TAG,"platForm:"+platForm);
			result = String.valueOf(platForm);
		} catch (Exception error) {
			SlugLog.e(TAG, error);
		}

		return result;		
	}
	private String promptAddShortcut(final JSONObject data){
		// "1" means the request was refused. A missing name, imgUrl or url makes getString throw,
		// and the catch keeps "1"; empty strings return "1" directly.
		String ret = String.valueOf(1);
		try {
			final String name = data.getString("name");
			final String imgUrl = data.getString("imgUrl");
			final String link = data.getString("url");
			if (name == null || "".equals(name)) {
				return ret;
			}
			if (imgUrl == null || "".equals(imgUrl)) {
				return ret;
			}
			if (link == null || "".equals(link)) {
				return ret;
			}
			// The icon is downloaded on a new thread, so the prompt answers before the network
			// work finishes.
			new Thread(new Runnable() {
				public void run() {
					HttpURLConnection urlCon = null;
					try {
						URL picUrl = new URL(imgUrl);
						urlCon = (HttpURLConnection) picUrl.openConnection();
						// Waits up to 10 seconds to connect and 40 seconds for the icon data
						// before the download fails.
						urlCon.setConnectTimeout(10000);
						urlCon.setReadTimeout(40000);
						InputStream inStream = urlCon.getInputStream();
						Bitmap bmp = BitmapFactory.decodeStream(inStream);
						inStream.close();
						urlCon.disconnect();
	
						Intent intent = new Intent();
						// The shortcut opens the page's url through an intent that carries only
						// the data uri.
						intent.setData(Uri.parse(link));
						Intent shortcut = new Intent(INTENT_INSTALLSHORTCUT); 
						shortcut.putExtra(KEY_DUPLICATE, false);
						shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
						shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bmp);
						shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
						// Sent from the worker thread once the icon is decoded, after the page has
						// already received its answer.
						ctx.sendBroadcast(shortcut);		
					} catch (Exception error) {
						SlugLog.e(TAG, error);
						// Closes the icon's stream and connection after a failed download.
						if (urlCon != null) urlCon.disconnect();
					}
				}
			}).start();
			// "0" only means the download thread was started, not that a shortcut was installed.
			ret = String.valueOf(0);
		} catch (Exception error) {
			SlugLog.e(TAG, error);
		}
		return ret;
	}
	private String promptGetDeviceInfo(final JSONObject data){
		String result = null;
		try {
			result = SlugDevice.getDeviceInfo(ctx);
		} catch (Exception error) {
			SlugLog.e(TAG, error);
		}
		return result;
	}
	private String promptGetNetworkType(final JSONObject data){
		String result = null;
		try {
			result = SlugNetWork.getNetworkType(ctx);
		} catch (Exception error) {
			SlugLog.e(TAG, error);
		}
		return result;
	}
	private String promptCloseWebview(final JSONObject data){
		// Finishes the hosting activity, which closes the web page; the page still gets "0" as the
		// prompt value.
		ctx.finish();
		return String.valueOf(0);
	}
	
	private String promptIsInstalledApp(final JSONObject data){
		String ret = "0";
		try {
			// platformType 1 checks isWxInstalled and 2 checks isQqInstalled; any other value, a
			// missing key or an error gives "0".
			int platformType = data.getInt("platformType");
			if(platformType == 1){
				boolean installed = SlugConfig.getInstance().isWxInstalled();				
				if(installed){
					ret = "1";
				}else{
					ret = "0";
				}
			}else if(platformType == 2){
				boolean installed = SlugConfig.getInstance().isQqInstalled();
				if(installed){
					ret = "1";
				}else{
					ret = "0";
				}
			}
		} catch (Exception error) {
			SlugLog.e(TAG, error);
			ret = "0";
		}
		return ret;
	}
	
	private String promptSendToQQ(final JSONObject data){
		try {
			SlugLog.i(TAG,"start promptSendToQQ");
			// The page gets "0" whether or not sharing worked; failures show up only in the log.
			SlugShare.sendToQQ(data,ctx);
		} catch (Exception error) {
			SlugLog.e(TAG, error);
		}
		return String.valueOf(0);
	}
	
	private String promptSendToWeixin(final JSONObject data){
		try {
			SlugLog.i(TAG,"start promptSendToWeixin");
			SlugShare.sendToWeixin(data, ctx);
		} catch (Exception error) {
			SlugLog.e(TAG, error);
		}
		
		return String.valueOf(0);
	}
	
	private String promptHideBackButton(final JSONObject data){
		try {
			// Bound to the name "hideUi" in METHODS, and promptShowBackButton to "showUi".
			BackButton.hide();
		} catch (Exception error) {
			SlugLog.e(TAG, error);
		}
		return String.valueOf(0);
	}
	
	private String promptShowBackButton(final JSONObject data){
		try {
			BackButton.show();
		} catch (Exception error) {
			SlugLog.e(TAG, error);			
		}
		return String.valueOf(0);
	}
	
	private String promptEncrypt(final JSONObject data){
		try {
			// A missing "data" or "key" throws, and the page gets "0" instead of the encrypted
			// text; promptDecrypt behaves the same way.
			String info = data.getString("data");
			String key = data.getString("key");
			return SlugUtil.Encrypt(info, key);
		} catch (Exception error) {
			SlugLog.e(TAG, error);
		}
		return String.valueOf(0);
	}
	
	private String promptDecrypt(final JSONObject data){
		try {
			String info = data.getString("data");
			String key = data.getString("key");
			return SlugUtil.Decrypt(info, key);
		} catch (Exception error) {
			SlugLog.e(TAG, error);
		}
		return String.valueOf(0);
	}

	private String promptOpenActivity(final JSONObject data) {
		try {
			SlugLog.d("initJumpClassget",SlugConfig.getInstance() + "");
			String jumpClass = SlugConfig.getInstance().getJumpClassName();
			// With no jump class configured, nothing happens and the page gets "0".
			if(jumpClass == null || "".equals(jumpClass)) return String.valueOf(0);
			String jsonData = data.getString("data");
			// Blank or whitespace-only data launches nothing. Otherwise the named class is started
			// with the data as "routeInfo", and this activity finishes.
			if(jsonData != null && jsonData.trim().length() != 0){
				Intent mIntent = new Intent(ctx,Class.forName(jumpClass));
				mIntent.putExtra("routeInfo", jsonData);
				ctx.startActivity(mIntent);
				ctx.finish();
			}
		} catch (Exception error) {
			SlugLog.e(TAG, error);
		}
		// Returns "0" on every path, so the page cannot tell whether the activity was opened.
		return String.valueOf(0);
	}
	
	private String promptIsSupportVideoPlayer(final JSONObject data) {
		try {
		} catch (Exception error) {
			SlugLog.e(TAG, error);
		}
		
		return String.valueOf(0);
	}
	
	private String promptFullScreenPlayVideo(final JSONObject data) {
		try {
		} catch (Exception error) {
			SlugLog.e(TAG, error);
		}
		return String.valueOf(0);
	}	

	private String promptPlayVideo(final JSONObject data) {
		try {
			if(data == null || videoManager == null){
				return String.valueOf(0);
			}
		} catch (Exception error) {
			SlugLog.e(TAG, error);
		}
		return String.valueOf(0);
	}
	
	private String promptResizeVideo(final JSONObject data) {
		try {
			if(data == null || videoManager == null){
				return String.valueOf(0);
			}
		} catch (Exception error) {
			SlugLog.e(TAG, error);
		}
		return String.valueOf(0);
	}
	
	private String promptHideVideo(final JSONObject data) {
		return String.valueOf(0);
	}

	private String promptIsNotchScreen(final JSONObject data){
		try{
			// "1" when SlugNotchScreen reports a notch; "0" otherwise or on error.
			if(SlugNotchScreen.isNotchScreen(ctx)){
				return String.valueOf(1);
			}
		}catch (Exception error) {
			SlugLog.e(TAG, error);
		}
		return String.valueOf(0);
	}

	private String promptHadInstalled(final JSONObject data){
		try{
			//判断urlScheme是不是已经安装
			String urlScheme = data.getString("urlScheme");
			// "1" when some installed activity can view the page's urlScheme, as decided by
			// checkUrlScheme.
			if(checkUrlScheme(urlScheme)){
				return String.valueOf(1);
			}
		}catch (Exception error){
			SlugLog.e(TAG,error);
		}
		return String.valueOf(0);
	}

	private String promptOpenMiniProgram(final JSONObject data){
		try{
			String rawId = data.getString("id");
			String path = data.getString("path");
			boolean wxInstalled = SlugConfig.getInstance().isWxInstalled();
			String appId = SlugConfig.getInstance().getWxAppId();

			// All four must hold: the app is installed, and the configured app id, the page's id
			// and its path are non-empty. Otherwise only a log line with the four values is
			// written.
			if(wxInstalled && SlugUtil.strNotEmpty(appId) && SlugUtil.strNotEmpty(rawId) && SlugUtil.strNotEmpty(path)){
				IWXAPI api = WXAPIFactory.createWXAPI(ctx, appId);
                WXLaunchMiniProgram.Req miniProgramReq = new WXLaunchMiniProgram.Req();
                miniProgramReq.userName = rawId;
                miniProgramReq.path = path;

				//通过反射把请求中的miniprogramType设为0
				try {
					// Sets the request's declared miniprogramType field to 0 by reflection. If
					// that fails, the error is logged and the request is still sent.
					Class<?> clazz = miniProgramReq.getClass();
					Field miniprogramType = clazz.getDeclaredField("miniprogramType");
					miniprogramType.set(miniProgramReq, 0);
				} catch (Exception e) {
					SlugLog.e("SlugWebChromeClient", "miniprogramType error" + e.getMessage());
				}
				api.sendReq(miniProgramReq);
			}else{
				SlugLog.e(TAG,"openMiniProgram failed 参数:" + wxInstalled + "|" + appId + "|" + rawId + "|" + path);
			}
		}catch (Exception error){
			SlugLog.e(TAG,error);
		}
		// Returns "0" on every path, including after the request was sent.
		return String.valueOf(0);
	}

	private String promptFetch(final JSONObject data){
		return String.valueOf(0);
	}

	private String promptNavigateToMiniProgram(final JSONObject data){
		try{
			SlugLog.i(TAG,"start promptNavigateToMiniProgram");
			String appId = data.getString("appId");
			String path = data.getString("path");

			// Prefixes a missing slash, so path "home" becomes "/home" and appId "ab12" gives a
			// url with host ab12 and path /home.
			if(path != null && !path.startsWith("/")){
				path = "/"+ path;
			}
			String url = "https://" + appId + path;

			// The url is used only when appId is lowercase letters and digits alone, so appId
			// forms a bare host. Any other appId is logged, and the page gets "0".
			if(Pattern.matches("^[0-9a-z]+$", appId)) {
				SlugLog.i(TAG,"url:" + url);
				Intent intent = new Intent();
				intent.putExtra("url",url);
				//启动SlugMiniProgramActivity
				intent.setClass(ctx,SlugMiniProgramActivity.class);
				ctx.startActivity(intent);

				//设置动画
				Resources r=ctx.getResources();
				// getIdentifier returns 0 when the app has no such anim resource, and a 0 passed
				// to overridePendingTransition means no animation.
				int slugsdk_translate_up = r.getIdentifier("slugsdk_translate_up", "anim", ctx.getPackageName());
				int slugsdk_translate_none = r.getIdentifier("slugsdk_translate_none", "anim", ctx.getPackageName());
				ctx.overridePendingTransition(slugsdk_translate_up, slugsdk_translate_none);
				// "1" is returned only after the mini-program activity has been started.
				return String.valueOf(1);
			}
			SlugLog.e(TAG,"appId 错误，appId：" + appId);
		}catch (Exception error){
			SlugLog.e(TAG,error);
		}
		return String.valueOf(0);
	}

	private String promptUnitySendMessage(final JSONObject data){

		try{

			SlugLog.i(TAG,data.toString());
			String gameObjectName = data.getString("gameObjectName");
			String methodName = data.getString("methodName");
			String msg = data.getString("message");
			// Empty names return "0" before the activity is finished. A missing "message" key
			// throws earlier and also gives "0".
			if(SlugUtil.strIsEmpty(gameObjectName) || SlugUtil.strIsEmpty(methodName)){
				SlugLog.i(TAG, "promptUnitySendMessage gameObjectName:" + gameObjectName + ";methodName:" + methodName);
				return String.valueOf(0);
			}
			// The activity is finished first, then the message is passed to
			// SlugUtil.unitySendMessage; the page gets "1" unless that call throws.
			ctx.finish();
			try{
				SlugLog.i(TAG,"start unitysendmessage send message");
				SlugUtil.unitySendMessage(ctx,gameObjectName,methodName,msg);
			}catch (Exception error){
				SlugLog.e(TAG,error);
				return String.valueOf(0);
			}
			return String.valueOf(1);

		}catch (Exception error){
			SlugLog.e(TAG,error);
		}
		return String.valueOf(0);
	}

	/**
	 * Opens the short-video feed over the page, for the user and share that the page names.
	 */
	private String promptOpenShortVideo(final JSONObject data){
		try{
			ShortVideoConfig config = ShortVideoConfig.getInstance();
			// optString gives an empty string for a missing key, so absent fields are stored as ""
			// rather than failing the call.
			config.setLoginStatus(data.optString("loginStatus"));
			config.setShareId(data.optString("shareId"));
			config.setShareTag(data.optString("shareTag"));
			config.setGame(data.optString("game"));
			config.openId = data.optString("openId");
			config.tag = data.optString("tag");
			// Builds the short-video view over the layout's root view, passing the activity both
			// as the context and as its third argument.
			ShortVideoView.getShortVideoView(ctx, layout.getView(), ctx);
			return String.valueOf(1);
		}catch (Exception error){
			SlugLog.e(TAG,error);
		}
		return String.valueOf(0);
	}

	/**
	 * 判断urlScheme是不是已经安装
	 */
	private boolean checkUrlScheme(String urlScheme){
		try{
			SlugLog.i(TAG,"scheme:"+urlScheme);
			// A null or empty scheme is treated as not installed, without asking the package
			// manager.
			if (urlScheme == null || urlScheme.equals(""))
				return  false;

			Uri uri = Uri.parse(urlScheme);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			PackageManager pm = ctx.getPackageManager();
			// True when at least one activity resolves an ACTION_VIEW intent for the uri; an empty
			// list, null or an error gives false.
			List<ResolveInfo> activityList = pm.queryIntentActivities(intent,0);
			if(activityList != null && !activityList.isEmpty()){
				return true;
			}
		}catch (Exception e){
			SlugLog.e(TAG,"checkUrlScheme:"+e.getMessage());
		}
		return false;
	}

	private static final String INTENT_CHOOSEFILES = "Choose files";
	private static final String INTENT_TYPE = "*/*";
	/**
	 * Shared by both chooser paths, which differ only in the request code that onActivityResult
	 * later checks.
	 */
	private void startActivityForResult(int requestCode){
		try{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType(INTENT_TYPE);
			ctx.startActivityForResult(Intent.createChooser(intent, INTENT_CHOOSEFILES), requestCode);
		}catch(Exception error){
			SlugLog.e(TAG,error);
		}					
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		try{
			// The single-Uri path; a null uploadFile means no chooser is pending or it was already
			// answered.
			if (requestCode == FILE_CHOOSER_ANDROID4) {
				if (uploadFile == null)
					return;
				
				Uri result = null;
				if (intent != null && resultCode == Activity.RESULT_OK) {
					result = intent.getData();
				}
				// A cancelled pick or a missing intent delivers null, which tells the page nothing
				// was chosen.
				uploadFile.onReceiveValue(result);
				// Cleared after delivery so each stored callback is answered once.
				uploadFile = null;					
			}else if(requestCode == FILE_CHOOSER_ANDROID5){
				if (filePathCallback == null)
					return;
				
				Uri result = null;
				if (intent != null && resultCode == Activity.RESULT_OK) {
					result = intent.getData();
				}
				// The array path wraps a picked Uri in a one-element array and passes null on
				// cancel.
				filePathCallback.onReceiveValue(result == null ? null : new Uri[] { result });
				filePathCallback = null;
			}
		}catch(Exception error){
			SlugLog.e(TAG,error);
		}							
	}
	
	private ValueCallback<Uri> uploadFile;	
	/**
	 * Stores the single-Uri callback that onActivityResult answers under request code 110;
	 * acceptType and capture are not used.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadCallback, String acceptType, String capture) {
		try{
			this.uploadFile = uploadCallback;
			startActivityForResult(FILE_CHOOSER_ANDROID4);
		}catch(Exception error){
			SlugLog.e(TAG,error);
		}					
	}	
	
	private ValueCallback<Uri[]> filePathCallback;	
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		try{
			this.filePathCallback = filePathCallback;
			startActivityForResult(FILE_CHOOSER_ANDROID5);
		}catch(Exception error){
			SlugLog.e(TAG,error);
		}					
		// True tells the web view this client will call filePathCallback with the result.
		return true;
	}
	
	public void onOrientationChanged(int orientation){
		try{
			if(videoManager != null){
				// Rotation is passed to the video manager only when one was created in the
				// constructor.
				videoManager.orienChanged(orientation);
			}
		}catch(Exception error){
			SlugLog.e(TAG,error);
		}		
	}
}
