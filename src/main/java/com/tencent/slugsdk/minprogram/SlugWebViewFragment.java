/*
 * Hosts one mini-program page in a web view inside a fragment and forwards app and page lifecycle
 * events to JavaScript callbacks registered on that web view. The parent activity calls init
 * first, which builds the wrapper layout, the web view and its two clients and loads the page;
 * onCreateView then returns that layout and registers a local broadcast receiver for lifecycle
 * broadcasts. onResume and onPause go through computedTopFragmentLogic, which adds up visible time
 * and fires show or hide callbacks only when the activity reports this fragment as top. Each load
 * arms a 60-second timeout shared with the web view client, and the first non-blank load sends one
 * visit_page report.
 */
package com.tencent.slugsdk.minprogram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("AlibabaAvoidManualThreadCreation")
public class SlugWebViewFragment extends Fragment {

    /**
     * Owning activity, which supplies the top fragment, the valid fragment list, the appid and
     * pageGoBack. It stays null until init runs, so calls made earlier fail inside their try
     * blocks and fall back to defaults: isTopWebView returns false and getPagePath returns "/".
     */
    private SlugMiniProgramActivity activity;

    private SlugWebView webView;
    private SlugWebChromeClient chromeClient;
    private SlugWebViewClient viewClient;

    /**
     * Last URL handed to loadUrl, after file or .html normalisation. getPagePath derives the
     * reported path from it.
     */
    private String pageUrl;
    private RelativeLayout webviewWrap;
    private BackButton backButton;

    /**
     * Uptime in ms when the page last became visible, where 0 means no interval is being timed.
     * uptimeMillis does not advance during deep sleep.
     */
    public long pageShowStartTime = 0;
    /**
     * Visible time in ms summed over every show/hide interval. replacePageStayTime is increased by
     * the same amount at the same moment, and this class never resets either total.
     */
    public long pageStayTime = 0;
    public long replacePageStayTime = 0;
    public boolean isReplacePage = false;
    /**
     * When true, the page is a remote https URL: it gets a back button, keeps its URL unchanged
     * and reports the full URL as its path.
     */
    public boolean isCDNPage = false;
    /**
     * Limits the visit_page report to one per fragment, even if webViewLoadPage runs again.
     */
    private boolean reportVistedPage = false;

    /**
     * Timeout handler for the current load. It is replaced on each load and cleared in onDestroy.
     */
    private Handler handler;

    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;

    /**
     * Acts only on broadcasts whose curActivityName equals this fragment's activity string, so
     * fragments of other activities ignore them. onAppShow, onRestart, onPause and onAppLaunch run
     * a JavaScript callback only when this fragment is top and the matching id is set; onPageShow
     * goes through onPageShowFn; onOrientationChanged passes params on to the chrome client.
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                SlugLog.i(TAG, "start LocalReceiver onReceive");

                if(intent.getAction().equals("broadcast.local.action")) {

                    String activityName = intent.getStringExtra("curActivityName");

                    SlugLog.i(TAG, "LocalReceiver curactivity:" + activity.toString()+";intent activity:"+activityName);

                    if(activityName.equals(activity.toString())) {

                        String lifecycle = intent.getStringExtra("lifecycle");
                        String params = intent.getStringExtra("params");

                        SlugLog.i(TAG, "LocalReceiver lifecycle:"+lifecycle);

                        // If the lifecycle extra is missing, the switch throws. The outer catch
                        // logs the exception and drops the broadcast.
                        switch (lifecycle) {
                            case "onAppShow":
                            case "onRestart":
                                SlugLog.i(TAG, "isTopWebView:"+isTopWebView() + ";onAppShowCallbackId: "+webView.onAppShowCallbackId);
                                if(isTopWebView() && SlugUtil.strNotEmpty(webView.onAppShowCallbackId)) {
                                    // The script calls the function stored under the id in the
                                    // page's customBrowserInterface.callbackIds, with no
                                    // arguments, and only if that map and entry exist. The result
                                    // is ignored.
                                    webView.evaluateJavascript("javascript:;if(customBrowserInterface && customBrowserInterface.callbackIds && customBrowserInterface.callbackIds['"
                                            + webView.onAppShowCallbackId + "']){customBrowserInterface.callbackIds['"
                                            + webView.onAppShowCallbackId + "']();}", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                        //nothing
                                        }
                                    });
                                }
                                break;
                            case "onPause":
                                if(isTopWebView() && SlugUtil.strNotEmpty(webView.onAppHideCallbackId)) {
                                    webView.evaluateJavascript("javascript:;if(customBrowserInterface && customBrowserInterface.callbackIds && customBrowserInterface.callbackIds['"
                                            + webView.onAppHideCallbackId + "']){customBrowserInterface.callbackIds['"
                                            + webView.onAppHideCallbackId + "']();}", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            //nothing
                                        }
                                    });
                                }
                                break;
                            case "onPageShow":

                                SlugLog.i(TAG, "isTopWebView:"+isTopWebView() + ";onPageShowCallbackId: "+webView.onPageShowCallbackId);
                                // Not forced: onPageShowFn repeats the top check before calling
                                // back.
                                onPageShowFn(false);
                                break;
                            case "onAppLaunch":
                                SlugLog.i(TAG, "onAppLaunch callback:"+webView.onAppLaunchCallbackId);
                                if(isTopWebView() && SlugUtil.strNotEmpty(webView.onAppLaunchCallbackId)) {

                                    webView.evaluateJavascript("javascript:;if(customBrowserInterface && customBrowserInterface.callbackIds && customBrowserInterface.callbackIds['"
                                            + webView.onAppLaunchCallbackId + "']){customBrowserInterface.callbackIds['"
                                            + webView.onAppLaunchCallbackId + "']();}", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            //nothing
                                        }
                                    });
                                }
                                break;
                            case "onOrientationChanged":
                                if (SlugUtil.strNotEmpty(params)) {
                                    // params carries the orientation as decimal text. Non-numeric
                                    // text makes parseInt throw, which the catch below logs.
                                    chromeClient.onOrientationChanged(Integer.parseInt(params));
                                }
                        }
                    }
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }

    /**
     * Load timeout in ms, which is 60 s.
     */
    private static final int TIMEOUT = 60000;

    private static final String TAG = "SlugWebViewFragmentSlugWebViewFragment";

    //parent activity init
    public void init(SlugMiniProgramActivity activity, String pageUrl) {

        // Must run before onCreateView, which returns the layout built here.
        this.activity = activity;
        this.pageUrl = pageUrl;
        this.webviewWrap = new RelativeLayout(this.activity);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.webviewWrap.setLayoutParams(layoutParams);

        this.webView = new SlugWebView(this.activity);
        // The configured background colour applies only when the config singleton exists;
        // otherwise the web view keeps its default.
        if (SlugConfig.getInstance() != null) {
            this.webView.setBackgroundColor(SlugConfig.getInstance().getBackgroundColor());
        }

        // The chrome client receives this fragment so it can call back into it.
        this.chromeClient = new SlugWebChromeClient(this.activity, this.webView, this);
        // Receives isCDNPage as it stands now; webViewLoadPage copies the flag again on every
        // load.
        this.viewClient = new SlugWebViewClient(this.activity, this.isCDNPage);

        this.webView.setWebChromeClient(this.chromeClient);
        this.webView.setWebViewClient(this.viewClient);

        // The web view is added first, so a back button added later draws above it.
        this.webviewWrap.addView(this.webView, SlugUtil.getLayoutParams(this.activity));

        if(isCDNPage) {
            addBackButton();
        }

        // With an empty URL, nothing loads and no timeout is armed until webViewLoadPage is
        // called.
        if(SlugUtil.strNotEmpty(pageUrl)) {
            webViewLoadPage(pageUrl);
        }
    }

    /**
     * Adds a bottom-right button. It steps back in the web view's history when possible; otherwise
     * it asks the activity to pop one page.
     */
    private void addBackButton() {
        backButton = new BackButton(this.activity, new BackButton.Callback() {
            @Override
            public void onClick(View view) {
                try {
                    SlugLog.i(TAG, "start BackButton onClick");
                    if(webView != null && webView.canGoBack()) {
                        SlugLog.i(TAG, "webView go back");
                        webView.goBack();
                    } else {
                        SlugLog.i(TAG, "webView close");
                        activity.pageGoBack(1);
                    }
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }
        });

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        webviewWrap.addView(backButton, rlp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        try {

            SlugLog.i(TAG, "start onCreateView,pageUrl:" + this.pageUrl+";isCDNPage:"+this.isCDNPage);


            // Registers the lifecycle receiver the first time the view is created, not again
            // when the view is made anew. onDestroy unregisters it.
            if (this.localReceiver == null) {
                this.attachBroadCastReceiver();
            }

            // Returns the same wrapper every time, or null if init never ran.
            return this.webviewWrap;

        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return null;
        }
    }

    /**
     * Unforced overload: nothing happens unless this fragment is top.
     */
    public void computedTopFragmentLogic(boolean isHide) {

        try {
            SlugLog.i(TAG, "start computedTopFragmentLogic");

            this.computedTopFragmentLogic(isHide, false);

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * isForce runs the show or hide work even when this fragment is not top. Example: shown at
     * uptime 10000 and hidden at 13500, both totals grow by 3500 ms and the start resets to 0. A
     * second hide then adds nothing. A forced hide on a non-top fragment still counts time, but
     * onPageHideFn sends no callback because it has no force flag.
     */
    public void computedTopFragmentLogic(boolean isHide, boolean isForce) {

        try {
            SlugLog.i(TAG, "start computedTopFragmentLogic force:"+isForce);

            if(this.isTopWebView() || isForce) {

                SlugLog.i(TAG, "start computedTopFragmentLogic is top fragment");

                if(isHide) {
                    if(this.pageShowStartTime != 0) {
                        this.pageStayTime = this.pageStayTime + (SystemClock.uptimeMillis() - this.pageShowStartTime);
                        this.replacePageStayTime = this.replacePageStayTime + (SystemClock.uptimeMillis() - this.pageShowStartTime);
                        this.pageShowStartTime = 0;

                        SlugLog.i(TAG, "computed stayTime:"+this.pageStayTime+";replacePageStayTime:"+this.replacePageStayTime);
                    }

                    onPageHideFn();

                } else {

                    // A second show without a hide restarts the interval, so time since the
                    // earlier show is not counted.
                    this.pageShowStartTime = SystemClock.uptimeMillis();
                    SlugLog.i(TAG, "computed pageShowStartTime:"+this.pageShowStartTime);

                    onPageShowFn(isForce);
                }

            } else {
                SlugLog.i(TAG, "start computedTopFragmentLogic not top fragment");
            }

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public void onResume() {

        try {
            super.onResume();

            SlugLog.i(TAG, "start fragment onResume");

            // Becoming visible starts timing; onPause below stops it.
            this.computedTopFragmentLogic(false);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public void onPause() {

        try {
            super.onPause();

            SlugLog.i(TAG, "start fragment onPause");

            this.computedTopFragmentLogic(true);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public void onDestroy() {

        try {
            SlugLog.i(TAG, "start onDestroy");
            super.onDestroy();

            // Releases the web view. The timeout and the receiver are cleared next, so neither
            // fires after the fragment is destroyed.
            if (this.webView != null) {
                this.webView.destroy();
            }

            if (this.handler != null) {
                SlugUtil.removeHandler(this.handler);
            }

            if (localBroadcastManager != null && localReceiver != null) {
                localBroadcastManager.unregisterReceiver(localReceiver);
            }

            // The back button handler is a static field shared by all back buttons, so only a
            // fragment with a back button cancels its pending work.
            if (this.backButton != null && BackButton.backButtonHandler != null) {
                SlugUtil.removeHandler(BackButton.backButtonHandler);
            }

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public void onDetach() {

        try {
            SlugLog.i(TAG, "start onDetach");

            super.onDetach();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    //webview加载页面
    public void webViewLoadPage(String url) {

        try {

            SlugLog.i(TAG, "start webViewLoadPage url:"+url);

            if(SlugUtil.strIsEmpty(url)) {
                SlugLog.i(TAG, "url is empty, url:"+url);
                return;
            }

            // reloadMinProgram sets isCDNPage after init, so the client and the back button follow it here.
            this.viewClient.isCDNPage = this.isCDNPage;
            if (this.isCDNPage && this.backButton == null) {
                addBackButton();
            }
            // lowerUrl is used only for the checks; the loaded url keeps its original case.
            String lowerUrl = url.toLowerCase();

            if (lowerUrl.equals("about:blank")) {
                // The empty first page, while the package downloads, loads as it is.
            } else if (!this.isCDNPage) {

                if (!lowerUrl.startsWith("file:")) {
                    url = "file://" + url;
                }

                if (lowerUrl.indexOf(".html") == -1) {
                    url += ".html";
                }
            } else {
                // A CDN URL that does not start with https is logged and dropped: nothing loads
                // and no timeout is armed.
                if(!lowerUrl.startsWith("https")) {
                    SlugLog.i(TAG, "url is error, url:"+url);
                    return;
                }
            }

            // Stored before loading so that getPagePath, used in the report below, sees the
            // normalised URL.
            this.pageUrl = url;

            if(this.webView != null) {
                this.webView.loadUrl(url);
            } else {
                SlugLog.e(TAG, "webViewLoadPage webView is null");
            }

            // Shows the timeout error dialog 60 s after loading starts. A new load replaces the
            // previous timeout, the client removes it once the page has loaded, and onDestroy
            // removes it too.
            SlugUtil.removeHandler(handler);
            handler = new Handler();
            // The client receives the same handler so it can cancel this timeout once the page
            // finishes.
            this.viewClient.timeoutHandler = handler;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingView.showErrorDialog("\u52a0\u8f7d\u8d85\u65f6");
                }
            }, TIMEOUT);

            //用户上报
            try {
                // about:blank is never reported and does not set the flag, so the first real page
                // is still reported later.
                if(url.indexOf("about:blank") > -1) {
                    SlugLog.i(TAG, "about:blank page");
                    return;
                }

                if(reportVistedPage) {
                    SlugLog.i(TAG, "had reported visit page");
                    return;
                }

                SlugLog.i(TAG, "start report visit page url");

                // The first real load restarts visible-time counting from now.
                this.pageShowStartTime = SystemClock.uptimeMillis();

                List<SlugWebViewFragment> fragments = this.activity.getValidFragments();

                String prevPagePath = "";
                // prev_page is the path of the fragment just below this one in the activity's
                // valid list, or "" when this is the only page. A page pushed from init() is not
                // in the list yet: it goes on top.
                int index = fragments.indexOf(this);
                if(index<0) {
                    index = fragments.size();
                }
                // Example: the valid list is [A, B] and this fragment is not in it yet. index
                // becomes 2, so prev_page is B's path.
                if(index>0) {
                    prevPagePath = fragments.get(index-1).getPagePath();
                }

                JSONArray jsonArray = new JSONArray();

                JSONObject object = new JSONObject();
                object.put("appid", this.activity.miniProgramAppid);
                object.put("event", "visit_page");
                // Unix time in whole seconds.
                object.put("time", System.currentTimeMillis()/1000);
                object.put("path", getPagePath());
                object.put("prev_page", prevPagePath);

                // The report is an array holding this single event.
                jsonArray.put(0, object);

                MinProgramReport.report(jsonArray, this.activity);

                reportVistedPage = true;

            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public String getPagePath() {

        String pagePath = "/";

        try {

            SlugLog.i(TAG, "start getPagePath");

            String pathPrefix = MinProgramConfig.localminiprogramDir + File.separator + this.activity.miniProgramAppid;

            if (SlugUtil.strNotEmpty(this.pageUrl)) {

                if (this.isCDNPage) {
                    if(!this.pageUrl.toLowerCase().startsWith("https")) {
                        SlugLog.e(TAG, "error page url:"+this.pageUrl);
                        return "error cdn page url " + this.pageUrl;
                    }

                    return this.pageUrl;
                }

                if(this.pageUrl.indexOf(pathPrefix) == -1) {
                    SlugLog.e(TAG, "error page url:"+this.pageUrl);
                    return "error page url " + this.pageUrl;
                }

                int start = this.pageUrl.indexOf(this.activity.miniProgramAppid)+this.activity.miniProgramAppid.length();
                int end = 0;
                if(this.pageUrl.indexOf("?") > -1) {
                    end = this.pageUrl.indexOf("?");

                    pagePath = this.pageUrl.substring(start, end);

                } else {
                    pagePath = this.pageUrl.substring(start);
                }

                SlugLog.i(TAG, "path:"+pagePath);
            }

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        return pagePath;
    }

    /**
     * Returns the field as is; it is null only before init.
     */
    public SlugWebView getWebView() {

        SlugWebView webView = null;

        try {
            SlugLog.i(TAG, "start getWebView");

            webView = this.webView;

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        return webView;
    }

    public SlugWebChromeClient getChromeClient() {

        SlugWebChromeClient chromeClient = null;

        try {
            SlugLog.i(TAG, "start getChromeClient");
            chromeClient = this.chromeClient;

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        return chromeClient;
    }

    public SlugWebViewClient getWebViewClient() {

        SlugWebViewClient viewClient = null;

        try {
            SlugLog.i(TAG, "start getWebViewClient");

            viewClient = this.viewClient;

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        return viewClient;
    }

    /**
     * LocalBroadcastManager delivers only in-process broadcasts, matched here on the single action
     * string that LocalReceiver also checks.
     */
    private void attachBroadCastReceiver() {

        try {

            SlugLog.i(TAG, "start attachBroadCastReceiver");

            localBroadcastManager = LocalBroadcastManager.getInstance(this.activity);
            localReceiver = new LocalReceiver();
            IntentFilter intentFilter = new IntentFilter("broadcast.local.action");
            localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * isForce skips the top check. The script is built the same way as the receiver's callbacks,
     * using the page-show id.
     */
    private void onPageShowFn(boolean isForce) {

        try {

            SlugLog.i(TAG, "start onPageShowFn");

            if(isForce || isTopWebView()) {
                if(SlugUtil.strNotEmpty(this.webView.onPageShowCallbackId)) {

                    webView.evaluateJavascript("javascript:;if(customBrowserInterface && customBrowserInterface.callbackIds && customBrowserInterface.callbackIds['"
                            + webView.onPageShowCallbackId + "']){customBrowserInterface.callbackIds['"
                            + webView.onPageShowCallbackId + "']();}", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            //nothing
                        }
                    });
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * There is no force option, so only the top fragment calls its hide callback.
     */
    private void onPageHideFn() {

        try {

            SlugLog.i(TAG, "start onPageHideFn");

            if(isTopWebView()) {
                if(SlugUtil.strNotEmpty(this.webView.onPageHideCallbackId)) {

                    webView.evaluateJavascript("javascript:;if(customBrowserInterface && customBrowserInterface.callbackIds && customBrowserInterface.callbackIds['"
                            + webView.onPageHideCallbackId + "']){customBrowserInterface.callbackIds['"
                            + webView.onPageHideCallbackId + "']();}", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            //nothing
                        }
                    });
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Compares web views rather than fragments: this fragment is top when the activity's top
     * fragment holds this same web view. A null activity, or a top fragment with no web view,
     * throws inside the try, so the method logs and returns false.
     */
    public boolean isTopWebView() {

        boolean isTopFragment = false;

        try {

            SlugLog.i(TAG, "start isTopWebView");

            SlugWebViewFragment topFragment = this.activity.getTopFragment();

            if(topFragment != null) {
                // equals is called on the top fragment's web view, so a null there is caught below
                // and the result stays false.
                isTopFragment = topFragment.getWebView().equals(this.webView);
            }

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        return isTopFragment;
    }

}
