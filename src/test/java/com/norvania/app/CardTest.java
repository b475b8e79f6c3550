/*
 * Checks the member card on MainActivity's card page. Each test sets up the server side with
 * signIn and the app side by saving a token. It then launches through AppRun.startMain and polls
 * with waitFor until the card reply has been drawn. Other cases cover a redraw with no network, a
 * failed member request after login, replies that land after the screen is gone, a card of the
 * other region, and a token whose app id is signed in as no member.
 */
package com.norvania.app;

import static com.norvania.app.AppRun.app;
import static com.norvania.app.AppRun.offline;
import static com.norvania.app.AppRun.signIn;
import static com.norvania.app.AppRun.startMain;
import static com.norvania.app.AppRun.tap;
import static com.norvania.app.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvania.app.feature.main.MainActivity;
import com.norvania.app.feature.splash.SplashActivity;
import com.norvania.app.service.RetrofitClient;
import com.norvania.app.util.Pref;
import com.norvania.app.view.LoadingProgress;

import okhttp3.OkHttpClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CardTest {
    @Rule
    public final AppRun.Server server = new AppRun.Server();

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void signedInCardShowsTheMemberAndIsDrawnAgainOffline() throws Exception {
        signIn("2000000100012");
        Pref.INSTANCE.saveToken(app(), "token");
        MainActivity main = startMain();
        // Waits on one field and then reads the rest directly, so the card must fill all its
        // fields in the same main-thread pass.
        waitFor(() -> text(main, R.id.tvPointExpire).equals("300P"));
        assertEquals("Member No. 2000000100012", text(main, R.id.tv_memberId));
        assertEquals("2027/12/31", text(main, R.id.tvLastDay));
        assertEquals("1200", text(main, R.id.tvPoint));
        Bitmap barcode = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.img_barcode)).getDrawable()).getBitmap();
        // getDimension returns a float that the cast truncates, so a dimension of 300.6 px must
        // give a barcode 300 px wide.
        assertEquals((int) main.getResources().getDimension(R.dimen.width_barcode), barcode.getWidth());

        // With the server stopped and no active network, the second launch can only show the card
        // from what the first run kept on the device.
        server.server.stop();
        offline();
        MainActivity offlineMain = startMain();
        assertEquals(View.VISIBLE, offlineMain.findViewById(R.id.loggedInCard).getVisibility());
        assertEquals("Member No. 2000000100012", text(offlineMain, R.id.tv_memberId));
        assertEquals("2027/12/31", text(offlineMain, R.id.tvLastDay));
        assertEquals("300P", text(offlineMain, R.id.tvPointExpire));
    }

    @Test
    public void cardWithoutAnExpiryDateShowsTheMemberAndBarcode() throws Exception {
        signIn("2000000100036");
        Pref.INSTANCE.saveToken(app(), "token");
        MainActivity main = startMain();
        waitFor(() -> text(main, R.id.tv_memberId).equals("Member No. 2000000100036"));
        // This member has no expiry date, so the field is empty while the barcode is still drawn.
        assertEquals("", text(main, R.id.tvLastDay));
        assertNotNull(((ImageView) main.findViewById(R.id.img_barcode)).getDrawable());
    }

    @Test
    public void loginWhoseMemberCannotBeAskedForClosesTheLoading() throws Exception {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.webNoLogin), "{\"action\":\"membernologin_login\"}");
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        // The token is saved and the server stopped before the result arrives, so the member
        // request that the result triggers fails.
        Pref.INSTANCE.saveToken(app(), "token");
        server.server.stop();
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        // get() throws if no LoadingProgress was shown, failing the test before the showing check.
        Dialog loading = ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof LoadingProgress).findFirst().get();
        assertTrue(loading.isShowing());
        // The loading must close by itself once the request fails.
        waitFor(() -> !loading.isShowing());
    }

    @Test
    public void repliesThatArriveAfterTheUserLeftChangeNothing() throws Exception {
        Pref.INSTANCE.saveToken(app(), "token");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Leaving the block releases the server's monitor, which lets the held requests go on
        // after destroy.
        synchronized (server.server) { // the stand-in answers nothing until the user has left
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            main.get().finish();
            main.pause().stop().destroy();
        }
        OkHttpClient client = (OkHttpClient) RetrofitClient.INSTANCE.getRetrofit().callFactory();
        // No running calls means every reply has reached its callback. The idle that follows runs
        // what those callbacks posted, and the token must still be the one saved.
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();
        assertEquals("token", Pref.INSTANCE.getToken(app()));
    }

    @Test
    public void memberOfTheOtherRegionIsMovedToTheCardsRegion() throws Exception {
        signIn("2000000100012");
        Pref.INSTANCE.saveToken(app(), "token");
        // The stored card is JPN while this member belongs to the other region. The card must end
        // up with a different member number, the Japan label and no Taiwan row.
        Pref.INSTANCE.saveCurrentCard(app(), "JPN");
        MainActivity main = startMain();
        waitFor(() -> text(main, R.id.tv_memberId).equals("Member No. 4900000200010"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvCardJapan).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llCardTaiwan).getVisibility());
        assertEquals("Japan", text(main, R.id.tvCard));
    }

    @Test
    public void tokenOfAnAppIdSignedInAsNoMemberIsEmptied() throws Exception {
        // The token is saved with no signIn, so the app id is signed in as no member.
        Pref.INSTANCE.saveToken(app(), "token");
        MainActivity main = startMain();
        // Both are polled together, since the token and the views may change in different passes.
        waitFor(() -> Pref.INSTANCE.getToken(app()).isEmpty()
                && main.findViewById(R.id.accInfo).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.btnChangeAccountInfo).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnChangePassword).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.webNoLogin).getVisibility());
    }
}
