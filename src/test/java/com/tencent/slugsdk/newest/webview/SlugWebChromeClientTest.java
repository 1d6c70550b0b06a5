/*
 * Calls the WebChromeClient of an opened SlugWebActivity page the way page script does: through
 * onJsPrompt with a JSON message whose method field picks the bridge call. The tests check the
 * answer string, or the intents, broadcasts, services and dialogs that follow. Each test starts
 * after SlugWebActivityTest.reset, with a registered messenger package and cleared dialogs, and
 * ShadowBuild is reset afterwards so a changed model does not carry over. The page helper opens
 * either version at PAGE, optionally naming an activity to route back to. A prompt the bridge does
 * not answer itself becomes a dialog, whose buttons then confirm or cancel the result.
 */
package com.tencent.slugsdk.newest.webview;

import static com.tencent.slugsdk.SlugWebActivityTest.find;
import static com.tencent.slugsdk.SlugWebActivityTest.idle;
import static com.tencent.slugsdk.SlugWebActivityTest.open;
import static com.tencent.slugsdk.SlugWebActivityTest.openIntent;
import static com.tencent.slugsdk.SlugWebActivityTest.systemWebView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;

import com.tencent.slugsdk.SlugWebActivity;
import com.tencent.slugsdk.SlugWebActivityTest;
import com.tencent.slugsdk.config.SlugMainService;
import com.tencent.slugsdk.minprogram.SlugMiniProgramActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import backend.BackendServer;

/** The page's JS bridge: what prompt(JSON.stringify({method, ...})) answers, run as the page runs it. */
@RunWith(RobolectricTestRunner.class)
public class SlugWebChromeClientTest {
    /**
     * Both the url opened and the origin every prompt reports, so its host is the one the bridge
     * answers.
     */
    private static final String PAGE = "http://127.0.0.1:8080/web/community.html";
    private Application app;

    @Before
    public void setUp() {
        SlugWebActivityTest.reset();
        app = RuntimeEnvironment.getApplication();
        // Registers the package the tests below expect to find installed, for isPlatformInstalled
        // and the chat share.
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(messenger);
        ShadowAlertDialog.reset();
    }

    @After
    public void tearDown() {
        ShadowBuild.reset();
    }

    private static Activity page(boolean newest, String className) {
        // newest chooses which activity version opens; className, when not null, names the
        // activity that sendToGame returns to.
        return open(newest, openIntent(PAGE, className, null, null)).get();
    }

    /** The page's prompt(message): the bridge's answer, or null while a dialog waits. */
    private static String prompt(Activity activity, String message) {
        // The one-element array lets the lambda store the result; it stays null when no result is
        // confirmed, as when a dialog is shown instead.
        final String[] answer = new String[1];
        WebView page = systemWebView(activity);
        shadowOf(page).getWebChromeClient().onJsPrompt(page, PAGE, message, "",
                new JsPromptResult(result -> answer[0] = ((JsPromptResult) result).getStringResult()));
        return answer[0];
    }

    @Test
    public void thePageScriptGetsTheSdksAnswers() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network, so getNetworkType answers WIFI.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity activity = page(true, null);
        assertEquals("1", prompt(activity, "{\"method\":\"isAndroid\"}"));
        assertEquals("2", prompt(activity, "{\"method\":\"getAccountType\"}"));
        JSONObject device = new JSONObject(prompt(activity, "{\"method\":\"getDeviceInfo\"}"));
        assertEquals("android", device.getString("osSystem"));
        assertEquals(Build.MODEL, device.getString("deviceModel"));
        assertEquals("WIFI", prompt(activity, "{\"method\":\"getNetworkType\"}"));
        assertEquals("0", prompt(activity, "{\"method\":\"hasNotchScreen\"}"));
        // Each video call and fetch answers 0 here.
        for (String video : new String[] {"supportVideoPlayer", "fullScreenPlay", "customPlay",
                "resizeCustomPlayer", "hideVideoPlayer", "fetch"}) {
            assertEquals(video, "0", prompt(activity, "{\"method\":\"" + video + "\"}"));
        }
        // After these calls the loading view is hidden and the page remains open.
        assertEquals(View.INVISIBLE, find(activity.getWindow().getDecorView(), LoadingView.class).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void notchOfAKnownModel() {
        // A model the client treats as notched; with the default model the answer above was 0.
        ShadowBuild.setModel("ONEPLUS A6000");
        assertEquals("1", prompt(page(true, null), "{\"method\":\"hasNotchScreen\"}"));
    }

    @Test
    public void installedAppsAndShares() {
        Activity activity = page(true, null);
        // Platform 1 is found because of the package registered in setUp; platform 2 is not
        // installed.
        assertEquals("1", prompt(activity, "{\"method\":\"isPlatformInstalled\",\"platformType\":1}"));
        assertEquals("0", prompt(activity, "{\"method\":\"isPlatformInstalled\",\"platformType\":2}"));

        // An activity that handles VIEW on the guildapp scheme makes hadInstalled answer 1 for a
        // guildapp url, while a scheme nobody handles answers 0.
        ComponentName handler = new ComponentName("com.example.guild", "com.example.guild.Open");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("guildapp");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
        assertEquals("1", prompt(activity, "{\"method\":\"hadInstalled\",\"urlScheme\":\"guildapp://home\"}"));
        assertEquals("0", prompt(activity, "{\"method\":\"hadInstalled\",\"urlScheme\":\"nobody://home\"}"));

        String share = "\"title\":\"Raid\",\"desc\":\"Join us\",\"url\":\"https://a.example/r\",\"imgUrl\":\"\"";
        // scene 1 of sendToQQ starts a SEND intent addressed to the package shown.
        assertEquals("0", prompt(activity, "{\"method\":\"sendToQQ\",\"scene\":1," + share + "}"));
        Intent toQzone = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, toQzone.getAction());
        assertEquals("com.tencent.mobileqq", toQzone.getPackage());
        assertEquals("0", prompt(activity, "{\"method\":\"sendToWeixinWithUrl\",\"scene\":2," + share + "}"));
        Intent toChat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", toChat.getComponent().getPackageName());
        // The chat share text is desc, a newline, then url.
        assertEquals("Join us\nhttps://a.example/r", toChat.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("0", prompt(activity, "{\"method\":\"openMiniProgram\",\"id\":\"gh_1\",\"path\":\"pages/a\"}"));
        // The mini-program open is checked only through the WXAPI log line carrying id, path and
        // type 0.
        assertTrue(ShadowLog.getLogsForTag("WXAPI").get(0).msg.contains("userName=gh_1 path=pages/a miniprogramType=0"));
    }

    @Test
    public void encryptAndDecryptWithThePagesKeyAndMissingArguments() throws Exception {
        Activity activity = page(true, null);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        // The bridge encrypts data with the page-supplied Base64 public key; decrypting with the
        // private key and PKCS#1 padding must give the plain text back.
        String sealed = prompt(activity, new JSONObject().put("method", "encrypt").put("data", "openid=42")
                .put("key", key).toString());
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("openid=42", new String(cipher.doFinal(Base64.decode(sealed, Base64.DEFAULT)),
                StandardCharsets.UTF_8));
        // Data encrypted with the private key opens with the public key, so decrypt with the same
        // key answers "ok".
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        String signed = Base64.encodeToString(cipher.doFinal("ok".getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        assertEquals("ok", prompt(activity, new JSONObject().put("method", "decrypt").put("data", signed)
                .put("key", key).toString()));

        // A key that does not parse as a public key leaves the result unconfirmed; a missing key
        // answers 0.
        assertNull(prompt(activity, "{\"method\":\"encrypt\",\"data\":\"openid=42\",\"key\":\"bm90IGEga2V5\"}"));
        assertEquals("0", prompt(activity, "{\"method\":\"encrypt\",\"data\":\"openid=42\"}"));
        // An imgUrl that cannot be fetched answers 1. A unitySendMessage without methodName, an
        // isPlatformInstalled without platformType and a sendToGame with no className each answer
        // 0 and leave the page open.
        assertEquals("1", prompt(activity, "{\"method\":\"addShortcut\",\"name\":\"Guild\",\"imgUrl\":\"x\"}"));
        assertEquals("0", prompt(activity, "{\"method\":\"unitySendMessage\",\"gameObjectName\":\"Panel\"}"));
        assertEquals("0", prompt(activity, "{\"method\":\"isPlatformInstalled\"}"));
        assertEquals("0", prompt(activity, "{\"method\":\"sendToGame\",\"data\":\"guild\"}"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void hideUiAndShowUiInEitherVersion() {
        // Both versions handle the same calls: showUi leaves the back button visible and hideUi
        // makes it INVISIBLE.
        for (boolean newest : new boolean[] {true, false}) {
            Activity activity = page(newest, null);
            View button = find(activity.getWindow().getDecorView(),
                    newest ? BackButton.class : com.tencent.slugsdk.stable.webview.BackButton.class);
            assertEquals("0", prompt(activity, "{\"method\":\"showUi\"}"));
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals("0", prompt(activity, "{\"method\":\"hideUi\"}"));
            assertEquals(View.INVISIBLE, button.getVisibility());
        }
    }

    @Test
    public void routesFromThePage() {
        Activity toGame = page(true, Activity.class.getName());
        // With className set, sendToGame starts that activity with the data as routeInfo and
        // finishes the page.
        assertEquals("0", prompt(toGame, "{\"method\":\"sendToGame\",\"data\":\"guild/7\"}"));
        Intent game = shadowOf(toGame).getNextStartedActivity();
        assertEquals(Activity.class.getName(), game.getComponent().getClassName());
        assertEquals("guild/7", game.getStringExtra("routeInfo"));
        assertTrue(toGame.isFinishing());

        Activity toUnity = page(true, null);
        // With all three fields, unitySendMessage answers 1, starts SlugMainService carrying the
        // message and finishes the page.
        assertEquals("1", prompt(toUnity, "{\"method\":\"unitySendMessage\",\"gameObjectName\":\"Panel\","
                + "\"methodName\":\"OnPage\",\"message\":\"buy\"}"));
        Intent message = shadowOf(app).getNextStartedService();
        assertEquals(SlugMainService.class.getName(), message.getComponent().getClassName());
        assertEquals("buy", message.getStringExtra("unityMessage"));
        assertTrue(toUnity.isFinishing());

        Activity toMiniProgram = page(true, null);
        assertEquals("0", prompt(toMiniProgram, "{\"method\":\"navigateToMiniProgram\",\"appId\":\"Bad-Id\",\"path\":\"a\"}"));
        assertEquals("1", prompt(toMiniProgram, "{\"method\":\"navigateToMiniProgram\",\"appId\":\"guild7\",\"path\":\"index\"}"));
        Intent miniProgram = shadowOf(toMiniProgram).getNextStartedActivity();
        assertEquals(SlugMiniProgramActivity.class.getName(), miniProgram.getComponent().getClassName());
        assertEquals("https://guild7/index", miniProgram.getStringExtra("url"));
        assertFalse(toMiniProgram.isFinishing());
        assertEquals("0", prompt(toMiniProgram, "{\"method\":\"closeWebview\"}"));
        assertTrue(toMiniProgram.isFinishing());
    }

    @Test
    public void onlyPagesOfTheOpenedPagesHostReachTheBridgeInEitherVersion() {
        for (boolean newest : new boolean[] {true, false}) {
            Activity activity = page(newest, Activity.class.getName());
            WebView page = systemWebView(activity);
            // The user followed a link to another site, whose script calls prompt.
            String call = "{\"method\":\"sendToGame\",\"data\":\"guild/7\"}";
            // Seeded with a marker so the test can tell no result was ever confirmed.
            final String[] answer = {"unanswered"};
            // The origin here is a different host from PAGE.
            shadowOf(page).getWebChromeClient().onJsPrompt(page, "https://news.example/story.html", call, "",
                    new JsPromptResult(result -> answer[0] = ((JsPromptResult) result).getStringResult()));
            assertFalse(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals("unanswered", answer[0]);
            // Instead of running, the call becomes an ordinary prompt dialog showing the raw
            // message.
            assertEquals(call, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // The opened page itself still gets the SDK's answers.
            assertEquals("1", prompt(activity, "{\"method\":\"isAndroid\"}"));
        }
    }

    @Test
    public void addShortcutFetchesTheIconThenAsksTheLauncher() throws Exception {
        // A live local server supplies the icon, so the download actually completes.
        BackendServer server = BackendServer.start();
        try {
            Activity activity = page(true, null);
            assertEquals("0", prompt(activity, "{\"method\":\"addShortcut\",\"name\":\"Guild\",\"imgUrl\":\""
                    + server.url() + "/web/banner.png\",\"url\":\"" + PAGE + "\"}"));
            // Polls up to 100 times at 50 ms, about 5 seconds, for the broadcast sent after the
            // icon arrives; get(0) fails if none came.
            for (int i = 0; i < 100 && shadowOf(app).getBroadcastIntents().isEmpty(); i++) {
                Thread.sleep(50);
            }
            Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
            assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
            assertEquals("Guild", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            // The shortcut's intent opens the url passed in the call.
            assertEquals(PAGE, ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getDataString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void otherMessagesAlertsAndConfirmsGetDialogs() {
        Activity activity = page(true, null);
        WebView page = systemWebView(activity);
        final String[] typed = new String[1];
        // An unknown method falls through to a prompt dialog; the text in its field is what OK
        // hands back to the page.
        shadowOf(page).getWebChromeClient().onJsPrompt(page, PAGE, "{\"method\":\"teleport\"}", "home",
                new JsPromptResult(result -> typed[0] = ((JsPromptResult) result).getStringResult()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("{\"method\":\"teleport\"}", shadowOf(dialog).getMessage().toString());
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("guild");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("guild", typed[0]);
        // Text that is not JSON leaves the result unconfirmed.
        assertNull(prompt(activity, "not json"));

        final boolean[] confirmed = new boolean[1];
        shadowOf(page).getWebChromeClient().onJsAlert(page, PAGE, "Saved", new JsResult(r -> confirmed[0] = r.getResult()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(confirmed[0]);
        JsResult leave = new JsResult(r -> { });
        shadowOf(page).getWebChromeClient().onJsConfirm(page, PAGE, "Leave?", leave);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave?", shadowOf(dialog).getMessage().toString());
        // The confirm dialog's neutral button cancels the result rather than answering it.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(shadowOf(leave).wasCancelled());
    }

    @Test
    public void theFileChooserHandsThePickedFileToThePage() {
        SlugWebActivity activity = (SlugWebActivity) page(true, null);
        WebView page = systemWebView(activity);
        final Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> picked[0] = value;
        // true tells the WebView the client will deliver the choice later, through the chooser
        // started here, which wraps a GET_CONTENT intent.
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, callback, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent getContent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());

        Uri photo = Uri.parse("content://media/external/images/7");
        // An OK result with a data uri, sent back for the chooser's intent, reaches the callback
        // as its only element.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, picked[0][0]);
    }
}
