/*
 * Checks how the app reacts to web page actions. AppRun.tap or finishPage plays an action by
 * setting the page's token cookie and calling the WebView's client. The tests then read what the
 * app did: the next address loaded, WebActivity's title and top bar colour, the token saved, the
 * result set, the dialog shown or closed, the browser intent started, or the screen names logged
 * to analytics.
 */
package com.norvania.app;

import static com.norvania.app.AppRun.app;
import static com.norvania.app.AppRun.finishPage;
import static com.norvania.app.AppRun.lastUrl;
import static com.norvania.app.AppRun.offline;
import static com.norvania.app.AppRun.openWeb;
import static com.norvania.app.AppRun.signIn;
import static com.norvania.app.AppRun.startMain;
import static com.norvania.app.AppRun.tap;
import static com.norvania.app.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvania.app.feature.main.MainActivity;
import com.norvania.app.feature.web.WebActivity;
import com.norvania.app.util.Pref;
import com.norvania.app.util.Util;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebFlowTest {
    @Rule
    public final AppRun.Server server = new AppRun.Server();

    private static String country() {
        return Util.INSTANCE.getCurrentCountryCode(app());
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    private static int topBar(Activity activity) {
        // The cast assumes the top bar's background is a plain colour.
        return ((ColorDrawable) activity.findViewById(R.id.topBarWeb).getBackground()).getColor();
    }

    /** The newest dialog that shows a web page: the tutorial or the registration-complete one. */
    private static Dialog webDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog back, so a later web dialog wins; returns null
        // when none holds the web_dialog view.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(R.id.web_dialog) != null) return shown.get(i);
        }
        return null;
    }

    /** A page's action that opens the browser with the link the page answers to the app's script. */
    private static void assertOpensBrowser(Activity activity, WebView view, String action, String script) throws Exception {
        tap(view, "{\"action\":\"" + action + "\"}");
        // The action makes the app evaluate the named script to ask the page for its link.
        assertEquals(script, shadowOf(view).getLastEvaluatedJavascript());
        // Plays the page's answer: evaluateJavascript hands strings back JSON-quoted, so the app
        // must strip the quotes, since the browser intent's data carries none.
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("\"https://shop.example/" + action + "\"");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/" + action, browser.getDataString());
    }

    @Test
    public void loginSavesTheTokenAndTheCardAsksForTheMember() throws Exception {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.webNoLogin), "{\"action\":\"membernologin_login\"}");
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        // Login is started for a result with request code 1002; registration uses 1003.
        assertEquals(1002, login.requestCode);
        WebActivity web = openWeb(login.intent);
        WebView view = web.findViewById(R.id.web_view);
        String members = "https://members.example//" + country() + "/";

        // The reset password page gets a title and a gray top bar; going back to login clears the
        // title and turns the bar white.
        tap(view, "{\"action\":\"login_changepassword\"}");
        assertEquals(members + "resetpassword?appId=" + Util.getVALUE_APP_ID(), lastUrl(view));
        assertEquals("Reset password", title(web));
        assertEquals(app().getColor(R.color.gray), topBar(web));
        tap(view, "{\"action\":\"resetpassword_login\"}");
        assertEquals(members + "login?appId=" + Util.getVALUE_APP_ID(), lastUrl(view));
        assertEquals("", title(web));
        assertEquals(app().getColor(R.color.white), topBar(web));

        // Signs the member in on the server before the page reports a login, so the card reply
        // after the result names that member.
        signIn("2000000100012");
        String cookie = "{\"action\":\"login\",\"type\":\"\",\"data\":{\"location\":\"twn\",\"exp_date\":\"20271231\",\"point\":1200}}";
        // A finished page whose cookie carries a login action makes the app save the whole decoded
        // cookie JSON as the token, set RESULT_OK and finish.
        finishPage(view, cookie);
        assertEquals(cookie, Pref.INSTANCE.getToken(app()));
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertTrue(web.isFinishing());
        // Delivers the login result to main, which then fetches the card for the new token.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        TextView memberId = main.findViewById(R.id.tv_memberId);
        waitFor(() -> memberId.getText().toString().equals("Member No. 2000000100012"));
    }

    @Test
    public void registrationMovesBetweenPagesAndItsCompletionShowsTheCompleteDialog() throws Exception {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.webNoLogin), "{\"action\":\"membernologin_register\"}");
        ShadowActivity.IntentForResult register = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1003, register.requestCode);
        WebActivity web = openWeb(register.intent);
        WebView view = web.findViewById(R.id.web_view);
        String pages = "https://webportal.example//" + country() + "/register/";

        // Each step action loads the next registration page, built from the country code and app
        // id.
        tap(view, "{\"action\":\"selectregis_email\"}");
        assertEquals(pages + "email?appId=" + Util.getVALUE_APP_ID(), lastUrl(view));
        tap(view, "{\"action\":\"email_ecode\"}");
        assertEquals(pages + "ecode?appId=" + Util.getVALUE_APP_ID(), lastUrl(view));
        tap(view, "{\"action\":\"signup_complete\"}");
        // Completing the sign-up stores the token "1", sets RESULT_OK and finishes the screen.
        assertEquals("1", Pref.INSTANCE.getToken(app()));
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertTrue(web.isFinishing());

        shadowOf(main).receiveResult(register.intent, Activity.RESULT_OK, null);
        // With the result, main shows the complete dialog, whose page closes it on its action.
        Dialog complete = webDialog();
        WebView page = complete.findViewById(R.id.web_dialog);
        assertEquals("https://platform.example//" + country() + "/register/complete?appId=" + Util.getVALUE_APP_ID(),
                lastUrl(page));
        tap(page, "{\"action\":\"complete_membercard\"}");
        assertFalse(complete.isShowing());
    }

    @Test
    public void registrationPagesLogTheirScreens() throws Exception {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.webNoLogin), "{\"action\":\"membernologin_register\"}");
        WebView view = openWeb(shadowOf(main).getNextStartedActivityForResult().intent).findViewById(R.id.web_view);
        String select = lastUrl(view);
        tap(view, "{\"action\":\"selectregis_email\"}");
        // Finishing the email page and then the select page logs two screen views in that order.
        shadowOf(view).getWebViewClient().onPageFinished(view, lastUrl(view));
        shadowOf(view).getWebViewClient().onPageFinished(view, select);
        List<String> screens = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // The pattern keeps the word after screen_name=, so a message ending in
            // screen_name=SELECT_REGIST gives SELECT_REGIST.
            Matcher screen = Pattern.compile("display_screen .*screen_name=(\\w+)").matcher(item.msg);
            if (screen.find()) screens.add(screen.group(1));
        }
        // Only the last two logged names are compared; with fewer than two matches, subList throws
        // instead.
        assertEquals(List.of("REGIST_EMAIL_INPUT1", "SELECT_REGIST"), screens.subList(screens.size() - 2, screens.size()));
    }

    @Test
    public void accountChangeScreensCloseOnCompletion() throws Exception {
        signIn("2000000100012");
        Pref.INSTANCE.saveToken(app(), "token");
        MainActivity main = startMain();
        main.findViewById(R.id.btnChangeAccountInfo).performClick();
        WebActivity member = openWeb(shadowOf(main).getNextStartedActivity());
        WebView view = member.findViewById(R.id.web_view);
        // The member info page must be able to hand a link to the browser before it completes.
        assertOpensBrowser(member, view, "signup_find-post", "FIND_POST_LINK");
        tap(view, "{\"action\":\"changememberinfor_complete\"}");
        // Completion finishes the screen and starts MainActivity for a result.
        assertTrue(member.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(member).getNextStartedActivityForResult().intent.getComponent().getClassName());

        main.findViewById(R.id.btnChangePassword).performClick();
        WebActivity password = openWeb(shadowOf(main).getNextStartedActivity());
        tap(password.findViewById(R.id.web_view), "{\"action\":\"changepassword_complete\"}");
        assertTrue(password.isFinishing());
    }

    @Test
    public void homeLoadsItsPageAndItsLinksOpenTheBrowser() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.navigation_home).performClick();
        ShadowLooper.idleMainLooper();
        WebView home = main.findViewById(R.id.web);
        // The home tab loads the platform home address for the current country and app id.
        assertEquals("https://platform.example//" + country() + "/home?appId=" + Util.getVALUE_APP_ID(), lastUrl(home));
        // Each home action maps to its own script name, and the answered link opens the browser.
        assertOpensBrowser(main, home, "home_matsumotokiyoshi-tw", "HOME_BANNER_LINK_TW");
        assertOpensBrowser(main, home, "home_matsumotokiyoshi-cn", "HOME_BANNER_LINK_CN");
        assertOpensBrowser(main, home, "home_membership", "HOME_MEMBERSHIP_LINK");
    }

    @Test
    public void tutorialForAUserWithoutTokenClosesOnItsActionAndClearsTheCookie() throws Exception {
        // With no token saved, launching shows the tutorial dialog.
        startMain();
        Dialog tutorial = webDialog();
        assertTrue(tutorial.isShowing());
        WebView page = tutorial.findViewById(R.id.web_dialog);
        String url = lastUrl(page);
        assertEquals("https://platform.example//" + country() + "/tutorial?appId=" + Util.getVALUE_APP_ID(), url);
        tap(page, "{\"action\":\"tutorial_membernologin\"}");
        assertFalse(tutorial.isShowing());
        // The tutorial's action also removes the cookie for the tutorial address, so getCookie
        // returns null.
        assertNull(CookieManager.getInstance().getCookie(url));
    }

    @Test
    public void offlinePageGetsTheOfflineContent() throws Exception {
        try (InputStream in = app().getAssets().open("offline.html")) {
            // The asset must hold the element with id offline, which the script injected below
            // fills.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("id=\"offline\""));
        }
        offline();
        MainActivity main = startMain();
        main.findViewById(R.id.navigation_home).performClick();
        ShadowLooper.idleMainLooper();
        WebView home = main.findViewById(R.id.web);
        // Offline, the home tab loads the bundled asset instead of the platform address.
        assertEquals("file:///android_asset/offline.html", lastUrl(home));
        // When the asset finishes loading, the app loads a javascript: address that writes the
        // content_offline string into that element; the shadow records it as the last address.
        shadowOf(home).getWebViewClient().onPageFinished(home, lastUrl(home));
        assertEquals("javascript:(function(){document.getElementById('offline').innerHTML = '"
                + app().getString(R.string.content_offline) + "';})()", lastUrl(home));
    }
}
