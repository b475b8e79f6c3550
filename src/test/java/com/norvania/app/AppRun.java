/*
 * Gathers the helpers the tests share to act as the device, the web pages and the network around
 * the app. Server starts a fresh MemberServer for each test through a JUnit rule, and startMain
 * repeats the splash hand-off. waitFor polls while background replies land. signIn, tap and
 * finishPage imitate page actions: they set the page's token cookie and call the WebView's client
 * directly, since the shadow WebView records addresses but loads nothing.
 */
package com.norvania.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.norvania.app.feature.main.MainActivity;
import com.norvania.app.feature.splash.SplashActivity;
import com.norvania.app.feature.web.WebActivity;
import com.norvania.app.util.AppIdInstallation;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import memberserver.MemberServer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Runs the app as a device would, and plays the parts of the web pages and the network. */
final class AppRun {
    private AppRun() {}

    /** The member server stand-in, running for each test. */
    static final class Server extends ExternalResource {
        MemberServer server;

        @Override
        protected void before() throws Exception {
            server = MemberServer.start();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher's start: SplashActivity, its delay, then the MainActivity it opens. */
    static MainActivity startMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Runs the main thread until the condition holds, as answers from the network arrive. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of idling the main looper and sleeping 20 ms, about ten seconds,
        // so replies from network threads can post and their callbacks run. The condition is
        // checked once more after the loop, so one that turns true in the last round still passes.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** What the login page does on the member server: signs this app's id in as that member. */
    static void signIn(String memberNumber) throws Exception {
        // The member number goes into the JSON unescaped, so it must hold no quote or backslash.
        String body = "{\"K\":\"" + AppIdInstallation.INSTANCE.id(app()) + "\",\"C_NO\":\"" + memberNumber + "\"}";
        Request request = new Request.Builder().url("https://lms.shop.example/ws/app/signIn")
                .post(RequestBody.create(body, MediaType.get("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A plain substring check on the reply; a reply written with a space after the colon
            // would fail it.
            assertTrue(response.body().string().contains("\"Code\":0"));
        }
    }

    /** The web screen that an activity started, with its page fragment added. */
    static WebActivity openWeb(Intent intent) {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Lets work posted during setup run, so the page address is loaded before callers read it.
        ShadowLooper.idleMainLooper();
        return web;
    }

    static String lastUrl(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    /** What a page does for an action: sets its token cookie, then navigates. */
    static void tap(WebView view, String cookieJson) throws Exception {
        String url = setCookie(view, cookieJson);
        // Uses the address last loaded, so the client sees the cookie that was set for that same
        // address when it handles the navigation.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** A page that finishes loading with its token cookie set. */
    static void finishPage(WebView view, String cookieJson) throws Exception {
        String url = setCookie(view, cookieJson);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }

    private static String setCookie(WebView view, String cookieJson) throws Exception {
        String url = lastUrl(view);
        // The JSON is URL-encoded to fit a cookie value: {"action":"x"} becomes
        // %7B%22action%22%3A%22x%22%7D.
        CookieManager.getInstance().setCookie(url, "token=" + URLEncoder.encode(cookieJson, "UTF-8"));
        return url;
    }

    static void offline() {
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        // A null active network makes the app see no connection; nothing else about the network is
        // changed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }
}
