/*
 * Runs a mini program inside one Android activity. The launch URI's authority is the app id, its
 * path is the page and its query holds the parameters. Pages load as file URLs from an unpacked
 * package directory into web-view fragments stacked in a single container, with a loading spinner
 * and a menu/close button drawn above them. A background request asks the backend about the
 * package, and the reply can close the activity, keep the current files, or start a zip download
 * that is unpacked over the package directory and reloaded into the first fragment. Going back,
 * reloading and destroying remove fragments and report leave_page events, whose stay times add up
 * in miniprogramStayTime for the final leave_mini_program report.
 */
package com.tencent.slugsdk.minprogram;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.util.SlugDevice;
import com.tencent.slugsdk.util.SlugException;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNetWork;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends FragmentActivity because every page is a fragment handled through
 * getSupportFragmentManager(). Lifecycle, permission and result callbacks are passed on to the top
 * fragment or sent out as local broadcasts.
 */
public class SlugMiniProgramActivity extends FragmentActivity {
    private static final String TAG = "SlugMiniProgramActivity"+SlugMiniProgramActivity.class.getSimpleName();
    /**
     * Id of the root layout. It is kept distinct from FRAGMENT_WRAP_ID_NUM so that fragment
     * transactions find exactly one container.
     */
    static final int MINIPROGRAM_WRAP_ID_NUM = 2;
    /**
     * Every page fragment is added into the view with this id, in onCreate here and wherever else
     * fragments are added to this activity.
     */
    static final int FRAGMENT_WRAP_ID_NUM = 3;
    /**
     * Set by initSlugConfig once setup succeeds. onConfigurationChanged calls initSlugConfig
     * again, and this flag turns those later calls into no-ops.
     */
    private boolean initedConfig = false;
    /**
     * Inside the anonymous callbacks below, `this` means the callback object, so they use this
     * field to reach the activity.
     */
    private SlugMiniProgramActivity activity = this;
    private String homePage;
    public String miniProgramAppid;
    private String miniProgramPagePath;
    /**
     * Either empty or "?" followed by one URL-encoded string. It is appended to every package page
     * URL built from the launch data.
     */
    private String miniProgramParams = "";
    private RelativeLayout miniProgramWrapLayout;
    private RelativeLayout fragmentWrapLayout;
    private MenuCloseButton menuCloseButton;
    private MinProgramMenuPanel menuPanel;
    /**
     * Whether this app's package directory existed when onCreate ran. When it is false, every
     * network, unzip and parse failure shows an alert whose callback finishes the activity. When
     * it is true, failures are only logged and the current page stays.
     */
    private boolean hasLocalZipFile = false;
    private OrientationEventListener orientationListener;
    /**
     * The bottom page of the stack. reloadMinProgram and the post-download reload load new URLs
     * into this fragment rather than adding another one.
     */
    private SlugWebViewFragment firstFragment;
    /**
     * The parsed package config, read for "entry", "deviceOrientation", "navigationBarHide" and
     * "navigationBarColor". It is replaced after each successful download.
     */
    public JSONObject configJson;
    /**
     * These three keys name the fields of the per-app record that saveLocalProgramInfo writes and
     * getParameter reads back through MinProgramUtil.
     */
    private final String FIELD_VERSION = "version";
    private final String FIELD_TIME = "time";
    private final String FIELD_COUNT = "count";
    private final String SCHEME_FILE = "file://";
    /**
     * Filled from the backend reply just before a download starts, so that
     * saveLocalProgramInfo(true) can store it once the unzip succeeds.
     */
    private String curProgramVersion = "";
    public JSONObject curProgramGlobalData = new JSONObject();
    public MinProgramDialog dialog;
    /**
     * Running total, in milliseconds of SystemClock uptime, of the stay times of pages as they are
     * removed. onDestroy sends it as stay_duration of leave_mini_program.
     */
    private long miniprogramStayTime = 0;

    /**
     * The order matters here. The layout and the dialog are built first, because later failure
     * paths call dialog.alert. initSlugConfig runs before SlugConfig.getInstance() is read. The
     * first fragment is added before the backend check, whose reply may reload that fragment.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            SlugLog.i(TAG,"onCreate fn");
            Intent intent = getIntent();
            if (intent == null) {
                SlugLog.e(TAG,  "onCreate: intent is null");
                this.finish();
                return;
            }

            homePage = intent.getStringExtra("url");
            // When the activity is recreated without the "url" extra, the value comes back under
            // the same key that onSaveInstanceState stores.
            if (homePage==null && savedInstanceState !=null){
                homePage = savedInstanceState.getString("url");
            }
            if (SlugUtil.strIsEmpty(this.homePage)){
                SlugLog.e(TAG,  "homePage is null");
                this.activity.finish();
                return;
            }
            SlugLog.i(TAG, "homePage:" + this.homePage);

            // Decides whether the launch extras are copied into SlugConfig and MinProgramConfig
            // (the in-game path) or ignored.
            boolean openIngame = intent.getBooleanExtra("openIngame",false);
            try{
                SlugLog.i(TAG, "start SlugMiniProgramActivity loading openIngame:"+openIngame);
                miniProgramWrapLayout = new RelativeLayout(this);
                RelativeLayout.LayoutParams miniProgramWrapParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                miniProgramWrapLayout.setId(MINIPROGRAM_WRAP_ID_NUM);

                fragmentWrapLayout = new RelativeLayout(this);
                fragmentWrapLayout.setId(FRAGMENT_WRAP_ID_NUM);
                // The fragment container fills the root. The spinner, the menu button, the lazily
                // created menu panel and the dialog are added after it, so they draw above the
                // pages.
                miniProgramWrapLayout.addView(fragmentWrapLayout, miniProgramWrapParams);

                LoadingView loadingView = new LoadingView(activity);
                RelativeLayout.LayoutParams loadingViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, 
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The spinner is a fixed 60-unit square, scaled by densityPx and centred in the
                // root.
                loadingViewParams.width = SlugUtil.densityPx(activity, 60);
                loadingViewParams.height = SlugUtil.densityPx(activity, 60);
                loadingViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                miniProgramWrapLayout.addView(loadingView, 
                    loadingViewParams);
                LoadingView.start();
                // setContentView runs only after the container and spinner are attached to the
                // root, so both are present from the first layout.
                setContentView(miniProgramWrapLayout, miniProgramWrapParams);
                SlugUtil.setSystemUiFullScreen(activity);
                // This must come after the root exists, because addMenuCloseButton adds the button
                // into miniProgramWrapLayout and then reads its layout params.
                addMenuCloseButton();
                dialog = new MinProgramDialog(activity, miniProgramWrapLayout);
            }catch (Exception e){
                SlugLog.e(TAG, e);
            }

            try{
                initSlugConfig();
            }catch (Exception e){
                SlugLog.e(TAG, e.getMessage());
            }

            SlugConfig config = SlugConfig.getInstance();
            // The in-game path needs a config instance. It copies the login, app-id, platform and
            // orientation extras into the shared config before any page is loaded.
            if(config != null && openIngame){
                // 运行环境是游戏内
                MinProgramConfig.openPageInitParams = intent.getStringExtra("openPageInitParams");
                MinProgramConfig.msdkLoginInfo = intent.getStringExtra("msdkLoginInfo");
                config.setQqAppId(intent.getStringExtra("qqAppid"));
                config.setWxAppId(intent.getStringExtra("wxAppid"));
                config.setInitedService(intent.getBooleanExtra("initedService",false));
                config.setOpenId(intent.getStringExtra("openid"));
                config.setLoginPlatformType(intent.getIntExtra("platform",0));

                Uri uri = Uri.parse(homePage);
                // An "ingameorient" query parameter in the launch URI takes priority over the
                // "supportedOrientations" extra, and the extra defaults to 3. A value that is not
                // numeric makes parseInt throw, and the outer catch then finishes the activity.
                String ingameorient = uri.getQueryParameter("ingameorient");
                int supportedOrientations;
                if(SlugUtil.strNotEmpty(ingameorient)){
                    supportedOrientations = Integer.parseInt(ingameorient);
                }else{
                    supportedOrientations = intent.getIntExtra("supportedOrientations",3);
                }
                // intiOrientation reads this number later: 3 gives sensor rotation, 2 gives sensor
                // portrait, and any other value gives sensor landscape.
                config.setDefaultOrientation(supportedOrientations);
                try{
                    String webviewBackground = intent.getStringExtra("webviewBackground");
                    if(SlugUtil.strNotEmpty(webviewBackground)){
                        SlugLog.i(TAG,"webviewBackground:"+webviewBackground);
                        // Parse errors are caught locally, so a bad colour string does not stop
                        // the rest of the in-game setup.
                        config.setBackgroundColor(SlugUtil.HextoColor(webviewBackground));
                    }else{
                        SlugLog.i(TAG,"use default webviewBackground");
                        config.setBackgroundColor(config.getDefaultBackgroundColor());
                    }
                }catch(Exception e){
                    SlugLog.e(TAG, e);
                }

                // Records the activity class that finish() starts on close, and whether it should
                // be told. An empty className leaves any earlier values in place.
                initJumpClass(intent.getStringExtra("className"),intent.getBooleanExtra("finishShouldSendMsgToGame",false));

                try{
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }catch (Exception e){
                    SlugLog.e(TAG,e);
                }
                // WebView.setDataDirectorySuffix only takes effect before a WebView is created in
                // the process, so it runs here, ahead of the fragment created further down.
                setWebviewDataDirectory();
            }else {
                SlugLog.i(TAG, "instance is null ? , openIngame:"+openIngame);
            }
            
            // The default orientation is applied on both paths. A "deviceOrientation" value in the
            // package config can override it further down, and the last call decides whether the
            // rotation listener gets installed.
            if(config!=null){
                int supportedOrientations = config.getDefaultOrientation();
                intiOrientation(supportedOrientations+"");
            }
            
            Uri uri = Uri.parse(homePage);

            this.miniProgramAppid = uri.getAuthority();
            // The app id may contain only lowercase letters and digits. This keeps it from adding
            // separators or ".." when it is joined into the package directory path. A null
            // authority makes Pattern.matches throw, which leads to finish(). On a mismatch
            // onCreate returns with only the spinner layout and no page fragment.
            if (!Pattern.matches("^[0-9a-z]+$",this.miniProgramAppid)){
                SlugLog.e(TAG,"appId 错误，appId："+miniProgramAppid);
                return;
            }

            this.miniProgramPagePath = uri.getPath();
            SlugLog.i(TAG, "appid: " + this.miniProgramAppid + ",path：" + this.miniProgramPagePath);
            
            // In-game launches take their parameters from the openPageInitParams extra and ignore
            // the URI query. Otherwise the whole query is encoded as one value, so a=1&b=2 becomes
            // ?a%3D1%26b%3D2.
            if (openIngame){
                if (SlugUtil.strNotEmpty(MinProgramConfig.openPageInitParams)){
                    this.miniProgramParams = "?"+ URLEncoder.encode(MinProgramConfig.openPageInitParams,"Utf-8");
                }
                SlugLog.i(TAG, "openIngame miniProgramParams:"+miniProgramParams);
            }else if(SlugUtil.strNotEmpty(uri.getQuery())){
                this.miniProgramParams = "?"+ URLEncoder.encode(uri.getQuery(),"Utf-8");
                SlugLog.i(TAG, "miniProgramParams:"+miniProgramParams);
            }

            SlugLog.i(TAG, "msdkLoginInfo:" + MinProgramConfig.msdkLoginInfo);
            SlugLog.i(TAG, "openPageInitParams:" + MinProgramConfig.openPageInitParams);
            
            // Stored in the shared MinProgramConfig so that downloadMiniProgramZip and
            // reloadMinProgram build paths under the same root.
            MinProgramConfig.localminiprogramDir = SlugUtil.getLocalDownLoadFilePath(this)+"miniprogramZip";
            
            String localminiprogramDir = MinProgramConfig.localminiprogramDir + File.separator + this.miniProgramAppid;
            // This checks only that the directory exists. Whether it holds a usable config is
            // decided by parseConfig below.
            this.hasLocalZipFile = new File(localminiprogramDir).exists();
            SlugLog.i(TAG, "hasLocalZipFile:" + this.hasLocalZipFile);
            // With no usable package the first fragment starts on a blank page. The page is
            // replaced once a download succeeds.
            String pageUrl = "about:blank";

            if(this.hasLocalZipFile){
                this.configJson = MinProgramUtil.parseConfig(activity,this.miniProgramAppid);
                if (this.configJson!=null){
                    SlugLog.i(TAG, "miniProgramPagePath:" + this.miniProgramPagePath);
                    setNavigatorStyle(configJson);
                    String deviceOrientation = this.configJson.has("deviceOrientation") ? this.configJson.getString("deviceOrientation") : "";
                    if (SlugUtil.strNotEmpty(deviceOrientation)){
                        intiOrientation(deviceOrientation);
                    }
                    String miniProgramPageUrl = "";
                    // An empty or "/" path opens the configured entry. For example entry "index"
                    // gives <dir>/index.html, while path /pages/list gives <dir>/pages/list, which
                    // becomes list.html below.
                    if ( !"".equals(this.miniProgramPagePath) && !this.miniProgramPagePath.equals("/") ){
                        miniProgramPageUrl = localminiprogramDir + this.miniProgramPagePath;
                    }else {
                        miniProgramPageUrl = localminiprogramDir + File.separator + this.configJson.getString("entry") + ".html";
                    }
                    // ".html" is searched for anywhere in the path, so a path that already
                    // contains it somewhere gets no suffix.
                    if(miniProgramPageUrl.indexOf(".html") == -1) {
                        miniProgramPageUrl += ".html";
                    }
                    pageUrl = this.SCHEME_FILE + miniProgramPageUrl + this.miniProgramParams;
                    SlugLog.i(TAG, "load page url:" + pageUrl);
                    File file = new File(miniProgramPageUrl);
                    // A page path such as /../x resolves outside the package directory and fails
                    // the canonical check. A page the package lacks also fails. Either way
                    // onCreate stops after the alert, and no fragment or backend request follows.
                    boolean result = isInsideDir(localminiprogramDir, miniProgramPageUrl) && file.exists();
                    if (!result){
                        SlugLog.e(TAG,  "页面打开失败");
                        dialog.alert("提示", "页面加载失败", new MinProgramDialog.dialogAlertCallback() {
                            @Override
                            public void callback() {}
                        });
                        return;
                    }
                }else{
                    SlugLog.e(TAG,  "miniProgramPageConfig is null");
                    MinProgramUtil.deleteLocalMiniProgramInfo(activity, this.miniProgramAppid);
                    SlugLog.i(TAG, "deleteLocalMiniProgramInfo:" + this.miniProgramAppid);
                }
            }else{
                MinProgramUtil.deleteLocalMiniProgramInfo(activity, this.miniProgramAppid);
                SlugLog.i(TAG, "deleteLocalMiniProgramInfo:" + this.miniProgramAppid);
            }

            firstFragment = new SlugWebViewFragment();
            // The fragment is given its activity and start URL before it is added. The add commit
            // runs asynchronously, so the view appears later.
            firstFragment.init(activity, pageUrl);
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(FRAGMENT_WRAP_ID_NUM, firstFragment, "firstFragmentTag");
            fragmentTransaction.commit();
            // With the "localZip" extra the backend is never asked, so no update, offline check or
            // spinner cancel comes from getMiniProgramInfo.
            if(!intent.getBooleanExtra("localZip",false)){
                // 使用本地小程序包时不请求服务端
                getMiniProgramInfo();
            }

            // This runs after every intiOrientation call above, because the listener is installed
            // only when the final requested orientation is SCREEN_ORIENTATION_SENSOR.
            this.intiOrientationListener();

            // The visit report has its own try, so a reporting failure never reaches the outer
            // catch that finishes the activity.
            try {
                SlugLog.i(TAG, "start report open minprogram");
                JSONArray reportDataTmp = new JSONArray();
                JSONObject reportDataObj = new JSONObject();
                String deviceBrand = SlugDevice.getDeviceBrand();
                String deviceModel = SlugDevice.getDeviceModel();
                String systemVersion = SlugDevice.getSystemVersion();
                // On Wi-Fi the ip field is sent empty. On other networks getHostIp is used.
                boolean isWifi = SlugNetWork.getNetworkType(this).toLowerCase().equals("wifi");
                String scene = uri.getQueryParameter("scene");
                if (SlugUtil.strIsEmpty(scene)){
                    scene = "";
                }else {
                    scene = URLEncoder.encode(scene, "Utf-8");
                }
                String from = uri.getQueryParameter("from");
                if (SlugUtil.strIsEmpty(from)){
                    from = "";
                }else {
                    from = URLEncoder.encode(from, "Utf-8");
                }
                reportDataObj.put("appid", activity.miniProgramAppid);
                reportDataObj.put("event", "visit_mini_program");
                // Report times are Unix seconds, whereas stay durations elsewhere are uptime
                // milliseconds.
                reportDataObj.put("time", System.currentTimeMillis() / 1000);
                reportDataObj.put("device", "Android" + "|" + deviceBrand + "|" + deviceModel + "|" + systemVersion);
                reportDataObj.put("scene", scene);
                reportDataObj.put("from", from);
                reportDataObj.put("page", uri.getPath());
                reportDataObj.put("ip", isWifi?"":SlugUtil.getHostIp());
                reportDataObj.put("network_type", SlugNetWork.getNetworkType(this).toLowerCase());
                reportDataTmp.put(0, reportDataObj);
                MinProgramReport.report(reportDataTmp, activity);
            }catch(Exception e){
                SlugLog.e(TAG,  e);
            }
        }catch (Exception e){
            SlugLog.e(TAG, "onCreate error:" + e.getMessage());
            this.finish();
        }
    }

    /**
     * Removes every page except the first, reporting leave_page for each one. It then either
     * reloads the first page and asks the backend again (empty url), loads an https URL with the
     * login info appended, or loads a page from the local package after the same containment and
     * existence checks that onCreate uses.
     */
    public void reloadMinProgram(String url) {
        // 关闭除首页外的其他页面后重新加载
        try{
            SlugLog.i(TAG, "start reloadMinProgram");
            LoadingView.start();
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // The list is in add order, so index 0 is the first page and the last index is the
            // top.
            List fragmentList = this.getValidFragments();
            int fragmentSize = fragmentList.size();
            SlugLog.i(TAG, "fragment size:" + fragmentSize);
            if (fragmentSize > 1){
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                JSONArray reportDataTmp = new JSONArray();
                long reportCurrtime = System.currentTimeMillis() / 1000;
                long clickCurrTimestamp = SystemClock.uptimeMillis();
                // Walks from the top down to index 1, so the first fragment is never removed.
                for (int i=fragmentSize-1;i>0;i--){
                    if(fragmentList.get(i)!=null){
                        SlugWebViewFragment fragTmp = (SlugWebViewFragment)fragmentList.get(i);
                        String reportPageNameTmp =  fragTmp.getPagePath();
                        long pClickTime = fragTmp.pageShowStartTime;
                        long curPageStayTime = fragTmp.pageStayTime;
                        long curReplacePageStayTime = fragTmp.replacePageStayTime;
                        boolean isReplacePage = fragTmp.isReplacePage;

                        fragmentTransaction.remove(fragTmp);

                        JSONObject reportDataObj = new JSONObject();
                        // A page counts as shown when pageShowStartTime is non-zero. Its live stay
                        // is the time since it was shown plus the stored stay. For example, shown
                        // at uptime 10000, now 25000, stored 3000 gives 18000 ms.
                        if(pClickTime != 0){
                            curPageStayTime = clickCurrTimestamp - pClickTime + curPageStayTime;
                        }
                        // The activity total always adds the normal stay, even for replaced pages,
                        // whose reported value comes from replacePageStayTime instead.
                        miniprogramStayTime += curPageStayTime;
                        if(pClickTime != 0){
                            curReplacePageStayTime = clickCurrTimestamp - pClickTime + curReplacePageStayTime;
                        }
                        long stayTime = isReplacePage?curReplacePageStayTime:curPageStayTime;

                        reportDataObj.put("appid", activity.miniProgramAppid);
                        reportDataObj.put("event", "leave_page");
                        reportDataObj.put("time", reportCurrtime);
                        reportDataObj.put("page", reportPageNameTmp);
                        reportDataObj.put("stay_duration", stayTime);
                        reportDataTmp.put(reportDataObj);
                    }
                }
                // All removals go in one commit, and a single report then carries all the
                // leave_page entries.
                fragmentTransaction.commit();
                MinProgramReport.report(reportDataTmp, activity);
            }
            if (firstFragment!=null){
                // isCDNPage is cleared first and set again only for https URLs, so a local reload
                // never keeps an earlier remote flag.
                firstFragment.isCDNPage = false;
                if(SlugUtil.strIsEmpty(url)){
                    firstFragment.getWebView().reload();
                    getMiniProgramInfo();
                }else{
                    // The check is case-insensitive and only "https" counts as remote. Any other
                    // URL is resolved as a path inside the local package.
                    if(url.toLowerCase().startsWith("https")){
                        firstFragment.isCDNPage = true;

                        String splicechar = "?";
                        if(url.indexOf("?") > -1)
                        {
                            splicechar = "&";
                        }
                        Uri uri = Uri.parse(url);
                        url = uri.getScheme()+":"+uri.getEncodedSchemeSpecificPart()+splicechar+MinProgramConfig.msdkLoginInfo;
                        String fragment = uri.getEncodedFragment();
                        if(SlugUtil.strNotEmpty(fragment)){
                            url += "#"+fragment;
                        }
                        firstFragment.webViewLoadPage(url);
                    }else{
                        // Only the path takes part in the file checks. The still-encoded query is
                        // reattached after they pass, so pages/list?id=3 loads
                        // <dir>/pages/list.html?id=3.
                        Uri uri = Uri.parse(url);
                        String urlQueryParam = uri.getEncodedQuery();
                    
                        String urlPath = uri.getPath();
                        String pageDir = MinProgramConfig.localminiprogramDir+File.separator+ activity.miniProgramAppid;
                        String pageFilePath = pageDir + File.separator + urlPath;
                        // ".html" is appended before the existence check, as in onCreate, so the
                        // check looks at the file that is loaded.
                        if(pageFilePath.indexOf(".html") <= -1){
                            pageFilePath += ".html";
                        }
                        boolean insidePageDir = isInsideDir(pageDir, pageFilePath);
                        File file = new File(pageFilePath);
                        boolean result = insidePageDir && file.exists();
                        // A path outside the package directory, or a page the package lacks, stops
                        // the load here.
                        if (!result){
                            SlugLog.e(TAG,  "页面加载失败");
                            // The spinner started at the top of this method is stopped before the
                            // alert so that it does not stay on screen behind it.
                            LoadingView.cancel();
                            activity.dialog.alert("提示", "页面加载失败", new MinProgramDialog.dialogAlertCallback() {
                                @Override
                                public void callback() {}
                            });
                            return;
                        }
                        if (SlugUtil.strNotEmpty(urlQueryParam)){
                            //处理 参数
                            pageFilePath += "?"+urlQueryParam;
                        }
                        url = pageFilePath;
                        firstFragment.webViewLoadPage(url);
                    }
                }
            }else {
                SlugLog.e(TAG, "firstFragment is null");
            }
        }catch (Exception e){
            SlugLog.e(TAG,  e);
        }
    }

    /**
     * When navigationBarHide is true the menu/close button is hidden, and the colour setting is
     * ignored. Otherwise the button is shown with style 2 when navigationBarColor is exactly
     * "black", and style 1 in every other case, including a null config.
     */
    private void setNavigatorStyle(JSONObject config) {
        try{
            SlugLog.i(TAG,"start setNavigatorStyle config:"+config);
            if (config!=null && config.has("navigationBarHide") && config.getBoolean("navigationBarHide")){
                menuCloseButton.setVisibility(View.GONE);
                return;
            }
            menuCloseButton.setVisibility(View.VISIBLE);
            if (config!=null && config.has("navigationBarColor") && config.getString("navigationBarColor").equals("black")){
                menuCloseButton.setStyle(2);
            }else {
                menuCloseButton.setStyle(1);
            }
        }catch (Exception e){
            SlugLog.e(TAG,  e);
        }
    }

    /**
     * The button is pinned to the top-right of the root. Its menu action creates the panel on the
     * first click and reuses it afterwards, and its close action finishes the activity, which runs
     * the overridden finish().
     */
    private void addMenuCloseButton(){
        try{

            SlugLog.i(TAG,"start addMenuCloseButton");
            menuCloseButton = new MenuCloseButton(activity, new MenuCloseButton.Callback() {
                public void menuButtonClick(View v){
                    try{
                        SlugLog.i(TAG,"start menuButtonClick");
                        // The first click adds a full-size panel to the root, above the pages.
                        // Later clicks call show() on that same instance instead of adding
                        // another.
                        if (menuPanel == null){
                            menuPanel = new MinProgramMenuPanel(activity);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
                            );
                            miniProgramWrapLayout.addView(menuPanel, layoutParams);
                        }else {
                            menuPanel.show();
                        }
                    }catch (Exception e){
                        SlugLog.e(TAG,  e);
                    }
                }

                @Override
                public void closeButtonClick(View v) {
                    try{
                        SlugLog.i(TAG,"start closeButtonClick");
                        activity.finish();
                    }catch (Exception e){
                        SlugLog.e(TAG,  e);
                    }
                }
            });
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            miniProgramWrapLayout.addView(menuCloseButton, layoutParams);
            // This must follow addView, because setMenuCloseButtonStyle casts getLayoutParams() to
            // RelativeLayout.LayoutParams, and those params exist only once the button is
            // attached.
            setMenuCloseButtonStyle(activity);
        }catch (Exception e){
            SlugLog.e(TAG,  e);
        }
    }
    
    /**
     * Sets the button's margins for the current orientation. It runs at creation and again on
     * every configuration change.
     */
    private void setMenuCloseButtonStyle(Activity activity){
        try{
            SlugLog.i(TAG,"start setMenuCloseButtonStyle");
            int notchHeight = 0;
            // The notch height stays 0 unless SlugNotchScreen reports a notch.
            if (SlugNotchScreen.isNotchScreen(activity)){
                notchHeight = SlugNotchScreen.getNotchHeight(activity);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuCloseButton.getLayoutParams();
            //right
            layoutParams.rightMargin = SlugUtil.densityPx(activity, 14);
            int screenOrientation = activity.getResources().getConfiguration().orientation;
            // In landscape the top margin ignores the notch. In portrait the notch height is
            // added, so if densityPx(…, 12) returns 36 and the notch is 80 px, the margin is 116
            // px.
            if( screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.topMargin = SlugUtil.densityPx(activity, 12);
            }else{//竖屏和反向竖屏
                layoutParams.topMargin = SlugUtil.densityPx(activity, 12) + notchHeight;
            }
            menuCloseButton.setLayoutParams(layoutParams); //使layoutParams的属性生效
        }catch (Exception e){
            SlugLog.e(TAG,  e);
        }
    }

    /**
     * Returns the most recently added valid fragment. On an empty list, or when the cast fails, it
     * returns null, so every caller checks for null before use.
     */
    public SlugWebViewFragment getTopFragment () {
        try{
            SlugLog.i(TAG,"start getTopFragment");
            List fragmentList = this.getValidFragments();
            int validSize = fragmentList.size();
            if (validSize >= 1){
                return (SlugWebViewFragment)fragmentList.get(validSize-1);
            }else {
                return null;
            }
        }catch (Exception e){
            SlugLog.e(TAG,  e);
            return null;
        }
    }
    
    /**
     * Copies the non-null fragments in FragmentManager order and never returns null. commit() runs
     * asynchronously, so fragments removed by a transaction that has not yet executed still appear
     * here.
     */
    public List getValidFragments (){
        List validFragements = new ArrayList();
        try {
            SlugLog.i(TAG, "start getValidFragments");
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            List fragments = fragmentManager.getFragments();
            
            if (fragments == null){
                SlugLog.i(TAG,"fragments:"+fragments);
                return validFragements;
            }
            int size = fragments.size();
            SlugLog.i(TAG, "getValidFragments size:" + size);
            for (int i = 0; i < size; i++) {
                Object curFragment = fragments.get(i);
                if(curFragment!=null){
                    validFragements.add(curFragment);
                }
                SlugLog.i(TAG, "curFragment:" + curFragment);

            }
            SlugLog.i(TAG, "getValidFragments validSize:" + validFragements.size());
            return validFragements;
        }catch (Exception e){
            SlugLog.e(TAG,  e);
            return validFragements;
        }
    }

    /**
     * Accepts either the words from the package config or the numeric strings from SlugConfig.
     * "auto"/"3" give sensor rotation, "portrait"/"2" give sensor portrait, and anything else
     * gives sensor landscape. An empty value falls back to the config default, which needs
     * SlugConfig to be initialised.
     */
    private void intiOrientation(String activityOrient){
        try{

            if (SlugUtil.strIsEmpty(activityOrient)){
                activityOrient = SlugConfig.getInstance().getDefaultOrientation()+"";
            }
            SlugLog.i(TAG,"activityOrient:"+activityOrient);
            switch (activityOrient){
                case "auto":
                case "3":
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
                case "portrait":
                case "2":
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                default:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
            }
        }catch (Exception e){
            SlugLog.e(TAG, "intiOrientation ERROR:" + e.getMessage());
        }
    }

    /**
     * Both values are stored only for a non-empty class name. finish() reads them to decide
     * whether to start that class with a close message.
     */
    private void initJumpClass(String className,boolean finishShouldSendMsgToGame){
        try{
            SlugLog.i(TAG,"start initJumpClass className:"+className);
            if(SlugUtil.strIsEmpty(className)){
                return;
            }
            SlugConfig.getInstance().setJumpClassName(className);
            SlugConfig.getInstance().setFinishShouldSendMsgToGame(finishShouldSendMsgToGame);
        }catch(Exception e){
            SlugLog.e(TAG,  e);
        }
    }
    
    /**
     * The listener exists only when the requested orientation is SCREEN_ORIENTATION_SENSOR. It
     * turns raw angles into broadcasts for the pages.
     */
    private void intiOrientationListener(){
        try{
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR){
                return;
            }
            this.orientationListener = new OrientationEventListener(activity) {
                // Starts false, so no portrait broadcast is sent until landscape has been entered
                // at least once.
                private boolean enterLandscape = false;
                @Override
                public void onOrientationChanged(int orientation) {
                    // Negative values mean the angle is unknown, for example when the device lies
                    // flat, and they are ignored.
                    if(orientation < 0){
                        return;
                    }
                    // Angles within 10° of 0 or 180 count as portrait, and "1" is sent once on
                    // leaving landscape. Angles within 10° of 90 or 270 count as landscape, and
                    // "0" is sent on every such reading. Angles in between change nothing.
                    if (orientation > 350 || orientation < 10 || (orientation > 170 && orientation < 190)){
                        if(this.enterLandscape){
                            this.enterLandscape = false;
                            SlugLog.i(TAG,"orienChanged SCREEN_ORIENTATION_PORTRAIT");
                            SlugUtil.sendLocalBroadcast("onOrientationChanged", activity, "1");
                        }
                    }else if ((orientation > 80 && orientation < 100) || (orientation > 260 && orientation < 280)){
                        this.enterLandscape = true;
                        SlugUtil.sendLocalBroadcast("onOrientationChanged", activity, "0");
    
                    }
                }
            };
            // On devices that cannot report orientation the listener is left disabled.
            if (this.orientationListener.canDetectOrientation()){
                this.orientationListener.enable();
            }else {
                this.orientationListener.disable();
            }
        }catch (Exception e){
            SlugLog.e(TAG,  e);
        }
    }
    
    /**
     * Gives WebViews in a process whose name contains the marker their own data directory.
     * Application.getProcessName needs API 28, hence the version check. setDataDirectorySuffix
     * throws once a WebView has been created in the process, and that error is caught.
     */
    private void setWebviewDataDirectory(){
        try{
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= 28){
                String processName = Application.getProcessName();
                String inGameWebviewName = "slugsdk_ingame_webview";
                if (processName.contains(inGameWebviewName)){
                    try {
                        WebView.setDataDirectorySuffix(inGameWebviewName);
                        SlugLog.i(TAG, "setDataDirectorySuffix");
                    }catch (Exception e){
                        SlugLog.e(TAG, e.getMessage());
                    }
                }
            }
        }catch (Exception e){
            SlugLog.e(TAG, e.getMessage());
        }
    }

    
    /**
     * Saves homePage under "url", the key onCreate reads back when the "url" extra is missing.
     */
    public void onSaveInstanceState(@Nullable Bundle savedInstanceState) {
        try{
            SlugLog.i(TAG,"onSaveInstanceState fn");
            super.onSaveInstanceState(savedInstanceState);
            if (savedInstanceState!=null){
                savedInstanceState.putString("url", this.homePage);
            }else {
                SlugLog.e(TAG, "onSaveInstanceState error " + "savedInstanceState is null");
            }
        }catch (Exception e){
            SlugLog.e(TAG, "onSaveInstanceState error " + e.getMessage());
        }
    }
    
    /**
     * Results from activities started by a page are passed to the chrome client of the top
     * fragment.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try{
            SlugLog.i(TAG,"onActivityResult fn");
            SlugWebViewFragment fragment = getTopFragment();
            if (fragment != null){
                SlugWebChromeClient chromeClient = fragment.getChromeClient();
                if (chromeClient!=null){
                    chromeClient.onActivityResult(requestCode, resultCode, intent);
                }else{
                    SlugLog.e(TAG, "chromeClient is null");
                }
            }else {
                SlugLog.e(TAG, "getTopFragment is null");
            }
        }catch (Exception e){
            SlugLog.e(TAG, "onActivityResult error " + e.getMessage());
        }
    }

    
    /**
     * The context menu is built by the top fragment's web view. If there is no top page, nothing
     * beyond the default menu is added.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu,v,menuInfo);
        try{
            SlugLog.i(TAG,"onCreateContextMenu fn");
            SlugWebViewFragment fragment = getTopFragment();
            if (fragment != null){
                SlugWebView webView = fragment.getWebView();
                if (webView!=null){
                    webView.onCreateContextMenu(menu,v,menuInfo);
                }else{
                    SlugLog.e(TAG, "webView is null");
                }
            }else {
                SlugLog.e(TAG, "getTopFragment is null");
            }
        }catch (Exception e){
            SlugLog.e(TAG, "onCreateContextMenu error " + e.getMessage());
        }
    }

    
    /**
     * Permission results go to the top fragment's web view. Nothing else in this activity reacts
     * to them.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try{
            SlugLog.i(TAG,"onRequestPermissionsResult fn");
            SlugWebViewFragment fragment = getTopFragment();
            if (fragment != null){
                SlugWebView webView = fragment.getWebView();
                if (webView!=null){
                    webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }else {
                    SlugLog.e(TAG, "webView is null");
                }
            }else {
                SlugLog.e(TAG, "getTopFragment is null");
            }
        }catch (Exception e){
            SlugLog.e(TAG, "onRequestPermissionsResult error " + e.getMessage());
        }
    }

    /**
     * initSlugConfig does nothing here once it has succeeded. The button margins are recomputed
     * for the new orientation, and the menu panel is restyled only while it is visible.
     */
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try{
            SlugLog.i(TAG,"onConfigurationChanged");
            try{
                initSlugConfig();
            }catch (Exception e){
                SlugLog.e(TAG, e.getMessage());
            }
            setMenuCloseButtonStyle(activity);
            if(menuPanel!=null && menuPanel.getVisibility() == View.VISIBLE){
                menuPanel.setOrientationStyle(activity);
            }
        }catch (Exception e){
            SlugLog.e(TAG, "onConfigurationChanged error " + e.getMessage());
        }
    }

    /**
     * Pops up to delta pages, keeping at least the first one. For example, with 4 pages and delta
     * 5, singleBack is 3 and indices 3, 2 and 1 are removed. With 4 pages and delta 1, only index
     * 3 goes. With a single page the activity finishes. A delta of 0 or less removes nothing.
     */
    public void pageGoBack(int delta) {
        try{
            SlugLog.i(TAG, "start pageGoBack delta:" + delta);
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            List fragments = this.getValidFragments();
            int validSize = fragments.size();
            SlugLog.i(TAG, "pageGoBack validSize:" + validSize);

            if (validSize > 1){
                Resources activityResource = activity.getResources();
                String packageName = activity.getPackageName();
                // getIdentifier returns 0 when the animation resource is missing, and 0 in
                // setCustomAnimations means no animation.
                int enterId = activityResource.getIdentifier("slugsdk_translate_in","anim",packageName);
                int exitId = activityResource.getIdentifier("slugsdk_translate_out","anim",packageName);

                int singleBack = validSize-1;
                if(delta < singleBack){
                    singleBack = delta;
                }

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(enterId, exitId);

                JSONArray reportDataTmp = new JSONArray();
                long reportCurrtime = System.currentTimeMillis() / 1000;
                long clickCurrTimestamp = SystemClock.uptimeMillis();

                // Removes from the top down to index validSize-singleBack. preFragment is always
                // index i-1, which exists because singleBack is at most validSize-1.
                for (int i=validSize-1;i>=validSize-singleBack;i--){
                    SlugWebViewFragment curFragment = (SlugWebViewFragment)fragments.get(i);
                    SlugWebViewFragment preFragment = (SlugWebViewFragment)fragments.get(i-1);
                    
                    String reportPageNameTmp =  curFragment.getPagePath();
                    long pClickTime = curFragment.pageShowStartTime;
                    long curPageStayTime = curFragment.pageStayTime;
                    long curReplacePageStayTime = curFragment.replacePageStayTime;
                    boolean isReplacePage = curFragment.isReplacePage;

                    fragmentTransaction.remove(curFragment);
                    // Only the fragment that becomes the new top is told, on the last iteration,
                    // and the pages in between are removed without notice.
                    if(i == (validSize-singleBack)){
                        preFragment.computedTopFragmentLogic(false, true);
                    }

                    JSONObject reportDataObj = new JSONObject();
                    if(pClickTime != 0){
                        curPageStayTime = clickCurrTimestamp-pClickTime+curPageStayTime;
                    }
                    miniprogramStayTime += curPageStayTime;
                    if(pClickTime != 0){
                        curReplacePageStayTime = clickCurrTimestamp-pClickTime+curReplacePageStayTime;
                    }
                    long stayTime = isReplacePage?curReplacePageStayTime:curPageStayTime;

                    reportDataObj.put("appid", activity.miniProgramAppid);
                    reportDataObj.put("event", "leave_page");
                    reportDataObj.put("time", reportCurrtime);
                    reportDataObj.put("page", reportPageNameTmp);
                    reportDataObj.put("stay_duration", stayTime);
                    reportDataTmp.put(reportDataObj);
                }
                fragmentTransaction.commit();
                MinProgramReport.report(reportDataTmp, activity);
            }else {
                activity.finish();
            }
        }catch (Exception e){
            SlugLog.e(TAG,  e);
        }
    }
    
    /**
     * The super call is skipped. pageGoBack(1) either pops one page or finishes the activity, and
     * the broadcast is sent in both cases.
     */
    public void onBackPressed() {
        try{
            SlugLog.i(TAG,"onBackPressed fn");
            pageGoBack(1); // webview 返回一层

            SlugUtil.sendLocalBroadcast("onBackPressed", activity);
        }catch (Exception e){
            SlugLog.e(TAG, "onBackPressed error " + e.getMessage());
        }
    }

    
    /**
     * super.finish() runs first, then one of two closing actions. With a jump class and the notify
     * flag set, that class is started with routeInfo=close. Otherwise a slide-down exit animation
     * is set. An unknown class name makes Class.forName throw, and that error is only logged.
     */
    public void finish() {
        super.finish();
        try {
            SlugLog.i(TAG,"start finish");
            String className = SlugConfig.getInstance().getJumpClassName();
            if(SlugUtil.strNotEmpty(className) && SlugConfig.getInstance().getFinishShouldSendMsgToGame()){
                //游戏拉起小程序，小程序关闭 跳转回游戏，发送消息通知游戏关闭了小程序
                SlugLog.i(TAG,"FinishShouldSendMsgToGame!");
                Intent intent= new Intent(activity, Class.forName(className));
                intent.putExtra("routeInfo","close");
                activity.startActivity(intent);
            }else{
                String packageName = activity.getPackageName();
                Resources activityResource = activity.getResources();
                int animId = activityResource.getIdentifier("slugsdk_translate_down","anim",packageName);
                // overridePendingTransition is called right after finish() so that the exit uses
                // this animation. Enter 0 means no enter animation.
                activity.overridePendingTransition(0, animId);
            }
        }catch(Exception e){
            SlugLog.e(TAG,  e);
        }
    }

    /**
     * Pages learn of pause, stop and restart only through these local broadcasts.
     */
    protected void onPause() {
        super.onPause();
        try {
            SlugLog.i(TAG,"start onPause");
            SlugUtil.sendLocalBroadcast("onPause", activity);
        }catch(Exception e){
            SlugLog.e(TAG,  e);
        }
    }

    protected void onStop() {
        super.onStop();
        try{
            SlugLog.i(TAG,"onStop fn");
            SlugUtil.sendLocalBroadcast("onStop", activity);
        }catch (Exception e){
            SlugLog.e(TAG, "onStop error " + e.getMessage());
        }
    }

    protected void onRestart() {
        super.onRestart();
        try{
            SlugLog.i(TAG,"onRestart fn");
            SlugUtil.sendLocalBroadcast("onRestart", activity);
        }catch (Exception e){
            SlugLog.e(TAG, "onRestart error " + e.getMessage());
        }
    }

    /**
     * Before the super call tears the fragments down, every remaining page, the first included, is
     * reported as leave_page and removed. Then leave_mini_program is added with the total stay
     * time, the page depth and the top page. All entries go out in one report.
     */
    protected void onDestroy() {
        try{
            SlugLog.i(TAG,"onDestroy fn");
            SlugUtil.sendLocalBroadcast("onDestroy", activity);
            LoadingView.destroy();
            // The listener exists only when intiOrientationListener installed it, so the null
            // check covers the other orientations.
            if( this.orientationListener!=null && this.orientationListener.canDetectOrientation()) this.orientationListener.disable();
            List fragments = this.getValidFragments();
            int validSize = fragments.size();
            if (validSize > 0){
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();

                JSONArray reportDataTmp = new JSONArray();
                long reportCurrtime = System.currentTimeMillis() / 1000;
                long clickCurrTimestamp = SystemClock.uptimeMillis();
                for (int i=0;i<validSize;i++){
                    SlugWebViewFragment curFragment = (SlugWebViewFragment)fragments.get(i);
                    JSONObject reportDataObj = new JSONObject();
                    
                    // The same stay rule as in pageGoBack: a page that is still shown adds the
                    // time since pageShowStartTime to its stored stay.
                    long curPageStayTime = curFragment.pageShowStartTime == 0 ? curFragment.pageStayTime : clickCurrTimestamp-curFragment.pageShowStartTime+curFragment.pageStayTime;
                    miniprogramStayTime += curPageStayTime;
                    long curReplacePageStayTime = curFragment.pageShowStartTime == 0 ? curFragment.replacePageStayTime : clickCurrTimestamp-curFragment.pageShowStartTime+curFragment.replacePageStayTime;
                    long stayTime = curFragment.isReplacePage?curReplacePageStayTime:curPageStayTime;

                    reportDataObj.put("appid", activity.miniProgramAppid);
                    reportDataObj.put("event", "leave_page");
                    reportDataObj.put("time", reportCurrtime);
                    reportDataObj.put("page", curFragment.getPagePath());
                    reportDataObj.put("stay_duration", stayTime);
                    reportDataTmp.put(i, reportDataObj);

                    fragmentTransaction.remove(curFragment);
                }
                SlugLog.i(TAG, "fragments.size():"+fragments.size());
                // By onDestroy the instance state may already be saved, and commit() would throw
                // then. commitAllowingStateLoss accepts that case.
                fragmentTransaction.commitAllowingStateLoss();

                try {
                    SlugLog.i(TAG, "start report leave minprogram");
                    JSONObject reportDataObj = new JSONObject();
                    
                    reportDataObj.put("appid", activity.miniProgramAppid);
                    reportDataObj.put("event", "leave_mini_program");
                    reportDataObj.put("time", System.currentTimeMillis() / 1000);
                    reportDataObj.put("stay_duration", this.miniprogramStayTime);
                    // page_depth is the number of pages open at destruction, counted before the
                    // removal above.
                    reportDataObj.put("page_depth", validSize);
                    // The removal commit is still pending, so getTopFragment sees the same top
                    // page that was open at destruction.
                    reportDataObj.put("page", this.getTopFragment().getPagePath());
                    reportDataTmp.put(reportDataObj);
                    MinProgramReport.report(reportDataTmp, activity);
                }catch(Exception e){
                    SlugLog.e(TAG,  e);
                }
            }
        }catch (Exception e){
            SlugLog.e(TAG, "onDestroy error " + e.getMessage());
        }
        // super.onDestroy runs last, so the fragments above are still attached while they are read
        // and reported.
        super.onDestroy();// 销毁所有的fragment
    }

    /**
     * The flag is set only after both calls succeed, so a failure is retried at the next
     * onConfigurationChanged.
     */
    private void initSlugConfig(){
        try{
            SlugLog.i(TAG,"initSlugConfig");
            if (!initedConfig){
                SlugConfig.newSlugConfig(this);
                SlugConfig.getInstance().initMsdkInfo();
                this.initedConfig = true;
                SlugLog.i(TAG,"initedConfig");
            }
        }catch (Exception e){
            SlugLog.e(TAG, "activity initSlugConfig error " + e.getMessage());
        }
    }

    /**
     * Only the stored intent is replaced. onCreate is not rerun, so a new "url" in a relaunch does
     * not change the open page.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        SlugLog.i(TAG,"onNewIntent");

    }

    /**
     * Asks the backend about this app's package on a new thread. A reply with code 0 leads to one
     * of three outcomes. offline=true shows an alert that deletes the package and closes the
     * activity. need_update=true downloads and unpacks the zip. Otherwise the spinner is cancelled
     * and the open is counted. A non-zero code or a failed request shows an alert only when no
     * local package exists.
     */
    private void getMiniProgramInfo(){
        try{
            SlugLog.i(TAG,"start getMiniProgramInfo");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SlugUtil.requestGet(SlugConfigService.toBackend("https://api.miniprogram.example/mini_program/api/v1/package"), new SlugUtil.RequestCallback() {
                        @Override
                        public void successCallback(InputStream is) throws IOException, SlugException {
                            InputStreamReader isr = null;
                            BufferedReader bufr = null;
                            try{
                                SlugLog.i(TAG,"start getMiniProgramInfo successCallback");
                               isr = new InputStreamReader(is);
                               bufr = new BufferedReader(isr);
                               String line = null;
                               StringBuilder data = new StringBuilder();
                               // readLine drops line breaks, which is harmless for a JSON body.
                               while ((line = bufr.readLine())!=null){
                                   data.append(line);
                               }
                               SlugLog.i(TAG,"getMiniProgramInfo data:"+data.toString());
                               JSONObject result = new JSONObject(data.toString());
                               if (result.has("code") && result.getInt("code")==0){
                                   JSONObject packageInfo = result.getJSONObject("data");
                                   final boolean offline = packageInfo.getBoolean("offline");
                                   if (offline){
                                       // The dialog and spinner are views, so they are touched
                                       // only on the UI thread.
                                       activity.runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               LoadingView.cancel();
                                               activity.dialog.alert("提示", "应用已被禁用", new MinProgramDialog.dialogAlertCallback() {
                                                   @Override
                                                   public void callback() {
                                                       // The folder path is rebuilt the same way as
                                                       // MinProgramConfig.localminiprogramDir in onCreate,
                                                       // so it names the same package directory that gets
                                                       // deleted.
                                                       String localMiniProgramDir = SlugUtil.getLocalDownLoadFilePath(activity)+"miniprogramZip";
                                                       String filePath = localMiniProgramDir + File.separator + activity.miniProgramAppid;
                                                       File miniprogramFolder = new File(filePath);
                                                       if(miniprogramFolder.exists()){
                                                           SlugUtil.deleteFile(miniprogramFolder);
                                                       }
                                                       MinProgramUtil.deleteLocalMiniProgramInfo(activity, activity.miniProgramAppid);
                                                       activity.finish();
                                                   }
                                               });
                                           }
                                       });
                                   }else {
                                       final boolean needUpdate = packageInfo.getBoolean("need_update");
                                       if (needUpdate){
                                           // The version is stored before the download so that
                                           // saveLocalProgramInfo(true) records it once the unzip
                                           // succeeds.
                                           curProgramVersion = packageInfo.getString("version");
                                           downloadMiniProgramZip(packageInfo.getString("download_url"), activity.miniProgramAppid);
                                           SlugLog.i(TAG,"download miniprogram zip");
                                       }else {
                                           // 不需要更新，直接打开
                                           activity.runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   LoadingView.cancel();
                                               }
                                           });
                                           // With no update the record is written without a
                                           // version, only the time and the count.
                                           saveLocalProgramInfo(false);
                                           SlugLog.i(TAG,"use exists miniprogram");
                                       }
                                   }
                               }else {
                                   // A non-zero code is treated like a connection failure. With a
                                   // local package the current page simply stays.
                                   if (!activity.hasLocalZipFile){
                                       activity.runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               activity.dialog.alert("提示", "连接失败，无法获取应用信息", new MinProgramDialog.dialogAlertCallback() {
                                                   @Override
                                                   public void callback() {
                                                       activity.finish();
                                                   }
                                               });
                                           }
                                       });

                                   }
                               }
                            }catch (Exception e){
                                SlugLog.e(TAG,  e);
                            }finally {
                                if (isr !=null){
                                    try {
                                        isr.close();
                                    }catch (Exception e){
                                        SlugLog.e(TAG,  e);
                                    }
                                }
                                if (bufr !=null){
                                    try {
                                        bufr.close();
                                    }catch (Exception e){
                                        SlugLog.e(TAG,  e);
                                    }
                                }
                                if (is !=null){
                                    try {
                                        is.close();
                                    }catch (Exception e){
                                        SlugLog.e(TAG,  e);
                                    }
                                }
                            }
                        }

                        @Override
                        public void failedCallback(String msg) {
                            try{
                                SlugLog.i(TAG,"getMiniProgramInfo failedCallback");
                                // Without a local package the page is blank, so the activity is
                                // closed once the alert is confirmed.
                                if (!activity.hasLocalZipFile){
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.dialog.alert("提示", "连接失败，无法获取应用信息", new MinProgramDialog.dialogAlertCallback() {
                                                @Override
                                                public void callback() {
                                                    activity.finish();
                                                }
                                            });
                                        }
                                    });
                                }
                            }catch (Exception e){
                                SlugLog.e(TAG,  e);
                            }
                        }

                        @Override
                        public String getParameter() throws IOException, SlugException {
                            try{
                                SlugLog.i(TAG,"start getMiniProgramInfo getParameter");
                                String miniprogramTmpVersion = MinProgramUtil.getLocalMiniProgramInfo(activity,activity.miniProgramAppid,"version");
                                String version = miniprogramTmpVersion!=null?miniprogramTmpVersion:"";//如果小程序曾经打开过，传本地版本
                                StringBuilder params = new StringBuilder()
                                        .append("mp_appid=").append(activity.miniProgramAppid)
                                        .append("&sdk_version=2.18.6&mp_version=").append(version)
                                        .append("&branch=prod&");
                                return MinProgramUtil.getRequestParams(activity, activity.miniProgramAppid, params);
                            }catch (Exception e){
                                SlugLog.e(TAG,  e);
                                return null;
                            }
                        }
                    });
                }
            }).start();
        }catch (Exception e){
            SlugLog.e(TAG,  e);
        }
    }

    /**
     * Fetches the package zip and unpacks it over the app's directory. On success it reparses the
     * config, stores the new version and reloads the first fragment with the page resolved as in
     * onCreate. An empty URL or app id returns after only logging.
     */
    private void downloadMiniProgramZip(final String zipUrl,final String miniProgramAppid){
        try{
            SlugLog.i(TAG,"start downloadMiniProgramZip");
            if (SlugUtil.strIsEmpty(zipUrl) || SlugUtil.strIsEmpty(miniProgramAppid)){
                SlugLog.e(TAG ,  "downloadMiniProgramZip error zipurl is "+zipUrl + "; miniProgramAppid:"+miniProgramAppid);
                return;
            }
            SlugUtil.requestGet(zipUrl, new SlugUtil.RequestCallback() {
                @Override
                public void successCallback(final InputStream is) throws IOException, SlugException {
                    ZipInputStream zipInputStream = null;
                    try{
                        SlugLog.i(TAG,"start get miniprogram zip file successCallback");
                        zipInputStream = new ZipInputStream(is);
                        final String curMiniProgramDir = MinProgramConfig.localminiprogramDir+ File.separator + miniProgramAppid;
                        boolean success =  SlugUtil.UnZipFolder(zipInputStream, curMiniProgramDir);
                        // The alert is shown only when unzipping failed and no earlier package
                        // exists. A failed unzip over an existing package keeps the page shown and
                        // records no new version, so the update is asked for again next time. The
                        // other branch runs only after a successful unzip.
                        if (!success && !activity.hasLocalZipFile){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.dialog.alert("提示", "获取应用信息失败", new MinProgramDialog.dialogAlertCallback() {
                                        @Override
                                        public void callback() {
                                            activity.finish();
                                        }
                                    });
                                }
                            });
                        }else if (success){
                            // The config is read again from the unpacked files, because entry,
                            // orientation and navigation settings may have changed with the new
                            // version.
                            activity.configJson = MinProgramUtil.parseConfig(activity,miniProgramAppid);
                            if (activity.configJson != null){
                                // The version is recorded before the page reloads. If the page
                                // then fails its checks, the new version stays stored anyway.
                                saveLocalProgramInfo(true);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            setNavigatorStyle(activity.configJson);
                                            String deviceOrientation = activity.configJson.has("deviceOrientation") ? activity.configJson.getString("deviceOrientation") : "";
                                            if (SlugUtil.strNotEmpty(deviceOrientation)){
                                                intiOrientation(deviceOrientation);
                                            }
                                            String miniProgramPageUrl = "";
                                            // Same page resolution as in onCreate, against the
                                            // updated config, so an empty or "/" path uses the new
                                            // entry.
                                            if ( !"".equals(activity.miniProgramPagePath) && !activity.miniProgramPagePath.equals("/") ){
                                                miniProgramPageUrl = curMiniProgramDir + activity.miniProgramPagePath;
                                            }else {
                                                miniProgramPageUrl = curMiniProgramDir + File.separator + activity.configJson.getString("entry") + ".html";
                                            }
                                            if(miniProgramPageUrl.indexOf(".html") == -1) {
                                                miniProgramPageUrl += ".html";
                                            }
                                            String pageUrl = activity.SCHEME_FILE + miniProgramPageUrl + activity.miniProgramParams;
                                            SlugLog.i(TAG, "load page url:" + pageUrl);
                                            File file = new File(miniProgramPageUrl);
                                            boolean result = isInsideDir(curMiniProgramDir, miniProgramPageUrl) && file.exists();
                                            if (!result){
                                                SlugLog.e(TAG,  "页面打开失败");
                                                dialog.alert("提示", "页面加载失败", new MinProgramDialog.dialogAlertCallback() {
                                                    @Override
                                                    public void callback() {}
                                                });
                                                // The return leaves only this UI runnable. The first
                                                // fragment keeps whatever it showed before the
                                                // update.
                                                return;
                                            }
                                            firstFragment.webViewLoadPage(pageUrl);
                                            SlugLog.i(TAG, "miniprogram updated reload page, url:" + miniProgramPageUrl);
                                        }catch (Exception e) {
                                            SlugLog.e(TAG,  e);
                                        }
                                    }
                                });
                            }else {
                                if (!activity.hasLocalZipFile){
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.alert("提示", "解析失败", new MinProgramDialog.dialogAlertCallback() {
                                                @Override
                                                public void callback() {
                                                    activity.finish();
                                                }
                                            });
                                        }
                                    });
                                    SlugLog.e(TAG,  "miniProgramPageConfig is null，hasLocalZipFile is false");
                                }else{
                                    SlugLog.e(TAG,  "miniProgramPageConfig is null");
                                }
                            }
                        }
                    }catch (Exception e){
                        SlugLog.e(TAG,  e);
                    }finally {
                        // Both the raw stream and the zip wrapper are closed, each in its own try.
                        if (is !=null){
                            try {
                                is.close();
                            }catch (Exception e){
                                SlugLog.e(TAG,  e);
                            }
                        }
                        if (zipInputStream !=null){
                            try {
                                zipInputStream.close();
                            }catch (Exception e){
                                SlugLog.e(TAG,  e);
                            }
                        }
                    }
                }

                @Override
                public void failedCallback(final String msg) {
                    try{
                        SlugLog.e(TAG,  "下载小程序失败, message:"+msg);
                        // A failed download over an existing package keeps the current page. The
                        // stored version is unchanged, so the backend will ask for the update
                        // again.
                        if (!activity.hasLocalZipFile){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.dialog.alert("提示", "连接失败，无法获取应用信息", new MinProgramDialog.dialogAlertCallback() {
                                        @Override
                                        public void callback() {
                                            activity.finish();
                                        }
                                    });
                                }
                            });
                        }
                    }catch (Exception e){
                        SlugLog.e(TAG,  e);
                    }
                }

                @Override
                public String getParameter() throws IOException, SlugException {
                    return null;
                }
            });
        }catch(Exception e){
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. For example, base
     * /d/abc123 and /d/abc123/../x.html gives /d/x.html, which returns false. Requiring the
     * separator after the base keeps /d/abc123x from passing. An IOException returns false.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            SlugLog.e(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * Adds one to the stored open count and stamps the current time in milliseconds. The version
     * is written only after an update. For example, a stored count "4" becomes 5, and a missing
     * count becomes 1. A count that is not numeric makes parseInt throw, and then nothing is
     * saved.
     */
    private void saveLocalProgramInfo(boolean needUpdate){
        try{
            SlugLog.i(TAG,"start saveLocalProgramInfo");
            JSONObject miniProgramInfo = new JSONObject();
            String countStr = MinProgramUtil.getLocalMiniProgramInfo(activity,activity.miniProgramAppid,activity.FIELD_COUNT);
            int count = countStr==null?0:Integer.parseInt(countStr);
            miniProgramInfo.put(activity.FIELD_TIME, System.currentTimeMillis());
            miniProgramInfo.put(activity.FIELD_COUNT, ++count);
            if (needUpdate){
                miniProgramInfo.put(activity.FIELD_VERSION, activity.curProgramVersion);
                SlugLog.i(TAG,"needUpdate,version:"+activity.curProgramVersion);
            }
            MinProgramUtil.setLocalMiniProgramInfo(activity,activity.miniProgramAppid,miniProgramInfo);
        }catch (Exception e){
            SlugLog.e(TAG,  e);
        }
    }
}
